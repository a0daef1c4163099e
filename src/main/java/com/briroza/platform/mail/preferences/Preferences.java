/*
 * Builds the current mail account from stored shared settings: null when the stored address is
 * empty, otherwise the address, password, SMTP host and port, with the host and port filled in
 * when they are unset.
 */
package com.briroza.platform.mail.preferences;

import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.framework.utils.StringUtils;
import com.briroza.platform.mail.bean.Account;

/**
 * 邮箱设置：当前登录的邮箱账号存在全局共享参数里
 */
public class Preferences {

	/**
	 * 当前邮箱账号，未登录邮箱时为 null
	 */
	public static Account getCurrentAccount() {
		String email = MFSPHelper.getString("email_address");
		if (StringUtils.empty(email)) {
			return null;
		}
		String host = MFSPHelper.getString("email_smtp_host");
		if (StringUtils.empty(host)) {
			host = "smtp." + email.substring(email.indexOf('@') + 1);
		}
		// A stored port of zero or less falls back to 25.
		int port = (int) MFSPHelper.getLong("email_smtp_port");
		return new Account(email, MFSPHelper.getString("email_password"), host, port > 0 ? port : 25);
	}
}
