/*
 * Points the shared file-browsing screen at the device's external storage directory, giving the
 * base class that root, the title string and the log tag.
 */
package com.evlenor.ecloud.im.activity;

import android.os.Environment;

import com.evlenor.ecloud.R;

import java.io.File;

/**
 * 存储卡中的文件
 */
public class SDActivity extends FilePhoneActivity {
	public static final String TAG = "SDActivity";

	@Override
	protected File getRootDir() {
		return Environment.getExternalStorageDirectory();
	}

	@Override
	protected int getTitleRes() {
		return R.string.file_sd;
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
