package com.evlenor.ecloud.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import net.lingala.zip4j.core.ZipFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.List;

/**
 * Folders of the IM on external storage and the file work done in them. The paths of
 * com.rennorex.ecloud.utils.FileHelper (LOG ...) and its mount check are shared with it.
 */
public class FileHelper extends com.rennorex.ecloud.utils.FileHelper {

	private static final String SD = Environment.getExternalStorageDirectory().getAbsolutePath();

	/* IM 根目录 */
	public static final String ecloud_root = SD + "/ecloud/";
	/* 头像目录：大图以用户 id 命名，小图以 "small"+id 命名 */
	public static final String ecloud_album = ecloud_root + "album/";
	/* 聊天图片、语音、视频目录：用户账号, 会话 id */
	public static final String ECLOUD_IMAGE = ecloud_root + "%s/%s/images/";
	public static final String ECLOUD_VOICE = ecloud_root + "%s/%s/voice/";
	public static final String ECLOUD_VIDEO = ecloud_root + "%s/%s/videos/";
	/* 附件目录：用户账号 */
	public static final String ECLOUD_FILE = ecloud_root + "%s/attachment/";
	/* 日志目录 */
	public static final String ECLOUD_LOG = ecloud_root + "log/";
	/* 漫游消息库目录 */
	public static final String ECLOUD_ROMOTE_DB = ecloud_root + "romote/";
	/* 位置截图目录 */
	public static final String LOCATION_FILE = ecloud_root + "location/";
	/* 公众号头像、图文封面目录 */
	public static final String wxservice_logo = ecloud_root + "wxservice/";
	public static final String wxservice_news = ecloud_root + "wxnews/";

	static {
		for (String dir : new String[]{ecloud_root, ecloud_album, ECLOUD_LOG, ECLOUD_ROMOTE_DB,
				LOCATION_FILE, wxservice_logo, wxservice_news}) {
			new File(dir).mkdirs();
		}
	}

	/**
	 * Free space of external storage in MB.
	 */
	public static long getSDFreeSize() {
		StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return sf.getAvailableBytes() / (1024 * 1024);
	}

	public static long getFileSize(File file) {
		return file != null && file.exists() ? file.length() : 0;
	}

	/**
	 * A byte count as B, KB, MB or GB with up to two decimals.
	 */
	public static String getFormatSize(double size) {
		DecimalFormat df = new DecimalFormat("#.##");
		if (size < 1024) {
			return df.format(size) + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024 * 1024)) + "MB";
		}
		return df.format(size / (1024 * 1024 * 1024)) + "GB";
	}

	/**
	 * Path of the user's small avatar, or "" when none is stored.
	 */
	public static String getAlbum(int userid) {
		File file = new File(ecloud_album + "small" + userid);
		return file.exists() ? file.getAbsolutePath() : "";
	}

	/**
	 * Path of the user's full avatar, or "" when none is stored.
	 */
	public static String getBigAlbum(int userid) {
		File file = new File(ecloud_album + userid);
		return file.exists() ? file.getAbsolutePath() : "";
	}

	public static File getUserSmallAvatarFile(int userid) {
		File file = new File(ecloud_album + "small" + userid);
		return file.exists() ? file : null;
	}

	/**
	 * The stored avatar, small (type 1) or full, decoded to about w x h; null when none is stored.
	 */
	public static Bitmap readUserAlbum(int userid, int w, int h, int type) {
		File file = new File(ecloud_album + (type == 1 ? "small" : "") + userid);
		if (!file.exists() && type == 1) {
			file = new File(ecloud_album + userid);
		}
		return file.exists() ? readImageFile(file, w, h) : null;
	}

	/**
	 * Saves an avatar under the album folder by name, as JPEG; returns its name in that folder, or
	 * "" when it could not be written.
	 */
	public static String writeUserAlbum(String name, Bitmap bitmap) {
		File file = new File(ecloud_album + name);
		try {
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		return name;
	}

	public static void deleteUserAlbum(String name) {
		File file = new File(ecloud_album + name);
		if (file.exists()) {
			file.delete();
		}
	}

	public static Bitmap readImageFile(String path, int w, int h) {
		return path == null ? null : readImageFile(new File(path), w, h);
	}

	/**
	 * Decodes an image scaled down by a power of two so that it stays at least w x h.
	 */
	public static Bitmap readImageFile(File file, int w, int h) {
		if (file == null || !file.exists()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		int sample = 1;
		if (w > 0 && h > 0) {
			while (opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h) {
				sample *= 2;
			}
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
	}

	public static String copyImageFile(File file, String savePath) {
		return copyImageFile(file, savePath, file.getName());
	}

	/**
	 * Copies a picture into savePath under fileName; returns the new path, or null on failure.
	 */
	public static String copyImageFile(File file, String savePath, String fileName) {
		String dst = new File(savePath, fileName).getAbsolutePath();
		return copyFile(file.getAbsolutePath(), dst) ? dst : null;
	}

	/**
	 * Copies a voice file into savePath; returns the new path, or null on failure.
	 */
	public static String copyAudioFile(File file, String savePath) {
		String dst = new File(savePath, file.getName()).getAbsolutePath();
		return copyFile(file.getAbsolutePath(), dst) ? dst : null;
	}

	public static boolean copyFile(String src, String dst) {
		if (src == null || src.equals(dst)) {
			return src != null;
		}
		try {
			File to = new File(dst);
			if (to.getParentFile() != null) {
				to.getParentFile().mkdirs();
			}
			try (InputStream in = new FileInputStream(src);
					OutputStream out = new FileOutputStream(to)) {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Deletes a folder with everything in it, or a single file.
	 */
	public static void deleteDir(File dir) {
		if (dir == null || !dir.exists()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteDir(f);
			}
		}
		dir.delete();
	}

	/**
	 * Adds the paths of the log files to upload: the IM log folder and the shared log folder.
	 */
	public static void getLogFilePaths(String usercode, List<String> paths) {
		for (String dir : new String[]{ECLOUD_LOG, LOG}) {
			File[] files = new File(dir).listFiles();
			if (files == null) {
				continue;
			}
			for (File f : files) {
				if (f.isFile()) {
					paths.add(f.getAbsolutePath());
				}
			}
		}
	}

	/**
	 * Unpacks a (password protected) zip into destDir.
	 */
	public static void DecrypttWithPsw(String zipPath, String destDir, String password) {
		try {
			ZipFile zipFile = new ZipFile(zipPath);
			if (zipFile.isEncrypted()) {
				zipFile.setPassword(password);
			}
			zipFile.extractAll(destDir);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
