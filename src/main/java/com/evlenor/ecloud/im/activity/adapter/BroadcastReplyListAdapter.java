/*
 * Draws a flattened department tree of broadcast recipients, indenting each row by its tree level.
 * Each row shows a reply count looked up by element id: department rows read the department map
 * and person rows read the user map. The list and both maps are kept as passed in, so the owner
 * changes them and then notifies the adapter.
 */
package com.evlenor.ecloud.im.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evlenor.ecloud.R;
import com.evlenor.ecloud.im.activity.DeptElement;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 广播回复的部门树：部门行显示本部门及下级的回复数，人员行显示本人的回复数
 */
public class BroadcastReplyListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<DeptElement> replyList;
	private HashMap<Integer, Integer> deptReply;
	private HashMap<Integer, Integer> userReply;
	private int indent;

	public BroadcastReplyListAdapter(Context context, ArrayList<DeptElement> replyList,
			HashMap<Integer, Integer> deptReply, HashMap<Integer, Integer> userReply) {
		this.inflater = LayoutInflater.from(context);
		this.replyList = replyList;
		this.deptReply = deptReply;
		this.userReply = userReply;
		// One indentation step is 20 dp converted to pixels.
		this.indent = (int) (20 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public int getCount() {
		return replyList.size();
	}

	@Override
	public Object getItem(int position) {
		return replyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.broadcast_reply_list_item, parent, false);
		}
		DeptElement element = replyList.get(position);
		TextView name = (TextView) convertView.findViewById(R.id.reply_item_name);
		TextView count = (TextView) convertView.findViewById(R.id.reply_item_count);
		// Level 0 already gets one step, so a level-2 row at density 2.0 is padded 40 × 3 = 120 px
		// from the left. The other paddings are carried over from the recycled view.
		convertView.setPadding(indent * (element.getElementLevel() + 1), convertView.getPaddingTop(),
				convertView.getPaddingRight(), convertView.getPaddingBottom());
		Integer replies;
		if (element.getElementType() == DeptElement.DEPT_TYPE) {
			name.setText((element.isFold() ? "- " : "+ ") + element.getTitle());
			replies = deptReply.get(element.getId());
		} else {
			name.setText(element.getTitle());
			replies = userReply.get(element.getId());
		}
		// A missing map entry counts as zero, which shows the no-reply text instead of a count.
		int n = replies == null ? 0 : replies;
		count.setText(n > 0 ? String.format(convertView.getResources().getString(R.string.broadcast_reply_count), n)
				: convertView.getResources().getString(R.string.broadcast_no_reply));
		return convertView;
	}
}
