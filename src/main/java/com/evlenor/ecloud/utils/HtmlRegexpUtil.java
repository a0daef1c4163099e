package com.evlenor.ecloud.utils;

/**
 * 文本转为可交给 Html.fromHtml 显示的内容
 */
public class HtmlRegexpUtil {

	/**
	 * 把文本中的 &amp; &lt; &gt; 转义、换行转为 &lt;br&gt;，使原文按字面显示
	 */
	public static String replaceHtmlToTag(String text) {
		if (text == null) {
			return null;
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\r\n", "<br>").replace("\n", "<br>");
	}
}
