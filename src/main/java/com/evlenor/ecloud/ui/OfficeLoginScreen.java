/*
 * Declares a login view whose only own operation is submit.
 */
package com.evlenor.ecloud.ui;

/**
 * 
 * @info OA登录
 * 
 */
public interface OfficeLoginScreen extends Screen {
	
	void submit();

}
