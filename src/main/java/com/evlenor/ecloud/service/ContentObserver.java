/*
 * Every content change becomes an empty message with what 0 on the given Handler. The base
 * observer also delivers its own callbacks through that Handler.
 */
package com.evlenor.ecloud.service;

import android.os.Handler;

/**
 * 类名称：ContentObserver
 * 类描述：内容变更监听，变更时通知给定的Handler
 */
public class ContentObserver extends android.database.ContentObserver {
    private Handler handler;

    public ContentObserver(Handler handler) {
        super(handler);
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        // Only what 0 is sent, so the receiving Handler cannot tell a self-change from any other
        // change.
        handler.sendEmptyMessage(0);
    }

}
