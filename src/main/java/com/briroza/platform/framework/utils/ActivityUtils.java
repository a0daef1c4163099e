/*
 * Static helpers: a one-second click debounce kept in a static timestamp, network, GPS and Wi-Fi
 * checks through system services, MAC address format checking, and conversion from BD-09 to GCJ-02
 * coordinates.
 */
package com.briroza.platform.framework.utils;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.regex.Pattern;

public class ActivityUtils {
    private static final double X_PI = Math.PI * 3000.0 / 180.0;
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * One timestamp for the whole app, so a click on one screen also counts against clicks on
     * another.
     */
    private static long lastClickTime;

    /** 两次点击间隔小于1秒视为重复点击 */
    public static boolean isFastClick() {
        long curClickTime = System.currentTimeMillis();
        // For example, with clicks at 0 and 600 ms the second is fast and does not move
        // lastClickTime, so a click at 1100 ms is not fast.
        boolean fast = curClickTime - lastClickTime < MIN_CLICK_DELAY_TIME;
        if (!fast) {
            lastClickTime = curClickTime;
        }
        return fast;
    }

    public static boolean hasNetWorkConection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isGPSOpen(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private static WifiInfo getWifiInfo(Context context) {
        // Uses the application context to get WifiManager.
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm == null ? null : wm.getConnectionInfo();
    }

    /** 取不到热点地址（未连接WiFi）时用系统的默认地址，它不在任何打卡点或活动的地址里；空串则包含于任何地址 */
    private static final String NO_WIFI_MAC = "02:00:00:00:00:00";

    /** 当前连接的WiFi热点的MAC地址 */
    public static String getWifiMac(Context context) {
        WifiInfo info = getWifiInfo(context);
        return info == null || info.getBSSID() == null ? NO_WIFI_MAC : info.getBSSID();
    }

    public static String getWifiSSID(Context context) {
        WifiInfo info = getWifiInfo(context);
        // The system returns the SSID inside double quotes, which are removed here.
        return info == null || info.getSSID() == null ? "" : info.getSSID().replace("\"", "");
    }

    public static boolean isValidMacAddress(String mac) {
        // Accepts six hex pairs separated by colons, dashes, nothing, or a mix, e.g.
        // AA:BB-CCDDEE:FF.
        return mac != null && Pattern.matches("^([0-9A-Fa-f]{2}[:-]?){5}[0-9A-Fa-f]{2}$", mac);
    }

    /**
     * 百度坐标(BD-09)转火星坐标(GCJ-02)
     *
     * @return {经度, 纬度}
     */
    public static double[] bd09togcj02(double bdLon, double bdLat) {
        // Removes the BD-09 offset by shifting the point, correcting its radius and angle, and
        // converting back to longitude and latitude.
        double x = bdLon - 0.0065;
        double y = bdLat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new double[]{z * Math.cos(theta), z * Math.sin(theta)};
    }
}
