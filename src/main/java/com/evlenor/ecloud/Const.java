package com.evlenor.ecloud;

/**
 * Build switches and fixed ids of the IM module.
 */
public class Const {

	/** Debug build: installs CrashHandler and shows test-only UI paths. */
	public static final boolean is_debug = false;

	/** Server times arrive in seconds and are shown as dates. */
	public static final boolean is_time_transfer = true;

	/** Single-chat ids of the two helper accounts whose messages are listed as notices. */
	public static final int CKECK_HELPER_ID = 1999997;
	public static final int NOTOICE_HELPER_ID = 1999998;
}
