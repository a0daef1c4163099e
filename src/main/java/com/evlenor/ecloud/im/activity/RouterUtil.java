/*
 * Opens a link in the in-app browser screen. An explicit url takes priority, then the url held by
 * the route model is used. Nothing starts if neither gives a non-empty address.
 */
package com.evlenor.ecloud.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evlenor.ecloud.ec.brower.BrowserActivity;

/**
 * 公众号菜单的跳转：打开菜单给出的链接（或 RouterUrlModel 中的地址）
 */
public class RouterUtil {

	public static void router(Activity activity, String title, RouterUrlModel urlModel, String url, Bundle extras) {
		String target = url;
		// The model's title replaces the caller's only when the model's url is used and the caller
		// gave no title.
		if (TextUtils.isEmpty(target) && urlModel != null) {
			target = urlModel.getUrl();
			if (TextUtils.isEmpty(title)) {
				title = urlModel.getTitle();
			}
		}
		if (TextUtils.isEmpty(target)) {
			return;
		}
		Intent intent = new Intent(activity, BrowserActivity.class);
		intent.putExtra("titlename", title == null ? "" : title);
		intent.putExtra("url", target);
		if (extras != null) {
			intent.putExtras(extras);
		}
		activity.startActivity(intent);
	}
}
