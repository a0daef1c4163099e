/*
 * Single-line text field that reports a search through OnSearchClickListener when the Enter key is
 * released or the keyboard's Search action fires. The constructor registers the view as both its
 * own key listener and editor-action listener, so replacing either from outside removes that path.
 */
package com.briroza.platform.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 搜索输入框：按回车或键盘上的搜索键时回调 OnSearchClickListener
 */
public class IconCenterEditText extends EditText implements View.OnKeyListener, TextView.OnEditorActionListener {

	private OnSearchClickListener listener;

	public interface OnSearchClickListener {
		void onSearchClick(View view);
	}

	public IconCenterEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A single-line field lets the keyboard show the Search action instead of a newline key.
		setSingleLine(true);
		setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		setOnKeyListener(this);
		setOnEditorActionListener(this);
	}

	public void setOnSearchClickListener(OnSearchClickListener listener) {
		this.listener = listener;
	}

	/**
	 * 清空内容并退出输入状态
	 */
	public void reset() {
		setText("");
		clearFocus();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Acts on key release only, so one press gives one callback; the press itself returns
		// false and is left to default handling.
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
			if (listener != null) {
				listener.onSearchClick(v);
			}
			// Consumed even without a listener, so no default Enter action follows.
			return true;
		}
		return false;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Other editor actions are left to default handling.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			if (listener != null) {
				listener.onSearchClick(v);
			}
			return true;
		}
		return false;
	}
}
