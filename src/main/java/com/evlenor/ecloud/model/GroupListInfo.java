/*
 * Serializable pair of a group id and a name, so whole instances can be put into an Intent extra
 * or a Bundle.
 */
package com.evlenor.ecloud.model;

import java.io.Serializable;

/**
 * 常用群组
 */
public class GroupListInfo implements Serializable {

    private long id; // 群组id
    private String name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
