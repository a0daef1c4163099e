/*
 * Returns a list's size, counting a null list as empty.
 */
package com.evlenor.ecloud.utils;

import java.util.List;

/**
 * Null-safe list size.
 */
public class ListUtils {

	public static int getSize(List<?> list) {
		return list == null ? 0 : list.size();
	}
}
