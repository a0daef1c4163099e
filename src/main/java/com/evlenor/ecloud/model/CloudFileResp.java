/*
 * Response describing one cloud document file: a result code and message along with the file's id,
 * name, size and address.
 */
package com.evlenor.ecloud.model;

/**
 * 云文档文件信息
 */
public class CloudFileResp {
    private int code;
    private String msg;
    private String fileid;
    private String filename;
    /**
     * A long, so sizes beyond the int range keep their exact value; ChatFileModel keeps its
     * fileSize as an int.
     */
    private long filesize;
    private String url;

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

    public String getFileid() {
        return fileid;
    }

    public void setFileid(String fileid) {
        this.fileid = fileid;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public long getFilesize() {
        return filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
