/*
 * Callback for permission results: all granted, or the per-permission arrays.
 */
package com.rennorex.ecloud.utils.permission;

public interface OnPermissionResultListener {

    void onAllGranted();

    void onRequestPermissionsResult(String[] permissions, String[] grantResults);
}
