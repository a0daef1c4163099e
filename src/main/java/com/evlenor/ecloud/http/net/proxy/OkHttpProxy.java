/*
 * OkHttpLocalProxy variant whose only override makes the enableLocal hook return false.
 */
package com.evlenor.ecloud.http.net.proxy;

public class OkHttpProxy extends OkHttpLocalProxy {
    @Override
    protected boolean enableLocal() {
        return false;
    }
}
