/*
 * Constants for the platform table of a content provider under the shared authority: its content
 * URI, the MIME types for a list of rows and for a single row, and the column names used in
 * queries.
 */
package com.evlenor.ecloud.ec.data;

import android.net.Uri;

public class Platform {
	public static final String AUTHORITY = "com.evlenor.ecloud.ec";

	private static final String CONTENT_URI_STRING = "content://" + AUTHORITY + "/platform";

	public static final Uri CONTENT_URI = Uri.parse(CONTENT_URI_STRING);

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/platform";

	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/platform";

	public interface PlatformColumns {

		public static final String _ID = "_id";

		// 用户id
		public static final String USERID = "userid";

		// 平台名称
		public static final String NAME = "name";

		// 平台终端唯一标识
		public static final String CODE = "code";

		// 平台编号
		public static final String PID = "pid";

		// 图标路径
		public static final String ICONPATH = "iconpath";

		// 图标链接
		public static final String ICONURL = "iconurl";

		// 描述
		public static final String DESCRIPTION = "description";

		// 是否标记
		public static final String ATTENTION = "attention";

		// 电子屏数量
		public static final String SCREEN = "screen";

		// 应用状态
		public static final String APPSTATUS = "appstatus";
	}
}
