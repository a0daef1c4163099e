/*
 * Immutable mail account holding the address, password, SMTP host and SMTP port, all fixed at
 * construction. MessageController uses the address both as login and as sender, and skips login
 * when the password is empty.
 */
package com.briroza.platform.mail.bean;

/**
 * 邮箱账号：地址、密码和发信服务器
 */
public class Account {

	private String email;
	private String password;
	private String smtpHost;
	private int smtpPort;

	public Account(String email, String password, String smtpHost, int smtpPort) {
		this.email = email;
		this.password = password;
		this.smtpHost = smtpHost;
		this.smtpPort = smtpPort;
	}

	public String getEmail() {
		return email;
	}

	public String getPassword() {
		return password;
	}

	public String getSmtpHost() {
		return smtpHost;
	}

	public int getSmtpPort() {
		return smtpPort;
	}
}
