/*
 * Builds ACTION_VIEW intents that hand a local file to another app, chosen by MIME type. All
 * methods but the HTML one go through getViewIntent, which wraps the file in a content address
 * from the app's FileProvider and grants read access. The HTML method builds its own content
 * address and grants nothing. Each intent carries FLAG_ACTIVITY_NEW_TASK, so it can be started
 * from a non-activity context such as the application.
 */
package com.evlenor.ecloud.utils;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.evlenor.ecloud.ECloudApp;

import java.io.File;

/**
 * 按文件类型生成用其他应用打开文件的 Intent
 */
public class OpenFiles {

	/**
	 * FileProvider.getUriForFile throws IllegalArgumentException when the file lies outside the
	 * paths configured for the "<package>.fileprovider" authority, so no intent comes back then.
	 */
	private static Intent getViewIntent(File file, String mimeType) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Gives the receiving app temporary read access to the content address; without it the
		// viewer cannot open the file.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// Other apps get the file through the app's FileProvider; a file:// address is refused from Android 7 on.
		ECloudApp app = ECloudApp.getInstance();
		intent.setDataAndType(FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", file), mimeType);
		return intent;
	}

	public static Intent getHtmlFileIntent(File file) {
		Uri uri = Uri.parse(file.toString()).buildUpon().encodedAuthority("com.android.htmlfileprovider")
				.scheme("content").encodedPath(file.toString()).build();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "text/html");
		return intent;
	}

	public static Intent getImageFileIntent(File file) {
		return getViewIntent(file, "image/*");
	}

	public static Intent getPdfFileIntent(File file) {
		return getViewIntent(file, "application/pdf");
	}

	public static Intent getTextFileIntent(File file) {
		return getViewIntent(file, "text/plain");
	}

	public static Intent getAudioFileIntent(File file) {
		Intent intent = getViewIntent(file, "audio/*");
		// The extras oneshot and configchange are both set to 0 and passed on to the receiving
		// player; the video intent adds the same pair.
		intent.putExtra("oneshot", 0);
		intent.putExtra("configchange", 0);
		return intent;
	}

	public static Intent getVideoFileIntent(File file) {
		Intent intent = getViewIntent(file, "video/*");
		intent.putExtra("oneshot", 0);
		intent.putExtra("configchange", 0);
		return intent;
	}

	public static Intent getWordFileIntent(File file) {
		return getViewIntent(file, "application/msword");
	}

	public static Intent getExcelFileIntent(File file) {
		return getViewIntent(file, "application/vnd.ms-excel");
	}

	public static Intent getPPTFileIntent(File file) {
		return getViewIntent(file, "application/vnd.ms-powerpoint");
	}

	public static Intent getApkFileIntent(File file) {
		return getViewIntent(file, "application/vnd.android.package-archive");
	}

	public static Intent getZipIntent(File file) {
		return getViewIntent(file, "application/zip");
	}
}
