/*
 * A TextView that draws its text tilted by 45 degrees and grows its measured size to leave room
 * for the slant.
 */
package com.evlenor.ecloud.ec.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class WaterMarkerTextView extends TextView {
    public WaterMarkerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WaterMarkerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaterMarkerTextView(Context context) {
        super(context);
    }

    // Enlarges the view so the rotated text still fits.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: a natural size of 100 by 20 becomes 120 wide and 84 high, because both
        // dimensions start from width plus height and the height keeps 70% of that sum.
        setMeasuredDimension(getMeasuredWidth() + getMeasuredHeight(), (int) ((getMeasuredWidth() + getMeasuredHeight()) * 0.7));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A negative angle turns the canvas counter-clockwise, and it must be applied before
        // super.onDraw to tilt everything the TextView draws. At 120 by 84 the pivot is (68, 12)
        // after integer division.
        canvas.rotate(-45, getMeasuredWidth() * 4 / 7, getMeasuredHeight() / 7);
        super.onDraw(canvas);
    }
}
