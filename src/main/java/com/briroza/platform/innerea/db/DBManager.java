/*
 * Stores GPS timestamps in gps_log as separate day and time columns and groups them into
 * inspection dates starting at 06:00. insertGPSLog normalizes the timestamp, uses findLogByTime to
 * find rows of the same inspection date and trims them before inserting; getLogByDay reads one
 * inspection date back. Each method fetches the database into the shared db field, which closeDb
 * closes.
 */
package com.briroza.platform.innerea.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.briroza.platform.framework.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class DBManager{

	/**
	 * Holds the handle from the latest operation; each method replaces it.
	 */
	private SQLiteDatabase db;
	private DBHepler dbHeple;

	public DBManager(Context context, String DB_NAME) throws SQLException {
		dbHeple = new DBHepler(context, DB_NAME);
	}

	public int insertGPSLog(String time) {
		//yyyy-MM-ddTHH:mm:ss.SSSZ -> yyyy-MM-dd HH:mm:ss
		if(time.contains("T") && time.contains("Z")){
			time = time.replace("T", " ").replace("Z", "");
			if(time.contains(".")){
				// Drops fractional seconds, e.g. 12:30:45.123 becomes 12:30:45.
				time = time.substring(0, time.lastIndexOf("."));
			}
		}
		
		ArrayList<Integer> idList = findLogByTime(time);
		// With two or more rows already on this inspection date, the second row returned is
		// deleted first, so a date that had two rows still has two afterwards.
		if(idList.size() > 1){
			int id = idList.get(1);
			deleteLogById(id);
		}
		
		db = dbHeple.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Both substrings need the yyyy-MM-dd HH:mm:ss length; a shorter string throws
		// StringIndexOutOfBoundsException.
		values.put("day", time.substring(0, 10));
		values.put("time", time.substring(11));
		
		long sid = db.insert("gps_log", null, values);
		// Returns the new row id cast to int, or -1 when the insert fails.
		return (int) sid;
	}
	
	/**
	 * 判断timeStr是归属于那个巡检日期
	 * @param timeStr
	 * @return
	 */
	public ArrayList<Integer> findLogByTime(String timeStr){
		db = dbHeple.getReadableDatabase();
		String today = timeStr.substring(0, 10);
		String timeClock = timeStr.substring(11);
		Calendar cDay = DateUtils.str2Calendar(today, "yyyy-MM-dd");
		Calendar cTime = DateUtils.str2Calendar(timeClock, "HH:mm:ss");
		// Steps back one calendar day, crossing into the previous year when needed.
		cDay.add(Calendar.DAY_OF_YEAR, -1);
		String preDay = DateUtils.date2Str(cDay, "yyyy-MM-dd");
		// Only today and the previous day can hold rows of the inspection date containing timeStr,
		// so just these two days are read.
		Cursor c = db.query("gps_log", null, "day = ? or day = ?", new String[]{today, preDay}, null, null, null);
		
		ArrayList<String> list = new ArrayList<String>();
		ArrayList<Integer> idList = new ArrayList<Integer>();
		while (c.moveToNext()) {
			int _id = c.getInt(c.getColumnIndex("_id"));
			String day = c.getString(c.getColumnIndex("day"));
			String time = c.getString(c.getColumnIndex("time"));
			Calendar tTime = DateUtils.str2Calendar(time, "HH:mm:ss");
			// An inspection date runs from 06:00 to before 06:00 next day; before 06:00, rows from
			// 06:00 on the previous day and rows before 06:00 today match.
			if(cTime.get(Calendar.HOUR_OF_DAY) >= 6){
				if(day.equals(today) && tTime.get(Calendar.HOUR_OF_DAY) >= 6){
					list.add(day);
					idList.add(_id);
				}
			}else{
				// For example, at 05:30 a row at 23:00 yesterday or 04:00 today matches, while
				// 07:00 today does not.
				if((day.equals(preDay) && tTime.get(Calendar.HOUR_OF_DAY) >= 6) || (day.equals(today) && tTime.get(Calendar.HOUR_OF_DAY) < 6)){
					list.add(day);
					idList.add(_id);
				}
			}
		}
		if (c != null) {
			c.close();
		}
		return idList;
	}
	
	/**
	 * 获取归属于该日期的巡检记录
	 * @param today
	 * @return
	 */
	public ArrayList<String> getLogByDay(String today){
		db = dbHeple.getReadableDatabase();
		Calendar cDay = DateUtils.str2Calendar(today, "yyyy-MM-dd");
		cDay.add(Calendar.DAY_OF_YEAR, 1);
		String nextDay = DateUtils.date2Str(cDay, "yyyy-MM-dd");
		Cursor c = db.query("gps_log", null, "day = ? or day = ?", new String[]{today, nextDay}, null, null, null);
		ArrayList<String> list = new ArrayList<String>();
		while (c.moveToNext()) {
			String day = c.getString(c.getColumnIndex("day"));
			String time = c.getString(c.getColumnIndex("time"));
			// Keeps today's rows from 06:00 on plus next-day rows before 06:00, each returned as
			// day and time joined by a space.
			if((day.equals(today) && DateUtils.str2Calendar(time, "HH:mm:ss").get(Calendar.HOUR_OF_DAY) < 6) 
					|| (day.equals(nextDay) && DateUtils.str2Calendar(time, "HH:mm:ss").get(Calendar.HOUR_OF_DAY) >= 6)){
				continue;
			}
			list.add(day+" "+time);
		}
		if (c != null) {
			c.close();
		}
		return list;
	}

	public void deleteLogById(int id) {
		db = dbHeple.getReadableDatabase();
		db.delete("gps_log", "_id=?", new String[] { id+"" });
	}
	
	/**
	 * 删除非当天的记录
	 */
	public void deleteAllLogsWithoutToday() {
		db = dbHeple.getReadableDatabase();
		// Today is the device's calendar date, not the inspection date, so before 06:00
		// yesterday's rows of the running inspection date are removed too.
		String today = DateUtils.date2Str(Calendar.getInstance(), "yyyy-MM-dd");
		
		db.delete("gps_log", "day != ? ", new String[] { today });
	}

	public void closeDb() {
		// Close errors are printed and swallowed, so callers need no handling.
		try {
			if (db != null) {
				db.close();
			}
			if (dbHeple != null) {
				dbHeple.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
