/*
 * Callback taking three arguments, of types T, R and V, returning nothing.
 */
package com.evlenor.ecloud.utils.action;

public interface IAction3<T, R, V> {
    void invoke(T t, R r, V v);
}
