/*
 * Makes a RecyclerView whose measured width is a fixed share of the screen width, whatever width
 * the parent offers, and keeps the height that RecyclerView measures itself.
 */
package com.evlenor.ecloud.component;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

public class SlideRecyclerView extends RecyclerView {
    private final Context mContext;

    public SlideRecyclerView(Context context) {
        super(context);
        this.mContext = context;
    }

    public SlideRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public SlideRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        final double scalesWidth = 0.71;
        final int newWidth = (int) (dm.widthPixels * scalesWidth);

        // super.onMeasure runs first so the height is computed, and then the width is replaced. A
        // 1080 px wide screen gives (int)(1080 * 0.71) = 766 px.
        super.onMeasure(widthSpec, heightSpec);
        setMeasuredDimension(newWidth, getMeasuredHeight());
    }
}
