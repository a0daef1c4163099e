/*
 * Caches the sub-views of one member row so an adapter looks them up once per inflated view and
 * reuses them through the view's tag. ChatMemberAdapter and ChatMemberListAdapter both use it. An
 * id missing from the inflated layout leaves that field null.
 */
package com.evlenor.ecloud.im.activity.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlenor.ecloud.R;
import com.evlenor.ecloud.component.CircleAlbum;

public class ChatMemberHolder {
	public final RelativeLayout deptDiv;
	public final CircleAlbum icon;
	public final TextView title;
	public final CheckBox chk;
	public final ImageView leaveico;//用户离职标记
	public final ImageView ivDeleteIco; //移除角标

	public ChatMemberHolder(View view) {
		deptDiv = (RelativeLayout) view.findViewById(R.id.dept_div);
		this.icon = (CircleAlbum) view.findViewById(R.id.iv_dept_icon);
		this.title = (TextView) view.findViewById(R.id.tv_dept_name);
		this.chk = (CheckBox) view.findViewById(R.id.chk);
		this.leaveico = (ImageView) view.findViewById(R.id.iv_leave_ico);
		this.ivDeleteIco = (ImageView) view.findViewById(R.id.iv_delete_ico);
	}
}
