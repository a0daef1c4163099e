/*
 * Immutable value: address, title and type are fixed at construction with no checks, so a null url
 * or title is kept as passed.
 */
package com.evlenor.ecloud.im.activity;

/**
 * 公众号菜单要打开的页面：地址、标题、类型（-1 表示未指定）
 */
public class RouterUrlModel {
	private final String url;
	private final String title;
	private final int type;

	public RouterUrlModel(String url, String title, int type) {
		this.url = url;
		this.title = title;
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}
}
