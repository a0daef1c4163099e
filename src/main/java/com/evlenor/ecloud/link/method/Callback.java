package com.evlenor.ecloud.link.method;

public interface Callback<T> {

	void callback(T t);
}
