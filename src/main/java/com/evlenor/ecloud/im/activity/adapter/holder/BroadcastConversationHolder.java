/*
 * Caches the widgets of one broadcast conversation list row. Each getter searches the row view for
 * its id on the first call and keeps the result, so rebinding a reused row does not repeat the
 * tree search. Unlike the broadcast chat holders, it has no shared base class and keeps its root
 * private.
 */
package com.evlenor.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlenor.ecloud.R;

public class BroadcastConversationHolder{
	
	/**
	 * Row root set in the constructor and never reassigned, so every cached widget belongs to this
	 * row.
	 */
	private  View baseView;

	private ImageView contactLogo;
	private TextView contactName;
	private TextView time;
	private TextView content ;
	private TextView unReadCount;
	
	public BroadcastConversationHolder(View convertView){
		this.baseView = convertView;
	}

	public ImageView getContactLogo() {
		if(contactLogo == null){
			this.contactLogo = (ImageView) baseView.findViewById(R.id.contact_logo_iv);
		}
		return contactLogo;
	}

	public TextView getContactName() {
		if(contactName == null){
			this.contactName = (TextView) baseView.findViewById(R.id.contact_name_tv);
		}
		return contactName;
	}

	public TextView getTime() {
		if(time == null){
			this.time = (TextView) baseView.findViewById(R.id.contact_time_tv);
		}
		return time;
	}

	public TextView getContent() {
		if(content == null){
			content = (TextView) baseView.findViewById(R.id.contact_content_tv);
		}
		return content;
	}

	public TextView getUnReadCount() {
		if(unReadCount == null){
			// The unread count comes from contact_unread_tv and is cached like the other widgets.
			// A missing id leaves it null and searched again on every call.
			unReadCount = (TextView) baseView.findViewById(R.id.contact_unread_tv);
		}
		return unReadCount;
	}

}
