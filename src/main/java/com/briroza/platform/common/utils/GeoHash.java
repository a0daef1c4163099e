/*
 * Encodes a latitude and longitude into a 6-character geohash by alternately halving the longitude
 * and latitude ranges, starting with longitude, and packing each run of 5 bits, highest first,
 * into one base32 character.
 */
package com.briroza.platform.common.utils;

/**
 * GeoHash 编码：经纬度交替二分，每 5 位一个 base32 字符
 */
public class GeoHash {

	private static final char[] BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz".toCharArray();

	private int precision = 6;

	public String encode(double latitude, double longitude) {
		double[] latRange = {-90.0, 90.0};
		double[] lonRange = {-180.0, 180.0};
		StringBuilder hash = new StringBuilder();
		boolean isEven = true;
		int bit = 0;
		int ch = 0;
		while (hash.length() < precision) {
			double[] range = isEven ? lonRange : latRange;
			double value = isEven ? longitude : latitude;
			double mid = (range[0] + range[1]) / 2;
			// A value exactly at the midpoint goes to the upper half and gives bit 1.
			if (value >= mid) {
				ch |= 1 << (4 - bit);
				range[0] = mid;
			} else {
				range[1] = mid;
			}
			isEven = !isEven;
			if (bit < 4) {
				bit++;
			} else {
				hash.append(BASE32[ch]);
				bit = 0;
				ch = 0;
			}
		}
		return hash.toString();
	}
}
