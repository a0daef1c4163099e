package com.evlenor.ecloud.link.method;

public interface ResponseCallback<R, V> {

	R callback(V v);
}
