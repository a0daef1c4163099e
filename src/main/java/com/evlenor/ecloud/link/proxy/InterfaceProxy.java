package com.evlenor.ecloud.link.proxy;

import com.evlenor.ecloud.link.model.UserInfo;

public interface InterfaceProxy {
	
	UserInfo getUserInfo(int userId);
}
