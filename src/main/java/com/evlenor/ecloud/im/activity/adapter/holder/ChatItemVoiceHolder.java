/*
 * Looks up the views of a voice message row lazily. Each getter searches the row view from the
 * ChatItemHolder base on first use and keeps the result, so later binds of the recycled row reuse
 * it. An id missing from the layout yields null, and the search repeats on the next call.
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
 * 语音消息行：语音长度、未听标记、复选框
 */
public class ChatItemVoiceHolder extends ChatItemHolder {
	private LinearLayout chatitemly;
	private RelativeLayout chatitemrl;
	/**
	 * Bound to checkbox_voice, an id separate from the text and video rows' checkboxes.
	 */
	private CheckBox checkBoxVoice;
	private ImageView ivDownloadStatus;
	private ImageView ivNewFlag;
	private ProgressBar ivloadingBar;
	private TextView tvVoiceSize;
	private FrameLayout voiceLayout;

	public ChatItemVoiceHolder(View convertView) {
		super(convertView);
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

	public CheckBox getCheckBoxVoice() {
		if (checkBoxVoice == null) {
			checkBoxVoice = view.findViewById(R.id.checkbox_voice);
		}
		return checkBoxVoice;
	}

	public ImageView getIvDownloadStatus() {
		if (ivDownloadStatus == null) {
			ivDownloadStatus = view.findViewById(R.id.ivDownloadStatus);
		}
		return ivDownloadStatus;
	}

	public ImageView getIvNewFlag() {
		if (ivNewFlag == null) {
			ivNewFlag = view.findViewById(R.id.ivNewFlag);
		}
		return ivNewFlag;
	}

	public ProgressBar getIvloadingBar() {
		if (ivloadingBar == null) {
			ivloadingBar = view.findViewById(R.id.ivloadingBar);
		}
		return ivloadingBar;
	}

	public TextView getTvVoiceSize() {
		if (tvVoiceSize == null) {
			tvVoiceSize = view.findViewById(R.id.tvVoiceSize);
		}
		return tvVoiceSize;
	}

	public FrameLayout getVoiceLayout() {
		if (voiceLayout == null) {
			voiceLayout = view.findViewById(R.id.voiceLayout);
		}
		return voiceLayout;
	}
}
