/*
 * Converts between numbers and their big-endian bytes, most significant byte first.
 */
package com.evlenor.ecloud.communication.protocol;

/**
 * Big-endian conversions between numbers and the bytes of the wire protocol.
 */
public class ByteBufferUtils {

	public static byte[] intToBytes4(int i) {
		return new byte[] { (byte) (i >> 24), (byte) (i >> 16), (byte) (i >> 8), (byte) i };
	}

	public static int bytes2ToInt(byte[] b) {
		// Masking with 0xFF stops sign extension; without it the byte -1 would become -1 instead
		// of 255, and its high bits would spoil the result.
		return ((b[0] & 0xFF) << 8) | (b[1] & 0xFF);
	}

	public static int bytes4ToInt(byte[] b) {
		return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
	}

	public static byte[] longToBytes8(long l) {
		byte[] b = new byte[8];
		// Fills from the last index backwards, taking the low byte each time, so b[0] ends up
		// holding the top byte.
		for (int i = 7; i >= 0; i--) {
			b[i] = (byte) l;
			l >>= 8;
		}
		return b;
	}

	public static long bytes8ToLong(byte[] b) {
		long l = 0;
		for (int i = 0; i < 8; i++) {
			l = (l << 8) | (b[i] & 0xFF);
		}
		return l;
	}
}
