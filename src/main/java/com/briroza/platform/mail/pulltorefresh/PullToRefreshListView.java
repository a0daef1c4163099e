/*
 * Supplies a ListView as the pullable content and uses its scroll position to decide whether a
 * pull may start at the top or the bottom. Adapter, click and empty-view setup are passed on to
 * the list.
 */
package com.briroza.platform.mail.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的 ListView
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		listView.setId(android.R.id.list);
		return listView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView lv = getRefreshableView();
		// Ready at the top when the list is empty, or when its first child is item 0 and that
		// child's top is not above the list's top padding.
		return lv.getCount() == 0 || (lv.getFirstVisiblePosition() == 0
				&& (lv.getChildCount() == 0 || lv.getChildAt(0).getTop() >= lv.getPaddingTop()));
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView lv = getRefreshableView();
		// With 20 items, the end is reached once the last visible position is 19.
		return lv.getCount() == 0 || lv.getLastVisiblePosition() >= lv.getCount() - 1;
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public void setEmptyView(View emptyView) {
		ListView lv = getRefreshableView();
		// An empty view with no parent is inserted right after the list in this container, with
		// weight 1 so it shares the remaining height.
		if (emptyView.getParent() == null && lv.getParent() instanceof android.view.ViewGroup) {
			android.view.ViewGroup parent = (android.view.ViewGroup) lv.getParent();
			parent.addView(emptyView, parent.indexOfChild(lv) + 1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
		lv.setEmptyView(emptyView);
	}
}
