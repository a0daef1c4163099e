package com.evlenor.ecloud.im.data;

/**
 * 敏感字数据库类
 */
public class SensitiveWord {

    /***
     * 敏感字数据表
     */
    public interface SensitiveWordColumns {
        /**
         * 主键
         */
        public static final String _ID = "_id";

        /**
         * 敏感字
         */
        public static final String SENSITIVE_WORD = "sensitiveword";

    }
}
