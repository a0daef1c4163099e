package com.evlenor.ecloud.manager;

import android.content.Context;
import android.content.Intent;

/**
 * 类描述： WX接口扩展
 */
public interface WXInterface {
	// 虚拟接口
	public Intent addMember(Context context, String id);
}
