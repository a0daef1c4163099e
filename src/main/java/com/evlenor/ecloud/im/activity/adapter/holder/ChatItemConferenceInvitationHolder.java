/*
 * Extends the common chat row holder with the widgets of a conference invitation card: its
 * container, notice icon, meeting details and accept control. Each getter searches the row on its
 * first call and caches the result, so every lookup stays within this row's view.
 */
package com.evlenor.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlenor.ecloud.R;

public class ChatItemConferenceInvitationHolder extends ChatItemHolder{
	
	/**
	 * Kept as a plain View, so callers get only View methods on the invitation container unless
	 * they cast.
	 */
	private View ll_main;
	private ImageView confNoticIcon;
	private TextView confTitle;
	private TextView confPublishUserName;
	private TextView confPublishAddress;
	private TextView confTimeData;
	private TextView confContinuedTime;
	private ImageView confOnline;
	private TextView confAccept;
	
	public ChatItemConferenceInvitationHolder(View convertView) {
		super(convertView);
	}
	public View getLl_main() {
		if(ll_main == null){
			ll_main = view.findViewById(R.id.item_conf_ll_invitation);
		}
		return ll_main;
	}
	public ImageView getConfNoticIcon() {
		if(confNoticIcon == null){
			confNoticIcon = (ImageView) view.findViewById(R.id.conference_notice_iv);
		}
		return confNoticIcon;
	}
	public TextView getConfTitle() {
		if(confTitle == null){
			confTitle = (TextView) view.findViewById(R.id.conference_title_tv);
		}
		return confTitle;
	}
	public TextView getConfPublishUserName() {
		// The modify holder reads publish_user_tv, publish_address_tv, time_tv,
		// conference_title_tv and online_conference_iv the same way. Both layouts must give these
		// ids the same widget types.
		if(confPublishUserName == null){
			confPublishUserName = (TextView) view.findViewById(R.id.publish_user_tv);
		}
		return confPublishUserName;
	}
	public TextView getConfPublishAddress() {
		if(confPublishAddress == null){
			confPublishAddress = (TextView) view.findViewById(R.id.publish_address_tv);
		}
		return confPublishAddress;
	}
	public TextView getConfTimeData() {
		if(confTimeData == null){
			confTimeData = (TextView) view.findViewById(R.id.time_tv);
		}
		return confTimeData;
	}
	public TextView getConfContinuedTime() {
		if(confContinuedTime == null){
			confContinuedTime = (TextView) view.findViewById(R.id.continued_time_tv);
		}
		return confContinuedTime;
	}
	public ImageView getConfOnline() {
		if(confOnline == null){
			confOnline = (ImageView) view.findViewById(R.id.online_conference_iv);
		}
		return confOnline;
	}
	/**
	 * Accept is a TextView, not a Button. Clicks on it go through the listener it inherits from
	 * View.
	 */
	public TextView getConfAccept() {
		if(confAccept == null){
			confAccept = (TextView) view.findViewById(R.id.accept_conference_tv);
		}
		return confAccept;
	}
	
}
