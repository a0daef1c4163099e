package com.evlenor.ecloud.utils;

/**
 * Tells a repeated tap within 500 ms of the last accepted one.
 */
public class DoubleClick {

	private static final long INTERVAL = 500;
	private static long lastClickTime = 0;

	public static synchronized boolean isFastClick() {
		long now = System.currentTimeMillis();
		if (now - lastClickTime < INTERVAL) {
			return true;
		}
		lastClickTime = now;
		return false;
	}
}
