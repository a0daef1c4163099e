/*
 * Item decoration that draws a solid divider after each item of a linear RecyclerView.
 * getItemOffsets reserves dividerHeight pixels under each item when vertical, or to its right when
 * horizontal, and onDraw fills exactly that gap with the paint's color.
 */
package com.evlenor.ecloud.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView 分割线：给定方向、粗细（px）与颜色资源
 */
public class RecyclerViewDivider extends RecyclerView.ItemDecoration {
	private final Paint mPaint;
	private final int mDividerHeight;
	private final int mOrientation;

	public RecyclerViewDivider(Context context, int orientation, int dividerHeight, int dividerColor) {
		// Only the two LinearLayoutManager orientations are accepted; any other value throws
		// before any field is set.
		if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
			throw new IllegalArgumentException("orientation");
		}
		mOrientation = orientation;
		mDividerHeight = dividerHeight;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// dividerColor is a color resource id, not a color value; it is resolved once here.
		mPaint.setColor(context.getResources().getColor(dividerColor));
		mPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		if (mOrientation == LinearLayoutManager.VERTICAL) {
			// Space under every item, the last one too, so the list ends with a divider.
			outRect.set(0, 0, 0, mDividerHeight);
		} else {
			outRect.set(0, 0, mDividerHeight, 0);
		}
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		// Only attached children are walked, so dividers are drawn just for the items on screen.
		int count = parent.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = parent.getChildAt(i);
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			if (mOrientation == LinearLayoutManager.VERTICAL) {
				// Starting below the bottom margin puts the bar in the offset that getItemOffsets
				// reserved; it spans the parent's width inside its padding.
				int top = child.getBottom() + params.bottomMargin;
				c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + mDividerHeight, mPaint);
			} else {
				// The horizontal case mirrors this: the bar starts right of the right margin and
				// spans the height inside the padding.
				int left = child.getRight() + params.rightMargin;
				c.drawRect(left, parent.getPaddingTop(), left + mDividerHeight, parent.getHeight() - parent.getPaddingBottom(), mPaint);
			}
		}
	}
}
