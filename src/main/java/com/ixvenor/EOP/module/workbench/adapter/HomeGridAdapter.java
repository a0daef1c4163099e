package com.ixvenor.EOP.module.workbench.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvenor.EOP.module.workbench.model.WorkTable;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sunac.EOP.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 工作台九宫格。flag 为 "add" 时每格显示移除按钮，点按钮回调 OnAddListener。
 */
public class HomeGridAdapter extends BaseAdapter {

    private Context context;
    private List<WorkTable> datas;
    private String flag;
    private Map<String, Integer> unreadNums = new HashMap<>();
    private OnAddListener onAddListener;

    public interface OnAddListener {
        void onAddListener(int position);
    }

    public HomeGridAdapter(Context context, List<WorkTable> datas, String flag) {
        this.context = context;
        this.datas = datas;
        this.flag = flag;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setUnreadNums(Map<String, Integer> unreadNums) {
        this.unreadNums = unreadNums;
    }

    public void setOnAddListener(OnAddListener onAddListener) {
        this.onAddListener = onAddListener;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public WorkTable getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_home_grid, parent, false);
        }
        WorkTable workTable = datas.get(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.iv_icon);
        TextView name = (TextView) convertView.findViewById(R.id.tv_name);
        TextView unread = (TextView) convertView.findViewById(R.id.tv_unread);
        ImageView remove = (ImageView) convertView.findViewById(R.id.iv_remove);
        name.setText(workTable.getName());
        icon.setImageResource(R.drawable.icon_work_table);
        if (workTable.getIcon() != null && workTable.getIcon().length() > 0 && ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(workTable.getIcon(), icon);
        }
        Integer num = unreadNums == null || workTable.getAppKey() == null ? null : unreadNums.get(workTable.getAppKey());
        if (num != null && num > 0) {
            unread.setVisibility(View.VISIBLE);
            unread.setText(num > 99 ? "99+" : String.valueOf(num));
        } else {
            unread.setVisibility(View.GONE);
        }
        if ("add".equals(flag)) {
            remove.setVisibility(View.VISIBLE);
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onAddListener != null) {
                        onAddListener.onAddListener(position);
                    }
                }
            });
        } else {
            remove.setVisibility(View.GONE);
            remove.setOnClickListener(null);
        }
        return convertView;
    }
}
