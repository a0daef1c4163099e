/*
 * Caches the icon, icon background, leave icon, name and signature views of a contact or group
 * row. Each view is found in the held row view on the first getter call and kept for later binds.
 * A missing id returns null and is searched again.
 */
package com.evlenor.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlenor.ecloud.R;

/**
 * 联系人列表的联系人或群组行
 */
public class ContactItemHolder {
    private View view;
    private ImageView itemIcon;
    private ImageView itemIconBg;
    /**
     * Bound to iv_leave_ico, the same id that ContactSelectHolder and ForwardItemHolder read.
     */
    private ImageView itemLeaveIcon;
    private TextView itemName;
    private TextView itemSign;

    public ContactItemHolder(View view) {
        this.view = view;
    }

    public ImageView getItemIcon() {
        if (itemIcon == null) {
            itemIcon = (ImageView) view.findViewById(R.id.iv_user_icon);
        }
        return itemIcon;
    }

    public ImageView getItemIconBg() {
        if (itemIconBg == null) {
            itemIconBg = (ImageView) view.findViewById(R.id.iv_user_icon_bg);
        }
        return itemIconBg;
    }

    public ImageView getItemLeaveIcon() {
        if (itemLeaveIcon == null) {
            itemLeaveIcon = (ImageView) view.findViewById(R.id.iv_leave_ico);
        }
        return itemLeaveIcon;
    }

    public TextView getItemName() {
        if (itemName == null) {
            itemName = (TextView) view.findViewById(R.id.tv_user_name);
        }
        return itemName;
    }

    public TextView getItemSign() {
        if (itemSign == null) {
            itemSign = (TextView) view.findViewById(R.id.tv_user_sign);
        }
        return itemSign;
    }
}
