/*
 * Extends the platform HandlerThread so that posted tasks run on its looper with their exceptions
 * caught. Posts are dropped once a quit has succeeded.
 */
package com.evlenor.ecloud.utils;

import android.os.Handler;

/**
 * 线程保护 工具类
 */
public class HandlerThread extends android.os.HandlerThread {

    private boolean quit = false;
    private Handler handler;

    public HandlerThread(String name) {
        super(name);
    }

    /**
     * The thread must be started first: getLooper returns null otherwise, and no Handler can be
     * built on it.
     */
    public void post(final Runnable runnable) {
        if (quit) {
            LogHelper.e(getName() + ": post a runnable to a quit thread");
            return;
        }

        Handler handler = getHandler();
        handler.post(() -> {
            try {
                runnable.run();
            } catch (Exception e) {
                e.printStackTrace();
                // A task that fails stops the thread; its queued tasks are cleared and later posts
                // are refused.
                quitSafely();
            }
        });
    }

    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler(getLooper());
        }
        return handler;
    }

    @Override
    public synchronized void start() {
        super.start();
        // Allows posting again on a started thread.
        quit = false;
    }

    @Override
    public boolean quit() {
        if(handler!=null) {
            handler.removeCallbacksAndMessages(null);
        }
        // quit becomes true only if the looper actually quit; it stays false if the thread was
        // never started.
        quit = super.quit();
        return quit;
    }

    @Override
    public boolean quitSafely() {
        if(handler!=null) {
            handler.removeCallbacksAndMessages(null);
        }

        quit = super.quitSafely();
        return quit;
    }
}
