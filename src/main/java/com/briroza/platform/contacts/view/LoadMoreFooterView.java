/*
 * Pull-to-refresh prompt for contacts sync. PtrFrameLayout calls the PtrUIHandler methods as the
 * pull progresses, and each one swaps the text between the pull, release, syncing and done
 * prompts.
 */
package com.briroza.platform.contacts.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.briroza.platform.contacts.R;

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
		// setPadding takes pixels, so the 30 top and bottom are not scaled by screen density.
		setPadding(0, 30, 0, 30);
		setText(R.string.contacts_pull_to_sync);
	}

	@Override
	public void onUIReset(PtrFrameLayout frame) {
		setText(R.string.contacts_pull_to_sync);
	}

	@Override
	public void onUIRefreshPrepare(PtrFrameLayout frame) {
		setText(R.string.contacts_pull_to_sync);
	}

	@Override
	public void onUIRefreshBegin(PtrFrameLayout frame) {
		setText(R.string.sync_tip);
	}

	@Override
	public void onUIRefreshComplete(PtrFrameLayout frame) {
		setText(R.string.contacts_sync_done);
	}

	@Override
	public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
		// Acts only while the finger is down in the prepare state: past the refresh offset it asks
		// the user to release, and pulling back below reverts to the pull prompt.
		if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
			setText(ptrIndicator.isOverOffsetToRefresh() ? R.string.contacts_release_to_sync : R.string.contacts_pull_to_sync);
		}
	}
}
