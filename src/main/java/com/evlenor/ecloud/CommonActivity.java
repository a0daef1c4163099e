/*
 * Builds a settings screen whose rows open language settings and show and clear the message cache.
 * Only when the intent carries wangxin=1 does a further row open new-message notification
 * settings. The cache size shown comes from IMManager and is read again after each clear.
 */
package com.evlenor.ecloud;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evlenor.ecloud.manager.IMManager;

/**
 * 通用设置：多语言、缓存大小与清理；由宿主直接打开时（wangxin=1）另有新消息通知设置的入口
 */
public class CommonActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "CommonActivity";

	private TextView cacheSizeText;

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_settings_common_activity);
		initHeader();
		hiddenFunctionButton();
		setTopTitle(R.string.common_setting);
		cacheSizeText = (TextView) findViewById(R.id.common_cache_size);
		findViewById(R.id.common_language_layout).setOnClickListener(this);
		findViewById(R.id.common_clear_cache_layout).setOnClickListener(this);
		View notifyLayout = findViewById(R.id.common_notify_layout);
		// Without that extra, the notification row is hidden and has no click listener, so its
		// branch in onClick is never reached.
		if (getIntent().getIntExtra("wangxin", 0) == 1) {
			notifyLayout.setVisibility(View.VISIBLE);
			notifyLayout.setOnClickListener(this);
		} else {
			notifyLayout.setVisibility(View.GONE);
		}
		showCacheSize();
	}

	private void showCacheSize() {
		// Shows whatever GetIMBufferSize returns, unformatted, with an M suffix.
		cacheSizeText.setText(IMManager.getInstance().GetIMBufferSize(3) + "M");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.common_language_layout) {
			starteCloudActivity(LanguageSettingActivity.class);
		} else if (id == R.id.common_notify_layout) {
			starteCloudActivity(SettingMessageNotifyActivity.class);
		} else if (id == R.id.common_clear_cache_layout) {
			// Clearing asks for confirmation first; cancel closes the dialog without touching the
			// cache.
			new AlertDialog.Builder(this).setMessage(R.string.clear_cache_hint)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							IMManager.getInstance().CleanIMBuffer(true, true);
							// Updates the label to the size after clearing.
							showCacheSize();
						}
					}).setNegativeButton(R.string.cancel, null).show();
		}
	}
}
