package com.evlenor.ecloud.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * String helpers of the IM: message ids, links and times.
 */
public class StringUtil {

	private static final Pattern URL_PATTERN = Pattern.compile(
			"^((https?|ftp)://|www\\.)[\\w\\-]+(\\.[\\w\\-]+)+([\\w\\-.,@?^=%&:/~+#!*;()\\[\\]]*)?$",
			Pattern.CASE_INSENSITIVE);

	/**
	 * A message id: the send time in seconds in the high 32 bits, the sender's user id in the low
	 * 32 bits. A second message of the same second takes the next free second, so ids stay unique.
	 */
	public static synchronized long getMessageId(int time, int userid) {
		lastTime = Math.max(time, lastTime + 1);
		return ((long) lastTime << 32) | (userid & 0xFFFFFFFFL);
	}

	private static int lastTime;

	/**
	 * True when the whole trimmed text is one web address.
	 */
	public static boolean isUrl(String text) {
		if (text == null) {
			return false;
		}
		return URL_PATTERN.matcher(text.trim()).matches();
	}

	/**
	 * A time in milliseconds as "yyyy-MM-dd HH:mm".
	 */
	public static String getCurrentTimeFormat(long timeMillis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(timeMillis));
	}

	/**
	 * A time in seconds as "yyyy-MM-dd HH:mm".
	 */
	public static String formatTime(long timeSeconds) {
		return getCurrentTimeFormat(timeSeconds * 1000L);
	}

	/**
	 * null becomes the empty string.
	 */
	public static String null2Length0(String s) {
		return s == null ? "" : s;
	}
}
