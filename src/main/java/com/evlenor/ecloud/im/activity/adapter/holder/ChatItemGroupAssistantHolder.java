/*
 * Extends the common chat row holder with the widgets of a group invitation row: the invitation
 * texts, an operation block with three action buttons, a result text, and receipt, download and
 * loading indicators. Every getter does one findViewById on the first call and caches the widget,
 * so a reused row pays for each search only once. The inherited getters still reach base widgets
 * such as the date and avatar.
 */
package com.evlenor.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlenor.ecloud.R;

public class ChatItemGroupAssistantHolder extends ChatItemHolder {

	/**
	 * FrameLayout here, though the attachment holder reads chatContentCell as a RelativeLayout. If
	 * this holder wraps the wrong row layout, the first getChatContentCell call throws
	 * ClassCastException.
	 */
	private FrameLayout chatContentCell;
	private ProgressBar ivloadingBar;
	private ImageView ivReceipt;
	private ImageView ivDownloadStatus;
	private LinearLayout chatitem_ly;
	private RelativeLayout chatitem_rl;
	private TextView group_name_tv;
	private TextView inviter_tv;
	private TextView invitee_tv;
	private TextView inviting_reasons_tv;
	/**
	 * Declared as a RelativeLayout despite its _ll name. The generic findViewById infers that
	 * type, so the layout element must be a RelativeLayout.
	 */
	private RelativeLayout group_operation_ll;
	private Button agree_btn;
	private Button refuse_btn;
	private Button ignore_btn;
	private TextView result_tv;
	private TextView invite_title_tv;

	public ChatItemGroupAssistantHolder(View convertView) {
		super(convertView);
	}

	public ImageView getIvReceipt() {
		if(ivReceipt == null){
			ivReceipt = view.findViewById(R.id.ivReceipt);
		}
		return ivReceipt;
	}

	public ImageView getIvDownloadStatus() {
		if(ivDownloadStatus == null){
			ivDownloadStatus = view.findViewById(R.id.ivDownloadStatus);
		}
		return ivDownloadStatus;
	}

	/**
	 * The loading bar here is ivloadingBar. It is separate from the inherited sendProgress and
	 * from the attachment holder's transfer bar.
	 */
	public ProgressBar getIvloadingBar() {
		if(ivloadingBar == null){
			ivloadingBar = view.findViewById(R.id.ivloadingBar);
		}
		return ivloadingBar;
		}

	public FrameLayout getChatContentCell() {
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

	public TextView getGroupNameTv() {
		if (group_name_tv == null) {
			group_name_tv = view.findViewById(R.id.group_name_tv);
		}
		return group_name_tv;
	}

	public TextView getInviterTv() {
		if (inviter_tv == null) {
			inviter_tv = view.findViewById(R.id.inviter_tv);
		}
		return inviter_tv;
	}

	public TextView getInviteeTv() {
		if (invitee_tv == null) {
			invitee_tv = view.findViewById(R.id.invitee_tv);
		}
		return invitee_tv;
	}

	public TextView getInvitingReasonsTv() {
		if (inviting_reasons_tv == null) {
			inviting_reasons_tv = view.findViewById(R.id.inviting_reasons_tv);
		}
		return inviting_reasons_tv;
	}

	public RelativeLayout getGroupOperationLl() {
		if (group_operation_ll == null){
			group_operation_ll = view.findViewById(R.id.group_operation_ll);
		}
		return group_operation_ll;
	}

	/**
	 * The three operation getters cast explicitly to Button, so the agree, refuse and ignore
	 * elements must be Buttons or Button subclasses.
	 */
	public Button getOperationAgreeBtn() {
		if (agree_btn==null){
			agree_btn = (Button) view.findViewById(R.id.agree_btn);
		}
		return agree_btn;
	}

	public Button getOperationRefuseBtn() {
		if (refuse_btn==null){
			refuse_btn = (Button) view.findViewById(R.id.refuse_btn);
		}
		return refuse_btn;
	}

	public Button getOperationIgnoreBtn() {
		if (ignore_btn==null){
			ignore_btn = (Button) view.findViewById(R.id.ignore_btn);
		}
		return ignore_btn;
	}

	/**
	 * The result text comes from operation_result_tv. The getter and field names differ from the
	 * id, so search the layout by id, not by name.
	 */
	public TextView getOperationResultText() {
		if (result_tv == null){
			result_tv = view.findViewById(R.id.operation_result_tv);
		}
		return result_tv;
	}

	public TextView getInviteTitle() {
		if (invite_title_tv == null){
			invite_title_tv = view.findViewById(R.id.invite_in_group_title);
		}
		return invite_title_tv;
	}

}
