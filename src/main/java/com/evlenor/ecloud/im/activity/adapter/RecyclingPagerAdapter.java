package com.evlenor.ecloud.im.activity.adapter;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.evlenor.ecloud.R;

import java.util.LinkedList;

/**
 * A PagerAdapter whose pages come from getView, as in a list adapter: a page that leaves the pager
 * is kept and handed back as convertView for the next page of its type.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

    private final SparseArray<LinkedList<View>> scrap = new SparseArray<>();

    public abstract View getView(int position, View convertView, ViewGroup container);

    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int type = getItemViewType(position);
        LinkedList<View> views = scrap.get(type);
        View convertView = views == null || views.isEmpty() ? null : views.removeFirst();
        View page = getView(position, convertView, container);
        container.addView(page);
        instantiateItem(page, position);
        page.setTag(R.id.recycling_view_type, type);
        return page;
    }

    /**
     * Called with the page itself once it is in the pager; subclasses attach their listeners here.
     */
    @Override
    public Object instantiateItem(View page, int position) {
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        destroyItem((View) container, position, object);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        View page = (View) object;
        ((ViewGroup) container).removeView(page);
        Object type = page.getTag(R.id.recycling_view_type);
        int key = type instanceof Integer ? (Integer) type : 0;
        LinkedList<View> views = scrap.get(key);
        if (views == null) {
            views = new LinkedList<>();
            scrap.put(key, views);
        }
        views.add(page);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
