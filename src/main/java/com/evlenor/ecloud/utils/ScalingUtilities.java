/*
 * Scales in two stages. decodeFile samples a picture down by a whole factor while decoding;
 * createScaledBitmap then draws a source rectangle into a destination rectangle with filtering.
 * The calculate methods share one aspect-ratio test: FIT keeps the whole picture and shrinks the
 * output to its shape, while CROP keeps the requested size and cuts out the middle of the picture.
 */
package com.evlenor.ecloud.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Decodes and scales pictures to a target size, either fitting inside it (FIT) or filling and
 * cropping it (CROP).
 */
public class ScalingUtilities {

	public enum ScalingLogic {
		CROP, FIT
	}

	public static Bitmap decodeFile(String path, int dstWidth, int dstHeight, ScalingLogic logic) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the width and height, with no pixel memory, so the sample size
		// can be chosen before the real decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, dstWidth, dstHeight, logic);
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight, ScalingLogic logic) {
		Rect srcRect = calculateSrcRect(src.getWidth(), src.getHeight(), dstWidth, dstHeight, logic);
		Rect dstRect = calculateDstRect(src.getWidth(), src.getHeight(), dstWidth, dstHeight, logic);
		Bitmap scaled = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
		new Canvas(scaled).drawBitmap(src, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));
		return scaled;
	}

	/**
	 * The sample is the integer ratio along the side that limits the result, never below 1.
	 * Example FIT, 4000x3000 into 800x800: source aspect 1.33 > 1, so width decides and 4000/800 =
	 * 5. BitmapFactory rounds non-power-of-two samples down, here to 4.
	 */
	public static int calculateSampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScalingLogic logic) {
		float srcAspect = (float) srcWidth / (float) srcHeight;
		float dstAspect = (float) dstWidth / (float) dstHeight;
		boolean byWidth = logic == ScalingLogic.FIT ? srcAspect > dstAspect : srcAspect <= dstAspect;
		int sample = byWidth ? srcWidth / Math.max(1, dstWidth) : srcHeight / Math.max(1, dstHeight);
		return Math.max(1, sample);
	}

	public static Rect calculateSrcRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScalingLogic logic) {
		if (logic == ScalingLogic.CROP) {
			float srcAspect = (float) srcWidth / (float) srcHeight;
			float dstAspect = (float) dstWidth / (float) dstHeight;
			if (srcAspect > dstAspect) {
				// The source is wider than the target, so the full height is kept with a centered
				// band of width srcHeight*dstAspect; e.g. 1600x900 to 100x100 keeps x from 350 to
				// 1250.
				int w = (int) (srcHeight * dstAspect);
				int left = (srcWidth - w) / 2;
				return new Rect(left, 0, left + w, srcHeight);
			}
			// The source is taller or equal in shape, so the full width is kept with a centered
			// band of height srcWidth/dstAspect.
			int h = (int) (srcWidth / dstAspect);
			int top = (srcHeight - h) / 2;
			return new Rect(0, top, srcWidth, top + h);
		}
		return new Rect(0, 0, srcWidth, srcHeight);
	}

	public static Rect calculateDstRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScalingLogic logic) {
		if (logic == ScalingLogic.FIT) {
			float srcAspect = (float) srcWidth / (float) srcHeight;
			float dstAspect = (float) dstWidth / (float) dstHeight;
			if (srcAspect > dstAspect) {
				// FIT with a wider source keeps the target width and shrinks the height to match,
				// at least 1 px; e.g. 1600x900 into 400x400 gives 400x225.
				return new Rect(0, 0, dstWidth, Math.max(1, (int) (dstWidth / srcAspect)));
			}
			return new Rect(0, 0, Math.max(1, (int) (dstHeight * srcAspect)), dstHeight);
		}
		return new Rect(0, 0, dstWidth, dstHeight);
	}
}
