/*
 * Shows a QR code built from the "content" extra and fills the name, department, position and
 * avatar views through the MyScreen callbacks that IMMyController is given. Long-pressing the QR
 * image opens a two-item dialog. Choosing the first item captures the whole window as a PNG under
 * DCIM/Camera and registers it with the media store. The three extras are copied into the
 * saved-instance Bundle, so a recreated activity reads them from there instead of from the intent.
 */
package com.evlenor.ecloud.im.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.controller.IMMyController;
import com.evlenor.ecloud.ui.MyScreen;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.QRCodeUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class QrCodeActivity extends BaseActivity implements
		View.OnLongClickListener, MyScreen {
	/**
	 * The same keys name the launching intent's extras and the entries written in
	 * onSaveInstanceState.
	 */
	public static String GROUP_NAME = "group_name";
	public static String EXPIRE_DAY = "expire_day";
	public static String CONTENT = "content";
	private IMMyController controller;
	private ProgressDialog progressDialog;
	/**
	 * The QR bitmap made in onCreate; saveImage compresses this same object.
	 */
	private Bitmap bitmap;
	private TextView group_name_tv, expiretime_tv,my_dept_tv,my_position_tv;
	private ImageView imageView, ivUerinfoAvatar;

	/**
	 * Creates the folder with any missing parents and the file if absent, then writes the bitmap
	 * as JPEG at quality 80. fileName is used as given, with no extension added. The stream is
	 * closed in finally even when compress or flush throws, and any IOException reaches the
	 * caller.
	 */
	public static void savePictureToPhoto(Bitmap bm, String fileName,
			String subForder) throws IOException {
		File foder = new File(subForder);
		if (!foder.exists()) {
			foder.mkdirs();
		}
		
		File myCaptureFile = new File(subForder, fileName);
		if (!myCaptureFile.exists()) {
			myCaptureFile.createNewFile();
		}

		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		try {
			bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
		} finally {
			bos.close();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String groupName, expireDay, content;
		// A non-null Bundle means the activity is being recreated, so it holds the values saved by
		// onSaveInstanceState; otherwise they come from the launching intent.
		if (savedInstanceState != null) {
			groupName = savedInstanceState.getString(GROUP_NAME);
			expireDay = savedInstanceState.getString(EXPIRE_DAY);
			content = savedInstanceState.getString(CONTENT);
		} else {
			Intent intent = getIntent();
			groupName = intent.getStringExtra(GROUP_NAME);
			expireDay = intent.getStringExtra(EXPIRE_DAY);
			content = intent.getStringExtra(CONTENT);

		}

		// The layout must be set before initHeader and before the findViewById calls below, or
		// those lookups find nothing.
		setContentView(R.layout.qr_code);
		// The logged-in user's id is the one the controller loads at the end of onCreate.
		userid = ECloudApp.i().getLoginInfo().getUserid();
		initHeader();
		setTopTitle(getResources().getString(R.string.qr_my_userinfo));
		
		my_dept_tv = (TextView) findViewById(R.id.my_dept_tv);
		my_position_tv = (TextView) findViewById(R.id.my_position_tv);
		group_name_tv = (TextView) findViewById(R.id.group_name_tv);
		expiretime_tv = (TextView) findViewById(R.id.expiretime_tv);
		imageView = (ImageView) findViewById(R.id.qr_code_imageview);
		ivUerinfoAvatar = (ImageView) findViewById(R.id.iv_userinfo_avatar);
		
		bitmap = QRCodeUtil.createQRCodeBitmap(content);
		imageView.setImageBitmap(bitmap);
		// The long-press is handled by onLongClick in this activity.
		imageView.setOnLongClickListener(QrCodeActivity.this);
		
		// The controller is given this activity as its screen. The MyScreen methods at the end of
		// the class are what update the name, department, position and avatar views.
		controller = new IMMyController(this, this);
		
		controller.initUserDate(userid);
		
	}

	/**
	 * Builds a dialog with a two-row list, a save row and a cancel row. Returns false, so the long
	 * click is not reported as consumed.
	 */
	@Override
	public boolean onLongClick(View v) {
		View viewDialog = View.inflate(v.getContext(), R.layout.im_dialog_list,
				null);
		final Dialog dialog = new Dialog(v.getContext(), R.style.white_dialog);
		TextView t = (TextView) viewDialog.findViewById(R.id.dialog_title);
		dialog.setCancelable(true);
		dialog.getWindow().setGravity(Gravity.CENTER);
		t.setText("选择");
		dialog.addContentView(viewDialog, new Gallery.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		dialog.show();
		ListView listview = (ListView) viewDialog
				.findViewById(R.id.dialog_content_listview);
		
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				v.getContext(), R.layout.im_dialog_list_item,
				R.id.dialog_list_item_tv);
		adapter.add("保存图片");
		adapter.add(v.getContext().getResources().getString(R.string.cancel));
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the save row, added first. Every other position, which is only the
				// cancel row, just dismisses the dialog.
				if (position == 0) {// 保存图片
					screenshot();
				}

				dialog.dismiss();
			}
		});
		return false;

	}

	/**
	 * The values are copied from the current intent, not from the locals read in onCreate, so the
	 * keys match what onCreate looks for on restore.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Intent intent = getIntent();
		outState.putString(GROUP_NAME, intent.getStringExtra(GROUP_NAME));
		outState.putString(EXPIRE_DAY, intent.getStringExtra(EXPIRE_DAY));
		outState.putString(CONTENT, intent.getStringExtra(CONTENT));
	}

	@Override
	protected String getTAG() {
		return null;
	}

	/**
	 * 保存图片
	 */
	private void saveImage() {
		// Stops before showing the progress dialog when no SD card is mounted or when
		// getSDFreeSize() reports less than 2.
		if (!FileHelper.isSDCardMounted()) {// 卡不存在状态
			Toast.makeText(this, R.string.no_insert_sdcard, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		if (FileHelper.getSDFreeSize() < 2) {
			// 手机空间不够
			Toast.makeText(this, R.string.no_enough_space, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// The progress dialog cannot be cancelled, so it stays up until onPostExecute dismisses
		// it.
		progressDialog = ProgressDialog.show(this, null,
				getString(R.string.saving_photos), false, false);
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				ContentResolver cr = getContentResolver();
				// insertImage returns the new content URI as a string, or null when the insert
				// fails. A null return sends the task to the fallback below.
				String url = MediaStore.Images.Media.insertImage(cr, bitmap,
						"qrcode", "");
				
				String SAVE_REAL_PATH = Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
						.getAbsolutePath();
				String subForder = SAVE_REAL_PATH + File.separator + "Camera";
				// The fallback writes a JPEG named "qrcode" into DCIM/Camera. An IOException
				// returns null, and that shows the failure toast.
				if (url == null) {
					try {
						savePictureToPhoto(bitmap, "qrcode", subForder);
					} catch (IOException e) {
						return null;
					}
					// 通知图库更新
					Intent mediaScanIntent = new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					File f = new File(subForder);
					Uri contentUri = Uri.fromFile(f);
					mediaScanIntent.setData(contentUri);
					sendBroadcast(mediaScanIntent);
					return contentUri.toString();
				} else {
					Intent scanIntent = new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					scanIntent.setData(Uri.parse(url));
					sendBroadcast(scanIntent);
					return url;
				}
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// The dialog is dismissed only if it still exists and is showing.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Any non-empty result, either the media-store URI or the file URI, counts as
				// success.
				if (!TextUtils.isEmpty(result)) {
					Toast.makeText(QrCodeActivity.this,
							R.string.saved_photos,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(QrCodeActivity.this,
							R.string.saved_photos_fail,
							Toast.LENGTH_SHORT).show();
				}
			}

		}.execute();

	}

	/**
	 * Captures the window's decor view, so the image holds the whole screen and not just the QR
	 * code. It writes a PNG named currentTimeMillis followed by "qr.png" into DCIM/Camera, adds a
	 * copy to the media store and broadcasts a scan. A null drawing cache does nothing, and no
	 * toast is shown.
	 */
	private void screenshot() {
		View dView = getWindow().getDecorView();
		dView.setDrawingCacheEnabled(true);
		dView.buildDrawingCache();
		Bitmap bmp = dView.getDrawingCache();
		if (bmp != null) {

			try {
				String SAVE_REAL_PATH = Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
						.getAbsolutePath();
				String subForder = SAVE_REAL_PATH + File.separator + "Camera";
				String filePath = subForder + File.separator
						+ System.currentTimeMillis() + "qr.png";
				File file = new File(filePath);
				FileOutputStream os = new FileOutputStream(file);
				try {
					// PNG is lossless, so the quality argument of 100 has no effect on the output.
					bmp.compress(Bitmap.CompressFormat.PNG, 100, os);

					os.flush();
				} finally {
					os.close();
				}

				// A FileNotFoundException from the media-store insert is only printed. The scan
				// broadcast and the success toast still follow.
				try {
					MediaStore.Images.Media.insertImage(getContentResolver(),
							file.getAbsolutePath(), file.getName(), null);

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				// 最后通知图库更新
				Intent intent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri uri = Uri.fromFile(file);

				intent.setData(uri);
				this.sendBroadcast(intent);

				Toast.makeText(this, "图片已保存", Toast.LENGTH_LONG).show();

			} catch (Exception e) {
				e.printStackTrace();
				DBLog.writeLoseMesage(e.getMessage());
			}
		}

	}

	@Override
	public Object getUiScreen() {
		return this;
	}

	@Override
	public void setAlbum(final Bitmap album) {
		// The view is updated on the UI thread, so the callback works when it is called from a
		// background thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ivUerinfoAvatar.setImageBitmap(album);
			}
		});
		
	}

	@Override
	public void setAlbumRes(int resid) {
		
	}

	@Override
	public void setUserSign(String sign) {
		
	}

	@Override
	public void setUserName(String userName) {
		// Unlike setAlbum, this updates the view on the calling thread.
		group_name_tv.setText(userName);
	}

	@Override
	public void notifyChangeData() {
		
	}
	@Override
	public void setDeptName(String deptName) {
		// Null or empty text hides the department view instead of leaving an empty line.
		if(!TextUtils.isEmpty(deptName)){
			my_dept_tv.setText(deptName);
			my_dept_tv.setVisibility(View.VISIBLE);
		}else{
			my_dept_tv.setVisibility(View.GONE);
		}
		
	}
	@Override
	public void setPoisition(String poisition) {
		// Same rule as setDeptName: without a position the view is hidden.
		if(!TextUtils.isEmpty(poisition)){
			my_position_tv.setText(poisition);
			my_position_tv.setVisibility(View.VISIBLE);
		}else{
			my_position_tv.setVisibility(View.GONE);
		}
	}

}
