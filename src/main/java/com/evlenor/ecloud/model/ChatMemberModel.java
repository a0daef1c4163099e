/*
 * Holds one member of a chat, with ids, name, user code, sex, state, avatar fields, member and
 * item types, pinyin and rank, and orders members for sorting. compareTo puts a higher rankId
 * first and, among equal ranks, orders by usercode ascending when both codes pass
 * ValidUtils.isValid.
 */
package com.evlenor.ecloud.model;

import com.evlenor.ecloud.utils.ValidUtils;

public class ChatMemberModel implements Comparable<ChatMemberModel> {

	private String id;
	private String chatid;
	private int userid;
	private String username;
	private String usercode;
	private int sex;
	/**
	 * Boxed and starting at 0; setState accepts null, after which unboxing getState into an int
	 * throws NullPointerException.
	 */
	private Integer state = 0;
	private String localAlbum;
	private String album;
	private int time;
	private int usertype;    //成员类型
	private int itemtype;    //条目类型
	private String pingYing; //该用户名称的拼音
	private int rankId;      //职级id


	@Override
	public String toString() {
		// String fields print inside single quotes, and a state set to null prints as null.
		return "ChatMemberModel{" +
				"id='" + id + '\'' +
				", chatid='" + chatid + '\'' +
				", userid=" + userid +
				", username='" + username + '\'' +
				", usercode='" + usercode + '\'' +
				", sex=" + sex +
				", state=" + state +
				", localAlbum='" + localAlbum + '\'' +
				", album='" + album + '\'' +
				", time=" + time +
				", usertype=" + usertype +
				", itemtype=" + itemtype +
				", pingYing='" + pingYing + '\'' +
				", rankId=" + rankId +
				'}';
	}

	public int getRankId() {
		return rankId;
	}

	public void setRankId(int rankId) {
		this.rankId = rankId;
	}

	public String getPingYing() {
		return pingYing;
	}

	public void setPingYing(String pingYing) {
		this.pingYing = pingYing;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getChatid() {
		return chatid;
	}

	public void setChatid(String chatid) {
		this.chatid = chatid;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public String getLocalAlbum() {
		return localAlbum;
	}

	public void setLocalAlbum(String localAlbum) {
		this.localAlbum = localAlbum;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public int getItemtype() {
		return itemtype;
	}

	public void setItemtype(int itemtype) {
		this.itemtype = itemtype;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public int getUsertype() {
		return usertype;
	}

	public void setUsertype(int usertype) {
		this.usertype = usertype;
	}

	public String getUsercode() {
		return usercode;
	}

	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}

	/**
	 * Returning -1 sorts this member before o. Ranks 5 and 3: o.rankId - rankId is -2 when this
	 * has 5, so this goes first. Equal ranks with codes "A01" and "B02": the member with "A01"
	 * goes first. If either code fails ValidUtils.isValid the result is 0, and a stable sort such
	 * as Collections.sort keeps their input order.
	 */
	@Override
	public int compareTo( ChatMemberModel o) {

        if(o.getRankId() - rankId==0){
			if(ValidUtils.isValid(o.getUsercode()) && ValidUtils.isValid(usercode)){
                if(o.getUsercode().compareTo(usercode)<0){
					return 1;
                }else if(o.getUsercode().compareTo(usercode)>0){
					return -1;
				}
			}
			return 0;
        }else if(o.getRankId() - rankId<0 ){
			return -1;
        }else {
			return 1;
		}
	}
}
