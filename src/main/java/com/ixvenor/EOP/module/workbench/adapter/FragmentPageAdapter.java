/*
 * Supplies a ViewPager with fragments kept in one list. addAll appends pages and refreshes the
 * pager, and getItem and getCount read that same list, so a pager position indexes it directly.
 */
package com.ixvenor.EOP.module.workbench.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager 的页面适配器，页面由 addAll 给出
 */
public class FragmentPageAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments = new ArrayList<>();

    public FragmentPageAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Appends rather than replaces, so a second call keeps the earlier pages ahead of the new
     * ones.
     */
    public void addAll(List<Fragment> pages) {
        fragments.addAll(pages);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
