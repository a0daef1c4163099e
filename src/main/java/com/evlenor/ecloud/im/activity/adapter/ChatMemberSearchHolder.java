/*
 * Caches the icon and name views of one search-result row so an adapter can look them up once per
 * inflated view. The icon container is looked up too but kept private.
 */
package com.evlenor.ecloud.im.activity.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlenor.ecloud.R;

public class ChatMemberSearchHolder {
	public final ImageView icon;
	public final TextView title;
	private final LinearLayout iv_usericon_div;

	public ChatMemberSearchHolder(View view) {
		this.iv_usericon_div = (LinearLayout) view.findViewById(R.id.iv_usericon_div);
		this.icon = (ImageView) view.findViewById(R.id.iv_dept_icon);
		this.title = (TextView) view.findViewById(R.id.tv_dept_name);
	}
}
