/*
 * Lists the device's image folders in a grid and relays the user's picture choice back to its
 * caller. initView asks MediaStore for one row per bucket display name with its image count, and
 * getFirstImage finds a cover image id for each folder. Tapping a folder opens
 * PictureFolderPreviewActivity with the folder name and the paths JSON received at launch. When
 * that screen returns RESULT_OK, its paths extra is passed straight back and this screen finishes.
 */
package com.evlenor.ecloud.im.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.im.activity.adapter.PictureFloderAdapter;
import com.evlenor.ecloud.model.PictureFolder;

import java.util.ArrayList;

public class PictureFolderActivity extends BaseActivity {
	public static final String TAG = "PictureFolderActivity";
	private Button backButton;
	private Button cancelButton;
	private TextView tvTitle;
	private GridView gvMedia;
	private PictureFloderAdapter adapter;
	private ArrayList<PictureFolder> folderList;
	
	/**
	 * 已选择的本地图片路径
	 */
	private String paths;

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_folder);
		paths = getIntent().getStringExtra("paths");
		initView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result is forwarded. A plain back from the preview leaves this list open so
		// another folder can be chosen.
		if (resultCode == RESULT_OK) {
			String paths = data.getStringExtra("paths");
			Intent intent = new Intent();
			intent.putExtra("paths", paths);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter.onDestroy();
	}

	private void initView() {
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvTitle = (TextView) findViewById(R.id.top_title_tv);
		tvTitle.setText(R.string.picture_select_label);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setVisibility(View.GONE);

		folderList = new ArrayList<PictureFolder>();
		String[] mediaColumns = { MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				"count(" + MediaStore.Images.Media.DISPLAY_NAME + ") as imgcount" };
		// The selection closes the provider's parenthesis early. The WHERE clause is wrapped as
		// (selection), so the SQL reads WHERE (1=1) group by (bucket_display_name), giving one row
		// per folder with count(display_name) aliased as imgcount. Rows are ordered by date_added,
		// newest first.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
				mediaColumns, 
				"1=1 )  group by ( " + 
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, null, MediaStore.Images.Media.DATE_ADDED + " desc");
		int countColumn = cursor.getColumnIndex("imgcount");
		int folderColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
		while (cursor.moveToNext()) {
			PictureFolder folder = new PictureFolder();
			folder.setName(cursor.getString(folderColumn));
			folder.setCount(cursor.getInt(countColumn));
			// Each folder costs one extra query for its cover image.
			folder.setImageid(getFirstImage(cursor.getString(folderColumn)));
			folderList.add(folder);
		}
		cursor.close();

		gvMedia = (GridView) findViewById(R.id.media_gv);
		adapter = new PictureFloderAdapter(this, folderList, gvMedia);
		gvMedia.setAdapter(adapter);
		gvMedia.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(PictureFolderActivity.this, PictureFolderPreviewActivity.class);
				intent.putExtra("folder", folderList.get(position).getName());
				intent.putExtra("paths", paths);
				startActivityForResult(intent, 0);
			}
		});
	}

	/**
	 * Returns the largest _ID among images in the named bucket, or 0 when none match. Sorting by
	 * _ID descending makes the first row that maximum.
	 */
	private long getFirstImage(String folderName){
		String[] mediaColumns = { MediaStore.Images.Media._ID };
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
				mediaColumns,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?" , 
				new String[]{folderName}, 
				MediaStore.Images.Media._ID + " desc");
		long firstImage = 0;
		if(cursor.moveToNext()){
			firstImage = cursor.getLong(0);
		}
		cursor.close();
		return firstImage;
	}
}
