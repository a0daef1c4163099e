/*
 * String constants for the request protocol, all implicitly public static final as interface
 * fields. They cover the JSON key "ts" in a plain and a quoted form, and two nested tables of
 * request names. Action and Message each hold the same 17 entries. Each Message value is its
 * Action counterpart with the first letter capitalized, such as "authReq" and "AuthReq". The
 * constant names differ in only two pairs: QUERY_PLAT_MENU pairs with PLAT_MENU_LIST, and
 * QUERY_PLAT_MENU_DETAIL pairs with PLAT_MENU_DETAIL.
 */
package com.evlenor.ecloud.http.request;

/**
 * 网络请求字段
 */
public interface RequestConstant {

    /**
     * Body key that Net.preHandleBody looks for in quoted form and strips from JSON request
     * bodies.
     */
    String VERSION = "ts";

    /**
     * A compile-time constant that evaluates to "ts" wrapped in double quotes. This is the same
     * text Net.preHandleBody builds inline for its contains check.
     */
    String PARAM_VERSION = "\"" + VERSION + "\"";

    /**
     * 请求行为字段
     */
    interface Action {
        /**
         * 公众号鉴权
         */
        String PLATFORM_USER_AUTH = "authReq";

        /**
         * 查询群组详情
         */
        String QUERY_GROUP_INFO = "queryGroupMemberReq";

        /**
         * 查询群审批详细信息
         */
        String QUERY_GROUP_AUDIT_INFO = "queryGroupInfoReq";

        /**
         * 确认群审批
         */
        String GROUP_AUDIT_CONFIRMATION = "groupAuditConfirmationReq";

        /**
         * 打开关闭群审批验证
         */
        String UPDATE_GROUP_CHECK = "updateGroupCheckSwitchReq";

        /**
         * 群审批消息
         */
        String GROUP_CHECK_REQ = "groupCheckReq";

        /**
         * 查询公众号菜单
         */
        String QUERY_PLAT_MENU = "nsMsgMenuListReq";

        /**
         * 置顶
         */
        String SET_TO_TOP = "reportConversationReq";

        /**
         * 公众号菜单详情
         */
        String QUERY_PLAT_MENU_DETAIL = "nsMsgOfficialBaseReq";

        /**
         * 查询合并消息
         */
        String QUERY_MERGE = "queryMergeMsgReq";

        /**
         * 敏感词过滤
         */
        String SENSITIVE_WORDS = "sensitivewordsReq";

        /**
         * 查询外部用户身份
         */
        String EXT_USER_AUTH = "usrAuthReq";

        /**
         * 群聊解散
         */
        String GROUP_DISSOLVE = "groupDissolveReq";

        /**
         * 群聊删除成员
         */
        String GROUP_DELETE_MEMBER = "deleteGroupMemberReq";

        /** 同步会话列表 */
        String SYNC_CONVERSATION = "syncSessionListReq";

        /** 同步消息 */
        String SYNC_MSG = "syncMsgReq";

        /** 用户状态 */
        String QUERY_USER_STATUS_REQ = "queryUserStatusReq";
    }

    /**
     * 返回消息字段
     */
    interface Message {
        /**
         * 公众号鉴权
         */
        String PLATFORM_USER_AUTH = "AuthReq";

        /**
         * 查询群组详情
         */
        String QUERY_GROUP_INFO = "QueryGroupMemberReq";

        /**
         * 查询群审批详细信息
         */
        String QUERY_GROUP_AUDIT_INFO = "QueryGroupInfoReq";
        /**
         * 确认群审批
         */
        String GROUP_AUDIT_CONFIRMATION = "GroupAuditConfirmationReq";
        /**
         * 群审批界面-打开关闭群审批验证
         */
        String UPDATE_GROUP_CHECK = "UpdateGroupCheckSwitchReq";
        /**
         * 群审批消息
         */
        String GROUP_CHECK_REQ = "GroupCheckReq";
        /**
         * 查询公众号菜单
         */
        String PLAT_MENU_LIST = "NsMsgMenuListReq";
        /**
         * 置顶
         */
        String SET_TO_TOP = "ReportConversationReq";
        /**
         * 公众号菜单详情
         */
        String PLAT_MENU_DETAIL = "NsMsgOfficialBaseReq";
        /**
         * 查询合并消息
         */
        String QUERY_MERGE = "QueryMergeMsgReq";
        /**
         * 敏感词过滤
         */
        String SENSITIVE_WORDS = "SensitivewordsReq";

        /**
         * 查询外部用户身份
         */
        String EXT_USER_AUTH = "UsrAuthReq";

        /**
         * 群聊解散消息
         */
        String GROUP_DISSOLVE = "GroupDissolveReq";

        /**
         * 群聊删除成员
         */
        String GROUP_DELETE_MEMBER = "DeleteGroupMemberReq";

        /** 同步会话列表 */
        String SYNC_CONVERSATION = "SyncSessionListReq";

        /** 同步消息 */
        String SYNC_MSG = "SyncMsgReq";

        /** 用户状态 */
        String QUERY_USER_STATUS_REQ = "QueryUserStatusReq";
    }
}
