/*
 * Bottom popup holding a single delete button that runs the given listener; it starts disabled and
 * grey, and setCanClick switches it between enabled red and disabled grey.
 */
package com.evlenor.ecloud.schedule.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.evlenor.ecloud.R;

/**
 * 聊天多选时底部的删除菜单，有选中的消息时才能点击删除
 */
public class ChatDeletePopupWindow extends PopupWindow {

	private Button deleteButton;

	public ChatDeletePopupWindow(Context context, View.OnClickListener deleteListener) {
		// Full width and the height of its content, which is the one button.
		super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		deleteButton = new Button(context);
		deleteButton.setText(R.string.delete);
		deleteButton.setGravity(Gravity.CENTER);
		deleteButton.setOnClickListener(deleteListener);
		setContentView(deleteButton);
		// Starting disabled means a tap does nothing until the owner calls setCanClick(true).
		setCanClick(false);
	}

	public void setCanClick(boolean canClick) {
		deleteButton.setEnabled(canClick);
		deleteButton.setTextColor(canClick ? Color.RED : Color.GRAY);
	}
}
