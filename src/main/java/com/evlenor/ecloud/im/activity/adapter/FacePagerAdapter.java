/*
 * Gives the emoticon panel's ViewPager one prebuilt grid view per page. The pager adds a page's
 * view when it is needed and removes it when it leaves, and the view itself serves as the page
 * key.
 */
package com.evlenor.ecloud.im.activity.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 表情面板的翻页适配器，每页一个表情网格
 */
public class FacePagerAdapter extends PagerAdapter {
	private List<View> mPageViews;

	public FacePagerAdapter(List<View> pageViews) {
		this.mPageViews = pageViews;
	}

	@Override
	public int getCount() {
		return mPageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = mPageViews.get(position);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
