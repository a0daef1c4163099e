/*
 * Works on second and millisecond timestamps in the device's default time zone through Calendar.
 * It tells whether a time falls today, finds the first and last second of its day, and formats
 * chat times with less detail the further back they lie. All day comparisons go through the
 * private isSameDay(Calendar, Calendar), which compares year and day of year.
 */
package com.evlenor.ecloud.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具：秒级时间戳的当天边界、聊天时间的显示
 */
public class TimeUtil {

	/**
	 * 聊天时间显示：今天 HH:mm，昨天 "昨天 HH:mm"，今年 MM-dd HH:mm，更早 yyyy-MM-dd HH:mm
	 */
	public static String getTimeStringFromBmob(Date date) {
		Calendar now = Calendar.getInstance();
		Calendar time = Calendar.getInstance();
		time.setTime(date);
		String hm = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
		if (isSameDay(now, time)) {
			return hm;
		}
		// Moving now back one day lets the same comparison test for yesterday, across month and
		// year ends as well.
		now.add(Calendar.DAY_OF_MONTH, -1);
		if (isSameDay(now, time)) {
			return "昨天 " + hm;
		}
		// A fresh Calendar is read here because now was moved back a day; on 1 January now would
		// hold last year.
		if (Calendar.getInstance().get(Calendar.YEAR) == time.get(Calendar.YEAR)) {
			return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(date);
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
	}

	/**
	 * 毫秒时间按格式输出
	 */
	public static String transferLongToDate(long millis, String format) {
		return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(millis));
	}

	/**
	 * 秒级时间是否是今天
	 */
	public static boolean checkIsCurrentDay(int seconds) {
		// Multiplying by 1000L widens to long first; seconds * 1000 in int arithmetic would
		// overflow for current timestamps.
		return isSameDay(seconds * 1000L);
	}

	/**
	 * 毫秒时间是否是今天
	 */
	public static boolean isSameDay(long millis) {
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(millis);
		return isSameDay(Calendar.getInstance(), time);
	}

	/**
	 * 秒级时间所在当天的最后一秒 23:59:59
	 */
	public static int getMaxTimeToday(int seconds) {
		// Adds 24*3600-1 = 86399 seconds to the day's start; e.g. a start of 1700000000 gives
		// 1700086399.
		return getMinTimeToDay(seconds) + 24 * 3600 - 1;
	}

	/**
	 * 秒级时间所在当天的零点
	 */
	public static int getMinTimeToDay(int seconds) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(seconds * 1000L);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return (int) (calendar.getTimeInMillis() / 1000);
	}

	private static boolean isSameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
