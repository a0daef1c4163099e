/*
 * A FrameLayout that clips its children to a rounded rectangle of its current size, with a 60 px
 * corner radius. The clip is rebuilt in each dispatchDraw, so it follows size changes. The
 * layout's own background is drawn before the children, so it isn't clipped.
 */
package com.evlenor.ecloud.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CircularLayout extends FrameLayout {

    private float cornerRadius;

    public CircularLayout(Context context) {
        super(context);
        initialize();
    }

    public CircularLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        cornerRadius = 60;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        Path path = new Path();
        RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());
        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
    }
}
