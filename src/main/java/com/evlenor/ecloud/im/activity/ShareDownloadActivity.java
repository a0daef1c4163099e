/*
 * Shows the app's download instructions and lets the user share them as plain text through the
 * system chooser. actionStart is the entry point other screens use to open it.
 */
package com.evlenor.ecloud.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.R;

/**
 * 分享下载：把应用的下载说明分享给同事
 */
public class ShareDownloadActivity extends BaseActivity {

	public static final String TAG = "ShareDownloadActivity";

	public static void actionStart(Context context) {
		context.startActivity(new Intent(context, ShareDownloadActivity.class));
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_download_activity);
		initHeader();
		hiddenFunctionButton();
		setTopTitle(R.string.share_download);
		((TextView) findViewById(R.id.share_download_text)).setText(R.string.share_download_text);
		findViewById(R.id.share_download_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("text/plain");
				// The shared text is the same string resource shown on screen, so the two stay in
				// step.
				send.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_download_text));
				// Wrapping the intent in a chooser makes the system list every app that accepts
				// text/plain instead of jumping to a remembered default.
				startActivity(Intent.createChooser(send, getResources().getString(R.string.share_download)));
			}
		});
	}
}
