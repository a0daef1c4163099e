/*
 * Holds one conversation list row and hands out its child views on demand. Each getter looks its
 * view up by id under the row the first time it is asked and keeps it in a field, so later calls
 * skip findViewById. If the layout lacks an id, the result is null and is searched for again on
 * every call.
 */
package com.evlenor.ecloud.im.activity.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlenor.ecloud.R;

public class ConversationHolder {
	/**
	 * The row given at construction. Every lookup searches under it, and it is never replaced.
	 */
	private View baseView;
	private ImageView contactLogo;
	private TextView contactName;
	private TextView time;
	private TextView content;
	private ImageView leaveIco;
	private TextView unReadCount;
	private ImageView sendFlag;
	private ImageView notifyicon;
	private ImageView newnotifyicon;
	private CheckBox cb;
	private ImageView department_tag_iv;

	/**
	 * The view must be the inflated row layout that holds the ids the getters ask for. Nothing is
	 * looked up here.
	 */
	public ConversationHolder(View baseView) {
		this.baseView = baseView;
	}

	public ImageView getContactLogo() {
		if (contactLogo == null) {
			contactLogo = (ImageView) baseView
					.findViewById(R.id.contact_logo_iv);
		}
		return contactLogo;
	}

	public TextView getContactName() {
		if (contactName == null) {
			contactName = (TextView) baseView.findViewById(R.id.contact_name_tv);
		}
		return contactName;
	}

	public ImageView getDepartmentTagTv() {
		if (department_tag_iv == null) {
			department_tag_iv = (ImageView) baseView.findViewById(R.id.department_tag_iv);
		}
		return department_tag_iv;
	}

	public TextView getTime() {
		if (time == null) {
			time = (TextView) baseView.findViewById(R.id.contact_time_tv);
		}

		return time;
	}
	public TextView getContent() {
		if (content == null) {
			content = (TextView) baseView.findViewById(R.id.tv_lastChatContent);
		}

		return content;
	}

	public TextView getUnReadCount() {
		if (unReadCount == null) {
			unReadCount = (TextView) baseView.findViewById(R.id.contact_unread_tv);
		}
		return unReadCount;
	}

	public ImageView getLeaveIco() {
		if (leaveIco == null) {
			leaveIco = (ImageView) baseView.findViewById(R.id.iv_leave_ico);
		}
		return leaveIco;
	}
	
	
	public ImageView getNotifyicon() {
		if (notifyicon == null) {
			notifyicon = (ImageView) baseView.findViewById(R.id.iv_notifyicon);
		}
		return notifyicon;
	}
	
	public ImageView getNewnotifyicon() {
		if (newnotifyicon == null) {
			newnotifyicon = (ImageView) baseView.findViewById(R.id.iv_newnotice);
		}
		return newnotifyicon;
	}
	
	public ImageView getSendFlag() {
		if (sendFlag == null) {
			sendFlag = (ImageView) baseView.findViewById(R.id.iv_sending_ico);
		}
		return sendFlag;
	}

	/**
	 * Returns the row itself, the same object passed to the constructor.
	 */
	public View getBaseView() {
		return baseView;
	}

	/**
	 * Follows the same lazy rule as the other getters: the field stays null until the first call.
	 */
	public CheckBox getCheckBox() {
		if (cb == null) {
			cb = (CheckBox) baseView.findViewById(R.id.cb_chat_list);
		}
		return cb;
	}
}
