package com.evlenor.ecloud.link.method;

public interface OnAvatarListener {
	
	void onSuccess(int userid, String avatarPath);
	
	void onSuccess(int userId);
	
	void onFailed();
}
