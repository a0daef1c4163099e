/*
 * Holds a response status, a nested result and a message; only status and result have getters.
 */
package com.evlenor.ecloud.im.activity.chatcontrol.bean;

public class ChatLimitedListResBean {
	private int status;
	private ChatLimitedResultBean result;
	private String message;

	public int getStatus() {
		return status;
	}

	public ChatLimitedResultBean getResult() {
		return result;
	}
}
