/*
 * Mutable request body for obtaining a red-packet token, carrying a parameter string, terminal
 * type, user id, timestamp and check code. Every field uses a boxed type, so each stays null until
 * its setter is called.
 */
package com.evlenor.ecloud.function.redpacket.model;

public class RedPackTokeRequestModel {
	private String param;
	private Integer terminal; //终端类型
	private Long userid; //用户ID
	private Long t; //时间戳
	private String mdkey; //校验码

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public Integer getTerminal() {
		return terminal;
	}

	public void setTerminal(Integer terminal) {
		this.terminal = terminal;
	}

	public Long getUserid() {
		return userid;
	}

	public void setUserid(Long userid) {
		this.userid = userid;
	}

	public Long getT() {
		return t;
	}

	public void setT(Long t) {
		this.t = t;
	}

	public String getMdkey() {
		return mdkey;
	}

	public void setMdkey(String mdkey) {
		this.mdkey = mdkey;
	}
}
