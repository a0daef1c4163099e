/*
 * Provides a title-less dialog that closes on an outside touch and takes its content from the
 * subclass's initView. initView runs inside this constructor, before any subclass field
 * initializers, so only mInflater is ready at that point.
 */
package com.evlenor.ecloud.im.collection;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

/**
 * 收藏等界面用的对话框基类：构造时先准备 mInflater，再由子类的 initView 给出内容视图
 */
public abstract class BaseDialog extends Dialog {
	protected LayoutInflater mInflater;

	public BaseDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mInflater = LayoutInflater.from(context);
		setContentView(initView());
		setCanceledOnTouchOutside(true);
	}

	/**
	 * 创建对话框的内容视图
	 */
	protected abstract View initView();

	/**
	 * 对话框按钮的回调
	 */
	public interface BaseDialogClickListener {
		interface OnActiconListener {
			void onClick();
		}

		interface OnCancelListener {
			void onClick();
		}
	}
}
