/*
 * Wraps each email address found in a text in a mailto anchor and leaves the rest as it is.
 */
package com.evlenor.ecloud.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 消息文本中的邮箱地址转为 HTML 链接标签，交给 Html.fromHtml 显示后可点击
 */
public class HtmlRegexpUtil {

	private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");

	/**
	 * 把 a@b.com 替换为 &lt;a href="mailto:a@b.com"&gt;a@b.com&lt;/a&gt;，其余文本不变
	 */
	public static String replaceHtmlToTag(String text) {
		Matcher matcher = EMAIL.matcher(text);
		StringBuffer out = new StringBuffer();
		while (matcher.find()) {
			String email = matcher.group();
			matcher.appendReplacement(out, Matcher.quoteReplacement("<a href=\"mailto:" + email + "\">" + email + "</a>"));
		}
		matcher.appendTail(out);
		return out.toString();
	}
}
