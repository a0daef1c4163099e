/*
 * Caches the avatar, name and leave-icon views of a forward-target row, each found in the held row
 * view on first request and reused after.
 */
package com.evlenor.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlenor.ecloud.R;

/**
 * 转发列表行：头像、名称、离开图标
 */
public class ForwardItemHolder {
	private View view;
	private ImageView itemIcon;
	private TextView itemName;
	private ImageView leaveIco;

	public ForwardItemHolder(View convertView) {
		this.view = convertView;
	}

	public ImageView getItemIcon() {
		if (itemIcon == null) {
			itemIcon = view.findViewById(R.id.forward_item_icon);
		}
		return itemIcon;
	}

	public TextView getItemName() {
		if (itemName == null) {
			itemName = view.findViewById(R.id.forward_item_name);
		}
		return itemName;
	}

	public ImageView getLeaveIco() {
		if (leaveIco == null) {
			leaveIco = view.findViewById(R.id.iv_leave_ico);
		}
		return leaveIco;
	}
}
