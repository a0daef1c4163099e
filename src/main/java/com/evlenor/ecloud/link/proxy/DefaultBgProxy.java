package com.evlenor.ecloud.link.proxy;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

public interface DefaultBgProxy {
	
	BitmapDrawable getDefaultChatTitleBg(Context context);
}
