package com.evlenor.ecloud.link.method;

public interface Callback2<K, V> {
	
	void callback(K key, V value);
}
