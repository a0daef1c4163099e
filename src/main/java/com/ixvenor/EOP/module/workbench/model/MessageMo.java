/*
 * Holds one message-centre entry read from JSON, with read-only getters. arrayMessageMoFromData
 * uses Gson to turn a JSON array string into a list of them.
 */
package com.ixvenor.EOP.module.workbench.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心的一条消息
 */
public class MessageMo implements Serializable {

    private String id;
    private String title;
    private String content;
    private String url;
    private String appName;
    /** "0" 未读, "1" 已读 */
    private String isRead;
    private String createDate;

    /**
     * Gson gives null for null or empty input, and that becomes a new empty list, so callers never
     * get null. Malformed JSON still makes Gson throw.
     */
    public static List<MessageMo> arrayMessageMoFromData(String str) {
        // The anonymous TypeToken subclass keeps the ArrayList<MessageMo> type argument at
        // runtime, which Gson needs in order to build MessageMo elements.
        Type listType = new TypeToken<ArrayList<MessageMo>>() {
        }.getType();
        List<MessageMo> list = new Gson().fromJson(str, listType);
        return list == null ? new ArrayList<MessageMo>() : list;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getAppName() {
        return appName;
    }

    public String getIsRead() {
        return isRead;
    }

    public String getCreateDate() {
        return createDate;
    }
}
