/*
 * Computes an 8-bit CRC over a string's bytes in the platform default charset and returns it as
 * lowercase hex without zero padding, so 0x0A comes back as "a".
 */
package com.evlenor.ecloud.utils;

public class CRC8 {
	
	public static String getCrc8(String oldStr) {
		byte crc = cal_crc(oldStr.getBytes(), oldStr.length());
		return Integer.toHexString(crc&0xff);
	}

	// CRC-8 with polynomial 0x07, initial value 0, bitwise MSB first
	static byte cal_crc(byte[] p, int len) {
		int i, j;
		int k;
		byte crc = 0;
		for (i = 0; i < len; i++) {

			k = p[i];

			for (j = 0x80; j != 0; j /= 2) {
				if ((crc & 0x80) != 0) {
					crc = (byte) (crc*2 ^ 0x07);
				}
				else
					crc *= 2;

				if((k & j) != 0)
					crc ^= 0x07;
			}
		}
		return crc;
	}

}
