/*
 * Builds a bottom-anchored dialog with one text row per action and shows it. A tapped row reports
 * its constant to the callback and then closes the dialog. The dialog is returned already showing,
 * so the caller can dismiss it.
 */
package com.evlenor.ecloud.im.collection;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlenor.ecloud.R;

/**
 * 收藏详情底部的操作菜单：删除（0）、转发（2），取消（1）
 */
public class ActionSheet {
	/**
	 * These values go to OnActionSheetSelected.onClick. On screen the rows appear as DELETE,
	 * FORWARD, CANCEL, not in numeric order.
	 */
	public static final int DELETE = 0;
	public static final int CANCEL = 1;
	public static final int FORWARD = 2;

	public interface OnActionSheetSelected {
		void onClick(int whichButton);
	}

	/**
	 * cancelListener fires on back or an outside touch. Tapping the Cancel row goes through
	 * actionSheetSelected with CANCEL instead.
	 */
	public static Dialog showSheet(Context context, final OnActionSheetSelected actionSheetSelected,
			DialogInterface.OnCancelListener cancelListener, int id) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(0xFFFFFFFF);
		// buttons and titles are parallel arrays paired by index, so they must stay the same
		// length and order.
		int[] buttons = {DELETE, FORWARD, CANCEL};
		int[] titles = {R.string.chat_delete_lable, R.string.forwarding, R.string.cancel};
		for (int i = 0; i < buttons.length; i++) {
			final int which = buttons[i];
			TextView item = new TextView(context);
			item.setText(titles[i]);
			item.setGravity(Gravity.CENTER);
			item.setPadding(0, 32, 0, 32);
			item.setTextColor(which == DELETE ? 0xFFE8554E : 0xFF333333);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The callback runs before the dismiss, while the dialog is still showing.
					actionSheetSelected.onClick(which);
					dialog.dismiss();
				}
			});
			layout.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		dialog.setContentView(layout);
		dialog.setOnCancelListener(cancelListener);
		dialog.setCanceledOnTouchOutside(true);
		// The window can be null. When it exists, bottom gravity and full width are what make the
		// dialog sit as a sheet at the bottom of the screen.
		Window window = dialog.getWindow();
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		dialog.show();
		return dialog;
	}
}
