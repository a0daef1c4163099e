/*
 * Unpacks zip archives in two ways: upZipFile writes the first file entry of a plain archive to a
 * given path with java.util.zip, and upZipFileWithPass extracts a whole archive into a folder with
 * zip4j, setting the fixed password only when the archive reports encryption.
 */
package com.briroza.platform.framework.utils;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;

/**
 * 解压服务器下发的组织架构文件
 */
public class ZipUtils {
    /** 全量组织架构数据库压缩包的密码 */
    public static final String DB_ZIP_PASSWORD = "eoop@db";

    /**
     * 将压缩包中的文件解压为指定文件
     *
     * @param filePath 解压后的文件路径
     */
    public static void upZipFile(File zipFile, String filePath) throws IOException {
        // Opened before the try, so finally only closes an archive that actually opened.
        java.util.zip.ZipFile zf = new java.util.zip.ZipFile(zipFile);
        try {
            Enumeration<? extends ZipEntry> entries = zf.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Directory entries have no content and are skipped.
                if (entry.isDirectory()) {
                    continue;
                }
                InputStream in = zf.getInputStream(entry);
                try {
                    // Overwrites filePath with the entry's bytes; its parent folder must already
                    // exist.
                    FileOutputStream out = new FileOutputStream(filePath);
                    try {
                        byte[] buffer = new byte[8192];
                        int len;
                        // Copies in 8 KB chunks until read reports no more data.
                        while ((len = in.read(buffer)) > 0) {
                            out.write(buffer, 0, len);
                        }
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
                // Returns after the first file entry, so any later entries are ignored; an archive
                // with no file entries leaves filePath untouched.
                return;
            }
        } finally {
            zf.close();
        }
    }

    /**
     * 解压加密的压缩包到指定目录
     */
    public static void upZipFileWithPass(File zipFile, String destDir) throws IOException, ZipException {
        // Fails early with an IOException that names the file, before zip4j is involved.
        if (!zipFile.exists()) {
            throw new IOException("zip file not found: " + zipFile);
        }
        ZipFile zf = new ZipFile(zipFile);
        // The password is set only for encrypted archives, so plain archives extract as well.
        if (zf.isEncrypted()) {
            zf.setPassword(DB_ZIP_PASSWORD);
        }
        zf.extractAll(destDir);
    }
}
