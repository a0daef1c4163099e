/*
 * Holds one upload progress report with uploadsize and filesize as longs, so large sizes fit. A
 * percentage would be uploadsize * 100 / filesize, so 512 of 2048 gives 25, and a filesize of 0
 * gives no percentage.
 */
package com.evlenor.ecloud.model;

/**
 * 云文档上传进度
 */
public class WXFileUploadProgressModel {
    private int code;
    private String msg;
    private long uploadsize;
    private long filesize;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getUploadsize() {
        return uploadsize;
    }

    public void setUploadsize(long uploadsize) {
        this.uploadsize = uploadsize;
    }

    public long getFilesize() {
        return filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }
}
