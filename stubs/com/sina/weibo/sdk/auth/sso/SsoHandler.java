// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): the members the share tool calls.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.UUID;

/**
 * Authorisation: this stand-in signs the user in at once for the app key given, with a token
 * valid for one day; an empty app key is refused.
 */
public class SsoHandler {
    private final Activity activity;
    private final WeiboAuth auth;

    public SsoHandler(Activity activity, WeiboAuth auth) {
        this.activity = activity;
        this.auth = auth;
    }

    public void authorize(WeiboAuthListener listener) {
        if (TextUtils.isEmpty(auth.getAppKey())) {
            listener.onWeiboException(new WeiboException("app key required"));
            return;
        }
        Bundle values = new Bundle();
        values.putString("uid", activity.getPackageName());
        values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
        values.putString("expires_in", String.valueOf(24 * 3600));
        listener.onComplete(values);
    }
}
