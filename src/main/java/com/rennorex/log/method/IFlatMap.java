package com.rennorex.log.method;

/**
 * Turns one value into another, such as an open database into a query's cursor.
 */
public interface IFlatMap<R, T> {
    R translate(T t);
}
