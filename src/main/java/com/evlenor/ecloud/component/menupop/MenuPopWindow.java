/*
 * Shows a list of menu entries in a popup placed just above a given view as soon as it is
 * constructed, and closes the popup when an entry is tapped.
 */
package com.evlenor.ecloud.component.menupop;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evlenor.ecloud.R;
import com.evlenor.ecloud.expand.platform.MenuSubModel;

import java.util.ArrayList;

public class MenuPopWindow extends PopupWindow {
	private Activity context;
	private ImageView faceView;
	private ArrayList<MenuSubModel.Menu> items;
	private View targetView;
	public MenuPopWindow(ArrayList<MenuSubModel.Menu> items, Activity context, View itemView){
		this.context = context;
		this.items =  items;
			//加载popupWindow的布局样式
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.menupopupwindow, null);
		MenuAdapter searchAdapter = new MenuAdapter(items, context);
		ListView mListView = (ListView) view.findViewById(R.id.lv_menu);
		mListView.setAdapter(searchAdapter);
		// The view is measured with UNSPECIFIED before showing, so the list height is known for
		// placing the window above the anchor.
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		//计算popupWindow显示的xoff和yoff值
		int popupHeight = view.getMeasuredHeight();
		int popupWidth = itemView.getMeasuredWidth();
		PopupWindow mPopupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);
		// The transparent background, together with focus and outside-touchable, lets a tap
		// outside close the window.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		mPopupWindow.setOutsideTouchable(true);
		int[] location = new int[2];
		itemView.getLocationOnScreen(location);
		// Example: an anchor at (100, 800) with width and measured width 200 and a popup height of
		// 300 gives (100, 500), so the popup's bottom meets the anchor's top.
		mPopupWindow.showAtLocation(itemView, Gravity.NO_GRAVITY, location[0] + itemView.getWidth()/2 - popupWidth/2, location[1] - popupHeight);
		mPopupWindow.update();
		
		//响应popupWindow中item的点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int postion, long l) {
				if (mPopupWindow.isShowing()) {
					String text = items.get(postion).getText();
					mPopupWindow.dismiss();
				}
			}
		});
	}
}
