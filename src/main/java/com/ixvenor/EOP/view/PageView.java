/*
 * Horizontal scroller that moves by whole screen widths. When the finger lifts, it compares the
 * scroll offset from the current page's start against a 200-pixel threshold, then advances, goes
 * back or snaps to the current page. mBaseScrollX tracks the left edge of the current page and
 * currentIndex the page number, which listeners receive through OnIndexChanged. setChildCount
 * feeds getIndexCount, which counts pages of four children each.
 */
package com.ixvenor.EOP.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class PageView extends HorizontalScrollView {
    private int currentIndex = 0, mBaseScrollX;
    private int mScreenWidth, mScrollX = 200, childCount = 0;
    private OnIndexChanged onIndexChanged;

    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
    }

    public OnIndexChanged getOnIndexChanged() {
        return onIndexChanged;
    }

    public void setOnIndexChanged(OnIndexChanged onIndexChanged) {
        this.onIndexChanged = onIndexChanged;
    }

    private int getBaseScrollX() {
        return getScrollX() - mBaseScrollX;
    }

    private void baseSmoothScrollTo(int scrollX) {
        smoothScrollTo(mBaseScrollX + scrollX, 0);
    }

    public int getIndexCount() {
        // Rounds childCount/4 up: 9 children give 2 with remainder 1, so 3 pages; 8 give 2; 0 give
        // 0.
        return childCount % 4 > 0 ? childCount / 4 + 1 : childCount / 4;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            int baseScrollX = getBaseScrollX();
            // E.g. a 1080-pixel screen with base 1080 and scrollX 1400 gives offset 320, which is
            // above 200, so the view scrolls to 2160.
            if (baseScrollX > mScrollX) {
                currentIndex++;
                if (onIndexChanged != null) {
                    onIndexChanged.onIndexChanged(currentIndex);
                }
                baseSmoothScrollTo(mScreenWidth);
                // baseSmoothScrollTo reads the old base, so this update must come after it; the
                // new base marks the page start for the next gesture.
                mBaseScrollX += mScreenWidth;
            } else if (baseScrollX > 0) {
                baseSmoothScrollTo(0);
            } else if (baseScrollX > -mScrollX) {
                baseSmoothScrollTo(0);
            } else {
                currentIndex--;
                if (onIndexChanged != null) {
                    onIndexChanged.onIndexChanged(currentIndex);
                }
                baseSmoothScrollTo(-mScreenWidth);
                mBaseScrollX -= mScreenWidth;
            }
            // ACTION_UP is not passed to the superclass, so its own handling of the lift is
            // skipped and only the snap scroll runs.
            return true;
        }
        return super.onTouchEvent(ev);
    }

    public interface OnIndexChanged {
        void onIndexChanged(int index);
    }
}
