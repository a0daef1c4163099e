/*
 * Constants for platform groups under the shared provider authority: a content URI and MIME types
 * for the group table, plus column names for groups and for group membership rows. A membership
 * row pairs a group id with a member id.
 */
package com.evlenor.ecloud.ec.data;

import android.net.Uri;

public class PlatformGroup {
	public static final String AUTHORITY = "com.evlenor.ecloud.ec";

	/**
	 * The platformgroup path keeps group rows apart from the platform and platformchat paths on
	 * the same authority.
	 */
	private static final String CONTENT_URI_STRING = "content://" + AUTHORITY + "/platformgroup";

	public static final Uri CONTENT_URI = Uri.parse(CONTENT_URI_STRING);

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/platformgroup";

	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/platformgroup";

	public interface PlatformGroupColumns {
		public static final String _ID = "_id";
		// 用户id
		public static final String USERID = "userid";

		// 分组id
		public static final String GROUPID = "groupid";

		// 分组名称
		public static final String NAME = "name";

		// 群终端唯一标识
		public static final String CODE = "code";

		// 创建人id
		public static final String CREATEID = "createid";

		// 管理提示文字
		public static final String ADMINMSG = "adminmsg";

		// 电子屏数量
		public static final String SCREEN = "screen";

		public static final String NEWFLAG = "newflag";
	}

	/**
	 * 分组成员
	 *
	 */
	public interface PlatformGroupMemberColumns {
		public static final String _ID = "_id";

		// 分组id
		public static final String GROUPID = "groupid";

		// 成员id
		public static final String MEMBERID = "memberid";
	}
}
