/*
 * Callback taking one argument of type T, returning nothing.
 */
package com.evlenor.ecloud.utils.action;

public interface IAction1<T> {
    void invoke(T t);
}
