/*
 * Broadcast receiver that calls the callback's afterInitCommon when it receives the
 * "action.orgunition.done" action.
 */
package com.briroza.platform.common.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 登录后组织架构准备完成（action.orgunition.done）的广播
 */
public class DownloadOrgReceiver extends BroadcastReceiver {
    private Context context;
    private DownloadOrgCallBack callBack;

    public DownloadOrgReceiver(Context context, DownloadOrgCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null intents, other actions and a null callback are all ignored, so the callback runs
        // only for that action.
        if (intent != null && "action.orgunition.done".equals(intent.getAction()) && callBack != null) {
            callBack.afterInitCommon();
        }
    }

    public interface DownloadOrgCallBack {
        void afterInitCommon();
    }
}
