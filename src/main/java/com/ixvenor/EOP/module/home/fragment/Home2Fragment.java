/*
 * Shows the workbench as one section per category, each a grid of apps. The categories are fetched
 * from the server once per view creation and redrawn on every resume. Apps whose names are in the
 * preference set "delete_worktable_name" are left out of their grid and reached through the
 * category's more link. A long press puts a grid's adapter into "add" mode, where its add callback
 * hides an app, and a tap leaves that mode. The category list lives in a public static field, so
 * it outlives the fragment's views and other classes can read it.
 */
package com.ixvenor.EOP.module.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.common.entities.SerializableObj;
import com.briroza.platform.common.helper.ViewHelper;
import com.briroza.platform.framework.core.okhttp.OkHttpUtils;
import com.briroza.platform.framework.core.okhttp.callback.StringCallback;
import com.briroza.platform.framework.helper.UserSPHelper;
import com.ixvenor.EOP.activity.MoreWorkTableActivity;
import com.ixvenor.EOP.module.workbench.adapter.HomeGridAdapter;
import com.ixvenor.EOP.module.workbench.manager.WorkTableClickDelagate;
import com.ixvenor.EOP.module.workbench.model.WorkTable;
import com.ixvenor.EOP.module.workbench.model.WorkTableCategory;
import com.sunac.EOP.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工作台：按分类列出应用，隐藏的应用在“更多”中
 */
public class Home2Fragment extends Fragment {
    /**
     * Grid column count, used only to work out how many rows each grid needs for its height.
     */
    private static final int COLUMNS = 4;
    /** 服务器下发的工作台分类 */
    public static List<WorkTableCategory> workTableCategories = new ArrayList<>();

    private LinearLayout llCategories;
    private TextView tvEmpty;
    /**
     * Nothing in this class puts entries into this map. The same map instance is handed to each
     * adapter and to the more screen.
     */
    private Map<String, Integer> unReadNums = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home2, container, false);
        llCategories = (LinearLayout) view.findViewById(R.id.ll_categories);
        tvEmpty = (TextView) view.findViewById(R.id.tv_empty);
        // Loading starts here, but onResume also draws the cached categories. The view first shows
        // the previous list (or the empty tip) and is redrawn when the response arrives.
        loadWorkTables();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 从“更多”加回的应用
        showCategories();
    }

    private void loadWorkTables() {
        // Asks for the current user's categories. On a network error the existing list is drawn
        // again.
        OkHttpUtils.getWithToken().url(CommConstants.URL_WORK_TABLE)
                .addParams("userId", CommConstants.loginConfig.getmUserInfo().getId())
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                showCategories();
            }

            @Override
            public void onResponse(String response) throws JSONException {
                JSONObject json = new JSONObject(response);
                // When ok is false the old list is kept. Otherwise objValue is turned back into
                // text and parsed with fastjson into categories.
                if (json.optBoolean("ok")) {
                    workTableCategories = JSON.parseArray(json.optJSONArray("objValue").toString(), WorkTableCategory.class);
                }
                showCategories();
            }
        });
    }

    private void showCategories() {
        // Callbacks can arrive after the fragment has detached. Without an activity there is no
        // context to inflate views, so drawing stops.
        if (getActivity() == null) {
            return;
        }
        // Rebuilds every section from scratch on each call, so repeated calls never duplicate
        // views.
        llCategories.removeAllViews();
        tvEmpty.setVisibility(workTableCategories.isEmpty() ? View.VISIBLE : View.GONE);
        // Hidden apps are matched by name, so two apps with the same name are hidden or shown
        // together.
        Set<String> hidden = UserSPHelper.getStringSet("delete_worktable_name");
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (final WorkTableCategory category : workTableCategories) {
            View item = inflater.inflate(R.layout.item_home_category, llCategories, false);
            ((TextView) item.findViewById(R.id.tv_category_name)).setText(category.getName());
            // The grid's listeners capture shown, so grid positions index into this filtered list,
            // not the category's full list.
            final List<WorkTable> shown = new ArrayList<>();
            for (WorkTable workTable : category.getWorkTables()) {
                if (!hidden.contains(workTable.getName())) {
                    shown.add(workTable);
                }
            }
            GridView gridView = (GridView) item.findViewById(R.id.gv_work_table);
            final HomeGridAdapter adapter = new HomeGridAdapter(getActivity(), shown, "");
            adapter.setUnreadNums(unReadNums);
            adapter.setOnAddListener(new HomeGridAdapter.OnAddListener() {
                @Override
                public void onAddListener(int position) {
                    // 移到“更多”里
                    Set<String> names = UserSPHelper.getStringSet("delete_worktable_name");
                    // Adds the tapped app's name to the stored set and redraws. The redraw drops
                    // the app from this grid and makes the more link appear.
                    names.add(shown.get(position).getName());
                    UserSPHelper.putStringSet("delete_worktable_name", names);
                    showCategories();
                }
            });
            gridView.setAdapter(adapter);
            // Ceiling division: 5 shown apps in 4 columns give (5+3)/4 = 2 rows, so the grid is
            // set to 2 × 90 dp = 180 dp tall. 0 apps give 0 rows and a zero-height grid.
            int rows = (shown.size() + COLUMNS - 1) / COLUMNS;
            gridView.getLayoutParams().height = rows * ViewHelper.dip2px(getActivity(), 90);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // In "add" mode a tap only leaves the mode. An app is opened only when the
                    // flag is empty.
                    if ("add".equals(adapter.getFlag())) {
                        adapter.setFlag("");
                        adapter.notifyDataSetChanged();
                    } else {
                        new WorkTableClickDelagate(getActivity()).onClickWorkTable(shown, position);
                    }
                }
            });
            gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // A long press switches the whole grid to "add" mode. Returning true consumes
                    // the event, so no click follows it.
                    adapter.setFlag("add");
                    adapter.notifyDataSetChanged();
                    return true;
                }
            });
            View more = item.findViewById(R.id.tv_category_more);
            // The more link shows only when at least one app of this category is hidden. For
            // example, 6 apps with 2 hidden give 4 shown and a visible link.
            more.setVisibility(shown.size() < category.getWorkTables().size() ? View.VISIBLE : View.GONE);
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The unread map is wrapped in a SerializableObj so it can travel as an intent
                    // extra. The category name tells the more screen which category to list.
                    SerializableObj unReadNumsExtra = new SerializableObj();
                    unReadNumsExtra.setMap(unReadNums);
                    startActivity(new Intent(getActivity(), MoreWorkTableActivity.class)
                            .putExtra("name", category.getName()).putExtra("unReadNums", unReadNumsExtra));
                }
            });
            llCategories.addView(item);
        }
    }
}
