/*
 * Caches the expand icon and name views of a department row in the organization tree, each found
 * in the held row view once and then reused.
 */
package com.evlenor.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlenor.ecloud.R;

/**
 * 组织架构中的部门行：展开图标和部门名称
 */
public class GroupHolder {
    private View view;
    private ImageView ivDeptIcon;
    private TextView tvDeptName;

    public GroupHolder(View view) {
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
