/*
 * Wraps a list of GroupListInfo entries under data; the list is null until setData is called.
 */
package com.evlenor.ecloud.model;

import java.util.List;

public class GroupListModel {
	private List<GroupListInfo> data;

	public List<GroupListInfo> getData() {
		return data;
	}

	public void setData(List<GroupListInfo> data) {
		this.data = data;
	}
	
	
}
