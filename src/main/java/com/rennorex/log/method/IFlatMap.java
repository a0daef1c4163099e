package com.rennorex.log.method;

/**
 * Turns a value into another, e.g. a database into the cursor of a query.
 */
public interface IFlatMap<R, T> {
    R translate(T t);
}
