/*
 * Caches the icon and name views of a root entry in the organization tree, each found in the held
 * row view on first use and then returned from the field.
 */
package com.evlenor.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlenor.ecloud.R;

/**
 * 组织架构中的根节点行（我的电脑、常用联系人等）
 */
public class GroupRootHolder {
    private View view;
    private ImageView ivDeptIcon;
    private TextView tvDeptName;

    public GroupRootHolder(View view) {
        this.view = view;
    }

    public ImageView getIvDeptIcon() {
        if (ivDeptIcon == null) {
            ivDeptIcon = (ImageView) view.findViewById(R.id.iv_dept_icon);
        }
        return ivDeptIcon;
    }

    public TextView getTvDeptName() {
        if (tvDeptName == null) {
            tvDeptName = (TextView) view.findViewById(R.id.tv_dept_name);
        }
        return tvDeptName;
    }
}
