/*
 * Looks up the views of a text message row lazily, from the row view held by the ChatItemHolder
 * base. Each getter calls findViewById the first time and caches the result, so rebinding a
 * recycled row skips the lookup. If the inflated layout lacks an id, the getter returns null and
 * searches again on the next call.
 */
package com.evlenor.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlenor.ecloud.R;

/**
 * 文本消息行：内容、回执、复选框
 */
public class ChatItemTextHolder extends ChatItemHolder {
	private FrameLayout chatContentCell;
	private LinearLayout chatitemly;
	private RelativeLayout chatitemrl;
	private ImageView ivDownloadStatus;
	private ImageView ivReceipt;
	private ProgressBar ivloadingBar;
	private TextView tvChatContent;
	private TextView tvContent;
	private CheckBox mCheckBox;

	public ChatItemTextHolder(View convertView) {
		super(convertView);
	}

	public FrameLayout getChatContentCell() {
		if (chatContentCell == null) {
			// The generic findViewById takes its result type from the field, so a layout view of
			// another class fails with ClassCastException here.
			chatContentCell = view.findViewById(R.id.chatContentCell);
		}
		return chatContentCell;
	}

	public LinearLayout getChatitemly() {
		if (chatitemly == null) {
			chatitemly = view.findViewById(R.id.ChatItem_ly);
		}
		return chatitemly;
	}

	public RelativeLayout getChatitemrl() {
		if (chatitemrl == null) {
			chatitemrl = view.findViewById(R.id.ChatItem_rl);
		}
		return chatitemrl;
	}

	public ImageView getIvDownloadStatus() {
		if (ivDownloadStatus == null) {
			ivDownloadStatus = view.findViewById(R.id.ivDownloadStatus);
		}
		return ivDownloadStatus;
	}

	public ImageView getIvReceipt() {
		if (ivReceipt == null) {
			ivReceipt = view.findViewById(R.id.ivReceipt);
		}
		return ivReceipt;
	}

	public ProgressBar getIvloadingBar() {
		if (ivloadingBar == null) {
			ivloadingBar = view.findViewById(R.id.ivloadingBar);
		}
		return ivloadingBar;
	}

	public TextView getTvChatContent() {
		if (tvChatContent == null) {
			tvChatContent = view.findViewById(R.id.tvChatContent);
		}
		return tvChatContent;
	}

	public TextView getTvContent() {
		if (tvContent == null) {
			tvContent = view.findViewById(R.id.tvContent);
		}
		return tvContent;
	}

	public CheckBox getmCheckBox() {
		if (mCheckBox == null) {
			// This row's checkbox uses checkbox_text, an id separate from the voice and video
			// rows' checkboxes.
			mCheckBox = view.findViewById(R.id.checkbox_text);
		}
		return mCheckBox;
	}
}
