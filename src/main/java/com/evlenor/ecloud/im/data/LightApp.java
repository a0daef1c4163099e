package com.evlenor.ecloud.im.data;

/**
 * 轻应用数据库类
 */
public class LightApp {

    /***
     * 登录用户对应的轻应分组依赖关系表
     */
    public interface LightAppColumns {
        /**
         * 主键
         */
        public static final String _ID = "_id";
        /**
         * 全局用户的唯一ID
         */
        public static final String USER_ID = "user_id";
        /**
         * 用户当前所属分组ID
         */
        public static final String GROUP_ID = "groupId";
        /**
         * 用户当前所属分组名称
         */
        public static final String GROUP_NAME = "groupName";
        /**
         * 用户当前所属分组显示顺序
         */
        public static final String MY_ORDER = "my_order";
        /**
         * 用户当前所属分组的分组ID
         */
        public static final String MY_GROUP_ID = "my_group_id";
        /**
         * 轻应ID
         */
        public static final String App_ID = "app_id";
        /**
         * 轻应名称
         */
        public static final String App_NAME = "app_name";
        /**
         * 轻应图标地址
         */
        public static final String App_LOGO_URL = "app_logo_url";
        /**
         * 轻应地址
         */
        public static final String App_URL = "app_url";
        /**
         * 轻应显示顺序
         */
        public static final String APP_ORDER = "app_order";
        /**
         * 轻应提示语,如：有1个人在线
         */
        public static final String APP_TIP = "app_tip";
        /**
         * 轻应未读数
         */
        public static final String APP_UNREADCOUNT = "app_unreadcount";
        /**
         * 轻应更新时间
         */
        public static final String APP_UPDATE_TIME = "app_update_time";
        /**
         * 轻应授权类型 1：app(直接访问应用服务) 2:ontology(经过openOnt进行访问)
         */
        public static final String APP_AUTHTYPE = "app_authtype";
        /**
         * 轻应显示类型，1：列表显示 2：网格显示
         */
        public static final String SHOW_TYPE = "showType";
    }
}
