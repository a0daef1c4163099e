/*
 * Stacks a hidden header label, a content view built by the subclass and a hidden footer label in
 * a vertical column, and turns a vertical drag into a refresh request. The drag is measured from
 * touch down to touch up while the events still pass on to the children. The subclass reports
 * whether its content sits at the top or bottom edge. Starting a refresh shows the matching label,
 * sets the refreshing flag and calls the listener. The owner must call onRefreshComplete to hide
 * the labels and allow another pull.
 */
package com.briroza.platform.mail.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可下拉刷新、上拉加载的容器：头部提示、可刷新的内容视图、底部提示，由 Mode 决定哪一端可拉
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Minimum drag in raw touch units; a lift exactly this far from the press does not count.
	 */
	private static final int PULL_DISTANCE = 60;

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private T mRefreshableView;
	private TextView mHeaderLayout;
	private TextView mFooterLayout;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private boolean mRefreshing = false;
	/**
	 * Y of the last press, or -1 when no press is tracked, so a lift without a recorded press is
	 * ignored.
	 */
	private float mDownY = -1;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mHeaderLayout = createLoadingLayout(context, "正在刷新…");
		mFooterLayout = createLoadingLayout(context, "正在加载…");
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Zero height with weight 1 lets the content take all the height the two labels leave.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private TextView createLoadingLayout(Context context, String text) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setPadding(0, 20, 0, 20);
		view.setText(text);
		view.setVisibility(GONE);
		return view;
	}

	/**
	 * Called from the base constructor before the subclass's own fields are initialized, so
	 * implementations must not depend on them.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 内容是否已在顶部，可以下拉 */
	protected abstract boolean isReadyForPullStart();

	/** 内容是否已到底部，可以上拉 */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final Mode getMode() {
		return mMode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	/**
	 * Until this runs, mRefreshing stays true and every later pull is ignored.
	 */
	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeaderLayout.setVisibility(GONE);
		mFooterLayout.setVisibility(GONE);
	}

	private void startRefresh(boolean fromStart) {
		mRefreshing = true;
		(fromStart ? mHeaderLayout : mFooterLayout).setVisibility(VISIBLE);
		if (mOnRefreshListener2 != null) {
			if (fromStart) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				break;
			case MotionEvent.ACTION_UP:
				if (mDownY >= 0 && !mRefreshing) {
					float dy = ev.getY() - mDownY;
					// A press at y=100 and a lift at y=170 give dy=70, which is above 60, so a
					// refresh from the start runs; a lift at y=20 gives -dy=80, so a refresh from
					// the end runs.
					if (dy > PULL_DISTANCE && mMode.permitsPullFromStart() && isReadyForPullStart()) {
						startRefresh(true);
					} else if (-dy > PULL_DISTANCE && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
						startRefresh(false);
					}
				}
				mDownY = -1;
				break;
		}
		// The gesture is only observed and never consumed, so the children still scroll and
		// receive clicks.
		return super.dispatchTouchEvent(ev);
	}
}
