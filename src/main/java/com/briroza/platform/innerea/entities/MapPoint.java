/*
 * Read-only holder of an attendance point: id, name, latitude and longitude as text, and a MAC
 * address. It has getters only.
 */
package com.briroza.platform.innerea.entities;

/**
 * 考勤点：坐标（字符串）、可打卡的 WiFi MAC
 */
public class MapPoint {

	private String id;
	private String name;
	private String latitude;
	private String longitude;
	private String macAddress;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getMacAddress() {
		return macAddress;
	}
}
