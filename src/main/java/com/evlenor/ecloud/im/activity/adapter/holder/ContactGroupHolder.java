/*
 * Caches the icon and name views of a contact-list group header. It keeps its own row reference
 * and looks each view up once on first use, casting explicitly.
 */
package com.evlenor.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlenor.ecloud.R;

/**
 * 联系人列表的分组标题行
 */
public class ContactGroupHolder {
    private View view;
    private ImageView ivDeptIcon;
    private TextView tvDeptName;

    public ContactGroupHolder(View view) {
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
