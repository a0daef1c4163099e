/*
 * Callback a screen implements to learn that chat message data under a Uri has changed.
 */
package com.evlenor.ecloud.service;

import android.net.Uri;

/**
 * 聊天消息数据库观察者
 *
 *
 *         一个Activity，一个fragment registerContentObserver一般重写onMessageChange
 */
public interface MessageContentObserver {
	public void onMessageChange(Uri uri);
}
