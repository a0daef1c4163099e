/*
 * Builds the header, enables JavaScript in the web view and titles the screen through PlatFormDao
 * with the id from the intent. It then loads the intent's page, with a progress bar that stays
 * visible until the WebViewClient reports the page finished.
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
import com.evlenor.ecloud.store.PlatFormDao;

/**
 * Shows one news article of a platform account: the page of the "url" extra, titled with the
 * name of the account in the "pid" extra.
 */
@SuppressLint("SetJavaScriptEnabled")
public class NewsViewActivity extends BaseActivity {
	private static final String TAG = "NewsViewActivity";

	private ProgressBar progressBar;
	private WebView wvNews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read_all_context);
		initHeader();
		progressBar = (ProgressBar) findViewById(R.id.news_loading_bar);
		wvNews = (WebView) findViewById(R.id.wvNews);
		// JavaScript is turned on before any page loads, so scripts in the article run on its
		// first load.
		wvNews.getSettings().setJavaScriptEnabled(true);
		hiddenFunctionButton();

		Intent intent = getIntent();
		// A missing "pid" extra gives 0, which is still passed to getTitleByID.
		int pid = intent.getIntExtra("pid", 0);
		setTopTitle(PlatFormDao.getInstance().getTitleByID(pid));
		progressBar.setVisibility(View.VISIBLE);
		// The client is set before loadUrl so onPageFinished fires for this load and hides the
		// bar; having a client also keeps link navigation inside this web view.
		wvNews.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
			};
		});
		wvNews.loadUrl(intent.getStringExtra("url"));
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
