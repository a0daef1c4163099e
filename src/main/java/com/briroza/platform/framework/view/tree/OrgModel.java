/*
 * Data holder for one node of an organization tree: an id, a display name, an enable flag stored
 * as a string, and an optional list of child nodes that forms the subtree.
 */
package com.briroza.platform.framework.view.tree;

import java.util.ArrayList;

/**
 * 授权组织树的一个节点，enable 为 "0" 表示不可选
 */
public class OrgModel {

	private String id;
	private String name;
	private String enable;
	/**
	 * Null until setChildren is called, so callers must check before iterating.
	 */
	private ArrayList<OrgModel> children;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEnable() {
		return enable;
	}

	public void setEnable(String enable) {
		this.enable = enable;
	}

	public ArrayList<OrgModel> getChildren() {
		return children;
	}

	public void setChildren(ArrayList<OrgModel> children) {
		this.children = children;
	}
}
