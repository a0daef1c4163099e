/*
 * Caches the views of one contact-selection row: checkbox, avatar and its container, mobile icon,
 * name, department and remark. Each getter finds its view in the held row on first use and returns
 * the cached view afterwards; a missing id gives null.
 */
package com.evlenor.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlenor.ecloud.R;

/**
 * 选人列表的一行：勾选框、头像、姓名、部门和备注
 */
public class ContactSelectHolder {
    private View view;
    private CheckBox chk;
    private View userIconDiv;
    private ImageView userIcon;
    /**
     * The mobile icon is the view with id iv_leave_ico.
     */
    private ImageView mobileIcon;
    private TextView title;
    /**
     * The full department line uses tv_dept_name, the same id the group holders use for a
     * department name.
     */
    private TextView userFullDept;
    private TextView userRemark;

    public ContactSelectHolder(View view) {
        this.view = view;
    }

    public CheckBox getChk() {
        if (chk == null) {
            chk = (CheckBox) view.findViewById(R.id.chk_select);
        }
        return chk;
    }

    public View getUserIconDiv() {
        if (userIconDiv == null) {
            userIconDiv = view.findViewById(R.id.user_icon_div);
        }
        return userIconDiv;
    }

    public ImageView getUserIcon() {
        if (userIcon == null) {
            userIcon = (ImageView) view.findViewById(R.id.iv_user_icon);
        }
        return userIcon;
    }

    public ImageView getMobileIcon() {
        if (mobileIcon == null) {
            mobileIcon = (ImageView) view.findViewById(R.id.iv_leave_ico);
        }
        return mobileIcon;
    }

    public TextView getTitle() {
        if (title == null) {
            title = (TextView) view.findViewById(R.id.tv_user_name);
        }
        return title;
    }

    public TextView getUserFullDept() {
        if (userFullDept == null) {
            userFullDept = (TextView) view.findViewById(R.id.tv_dept_name);
        }
        return userFullDept;
    }

    public TextView getUserRemark() {
        if (userRemark == null) {
            userRemark = (TextView) view.findViewById(R.id.tv_user_remark);
        }
        return userRemark;
    }
}
