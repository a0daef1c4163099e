/*
 * Text helpers for chat search. One highlights every match of a keyword; the other builds a key
 * for a pair of users that does not depend on their order.
 */
package com.briroza.platform.im.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.briroza.platform.im.R;

/**
 * 聊天记录搜索的文字处理
 */
public class SearchStringUtil {

	/**
	 * 把文字里的每处关键字标成蓝色
	 */
	public static CharSequence convertContent(Context context, String key, String content) {
		if (content == null) {
			return "";
		}
		SpannableString span = new SpannableString(content);
		if (key == null || key.length() == 0) {
			return span;
		}
		int color = context.getResources().getColor(R.color.title_blue);
		// Matching is case-insensitive because it searches lower-cased copies. The spans are
		// placed at the same indexes on the original text.
		String lower = content.toLowerCase();
		String lowerKey = key.toLowerCase();
		int index = lower.indexOf(lowerKey);
		while (index >= 0) {
			span.setSpan(new ForegroundColorSpan(color), index, index + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The search resumes after each match, so matches do not overlap: key aa in aaaa marks
			// 0-2 and 2-4.
			index = lower.indexOf(lowerKey, index + key.length());
		}
		return span;
	}

	/**
	 * 两人会话的标识，与收发方向无关
	 */
	public static String convertKey(String userId, String friendId) {
		String a = userId == null ? "" : userId;
		String b = friendId == null ? "" : friendId;
		// Orders the two ids, so (u2, u1) and (u1, u2) both give u1,u2. A null id counts as empty.
		return a.compareTo(b) <= 0 ? a + "," + b : b + "," + a;
	}
}
