package com.evlenor.ecloud.link.proxy;

import android.content.Context;
import android.content.Intent;

public class LoginProxy extends AbsLinkProxy {
	
	public void notifyLogin(Context context) {
		Intent intent = new Intent("com.im.ljth.login");
		context.sendBroadcast(intent);
	}

}
