/*
 * Sets up a titled header, then prints each image bucket id and its image count from a MediaStore
 * query to standard output. No result is stored or displayed.
 */
package com.evlenor.ecloud.im.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.R;

public class PictureSelectActivity extends BaseActivity {
	public static final String TAG = "PictureSelectActivity";


	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_select);
		initView();
		
		String[] mediaColumns = { MediaStore.Images.Media.BUCKET_ID, "count(" + MediaStore.Images.Media.DISPLAY_NAME + ") as imgcount" };
		// Uses the same early-closed selection as the folder list, producing WHERE (1=1) group by
		// (bucket_id). The empty sort string leaves row order to the provider.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
				mediaColumns, 
				"1=1 )  group by ( " + 
				MediaStore.Images.Media.BUCKET_ID, null, "");
		int folderIdColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
		int countColumn = cursor.getColumnIndex("imgcount");
		while (cursor.moveToNext()) {
			System.out.println(cursor.getString(folderIdColumn) + ":" + cursor.getInt(countColumn));
		}
		cursor.close();
	}

	private void initView() {
		initHeader();
		setTopTitle(R.string.picture_select_label);
		hiddenFunctionButton();
	}

}
