/*
 * Turns a java.util.Calendar day-of-week value into its Chinese weekday name through a fixed
 * seven-entry table.
 */
package com.evlenor.ecloud.schedule.activity;

import java.util.Calendar;

/**
 * 日程列表的日期样式
 */
public class DayStyle {

	private static final String[] WEEK_DAY_NAMES = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

	/**
	 * dayOfWeek 取 Calendar.DAY_OF_WEEK 的值（Calendar.SUNDAY 为 1）
	 */
	public static String getWeekDayName(int dayOfWeek) {
		// Subtracting Calendar.SUNDAY (1) maps 1–7 to indexes 0–6; any other value throws
		// ArrayIndexOutOfBoundsException.
		return WEEK_DAY_NAMES[dayOfWeek - Calendar.SUNDAY];
	}
}
