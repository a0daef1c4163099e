/*
 * Previews one photo named by the photo_path extra and, on confirm, returns a compressed copy to
 * the caller. initView decodes a reduced bitmap with ImageUtil and rotates it when a positive
 * angle is read for the file. call() writes that bitmap to a new JPEG beside the source, returns
 * its path as the path extra with RESULT_OK, deletes the source file and finishes. onDestroy
 * recycles the bitmap.
 */
package com.evlenor.ecloud.im.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.component.SuperImageView;
import com.evlenor.ecloud.utils.ImageUtil;

import java.io.File;

public class PictureActivity extends BaseActivity {
	public static final String TAG = "PictureActivity";
	private SuperImageView pictureview;
	private String photopath;
	private Button useBtn;
	private Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_picture_screen);
		initView();
	}

	private void initView() {
		initHeader();
		setTopTitle(R.string.main_label_imageview);
		hiddenFunctionButton();
		photopath = getIntent().getStringExtra("photo_path");
		pictureview = (SuperImageView) findViewById(R.id.pictureview);
		// The default image shows first and stays whenever the path is empty or decoding yields
		// null.
		pictureview.setImageResource(R.drawable.default_image_icon);
		if (!TextUtils.isEmpty(photopath)) {
			mBitmap = ImageUtil.getSmallBitmap(photopath);
			int degree = ImageUtil.readPictureDegree(photopath);
			if (degree > 0) {
				mBitmap = ImageUtil.adjustPhotoRotation(mBitmap, degree);
			}
			if (mBitmap != null) {
				pictureview.setImageBitmap(mBitmap);
			} else {
				pictureview.setImageResource(R.drawable.default_image_icon);
			}
		} else {
			pictureview.setImageResource(R.drawable.default_image_icon);
		}
		useBtn = (Button)findViewById(R.id.use_btn);
		useBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				call();
			}
		});
	}

	@Override
	protected void call() {
		super.call();
		File file = new File(photopath);
		String dir = file.getParent();
		// The name comes from the current time in milliseconds, e.g. 1234567890123.jpg, and the
		// file goes in the source file's directory.
		String filename = System.currentTimeMillis() + ".jpg";
		String zipPhotoPaht = ImageUtil.compressImage(mBitmap, dir, filename);
		Intent i = new Intent(this, ChatActivity.class);
		i.putExtra("path", zipPhotoPaht);
		setResult(RESULT_OK, i);
		file.delete();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBitmap != null) {
			mBitmap.recycle();
		}
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
