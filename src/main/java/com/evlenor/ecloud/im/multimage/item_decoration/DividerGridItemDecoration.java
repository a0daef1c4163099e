/*
 * Draws grid dividers for a RecyclerView with the theme's list divider drawable, or a light grey
 * fill when the theme gives none. getItemOffsets reserves a strip of divider thickness to the
 * right of and below each item, and onDraw paints into those same strips. Both therefore go
 * through dividerSize so that the space and the drawing stay the same size.
 */
package com.evlenor.ecloud.im.multimage.item_decoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格分割线：每格的右边和下边各画一条系统列表分割线
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
	private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
	private Drawable mDivider;

	public DividerGridItemDecoration(Context context) {
		final TypedArray a = context.obtainStyledAttributes(ATTRS);
		mDivider = a.getDrawable(0);
		a.recycle();
		if (mDivider == null) {
			mDivider = new ColorDrawable(0xffdddddd);
		}
	}

	private int dividerSize() {
		// Thickness in pixels. A ColorDrawable reports an intrinsic height of -1, so the floor of
		// 1 keeps the grey fallback visible.
		return Math.max(1, mDivider.getIntrinsicHeight());
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		int size = dividerSize();
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			int bottom = child.getBottom() + params.bottomMargin;
			// The bottom strip is widened by size so that it also fills the corner below the
			// right-hand strip of this cell.
			mDivider.setBounds(child.getLeft() - params.leftMargin, bottom, child.getRight() + params.rightMargin + size, bottom + size);
			mDivider.draw(c);
			int right = child.getRight() + params.rightMargin;
			mDivider.setBounds(right, child.getTop() - params.topMargin, right + size, child.getBottom() + params.bottomMargin);
			mDivider.draw(c);
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int size = dividerSize();
		// Only the right and bottom sides get space, which matches the two strips drawn in onDraw.
		outRect.set(0, 0, size, size);
	}
}
