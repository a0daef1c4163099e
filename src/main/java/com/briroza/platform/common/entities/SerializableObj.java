/*
 * Wraps a raw Map so it can travel as a Serializable extra; the map's keys and values must be
 * serializable too.
 */
package com.briroza.platform.common.entities;

import java.io.Serializable;
import java.util.Map;

/**
 * 用于在Intent中传递Map
 */
public class SerializableObj implements Serializable {
    private Map map;

    public Map getMap() {
        return map;
    }

    public void setMap(Map map) {
        this.map = map;
    }
}
