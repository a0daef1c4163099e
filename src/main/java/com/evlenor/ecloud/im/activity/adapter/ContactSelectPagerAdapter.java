/*
 * Gives a ViewPager a fixed list of prebuilt page views, adding a position's view when the pager
 * needs it and removing it when it leaves. The view itself is the page key, which isViewFromObject
 * compares by identity.
 */
package com.evlenor.ecloud.im.activity.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 选人界面的页面：组织架构选人页和高级搜索页
 */
public class ContactSelectPagerAdapter extends PagerAdapter {

	private List<View> views;

	public ContactSelectPagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
