/*
 * An app-wide singleton that keeps one observer per Uri. On notifyMessageChange it calls every
 * registered observer whose Uri has the same authority as the changed Uri, and passes that changed
 * Uri along.
 */
package com.evlenor.ecloud.service;

import android.net.Uri;

import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 聊天消息数据库观察者
 *
 *
 *         一个Activity，一个fragment registerContentObserver一般重写onMessageChange
 */
public class MessageContentResolver {

    /**
     * The map is keyed by Uri, so registering again with an equal Uri replaces the earlier
     * observer. Because the map is concurrent, observers can register or unregister during a
     * notification without breaking the key enumeration.
     */
    private ConcurrentHashMap<Uri, MessageContentObserver> messageContentObservers = new ConcurrentHashMap<Uri, MessageContentObserver>();

    /**
     * 内部类实现单例模式
     * 延迟加载，减少内存开销
     */
    private static class MessageContentResolverHolder {
        private static final MessageContentResolver INSTANCE = new MessageContentResolver();
    }

    private MessageContentResolver() {
    }

    public static MessageContentResolver getInstance() {
        return MessageContentResolverHolder.INSTANCE;
    }

    /**
     * 注册聊天消息监听器
     *
     * @param uri
     * @param messageContentObserve
     */
    public void registerContentObserver(Uri uri, MessageContentObserver messageContentObserve) {
        messageContentObservers.put(uri, messageContentObserve);
    }

    /**
     * 解除聊天消息监听器
     *
     * @param uri
     */
    public void unregisterContentObserver(Uri uri) {
        messageContentObservers.remove(uri);
    }

    /**
     * 通知聊天消息更新
     *
     * @param uri 聊天消息的URI
     */
    public void notifyMessageChange(Uri uri) {
        Enumeration<Uri> urls = messageContentObservers.keys();
        while (urls.hasMoreElements()) {
            Uri mUri = urls.nextElement();
            if(uri.getAuthority().equals(mUri.getAuthority())) {
                MessageContentObserver observer = messageContentObservers.get(mUri);
                // get can return null when the Uri was unregistered after the keys were
                // enumerated.
                if (observer != null) {
                    observer.onMessageChange(uri);
                }
            }
        }
    }
}
