/*
 * Singleton data-access layer over the app's password-opened SQLite database for subscription
 * platforms: platform metadata in ecloud_platform, their messages in platform_chat, per-message
 * attachments in platform_chat_attach, plus conversation rows in im_chat and locally created
 * groups in platform_group. A message is one platform_chat row plus zero or more attachment rows
 * linked by msgid, so the save, load and delete paths all work on both tables. Incoming messages
 * are stored with newflag 0 and count as unread; the read paths set newflag to 1, may rewrite the
 * matching im_chat newcount, and then notify content observers so list screens refresh. None of
 * the methods wraps its statements in a transaction, so a failure partway leaves earlier writes in
 * place.
 */
package com.evlenor.ecloud.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.ec.model.ChatAttachment;
import com.evlenor.ecloud.ec.model.MusicMessage;
import com.evlenor.ecloud.ec.model.NewsMessage;
import com.evlenor.ecloud.ec.model.Platform;
import com.evlenor.ecloud.ec.model.PlatformChat;
import com.evlenor.ecloud.ec.model.PlatformChatList;
import com.evlenor.ecloud.ec.model.PlatformMessage;
import com.evlenor.ecloud.ec.model.TextMessage;
import com.evlenor.ecloud.im.data.Chat;
import com.evlenor.ecloud.model.ChatModel;
import com.evlenor.ecloud.model.ConstantModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Shared by all callers through getInstance; it holds no per-call state beyond the application
 * context and database helper, so concurrent use relies on the helper's database handle.
 */
public final class PlatFormDao {

	// Key for the encrypted database
	private static final String DB_PASSWORD = "DB_PASSWORD_PLACEHOLDER";

	/**
	 * Application context, used only to reach the ContentResolver for change notifications.
	 */
	private Context context;

	/**
	 * Shared helper from DatabaseHelper.getInstance; every query opens its database through it
	 * with DB_PASSWORD.
	 */
	private DatabaseHelper helper;

	/**
	 * Private so that PlatFormDaoHolder.INSTANCE is the only instance; it binds to the application
	 * object rather than to any Activity.
	 */
	private PlatFormDao() {
		context = ECloudApp.getInstance();
		helper = DatabaseHelper.getInstance(context);
	}

	public static PlatFormDao getInstance() {
		return PlatFormDaoHolder.INSTANCE;
	}

	/**
	 * Returns the platform's name, or an empty string when no row has this pid; only the first
	 * matching row is read.
	 */
	public String getTitleByID(int pid) {
		SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
		String sql = "select name from ecloud_platform where pid=? ";
		String title = "";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(pid) });
		if (cursor.moveToNext()) {
			title = cursor.getString(0);
		}
		cursor.close();
		return title;
	}

	/**
	 * Returns null when no row matches; if several rows share the pid, the loop overwrites p and
	 * the last row read is returned.
	 */
	public Platform getServivce(int pid) {
		SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
		String sql = "select * from ecloud_platform where pid=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(pid) });
		Platform p = null;
		while (cursor.moveToNext()) {
			p = new Platform();
			p.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			p.setPid(cursor.getInt(cursor.getColumnIndex("pid")));
			p.setUserid(cursor.getInt(cursor.getColumnIndex("userid")));
			p.setCode(cursor.getString(cursor.getColumnIndex("code")));
			p.setTitle(cursor.getString(cursor.getColumnIndex("name")));
			p.setDesc(cursor.getString(cursor.getColumnIndex("description")));
			p.setImgurl(cursor.getString(cursor.getColumnIndex("iconurl")));
			p.setImgpath(cursor.getString(cursor.getColumnIndex("iconpath")));
			p.setAttention(cursor.getInt(cursor.getColumnIndex("attention")));
			p.setPresent(cursor.getInt(cursor.getColumnIndex("screen")));
		}
		cursor.close();
		return p;

	}

	/**
	 * Returns 0 when no platform has this code, so callers cannot tell that apart from a stored
	 * pid of 0.
	 */
	public int getPidByCode(String code) {
		SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
		String sql = "select pid from ecloud_platform where code=? ";
		int pid = 0;
		Cursor cursor = db.rawQuery(sql, new String[] { code });
		if (cursor.moveToNext()) {
			pid = cursor.getInt(0);
		}
		cursor.close();
		return pid;
	}

	/**
	 * Returns an empty string when the pid is unknown; createPlatformGroup uses this to fill the
	 * group's code.
	 */
	public String getCodeByID(int pid) {
		SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
		String sql = "select code from ecloud_platform where pid=? ";
		String code = "";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(pid) });
		if (cursor.moveToNext()) {
			code = cursor.getString(0);
		}
		cursor.close();
		return code;
	}

	/**
	 * Lists the user's platforms whose appstatus is 1, leaving out the one whose pid equals
	 * ConstantModel.EC_NHHOT.
	 */
	public List<Platform> getServivceCode(int userid) {
		SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
		String sql = "select * from ecloud_platform where userid=? and "
				+ "appstatus" + "=1";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(userid) });
		List<Platform> data = new ArrayList<Platform>();
		while (cursor.moveToNext()) {
			Platform p = new Platform();
			p.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			p.setPid(cursor.getInt(cursor.getColumnIndex("pid")));
			p.setUserid(cursor.getInt(cursor.getColumnIndex("userid")));
			p.setCode(cursor.getString(cursor.getColumnIndex("code")));
			p.setTitle(cursor.getString(cursor.getColumnIndex("name")));
			p.setDesc(cursor.getString(cursor.getColumnIndex("description")));
			p.setImgurl(cursor.getString(cursor.getColumnIndex("iconurl")));
			p.setImgpath(cursor.getString(cursor.getColumnIndex("iconpath")));
			p.setAttention(cursor.getInt(cursor.getColumnIndex("attention")));
			p.setPresent(cursor.getInt(cursor.getColumnIndex("screen")));
			// EC_NHHOT is a String constant, so Integer.valueOf parses it on every row and the
			// Integer is unboxed for the int comparison; a non-numeric value would throw
			// NumberFormatException here.
			if (p.getPid() != Integer.valueOf(ConstantModel.EC_NHHOT)) {
				data.add(p);
			}
		}
		cursor.close();
		return data;
	}

	/**
	 * Adds up the newcount of the user's im_chat rows with group_type 4 and chattype other than
	 * -1, giving the unread total for platform group conversations.
	 */
	public int getPlatGroupUnReadCount(int userid) {

		SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
		String sql = "select sum(newcount) from im_chat where userid=? and chattype != -1 and group_type == 4 order by chattime desc";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(userid) });
		int count = 0;
		if (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}
		cursor.close();

		return count;
	}

	/**
	 * Counts every unread platform_chat row for the user across all platforms, including EC_NHHOT,
	 * unlike getNewPlatformNews(int), which leaves that pid out.
	 */
	public int getPlatGroupUnReadTotalCount(int userid) {
		SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
		String sql = "select count(newflag) from platform_chat where userid=? and newflag=0";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(userid) });
		int count = 0;
		if (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

	public void updateServiceLogo(String logopath, int pid) {
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		ContentValues values = new ContentValues();
		values.put("iconpath", logopath);
		db.update("ecloud_platform", values, "_id=?",
				new String[] { String.valueOf(pid) });

	}

	/**
	 * msgid is matched against the attachment row's own _id, not its msgid column, so it names one
	 * attachment; insertImagePlatformChat stores the path this replaces.
	 */
	public void updatePlatformChatAttach(String penpath, int msgid) {
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		ContentValues values = new ContentValues();
		values.put("attachpath", penpath);
		db.update("platform_chat_attach", values, "_id=?",
				new String[] { String.valueOf(msgid) });

	}

	/**
	 * Loads one platform's conversation oldest first, then marks it read and refreshes the
	 * conversation-list badge, so simply opening the chat clears its unread state.
	 */
	public List<PlatformChat> getPlatformChat(int pid, int userid) {
		// The writable database is opened because the same call runs the UPDATE statements below.
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		String sql = "select * from platform_chat where pid=? and userid=? order by chattime asc";
		Cursor cursor = db.rawQuery(
				sql,
				new String[] { String.valueOf(pid), String.valueOf(userid) });
		List<PlatformChat> listData = new ArrayList<PlatformChat>();
		PlatformChat pc = null;
		String chatId = null;
		while (cursor.moveToNext()) {

			pc = new PlatformChat();
			pc.setId(getInt(cursor, "_id"));
			pc.setUserid(getInt(cursor, "userid"));
			pc.setPid(getInt(cursor, "pid"));
			pc.setMsgType(getString(cursor, "msgtype"));
			pc.setChattime(getInt(cursor, "chattime"));
			pc.setFromToflag(getInt(cursor, "fromtoflag"));
			pc.setContent(getString(cursor, "content"));
			pc.setAttachSize(getInt(cursor, "attachsize"));

			listData.add(pc);
		}
		cursor.close();

		// Marking read happens only after the cursor is closed, so the returned list still
		// reflects the rows as they were loaded.
		sql = "update " + "platform_chat"
				+ " set newflag=1 where pid=? and userid=?";
		db.execSQL(
				sql,
				new String[] { String.valueOf(pid), String.valueOf(userid) });

		// The EC_NHHOT conversation has its own im_chat row, whose badge is simply cleared.
		if (pid == Integer.valueOf(ConstantModel.EC_NHHOT)) {
			chatId = ConstantModel.EC_NHHOT;
			sql = "update " + "im_chat"
					+ " set newcount=0 where chatid=?";
			db.execSQL(sql, new String[] { chatId });
		} else {
			// Other platforms share the EC_CHATID im_chat row; its badge is recomputed after this
			// pid was marked read, so it covers only the other platforms. Example: A has 3 unread
			// and B 2; opening A sets A's rows to read, the count is 2, and newcount becomes 2.
			chatId = ConstantModel.EC_CHATID;
			int count = getNewPlatformNews(userid);
			sql = "update " + "im_chat"
					+ " set newcount=? where chatid=?";
			db.execSQL(
					sql,
					new String[] { String.valueOf(count), chatId});
		}

		// Below API 16 the app's own message resolver is notified as well as the platform
		// ContentResolver below.
		if (Build.VERSION.SDK_INT < 16) {
			ECloudApp
					.getInstance()
					.getMessageContentResolver()
					.notifyMessageChange(
							Uri.withAppendedPath(Chat.CONTENT_URI, "read/"
									+ chatId));
		}

		// Observers of the Chat "read/<chatId>" URI and of the PlatformChat URI are told to
		// reload.
		context.getContentResolver().notifyChange(
				Uri.withAppendedPath(Chat.CONTENT_URI, "read/" + chatId), null);

		context.getContentResolver().notifyChange(
				com.evlenor.ecloud.ec.data.PlatformChat.CONTENT_URI, null);
		return listData;
	}

	/**
	 * 将该订阅号的消息置为已读
	 * @param pid
	 * @param userid
	 */

	public void updateUnReadCount(int pid, int userid) {
		// The rows are always marked read, but notifications are sent only for the EC_NHHOT pid;
		// for other pids observers are not told and im_chat newcount is left unchanged.
		String sql = "update " + "platform_chat"
				+ " set newflag=1 where pid=? and userid=?";
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		db.execSQL(
				sql,
				new String[] { String.valueOf(pid), String.valueOf(userid) });
		if (pid == Integer.valueOf(ConstantModel.EC_NHHOT)) {
			if (Build.VERSION.SDK_INT < 16) {
				ECloudApp
						.getInstance()
						.getMessageContentResolver()
						.notifyMessageChange(
								Uri.withAppendedPath(Chat.CONTENT_URI,
										"read/" + ConstantModel.EC_NHHOT));
			}

			context.getContentResolver().notifyChange(
					Uri.withAppendedPath(Chat.CONTENT_URI,
							"read/" + ConstantModel.EC_NHHOT), null);

			context.getContentResolver().notifyChange(
					com.evlenor.ecloud.ec.data.PlatformChat.CONTENT_URI, null);

		}
	}

	/**
	 * 把所有未读信息，置为已读
	 * @param userid
	 */
	public void updateUnReadCount(int userid) {
		// Marks read every platform_chat row of the user except those whose pid is 1387201386,
		// then notifies on the shared EC_CHATID conversation; im_chat newcount is not rewritten
		// here.
		String sql = "update " + "platform_chat"
				+ " set newflag=1 where userid=? and pid !=1387201386";
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		db.execSQL(sql, new String[] { String.valueOf(userid) });

		// Same two-step notification as in getPlatformChat, aimed at the shared EC_CHATID
		// conversation.
		if (Build.VERSION.SDK_INT < 16) {
			ECloudApp
					.getInstance()
					.getMessageContentResolver()
					.notifyMessageChange(
							Uri.withAppendedPath(Chat.CONTENT_URI, "read/"
									+ ConstantModel.EC_CHATID));
		}

		context.getContentResolver().notifyChange(
				Uri.withAppendedPath(Chat.CONTENT_URI, "read/"
						+ ConstantModel.EC_CHATID), null);

		context.getContentResolver().notifyChange(
				com.evlenor.ecloud.ec.data.PlatformChat.CONTENT_URI, null);
		
	}

	/**
	 * Appends to the caller's list without clearing it, so calling twice with the same msgid
	 * duplicates the attachments; an unknown msgid adds nothing.
	 */
	public void loadPlatformChatAttach(int msgid,
			ArrayList<ChatAttachment> chatAttachs) {
		ChatAttachment chatAttach = null;
		SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
		// Ordering by _id returns attachments in insertion order, which for news messages is the
		// order of the items saved by saveNewsMessage.
		String sql = "select * from platform_chat_attach where msgid=? order by _id";
		Cursor cursor = db
				.rawQuery(sql, new String[] { String.valueOf(msgid) });
		while (cursor.moveToNext()) {
			chatAttach = new ChatAttachment();
			chatAttach.setId(getInt(cursor, "_id"));
			chatAttach.setMsgid(getInt(cursor, "msgid"));
			chatAttach
					.setAttachname(getString(cursor, "attachname"));

			chatAttach
					.setAttachdesc(getString(cursor, "attachdesc"));
			chatAttach
					.setAttachurl(getString(cursor, "attachurl"));
			chatAttach.setAttachlink(getString(cursor,
					"attachlink"));
			chatAttach
					.setAttachpath(getString(cursor, "attachpath"));
			chatAttachs.add(chatAttach);
		}
		cursor.close();

	}

	/**
	 * Returns the platform group conversations created by the given creator id, newest first;
	 * im_chat newcount becomes each model's unread count.
	 */
	public List<ChatModel> getPlatformGroup(int userid, String user) {
		SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
		String sql = "select * from im_chat where userid=? and creatorid =?"
				+ " and chattype != -1 and group_type = 4 order by chattime desc";
		Cursor cursor = db.rawQuery(sql,
				new String[] { String.valueOf(userid), user });
		List<ChatModel> listData = new ArrayList<ChatModel>();
		ChatModel chatModel = null;
		while (cursor.moveToNext()) {
			chatModel = new ChatModel();
			System.out.println(getString(cursor, "creatorid"));
			chatModel.setChatid(getString(cursor, "chatid"));
			chatModel.setContent(getString(cursor, "content"));
			chatModel
					.setContenttype(getInt(cursor, "contenttype"));
			chatModel.setChattime(getInt(cursor, "chattime"));
			chatModel.setSubject(getString(cursor, "subject"));
			chatModel.setChattype(getInt(cursor, "chattype"));
			chatModel.setUnReadCount(getInt(cursor, "newcount"));
			listData.add(chatModel);
		}
		cursor.close();
		return listData;
	}

	/**
	 * Returns null, not an empty string, when the user has no row for this pid.
	 */
	public String getServiceCodeDesc(int userid, int pid) {
		SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
		String sql = "select description from ecloud_platform where userid=? and pid=?";
		Cursor cursor = db.rawQuery(
				sql,
				new String[] { String.valueOf(userid), String.valueOf(pid) });
		String sdesc = null;
		if (cursor.moveToNext()) {
			sdesc = cursor.getString(0);
		}
		cursor.close();
		return sdesc;
	}

	/**
	 * Never returns null: with no matching row it returns a PlatformChat left at its constructor
	 * defaults, so callers must check a field such as the id.
	 */
	public PlatformChat getLatestPlatformChatContent(long id, int userid) {
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		String sql = "select * from platform_chat where " + "_id"
				+ "=? and userid=?";
		Cursor cursor = db.rawQuery(
				sql,
				new String[] { String.valueOf(id), String.valueOf(userid) });
		PlatformChat pc = new PlatformChat();
		if (cursor.moveToNext()) {
			pc.setId(getInt(cursor, "_id"));
			pc.setUserid(getInt(cursor, "userid"));
			pc.setPid(getInt(cursor, "pid"));
			pc.setMsgType(getString(cursor, "msgtype"));
			pc.setChattime(getInt(cursor, "chattime"));
			pc.setFromToflag(getInt(cursor, "fromtoflag"));
			pc.setContent(getString(cursor, "content"));
			pc.setAttachSize(getInt(cursor, "attachsize"));
		}
		cursor.close();
		return pc;

	}

	/**
	 * Builds one summary row per platform for the user: name and icon from ecloud_platform joined
	 * with the platform's messages, plus that platform's unread count.
	 */
	public ArrayList<PlatformChatList> getPlatformChatList(int userid) {
		// The inner query joins each message to its platform and sorts by time ascending; the
		// outer GROUP BY pid collapses them to one row per platform, and the outer ORDER BY lists
		// the platform with the latest chattime first.
		String sql = "select * from (select a.pid, " + "name,iconpath,chattime,"
				+ "content from platform_chat a," + "ecloud_platform b where"
				+ " a.pid=b.pid and a.userid=? and a.pid !=?"
				+ "  order by chattime asc)"
				+ " aa group by pid order by chattime desc";
		SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
		Cursor cursor = db.rawQuery(sql,
				new String[] { String.valueOf(userid), ConstantModel.EC_NHHOT });
		PlatformChatList platformChatList = null;
		ArrayList<PlatformChatList> platformChatLists = new ArrayList<PlatformChatList>();

		while (cursor.moveToNext()) {
			platformChatList = new PlatformChatList();
			platformChatList.setPid(getInt(cursor, "pid"));
			platformChatList.setName(getString(cursor, "name"));
			platformChatList.setIconPath(getString(cursor,
					"iconpath"));
			platformChatList.setChattime(getInt(cursor,
					"chattime"));
			platformChatList
					.setContent(getString(cursor, "content"));
			// One extra COUNT query runs per platform row, so the cost grows with the number of
			// platforms listed.
			int newsCount = getNewPlatformNews(
					platformChatList.getPid(), userid);
			platformChatList.setNewscount(newsCount);
			// The SQL already excludes EC_NHHOT through the second bound argument, so this check
			// removes nothing the query returned.
			if (platformChatList.getPid() != Integer
					.valueOf(ConstantModel.EC_NHHOT)) {
				platformChatLists.add(platformChatList);
			}
		}
		cursor.close();

		return platformChatLists;
	}

	/**
	 * Counts the user's unread (newflag 0) messages from a single platform; the result is 0 when
	 * there are none.
	 */
	public int getNewPlatformNews(int pid, int userid) {
		String sql = "select count(*) total from platform_chat a where"
				+ " userid=? and newflag=0 and pid =?";
		SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
		Cursor cursor = db.rawQuery(
				sql,
				new String[] { String.valueOf(userid), String.valueOf(pid) });
		int count = 0;
		if (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}
	/**
	 * Counts the user's unread messages from every platform except EC_NHHOT; getPlatformChat
	 * writes this figure into the shared EC_CHATID conversation.
	 */
	public int getNewPlatformNews(int userid) {
		String sql = "select count(*) total from platform_chat a where"
				+ " userid=? and newflag=0 and pid != ?";
		SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(userid), ConstantModel.EC_NHHOT });
		int count = 0;
		if (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

	/**
	 * Writes each platform with its own execSQL call; if one fails, those before it are already
	 * stored.
	 */
	public void savePlatform(int userid, ArrayList<Platform> platforms) {
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		String sql;
		Iterator<Platform> iterator = platforms.iterator();
		while (iterator.hasNext()) {
			Platform platform = iterator.next();
			// REPLACE deletes a row that conflicts on a uniqueness constraint and inserts a new
			// one, so columns not listed, such as iconpath, take their defaults in any row
			// re-created this way.
			sql = "replace into ecloud_platform(userid,pid,code,name,description,"
					+ "iconurl,attention,screen,appstatus) values(?,?,?,?,?,?,?,?,?)";
			final Object[] parameters = {
					userid,
					platform.getPid(),
					platform.getCode(),
					platform.getTitle(),
					platform.getDesc(),
					platform.getImgurl(),
					platform.getAttention(),
					platform.getPresent(),
					platform.getAppstatus()
			};
			db.execSQL(sql, parameters);
		}
	}

	/**
	 * Removes the message row first and then its attachments, which are matched by msgid rather
	 * than by their own _id.
	 */
	public void deleteMessage(int id) {
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		String sql = "delete from " + "platform_chat"
				+ " where _id=?";
		db.execSQL(sql, new String[] { String.valueOf(id) });
		sql = "delete from " + "platform_chat_attach"
				+ " where msgid=?";
		db.execSQL(sql, new String[] { String.valueOf(id) });
	}

	/**
	 * Inserts a platform_group row and, if the insert succeeded, one platform_group_member row per
	 * user id in users.
	 */
	public long createPlatformGroup(int userid, int createUserid,
			String groupid, String groupname, int createtime,
			int[] users) {
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		ContentValues values = new ContentValues();
		// Characters 1 through 8 of groupid are parsed as a pid, e.g. "g12345678x" gives 12345678;
		// a shorter id throws StringIndexOutOfBoundsException and non-digits throw
		// NumberFormatException.
		String gid = groupid.substring(1, 9);
		String code=getCodeByID(Integer.valueOf(gid));
		values.put("userid", userid);
		values.put("createid", createUserid);
		values.put("code", createUserid);
		values.put("code", code);
		values.put("groupid", groupid);
		values.put("name", groupname);
		// SQLiteDatabase.insert returns the new row id or -1 on failure, so the member loop runs
		// only after a successful insert.
		long id = db.insert("platform_group", null, values);
		if (id > 0) {
			int memberid;
			for (int user : users) {
				memberid = user;
				values = new ContentValues();
				values.put("memberid", memberid);
				// The member's groupid column holds the new platform_group row id, not the groupid
				// string passed in.
				values.put("groupid", id);
				db.insert("platform_group_member", null, values);
			}
		}
		return id;
	}

	/**
	 * Chooses the save path from the content type string and casts to the matching subclass; a
	 * null type throws NullPointerException, and any other type stores nothing and returns 0.
	 */
	public long savePlatformChat(PlatformMessage message, int userid) {
		if (message.getContenttype().equals("text")) {

			TextMessage textMessage = (TextMessage) message;
			return saveTextMessage(textMessage, userid);

		} else if (message.getContenttype().equals("music")) {

			MusicMessage musicMessage = (MusicMessage) message;
			return saveMusicMessage(musicMessage, userid);

		} else if (message.getContenttype().equals("news")) {

			NewsMessage newsMessage = (NewsMessage) message;
			return saveNewsMessage(newsMessage, userid);
		}
		return 0;
	}

	/**
	 * Stores a text message as unread; unlike the music and news paths, the direction flag comes
	 * from the message instead of a fixed 1.
	 */
	private long saveTextMessage(TextMessage message, int userid) {
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		ContentValues values = new ContentValues();
		values.put("userid", userid);
		values.put("pid", message.getFromuser());
		values.put("chattime", message.getCreatetime());
		values.put("msgtype", message.getContenttype());
		values.put("content", message.getContent());
		values.put("newflag", 0);
		values.put("fromtoflag", message.getFromOrTo());
		return db.insert("platform_chat", null, values);
	}

	/**
	 * Stores a received music message as a platform_chat row plus one attachment holding its
	 * description, normal URL and high-quality URL.
	 */
	private long saveMusicMessage(MusicMessage message, int userid) {
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		ContentValues values = new ContentValues();
		values.put("userid", userid);
		values.put("pid", message.getFromuser());
		values.put("chattime", message.getCreatetime());
		values.put("msgtype", message.getContenttype());
		values.put("newflag", 0);
		values.put("fromtoflag", 1);
		values.put("content", message.getTitle());
		// The id returned here becomes the attachment's msgid, which is how loadPlatformChatAttach
		// and deleteMessage find it.
		long id = db.insert("platform_chat", null, values);
		values = new ContentValues();
		values.put("msgid", id);
		values.put("attachname", "");
		values.put("attachdesc", message.getDescription());
		values.put("attachurl", message.getMusicurl());
		values.put("attachlink", message.getHqmusicurl());
		db.insert("platform_chat_attach", null, values);
		return id;
	}

	/**
	 * Stores a news message as one platform_chat row plus one attachment per item; attachsize
	 * records the item count, so an empty item list gives attachsize 0 and no attachments.
	 */
	private long saveNewsMessage(NewsMessage message, int userid) {
		ArrayList<NewsMessage.NewsItem> newsItems = message.getImageItems();
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		ContentValues values = new ContentValues();
		values.put("userid", userid);
		values.put("pid", message.getFromuser());
		values.put("chattime", message.getCreatetime());
		values.put("msgtype", message.getContenttype());
		values.put("newflag", 0);
		values.put("fromtoflag", 1);
		values.put("attachsize", newsItems.size());
		values.put("content", message.getTitle());
		long id = db.insert("platform_chat", null, values);
		// Items are inserted in list order, so their ascending _id values keep that order when
		// they are loaded.
		for (NewsMessage.NewsItem newsItem : newsItems) {
			values = new ContentValues();
			values.put("msgid", id);
			values.put("attachname", newsItem.getTitle());
			values.put("attachdesc", newsItem.getDescription());
			values.put("attachurl", newsItem.getImageurl());
			values.put("attachlink", newsItem.getImagelink());
			db.insert("platform_chat_attach", null, values);
		}
		return id;
	}

	/**
	 * Records a message the user sent to a platform: userid receives fromUser and pid receives
	 * ToUser, both as strings.
	 */
	public long insertTextPlatformChat(String ToUser, String fromUser,
			int chattime, String content) {
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		ContentValues values = new ContentValues();
		values.put("userid", fromUser);
		values.put("pid", ToUser);
		values.put("chattime", chattime);
		values.put("msgtype", "text");
		// Saved as already read with fromtoflag 2 (the received music and news rows use 1), so it
		// never adds to the unread counts.
		values.put("newflag", 1);
		values.put("fromtoflag", 2);
		values.put("attachsize", 0);
		values.put("content", content);
		return db.insert("platform_chat", null, values);
	}

	/**
	 * Like insertTextPlatformChat but for an image: the message row has attachsize 1 and a single
	 * attachment holds the local path and remote URL.
	 */
	public long insertImagePlatformChat(String ToUser, String fromUser,
			int chattime, String imagePath, String imageUrl) {
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		ContentValues values = new ContentValues();
		values.put("userid", fromUser);
		values.put("pid", ToUser);
		values.put("chattime", chattime);
		values.put("msgtype", "image");
		values.put("newflag", 1);
		values.put("fromtoflag", 2);
		values.put("attachsize", 1);
		long id = db.insert("platform_chat", null, values);

		// The attachment stores both attachpath and attachurl, and updatePlatformChatAttach can
		// later replace the path by the attachment's _id.
		values = new ContentValues();
		values.put("msgid", id);
		values.put("attachname", "");
		values.put("attachdesc", "");
		values.put("attachpath", imagePath);
		values.put("attachurl", imageUrl);
		db.insert("platform_chat_attach", null, values);
		return id;
	}

	/**
	 * Returns how many platform_chat rows were deleted; attachment rows for those messages are not
	 * touched, unlike in deleteMessage.
	 */
	public long deleteChatRecord(int userid, int pid) {
		String tables = "platform_chat";
		String whereClause = "userid=? and " + "pid" + "=?";
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		long count = db.delete(tables, whereClause,
				new String[] { String.valueOf(userid), String.valueOf(pid) });
		/** 当删除订阅号所有聊天记录时，会话列表中该会话也会消失 */
		db.execSQL("delete from im_chat where userid=? and chatid=?",
				new String[] { String.valueOf(userid), String.valueOf(pid) });
		return count;
	}

	/**
	 * getColumnIndex returns -1 for a column the cursor lacks, and the cursor read then throws
	 * instead of returning null.
	 */
	private String getString(Cursor cursor, String param) {
		return cursor.getString(cursor.getColumnIndex(param));
	}

	private int getInt(Cursor cursor, String param) {
		return cursor.getInt(cursor.getColumnIndex(param));
	}

	private long getLong(Cursor cursor, String param) {
		return cursor.getLong(cursor.getColumnIndex(param));
	}

	/**
	 * Holder idiom: INSTANCE is built when this class is first loaded, on the first getInstance
	 * call, and JVM class initialization runs it once without explicit locking.
	 */
	private static class PlatFormDaoHolder {
		private final static PlatFormDao INSTANCE = new PlatFormDao();
	}
}
