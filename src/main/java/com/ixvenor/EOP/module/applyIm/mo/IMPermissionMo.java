/*
 * Holds one chat-permission verification record as plain read-only fields. Gson fills it from JSON
 * through arrayIMPermissionMoFromData, or the title constructor builds a header row. It has no
 * setters, so data enters only through deserialization or that constructor.
 */
package com.ixvenor.EOP.module.applyIm.mo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天验证记录。title 不为空时是分组标题行。
 * status: 0 待验证, 1 已同意, 3 已移除
 */
public class IMPermissionMo implements Serializable {

    private String id;
    /** 发起申请的人 */
    private String loginName;
    private String userName;
    /** 接收申请的人（当前用户） */
    private String recordLoginName;
    private String status;
    private String remark;
    private String createDate;
    private String title;

    public IMPermissionMo() {
    }

    /**
     * Builds a header row: only title is set and every other field stays null, which is how header
     * rows are told apart from real records.
     */
    public IMPermissionMo(String title) {
        this.title = title;
    }

    /**
     * Parses a JSON array into a list. The anonymous TypeToken keeps the generic element type at
     * runtime, so Gson builds IMPermissionMo objects rather than generic maps.
     */
    public static List<IMPermissionMo> arrayIMPermissionMoFromData(String str) {
        Type listType = new TypeToken<ArrayList<IMPermissionMo>>() {
        }.getType();
        return new Gson().fromJson(str, listType);
    }

    public String getId() {
        return id;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getUserName() {
        return userName;
    }

    public String getRecordLoginName() {
        return recordLoginName;
    }

    public String getStatus() {
        return status;
    }

    public String getRemark() {
        return remark;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getTitle() {
        return title;
    }
}
