/*
 * Constants for location messages: request codes for the search screen, intent and JSON keys, and
 * a static map image URL template. It also has helpers that parse a location JSON message and fill
 * in that URL for a point.
 */
package com.evlenor.ecloud.function.location;

import android.text.TextUtils;

import com.evlenor.ecloud.function.FunctionConfig;
import com.evlenor.ecloud.utils.LogHelper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class LocationConfig {

    public static final int LOCATION = 100;

    /**
     * LOCATION_SEARCH_CANCEL and LOCATION_SEARCH_OK follow as 101 and 102.
     */
    public static final int LOCATION_SEARCH = 100;
    public static final int LOCATION_SEARCH_CANCEL = LOCATION_SEARCH + 1;
    public static final int LOCATION_SEARCH_OK = LOCATION_SEARCH + 2;

    public static final String DIVIDER = "-";

    public static final String ADDRESS = "address";
    public static final String LONGITUDE = "longitude";
    public static final String LATITUDE = "latitude";
    public static final String MAP_KEY = "YOUR_BAIDU_MAP_KEY";
    /**
     * Has two %s slots, filled in order by the center point and the marker position; the image
     * size is fixed at 675 by 420 with zoom 18.
     */
    public static final String MAP_IMG_URL = "http://api.map.baidu.com/staticimage/v2?ak=" + MAP_KEY +
            "&center=%s&mcode=" + MAP_KEY + "&width=675&height=420&zoom=18&dpiType=ph&markers=%s";

    /**
     * Returns null for empty or non-brace input. Only JsonSyntaxException is caught; it is logged
     * with the raw text and also gives null.
     */
    public static LocationModel fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        if (!json.startsWith("{") || !json.endsWith("}")) {
            return null;
        }
        LocationModel model = null;
        try {
            model = new Gson().fromJson(json, LocationModel.class);
        } catch (JsonSyntaxException e) {
            LogHelper.e(json);
        }
        return model;
    }

    public static String getMapUrl(String latitude, String longitude) {
        // Longitude comes first, so latitude 39.9 and longitude 116.4 give "116.4,39.9", which is
        // used for both the center and the marker.
        String s = longitude + "," + latitude;
        String url = String.format(MAP_IMG_URL, s, s);
        LogHelper.e(url);
        return url;
    }

    public interface Json extends FunctionConfig.Json {
        String LOCATION = "location";
        String ADDRESS = "address";
        String LATITUDE = "latitude";
        String LONGITUDE = "longitude";
    }
}
