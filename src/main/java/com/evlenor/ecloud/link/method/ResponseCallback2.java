package com.evlenor.ecloud.link.method;

public interface ResponseCallback2<R, K, V> {
	
	R callback(K k, V v);
}
