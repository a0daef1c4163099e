package com.evlenor.ecloud.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes message text safe for Html.fromHtml: angle brackets that are not face image tags are
 * written as entities, so text such as "@<name>" shows as typed.
 */
public class HtmlRegexpUtil {

	private static final Pattern IMG_TAG = Pattern.compile("<img\\s[^>]*>", Pattern.CASE_INSENSITIVE);

	public static String replaceHtmlToTag(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder out = new StringBuilder();
		Matcher m = IMG_TAG.matcher(text);
		int last = 0;
		while (m.find()) {
			out.append(escape(text.substring(last, m.start())));
			out.append(m.group());
			last = m.end();
		}
		out.append(escape(text.substring(last)));
		return out.toString();
	}

	private static String escape(String s) {
		return s.replace("<", "&lt;").replace(">", "&gt;");
	}
}
