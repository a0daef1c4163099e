package com.briroza.platform.im.constants;

import com.briroza.platform.im.module.group.entities.Group;

import java.util.HashMap;
import java.util.Map;

/**
 * 聊天模块的全局数据
 */
public class IMConstants {

	/** 房间号 -> 群组 */
	public static Map<String, Group> groupsMap = new HashMap<>();

	/** "房间号,用户id" -> 问答群里的成员名 */
	public static Map<String, String> ansGroupMembers = new HashMap<>();
}
