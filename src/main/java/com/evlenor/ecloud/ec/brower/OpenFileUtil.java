/*
 * openFile checks the path, then tests the lower-cased file name against suffix arrays from
 * resources in a fixed order. Images open in ImageViewActivity, other known kinds get an intent
 * from OpenFiles, and unmatched names or intents no app can start fall back to OpenErrorFileTip.
 * The first matching array wins, so the order of the checks matters when a suffix is in two
 * arrays.
 */
package com.evlenor.ecloud.ec.brower;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.evlenor.ecloud.ImageViewActivity;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.utils.OpenErrorFileTip;
import com.evlenor.ecloud.utils.OpenFiles;

import java.io.File;

/**
 * 打开本地文件：图片在应用内查看，其他类型按文件后缀交给能打开它的应用
 */
public class OpenFileUtil {

	/**
	 * id reaches ImageViewActivity only; other file types ignore it. An empty path or a file that
	 * does not exist shows a toast and returns.
	 */
	public static void openFile(String path, int id, Context context) {
		if (TextUtils.isEmpty(path) || !new File(path).exists()) {
			Toast.makeText(context, context.getResources().getString(R.string.file_cannot_open), Toast.LENGTH_SHORT).show();
			return;
		}
		File file = new File(path);
		// Lower-cased before matching, so case is ignored as long as the resource suffixes are
		// lower-case.
		String fileName = file.getName().toLowerCase();
		// Images are checked first and open inside the app, with the path and id as extras.
		if (endsWith(fileName, context.getResources().getStringArray(R.array.fileEndingImage))) {
			Intent in = new Intent(context, ImageViewActivity.class);
			in.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE, ImageViewActivity.IMAGE_SOURCE_FILE);
			in.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE, path);
			in.putExtra(ImageViewActivity.IMAGE_SOURCE_ID, id);
			context.startActivity(in);
			return;
		}
		Intent intent;
		if (endsWith(fileName, context.getResources().getStringArray(R.array.fileEndingWebText))) {
			intent = OpenFiles.getHtmlFileIntent(file);
		} else if (endsWith(fileName, context.getResources().getStringArray(R.array.fileEndingPackage))) {
			intent = OpenFiles.getApkFileIntent(file);
		} else if (endsWith(fileName, context.getResources().getStringArray(R.array.fileEndingAudio))) {
			intent = OpenFiles.getAudioFileIntent(file);
		} else if (endsWith(fileName, context.getResources().getStringArray(R.array.fileEndingVideo))) {
			intent = OpenFiles.getVideoFileIntent(file);
		} else if (endsWith(fileName, context.getResources().getStringArray(R.array.fileEndingText))) {
			intent = OpenFiles.getTextFileIntent(file);
		} else if (endsWith(fileName, context.getResources().getStringArray(R.array.fileEndingPdf))) {
			intent = OpenFiles.getPdfFileIntent(file);
		} else if (endsWith(fileName, context.getResources().getStringArray(R.array.fileEndingWord))) {
			intent = OpenFiles.getWordFileIntent(file);
		} else if (endsWith(fileName, context.getResources().getStringArray(R.array.fileEndingExcel))) {
			intent = OpenFiles.getExcelFileIntent(file);
		} else if (endsWith(fileName, context.getResources().getStringArray(R.array.fileEndingPPT))) {
			intent = OpenFiles.getPPTFileIntent(file);
		} else if (endsWith(fileName, context.getResources().getStringArray(R.array.fileEndingZip))) {
			intent = OpenFiles.getZipIntent(file);
		} else {
			// No array matched, so the tip is shown with the file name as it was, not lower-cased.
			OpenErrorFileTip.openhiapkBroser(context, file.getName());
			return;
		}
		// startActivity throws when no installed app handles the intent; that case gets the same
		// tip as an unknown type.
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			OpenErrorFileTip.openhiapkBroser(context, file.getName());
		}
	}

	/**
	 * True when the name ends with any entry, false for an empty array. It is a plain suffix test,
	 * e.g. with "doc" in the array both "a.doc" and "adoc" match.
	 */
	private static boolean endsWith(String fileName, String[] endings) {
		for (String ending : endings) {
			if (fileName.endsWith(ending)) {
				return true;
			}
		}
		return false;
	}
}
