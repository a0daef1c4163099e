package com.rennorex.log.method;

/**
 * Receives one value, e.g. the database for a write or the exception of a failed one.
 */
public interface ICallback<T> {
    void callback(T t);
}
