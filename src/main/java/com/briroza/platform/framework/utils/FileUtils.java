/*
 * Static helpers for local files: resolving a Uri to a filesystem path, measuring and deleting
 * folder trees, formatting byte counts for display, and copying a single file. getFolderSize and
 * deleteFolderFile both recurse through listFiles and treat a null result as a plain file or an
 * unreadable path.
 */
package com.briroza.platform.framework.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;

public class FileUtils {

    public FileUtils() {
    }

    /** Uri对应的文件路径 */
    public static String getPath(Context context, Uri uri) {
        // A null Uri gives a null path.
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // Asks the content provider for the MediaStore DATA column; a null cursor, an empty
            // cursor or a thrown exception all fall through to uri.getPath().
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Fallback when the provider gave no row; for a content Uri this is only the Uri's path
        // part, not necessarily a real file.
        return uri.getPath();
    }

    /** 文件夹大小（字节） */
    public static long getFolderSize(File file) {
        long size = 0;
        // listFiles returns null for a plain file and for a missing or unreadable directory.
        File[] files = file.listFiles();
        if (files == null) {
            // A single file therefore reports its own length, and a missing path reports 0.
            return file.isFile() ? file.length() : 0;
        }
        for (File f : files) {
            size += f.isDirectory() ? getFolderSize(f) : f.length();
        }
        return size;
    }

    /** 格式化大小：B、KB、MB、GB */
    public static String getFormatSize(double size) {
        // Each step divides by 1024 and stops at the first unit whose value is below 1024; for
        // 1536 kiloByte is 1.5, printed as 1.50KB. Below 1024 the raw double is printed, so 512
        // gives 512.0B.
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return size + "B";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // BigDecimal with HALF_UP gives exactly two decimals for display.
            return new BigDecimal(kiloByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return new BigDecimal(megaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        // Anything of 1024 MB or more is shown in GB; there is no larger unit.
        return new BigDecimal(gigaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
    }

    /**
     * 删除文件夹下的文件
     *
     * @param deleteThisPath 是否同时删除该文件夹本身
     */
    public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
        // StringUtils.empty also treats a blank path as empty, so nothing is deleted for it.
        if (StringUtils.empty(filePath)) {
            return;
        }
        File file = new File(filePath);
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                // Children are always deleted together with their own folders, depth first, so
                // each directory is already empty when its delete runs.
                deleteFolderFile(f.getAbsolutePath(), true);
            }
        }
        // The given path is kept only when it is a directory and deleteThisPath is false; a plain
        // file passed in is always deleted.
        if (deleteThisPath || !file.isDirectory()) {
            file.delete();
        }
    }

    public static boolean copyFile(String oldPath, String newPath) {
        File oldFile = new File(oldPath);
        if (!oldFile.exists()) {
            return false;
        }
        try {
            // Creates missing parent folders; for a bare file name getParentFile is null, the call
            // throws, and the method returns false.
            new File(newPath).getParentFile().mkdirs();
            // try-with-resources closes both streams even when a read or write fails.
            try (InputStream in = new FileInputStream(oldFile);
                 FileOutputStream out = new FileOutputStream(newPath)) {
                byte[] buffer = new byte[4096];
                int len;
                // Copies in 4 KB chunks until read returns -1; an existing target file is
                // overwritten, not appended to.
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
