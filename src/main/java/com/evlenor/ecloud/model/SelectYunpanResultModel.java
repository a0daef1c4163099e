/*
 * Holds one file picked from cloud storage and is Serializable, so the whole pick can be put into
 * an Intent or a Bundle. Fields are stored as given; filesize is a long, and mount_id defaults to
 * 0 when unset.
 */
package com.evlenor.ecloud.model;

import java.io.Serializable;

/**
 * 从云盘选中的一个文件，发送时组成云文件消息（见 ChatCloudFileModel 的字段）
 */
public class SelectYunpanResultModel implements Serializable {
    private String filehash;
    private long filesize;
    private String filename;
    private String fullPath;
    private int mount_id;
    /**
     * filelink is separate from fullPath and filehash; nothing here derives one from another or
     * checks that they agree.
     */
    private String filelink;

    public String getFilehash() {
        return filehash;
    }

    public void setFilehash(String filehash) {
        this.filehash = filehash;
    }

    public long getFilesize() {
        return filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFullPath() {
        return fullPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public int getMount_id() {
        return mount_id;
    }

    public void setMount_id(int mount_id) {
        this.mount_id = mount_id;
    }

    public String getFilelink() {
        return filelink;
    }

    public void setFilelink(String filelink) {
        this.filelink = filelink;
    }
}
