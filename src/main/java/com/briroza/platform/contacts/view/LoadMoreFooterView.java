package com.briroza.platform.contacts.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * 通讯录下拉同步时的提示头
 */
public class LoadMoreFooterView extends TextView implements PtrUIHandler {

	public LoadMoreFooterView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setPadding(0, 30, 0, 30);
		setText("下拉同步通讯录");
	}

	@Override
	public void onUIReset(PtrFrameLayout frame) {
		setText("下拉同步通讯录");
	}

	@Override
	public void onUIRefreshPrepare(PtrFrameLayout frame) {
		setText("下拉同步通讯录");
	}

	@Override
	public void onUIRefreshBegin(PtrFrameLayout frame) {
		setText("正在同步通讯录…");
	}

	@Override
	public void onUIRefreshComplete(PtrFrameLayout frame) {
		setText("同步完成");
	}

	@Override
	public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
		if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
			setText(ptrIndicator.isOverOffsetToRefresh() ? "松开同步通讯录" : "下拉同步通讯录");
		}
	}
}
