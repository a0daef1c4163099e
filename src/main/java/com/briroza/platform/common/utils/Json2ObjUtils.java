/*
 * Converts a JSON object string into a UserInfo with fastjson, mapping keys onto the bean's
 * properties by name.
 */
package com.briroza.platform.common.utils;

import com.alibaba.fastjson.JSON;
import com.briroza.platform.common.module.user.entities.UserInfo;

public class Json2ObjUtils {

    public static UserInfo getUserInfoFromJson(String json) {
        return JSON.parseObject(json, UserInfo.class);
    }
}
