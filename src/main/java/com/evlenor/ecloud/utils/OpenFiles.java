package com.evlenor.ecloud.utils;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Intents that open a local file in an app for its type.
 */
public class OpenFiles {

	private static Intent view(File file, String mime) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(Uri.fromFile(file), mime);
		return intent;
	}

	public static Intent getHtmlFileIntent(String path) {
		return view(new File(path), "text/html");
	}

	public static Intent getApkFileIntent(String path) {
		return view(new File(path), "application/vnd.android.package-archive");
	}

	public static Intent getAudioFileIntent(String path) {
		Intent intent = view(new File(path), "audio/*");
		intent.putExtra("oneshot", 0);
		intent.putExtra("configchange", 0);
		return intent;
	}

	public static Intent getVideoFileIntent(String path) {
		return getVideoFileIntent(new File(path));
	}

	public static Intent getVideoFileIntent(File file) {
		Intent intent = view(file, "video/*");
		intent.putExtra("oneshot", 0);
		intent.putExtra("configchange", 0);
		return intent;
	}

	public static Intent getTextFileIntent(String path) {
		return view(new File(path), "text/plain");
	}

	public static Intent getPdfFileIntent(String path) {
		return view(new File(path), "application/pdf");
	}

	public static Intent getWordFileIntent(String path) {
		return view(new File(path), "application/msword");
	}

	public static Intent getExcelFileIntent(String path) {
		return view(new File(path), "application/vnd.ms-excel");
	}

	public static Intent getPPTFileIntent(String path) {
		return view(new File(path), "application/vnd.ms-powerpoint");
	}

	public static Intent getZipIntent(String path) {
		return view(new File(path), "application/zip");
	}
}
