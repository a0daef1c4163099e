/*
 * Builds a full-width bottom popup from a layout with three buttons. The caller's listener handles
 * the take-photo and pick-photo buttons, and cancel only dismisses the popup.
 */
package com.briroza.platform.framework.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.briroza.platform.common.R;

/**
 * 选择图片的底部弹窗：拍照、从相册选择、取消
 */
public class SelectPicPopup extends PopupWindow {

	public SelectPicPopup(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		View menuView = LayoutInflater.from(context).inflate(R.layout.popup_select_pic, null);
		// Both buttons share the caller's listener, so that listener must tell them apart by the
		// clicked view's id. It must also dismiss the popup itself if it wants it closed.
		menuView.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
		menuView.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
		menuView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(menuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Making the popup focusable lets it take key events, such as back, while it is shown.
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}
}
