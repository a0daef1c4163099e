package com.evlenor.ecloud.link.proxy;

import android.content.Context;
import android.content.Intent;

import com.evlenor.ecloud.utils.ValidUtils;

public class ExtraProxy extends AbsLinkProxy {
	
	public void sendUnread(Context context, int unread) {
		if(ValidUtils.isValid(context)) {
			try {
				Intent intent = new Intent("com.im.ljth.im.unread");
				intent.putExtra("unReadCount", unread);
				context.sendBroadcast(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
