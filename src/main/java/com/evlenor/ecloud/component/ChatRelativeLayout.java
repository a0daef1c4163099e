/*
 * Root layout that passes each size change on to one listener, which lets the chat screen react
 * when the visible height changes.
 */
package com.evlenor.ecloud.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 聊天界面的根布局：尺寸变化（软键盘弹出或收起）时通知监听者
 */
public class ChatRelativeLayout extends RelativeLayout {
	private OnSizeChangedListener onSizeChangedListener;

	public ChatRelativeLayout(Context context) {
		super(context);
	}

	public ChatRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnSizeChangedListener {
		void onSizeChanged(int w, int h, int oldw, int oldh);
	}

	/**
	 * Only one listener is kept; setting another replaces it, and null turns the callbacks off.
	 */
	public void setOnSizeChangedListener(OnSizeChangedListener onSizeChangedListener) {
		this.onSizeChangedListener = onSizeChangedListener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The layout's own handling runs first, so the listener sees the view already at its new
		// size.
		super.onSizeChanged(w, h, oldw, oldh);
		if (onSizeChangedListener != null) {
			onSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
		}
	}
}
