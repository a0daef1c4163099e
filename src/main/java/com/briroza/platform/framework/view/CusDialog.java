/*
 * Builds a plain two-button dialog in code and shows it at once. Every show method goes through
 * build, which replaces the dialog and view fields, so the setters only work after a show call and
 * act on the latest dialog. Cancel dismisses unless its handler is replaced; confirm has no action
 * until one is set, except in the cancel-reason variant, which checks the reason and passes it to
 * ActivityCancelListener.
 */
package com.briroza.platform.framework.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 通用提示框：一段提示文字加“取消/确定”两个按钮；取消活动时另有填写原因的输入框
 */
public class CusDialog {

	private Context context;
	/**
	 * Replaced on every build, so dismiss only reaches the most recent dialog.
	 */
	private Dialog dialog;
	private TextView messageView;
	private TextView cancelView;
	private TextView confirmView;
	/**
	 * Created only by the reason variant; otherwise null or left over from an earlier build.
	 */
	private EditText reasonView;
	private ActivityCancelListener activityCancelListener;

	/**
	 * 取消活动时填写的原因
	 */
	public interface ActivityCancelListener {
		void onReason(String reason);
	}

	public CusDialog(Context context) {
		this.context = context;
	}

	/**
	 * 确认框
	 */
	public void showCustomDialog() {
		build("确定", false);
	}

	/**
	 * 转发等操作的确认框
	 */
	public void showCustomVersionDialog() {
		build("发送", false);
	}

	/**
	 * 取消活动的原因框：确定时把原因交给 ActivityCancelListener
	 */
	public void initActivityCancelDialog() {
		// build has already shown the dialog; the message and confirm handler set next still apply
		// to the visible views.
		build("确定", true);
		messageView.setText("请填写取消原因");
		confirmView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed, so input of only spaces counts as empty.
				String reason = reasonView.getText().toString().trim();
				if (TextUtils.isEmpty(reason)) {
					// Shows the error on the field and keeps the dialog open.
					reasonView.setError("请填写取消原因");
					return;
				}
				if (activityCancelListener != null) {
					activityCancelListener.onReason(reason);
				}
				// Dismissed whether or not a listener was set; with no listener the reason is
				// dropped.
				dismiss();
			}
		});
	}

	private void build(String confirmText, boolean withReason) {
		// A new Dialog every time; an earlier one still showing is not dismissed here.
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		messageView = new TextView(context);
		messageView.setTextColor(Color.DKGRAY);
		messageView.setGravity(Gravity.CENTER);
		messageView.setPadding(40, 40, 40, 30);
		root.addView(messageView);
		if (withReason) {
			reasonView = new EditText(context);
			reasonView.setHint("取消原因");
			root.addView(reasonView);
		}
		LinearLayout buttons = new LinearLayout(context);
		cancelView = createButton("取消", Color.GRAY);
		confirmView = createButton(confirmText, Color.parseColor("#44A2FF"));
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Zero width with equal weight gives each button half the row.
		buttons.addView(cancelView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(confirmView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		dialog.setContentView(root);
		// Shown during build, before any setter has run.
		dialog.show();
	}

	private TextView createButton(String text, int color) {
		TextView button = new TextView(context);
		button.setText(text);
		button.setTextColor(color);
		button.setGravity(Gravity.CENTER);
		button.setPadding(0, 30, 0, 30);
		return button;
	}

	/**
	 * 提示文字
	 */
	public void setWebDialog(String message) {
		// Needs a prior show call, because messageView is only created in build.
		messageView.setText(message);
	}

	public void setConfirmClickListener(View.OnClickListener listener) {
		// Replaces any handler, including the reason check installed by initActivityCancelDialog.
		confirmView.setOnClickListener(listener);
	}

	public void setCancleClickListener(View.OnClickListener listener) {
		// Replaces the default dismiss, so a custom handler must call dismiss itself to close the
		// dialog.
		cancelView.setOnClickListener(listener);
	}

	/**
	 * Read at click time, so it may be set before or after initActivityCancelDialog.
	 */
	public void setActivityCancelListener(ActivityCancelListener listener) {
		this.activityCancelListener = listener;
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
