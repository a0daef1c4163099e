/*
 * Adapts a list of SelectItemHolder objects to the platform's single-choice row, one row per
 * holder in list order, showing its title and a tick when getSelected is true. The adapter keeps
 * the caller's list reference, so the caller changes selection flags in that list and then
 * notifies the adapter.
 */
package com.evlenor.ecloud.ec.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.evlenor.ecloud.ec.activity.adapter.holder.SelectItemHolder;

import java.util.ArrayList;

/**
 * 单选列表：选中的一项带勾
 */
public class SelectListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<SelectItemHolder> listData;

	public SelectListAdapter(Context context, ArrayList<SelectItemHolder> listData) {
		this.inflater = LayoutInflater.from(context);
		this.listData = listData;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled rows are reused as they are; this layout's root is a CheckedTextView, which
			// the cast below relies on.
			convertView = inflater.inflate(android.R.layout.simple_list_item_single_choice, parent, false);
		}
		SelectItemHolder holder = listData.get(position);
		CheckedTextView view = (CheckedTextView) convertView;
		view.setText(holder.getTitle());
		// Set on every call, so a recycled row never keeps the tick of the item it showed before.
		view.setChecked(holder.getSelected());
		return convertView;
	}
}
