/*
 * Converts between Date, Calendar and strings with SimpleDateFormat in the default locale. A new
 * formatter is made on every call because SimpleDateFormat is not thread-safe. A null date or
 * calendar gives an empty string; an empty or unparseable string gives null.
 */
package com.briroza.platform.framework.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    public static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String date2Str(Date date) {
        return date2Str(date, DEFAULT_FORMAT);
    }

    public static String date2Str(Date date, String format) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

    public static String date2Str(Calendar calendar, String format) {
        if (calendar == null) {
            return "";
        }
        return date2Str(calendar.getTime(), format);
    }

    /** 解析失败时返回null */
    public static Date str2Date(String str, String format) {
        if (StringUtils.empty(str)) {
            return null;
        }
        try {
            // parse is lenient by default, so out-of-range fields roll over instead of failing,
            // and it reads only a leading match, ignoring any trailing text.
            return new SimpleDateFormat(format, Locale.getDefault()).parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Calendar str2Calendar(String str, String format) {
        Date date = str2Date(str, format);
        if (date == null) {
            return null;
        }
        // Uses the default time zone and locale.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    public static String getCurDateStr(String format) {
        return date2Str(new Date(), format);
    }
}
