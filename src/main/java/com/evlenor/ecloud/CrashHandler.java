/*
 * Logs an uncaught exception, with the app version and device model, and writes it to a
 * timestamped file in the log directory before passing it on to the handler that was the default
 * when init ran. The single instance must get init first, so that mContext and mDefaultHandler are
 * set before any crash arrives. saveCrashInfo can also be called on its own to record a caught
 * Throwable; it returns the file path, or null when the write fails.
 */
package com.evlenor.ecloud;

import android.content.Context;
import android.os.Build;

import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.LogHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 未捕获异常处理：把异常和设备信息写入日志目录下的 crash-时间.log，再交给系统原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler INSTANCE = new CrashHandler();

    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
        // Takes whatever handler is the default at this moment, so init must run before this
        // instance is itself made the default.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        saveCrashInfo(ex);
        // Skipping the call when the stored handler is this instance stops uncaughtException from
        // calling itself without end.
        if (mDefaultHandler != null && mDefaultHandler != this) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * 返回写入的文件路径，失败时返回 null
     */
    public String saveCrashInfo(Throwable ex) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // The report is built in memory first, so the same text goes both to the log and to the
        // file.
        pw.println("version=" + ECloudApp.i().getCurrentVersion());
        pw.println("model=" + Build.MODEL + ", sdk=" + Build.VERSION.SDK_INT);
        ex.printStackTrace(pw);
        pw.close();
        LogHelper.e("CrashHandler", sw.toString());
        // The name has one-second resolution, so two reports within the same second go to the same
        // name and FileWriter replaces the earlier file.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File dir = new File(FileHelper.ECLOUD_LOG);
        dir.mkdirs();
        File file = new File(dir, "crash-" + time + ".log");
        try {
            FileWriter writer = new FileWriter(file);
            try {
                writer.write(sw.toString());
            } finally {
                writer.close();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
