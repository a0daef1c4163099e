/*
 * Builds the cells of the chat toolbar menu, one cell per title string in the supplied list. Each
 * cell shows its title and gets an icon background chosen by comparing the title with the
 * arrays_menu_chat string-array resource. Every call to getView inflates a fresh cell.
 */
package com.evlenor.ecloud.im.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evlenor.ecloud.R;

import java.util.ArrayList;

/**
 * 聊天界面底部工具菜单（图片、相机、视频等）按钮的适配器
 */
public class ChatMenuAdapter extends BaseAdapter {
	/**
	 * Titles actually shown, in display order; the count, items and views all come from this list.
	 */
	private ArrayList<String> chat_menus;
	private LayoutInflater inflater;
	/**
	 * Reference titles loaded from resources; entries 0 to 6 map by position to the picture,
	 * camera, video, receipt, location, cloud-disk and collection icons.
	 */
	private String[] buttom_menus_array;

	public ChatMenuAdapter(Context context, ArrayList<String> chat_menus) {
		inflater = LayoutInflater.from(context);
		this.chat_menus = chat_menus;
		buttom_menus_array = context.getResources().getStringArray(
				R.array.arrays_menu_chat);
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

		// The position doubles as the id, so ids follow the current order of the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String title = chat_menus.get(position);
		// convertView is not reused, so each call inflates and returns a new cell.
		View itemView = inflater.inflate(R.layout.im_chat_menu_item, null);
		FrameLayout menuView = (FrameLayout) itemView.findViewById(R.id.menu_iv);
		TextView titleView = (TextView) itemView.findViewById(R.id.title_tv);
		titleView.setText(title);

		// The chain compares against entries 0 to 6 in order and stops at the first equal one. A
		// title matching none of them keeps the layout's default background.
		if (title.equals(buttom_menus_array[0])) {
			menuView.setBackgroundResource(R.drawable.chat_picture_icon_selector);	
		} else if (title.equals(buttom_menus_array[1])) {
			menuView.setBackgroundResource(R.drawable.chat_camera_icon_selector);	
		} else if (title.equals(buttom_menus_array[2])) {
			menuView.setBackgroundResource(R.drawable.chat_video_icon_selector);	
		} else if (title.equals(buttom_menus_array[3])) {
			menuView.setBackgroundResource(R.drawable.chat_receipt_icon_selector);	
		} else if (title.equals(buttom_menus_array[4])) {
			menuView.setBackgroundResource(R.drawable.chat_location_icon_selector);	
		} else if (title.equals(buttom_menus_array[5])) {
			menuView.setBackgroundResource(R.drawable.cloud_disk_icon_selector);	
		} else if (title.equals(buttom_menus_array[6])) {
			menuView.setBackgroundResource(R.drawable.chat_collection_icon_selector);
		}
		return itemView;
	}

}
