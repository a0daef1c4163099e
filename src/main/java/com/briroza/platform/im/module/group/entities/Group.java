/*
 * Serializable group record with an id, a display name and a numeric type. Being Serializable, it
 * can be put into intent extras and bundles.
 */
package com.briroza.platform.im.module.group.entities;

import java.io.Serializable;

/**
 * 群组。type: 0 管理员群, 1 组织群, 2 任务群, 3 个人群, 4 问答群
 */
public class Group implements Serializable {

	private String id;
	private String displayName;
	private int type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
