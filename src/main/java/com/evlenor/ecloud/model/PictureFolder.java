/*
 * Holds a folder summary; count and imageid default to 0, so an unset cover id reads as 0 rather
 * than as a separate missing marker.
 */
package com.evlenor.ecloud.model;

/**
 * 相册文件夹：名称、图片数量、第一张图片的媒体库 id（作封面）
 */
public class PictureFolder {
	private String name;
	private int count;
	private long imageid;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public long getImageid() {
		return imageid;
	}

	public void setImageid(long imageid) {
		this.imageid = imageid;
	}
}
