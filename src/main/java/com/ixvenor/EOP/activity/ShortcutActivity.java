/*
 * Forwards the shortcut extra to the running MainActivity, which reads it in onNewIntent, or else
 * to SplashActivity for a cold start, then finishes itself.
 */
package com.ixvenor.EOP.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixvenor.EOP.application.EOPApplication;

/**
 * 桌面快捷方式入口：应用已运行时交给主界面处理，否则从启动界面启动
 */
public class ShortcutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent;
        if (EOPApplication.hasActivity(MainActivity.activity)) {
            intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP closes screens above the main screen and delivers the
            // intent to the existing instance instead of creating a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else {
            intent = new Intent(this, SplashActivity.class);
        }
        intent.putExtra("shortcut", getIntent().getStringExtra("shortcut"));
        startActivity(intent);
        finish();
    }
}
