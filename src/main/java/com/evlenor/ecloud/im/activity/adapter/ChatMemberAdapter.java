/*
 * Shows a tree of department and person elements with checkboxes for picking chat members,
 * indenting each row by its level. Department rows show a fold icon. Person rows show a status or
 * leave icon, and rows whose id is already in memberids show no checkbox. Every checkbox click
 * goes through checkBoxOnClick. Before accepting a new check it asks the listener's isMaxUser. It
 * then stores the state on the element and reports the change to the listener's onClick.
 */
package com.evlenor.ecloud.im.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.im.activity.DeptElement;
import com.evlenor.ecloud.utils.ImageUtil;

import java.util.ArrayList;
import java.util.HashSet;

public class ChatMemberAdapter extends ArrayAdapter<DeptElement> {

	private LayoutInflater mInflater;
	/**
	 * Ids of people already in the chat; their rows hide the checkbox. The set passed to the
	 * constructor is kept as is, so later changes by the caller show on the next bind.
	 */
	private HashSet<Integer> memberids;
	private ElementClickListener listener;

	public ChatMemberAdapter(Context context, ArrayList<DeptElement> data, ElementClickListener listener, HashSet<Integer> memberids) {
		super(context, 0, data);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listener = listener;
		this.memberids = memberids;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DeptElement element = getItem(position);
		ChatMemberHolder holder;
		// Rows are recycled through the holder kept in the view's tag, so every property one
		// branch changes must be set again on each bind.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.im_chat_addmember_item, null);
			holder = new ChatMemberHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ChatMemberHolder) convertView.getTag();
		}
		holder.chk.setChecked(element.isChecked());
		// The element rides on the checkbox tag so the single shared click listener can tell which
		// element was toggled.
		holder.chk.setTag(element);
		holder.chk.setOnClickListener(checkBoxOnClick);
		holder.title.setText(element.getTitle());
		// Reset on each bind because a recycled row may have come from a person in memberids,
		// whose checkbox was set GONE.
		holder.chk.setVisibility(View.VISIBLE);
		
		// 部门节点
		if (element.getElementType() == 0) {
			if (element.isFold()) {
				holder.icon.setImageResource(R.drawable.expand);
			} else {
				holder.icon.setImageResource(R.drawable.normal);
			}
			// Indent is 30 pixels per level, so a level-2 element gets a left padding of 60.
			holder.deptDiv.setPadding(element.getElementLevel()*30, holder.deptDiv.getPaddingTop(), holder.deptDiv.getPaddingRight(), holder.deptDiv.getPaddingBottom());
			holder.title.setPadding(0, holder.title.getPaddingTop(), holder.title.getPaddingRight(), holder.title.getPaddingBottom());
			
			// Level 0 gets the first background; level 1 and deeper get the second.
			if (element.getElementLevel() == 0) {
				convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_1);
			} else {
				convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_2);
			}

		} else {
			if(memberids.contains(element.getId())) {
				holder.chk.setVisibility(View.GONE);
			}
			// Starts from the status icon for this user. An online type of 2 replaces it with a
			// leave icon: sex 0 gets the lady icon, and any other value gets the man icon.
			int resid = ImageUtil.getUserStatusRes(element.getId(), element.getSex());
			//增加用户离职逻辑
			boolean leaveBoolean = ECloudApp.i().getUserOnLineType(element.getId())==2?true:false;
			if(leaveBoolean){
				if(element.getSex() == 0){
					resid = R.drawable.lady_leave;
				}else{
					resid = R.drawable.man_leave;
				}
			}

			holder.icon.setImageResource(resid);
			
			holder.deptDiv.setPadding(element.getElementLevel()*30, holder.deptDiv.getPaddingTop(), holder.deptDiv.getPaddingRight(), holder.deptDiv.getPaddingBottom());
			// Person titles get a left padding of 10, where department titles get 0.
			holder.title.setPadding(10, holder.title.getPaddingTop(), holder.title.getPaddingRight(), holder.title.getPaddingBottom());

			convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_3);
		}
		
		return convertView;
	}

	/**
	 * One listener instance is shared by all rows; it reads the element back from the checkbox
	 * tag.
	 */
	private final View.OnClickListener checkBoxOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CheckBox chk = (CheckBox) v;
			DeptElement element = (DeptElement) chk.getTag();
			// The checkbox has already toggled when onClick runs, so isChecked holds the new
			// state.
			boolean isChecked = chk.isChecked();
			//有人数限制的设计
			if (isChecked) {
				boolean isMax = ChatMemberAdapter.this.listener.isMaxUser(element);
				if(isMax) {
					// A new check that isMaxUser rejects is undone on the box and is neither
					// stored nor reported.
					chk.setChecked(false);
					return;
				}
			}
			// Only a real change is stored and reported, so the listener gets no event when the
			// box already matches the element.
			if(isChecked != element.isChecked()) {
				element.setChecked(chk.isChecked());
				ChatMemberAdapter.this.listener.onClick(element, chk.isChecked());
			}
		}
	};

	/**
	 * Implemented by the owner of the selection. isMaxUser is consulted before a check is
	 * accepted, and onClick is called after each accepted change.
	 */
	public static interface ElementClickListener {
		public void onClick(DeptElement element, boolean isChecked);
		//标示是不是超过人数限制的用户
		boolean isMaxUser(DeptElement element);
	}

}
