package com.evlenor.ecloud.link;

import com.evlenor.ecloud.link.proxy.AssistProxy;
import com.evlenor.ecloud.link.proxy.AvatarProxy;
import com.evlenor.ecloud.link.proxy.DefaultBgProxy;
import com.evlenor.ecloud.link.proxy.ExtraProxy;
import com.evlenor.ecloud.link.proxy.FileProxy;
import com.evlenor.ecloud.link.proxy.InterfaceProxy;
import com.evlenor.ecloud.link.proxy.LoginProxy;
import com.evlenor.ecloud.link.proxy.UserProxy;
import com.evlenor.ecloud.link.proxy.WatermarkProxy;

public class LinkManager {
	
	private static AvatarProxy mAvatarProxy = new AvatarProxy();
	
	private static UserProxy mUserProxy = new UserProxy();
	
	private static LoginProxy mLoginProxy = new LoginProxy();
	
	private static FileProxy mFileProxy = new FileProxy();
	
	private static ExtraProxy mExtraProxy = new ExtraProxy();

	private static AssistProxy mAssistProxy = new AssistProxy();

	private static WatermarkProxy mWatermarkProxy = null;

	private static InterfaceProxy mImplProxy = null;
	
	private static DefaultBgProxy mDefaultBgProxy = null;
	
	public static AvatarProxy getAvatarProxy() {
		return mAvatarProxy;
	}
	
	public static UserProxy getUserProxy() {
		return mUserProxy;
	}
	
	public static FileProxy getFileProxy() {
		return mFileProxy;
	}
	
	public static LoginProxy getLoginProxy() {
		return mLoginProxy;
	}

	public static ExtraProxy getExtraProxy() {
		return mExtraProxy;
	}

	public static AssistProxy getAssistProxy() {
		return mAssistProxy;
	}

	public static WatermarkProxy getWatermarkProxy() {
		return mWatermarkProxy;
	}

	public static DefaultBgProxy getDefaultBgProxy() {
		return mDefaultBgProxy;
	}
	
	public static InterfaceProxy getInterfaceProxy() {
		return mImplProxy;
	}
	
	public static void implementProxy(InterfaceProxy proxy) {
		mImplProxy = proxy;
	}

	public static void initWatermarkProxy(WatermarkProxy proxy) {
		mWatermarkProxy = proxy;
	}
	
	public static void initDefaultBgProxy(DefaultBgProxy proxy) {
		mDefaultBgProxy = proxy;
	}
}
