/*
 * Base interface that each other interface in this package extends; getUiScreen returns the
 * underlying screen as an untyped Object.
 */
package com.evlenor.ecloud.ui;

public interface Screen {
	/**
	 * 获取当前场景
	 */
	public Object getUiScreen();
}
