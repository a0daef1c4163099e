/*
 * Static helpers for two jobs: checking connectivity through Android's ConnectivityManager, and
 * turning any object into JSON with Gson, either as a String or as an OkHttp request body. Nothing
 * is cached between calls: each connectivity check queries the system service again, and each
 * serializer builds a fresh Gson.
 */
package com.evlenor.ecloud.communication;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evlenor.ecloud.ECloudApp;
import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 网络管理类
 */
public final class NetworkUtil {

    public static final String WIFI = "wifi";

    public static final String MOBILE = "mobile";

    public static final String NONE = "none";

    /**
     * 当前是否有已连接的网络
     */
    public static boolean isNetworkAvaliable(Context ctx) {
        // A null Context yields false instead of an exception.
        if (ctx == null) {
            return false;
        }
        ConnectivityManager connMgr = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this is null, which counts as offline.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo == null) {
            return false;
        }
        return networkInfo.isConnected();
    }

    /**
     * 网络连接状态
     */
    public static String isNetworkAvailable() {

        // Takes the application context from the ECloudApp singleton, so this needs no Context
        // from the caller but does need that instance to exist.
        ConnectivityManager connectivityManager = (ConnectivityManager) ECloudApp
                .getInstance().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo mWiFiNetworkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // 设备可能没有对应的网络类型（如无移动网络的平板），此时为 null
        if (mWiFiNetworkInfo != null && mWiFiNetworkInfo.isConnected()) {
            return WIFI;
        }
        // Wi-Fi is checked first, so with both links connected the result is WIFI; MOBILE is
        // returned only when Wi-Fi is not connected.
        if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
            return MOBILE;
        }
        return NONE;
    }

    public static RequestBody model2Body(Object obj) {
        Gson gson = new Gson();
        String json = gson.toJson(obj);
        // The media type carries the UTF-8 charset that OkHttp uses to encode the string; the JSON
        // matches what model2String returns for the same object.
        return RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), json);
    }

    public static String model2String(Object obj) {
        Gson gson = new Gson();
        return gson.toJson(obj);
    }


}
