/*
 * Works as a pass-through screen. launchPlatfrom packs a URL, a title and a platform link into an
 * intent for this activity. onCreate unpacks them, starts the web view activity named by a fixed
 * class string using that activity's own extra keys, and then finishes. Both steps write the URL
 * to the log helper and to the database log.
 */
package com.evlenor.ecloud.ec.brower;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.expand.platformlink.PlatformLinksModel;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.ValidUtils;

/**
 * 启动历史 app browser 当前activity 而打开的browser
 * 
 */
public class BrowserActivity extends BaseActivity {

	public final static String THUMB_URL = "thumb_url";

	public final static String APP_ID = "";// app id

	public final static String DB_TOKEN = "db_token";

	public final static String DB_TOKEN_NAME = "db_token_name";

	public final static String DB_DOMAIN = "db_domain";

	public final static String BAIDUMAP = "baidumap";

	public final static int COOKIE_TYPE_DEFAULT = 0;
	public final static int COOKIE_TYPE_UPDATE = 1;
	public final static String EXTRA_COOKIE_UPDATE_TYPE = "cookie_update";

	
	public final static String NEW_TITLE = "new_title";
	
	public static String mCameraFilePath = null;
	
	
	public final static String EXTRA_URL = "url";
	public final static String EXTRA_CURRENT_RUL = "current_url";
	public final static String TITLE_NAME = "titlename";
	
	public final static String CLOSEFLAG = "closeflag";
	
	public final static String IS_SHOWHEAD = "1";
	
	public final static String IS_SHOWBACK_BTN = "";

	public final static String SP_BROWSER_FILE_NAME = "browser_file";

	public final static String SP_KEY_COOKIE = "cookie";
	/**
	 * Private key under which launchPlatfrom stores the platform link and onCreate reads it back,
	 * so both methods must use the same key.
	 */
	private static String PLATFORM_LINKS="platfrom_link";

	@Override
	protected String getTAG() {
		return "BrowserActivity";
	}

	/**
	 * 转交给 WebViewActivity 打开页面
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent mGetIntent = getIntent();
		String url = mGetIntent.getStringExtra(EXTRA_URL); // 原URL
		String title = mGetIntent.getStringExtra(TITLE_NAME);
		// A missing extra yields null from getSerializableExtra, and the cast lets that null
		// through.
		PlatformLinksModel platfrom_link=(PlatformLinksModel) mGetIntent.getSerializableExtra(PLATFORM_LINKS);

		
		Intent intent = new Intent();
		// The target is named by a string rather than by a class, so renaming that activity is not
		// caught at compile time and only shows up when startActivity cannot resolve it.
		intent.setClassName(this, "com.ixvenor.EOP.module.workbench.activity.WebViewActivity");
		intent.putExtra("URL",url);
		intent.putExtra("TITLE",title);
		intent.putExtra("notShowTop",false);
		if(ValidUtils.isValid(platfrom_link)){
			intent.putExtra("platfrom_link",platfrom_link);
		}
		LogHelper.test("BrowserActivity--onCreate----url="+url);
		DBLog.writeLoseMesage("BrowserActivity--onCreate----url="+url);
		startActivity(intent);
		// Finishing right after starting the target removes this empty screen, so Back from the
		// web page returns to whatever launched it.
		finish();
	}

	/**
	 * 启动browser Activity
	 * 
	 * @param con
	 * @param eurl
	 *            URL
	 */
	public static void launchPlatfrom(Context con, String eurl, String title,PlatformLinksModel platfrom_link) {

		Intent intent = new Intent(con, BrowserActivity.class);
		// Starting an activity from a non-Activity context, such as an application or service
		// context, requires FLAG_ACTIVITY_NEW_TASK or Android throws.
		if (!(con instanceof Activity)) {
			// 需要添加 FLAG_ACTIVITY_NEW_TASK
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		
			
		intent.putExtra(EXTRA_URL, eurl);
		intent.putExtra(TITLE_NAME, title);
		intent.putExtra(PLATFORM_LINKS,platfrom_link);

		LogHelper.test("BrowserActivity--launchPlatfrom----url="+eurl);
		DBLog.writeLoseMesage("BrowserActivity--launchPlatfrom----url="+eurl);
		con.startActivity(intent);

	}
}
