/*
 * Extends ListView but does its own horizontal layout: measure and layout create one child per
 * adapter item through fillChildren, and onLayout places them left to right, shifted by mScrollX.
 * Touch events go first to a GestureDetector whose scroll callback moves mScrollX within the
 * content width and requests layout, and whose tap callback clicks the child under the finger.
 * Adapter changes, through the observer or setAdapter, drop all children so the next pass rebuilds
 * them. No views are recycled: every item exists as a child at once.
 */
package com.evlenor.ecloud.ec.home;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 横向排列的列表：按适配器顺序从左到右摆放所有项，可左右拖动，点按某项触发 OnItemClickListener；
 * 与 ListView 共用菜单布局 im_dialog_list
 */
public class HorizontalListView extends ListView {
	/**
	 * Kept here; super.setAdapter is never called, and getAdapter returns this field.
	 */
	private ListAdapter mAdapter;
	/**
	 * Horizontal offset in pixels, held between 0 and mContentWidth minus the view width by
	 * scrollContent.
	 */
	private int mScrollX;
	/**
	 * Sum of child widths from the last onLayout, used by scrollContent as the scroll limit.
	 */
	private int mContentWidth;
	private final GestureDetector mGesture;

	/**
	 * Both callbacks drop every child so the next measure or layout rebuilds them through
	 * fillChildren.
	 */
	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			removeAllViewsInLayout();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			removeAllViewsInLayout();
			requestLayout();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true makes dispatchTouchEvent claim the down event, so the rest of the
				// gesture reaches this view.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left, which raises mScrollX and
				// shifts the content left; e.g. a 30-pixel drag left from mScrollX 0 gives 30.
				scrollContent((int) distanceX);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				Rect rect = new Rect();
				// Child index equals adapter position because fillChildren adds one child per item
				// in order; hit rects and the tap's x and y are both in this view's coordinates.
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains((int) e.getX(), (int) e.getY())) {
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				// A tap between or beyond the children clicks nothing.
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// A new adapter starts at the left edge.
		mScrollX = 0;
		removeAllViewsInLayout();
		requestLayout();
	}

	/**
	 * No selection is supported: this always returns null and setSelection does nothing.
	 */
	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	public int getFirstVisiblePosition() {
		// First child whose right edge is past the left border, so at least partly visible; 0 if
		// none is.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).getRight() > 0) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public int getLastVisiblePosition() {
		// Mirror of getFirstVisiblePosition from the right; with no children it returns -1.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			if (getChildAt(i).getLeft() < getWidth()) {
				return i;
			}
		}
		return getChildCount() - 1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super sets the width; the height is replaced below unless the height spec is exact.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mAdapter == null) {
			return;
		}
		fillChildren();
		// Children get this view's height as an upper bound, or no bound when it is unspecified,
		// and any width they ask for.
		int childHeightSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// Under AT_MOST or UNSPECIFIED the view wraps the tallest child, e.g. children of 40 and
		// 56 pixels give 56.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			setMeasuredDimension(getMeasuredWidth(), maxHeight);
		}
	}

	/**
	 * Skips work while the child count equals the item count; adapter changes clear the children
	 * first so they fail this test. Each rebuild calls getView with no convert view, creating
	 * every item anew.
	 */
	private void fillChildren() {
		if (getChildCount() == mAdapter.getCount()) {
			return;
		}
		removeAllViewsInLayout();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View child = mAdapter.getView(i, null, this);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			if (params == null) {
				// Items without layout params wrap their width and fill the height.
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			// addViewInLayout adds the child without requesting another layout, so calling this
			// during measure or layout does not start a new pass.
			addViewInLayout(child, -1, params, true);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		fillChildren();
		// Children start at -mScrollX, e.g. scroll 100 puts a first child 80 pixels wide at -100
		// to -20, off screen to the left.
		int x = -mScrollX;
		mContentWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// A child still unmeasured is measured here, with this view's height as its limit.
			if (child.getMeasuredWidth() == 0 && child.getMeasuredHeight() == 0) {
				child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.AT_MOST));
			}
			int w = child.getMeasuredWidth();
			// Each child is placed from the top at its own measured height, whatever this view's
			// height is.
			child.layout(x, 0, x + w, child.getMeasuredHeight());
			x += w;
			mContentWidth += w;
		}
	}

	private void scrollContent(int dx) {
		// The limit is content width minus view width, never below 0; e.g. content 500 and width
		// 320 allow 0 to 180, and content narrower than the view allows no scroll.
		int max = Math.max(0, mContentWidth - getWidth());
		mScrollX = Math.max(0, Math.min(max, mScrollX + dx));
		requestLayout();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Whenever the detector reports the event handled, super is skipped, so that event never
		// reaches the children or ListView's own touch handling.
		return mGesture.onTouchEvent(ev) || super.dispatchTouchEvent(ev);
	}
}
