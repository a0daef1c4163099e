/*
 * Formats a byte count as a labelled size, measures image files on disk, counts and collects the
 * selected items of a picture list, and shrinks large images into JPEG copies. compressImageFile
 * first reads only the image bounds and divides them by the scale factor. It then decodes and
 * scales through ScalingUtilities and writes the JPEG into the target folder. When a copy cannot
 * be made it hands back the original path instead.
 */
package com.evlenor.ecloud.im.multimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.utils.ScalingUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MuiltImageUtil {
	/**
	 * @param size :字节
	 * @return 以M或K为单位的值
	 */
	public static String formatImageSize(long size) {
		// The size is appended to the localized label, and a zero size returns the bare label with
		// no parentheses.
		String result = ECloudApp.getInstance().getString(R.string.preview_original);
		if (size == 0) {
			return result;
		}
		// Kilobytes up to 1024 are shown whole, and larger values in megabytes with two decimals;
		// e.g. 512000 bytes gives 500K, while 2097152 bytes gives 2048 K and then 2.00M.
		double g = size * 1.0 / 1024;
		if (g <= 1024) {
			result = String.format("%s(%.0fK)", result, g);
		} else {
			g = g / 1024;
			result = String.format("%s(%.2fM)", result, g);
		}
		return result;
	}

	private static final String TAG = "MuiltImageUtil";// Log输出标志

	public static final int MAX_SELECT = 9;//最大选择数量

	/**
	 * 读取文件的字节数
	 * 
	 * @param filePath 文件路径
	 * @return
	 */
	public static long calculateImageSize(String filePath) {
		InputStream inputStream;
		long size = 0;

		File file = new File(filePath);
		try {
			if (!file.exists()) {
				Log.e(TAG, "图片不存在:" + filePath);
			} else {
				inputStream = new FileInputStream(file);
				// available() on a freshly opened stream is used as the byte count; a missing file
				// or any exception leaves 0.
				size = inputStream.available();
				inputStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return size;
	}

	/**
	 * 已选项数量
	 * 
	 * @param datas
	 * @return
	 */
	public static int getSelectedCount(List<PictureFolderItem> datas) {
		int count = 0;
		for (PictureFolderItem item : datas) {
			if (item.isSelected()) {
				count += 1;
			}
		}
		return count;
	}

	/**
	 * 获取已经选择的图片路径
	 * 
	 * @param datas
	 * @return
	 */
	public static ArrayList<String> getSelectedPath(List<PictureFolderItem> datas) {
		// Paths keep the list's order, and with nothing selected the result is an empty, non-null
		// list.
		ArrayList<String> selectList = new ArrayList<String>();
		for (PictureFolderItem item : datas) {
			if (item.isSelected()) {
				selectList.add(item.getFilePath());
			}
		}
		return selectList;
	}

	/**
	 * 压缩文件并以返回一个压缩后的文件路径 如果文件大小不超过5MB 则不压缩  
	 * 
	 * @param mFilePath 压缩文件的路径
	 * @param desPath 存放压缩后文件的文件夹
	 * @param scale 宽高的缩小倍数
	 * @return
	 */
	public static String compressImageFile(String mFilePath, String desPath, int scale) {

		// This case returns null rather than the input path.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return null;
		}

		File file = new File(mFilePath);

		long imageLenth = file.length();
		// Files of 5 MB (5242880 bytes) or less come back unchanged, without any decoding.
		if (imageLenth <= (5 * 1024 * 1024)) {
			return mFilePath;
		}

		BitmapFactory.Options newOpts = new BitmapFactory.Options();

		// 开始读入图片，此时把options.inJustDecodeBounds 设回true，即只读边不读内容
		newOpts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and allocates
		// no pixels.
		BitmapFactory.decodeFile(mFilePath, newOpts);
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		// 按缩小倍数计算目标宽高
		int reqWidth = w / scale;
		// scale must be non-zero, or the division throws before the try block; e.g. 4000x3000 with
		// scale 2 targets 2000x1500.
		int reqHeight = h / scale;
		String strMyImagePath = null;

		try {
			// Part 1: Decode image
			Bitmap unscaledBitmap = ScalingUtilities.decodeFile(mFilePath, reqWidth, reqHeight, ScalingUtilities.ScalingLogic.FIT);
			// If either decoded side is 800 px or less, the bitmap is freed and the original path
			// is returned instead of a copy.
			if (unscaledBitmap.getWidth() <= 800 || unscaledBitmap.getHeight() <= 800) {
				unscaledBitmap.recycle();
				return mFilePath;
			}

			// Part 2: Scale image
			Bitmap scaledBitmap = ScalingUtilities.createScaledBitmap(unscaledBitmap, reqWidth, reqHeight, ScalingUtilities.ScalingLogic.FIT);

			// Store to tmp file
			File mFolder = new File(desPath);
			if (!mFolder.exists()) {
				mFolder.mkdirs();
			}

			FileOutputStream fos = null;
			try {
				String name = System.currentTimeMillis() + ".jpg";
				File f = new File(mFolder.getAbsolutePath(), name);
				strMyImagePath = f.getAbsolutePath();
				fos = new FileOutputStream(f);
				// The copy is written as a JPEG at quality 70; a false return or any exception
				// clears the path, so the caller gets the original file.
				if (!scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos)) {
					strMyImagePath = null;
				}
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				strMyImagePath = null;
				e.printStackTrace();
			} catch (Exception e) {
				strMyImagePath = null;
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// Part 3: Bitmap memory release
			scaledBitmap.recycle();
		} catch (Throwable e) {
			// Catching Throwable also covers OutOfMemoryError from decoding or scaling large
			// bitmaps.
			e.printStackTrace();
		}

		if (strMyImagePath == null) {
			return mFilePath;
		}
		return strMyImagePath;

	}

}
