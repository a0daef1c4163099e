/*
 * Shows a grid of work tables from one category, chosen by the intent's "name" extra, keeping only
 * tables whose names are in the stored "delete_worktable_name" set; the grid is sorted by click
 * rate and shows unread counts from the intent. A long press puts the adapter into "add" mode. In
 * that mode a tap leaves the mode; outside it, a tap goes to WorkTableClickDelagate. Adding a
 * table through the adapter removes it from the grid and from the stored set. onCreate binds the
 * views and reads unReadNums before iniView runs, because iniView uses both.
 */
package com.ixvenor.EOP.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.briroza.platform.common.entities.SerializableObj;
import com.briroza.platform.framework.helper.UserSPHelper;
import com.ixvenor.EOP.base.BaseActivity;
import com.ixvenor.EOP.module.home.fragment.Home2Fragment;
import com.ixvenor.EOP.module.workbench.adapter.HomeGridAdapter;
import com.ixvenor.EOP.module.workbench.manager.WorkTableClickDelagate;
import com.ixvenor.EOP.module.workbench.model.WorkTable;
import com.ixvenor.EOP.module.workbench.model.WorkTableCategory;
import com.sunac.EOP.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MoreWorkTableActivity extends BaseActivity{
    @Bind(R.id.common_top_title) TextView commonTopTitle;
    @Bind(R.id.gridview)    GridView gridview;
    private HomeGridAdapter adapter;
    private List<WorkTable> datas = new ArrayList<>();
    private WorkTableClickDelagate clickDelagate;
    private Map<String, Integer> unReadNums;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_work_table);
        ButterKnife.bind(this);
        clickDelagate = new WorkTableClickDelagate(this);
        // The "unReadNums" extra is expected to be a SerializableObj that wraps a map of unread
        // counts; the cast to Map<String, Integer> is unchecked.
        unReadNums = (Map<String, Integer>) ((SerializableObj)getIntent().getSerializableExtra("unReadNums")).getMap();
        iniView();
    }

    private void iniView(){
        commonTopTitle.setText(R.string.more_app);
        // datas is still empty here; it is filled below, and the adapter is refreshed after
        // sorting.
        adapter = new HomeGridAdapter(this, datas,"");
        if (unReadNums != null) {
            adapter.setUnreadNums(unReadNums);
        }
        gridview.setAdapter(adapter);
        Set<String> names = UserSPHelper.getStringSet("delete_worktable_name");
        // Categories come from Home2Fragment's static list; only the category matching the
        // intent's "name" contributes, and from it only the tables named in the stored set.
        for (WorkTableCategory workTableCategory: Home2Fragment.workTableCategories){
            if (workTableCategory.getName().equals(getIntent().getStringExtra("name"))){
                for (WorkTable workTable : workTableCategory.getWorkTables()){
                    if (names.contains(workTable.getName())) {
                        datas.add(workTable);
                    }
                }
            }
        }
        Collections.sort(datas, new Comparator<WorkTable>(){
            @Override
            public int compare(WorkTable lhs, WorkTable rhs) {
                // Ascending by click rate: rates 5 and 2 give 5 - 2 = 3, so the table with rate 2
                // comes first.
                return lhs.getClickRate()-rhs.getClickRate();
            }
        });
        adapter.notifyDataSetChanged();
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter.getFlag().equals("add")){
                    adapter.setFlag("");
                    adapter.notifyDataSetChanged();
                }else {
                    clickDelagate.onClickWorkTable(datas, position);
                }
            }
        });
        gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                adapter.setFlag("add");
                adapter.notifyDataSetChanged();
                // Returning true consumes the long press, so the item click listener does not also
                // fire for it.
                return true;
            }
        });
        adapter.setOnAddListener(new HomeGridAdapter.OnAddListener() {
            @Override
            public void onAddListener(int position) {
                // The table goes back to the work bench: its name leaves the stored set.
                Set<String> names = UserSPHelper.getStringSet("delete_worktable_name");
                // The item at position leaves datas, and its name is taken from the set; the set
                // is then written back so the table no longer appears on this screen.
                names.remove(datas.remove(position).getName());
                UserSPHelper.putStringSet("delete_worktable_name", names);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @OnClick(R.id.common_top_left)
    public void onViewClicked() {
        onBackPressed();
    }
}
