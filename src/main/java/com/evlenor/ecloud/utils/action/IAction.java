/*
 * Callback with no arguments and no result, run through invoke.
 */
package com.evlenor.ecloud.utils.action;

public interface IAction {
    void invoke();
}
