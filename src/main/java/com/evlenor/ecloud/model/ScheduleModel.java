/*
 * Holds one schedule entry with its creator, participants and conversation id, plus a date heading
 * for list display. It has no logic: values are stored as given, and users and userNum are set
 * separately, so nothing keeps userNum equal to users.length.
 */
package com.evlenor.ecloud.model;

/**
 * 日程
 */
public class ScheduleModel {

	/**
	 * id is an int while scheduleId is a string; both exist side by side and are set
	 * independently.
	 */
	private int id;
	private int creatorId;
	private String creatorName;
	private String scheduleId;
	private String title;
	private String content;
	private String chatid;
	// 开始、结束时间（秒）
	private long starttime;
	/**
	 * starttime and endtime are in seconds, so multiply by 1000 before comparing them with
	 * System.currentTimeMillis, for example 60 s becomes 60,000 ms; nothing here checks that
	 * endtime is after starttime.
	 */
	private long endtime;
	// 提醒类型
	private int type;
	// 已读标志
	private int readFlag;
	/**
	 * selfId is set independently of creatorId, and nothing here compares the two.
	 */
	private int selfId;
	// 操作类型 1创建 2修改
	private int operType;
	private int userNum;
	/**
	 * users is stored by reference, so changing the array after setUsers also changes what
	 * getUsers returns.
	 */
	private int[] users;
	// 列表中的日期标题
	private String date;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(int creatorId) {
		this.creatorId = creatorId;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	public String getScheduleId() {
		return scheduleId;
	}

	public void setScheduleId(String scheduleId) {
		this.scheduleId = scheduleId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getChatid() {
		return chatid;
	}

	public void setChatid(String chatid) {
		this.chatid = chatid;
	}

	public long getStarttime() {
		return starttime;
	}

	public void setStarttime(long starttime) {
		this.starttime = starttime;
	}

	public long getEndtime() {
		return endtime;
	}

	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getReadFlag() {
		return readFlag;
	}

	public void setReadFlag(int readFlag) {
		this.readFlag = readFlag;
	}

	public int getSelfId() {
		return selfId;
	}

	public void setSelfId(int selfId) {
		this.selfId = selfId;
	}

	public int getOperType() {
		return operType;
	}

	public void setOperType(int operType) {
		this.operType = operType;
	}

	public int getUserNum() {
		return userNum;
	}

	public void setUserNum(int userNum) {
		this.userNum = userNum;
	}

	public int[] getUsers() {
		return users;
	}

	public void setUsers(int[] users) {
		this.users = users;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
