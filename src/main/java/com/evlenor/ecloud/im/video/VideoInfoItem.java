/*
 * Mutable list row holding a video file path and a selection flag; the path starts as null and the
 * flag as false.
 */
package com.evlenor.ecloud.im.video;

/**
 * 本地视频列表的一项：文件路径与是否选中
 */
public class VideoInfoItem {
	private String filePath;
	private boolean selected;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
