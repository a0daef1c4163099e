/*
 * Holds one post as read from the server's JSON, with its fields filled by Gson through reflection
 * by name and exposed only through getters.
 */
package com.briroza.platform.sc.module.zone.entities;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 一条说说。status: 1 新说说, 2 异常, 3 已隔离
 */
public class ZoneMessage implements Serializable {

    private String id;
    private String userId;
    private String userName;
    private String content;
    private String createDate;
    private int status;

    public static List<ZoneMessage> arrayZoneMessageFromData(String str) {
        // The TypeToken keeps the element type, so Gson builds ZoneMessage objects rather than
        // maps.
        Type listType = new TypeToken<ArrayList<ZoneMessage>>() {
        }.getType();
        List<ZoneMessage> list = new Gson().fromJson(str, listType);
        // Null or empty input makes Gson return null, which becomes an empty list so callers can
        // always iterate.
        return list == null ? new ArrayList<ZoneMessage>() : list;
    }

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getContent() {
        return content;
    }

    public String getCreateDate() {
        return createDate;
    }

    public int getStatus() {
        return status;
    }
}
