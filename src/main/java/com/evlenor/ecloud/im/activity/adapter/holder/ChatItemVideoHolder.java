/*
 * Looks up the views of a video message row lazily. Each getter calls findViewById on the row view
 * from the ChatItemHolder base once and caches the result, so rebinding a recycled row reuses
 * earlier lookups. A getter whose id is missing from the inflated layout returns null and searches
 * again next time.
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
import com.evlenor.ecloud.im.video.TextureVideoView;

import com.evlenor.ecloud.R;

/**
 * 视频消息行：首帧、播放视图、进度、复选框
 */
public class ChatItemVideoHolder extends ChatItemHolder {
	private FrameLayout chatContentCell;
	/**
	 * The field type is TextureVideoView, so the movieVideoView element in the layout must be that
	 * class, or the first call to the getter throws ClassCastException.
	 */
	private TextureVideoView chatPlayerView;
	private LinearLayout chatitemly;
	private RelativeLayout chatitemrl;
	/**
	 * Bound to checkbox_video, distinct from the checkbox ids of the text and voice rows.
	 */
	private CheckBox checkBoxVideo;
	private ImageView ivDownloadStatus;
	private ImageView ivImageIco;
	/**
	 * Bound to ivImageIco_nomal, a separate image view from the one behind ivImageIco.
	 */
	private ImageView ivImageIcoNomal;
	private ImageView ivImageTrans;
	private ProgressBar ivloadingBar;
	private TextView tvImageProgress;
	private ImageView videoPlayerIcon;

	public ChatItemVideoHolder(View convertView) {
		super(convertView);
	}

	public FrameLayout getChatContentCell() {
		if (chatContentCell == null) {
			chatContentCell = view.findViewById(R.id.chatContentCell);
		}
		return chatContentCell;
	}

	public TextureVideoView getChatPlayerView() {
		if (chatPlayerView == null) {
			chatPlayerView = view.findViewById(R.id.movieVideoView);
		}
		return chatPlayerView;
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

	public CheckBox getCheckBoxVideo() {
		if (checkBoxVideo == null) {
			checkBoxVideo = view.findViewById(R.id.checkbox_video);
		}
		return checkBoxVideo;
	}

	public ImageView getIvDownloadStatus() {
		if (ivDownloadStatus == null) {
			ivDownloadStatus = view.findViewById(R.id.ivDownloadStatus);
		}
		return ivDownloadStatus;
	}

	public ImageView getIvImageIco() {
		if (ivImageIco == null) {
			ivImageIco = view.findViewById(R.id.ivImageIco);
		}
		return ivImageIco;
	}

	public ImageView getIvImageIcoNomal() {
		if (ivImageIcoNomal == null) {
			ivImageIcoNomal = view.findViewById(R.id.ivImageIco_nomal);
		}
		return ivImageIcoNomal;
	}

	public ImageView getIvImageTrans() {
		if (ivImageTrans == null) {
			ivImageTrans = view.findViewById(R.id.ivImageTrans);
		}
		return ivImageTrans;
	}

	public ProgressBar getIvloadingBar() {
		if (ivloadingBar == null) {
			ivloadingBar = view.findViewById(R.id.ivloadingBar);
		}
		return ivloadingBar;
	}

	public TextView getTvImageProgress() {
		if (tvImageProgress == null) {
			tvImageProgress = view.findViewById(R.id.tvImageProgress);
		}
		return tvImageProgress;
	}

	public ImageView getVideoPlayerIcon() {
		if (videoPlayerIcon == null) {
			videoPlayerIcon = view.findViewById(R.id.ivVideoPlayerIcon);
		}
		return videoPlayerIcon;
	}
}
