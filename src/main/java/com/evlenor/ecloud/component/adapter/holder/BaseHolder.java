/*
 * Base RecyclerView view holder that inflates its item layout from a relations object keyed by
 * view type and wraps it in a HolderHelper. Subclasses find their child views in initChildren and
 * fill them in onBindHolder. The adapter sets the listener, activity, fragment and itself through
 * setters after construction. Subclasses report clicks back with notifyOperation.
 */
package com.evlenor.ecloud.component.adapter.holder;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlenor.ecloud.component.adapter.BaseAdapter;
import com.evlenor.ecloud.component.adapter.OnOperationListener;
import com.evlenor.ecloud.component.adapter.relations.BaseRelations;

/**
 * ViewHolder 基类
 *
 * @param <T> 对应的数据类型泛型
 */
public abstract class BaseHolder<T> extends RecyclerView.ViewHolder {

	public static final int RESOURCE = -1;

	// 子控件帮助类， 用于操作相应的view
	protected HolderHelper mHelper;

	protected Context context;

	protected Activity activity;

	protected Fragment fragment;

	protected OnOperationListener mListener;

	private BaseAdapter adapter;

	/**
	 * This constructor leaves mHelper and context null, so subclasses that use it must not rely on
	 * them.
	 */
	public BaseHolder(View itemView) {
		super(itemView);
	}

	public BaseHolder(Context context, BaseRelations relations, ViewGroup parent, int type) {
		// The layout id comes from relations for this view type; attachToRoot is false because
		// RecyclerView adds the item view itself.
		super(LayoutInflater.from(context).inflate(relations.getResouce(type), parent, false));
		this.context = context;
		this.mHelper = new HolderHelper(itemView);
		// This runs inside the base constructor, so subclass fields with their own initializers
		// are assigned only after it returns and would overwrite values set here.
		initChildren(itemView);
	}

	// 对外提供监听器给 Adapter设置，当点击发生时，下交Adapter处理
	public void setOnOperationListener(OnOperationListener listener) {
		this.mListener = listener;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	public BaseAdapter<T> getAdapter() {
		return adapter;
	}

	public void setAdapter(BaseAdapter<T> adapter) {
		this.adapter = adapter;
	}

	/**
	 * 绑定数据的抽象方法
	 * @param data 数据
	 * @param position 位置
	 */
	public abstract void onBindHolder(T data, int position);

	/**
	 * 初始化控件(通过Item的View)
	 * @param itemView item布局
	 */
	protected abstract void initChildren(View itemView);

	/**
	 * 用于通知Adapter进行操作事件的处理
	 * @param type      操作类型
	 * @param position 点击的位置
	 * @param tag      点击的View
	 */
	protected void notifyOperation(int type, int position, View tag) {
		// Does nothing when no listener has been set.
		if (mListener != null) mListener.onOperation(type, position, tag);
	}

}
