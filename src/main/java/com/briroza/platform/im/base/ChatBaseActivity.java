package com.briroza.platform.im.base;

import android.support.v4.app.FragmentActivity;

import com.briroza.platform.common.entities.MessageBean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 聊天界面的基类：记录下载中的文件，以及待转发的消息
 */
public abstract class ChatBaseActivity extends FragmentActivity {

	/** 下载任务 id -> 消息 id */
	public static Map<Long, String> downloadMap = new ConcurrentHashMap<>();

	/** 正在下载文件的消息 id -> 下载任务 id */
	public static Map<String, Long> msgIdMap = new ConcurrentHashMap<>();

	/** 待转发的消息 */
	public static MessageBean message;
}
