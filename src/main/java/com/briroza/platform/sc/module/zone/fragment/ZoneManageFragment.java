/*
 * Shows the posts in one status, given as an argument. A long press asks the server to move a post
 * to the next status in the cycle 1, 2, 3, 1. Every server reply, from a load or from a status
 * change, replaces the list and reports the status and item count to the host activity when it
 * implements the listener. The list is loaded again each time the page becomes visible to the
 * user.
 */
package com.briroza.platform.sc.module.zone.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.briroza.platform.framework.utils.ToastUtils;
import com.briroza.platform.sc.R;
import com.briroza.platform.sc.manager.ZoneManager;
import com.briroza.platform.sc.module.zone.entities.ZoneMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 说说管理的一页：列出某一状态（1 新说说, 2 异常, 3 已隔离）的说说，长按移到下一状态
 * （新说说标为异常，异常的隔离，隔离的恢复为新说说）
 */
public class ZoneManageFragment extends Fragment {

    private static final String ARG_STATUS = "status";

    private int status;
    private ZoneManager zoneManager;
    /**
     * Kept in the same order as rows, so a row's position indexes the post it shows.
     */
    private List<ZoneMessage> messages = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private List<String> rows = new ArrayList<>();
    private OnFragmentInteractionListener mListener;

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Bundle params);
    }

    public static ZoneManageFragment newInstance(int status) {
        ZoneManageFragment fragment = new ZoneManageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_STATUS, status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments, or without the status key, the page shows status 1.
        status = getArguments() == null ? 1 : getArguments().getInt(ARG_STATUS, 1);
        zoneManager = new ZoneManager(getActivity());
        View view = inflater.inflate(R.layout.fragment_zone_list, container, false);
        ListView listView = (ListView) view.findViewById(R.id.lv_zone);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                ZoneMessage message = messages.get(position);
                // status % 3 + 1 maps 1 to 2, 2 to 3 and 3 back to 1; the reply goes to the same
                // callback and replaces this page's list.
                zoneManager.changeStatus(message.getId(), status, status % 3 + 1, zoneListCallback);
                return true;
            }
        });
        zoneManager.getZoneList(null, status, zoneListCallback);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 切到这一页时重新读取，其他页移过来的说说也显示出来
        if (isVisibleToUser && zoneManager != null) {
            zoneManager.getZoneList(null, status, zoneListCallback);
        }
    }

    /**
     * Set when the fragment object is built, before any request that uses it can be sent.
     */
    private ZoneManager.ZoneListCallback zoneListCallback = new ZoneManager.ZoneListCallback() {
        @Override
        public void onZoneList(List<ZoneMessage> list) {
            messages.clear();
            messages.addAll(list);
            rows.clear();
            for (ZoneMessage message : list) {
                rows.add(message.getUserName() + "：" + message.getContent());
            }
            adapter.notifyDataSetChanged();
            // A host that implements the listener receives the page's status and the new item
            // count, for example 3 posts in status 2.
            if (mListener != null) {
                Bundle params = new Bundle();
                params.putInt(ARG_STATUS, status);
                params.putInt("count", list.size());
                mListener.onFragmentInteraction(params);
            }
        }

        @Override
        public void onFailed() {
            if (getActivity() != null) {
                ToastUtils.showToast(getActivity(), getString(R.string.load_fail));
            }
        }
    };
}
