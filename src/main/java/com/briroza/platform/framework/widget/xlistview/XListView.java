/*
 * ListView with a text header shown while refreshing and a text footer for loading more. A
 * downward swipe of more than PULL_DISTANCE pixels at the top calls startRefresh. An upward swipe
 * at the bottom, or a tap on the footer, calls startLoadMore. Each start sets a busy flag, updates
 * its label and calls the listener once. The caller must call stopRefresh or stopLoadMore when its
 * work ends, or later requests are ignored. Because the header is row 0, adapter position p holds
 * data item p - 1.
 */
package com.briroza.platform.framework.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉（或点底部）加载更多的列表。列表第一行是刷新头，所以数据下标为 position - 1。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Minimum vertical travel, in raw pixels rather than dp, between down and up for a swipe to
	 * count.
	 */
	private static final int PULL_DISTANCE = 60;

	private TextView mHeaderView;
	private TextView mFooterView;
	private IXListViewListener mListViewListener;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = false;
	private boolean mPullRefreshing = false;
	private boolean mPullLoading = false;
	private boolean mFooterAdded = false;
	private String mRefreshTime = "";
	/**
	 * Y of the last ACTION_DOWN, or -1 when none is pending.
	 */
	private float mDownY = -1;

	/**
	 * 刷新与加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mHeaderView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderView.setText("下拉刷新");
		mHeaderView.setVisibility(View.GONE);
		// The header is added before any adapter is set and marked as not selectable. It stays
		// hidden with GONE until a refresh starts.
		addHeaderView(mHeaderView, null, false);
		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setPadding(0, 30, 0, 30);
		mFooterView.setText("查看更多");
		// Tapping the footer is the second way to request more data, besides swiping up.
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(android.widget.ListAdapter adapter) {
		// The footer is added only on the first setAdapter, so repeated calls do not add a second
		// footer. Its visibility follows mEnablePullLoad at that moment.
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
			mFooterView.setVisibility(mEnablePullLoad ? View.VISIBLE : View.GONE);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		// Turning loading off also clears the loading flag, so a later enable can start a new
		// load.
		mEnablePullLoad = enable;
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
		if (!enable) {
			mPullLoading = false;
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setRefreshTime(String time) {
		mRefreshTime = time == null ? "" : time;
	}

	/**
	 * Must be called once the onRefresh work is done; until then startRefresh ignores new
	 * requests.
	 */
	public void stopRefresh() {
		mPullRefreshing = false;
		mHeaderView.setVisibility(View.GONE);
	}

	/**
	 * Must be called once the onLoadMore work is done; until then startLoadMore ignores new
	 * requests.
	 */
	public void stopLoadMore() {
		mPullLoading = false;
		mFooterView.setText("查看更多");
	}

	private void startRefresh() {
		// Ignored while refresh is disabled or already under way, so the listener gets one
		// onRefresh per cycle.
		if (!mEnablePullRefresh || mPullRefreshing) {
			return;
		}
		mPullRefreshing = true;
		// With a refresh time such as "10:30" set, the header shows the refreshing text followed
		// by the last-update label and that time. With no time set, it shows only the refreshing
		// text.
		mHeaderView.setText(mRefreshTime.length() > 0 ? "正在刷新… 上次更新：" + mRefreshTime : "正在刷新…");
		mHeaderView.setVisibility(View.VISIBLE);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterView.setText("正在加载…");
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				break;
			case MotionEvent.ACTION_UP:
				// Only handles an up that follows a down this view has seen.
				if (mDownY >= 0) {
					float dy = ev.getY() - mDownY;
					// Example: a down at y 100 and an up at y 200 give dy 100, which is more than
					// 60, so a refresh starts if the first row is visible. A down at 200 and an up
					// at 100 give -dy 100, so loading starts if the last row is visible.
					if (dy > PULL_DISTANCE && getFirstVisiblePosition() == 0) {
						startRefresh();
					} else if (-dy > PULL_DISTANCE && getLastVisiblePosition() >= getCount() - 1) {
						startLoadMore();
					}
				}
				mDownY = -1;
				break;
		}
		// The event is always passed on, so normal scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
