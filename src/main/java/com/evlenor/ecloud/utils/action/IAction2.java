/*
 * Callback taking two arguments, of types T and R, returning nothing.
 */
package com.evlenor.ecloud.utils.action;

public interface IAction2<T, R> {
    void invoke(T t, R r);
}
