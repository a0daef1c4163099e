/*
 * Holds one gallery folder's name, an image path, its image count as text, and the id of its cover
 * image, with plain getters and setters. toString prints the name, path and count but not the
 * image id.
 */
package com.evlenor.ecloud.im.multimage;

public class GalleryFolderModel {

	private String folderName;
	private String imgPath;
	private String imgCount;
	private long imageid;
    public String getFolderName() {
        return folderName;
    }
    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }
    public String getImgPath() {
        return imgPath;
    }
    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }
    public String getImgCount() {
        return imgCount;
    }
    public void setImgCount(String imgCount) {
        this.imgCount = imgCount;
    }
    
    public long getImageid() {
		return imageid;
	}
	public void setImageid(long imageid) {
		this.imageid = imageid;
	}
	@Override
	public String toString() {
		return "GallerFolderModel [folderName=" + folderName + ", imgPath="
				+ imgPath + ", imgCount=" + imgCount + "]";
	}
    
	
}
