package com.evlenor.ecloud.link.proxy;

import android.database.Cursor;
import android.net.Uri;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.link.method.CursorFactory;
import com.evlenor.ecloud.link.method.CursorParser;

public abstract class AbsLinkProxy implements ILinkProxy {

	protected static final String AUTHORITY = ECloudApp.i().getPackageName();
	
	protected Uri buildUserUri(int userid) {
		return Uri.parse("content://" + AUTHORITY + ".MyContentProvider/Contact");
	}
	
	/**
	 * 执行数据库操作，无异常回调
	 */
	protected void dbAction(CursorFactory factory, CursorParser parser) {
		dbAction(factory, parser, null, null);
	}
	
	/**
	 * 执行数据库操作，有异常回调
	 */
	protected void dbAction(CursorFactory factory, CursorParser parser, Runnable exception) {
		dbAction(factory, parser, exception, null);
	}

	
	/**
	 * 执行数据库操作，有异常回调
	 */
	protected void dbAction(CursorFactory factory, CursorParser parser, Runnable exception, Runnable fin) {
		Cursor cursor = null;
		try {
			cursor = factory.getCursor();
			parser.parse(cursor);
			
		} catch (Exception e) {
			e.printStackTrace();
			
			if (exception != null) {
				exception.run();
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			
			if (fin != null) {
				fin.run();
			}
		}
	}
}
