package com.evlenor.ecloud.link.model;

import java.util.List;

public class CurrentChat {

	private Origin type;
	
	private String groupid;
	
	private List<Integer> currentUsers;
	
	public CurrentChat() {
		type = Origin.CREATE;
	}
	
	public CurrentChat(String groupid, List<Integer> currentUsers) {
		this.groupid = groupid;
		this.currentUsers = currentUsers;
		this.type = Origin.EDIT;
	}
	
	public List<Integer> getCurrentUsers() {
		return currentUsers;
	}

	public void setCurrentUsers(List<Integer> currentUsers) {
		this.currentUsers = currentUsers;
	}

	public Origin getType() {
		return type;
	}

	public void setType(Origin type) {
		this.type = type;
	}

	public String getGroupId() {
		return groupid;
	}

	public void setGroupId(String groupid) {
		this.groupid = groupid;
	}
}
