/*
 * Describes one image and can be passed between components through a Parcel. writeToParcel and the
 * Parcel constructor must keep the same order: the id as a long, then the path as a string, then
 * the flag as a byte.
 */
package com.evlenor.ecloud.im.multimage;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 相册中的一张图片：媒体库 id、文件路径、是否选中
 */
public class PictureFolderItem implements Parcelable {
	private long imageid;
	private String filePath;
	private boolean selected;

	public PictureFolderItem() {
	}

	protected PictureFolderItem(Parcel in) {
		imageid = in.readLong();
		filePath = in.readString();
		// The flag is stored as a byte, 1 for true, and any nonzero byte reads back as true.
		selected = in.readByte() != 0;
	}

	/**
	 * Parcelable requires this public static field so the framework can rebuild single items and
	 * arrays from a Parcel.
	 */
	public static final Creator<PictureFolderItem> CREATOR = new Creator<PictureFolderItem>() {
		@Override
		public PictureFolderItem createFromParcel(Parcel in) {
			return new PictureFolderItem(in);
		}

		@Override
		public PictureFolderItem[] newArray(int size) {
			return new PictureFolderItem[size];
		}
	};

	public long getImageid() {
		return imageid;
	}

	public void setImageid(long imageid) {
		this.imageid = imageid;
	}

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

	@Override
	public int describeContents() {
		// 0 because the item carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(imageid);
		dest.writeString(filePath);
		dest.writeByte((byte) (selected ? 1 : 0));
	}
}
