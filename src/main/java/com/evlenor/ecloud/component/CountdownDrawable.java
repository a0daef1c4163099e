/*
 * Drawable for a countdown button: a filled disc, a full track circle, an arc that shrinks with
 * progress, and the remaining number in the middle. Property animators drive setProgress and
 * setShowNumber, and each setter redraws. Ring thickness and text size both follow from the size
 * passed in.
 */
package com.evlenor.ecloud.component;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * 欢迎页跳过按钮的倒计时圆环：圆环按 progress 收缩，中间显示剩余秒数
 */
public class CountdownDrawable extends Drawable {

	private final int size;
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF arcRect = new RectF();
	private float progress = 1f;
	private int showNumber;

	public CountdownDrawable(int size, int ringColor, int trackColor, int centerColor, int showNumber, int textColor) {
		this.size = size;
		this.showNumber = showNumber;
		// Ring width is a twelfth of the size; for size 120 the stroke is 10 px and the text 48
		// px.
		float stroke = size / 12f;
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(stroke);
		ringPaint.setColor(ringColor);
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setStrokeWidth(stroke);
		trackPaint.setColor(trackColor);
		centerPaint.setColor(centerColor);
		textPaint.setColor(textColor);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(size / 2.5f);
	}

	/** 1 为满圈，0 为结束；由属性动画 "progress" 调用 */
	public void setProgress(float progress) {
		this.progress = progress;
		invalidateSelf();
	}

	/** 剩余秒数；由属性动画 "showNumber" 调用 */
	public void setShowNumber(int showNumber) {
		this.showNumber = showNumber;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		float cx = bounds.exactCenterX();
		float cy = bounds.exactCenterY();
		float stroke = ringPaint.getStrokeWidth();
		// Taking half the stroke off the radius keeps the outer edge of the ring inside the
		// bounds; for 120 × 120 bounds with a 10 px stroke the radius is 55.
		float radius = Math.min(bounds.width(), bounds.height()) / 2f - stroke / 2f;
		// The disc is drawn first and the track second, so the track circle lies on top of the
		// fill.
		canvas.drawCircle(cx, cy, radius, centerPaint);
		canvas.drawCircle(cx, cy, radius, trackPaint);
		arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// Starts at -90 degrees, the top, and sweeps clockwise by 360 × progress; at progress 0.25
		// it covers 90 degrees, at 0 nothing.
		canvas.drawArc(arcRect, -90, 360 * progress, false, ringPaint);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Subtracting half of ascent + descent from cy puts the middle of the glyphs, not the
		// baseline, at the center.
		canvas.drawText(String.valueOf(showNumber), cx, cy - (fm.ascent + fm.descent) / 2, textPaint);
	}

	@Override
	public int getIntrinsicWidth() {
		return size;
	}

	@Override
	public int getIntrinsicHeight() {
		return size;
	}

	@Override
	public void setAlpha(int alpha) {
		ringPaint.setAlpha(alpha);
		trackPaint.setAlpha(alpha);
		centerPaint.setAlpha(alpha);
		textPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		ringPaint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
