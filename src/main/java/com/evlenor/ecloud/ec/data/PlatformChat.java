/*
 * Constants for two tables under the same provider authority: chat messages, with a content URI
 * and MIME types, and chat attachments, which have column names only. Each attachment row refers
 * to its message through the message id column.
 */
package com.evlenor.ecloud.ec.data;

import android.net.Uri;

public class PlatformChat {

	public static final String AUTHORITY = "com.evlenor.ecloud.ec";

	/**
	 * Only the message table gets a URI here, at the platformchat path; the attachment columns
	 * below have none in this class.
	 */
	private static final String CONTENT_URI_STRING = "content://" + AUTHORITY + "/platformchat";

	public static final Uri CONTENT_URI = Uri.parse(CONTENT_URI_STRING);

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/platformchat";

	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/platformchat";

	/**
	 * Column names for the message rows served at CONTENT_URI.
	 */
	public interface PlatformChatColumns {
		public static final String _ID = "_id";

		// 应用编号
		public static final String PID = "pid";

		// 用户id
		public static final String USERID = "userid";

		// 聊天内容
		public static final String CONTENT = "content";

		// 消息发送或接收标志位
		public static final String FROMTOFLAG = "fromtoflag";
		
		// 发送状态
		public static final String STATUS = "status";

		// 附件大小
		public static final String ATTACHSIZE = "attachsize";
		
		// 消息类型
		public static final String MSGTYPE = "msgtype";
		
		// 时间
		public static final String CHATTIME = "chattime";
		
		public static final String NEWFLAG = "newflag";
	}

	/**
	 * 聊天附件表
	 *
	 */
	public interface ChatAttachColumns {
		public static final String _ID = "_id";

		// 消息id
		public static final String MSGID = "msgid";

		// 附件名称
		public static final String ATTACHNAME = "attachname";

		// 附件描述
		public static final String ATTACHDESC = "attachdesc";

		// 附件路径
		public static final String ATTACHPATH = "attachpath";

		// 附件链接
		public static final String ATTACHURL = "attachurl";

		// 附件连接
		public static final String ATTACHLINK = "attachlink";
	}
}
