/*
 * Client parameters for cloud documents: a result code and a message, plus a block size and a
 * maximum size held as longs. Nothing in this class requires blocksize to be positive or no larger
 * than maxsize.
 */
package com.evlenor.ecloud.model;

/**
 * 云文档客户端参数
 */
public class CloudClientParamModel {
    private int code;
    private String msg;
    private long blocksize;
    private long maxsize;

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

    public long getBlocksize() {
        return blocksize;
    }

    public void setBlocksize(long blocksize) {
        this.blocksize = blocksize;
    }

    public long getMaxsize() {
        return maxsize;
    }

    public void setMaxsize(long maxsize) {
        this.maxsize = maxsize;
    }
}
