/*
 * Draws a bar one page slot wide that follows the ViewPager's scroll position. The view is itself
 * the pager's listener, so setOnPageChangeListener lets one more listener receive every callback,
 * forwarded after the bar's own state is updated. The width is split evenly by page count, and the
 * left edge is the current page plus the scroll fraction.
 */
package com.briroza.platform.framework.view.pageIndicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 页签下划线指示器：下划线宽度为一页的宽度，随ViewPager滑动
 */
public class UnderlinePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mViewPager;
    /**
     * Optional second listener that receives each page event after the bar has updated.
     */
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;
    private float mPositionOffset;

    public UnderlinePageIndicator(Context context) {
        this(context, null);
    }

    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.parseColor("#F08519"));
    }

    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            // Unregisters from a previous pager so it stops moving this bar.
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = viewPager.getCurrentItem();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes an exact height from the layout; for any other mode it defaults to 3 dp.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : (int) (3 * getResources().getDisplayMetrics().density);
        // The width always takes the spec size, whatever the mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The count check prevents a division by zero below.
        if (mViewPager == null || mViewPager.getAdapter() == null || mViewPager.getAdapter().getCount() == 0) {
            return;
        }
        // With width 300 and 3 pages each slot is 100 px; on page 1 scrolled halfway (offset 0.5),
        // left = 100 × 1.5 = 150, so the bar spans 150 to 250.
        float pageWidth = getWidth() / (float) mViewPager.getAdapter().getCount();
        float left = pageWidth * (mCurrentPage + mPositionOffset);
        canvas.drawRect(left, 0, left + pageWidth, getHeight(), mPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mCurrentPage = position;
        // The offset grows from 0 towards 1 while dragging towards the next page.
        mPositionOffset = positionOffset;
        invalidate();
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        // Clears any leftover offset so the bar snaps to the selected slot.
        mPositionOffset = 0;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Only forwarded; the scroll state does not change the drawing.
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
