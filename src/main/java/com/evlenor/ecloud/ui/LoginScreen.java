/*
 * Declares the login form view, with getters and setters for username, password and the
 * save-password flag, plus focus moves.
 */
package com.evlenor.ecloud.ui;

/**
 * 
 * @info 登陆界面显示控制
 * 
 */
public interface LoginScreen extends Screen {
	public String getUsername();

	public String getPassword();

	public void setUsername(String username);

	public void setUserNameEditFocus();
	
	public void setPassword(String password);

	public void setPasswordEditFocus();

	public boolean isSavePassword();

	public void setSavePassword(boolean savePassword);
	
}
