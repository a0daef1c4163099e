/*
 * Serializes a map to a JSON object string with org.json, converting values by JSONObject's own
 * rules.
 */
package com.briroza.platform.framework.utils;

import org.json.JSONObject;

import java.util.Map;

public class Obj2JsonUtils {

    public static String map2json(Map<String, ?> map) {
        return new JSONObject(map).toString();
    }
}
