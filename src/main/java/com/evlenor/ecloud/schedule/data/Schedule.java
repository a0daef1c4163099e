/*
 * Holds the content URI and the column name constants for schedule rows served by a content
 * provider, so every query and insert uses the same names.
 */
package com.evlenor.ecloud.schedule.data;

import android.net.Uri;

/**
 * 类名称：Schedule
 * */
public class Schedule {
	/**
	 * Parsed once at class load; its authority must match the provider that serves schedule rows.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.evlenor.ecloud.im/schedule");

	/**
	 * SCHEDULE_ID is a separate column from the row _ID, and SELF_ID stores the owning user's id
	 * next to the creator's id.
	 */
	public interface ScheduleColumns {
		public static final String _ID = "_id";
		
		// 日程类型
		public static final String TYPE = "type";
		
		// 日程标题
		public static final String TITLE = "title";
		
		// 日程描述
		public static final String CONTENT = "content";

		// 日程开始时间
		public static final String START_TIME = "starttime";

		// 日程结束时间
		public static final String END_TIME = "endtime";
		
		// 会话ID
		public static final String CHATID = "chatid";

		// 日程ID
		public static final String SCHEDULE_ID = "schedule_id";

		// 日程创建人
		public static final String CREATOR_ID = "creator_id";
		
		// 日程创建人用户名
		public static final String CREATOR_NAME = "creator_name";

		// 是否已阅读
		public static final String READ_FLAG = "readflag";

		// 用户自身id
		public static final String SELF_ID = "self_id";
	}
}
