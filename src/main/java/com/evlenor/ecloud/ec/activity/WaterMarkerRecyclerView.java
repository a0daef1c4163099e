/*
 * A RecyclerView used as a watermark layer. The constructors only pass through so it can be
 * inflated from layouts, and only touch dispatch differs from the base class.
 */
package com.evlenor.ecloud.ec.activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class WaterMarkerRecyclerView extends RecyclerView {
    public WaterMarkerRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WaterMarkerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaterMarkerRecyclerView(Context context) {
        super(context);
    }

    // Ignores all touches so they reach the views beneath the watermark.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false without calling super means neither the list nor its cells receive or
        // consume the event, so the list also never scrolls.
        return false;
    }
}
