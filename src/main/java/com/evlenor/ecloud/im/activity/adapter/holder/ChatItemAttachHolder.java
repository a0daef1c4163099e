/*
 * Extends the common chat row holder with the widgets a file attachment row needs for selection,
 * file details, transfer progress and a separate big file block. Every getter follows the
 * inherited pattern: one findViewById on the first call, then a cached reference. The fields start
 * null and are filled independently, so calling one getter finds only that widget.
 */
package com.evlenor.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlenor.ecloud.R;

public class ChatItemAttachHolder extends ChatItemHolder {

	private CheckBox checkBoxAttach;
	private ImageView ivAttachmentIco;
	private TextView tvAttachmentSize;
	private TextView tvAttachmentDesc;
	private ProgressBar progressBar;
	private TextView tvAttachmentProgress;
	private RelativeLayout chatContentCell;
	private ImageView cloudFlag;
	/**
	 * The row's RelativeLayout and LinearLayout containers are found under ChatItem_rl and
	 * ChatItem_ly. The group assistant holder reads the same ids as the same types.
	 */
	private RelativeLayout chatitem_rl;
	private LinearLayout chatitem_ly;
	private ImageView ivFileDowloadStatus;
	private RelativeLayout bigFileLayout;
	private TextView bigFileAttachmentDesc;


	public ChatItemAttachHolder(View convertView) {
		super(convertView);
	}

	/**
	 * The big file block has its own description view, big_file_tvAttachmentDesc, separate from
	 * tvAttachmentDesc, so text set on one does not appear in the other.
	 */
	public RelativeLayout getBigFileLayout(){
		if (bigFileLayout==null){
			bigFileLayout = (RelativeLayout) view.findViewById(R.id.big_file_layout);
		}
		return bigFileLayout;
	}
	public TextView getBigFileAttachmentDesc() {
		if(bigFileAttachmentDesc == null){
			bigFileAttachmentDesc = view.findViewById(R.id.big_file_tvAttachmentDesc);
		}
		return bigFileAttachmentDesc;
	}

    public ImageView getCloudFlag(){
		if(cloudFlag==null){
			cloudFlag = (ImageView) view.findViewById(R.id.cloud_file_view);
		}
		return cloudFlag;
	}
	public CheckBox getCheckBoxAttach() {
		if (checkBoxAttach == null) {
			checkBoxAttach = view.findViewById(R.id.checkbox_attach);
		}
		return checkBoxAttach;
	}
	public ImageView getIvAttachmentIco() {
		if(ivAttachmentIco == null){
			ivAttachmentIco = view.findViewById(R.id.ivAttachmentIco);
		}
		return ivAttachmentIco;
	}
	public TextView getTvAttachmentSize() {
		if(tvAttachmentSize == null){
			tvAttachmentSize = view.findViewById(R.id.tvAttachmentSize);
		}
		return tvAttachmentSize;
	}
	/**
	 * Named getProgress rather than after its field. It returns the file transfer bar
	 * progressbar_chat_item_file, which is distinct from the inherited sendProgress bar.
	 */
	public ProgressBar getProgress() {
		if(progressBar == null){
			progressBar = view.findViewById(R.id.progressbar_chat_item_file);
		}
		return progressBar;
	}
	public TextView getTvAttachmentDesc() {
		if(tvAttachmentDesc == null){
			tvAttachmentDesc = view.findViewById(R.id.tvAttachmentDesc);
		}
		return tvAttachmentDesc;
	}

	public TextView getTvAttachmentProgress() {
		if(tvAttachmentProgress == null){
			tvAttachmentProgress = view.findViewById(R.id.tvAttachmentProgress);
		}
		return tvAttachmentProgress;
	}

	/**
	 * Typed as RelativeLayout here, while the group assistant holder reads the same
	 * chatContentCell id as a FrameLayout. Each holder must therefore wrap only a layout whose
	 * element matches its type, or the assignment throws ClassCastException.
	 */
	public RelativeLayout getChatContentCell() {
		if(chatContentCell == null){
			chatContentCell = view.findViewById(R.id.chatContentCell);
		}
		return chatContentCell;
	}

	public RelativeLayout getChatitemrl(){
		if(chatitem_rl==null){
			chatitem_rl = view.findViewById(R.id.ChatItem_rl);
		}
		return chatitem_rl;
	}
	public LinearLayout  getChatitemly(){
		if(chatitem_ly==null){
			chatitem_ly = view.findViewById(R.id.ChatItem_ly);
		}
		return chatitem_ly;
	}

	/**
	 * Finds ivFileDownloadStatus, a different id from the ivDownloadStatus that the group
	 * assistant holder reads.
	 */
	public ImageView getIvFileDowloadStatus (){
		if(ivFileDowloadStatus==null){
			ivFileDowloadStatus = (ImageView) view.findViewById(R.id.ivFileDownloadStatus);
		}
		return ivFileDowloadStatus;
	}

}
