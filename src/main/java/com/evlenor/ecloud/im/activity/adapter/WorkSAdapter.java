/*
 * Lists work groups, each row showing the group title above a nested four-column grid of that
 * group's apps driven by a WorkTsAdapter. The nested adapter and grid layout manager are created
 * once per row view and then reused, with each bind swapping in the current group's apps and
 * refreshing. A listener registered through setWorkOnClickListener is handed to the nested
 * adapters, so app taps report back to the caller.
 */
package com.evlenor.ecloud.im.activity.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlenor.ecloud.R;
import com.evlenor.ecloud.model.WorkModel;

import java.util.ArrayList;

public class WorkSAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Passed to each nested adapter when it is created; nothing in this class changes it, so the
     * grids start in edit mode.
     */
    private boolean isEdit = true;

    private Context context;
    private final ArrayList<WorkModel> works;
    private WorkTsAdapter.OnItemClickListener listener;

    public WorkSAdapter(Context context, ArrayList<WorkModel> works) {
        this.context = context;
        this.works = works;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return new WorkHolder(LayoutInflater.from(context).inflate(R.layout.im_work_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WorkHolder workHolder = (WorkHolder) holder;
        WorkModel work = works.get(position);
        workHolder.tv_work_item_title.setVisibility(View.VISIBLE);
        final String workTitle = works.get(position).getWorkTitle();
        workHolder.tv_work_item_title.setText(workTitle);

        // Groups with a null or empty app list skip the grid setup. A recycled holder then has
        // its nested adapter removed, so it shows no apps.
        if (null != work.getApps() && work.getApps().size() > 0) {
            // A recycled row may already carry a nested adapter from another group; reusing it
            // avoids rebuilding, and setApps below points it at this group's list.
            WorkTsAdapter adapter = (WorkTsAdapter) workHolder.rv_work_item_content.getAdapter();
            if (adapter == null) {
                adapter = new WorkTsAdapter(context, work.getApps(), isEdit);
                workHolder.rv_work_item_content.setAdapter(adapter);
            }

            GridLayoutManager layoutManager = (GridLayoutManager) workHolder.rv_work_item_content.getLayoutManager();
            if (null == layoutManager) {
                layoutManager = new GridLayoutManager(context, 4);
                workHolder.rv_work_item_content.setLayoutManager(layoutManager);
            }

            // The listener is attached only when the nested adapter has none, so a grid that
            // already got one keeps it; set the listener before rows are bound.
            if (listener != null) {
                if (adapter.getOnItemClickListener() == null) {
                    adapter.setOnItemClickListener(listener);
                }
            }
            adapter.setApps(work.getApps());
            // A full refresh is needed because the reused adapter may have shown a different
            // group's apps before this bind.
            adapter.notifyDataSetChanged();

        } else {
            workHolder.rv_work_item_content.setAdapter(null);
        }
    }

    public void setWorkOnClickListener(WorkTsAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        WorkModel work = works.get(position);
        if (work.getWorkTitle().equals("111111")) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return works.size();
    }

    private class WorkHolder extends RecyclerView.ViewHolder {
        private final TextView tv_work_item_title;
        private final RecyclerView rv_work_item_content;

        public WorkHolder(View workItem) {
            super(workItem);
            tv_work_item_title = (TextView) workItem.findViewById(R.id.work_item_title_tv);
            rv_work_item_content = (RecyclerView) workItem.findViewById(R.id.work_item_content_rv);

        }
    }

}
