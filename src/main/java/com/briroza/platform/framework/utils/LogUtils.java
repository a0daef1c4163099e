/*
 * Logs one message to logcat at the level named by type, then appends the same message as a
 * timestamped line to a per-day file under EOP/log on external storage, creating the folder when
 * needed.
 */
package com.briroza.platform.framework.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志：输出到logcat并追加到存储卡上的当天日志文件
 */
public class LogUtils {

    /**
     * @param type d/i/w/e/v
     */
    public static void writeLogtoFile(String type, String tag, String text) {
        // Any unrecognised type, "d" included, logs at debug level.
        switch (type) {
            case "e": Log.e(tag, text); break;
            case "w": Log.w(tag, text); break;
            case "i": Log.i(tag, text); break;
            case "v": Log.v(tag, text); break;
            default: Log.d(tag, text); break;
        }
        Date now = new Date();
        File dir = new File(Environment.getExternalStorageDirectory(), "EOP/log");
        dir.mkdirs();
        // One file per local calendar day, named from the same instant as the line's timestamp.
        File file = new File(dir, new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(now) + ".log");
        // Fields are separated by four spaces: time, type, tag, text.
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(now)
                + "    " + type + "    " + tag + "    " + text + "\n";
        // Append mode keeps the earlier lines; a write failure is only printed, and the logcat
        // entry has already been written.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(line);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
