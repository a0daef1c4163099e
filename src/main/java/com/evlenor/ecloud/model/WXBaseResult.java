/*
 * Generic reply wrapper whose data type T is chosen by the caller; code is a primitive int, so a
 * reply without it reads as 0. The nested InitFiles is one such T and carries a list of file
 * entries.
 */
package com.evlenor.ecloud.model;

import java.util.List;

/**
 * 云文档接口的结果：code、msg 和数据 data
 */
public class WXBaseResult<T> {
    private int code;
    private String msg;
    private T data;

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

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * 文档基本信息（cloud/file/getInitFiles）
     */
    public static class InitFiles {
        /**
         * files stays null, not empty, unless it is set, so check it before iterating.
         */
        private List<CloudFileResp> files;

        public List<CloudFileResp> getFiles() {
            return files;
        }

        public void setFiles(List<CloudFileResp> files) {
            this.files = files;
        }
    }
}
