/*
 * Screen that only inflates the image_gallery_plugin layout on top of BaseActivity's common setup;
 * it keeps no state and handles no input.
 */
package com.evlenor.ecloud.im.activity;

import android.os.Bundle;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.R;

public class ImageGalleryActivity extends BaseActivity {

	public static final String TAG = "ImageGalleryActivity";

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_gallery_plugin);
	}

}
