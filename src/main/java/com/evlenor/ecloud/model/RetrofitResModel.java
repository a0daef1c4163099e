package com.evlenor.ecloud.model;

/**
 * REST 接口统一返回：{"status":0,"message":"","result":T}
 */
public class RetrofitResModel<T> {
    private Integer status;
    private String message;
    private T result;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
