/*
 * Models a reply of a status code and a message, both private and without accessors.
 */
package com.evlenor.ecloud.im.activity.chatcontrol.bean;

public class ChatResultResBean {
	private int status;
	private String message;
}
