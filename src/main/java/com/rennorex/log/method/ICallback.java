package com.rennorex.log.method;

/**
 * Receives one value, such as the open database or an error.
 */
public interface ICallback<T> {
    void callback(T t);
}
