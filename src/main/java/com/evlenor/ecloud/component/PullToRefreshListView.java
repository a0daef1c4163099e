/*
 * ListView with a hidden header that appears as the user drags down from the top of the list.
 * Touch moves walk a state machine of DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING.
 * Releasing past the header height calls onRefresh once, and the header stays open until the
 * caller calls onRefreshComplete. Scroll callbacks and every finger-down are also passed on to the
 * same listener.
 */
package com.evlenor.ecloud.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evlenor.ecloud.R;

/**
 * 下拉刷新列表：列表在顶部时向下拉过头部高度后松手，显示加载中并通知监听者加载；
 * 调用者加载完后调用 onRefreshComplete 把头部收回。
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Finger travel is divided by this, so the header opens at a third of the drag distance.
	 */
	private static final int RATIO = 3;
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private Context mContext;
	private LinearLayout headView;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private ProgressBar progressBar;
	private int headContentHeight;
	private int startY;
	/**
	 * True once a drag starting at the top has recorded startY; it is cleared on every up or
	 * cancel.
	 */
	private boolean isRecored;
	private int state = DONE;
	private boolean isRefreshable = true;
	private OnRefreshListener refreshListener;

	public PullToRefreshListView(Context context) {
		super(context);
		mContext = context;
		initHeadView();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initHeadView();
	}

	private void initHeadView() {
		headView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.pullrefresh_header, null);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		// Measuring with 0, 0 (UNSPECIFIED) gives the header's natural height before it has a
		// parent.
		headView.measure(0, 0);
		// At least 1, so the header has a nonzero height for the offset compare and the padding.
		headContentHeight = Math.max(headView.getMeasuredHeight(), 1);
		// A negative top padding equal to the height pushes the header fully out of view.
		headView.setPadding(0, -headContentHeight, 0, 0);
		// The header is added as not selectable and carries no data.
		addHeaderView(headView, null, false);
		setOnScrollListener(this);
	}

	/**
	 * 列表的下拉刷新、按下与滚动都交给同一个监听者
	 */
	public interface OnRefreshListener {
		/**
		 * 下拉刷新
		 */
		public void onRefresh();

		/**
		 * 手指按下列表（如收起键盘、表情面板）
		 */
		public void onListViewTouch();

		public void onScrollStateChanged(AbsListView view, int scrollState);

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (refreshListener != null) {
			refreshListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (refreshListener != null) {
			refreshListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	public void setListViewAdapter(ListAdapter adapter) {
		setAdapter(adapter);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setRefreshable(boolean refreshable) {
		this.isRefreshable = refreshable;
	}

	public void setHeadUpdatedText(String lastUpdated) {
		lastUpdatedTextView.setText(lastUpdated);
	}

	/**
	 * 加载完毕，收回头部
	 */
	public void onRefreshComplete() {
		state = DONE;
		changeHeaderViewByState();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every finger-down is reported, even when refreshing is turned off.
		if (event.getAction() == MotionEvent.ACTION_DOWN && refreshListener != null) {
			refreshListener.onListViewTouch();
		}
		if (isRefreshable) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A drag counts only if it starts while the first row (the header) is on screen;
				// otherwise it is ordinary scrolling.
				if (getFirstVisiblePosition() == 0 && !isRecored) {
					isRecored = true;
					startY = (int) event.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				// A drag that starts lower down can begin counting once the list has scrolled back
				// to the top, measured from that point.
				if (!isRecored && getFirstVisiblePosition() == 0) {
					isRecored = true;
					startY = tempY;
				}
				if (state != REFRESHING && isRecored) {
					// Example: header 80 px, finger moved 300 px gives offset 100, which is at
					// least 80, so RELEASE_TO_REFRESH, and the top padding becomes 20. A 150 px
					// move gives 50, PULL_TO_REFRESH, padding -30.
					int offset = (tempY - startY) / RATIO;
					// Dragging back up above the start point closes the header again.
					if (offset <= 0) {
						state = DONE;
					} else {
						state = offset >= headContentHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
						headView.setPadding(0, offset - headContentHeight, 0, 0);
					}
					changeHeaderViewByState();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Only a release past the threshold starts a refresh; the header stays open in
				// REFRESHING until onRefreshComplete, and further moves are ignored meanwhile.
				if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					changeHeaderViewByState();
					if (refreshListener != null) {
						refreshListener.onRefresh();
					}
				} else if (state == PULL_TO_REFRESH) {
					state = DONE;
					changeHeaderViewByState();
				}
				isRecored = false;
				break;
			}
		}
		// The list still gets every event, so normal scrolling and clicks keep working during a
		// pull.
		return super.onTouchEvent(event);
	}

	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText(mContext.getResources().getString(R.string.release_to_refresh));
			break;
		case PULL_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText(mContext.getResources().getString(R.string.pull_to_refresh));
			break;
		case REFRESHING:
			// Zero padding shows the whole header while loading.
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextview.setText(mContext.getResources().getString(R.string.loading));
			break;
		default:
			// DONE hides the header again by moving it up its full height.
			headView.setPadding(0, -headContentHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText(mContext.getResources().getString(R.string.pull_to_refresh));
			break;
		}
	}
}
