/*
 * Shows the images of one MediaStore bucket in a grid and lets the user pick up to five. The
 * folder name and a JSON array of already chosen paths come from the intent; images here whose
 * path is in that array start selected. The adapter reports each check change through
 * selectedPicture, which keeps selectMap and the OK(n/5) label in step. The OK button returns the
 * selected paths as a JSON array string in the paths extra.
 */
package com.evlenor.ecloud.im.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.im.activity.adapter.PictureFloderPreviewAdapter;
import com.evlenor.ecloud.im.multimage.PictureFolderItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class PictureFolderPreviewActivity extends BaseActivity implements PictureFloderPreviewAdapter.PictureCallback {
	public static final String TAG = "PictureFolderPreviewActivity";

	private Button backButton;
	private Button cancelButton;
	private TextView tvTitle;
	private GridView gvPreview;
	private ArrayList<PictureFolderItem> pictrueList;
	private PictureFloderPreviewAdapter adapter;

	/**
	 * 已选中的图片路径（最多5个）
	 */
	private Map<String, Boolean> selectMap = new HashMap<String, Boolean>();
	/**
	 * 本地图片详细信息选中的路径格式
	 */
	private String selectPaths;
	/**
	 * 文件夹
	 */
	private String folder;

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pictrue_folder_preview);
		initView();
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
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With nothing selected the screen finishes without setResult, so the caller sees
				// RESULT_CANCELED. Path order in the JSON follows HashMap iteration, not the order
				// of selection.
				if (selectMap.size() > 0) {
					JSONArray array = new JSONArray();
					for (Map.Entry<String, Boolean> entry : selectMap.entrySet()) {
						array.put(entry.getKey());
					}
					Intent intent = new Intent();
					intent.putExtra("paths", array.toString());
					setResult(RESULT_OK, intent);
					finish();
				} else {
					finish();
				}
			}
		});

		Intent intent = getIntent();
		folder = intent.getStringExtra("folder");
		tvTitle.setText(folder);
		selectPaths = intent.getStringExtra("paths");
		Map<String, Boolean> tempMap = new HashMap<String, Boolean>();
		// A JSONException is only printed. Paths parsed before it still count, and input that
		// cannot be parsed at all leaves nothing preselected.
		try {
			JSONArray array = new JSONArray(selectPaths);
			for (int i = 0; i < array.length(); i++) {
				tempMap.put(array.getString(i), true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		pictrueList = new ArrayList<PictureFolderItem>();
		String[] mediaColumns = { MediaStore.MediaColumns._ID, MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
				mediaColumns, 
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?", new String[] {folder},
				MediaStore.Images.Media._ID + " desc");
		while (cursor.moveToNext()) {
			PictureFolderItem pictrue = new PictureFolderItem();
			pictrue.setImageid(cursor.getLong(0));
			pictrue.setFilePath(cursor.getString(1));
			// Only paths found in this folder enter selectMap, so incoming paths from other
			// folders are left out of what OK returns.
			if (tempMap.containsKey(pictrue.getFilePath())) {
				pictrue.setSelected(true);
				selectMap.put(pictrue.getFilePath(), true);
			}
			pictrueList.add(pictrue);
		}
		cursor.close();

		cancelButton.setText(getResources().getString(R.string.ok) + "(" + selectMap.size() + "/5)");
		gvPreview = (GridView) findViewById(R.id.picture_in_folder_gv);
		adapter = new PictureFloderPreviewAdapter(this, pictrueList, gvPreview);
		adapter.setCallback(this);
		gvPreview.setAdapter(adapter);
	}

	@Override
	public void selectedPicture(boolean select, String path, CheckBox checkBox) {
		if (select) {
			selectMap.put(path, select);
		} else {
			selectMap.remove(path);
		}
		if (selectMap.size() > 5) {
			selectMap.remove(path);
			checkBox.setChecked(false);
		}
		cancelButton.setText(getResources().getString(R.string.ok) + "(" + selectMap.size() + "/5)");
	}

	@Override
	public int getSelectCount() {
		return selectMap.size();
	}

}
