/*
 * Lists the images of one media-store bucket, named by the "folderName" extra, in a grid and lets
 * the user select some of them. The limit is 9 pictures, counting the "selected_count" extra that
 * was already chosen elsewhere. The selected file paths go back as the "paths" string list with
 * RESULT_OK. loadImage must run before initView, because the adapter is built from listData and
 * the title uses folderName. Checkbox changes arrive through onImageSelect, which keeps a running
 * byte total. Preview opens PicturePreviewActivity with request code 0 after copying listData into
 * the static saveListData. onActivityResult then merges the returned selection states by image id.
 */
package com.evlenor.ecloud.im.multimage;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.Toast;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.utils.ValidUtils;

import java.util.ArrayList;
import java.util.List;

public class GalleryFolderListActivity extends BaseActivity implements
		GalleryFolderListAdapter.ImageSelectListener, AdapterView.OnItemClickListener,
		View.OnClickListener {

	private String TAG = "MultImage";
	private GridView gridView;
	private Button previewButton, sendButton;
	private GalleryFolderListAdapter adapter;

	/**
	 * Taken from the intent; replaced by "" when ValidUtils rejects it.
	 */
	private String folderName;

	private CheckBox originCheckBox;
	/**
	 * Running sum of calculateImageSize over the selected items. It changes on each toggle and is
	 * summed again after a preview returns.
	 */
	private long imageSize = 0;

	private List<PictureFolderItem> listData = new ArrayList<PictureFolderItem>();

	// 当前已选择的图片数
	private int selected_count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// loadImage fills listData and folderName, which initView then needs for the adapter and
		// the title.
		setContentView(R.layout.gallery_folder_list_layout);
		loadImage();
		initView();
	}

	private void initView() {
		initHeader();
		setTopTitle(folderName);
		hiddenFunctionButton();
		// Nothing is selected yet, so the header send action starts off not clickable;
		// refreshFunctionView enables it later.
		funTextButton.setClickable(false);

		originCheckBox = (CheckBox) findViewById(R.id.folder_list_item_check);
		previewButton = (Button) findViewById(R.id.pic_preview);
		sendButton = (Button) findViewById(R.id.pic_send);
		gridView = (GridView) findViewById(R.id.gallery_list_gridview);
		adapter = new GalleryFolderListAdapter(this, listData, gridView);
		gridView.setAdapter(adapter);
		adapter.setImageSelectListener(this);
		gridView.setOnItemClickListener(this);
		previewButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
	}

	/**
	 * Sends back the selected items' file paths as a plain string list and closes.
	 */
	@Override
	protected void call() {
		// 采用传递数据的方式，不采用序列化的方式
		ArrayList<String> selectedPaths = MuiltImageUtil
				.getSelectedPath(listData);
		Intent intent = new Intent();
		intent.putStringArrayListExtra("paths", selectedPaths);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void loadImage() {
		folderName = getIntent().getStringExtra("folderName");
		if (!ValidUtils.isValid(folderName)) {
			folderName = "";
		}

		selected_count = getIntent().getIntExtra("selected_count", 0);

		// Reads the _ID and DATA columns by index 0 and 1 for images whose bucket display name
		// matches folderName, highest id first.
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
						MediaStore.Images.Media._ID, // 0
						MediaStore.Images.Media.DATA }, // 1
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?",
				new String[] { folderName }, MediaStore.Images.Media._ID
						+ " desc");
		while (cursor.moveToNext()) {

			PictureFolderItem pictrue = new PictureFolderItem();
			pictrue.setImageid(cursor.getLong(0));
			pictrue.setFilePath(cursor.getString(1));
			listData.add(pictrue);
		}
		cursor.close();

		// Sets the limit shown as the denominator. For example, 5 images here plus 3 chosen before
		// gives 8, while 20 images here gives 9.
		int count = listData.size();
		count += selected_count;
		if (count > 9) {
			count = 9;
		}
		// The header label uses a fixed prefix, the number selected in this folder, and the limit.
		setFunctionText(String
				.format("\u53d1\u9001(%d/%d)",
						MuiltImageUtil.getSelectedCount(listData), count));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter.clearCache();
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	/**
	 * Rebuilds the button states from listData. The preview label gets a count suffix, and the
	 * send button is visible only when something is selected.
	 */
	private void refreshFunctionView() {
		int selectedCount = MuiltImageUtil.getSelectedCount(listData);
		int count = listData.size();
		count += selected_count;
		if (count > 9) {
			count = 9;
		}
		String previewText = getResources().getString(R.string.img_preview);
		if (selectedCount > 0) {
			previewText += String.format("(%d)", selectedCount);
			sendButton.setVisibility(View.VISIBLE);
			sendButton.setText(getResources()
					.getString(R.string.chat_lable_send)
					+ String.format("(%d/%d)", selectedCount, count));
			previewButton.setBackgroundResource(R.drawable.button_image_enable);
		} else {
			sendButton.setVisibility(View.INVISIBLE);
			previewButton.setBackgroundResource(R.drawable.button_image_disable);
		}
		previewButton.setText(previewText);
		originCheckBox.setText(MuiltImageUtil.formatImageSize(imageSize));
		setFunctionText(String.format("\u53d1\u9001(%d/%d)", selectedCount, count));
		funTextButton.setClickable(selectedCount != 0);
	}

	@Override
	public void onImageSelect(boolean isSelected, int position, CheckBox checkBox) {
		PictureFolderItem item = listData.get(position);
		int selectedCount = MuiltImageUtil.getSelectedCount(listData);
		selectedCount += selected_count;
		if (selectedCount > 9) {
			checkBox.setChecked(false);
			item.setSelected(false);
			Toast.makeText(this, "\u6700\u591a\u53ea\u80fd\u9009\u62e99\u5f20\u56fe", Toast.LENGTH_SHORT).show();
			return;
		}
		item.setSelected(isSelected);
		if (isSelected) {
			imageSize += MuiltImageUtil.calculateImageSize(item.getFilePath());
		} else {
			imageSize -= MuiltImageUtil.calculateImageSize(item.getFilePath());
		}

		// Equals the number of items selected in this folder.
		boolean isClickable = selectedCount - selected_count != 0;

		funTextButton.setClickable(isClickable);
		refreshFunctionView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 0 is used by both ways of opening the preview.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			int type = data.getIntExtra("type", 0);
			List<PictureFolderItem> changeData = data.getParcelableArrayListExtra("changeData");
			if (changeData != null) {
				for (PictureFolderItem _item : changeData) {
					for (PictureFolderItem item : listData) {
						// Items are matched by image id; items missing from changeData keep their
						// current state.
						if (item.getImageid() == _item.getImageid()) {
							item.setSelected(_item.isSelected());
						}
					}
				}
				// The preview changes the shared items in place, so the total is summed again.
				imageSize = 0;
				for (PictureFolderItem item : listData) {
					if (item.isSelected()) {
						imageSize += MuiltImageUtil.calculateImageSize(item.getFilePath());
					}
				}
				adapter.notifyDataSetChanged();
				// When the preview reports SEND_IMGS, this returns the paths just as call does.
				if (type == PicturePreviewActivity.SEND_IMGS) {
					// 采用传递数据的方式，不采用序列化的方式
					ArrayList<String> selectedPaths = MuiltImageUtil
							.getSelectedPath(listData);
					Intent intent = new Intent();
					intent.putStringArrayListExtra("paths",
							selectedPaths);
					setResult(RESULT_OK, intent);
					finish();
				}
				refreshFunctionView();
			}
		}
	}

	/**
	 * Filled from listData just before each preview launch. It holds the same item objects, so
	 * changes to their selection show in both lists.
	 */
	public final static List<PictureFolderItem> saveListData = new ArrayList<PictureFolderItem>();

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, PicturePreviewActivity.class);
		// Passes the tapped position as "index" together with the current byte total.
		intent.putExtra("index", position);
		intent.putExtra("imageSize", imageSize);
		// 存放原来的列表
		saveListData.clear();
		saveListData.addAll(listData);
		startActivityForResult(intent, 0);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.pic_send) {
			call();
		} else {
			// The selected items are gathered only to check that there is at least one;
			// saveListData still receives the whole list.
			List<PictureFolderItem> selectedData = new ArrayList<PictureFolderItem>();
			for (PictureFolderItem item : listData) {
				if (item.isSelected()) {
					selectedData.add(item);
				}
			}
			if (selectedData.size() == 0) {
				return;
			}
			Intent intent = new Intent(this, PicturePreviewActivity.class);
			intent.putExtra("imageSize", imageSize);
			// 存放原来的列表
			saveListData.clear();
			saveListData.addAll(listData);
			startActivityForResult(intent, 0);
		}
	}

}
