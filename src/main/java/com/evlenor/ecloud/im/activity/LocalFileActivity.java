/*
 * Lets the user choose between browsing phone storage and the SD card. The activity is the single
 * click listener for both rows and dispatches on the view id to start FilePhoneActivity or
 * SDActivity.
 */
package com.evlenor.ecloud.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.R;

public class LocalFileActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout phone_file;
	private LinearLayout sd_file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_local_activity);
		init();
	}

	private void init() {
		phone_file = (LinearLayout) findViewById(R.id.phone_file);
		sd_file = (LinearLayout) findViewById(R.id.sd_file);
		
		phone_file.setOnClickListener(this);
		sd_file.setOnClickListener(this);
		
		initHeader();
		setTopTitle("本机文件");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.phone_file) {
			Intent intent = new Intent(this, FilePhoneActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.sd_file) {
			Intent intent = new Intent(this, SDActivity.class);
			startActivity(intent);
		}
	}
	
	@Override
	protected String getTAG() {
		return null;
	}
}
