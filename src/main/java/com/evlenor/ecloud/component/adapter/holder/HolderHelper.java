package com.evlenor.ecloud.component.adapter.holder;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.evlenor.ecloud.utils.LogHelper;

/**
 * 控件设置Helper
 */
public class HolderHelper {

	// Item View
	protected View mItemView;
	// 将itemView的所有的View都保存下来
	protected SparseArray<View> mViewMap = new SparseArray<View>();

	public HolderHelper(View itemView) {
		this.mItemView = itemView;
	}

	/**
	 * 通过id查找View, 首先从这个ViewMap缓存中查找，命中直接
	 * 返回使用，否则findViewById查找并放入Map中备用
	 * @param id    View Id
	 * @param <T>   泛型对应获得View类型，告别强转
	 * @return  根据id查找到的view
	 */
	public <T extends View> T findView(int id) {
		View view = mViewMap.get(id);
		if (view == null) {
			view = mItemView.findViewById(id);
			mViewMap.put(id, view);
		}
		return (T) view;
	}

	/**
	 * 设置文本的封装，当然可以自己去定义更多的方法
	 * 判断view的存在及是否可用
	 * @param id  View Id
	 * @param val 设置的内容
	 */
	public void setText(int id, String val) {
		if(TextUtils.isEmpty(val)) return ;
		TextView textView = findView(id);
		if (checkView(textView, id))
			textView.setText(val);
	}

	/**
	 * 设置背景的封装
	 * @param resId 设置View ID
	 * @param resid     设置资源id
	 */
	public void setBackgroundResource(int resId, int resid) {
		View view = findView(resId);
		if (checkView(view, resId))
			view.setBackgroundResource(resid);
	}

	/**
	 * 设置背景
	 * Build.VERSION_CODES.JELLY_BEAN API 16
	 * @param resId View ID
	 * @param background     图片
	 */
	public void setBackground(int resId, Drawable background) {
		View view = findView(resId);
		if (checkView(view, resId)) {
			if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.JELLY_BEAN) {
				view.setBackground(background);
			}
		}
	}

	/**
	 *  设置点击事件，增加校验
	 * @param resId View ID
	 * @param listener  点击事件监听
	 */
	public void setOnClickListener(int resId, View.OnClickListener listener) {
		View view = findView(resId);
		if (checkView(view, resId))
			view.setOnClickListener(listener);
	}

	/**
	 *  设置长时间点击效果，增加校验
	 * @param resId View ID
	 * @param listener  长点击监听
	 */
	public void setOnLongClickListener(int resId, View.OnLongClickListener listener) {
		View view = findView(resId);
		if (checkView(view, resId))
			view.setOnLongClickListener(listener);
	}

	public View getItemView() {
		return mItemView;
	}

	/**
	 * 操作前检测View是否存在
	 * @param view  检测view
	 * @param resId  id
	 * @return  true有效，false无效
	 */
	protected boolean checkView(View view, int resId) {
		if (view == null) {
			LogHelper.e("HOLDER", "Cannot Find View By Id : " + resId);
			return false;
		}
		return true;
	}

}
