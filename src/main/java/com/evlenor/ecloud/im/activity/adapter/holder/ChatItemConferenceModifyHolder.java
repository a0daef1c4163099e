/*
 * Extends the common chat row holder with the widgets of a conference change notice: a content
 * container, the meeting details, the changed content text, and see and reply actions. Lookups are
 * lazy and cached per row, like the other holders. Several ids match the invitation holder's, so
 * the two layouts must use the same widget types for them.
 */
package com.evlenor.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlenor.ecloud.R;

public class ChatItemConferenceModifyHolder extends ChatItemHolder{
	
	/**
	 * The content container is a LinearLayout found under llayout_content and cached after the
	 * first call.
	 */
	private LinearLayout llContent;
	
	private TextView confSee;
	private TextView confReply;
	private TextView confTitle;
	private TextView confContent;
	private TextView confPublishUserName;
	private TextView confPublishAddress;
	private TextView confTimeData;
	private ImageView confOnline;
	
	public ChatItemConferenceModifyHolder(View convertView) {
		super(convertView);
	}

	public TextView getConfContent(){
		if(confContent == null){
			confContent = (TextView) view.findViewById(R.id.item_conf_modify_content);
		}
		return confContent;
	}
	
	/**
	 * The see and reply actions are TextViews under item_conf_modify_ ids. Among these holders,
	 * only this one reads them.
	 */
	public TextView getConfSee(){
		if(confSee == null){
			confSee = (TextView) view.findViewById(R.id.item_conf_modify_see);
		}
		return confSee;
	}
	
	public TextView getConfReply(){
		if(confReply == null){
			confReply = (TextView) view.findViewById(R.id.item_conf_modify_reply);
		}
		return confReply;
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
	
	public ImageView getConfOnline() {
		if(confOnline == null){
			confOnline = (ImageView) view.findViewById(R.id.online_conference_iv);
		}
		return confOnline;
	}

	/**
	 * The getter is named getLLContent, not after its field. It finds llayout_content with an
	 * explicit cast, which throws if that element is not a LinearLayout.
	 */
	public LinearLayout getLLContent(){
		if(llContent == null){
			llContent = (LinearLayout) view.findViewById(R.id.llayout_content);
		}
		return llContent;
	}
	
	public TextView getConfPublishUserName() {
		if(confPublishUserName == null){
			confPublishUserName = (TextView) view.findViewById(R.id.publish_user_tv);
		}
		return confPublishUserName;
	}
	
	public TextView getConfTitle() {
		if(confTitle == null){
			confTitle = (TextView) view.findViewById(R.id.conference_title_tv);
		}
		return confTitle;
	}
}
