/*
 * Wraps one row view of a user list and looks up each child view only on the first call to its
 * getter, caching the result in a field so later calls skip findViewById. The row's check box
 * doubles as the holder's Checkable state: isChecked, setChecked and toggle all forward to it.
 */
package com.evlenor.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlenor.ecloud.R;

public class GroupUserHolder implements Checkable {

    /**
     * Public and filled lazily by getRadioButton; the Checkable methods below read this field
     * directly rather than through the getter.
     */
    public CheckBox radioButton;
    private View view;
    private ImageView ivUserIcon;
    private ImageView ivUserIconBg;
    private TextView tvUserName;
    private TextView tvUserSign;
    private TextView tvUserDept;
    private ImageView ivMobileIcon;

    private RelativeLayout paddingLayout;

    public GroupUserHolder(View view) {
        this.view = view;
    }

    /**
     * Every lazy getter follows one pattern: a null field triggers a lookup in the row view and a
     * non-null field is returned as is, so an id absent from the row keeps returning null and
     * repeats the lookup.
     */
    public ImageView getUserIcon() {
        if (ivUserIcon == null) {
            ivUserIcon = (ImageView) view.findViewById(R.id.iv_user_icon);
        }
        return ivUserIcon;
    }

    public ImageView getUserIconBg() {
        if (ivUserIconBg == null) {
            ivUserIconBg = (ImageView) view.findViewById(R.id.iv_user_icon_bg);
        }
        return ivUserIconBg;
    }

    public TextView getUserName() {
        if (tvUserName == null) {
            tvUserName = (TextView) view.findViewById(R.id.tv_user_name);
        }
        return tvUserName;
    }

    public TextView getUserSign() {
        if (tvUserSign == null) {
            tvUserSign = (TextView) view.findViewById(R.id.tv_user_sign);
        }
        return tvUserSign;
    }

    public TextView getUserDept() {
        if (tvUserDept == null) {
            tvUserDept = (TextView) view.findViewById(R.id.tv_dept_name);
        }
        return tvUserDept;
    }

    public ImageView getMobileIcon() {
        if (ivMobileIcon == null) {
            ivMobileIcon = (ImageView) view.findViewById(R.id.iv_leave_ico);
        }
        return ivMobileIcon;
    }

    public RelativeLayout getPaddingLayout() {
        if (paddingLayout == null) {
            paddingLayout = (RelativeLayout) view.findViewById(R.id.padding_div);
        }
        return paddingLayout;
    }

    public CheckBox getRadioButton() {
        if (radioButton == null) {
            radioButton = (CheckBox) view.findViewById(R.id.rb_item);
        }
        return radioButton;
    }

    /**
     * Needs radioButton set first, by getRadioButton or by direct assignment; otherwise this call
     * meets a null field.
     */
    @Override
    public boolean isChecked() {
        return radioButton.isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        radioButton.setChecked(checked);
    }

    @Override
    public void toggle() {
        radioButton.toggle();
    }
}
