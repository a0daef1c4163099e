/*
 * Displays web content chosen by intent extras. With "oa" true the "URL" extra is rendered as HTML
 * text; otherwise it is loaded as an address, and an empty address loads nothing. The title comes
 * from "TITLE" when given, else from the page. The top bar hides when "needTitle" is false or
 * "notShowTop" is true. Back steps through page history before leaving, and the WebView is
 * destroyed with the activity.
 */
package com.ixvenor.EOP.module.workbench.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briroza.platform.framework.utils.StringUtils;
import com.ixvenor.EOP.base.BaseActivity;
import com.sunac.EOP.R;

/**
 * 网页：extra "URL" 为地址；"oa" 为true时 "URL" 为HTML内容；"TITLE" 标题；
 * "needTitle"/"notShowTop" 控制是否显示标题栏
 */
public class WebViewActivity extends BaseActivity {
    private WebView webView;
    private TextView titleView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        webView = (WebView) findViewById(R.id.webview);
        titleView = (TextView) findViewById(R.id.common_top_title);
        progressBar = (ProgressBar) findViewById(R.id.web_progress);
        findViewById(R.id.common_top_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Both extras must agree to show the bar. For example, needTitle true with notShowTop true
        // still hides it.
        boolean showTop = getIntent().getBooleanExtra("needTitle", true) && !getIntent().getBooleanExtra("notShowTop", false);
        findViewById(R.id.common_top_layout).setVisibility(showTop ? View.VISIBLE : View.GONE);
        String title = getIntent().getStringExtra("TITLE");
        if (StringUtils.notEmpty(title)) {
            titleView.setText(title);
        }

        WebSettings settings = webView.getSettings();
        // Turns on JavaScript and DOM storage. The wide viewport with overview mode fits wide
        // pages to the screen width.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every link inside this WebView and returns true, so navigation stays here
                // and is added to the back history.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides at 100 and shows again while a later page reports progress below
                // 100.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The page title is used only when no TITLE extra was given, so an explicit title
                // is never overwritten.
                if (StringUtils.empty(getIntent().getStringExtra("TITLE")) && StringUtils.notEmpty(title)) {
                    titleView.setText(title);
                }
            }
        });

        String url = getIntent().getStringExtra("URL");
        if (getIntent().getBooleanExtra("oa", false)) {
            // The content is passed as HTML text in UTF-8 with a null base URL.
            webView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
        } else if (StringUtils.notEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to the previous page while there is one. Only after that does the activity
        // close.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // Destroys the WebView before the activity is destroyed, so its resources are released.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
