/*
 * Feeds a list of menu titles to a list view, one text row per title, with a divider under every
 * row except the last.
 */
package com.evlenor.ecloud.im.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evlenor.ecloud.R;

import java.util.ArrayList;

public class ChatLongClickMenuAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	private ArrayList<String> chat_menus;

	public ChatLongClickMenuAdapter(Context context, ArrayList<String> chat_menus) {
		inflater = LayoutInflater.from(context);
		this.chat_menus = chat_menus;
	}

	@Override
	public int getCount() {
		return chat_menus.size();
	}

	@Override
	public Object getItem(int position) {
		return chat_menus.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		String title = chat_menus.get(position);
		// Inflates a new row on each call rather than reusing the passed-in view, so no divider
		// visibility carries over from another position.
		View itemView = inflater.inflate(R.layout.im_dialog_list_item, null);
		TextView dialog_list_item_tv = (TextView) itemView.findViewById(R.id.dialog_list_item_tv);
		View view_divider = itemView.findViewById(R.id.view_divider);
		dialog_list_item_tv.setText(title);
		// Only the last row hides its divider. With three titles, position 2 gets INVISIBLE and
		// positions 0 and 1 get VISIBLE. INVISIBLE still keeps the divider's layout space.
		if(position == getCount()-1){
			view_divider.setVisibility(View.INVISIBLE);
		}else{
			view_divider.setVisibility(View.VISIBLE);
		}
		return itemView;
	}
}
