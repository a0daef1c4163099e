/*
 * String keys naming app events, collected as interface constants, which are implicitly public
 * static final. All the values are distinct, and several are not a plain lowercase copy of their
 * constant names, so code should refer to the constant instead of retyping its value.
 */
package com.evlenor.ecloud.event;

public interface EventConstant {

    String CHAT_REFRESH = "chat_refresh";

    /**
     * 刷新原子群
     */
    String CHAT_REFRESH_FGROUP = "chat_refresh_fgroup";

    /**
     * 获取原子群信息(名称等)
     */
    String CHAT_GET_FGROUP_INFO = "chat_get_fgroup_info";

    /**
     * 获取群组信息(名称等)
     */
    String CHAT_GET_INFO = "chat_get_info";

    /**
     * 同步离线消息
     */
    String SYNC_CONVERSATION_START = "sync_conversation_start";

    /**
     * 发送平台应用消息
     */
    String NEW_PLATFORM_MESSAGE = "new_platform_msg";

    /**
     * 读取到的群组信息
     */
    String CHAT_INFO_DATA_NOTIFY = "chat_info_data_notify";

    /**
     * 查询平台版本信息
     */
    String PLATFORM_QUERY_INFO = "platform_query_info";

    /**
     * 刷新平台版本信息
     */
    String PLATFORM_REFRESH_INFO = "platform_refresh_info";

    /**
     * 通知Title发生变化
     */
    String CHAT_TITLE_NOTIFY = "chat_title_notify";

    /**
     * 刷新最近联系人
     */
    String CONVERSATION_DATA_NOTIFY = "conversation_data_notify";

    /**
     * 标为已读
     */
    String PLATFORM_READ = "platform_read";

    /**
     * 接收消息数据变化:新消息,消息状态变化,新的已读标记
     */
    String CHAT_CONTENT_RECORD_DATA_NOTIFY = "chat_content_record_data_notify";

    /**
     * 强制收集所有聊天息
     */
    String CHAT_COLLECTION_DATA_NOTIFY = "chat_collecetion_data_notify";

    /**
     * 发生通知变化
     */
    String CHAT_NOTICE_STATUS_NOTIFY = "chat_notice_status_notify";

    /**
     * 后台通知
     */
    String APP_BACKGROUND_NOTIFY = "app_background_notify";

    /**
     * 重新登录
     */
    String RELOGIN = "relogin";
}
