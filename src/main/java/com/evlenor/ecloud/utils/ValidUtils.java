package com.evlenor.ecloud.utils;

import java.util.Collection;
import java.util.Map;

/**
 * Checks that a value is present: not null, and not empty for strings, collections, maps and arrays.
 */
public class ValidUtils {

	public static boolean isValid(Object o) {
		if (o == null) {
			return false;
		}
		if (o instanceof CharSequence) {
			return ((CharSequence) o).toString().trim().length() > 0;
		}
		if (o instanceof Collection) {
			return !((Collection<?>) o).isEmpty();
		}
		if (o instanceof Map) {
			return !((Map<?, ?>) o).isEmpty();
		}
		if (o.getClass().isArray()) {
			return java.lang.reflect.Array.getLength(o) > 0;
		}
		return true;
	}
}
