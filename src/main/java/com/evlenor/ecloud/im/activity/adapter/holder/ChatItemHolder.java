/*
 * Base holder for chat message rows. It keeps the row view and lazily finds the widgets that
 * message rows share, such as date, avatar, sender name, send status, notice and revoke texts, and
 * a read icon. Each getter runs findViewById once and stores the result, so later calls on a
 * reused row return the cached widget without searching. The attachment, conference and group
 * assistant subclasses add their own widgets the same way through the protected view field.
 */
package com.evlenor.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evlenor.ecloud.R;

public class ChatItemHolder {
	
	/**
	 * Protected so subclasses search the same row. A null view makes every getter except getView
	 * throw NullPointerException.
	 */
	protected View view;
	private TextView tvChatDate;
	private ImageView ivUserAlbum;
	private ImageView ivLeaveIco;
	private TextView tvUserName;
	private ImageView ivSendStatus;
	private ProgressBar sendProgress;
	private TextView yhbyView;
	private LinearLayout dingView;
	private ImageView dingIv;
	private TextView tvChatNotice;
	private TextView tvChatRevoke;
	private ImageView ivMeetingReadIcon;

	public ChatItemHolder(View convertView){
		this.view = convertView;
	}

	/**
	 * Returns the row root directly with no lookup, for callers that need the whole row.
	 */
	public View getView() {
		return view;
	}
	/**
	 * When a row layout lacks an id, findViewById returns null and nothing is cached. The search
	 * then repeats on each call, and the caller must handle null.
	 */
	public TextView getTvChatDate() {
		if(tvChatDate == null){
			tvChatDate = view.findViewById(R.id.tvChatDate);
		}
		return tvChatDate;
	}
	public ImageView getIvUserAlbum() {
		if(ivUserAlbum == null){
			ivUserAlbum = view.findViewById(R.id.ivUserAlbum);
		}
		return ivUserAlbum;
	}
	public ImageView getIvLeaveIco() {
		if(ivLeaveIco == null){
			ivLeaveIco = view.findViewById(R.id.ivLeaveIco);
		}
		return ivLeaveIco;
	}
	public TextView getTvUserName() {
		if(tvUserName == null){
			tvUserName = view.findViewById(R.id.tvUserName);
		}
		return tvUserName;
	}
	public ImageView getIvSendStatus() {
		if(ivSendStatus == null){
			ivSendStatus = view.findViewById(R.id.ivSendStatus);
		}
		return ivSendStatus;
	}
	
	public ProgressBar getSendProgress() {
		if(sendProgress == null){
			sendProgress = view.findViewById(R.id.sendProgress);
		}
		return sendProgress;
	}
	public TextView getYhbyView(){
		if(yhbyView == null){
			yhbyView = view.findViewById(R.id.yhby_view);
		}
		return yhbyView;
	}
	/**
	 * getDingView reads yhby_ll, while getYhbyView reads yhby_view. They are separate widgets,
	 * each with its own cache.
	 */
	public LinearLayout getDingView() {
		if(dingView == null){
			dingView = view.findViewById(R.id.yhby_ll);
		}
		return dingView;
	}
	public ImageView getDingImageView(){
		if(dingIv == null){
			dingIv = view.findViewById(R.id.ding_iv);
		}
		return dingIv;
	}
	public TextView getTvChatNotice() {
		if(tvChatNotice == null){
			tvChatNotice = view.findViewById(R.id.tvChatNotice);
		}
		return tvChatNotice;
	}

	public TextView getTvChatRevoke() {
		if(tvChatRevoke == null){
			tvChatRevoke = view.findViewById(R.id.tvChatRevoke);
		}
		return tvChatRevoke;
	}

	/**
	 * The read icon is found under iv_chat_message_right_read and cached like the other widgets.
	 */
	public ImageView getMeetingRightReadIcon() {
		if (ivMeetingReadIcon == null) {
			ivMeetingReadIcon = view.findViewById(R.id.iv_chat_message_right_read);
		}
		return ivMeetingReadIcon;
	}
}
