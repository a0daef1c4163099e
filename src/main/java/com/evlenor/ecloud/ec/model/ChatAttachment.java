/*
 * Plain mutable record for one attachment: an integer id, the integer msgid it belongs to, and
 * string name, description, url, path and link. Each field is reached only through its own getter
 * and setter, with no validation, so every field stays 0 or null until it is set.
 */
package com.evlenor.ecloud.ec.model;

public class ChatAttachment {
	private int id;
	private int msgid;
	private String attachname;
	private String attachdesc;
	private String attachurl;
	private String attachpath;
	private String attachlink;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getMsgid() {
		return msgid;
	}
	public void setMsgid(int msgid) {
		this.msgid = msgid;
	}
	public String getAttachname() {
		return attachname;
	}
	public void setAttachname(String attachname) {
		this.attachname = attachname;
	}
	public String getAttachdesc() {
		return attachdesc;
	}
	public void setAttachdesc(String attachdesc) {
		this.attachdesc = attachdesc;
	}
	public String getAttachurl() {
		return attachurl;
	}
	public void setAttachurl(String attachurl) {
		this.attachurl = attachurl;
	}
	public String getAttachpath() {
		return attachpath;
	}
	public void setAttachpath(String attachpath) {
		this.attachpath = attachpath;
	}
	public String getAttachlink() {
		return attachlink;
	}
	public void setAttachlink(String attachlink) {
		this.attachlink = attachlink;
	}
}
