/*
 * Turns JSON text into an expansion model, chosen by its "type" field. fromJson first checks the
 * outer braces, then reads the type, and only the type "biguiyuanSub" maps to a model class,
 * PlatformModel. The class the caller asks for must equal that mapped class, or the result is
 * null. Unknown types and unparseable text also give null.
 */
package com.evlenor.ecloud.expand;

import android.text.TextUtils;

import com.evlenor.ecloud.expand.platform.PlatformModel;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

public class ExpandConfig {

    /**
     * One instance serves all calls; a Gson instance can be reused across threads.
     */
    private static Gson mGson = new Gson();

    public static <T> T fromJson(String json, Class<T> model){
        if(isMayValidJson(json)){
            String type = getType(json);
            if(!TextUtils.isEmpty(type)){
                switch (type) {
                    case "biguiyuanSub":
                        return toModel(json, model, PlatformModel.class);
                }
            }
        }
        return null;
    }

    private static String getType(String json){
        JsonParser parser = new JsonParser();
        // Malformed text yields null. Gson still throws if the text is not an object, and fromJson does not catch this.
        JsonObject obj;
        try {
            obj = parser.parse(json).getAsJsonObject();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
        if(obj != null && obj.has(IExpandModel.Json.TYPE)){
            return obj.get(IExpandModel.Json.TYPE).getAsString();
        }
        return null;
    }

    private static <T> T toModel(String json, Class<T> targetModel, Class mappedModel){
        // Exact class match: asking for a subclass or a superclass gives null. For example,
        // {"type":"biguiyuanSub"} with PlatformModel.class is parsed, and with any other class it
        // is not.
        if(!mappedModel.equals(targetModel)){
            return null;
        }
        return toModel(json, targetModel);
    }

    private static <T> T toModel(String json, Class<T> targetModel){
        try {
            return mGson.fromJson(json, targetModel);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static boolean isMayValidJson(String json){
        // A quick shape test, not a parse; a null string throws NullPointerException here.
        return json.startsWith("{") && json.endsWith("}");
    }
}
