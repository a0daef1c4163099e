package com.evlenor.ecloud.utils;

import java.util.Collection;

/**
 * User-id lists as the service and the log want them.
 */
public class CollectionUtil {

	public static int[] toArray(Collection<Integer> values) {
		int[] out = new int[values == null ? 0 : values.size()];
		int i = 0;
		if (values != null) {
			for (Integer v : values) {
				out[i++] = v == null ? 0 : v;
			}
		}
		return out;
	}

	/**
	 * "1,2,3"; "" for an empty or null collection.
	 */
	public static String toString(Collection<?> values) {
		StringBuilder sb = new StringBuilder();
		if (values != null) {
			for (Object v : values) {
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(v);
			}
		}
		return sb.toString();
	}
}
