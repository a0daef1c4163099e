package com.evlenor.ecloud.utils;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Tells message text that carries a JSON object, and reads its title.
 */
public class JsonValidator {

	/**
	 * Looks like a JSON object: braces at both ends once trimmed.
	 */
	public static boolean valids(String text) {
		if (text == null) {
			return false;
		}
		String t = text.trim();
		return t.startsWith("{") && t.endsWith("}");
	}

	/**
	 * Parses as one whole JSON object.
	 */
	public static boolean validate(String text) {
		if (!valids(text)) {
			return false;
		}
		try {
			JSONTokener tokener = new JSONTokener(text.trim());
			Object value = tokener.nextValue();
			return value instanceof JSONObject && !tokener.more();
		} catch (JSONException e) {
			return false;
		}
	}

	/**
	 * The title of a JSON message, else its summary or content, else the text itself.
	 */
	public static String parseTitle(String text) {
		try {
			JSONObject json = new JSONObject(text);
			for (String key : new String[]{"title", "summary", "content"}) {
				String value = json.optString(key);
				if (value.length() > 0) {
					return value;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return text;
	}
}
