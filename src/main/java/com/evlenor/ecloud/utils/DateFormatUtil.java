/*
 * Formats dates and epoch times into display strings, using shared SimpleDateFormat instances in
 * Locale.CHINA and the default time zone. Long arguments are milliseconds; int arguments are
 * seconds and are widened to long before being multiplied by 1000. formatNewTime and
 * formatDateTime compare a timestamp with the current date to pick between time, weekday and date
 * forms. formatFullMinute rounds a time up to a ten-minute mark. Const.is_time_transfer decides
 * whether formatFullTime converts its input or returns it unchanged.
 */
package com.evlenor.ecloud.utils;

import com.evlenor.ecloud.Const;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtil {
	public static final String FORMAT = "%s-%s-%s";
	public static final String DIVIDER = "-";
	public static final String DATE_FORMAT = "yyyy-MM-dd";
	public static final String DATE_FORMAT_NEW = "yyyy/MM/dd";
	public static final String TIME_FORMAT = "%s:%s";
	public static final String MONTH_FORMAT="MM-dd";
	public static final String MONTH_FORMAT_NEW="MM/dd";
	public static final String MONTH_DAY_HOUR_FORMAT="MM-dd HH:mm";

	public static final String REQUEST_DATE_FORMAT = "%s-%s-%s";
	public static final String REQUEST_MONTH_FORMAT = "%s-%s";
	public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm";
	public static final String DATE_TIME_ALL_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Inserts values as given, without zero padding, e.g. format(2014, 3, 5) gives "2014-3-5".
	 */
	public static String format(Object year, Object month, Object day) {
		return String.format(FORMAT, year, month, day);
	}

	/**
	 * Created once when the class loads and shared by all callers; pDateSdf and pYMonthDSdf use
	 * the same pattern.
	 */
	public static SimpleDateFormat pDateSdf =new SimpleDateFormat(DATE_FORMAT, Locale.CHINA);
	public static SimpleDateFormat pMonthDHSdf =new SimpleDateFormat(MONTH_DAY_HOUR_FORMAT, Locale.CHINA);
	public static SimpleDateFormat pYMonthDHSdf =new SimpleDateFormat(DATE_TIME_FORMAT, Locale.CHINA);
	public static SimpleDateFormat pYMonthDSdf =new SimpleDateFormat(DATE_FORMAT, Locale.CHINA);
	public static SimpleDateFormat pYMonthDSdfNew =new SimpleDateFormat(DATE_FORMAT_NEW, Locale.CHINA);
	public static SimpleDateFormat pHourSdf =new SimpleDateFormat("HH:mm", Locale.CHINA);
	public static SimpleDateFormat pMDSdf =new SimpleDateFormat(MONTH_FORMAT, Locale.CHINA);
	public static SimpleDateFormat pMDSdfNew =new SimpleDateFormat(MONTH_FORMAT_NEW, Locale.CHINA);
	public static SimpleDateFormat pMDSdfFull =new SimpleDateFormat(DATE_TIME_ALL_FORMAT, Locale.CHINA);
	
	/**
	 * Returns the text after the last '-', e.g. "2014-11-26" gives "26". A string with no '-'
	 * comes back whole. A string made only of dashes splits into an empty array and gives "".
	 */
	public static String getDate(String date) {
		String[] dates = date.split("-");
		if (dates.length < 1) {
			return "";
		}
		return dates[dates.length-1];
	}

	public static String today() {
		return pDateSdf.format(todayNow());
	}

	public static String formatMDHM(long timeMillis) {
		return pMonthDHSdf.format(new Date(timeMillis));
	}

	public static String formatMD(long timeMillis) {
		return pMDSdf.format(new Date(timeMillis));
	}
	public static String formatMDNew(long timeMillis) {
		return pMDSdfNew.format(new Date(timeMillis));
	}

	public static String formatYMDHM(long timeMillis) {
		return pYMonthDHSdf.format(new Date(timeMillis));
	}

	public static String formatYMD(long timeMillis) {
		return pYMonthDSdf.format(new Date(timeMillis));
	}
	public static String formatYMDNew(long timeMillis) {
		return pYMonthDSdfNew.format(new Date(timeMillis));
	}
	public static String formatTime(long timeMillis) {
		return pHourSdf.format(new Date(timeMillis));
	}
	/**
	 * 格式化时间 展示成2014-11-26 17:00:00 这样的形式
	 */
	public static String formatFullTime(String timeStr){
		// "0" is returned as-is rather than becoming the epoch date. When ValidUtils.isValid
		// rejects the string, time stays 0 and the epoch is formatted. Text that passes the check
		// but is not a decimal int makes Integer.valueOf throw NumberFormatException.
		if (Const.is_time_transfer && !"0".equals(timeStr)) {
			int time = 0;
			if (ValidUtils.isValid(timeStr)) {
				time = Integer.valueOf(timeStr);
			}
			
			// The long cast prevents int overflow: 1417000000 seconds times 1000 does not fit in
			// an int.
			long timeMillis = ((long) time) * 1000;
			return pMDSdfFull.format(new Date(timeMillis));
		} else {
			return timeStr;
		}
	}

	/**
	 * 格式化时间 展示成2014-11-26 17:00:00 这样的形式
	 */
	public static String formatFullTime(int timeInt){
		// Same rule as the String overload: 0, or conversion turned off, gives the number as text.
		if (Const.is_time_transfer && timeInt!=0) {
			long timeMillis = ((long) timeInt) * 1000;
			return pMDSdfFull.format(new Date(timeMillis));
		} else {
			return String.valueOf(timeInt);
		}
	}
	
	/**
	 * Rounds up to the next ten-minute mark, so a time exactly on a mark still moves forward:
	 * 10:00 gives 10:10, 10:25 gives 10:30, 10:55 gives 11:00. Only the minute field is set, so
	 * seconds and milliseconds are kept.
	 */
	public static long formatFullMinute(long millis){
		int mMinute = 0;
		Calendar mDate = Calendar.getInstance();
		mDate.setTimeInMillis(millis);
		int realMinute = mDate.get(Calendar.MINUTE);
		
		if (realMinute >= 0 && realMinute < 10) {
			mMinute = 10;
		} else if (realMinute >= 10 && realMinute < 20) {
			mMinute = 20;
		} else if (realMinute >= 20 && realMinute < 30) {
			mMinute = 30;
		} else if (realMinute >= 30 && realMinute < 40) {
			mMinute = 40;
		} else if (realMinute >= 40 && realMinute < 50) {
			mMinute = 50;
		}else if(realMinute>= 50 && realMinute < 60){
			mMinute = 0;
			// The hour is added on the calendar, so 23:55 rolls over to 00:00 of the next day.
			mDate.add(Calendar.HOUR_OF_DAY, 1);
		}
		mDate.set(Calendar.MINUTE, mMinute);
		
		return mDate.getTimeInMillis();
	}
	public static Date todayNow() {
		return new Date(System.currentTimeMillis());
	}

	/**
	 * @名称：formatNewTime
	 * @描述：把秒级时间戳格式化为展示用的时间（今天显示时分，本周显示星期，否则显示日期）
	 */
	public static String formatNewTime(int date) {
		// Today gives "HH:mm". An earlier day in the same week and month gives a weekday name. An
		// earlier year gives yyyy-MM-dd. Anything else gives MM-dd, including future times and
		// other weeks of this year. Weeks follow the default calendar's first day of the week.
		String resultTime = "";
		long mTime = ((long) date) * 1000;

		Calendar mDate = Calendar.getInstance();
		mDate.setTimeInMillis(mTime);

		Calendar tDate = Calendar.getInstance();
		tDate.setTimeInMillis(System.currentTimeMillis());

		int mYear = mDate.get(Calendar.YEAR);
		int mMonth = mDate.get(Calendar.MONTH);
		int mWeek = mDate.get(Calendar.WEEK_OF_YEAR);
		int mDay = mDate.get(Calendar.DAY_OF_YEAR);

		int tYear = tDate.get(Calendar.YEAR);
		int tMonth = tDate.get(Calendar.MONTH);
		int tWeek = tDate.get(Calendar.WEEK_OF_YEAR);
		int tDay = tDate.get(Calendar.DAY_OF_YEAR);
		if ((mYear == tYear) && (mMonth == tMonth) && (mWeek == tWeek)
				&& (mDay == tDay)) {
			resultTime = formatTime(mTime);
		} else if ((mYear == tYear) && (mMonth == tMonth) && (mWeek == tWeek)
				&& (mDay < tDay)) {
			int nDay = mDate.get(Calendar.DAY_OF_WEEK);

			if (nDay == Calendar.SUNDAY) {
				resultTime = "周日";

			} else if (nDay == Calendar.MONDAY) {
				resultTime = "周一";

			} else if (nDay == Calendar.TUESDAY) {
				resultTime = "周二";

			} else if (nDay == Calendar.WEDNESDAY) {
				resultTime = "周三";

			} else if (nDay == Calendar.THURSDAY) {
				resultTime = "周四";

			} else if (nDay == Calendar.FRIDAY) {
				resultTime = "周五";

			} else if (nDay == Calendar.SATURDAY) {
				resultTime = "周六";

			}
		} else if (mYear < tYear) {
			resultTime = formatYMD(mTime);
		} else {
			resultTime = formatMD(mTime);
		}

		return resultTime;
	}

	/**
	 * @名称：formatDateTime
	 * @描述：把秒级时间戳格式化为展示用的时间（今天显示时分，否则显示日期）
	 */
	public static String formatDateTime(int date) {
		// Uses the same test for today as formatNewTime, but with no weekday branch: earlier years
		// give yyyy/MM/dd and everything else gives MM/dd.
		String resultTime = "";
		long mTime = ((long) date) * 1000;

		Calendar mDate = Calendar.getInstance();
		mDate.setTimeInMillis(mTime);

		Calendar tDate = Calendar.getInstance();
		tDate.setTimeInMillis(System.currentTimeMillis());

		int mYear = mDate.get(Calendar.YEAR);
		int mMonth = mDate.get(Calendar.MONTH);
		int mWeek = mDate.get(Calendar.WEEK_OF_YEAR);
		int mDay = mDate.get(Calendar.DAY_OF_YEAR);

		int tYear = tDate.get(Calendar.YEAR);
		int tMonth = tDate.get(Calendar.MONTH);
		int tWeek = tDate.get(Calendar.WEEK_OF_YEAR);
		int tDay = tDate.get(Calendar.DAY_OF_YEAR);
		if ((mYear == tYear) && (mMonth == tMonth) && (mWeek == tWeek)
				&& (mDay == tDay)) {
			resultTime = formatTime(mTime);
		} else if ((mYear < tYear)) {
			resultTime = formatYMDNew(mTime);
		} else {
			resultTime = formatMDNew(mTime);
		}

		return resultTime;
	}
	/**
	 * @名称：getDateMillon
	 * @描述：把秒级时间戳转成 yyyy-MM-dd HH:mm:ss 格式的时间
	 */
	public static String getDateMillon (int time) {
		String timeS = "";
		String PATTERN = "yyyy-MM-dd HH:mm:ss";			
		// Unlike the shared formatters, this one is built on every call with the default locale.
		SimpleDateFormat format = new SimpleDateFormat(PATTERN);
		long lTime = ((long) time) * 1000;
		// format(Object) accepts the boxed long as milliseconds since the epoch.
		timeS = format.format(lTime);	
		return timeS;
	}
}
