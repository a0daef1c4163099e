/*
 * Generic server reply holding a success flag, a string value and an untyped objValue. Serializing
 * it requires that whatever objValue holds is serializable too.
 */
package com.briroza.platform.common.entities;

import java.io.Serializable;

/**
 * 服务器返回的通用结构 {ok, value, objValue}
 */
public class BaseModel implements Serializable {
    private boolean ok;
    private String value;
    private Object objValue;

    public boolean getOk() {
        return ok;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Object getObjValue() {
        return objValue;
    }

    public void setObjValue(Object objValue) {
        this.objValue = objValue;
    }
}
