/*
 * A dialog with up to two buttons and no title bar by default. Builder setters only store texts,
 * listeners and the cancelable flag. create() inflates dialog_notitle_layout and applies them: a
 * button, or the title, whose text was never set is hidden, and the body shows either the message
 * or a supplied content view. Builder keeps the dialog it last created, so setDismiss() can close
 * that dialog later.
 */
package com.evlenor.ecloud.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlenor.ecloud.R;

/**
 * 对话框：确定和取消两个按钮
 */

public class CustomDialogNoTitle extends Dialog {

	public CustomDialogNoTitle(Context context, int theme) {
		super(context, theme);
	}

	public CustomDialogNoTitle(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private View contentView;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private String negativeButtonText;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		/**
		 * Set by each create() call, so it always refers to the newest dialog from this builder;
		 * it stays null until create() runs.
		 */
		private Dialog dialog_V;
		private boolean mCancelable = true;

		/**
		 * 设置对话框
		 * @param context
		 */
		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * 设置标题
		 * @param title
		 * @return
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * 设置标题
		 * @param title
		 * @return
		 */
		public Builder setTitle(int title) {
			// The resource must be unstyled text, because getText returns a CharSequence that is
			// cast to String here.
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * 提示问题
		 * @param message
		 * @return
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * 提示问题
		 * @param message
		 * @return
		 */
		public Builder setMessage(int message) {
			this.message = (String) context.getText(message);
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * 点击确定之后触发的监听器
		 * @param positiveButtonText
		 * @param listener
		 * @return
		 */
		public Builder setPositiveButton(int positiveButtonText,
										 DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * 点击确定之后触发的监听器
		 * @param positiveButtonText
		 * @param listener
		 * @return
		 */
		public Builder setPositiveButton(String positiveButtonText,
										 DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * 点击取消之后触发的监听器
		 */
		public Builder setNegativeButton(String negativeButtonText,
										 DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * 设置是否能够取消对话框
		 * @param cancelable
		 * @return
		 */
		public Builder setCancelable(boolean cancelable) {
			this.mCancelable = cancelable;
			return this;
		}
 
		/**
		 * 创建对话框
		 * @return
		 */
		public CustomDialogNoTitle create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			final CustomDialogNoTitle dialog = new CustomDialogNoTitle(context,
					R.style.Dialog);
			
			// mCancelable is read only at this point, so calling setCancelable after create() does
			// not change a dialog that already exists.
			dialog.setCancelable(mCancelable);
			dialog_V = dialog;
			View layout = inflater.inflate(R.layout.dialog_notitle_layout, null);
			TextView title_text = (TextView) layout.findViewById(R.id.title);
			TextView message_text = (TextView) layout.findViewById(R.id.message);
			TextView positiveButton = (TextView) layout.findViewById(R.id.positiveButton);
			TextView negativeButton = (TextView) layout.findViewById(R.id.negativeButton);

			dialog.addContentView(layout, new ViewGroup.LayoutParams(

					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			if (positiveButtonText != null) {
				positiveButton.setText(positiveButtonText);
				
				if (positiveButtonClickListener != null) {
					// The listener receives this dialog and BUTTON_POSITIVE. Nothing here
					// dismisses the dialog, so a listener that wants it closed must call dismiss
					// itself. A button that has text but no listener does nothing when tapped.
					positiveButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							positiveButtonClickListener.onClick(
									dialog, DialogInterface.BUTTON_POSITIVE);
						}
					});
				}
			} else {
				positiveButton.setVisibility(View.GONE);
			}

			if (negativeButtonText != null) {
				negativeButton.setText(negativeButtonText);
				if (negativeButtonClickListener != null) {
					negativeButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							negativeButtonClickListener.onClick(
									dialog, DialogInterface.BUTTON_NEGATIVE);
						}
					});
				}
			} else {
				// With neither button text set, both buttons are gone and the dialog can only be
				// closed through cancel (if cancelable) or setDismiss.
				negativeButton.setVisibility(View.GONE);
			}

			// Both an empty string and null hide the title view; for the message, only null counts
			// as unset.
			if (this.title != null && !this.title.equals("")) {
				title_text.setVisibility(View.VISIBLE);
				title_text.setText(this.title);
			} else {
				title_text.setVisibility(View.GONE);
			}
			// A message takes precedence over a content view. contentView is used only when
			// message is null, and it then replaces every child of R.id.content and fills that
			// container in both directions.
			if (message != null) {
				message_text.setText(message);
			} else if (contentView != null) {
				// if no message set
				// add the contentView to the dialog body
				((LinearLayout) layout.findViewById(R.id.content))
						.removeAllViews();
				((LinearLayout) layout.findViewById(R.id.content))
						.addView(contentView,
								new ViewGroup.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT,
										ViewGroup.LayoutParams.MATCH_PARENT));
			}
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * Closes the dialog from the latest create(); before any create() it does nothing. It
		 * returns the builder, so it can be chained like the setters.
		 */
		public Builder setDismiss() {
			if (dialog_V != null) {
				dialog_V.dismiss();
			}
			return this;
		}

	}

}
