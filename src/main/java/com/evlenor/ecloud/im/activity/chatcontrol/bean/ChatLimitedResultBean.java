/*
 * Holds two list values, unavailableList and needValidList, each kept as a single String with a
 * getter.
 */
package com.evlenor.ecloud.im.activity.chatcontrol.bean;

public class ChatLimitedResultBean {
	private String unavailableList;
	private String needValidList;
	public String getUnavailableList() {
		return unavailableList;
	}
	public String getNeedValidList() {
		return needValidList;
	}
}
