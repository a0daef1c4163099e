/*
 * Turns a list of MyMenuModel entries into menu rows, each with a name, an optional icon and an
 * unread badge.
 */
package com.evlenor.ecloud.im.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlenor.ecloud.R;
import com.evlenor.ecloud.model.MyMenuModel;

import java.util.ArrayList;

public class MyMenuAdapter extends BaseAdapter {
	private ArrayList<MyMenuModel> my_menus;
	private LayoutInflater inflater;

	public MyMenuAdapter(Context context, ArrayList<MyMenuModel> menus) {
		this.inflater = LayoutInflater.from(context);
		this.my_menus = menus;
	}

	@Override
	public int getCount() {
		// Size and items come straight from the list passed in, so changes to it show after
		// notifyDataSetChanged.
		return my_menus.size();
	}

	@Override
	public Object getItem(int position) {
		return my_menus.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyMenuModel myMenu = my_menus.get(position);

		// Each call inflates a new row, and convertView is not reused.
		View view = inflater.inflate(R.layout.im_my_menu_item, null);

		ImageView menu_pic_iv = (ImageView) view
				.findViewById(R.id.menu_pic_iv);
		TextView title_tv = (TextView) view.findViewById(R.id.title_tv);
		TextView unread_tv = (TextView) view.findViewById(R.id.unread_tv);

		ImageView iv_edit_icon = (ImageView) view.findViewById(R.id.iv_edit_icon);

		title_tv.setText(myMenu.getMenuName());
		// An icon resource of 0 means no icon: the image keeps its layout default and the edit
		// icon is hidden.
		if (myMenu.getIconRes() != 0) {
			menu_pic_iv.setImageResource(myMenu.getIconRes());
		} else {
			iv_edit_icon.setVisibility(View.GONE);
		}


		// The badge appears only for a positive count; for example, 3 shows '3' and 0 hides it.
		if (myMenu.getUnReadCount() > 0) {
			unread_tv.setVisibility(View.VISIBLE);
			unread_tv.setText(String.valueOf(myMenu.getUnReadCount()));
		} else {
			unread_tv.setVisibility(View.GONE);
		}
				
		return view;
	}

}
