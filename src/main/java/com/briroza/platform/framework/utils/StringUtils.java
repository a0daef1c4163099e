/*
 * Emptiness checks used across the framework, plus a wrapper that turns text into a
 * SpannableString. empty covers null, collections, maps and JSON arrays, and falls back to the
 * trimmed toString of any other object.
 */
package com.briroza.platform.framework.utils;

import android.content.Context;
import android.text.SpannableString;

import org.json.JSONArray;

import java.util.Collection;
import java.util.Map;

public class StringUtils {

    /** null、空白字符串、空集合、空JSON数组视为空 */
    public static boolean empty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        if (obj instanceof JSONArray) {
            return ((JSONArray) obj).length() == 0;
        }
        // Other types go through toString, so "  " counts as empty while the number 0 does not,
        // because its text is "0".
        return obj.toString().trim().length() == 0;
    }

    public static boolean notEmpty(Object obj) {
        return !empty(obj);
    }

    /**
     * 普通文本转为可显示的SpannableString
     *
     * @param small 是否小尺寸
     * @param size  文字大小（像素）
     */
    public static CharSequence convertNormalStringToSpannableString(Context context, String message, boolean small, int size) {
        // Only wraps the text: context, small and size are not used here, and a null message
        // becomes an empty span.
        return new SpannableString(message == null ? "" : message);
    }
}
