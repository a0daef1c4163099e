/*
 * Writes categorized log records through TDLog on one lazily started background thread, so callers
 * never wait on storage. Each write only posts a task, and tasks run in the order they were
 * posted. writeLoseMesage also checks a stored timestamp and, when it falls on another day, queues
 * deletion of records older than seven days.
 */
package com.evlenor.ecloud.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.evlenor.ecloud.ECloudApp;
import com.rennorex.log.TDLog;

/**
 * 本地日志接口
 */
public class DBLog {

    private static volatile LogHandlerThread thread;

    private static final int expirationDate = 7;

    /**
     * Goes only to Logcat under the tag lnLog; nothing is stored through TDLog.
     */
    public static void lnLog(String log) {
        Log.i("lnLog",log);

    }

    /**
     * 该方法主要是用来自己标记消息丢失的消息日志
     */
    public static void writeLoseMesage(String log) {
        try {
            saveLog(TDLog.MESSAGE,log);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 每天最多清理一次过期日志
        getHandlerThread().post(() -> {
            // The cleanup check runs on the log thread after the record above has been queued. The
            // timestamp is committed right after the deletion is queued, not after the deletion
            // finishes.
            long lastTime = ECloudApp.i().mPrefs.getLong("last_time_clear_log", 0);
            boolean isSameDay = TimeUtil.isSameDay(lastTime);
            if (!isSameDay) {
                deleteExpireFiles(FileHelper.ecloud_root, expirationDate);
                ECloudApp.i().mPrefs.edit().putLong("last_time_clear_log", System.currentTimeMillis()).commit();
            }
        });
    }

    /**
     * V10日志
     */
    public static void writeV10Mesage(String log) {
        saveLog(TDLog.BUSINESS,log);
    }

    public static void writeTaiheMesage(String log) {
        saveLog(TDLog.BUSINESS,log);
    }

    /**
     * 错误日志
     */
    public static void writeErrorMesage(String log) {
        saveLog(TDLog.ERROR,log);
    }

    /**
     *
     * 云文件日志
     */
    public static void write_CloudFile_Mesage(String log) {
        saveLog(TDLog.FILE_CLOUD,log);
    }

    /**
     * 删除过期日志
     */
    public static void deleteExpireFiles(String absolutePath, int expirationDate) {
        // The cutoff is now minus the given days in milliseconds, computed in int arithmetic.
        // Seven days gives 604,800,000, and values above 24 no longer fit in an int.
        getHandlerThread().post(() -> TDLog.deleteByTime(System.currentTimeMillis() - (expirationDate * 24 * 60 * 60 * 1000)));
    }

    private static void saveLog(int logType,String log) {
        getHandlerThread().post(() -> TDLog.saveLog(logType, log));

    }

    /**
     * Double-checked lazy start. The volatile field is assigned only after start(), so no caller
     * can post to a thread whose looper never started.
     */
    private static LogHandlerThread getHandlerThread() {
        if (thread == null) {
            synchronized (DBLog.class) {
                if (thread == null) {
                    LogHandlerThread newThread = new LogHandlerThread();
                    newThread.start();
                    thread = newThread;
                }
            }
        }
        return thread;
    }

    private static class LogHandlerThread extends HandlerThread {

        private Handler handler;

        public LogHandlerThread() {
            super("DBLog");
        }

        private void post(Runnable runnable) {
            getHandler().post(runnable);
        }

        /**
         * getLooper() waits until the started thread has its looper. The Handler is created on
         * first use and reused afterwards.
         */
        private Handler getHandler() {
            if (handler == null) {
                handler = new Handler(getLooper());
            }
            return handler;
        }

        @Override
        public boolean quit() {
            // Pending log tasks are removed before quitting, so even quitSafely drops queued
            // writes instead of running them.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            return super.quit();
        }

        @Override
        public boolean quitSafely() {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            return super.quitSafely();
        }
    }

}
