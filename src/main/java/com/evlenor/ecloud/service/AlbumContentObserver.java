/*
 * Content observer that turns each change notification into an empty message 0 on the handler it
 * was built with.
 */
package com.evlenor.ecloud.service;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * 类名称：AlbumContentObserver
 */
public class AlbumContentObserver extends ContentObserver {
    private Handler handler;

    public AlbumContentObserver(Handler handler) {
        super(handler);
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        System.out.println("头像更新啦");
        handler.sendEmptyMessage(0);
    }

}
