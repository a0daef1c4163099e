/*
 * Adds a hidden header for refresh status and a hidden, clickable footer for loading more.
 * Releasing more than PULL_DISTANCE pixels below a press that began with the first position
 * visible calls onRefresh, and tapping the footer calls onLoadMore. mRefreshing and mLoading block
 * repeat calls until the caller ends them with stopRefresh or stopLoadMore.
 */
package com.evlenor.ecloud.im.collection;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evlenor.ecloud.R;

/**
 * 收藏列表：列表在顶部时下拉松手刷新，点底部的“查看更多”加载下一页
 */
public class XListView extends ListView {
	/**
	 * In raw pixels, not scaled by screen density.
	 */
	private static final int PULL_DISTANCE = 120;

	private IXListViewListener mListener;
	private final LinearLayout mHeaderView;
	private final TextView mHeaderText;
	private final TextView mHeaderTime;
	private final TextView mFooterView;
	private boolean mPullLoadEnable;
	private boolean mRefreshing;
	private boolean mLoading;
	/**
	 * Holds -1 when the press did not start at the top, which disables the refresh check on
	 * release.
	 */
	private float mDownY = -1;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderView = new LinearLayout(context);
		mHeaderView.setOrientation(LinearLayout.VERTICAL);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderText = new TextView(context);
		mHeaderTime = new TextView(context);
		mHeaderView.addView(mHeaderText);
		mHeaderView.addView(mHeaderTime);
		mHeaderView.setVisibility(View.GONE);
		// The header takes position 0, so positions in item click listeners are one higher than
		// adapter indexes. Passing false makes the header and footer non-selectable.
		addHeaderView(mHeaderView, null, false);

		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setPadding(0, 24, 0, 24);
		mFooterView.setText(context.getResources().getString(R.string.more));
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mFooterView.setVisibility(View.GONE);
		addFooterView(mFooterView, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/**
	 * The footer's visibility follows this flag. showFootView shows the footer only while loading
	 * is enabled, but hideFootView hides it regardless.
	 */
	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	public void stopRefresh() {
		mRefreshing = false;
		mHeaderView.setVisibility(View.GONE);
	}

	/**
	 * Restores the footer text only and leaves its visibility alone.
	 */
	public void stopLoadMore() {
		mLoading = false;
		mFooterView.setText(getContext().getResources().getString(R.string.more));
	}

	public void hideFootView() {
		mFooterView.setVisibility(View.GONE);
	}

	public void showFootView() {
		if (mPullLoadEnable) {
			mFooterView.setVisibility(View.VISIBLE);
		}
	}

	private void startLoadMore() {
		// Ignores taps while a load is running or when no listener is set.
		if (mLoading || mListener == null) {
			return;
		}
		mLoading = true;
		mFooterView.setText(getContext().getResources().getString(R.string.loading));
		mListener.onLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Uses screen-relative raw Y so list scrolling does not move the reference point.
			mDownY = getFirstVisiblePosition() == 0 ? ev.getRawY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			// For example, a press at rawY 300 released at 450 moves 150, which is over 120, so
			// refresh starts. A release at 400 moves only 100 and does nothing.
			if (mDownY >= 0 && !mRefreshing && ev.getRawY() - mDownY > PULL_DISTANCE && mListener != null) {
				mRefreshing = true;
				mHeaderText.setText(getContext().getResources().getString(R.string.loading));
				mHeaderView.setVisibility(View.VISIBLE);
				mListener.onRefresh();
			}
			mDownY = -1;
			break;
		}
		// Always passes the event on so normal scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}
}
