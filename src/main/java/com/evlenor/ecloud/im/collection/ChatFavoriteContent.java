package com.evlenor.ecloud.im.collection;

/**
 *@desc 收藏表内容
 */
public class ChatFavoriteContent {

    /**
     * 收藏表格定义
     */
    public interface ChatFavoriteColumns {
        /**
         * 主键
         */
        String _ID = "_id";
        /**
         * 消息id
         */
        String MSG_ID = "msg_id";
        /**
         * 用户唯一标识
         */
        String USER_ID = "userid";
        /**
         * 群组id
         */
        String GROUPID = "groupid";
        /**
         * 消息内容
         */
        String CONTENT = "content";
        /**
         * 消息
         */
        String MESSAGE = "message";
        /**
         * 消息类型
         */
        String MSG_TYPE = "msgtype";
        /**
         * 文件本地路径
         */
        String FILEPATH = "filepath";
        /**
         * 文件名称
         */
        String FILENAME = "filename";
        /**
         * 文件长度
         */
        String FILELENGTH = "filelen";
        /**
         * 文件下载路径
         */
        String FILEURL = "fileurl";
        /**
         * 发送人名称
         */
        String SENDER = "serder";
        /**
         * 发送时间
         */
        String SEND_TIME = "sendtime";
        /**
         * 消息大小
         */
        String MSG_SIZE = "msgsize";
        /**
         * 是否群组
         */
        String ISGROUP = "isgroup";

        /**
         * 更新类型
         */
        String UPDATETYPE = "updatetype";

        /**
         * 最后一次更新时间
         */
        String UPDATETIME = "updatetime";

    }
}
