/*
 * Draws a small 3 by 3 grid in which each point whose 1-based digit appears in path is filled and
 * the rest are outlined. setPath stores the string, treating null as empty, and triggers a redraw.
 * onDraw sizes the cells from the view's smaller side.
 */
package com.ixvenor.EOP.view.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 手势密码上方的小九宫格，标出已画过的点
 */
public class LockIndicator extends View {

    private String path = "";
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(3);
    }

    /**
     * @param path 画过的点的编号串，如 "1235"
     */
    public void setPath(String path) {
        this.path = path == null ? "" : path;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = Math.min(getWidth(), getHeight()) / 3f;
        float radius = cell / 3f;
        for (int i = 0; i < 9; i++) {
            // Point i matches the digit '1' + i, and order is ignored; for example, path "159"
            // fills indices 0, 4 and 8.
            boolean selected = path.indexOf((char) ('1' + i)) >= 0;
            paint.setStyle(selected ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(selected ? Color.parseColor("#3FA9F5") : Color.WHITE);
            canvas.drawCircle(cell * (i % 3) + cell / 2, cell * (i / 3) + cell / 2, radius, paint);
        }
    }
}
