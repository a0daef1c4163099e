/*
 * Builds a confirmation-style dialog from an inflated layout with a title, a content text and up
 * to two buttons. Callers fill a Builder through chained setters, then build() creates the dialog,
 * whose constructor reads each option from the builder and hides any part left unset. Each button
 * runs its optional listener and then dismisses the dialog through the reference the builder
 * stored in build(), so the buttons work only for a dialog made that way.
 */
package com.evlenor.ecloud.im.collection;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evlenor.ecloud.R;

public class ChooseDialog extends BaseDialog {
	private TextView mContentView;
	private Button mNegativeBtn;
	private Button mPositiveBtn;
	private TextView mTitleView;
	private View mView;

	/**
	 * The view fields used here must already be assigned by initView by the time super returns; a
	 * null or empty title hides the title row instead of leaving a blank one.
	 */
	public ChooseDialog(final Builder builder) {
		super(builder.mContext);
		if (!TextUtils.isEmpty(builder.mTitle))
			mTitleView.setText(builder.mTitle);
		else {
			mTitleView.setVisibility(View.GONE);
		}
		// A button that was never requested is hidden.
		if (builder.isPositiveVisible) {
			mPositiveBtn.setText(builder.mPositiveText);
			mPositiveBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (builder.mActionListener != null)
						builder.mActionListener.onClick();
					// The listener runs before dismiss, so it sees the dialog still showing;
					// mDialog is set only in build(), which is why the dialog has to come from the
					// builder.
					builder.mDialog.dismiss();
				}
			});
		} else {
			mPositiveBtn.setVisibility(View.GONE);
		}
		if (builder.isNegativeVisible) {

			mNegativeBtn.setText(builder.mNegativeText);
			mNegativeBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (builder.mCancelListener != null)
						builder.mCancelListener.onClick();
					// Cancel keeps the same order as the positive button: listener first, then
					// dismiss.
					builder.mDialog.dismiss();
				}
			});
		} else {
			mNegativeBtn.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(builder.mContentText))
			mContentView.setText(builder.mContentText);
		else {
			mContentView.setVisibility(View.GONE);
		}
		// Only positive values are applied; 0, the builder default, keeps whatever gravity the
		// layout declares.
		if (builder.mContentGravity > 0)
			mContentView.setGravity(builder.mContentGravity);
	}

	@Override
	protected View initView() {

		// Inflated without a parent, so the root's layout params are not applied here; the lookups
		// below fill the fields the constructor configures.
		mView = mInflater.inflate(R.layout.dialog_collection, null);
		mTitleView = (TextView) mView.findViewById(R.id.tv_dialog_title);
		mPositiveBtn = (Button) mView.findViewById(R.id.btn_dialog_action);
		mNegativeBtn = (Button) mView.findViewById(R.id.btn_dialog_cancel);
		mContentView = (TextView) mView.findViewById(R.id.tv_dialog_content);
		return mView;
	}

	/**
	 * Collects dialog options; each setter returns the builder for chaining, and the int overloads
	 * resolve string resources through the context.
	 */
	public static class Builder {
		private BaseDialog.BaseDialogClickListener.OnActiconListener mActionListener;
		private BaseDialog.BaseDialogClickListener.OnCancelListener mCancelListener;
		private int mContentGravity;
		private CharSequence mContentText;
		private ChooseDialog mDialog;
		private CharSequence mNegativeText;
		private CharSequence mPositiveText;
		private CharSequence mTitle;
		private final Context mContext;
		/**
		 * Buttons stay hidden unless their setter is called, and those setters set the flag even
		 * when the text or listener is null.
		 */
		private boolean isNegativeVisible = false;
		private boolean isPositiveVisible = false;

		public Builder(Context context) {
			this.mContext = context;
		}

		private String getString(int id) {
			return this.mContext.getResources().getString(id);
		}

		public Builder setTitle(CharSequence text) {
			this.mTitle = text;
			return this;
		}

		public Builder setContent(CharSequence text) {
			this.mContentText = text;
			return this;
		}

		public Builder setContentGravity(int gravity) {
			this.mContentGravity = gravity;
			return this;
		}

		public Builder setNegativeBtn(CharSequence text, BaseDialog.BaseDialogClickListener.OnCancelListener listener) {

			this.mNegativeText = text;
			this.mCancelListener = listener;
			this.isNegativeVisible = true;
			return this;
		}

		public Builder setPositiveBtn(CharSequence text, BaseDialog.BaseDialogClickListener.OnActiconListener listener) {
			this.mPositiveText = text;
			this.mActionListener = listener;
			this.isPositiveVisible = true;
			return this;
		}

		public Builder setPositiveBtn(int id, BaseDialog.BaseDialogClickListener.OnActiconListener listener) {
			this.mPositiveText = getString(id);
			this.mActionListener = listener;
			this.isPositiveVisible = true;
			return this;
		}

		public Builder setTitle(int id) {
			this.mTitle = getString(id);
			return this;
		}

		public Builder setContent(int id) {
			this.mContentText = getString(id);
			return this;
		}

		public Builder setNegativeBtn(int id, BaseDialog.BaseDialogClickListener.OnCancelListener listener) {

			this.mNegativeText = getString(id);
			this.mCancelListener = listener;
			this.isNegativeVisible = true;
			return this;
		}

		/**
		 * The stored dialog is read by the button handlers at click time, so calling build() again
		 * makes earlier dialogs' buttons dismiss the newest one.
		 */
		public BaseDialog build() {
			this.mDialog = new ChooseDialog(this);
			return this.mDialog;
		}

	}
}
