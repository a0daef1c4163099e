/*
 * Shows one line per post, author name and text, for posts in status 1 from all users, loaded once
 * when the view is created. While the list scrolls, it tells the host activity whether item 0 is
 * the first visible row, so the host can show or hide its bottom tab bar.
 */
package com.briroza.platform.sc.module.zone.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.briroza.platform.framework.utils.ToastUtils;
import com.briroza.platform.sc.R;
import com.briroza.platform.sc.manager.ZoneManager;
import com.briroza.platform.sc.module.zone.entities.ZoneMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现：所有人的新说说；往下翻时请宿主收起底部标签栏，回到顶部时再显示
 */
public class ZoneFragment extends Fragment {

    /**
     * Stays null when the host activity does not implement the interface, and then scrolling
     * reports nothing.
     */
    private IZoneFragment mListener;
    private List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public interface IZoneFragment {
        void setBottomTabStatus(boolean isShow);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IZoneFragment) {
            mListener = (IZoneFragment) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zone_list, container, false);
        ListView listView = (ListView) view.findViewById(R.id.lv_zone);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mListener != null) {
                    // True only while item 0 is the first visible row; scrolling past it asks the
                    // host to hide the bar.
                    mListener.setBottomTabStatus(firstVisibleItem == 0);
                }
            }
        });
        // A null user id and status 1 request the new posts of every user.
        new ZoneManager(getActivity()).getZoneList(null, 1, new ZoneManager.ZoneListCallback() {
            @Override
            public void onZoneList(List<ZoneMessage> messages) {
                rows.clear();
                for (ZoneMessage message : messages) {
                    rows.add(message.getUserName() + "：" + message.getContent());
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed() {
                // The reply can arrive after the fragment is detached; getActivity is then null
                // and no toast is shown.
                if (getActivity() != null) {
                    ToastUtils.showToast(getActivity(), getString(R.string.load_fail));
                }
            }
        });
        return view;
    }
}
