/*
 * ImageView that draws through its own matrix so the picture can be zoomed and moved. fitImage
 * resets the matrix to a centered fit whenever the drawable or the view size changes. Touches go
 * to a pinch detector that scales between 1× and 4× of that fit, and to a gesture detector that
 * pans only while zoomed and toggles 2× zoom on double tap. currentScale is relative to the fit,
 * not to the bitmap's pixels.
 */
package com.evlenor.ecloud.component;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放查看的图片：图片先按控件大小居中适配，双指缩放、单指拖动、双击在原始与两倍之间切换
 */
public class SuperImageView extends ImageView {
	private static final float MAX_SCALE = 4f;
	private final Matrix matrix = new Matrix();
	private float baseScale = 1f;
	private float currentScale = 1f;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public SuperImageView(Context context) {
		super(context);
		init(context);
	}

	public SuperImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				// The new scale is clamped to 1..MAX_SCALE, and the factor is then recomputed so
				// the matrix moves by exactly the allowed amount. Example: at 3.5 with a pinch of
				// 1.5 the target is 4 and the applied factor 4 / 3.5 ≈ 1.14.
				float target = Math.max(1f, Math.min(MAX_SCALE, currentScale * factor));
				factor = target / currentScale;
				currentScale = target;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// At fit scale the picture does not move, so a drag cannot push it off-center.
				if (currentScale > 1f) {
					matrix.postTranslate(-distanceX, -distanceY);
					setImageMatrix(matrix);
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// A double tap while zoomed goes back to the fit; otherwise it zooms to 2× around
				// the tapped point.
				if (currentScale > 1f) {
					fitImage();
				} else {
					currentScale = 2f;
					matrix.postScale(2f, 2f, e.getX(), e.getY());
					setImageMatrix(matrix);
				}
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// A new drawable always starts at the fitted, centered view.
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	private void fitImage() {
		Drawable d = getDrawable();
		// currentScale is reset even when the fit cannot be computed yet, such as before layout or
		// with no drawable.
		currentScale = 1f;
		if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		// The smaller ratio fits the whole picture: a 540 × 540 image in a 1080 × 1920 view gets
		// min(2, 3.56) = 2, then moves down (1920 - 1080) / 2 = 420 to center it.
		baseScale = Math.min((float) getWidth() / dw, (float) getHeight() / dh);
		matrix.reset();
		matrix.postScale(baseScale, baseScale);
		matrix.postTranslate((getWidth() - dw * baseScale) / 2f, (getHeight() - dh * baseScale) / 2f);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Always returning true keeps the view receiving the rest of each gesture, so pinch and
		// drag events keep arriving.
		super.onTouchEvent(event);
		return true;
	}
}
