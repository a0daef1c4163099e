/*
 * Declares a static year-month-day SimpleDateFormat and a static conversation-time formatting
 * method.
 */
package com.rennorex.ecloud.utils;

import java.text.SimpleDateFormat;

public class TimeFormater {

    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    public static String formatConversation(long timemills) {
        return "someday";
    }
}
