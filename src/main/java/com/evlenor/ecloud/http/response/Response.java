/*
 * Gson-mapped server reply whose fields are filled from the JSON keys err, desc, dat and i18n. The
 * numeric result code in err decides both checks.
 */
package com.evlenor.ecloud.http.response;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class Response implements IResponse {
	/**
	 * Starts at -1, so a reply whose JSON has no "err" key stays invalid; only 0 counts as valid.
	 */
	@SerializedName("err")
	private int err = -1;
	@SerializedName("desc")
	private String desc;
	@SerializedName("dat")
	private JsonObject dat;
	@SerializedName("i18n")
	private String i18n;

	@Override
	public boolean isValid() {

		return err == 0;
	}
	
	/**
	 * True for result code 12 alone.
	 */
	public boolean isUserInalid(){
		return err==12;
	}

	/**
	 * @return the err
	 */
	public int getErr() {
		return err;
	}

	/**
	 * @param err
	 *            the err to set
	 */
	public void setErr(int err) {
		this.err = err;
	}

	/**
	 * @return the desc
	 */
	public String getDesc() {
		return desc;
	}

	/**
	 * @param desc
	 *            the desc to set
	 */
	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setDat(JsonObject dat) {
		this.dat = dat;
	}

	public JsonObject getDat() {
		return dat;
	}

	public String getI18n() {
		return i18n;
	}

	public void setI18n(String i18n) {
		this.i18n = i18n;
	}
}
