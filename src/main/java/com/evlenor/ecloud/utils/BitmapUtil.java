package com.evlenor.ecloud.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.util.TypedValue;

import java.util.Arrays;
import java.util.List;

/**
 * Avatar bitmaps: square crop, rounded corners, a name on a coloured circle, and a video's first
 * frame.
 */
public class BitmapUtil {

	/**
	 * The four colours of name avatars.
	 */
	public static final List<Integer> albumColors = Arrays.asList(
			Color.parseColor("#4A90D9"), Color.parseColor("#50B878"),
			Color.parseColor("#E8913A"), Color.parseColor("#9B6FD1"));

	/**
	 * The centred square of the bitmap.
	 */
	public static Bitmap cropBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
	}

	/**
	 * Corners rounded by a tenth of the shorter side.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		float r = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 10f;
		canvas.drawRoundRect(new RectF(rect), r, r, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * The text in white, textSize sp, centred on a circle of sizeDp dp in the colour given.
	 */
	public static Bitmap createCircle(String text, int textSize, int sizeDp, int color) {
		float density = Resources.getSystem().getDisplayMetrics().density;
		int size = Math.max(1, (int) (sizeDp * density));
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, Resources.getSystem().getDisplayMetrics()));
		paint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fm = paint.getFontMetrics();
		canvas.drawText(text == null ? "" : text, size / 2f, size / 2f - (fm.ascent + fm.descent) / 2, paint);
		return bitmap;
	}

	/**
	 * The first frame of a local video, or null when it cannot be read.
	 */
	public static Bitmap getFirstFrame(String videoPath) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(videoPath);
			return retriever.getFrameAtTime(0);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				retriever.release();
			} catch (Exception ignored) {
			}
		}
	}
}
