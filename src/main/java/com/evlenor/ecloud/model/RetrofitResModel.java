/*
 * Generic reply wrapper whose result type T is fixed by the caller's declared type; status is a
 * boxed Integer, so a success check must guard against null before comparing it with 0.
 */
package com.evlenor.ecloud.model;

/**
 * Reply of the REST host: {"status":0,"message":"","result":T}; status 0 means success.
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
