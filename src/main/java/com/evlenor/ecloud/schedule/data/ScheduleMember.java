/*
 * Column name constants for rows that link a schedule, through its schedule_id, to a member's user
 * id and user name.
 */
package com.evlenor.ecloud.schedule.data;

/**
 * 类名称：ScheduleMember
 * */
public class ScheduleMember {
	public interface ScheduleMemberColumns {
		public static final String _ID = "_id";
		
		// 日程SCHEDULE_ID
		public static final String SCHEDULE_ID = "schedule_id";
		
		//用户ID
		public static final String USER_ID = "userid";
		
		//用户名
		public static final String USER_NAME = "username";
	}
}
