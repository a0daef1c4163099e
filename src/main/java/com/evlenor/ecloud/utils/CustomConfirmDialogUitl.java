package com.evlenor.ecloud.utils;

import android.content.Context;

import com.evlenor.ecloud.R;
import com.evlenor.ecloud.utils.action.IAction;

/**
 * 该类主要是用来监听提示按钮
 */
public class CustomConfirmDialogUitl {

	/**
	 * 设置只有确定，没有取消按钮的对话框,默认能够取消
	 * @param context
	 * @param msg
	 */
	public static void showConfirmDialog(Context context, String msg) {
		// With no action, pressing OK only dismisses the dialog.
		showConfirmDialog(context, msg, null);
	}

	/**
	 * 设置只有确定，没有取消按钮的对话框,不能通过返回键取消
	 * @param context
	 * @param msg
	 * @param ok_text
	 */
	public static void showConfirmDialogText(Context context, String msg, String ok_text) {
		showConfirmDialog(context, msg, ok_text, null, false);
	}

	/**
	 * 设置只有确定，没有取消按钮的对话框,默认能够取消
	 * @param context
	 * @param msg
	 * @param action
	 */
	public static void showConfirmDialog(Context context, String msg, IAction action) {
		showConfirmDialog(context, msg, action, true);
	}

	/**
	 * 设置只有确定，没有取消按钮的对话框
	 * true 是否能够通过返回键取消，false 不能取消
	 * @param context
	 * @param msg
	 * @param action
	 * @param cancelable
	 */
	public static void showConfirmDialog(Context context, String msg, IAction action, boolean cancelable) {
		showConfirmDialog(context, msg, "", action, cancelable);
	}

	/**
	 * true 是否能够通过返回键取消，false 不能取消
	 * 设置只有确定，没有取消按钮的对话框
	 * @param context
	 * @param msg
	 * @param ok_text
	 * @param action
	 * @param cancelable
	 */
	public static void showConfirmDialog(Context context, String msg, String ok_text, final IAction action, boolean cancelable) {
		CustomConfirmDialogNoTitle.Builder mbuilder = new CustomConfirmDialogNoTitle.Builder(context);
		// The title is always R.string.hint. Any msg that fails ValidUtils.isValid leaves the
		// message unset.
		mbuilder.setTitle(context.getResources().getString(R.string.hint));
		if (ValidUtils.isValid(msg)) {
			mbuilder.setMessage(msg);
		}
		// When ok_text fails ValidUtils.isValid, the button shows R.string.button_ok instead.
		mbuilder.setPositiveButton(ValidUtils.isValid(ok_text) ? ok_text : context.getResources().getString(R.string.button_ok), (dialog, which) -> {
				// The dialog is dismissed before the action runs, and it is dismissed even when
				// the action is null.
				dialog.dismiss();
				if (action != null) {
					action.invoke();
				}
		});
		mbuilder.setCancelable(cancelable).create().show();
	}

}
