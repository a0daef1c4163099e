/*
 * Holds one broadcast chat row's inflated view and finds its shared child widgets lazily. Each
 * getter calls findViewById on the row the first time it is called and keeps the result in a
 * field, so later calls for the same row skip the tree search. The image, text and voice
 * subclasses use the protected row view to find their own content widgets the same way.
 */
package com.evlenor.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlenor.ecloud.R;

public class BroadcastChatItemHolder{
	
	/**
	 * Root of the row. Every lookup searches only this view and its children, so a getter never
	 * returns a widget from another row.
	 */
	protected View view;
	private TextView reciverText;
	private TextView chatdateText;
	private RelativeLayout reciverLayout;
	private ProgressBar pbSending;
	private ImageView ivMsgSendFail;
	private TextView newReplyCount;
	
	public BroadcastChatItemHolder(View convertView){
		this.view = convertView;
	}
	
	public TextView getReciverText(){
		// If the inflated layout lacks this id, findViewById returns null and the field stays
		// null. The search then repeats on every call, and the caller must handle null.
		if(reciverText == null){
			reciverText = (TextView) view.findViewById(R.id.reciver_tv);
		}
		return reciverText;
	}
	
	public TextView getChatdateText(){
		if(chatdateText == null){
			chatdateText = (TextView) view.findViewById(R.id.tvchatdate);
		}
		return chatdateText;
	}
	
	public RelativeLayout getReciverLayout(){
		if(reciverLayout == null){
			reciverLayout = (RelativeLayout) view.findViewById(R.id.reciver_div);
		}
		return reciverLayout;
	}
	
	public ProgressBar getPbSending() {
		if(pbSending == null){
			pbSending = (ProgressBar)view.findViewById(R.id.pb_sending);
		}
		return pbSending;
	}
	
	public ImageView getIvMsgSendFail() {
		if(ivMsgSendFail == null){
			ivMsgSendFail = view.findViewById(R.id.ivMsgSendFail);
		}
		return ivMsgSendFail;
	}

	public TextView getNewReplyCount() {
		if(newReplyCount == null){
			newReplyCount = view.findViewById(R.id.tvreplycount);
		}
		return newReplyCount;
	}
}
