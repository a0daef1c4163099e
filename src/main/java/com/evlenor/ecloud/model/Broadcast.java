/*
 * Holds one broadcast message as public mutable fields with no accessors or checks, read and
 * written directly.
 */
package com.evlenor.ecloud.model;

/**
 * 广播消息
 */
public final class Broadcast {
	public int Id;
	public String Title;
	public String Content;
	public String SendUser;
	public String subject;
	public int SendTime;
	public long cdate;
	public int senderid;
	public int sex;
	// 广播类型
	public String subtype;
	// 已读标志
	public int readflag;
	public String url;
}
