/*
 * List adapter for a range chooser. Each row shows one string from the supplied list, and the
 * check mark is visible only on the row at the selected index. Rows are recycled, so the check
 * visibility is set again on every bind.
 */
package com.evlenor.ecloud.im.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlenor.ecloud.R;

import java.util.ArrayList;

/**
 * 谁可以看：可选范围列表，选中的一项带勾
 */
public class ShareMomentPopAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	private ArrayList<String> data;

	/**
	 * A value of -1 means nothing is checked, because no row position equals it.
	 */
	private int selected = -1;

	public ShareMomentPopAdapter(Context context, ArrayList<String> data) {
		inflater = LayoutInflater.from(context);
		this.data = data;
	}

	/**
	 * Any index is accepted. notifyDataSetChanged rebinds the visible rows, so the check on the
	 * previous row is cleared.
	 */
	public void changeSelected(int position) {
		selected = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(R.layout.share_moment_range_item, parent, false);
		}
		((TextView) view.findViewById(R.id.share_moment_range_name)).setText(data.get(position));
		((ImageView) view.findViewById(R.id.share_moment_range_check))
				.setVisibility(position == selected ? View.VISIBLE : View.INVISIBLE);
		return view;
	}
}
