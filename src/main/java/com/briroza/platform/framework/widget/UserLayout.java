/*
 * A LinearLayout that carries the id of the user it stands for. The id is fixed at construction,
 * so the item can be matched back to that user.
 */
package com.briroza.platform.framework.widget;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * 已选人员栏里的一项，记住它代表的人员 id
 */
public class UserLayout extends LinearLayout {

	private String userId;

	public UserLayout(Context context, String userId) {
		super(context);
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}
}
