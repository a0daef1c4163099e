/*
 * Shows a web page in a WebView with JavaScript enabled, using the "title" and "url" extras of the
 * launching intent, and hides the loading bar when the page finishes. onCreate has to call
 * initView before initData, because initData installs the WebViewClient on the view that initView
 * looks up and then loads the URL into it.
 */
package com.evlenor.ecloud.ec.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.R;

@SuppressLint("SetJavaScriptEnabled")
public class ReadAllContextActivity extends BaseActivity {
	private static final String TAG = "NewsViewActivity";

	private ProgressBar progressBar;
	private WebView wvNews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read_all_context);
		initHeader();
		initView();
		initData();
	}

	private void initView() {
		progressBar = (ProgressBar) findViewById(R.id.news_loading_bar);
		wvNews = (WebView) findViewById(R.id.wvNews);
		wvNews.getSettings().setJavaScriptEnabled(true);

		hiddenFunctionButton();
	}

	private void initData() {

		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		setTopTitle(title);

		String url = intent.getStringExtra("url");

		wvNews.setWebViewClient(new WebViewClient() {
			// This also fires for any later page loaded in the same view; the bar is only ever
			// hidden here.
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
			};
		});
		wvNews.loadUrl(url);
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
