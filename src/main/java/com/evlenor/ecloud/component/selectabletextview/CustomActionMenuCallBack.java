package com.evlenor.ecloud.component.selectabletextview;

/**
 * 选中文字后弹出的自定义菜单的回调
 */
public interface CustomActionMenuCallBack {
	/**
	 * 创建菜单时调用，可设置颜色并添加菜单项；返回 true 时不显示自定义菜单
	 */
	boolean onCreateCustomActionMenu(ActionMenu menu);

	/**
	 * 点击菜单项
	 *
	 * @param itemTitle       菜单项文字
	 * @param selectedContent 选中的文字
	 */
	void onCustomActionItemClicked(String itemTitle, String selectedContent);
}
