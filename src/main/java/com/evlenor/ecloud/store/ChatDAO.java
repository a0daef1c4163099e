/*
 * Reads and writes the chat tables of several accounts through the shared DatabaseHelper, opening
 * the database with DB_KEY on each call. Saving a message inserts it into im_chat_content and, in
 * the same transaction, creates or refreshes its im_chat conversation row, whose preview, time and
 * unread count the list shows. The read, delete and recall methods recompute those row fields
 * afterwards. Most list-changing writes call notifyChat so observers of Chat.CONTENT_URI reload.
 * Overloads that take an SQLiteDatabase write without notifying, so a caller can group several
 * writes. Private read and fill helpers at the end map cursors into models, and the date lines
 * come from static formats that setDateFormat swaps.
 */
package com.evlenor.ecloud.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.http.request.bean.QueryGroupBean;
import com.evlenor.ecloud.im.collection.LoadCollectionChatContent;
import com.evlenor.ecloud.im.collection.bean.ChatFavoriteModel;
import com.evlenor.ecloud.im.data.Broadcast;
import com.evlenor.ecloud.im.data.Chat;
import com.evlenor.ecloud.im.data.ChatContent;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.model.ChatFileModel;
import com.evlenor.ecloud.model.ChatMemberModel;
import com.evlenor.ecloud.model.ChatModel;
import com.evlenor.ecloud.model.ConstantModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * 聊天数据访问: conversations (im_chat), messages (im_chat_content), members, fixed groups,
 * files, broadcasts and favorites. Every row belongs to the logged-in user through userid or
 * ownerid, so several accounts share the same tables.
 */
public final class ChatDAO {

    /**
     * Passed on every open. BroadcastDAO holds the same value, so both DAOs reach the same
     * database through DatabaseHelper.
     */
    private static final String DB_KEY = "csair_ecloud_bgy_2018";

    /**
     * Seconds between two messages after which the later one gets its own date line.
     */
    private static final int DATE_INTERVAL = 180;

    /**
     * Page length of the message and broadcast "load more" queries. It is pasted into the SQL as a
     * literal limit.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * The three formats are shared by every caller and start out with Chinese patterns.
     * setDateFormat replaces all of them together.
     */
    private static SimpleDateFormat dayFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
    private static SimpleDateFormat yearFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
    private static SimpleDateFormat fullFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    private ChatDAO() {
    }

    public static ChatDAO getInstance() {
        return ChatDAOHolder.INSTANCE;
    }

    private static class ChatDAOHolder {
        private static final ChatDAO INSTANCE = new ChatDAO();
    }

    /**
     * 0 选择中文日期格式, 其他为英文
     */
    public static void setDateFormat(int langIndex) {
        // Any index other than 0 selects English.
        Locale locale = langIndex == 0 ? Locale.CHINA : Locale.ENGLISH;
        dayFormat = new SimpleDateFormat("HH:mm", locale);
        // English patterns drop the leading zero of the day and spell the month. Example: "MMM d
        // HH:mm" gives "Mar 5 14:07" where the Chinese pattern gives "03-05 14:07".
        yearFormat = new SimpleDateFormat(langIndex == 0 ? "MM-dd HH:mm" : "MMM d HH:mm", locale);
        fullFormat = new SimpleDateFormat(langIndex == 0 ? "yyyy-MM-dd HH:mm" : "MMM d, yyyy HH:mm", locale);
    }

    /**
     * 获取时间行: the date line shown above a message, or "" when the message follows the one
     * at lastDate within three minutes.
     */
    public static String getLastDate(int lastDate, int chattime) {
        // lastDate 0 means no earlier line, so the first message always gets one. Example:
        // lastDate 1000 and chattime 1150 differ by 150, which is at most 180, so the result is
        // empty. A chattime of 1200 differs by 200 and is formatted.
        if (lastDate != 0 && chattime - lastDate <= DATE_INTERVAL) {
            return "";
        }
        return formatChatTime(chattime);
    }

    /**
     * Picks the shortest format that is still clear: full date for another year, month and day for
     * another day of this year, and time only for today.
     */
    private static String formatChatTime(int chattime) {
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        // The 1000L makes the multiplication long. A current time in seconds, about 1.7 billion,
        // times an int 1000 would overflow int.
        time.setTimeInMillis(chattime * 1000L);
        if (now.get(Calendar.YEAR) != time.get(Calendar.YEAR)) {
            return fullFormat.format(time.getTime());
        }
        // Only reached in the same year, so comparing the day of year is enough to tell today from
        // another day.
        if (now.get(Calendar.DAY_OF_YEAR) != time.get(Calendar.DAY_OF_YEAR)) {
            return yearFormat.format(time.getTime());
        }
        return dayFormat.format(time.getTime());
    }

    private Context context() {
        return ECloudApp.i();
    }

    /**
     * Opened through the helper on every call, with the same key as the read side.
     */
    private SQLiteDatabase getWritableDatabase() {
        return DatabaseHelper.getInstance(context()).getWritableDatabase(DB_KEY);
    }

    private SQLiteDatabase getReadableDatabase() {
        return DatabaseHelper.getInstance(context()).getReadableDatabase(DB_KEY);
    }

    /**
     * The logged-in account, used by methods that take no userid parameter, such as setTop and
     * getIdByMsgId.
     */
    private int loginUserid() {
        return ECloudApp.i().getLoginInfo().getUserid();
    }

    /**
     * Observers of Chat.CONTENT_URI reload the conversation list.
     */
    private void notifyChat() {
        context().getContentResolver().notifyChange(Chat.CONTENT_URI, null);
    }

    /**
     * 清除缓存
     */
    public void clear() {
        // Closes the database of the shared helper that every method here uses.
        DatabaseHelper.getInstance(context()).close();
    }

    // ------------------------------------------------------------------ 会话 im_chat

    public void addChat(String chatid, int userid) {
        // Uses its own writable database and sends no notification.
        addChat(chatid, userid, getWritableDatabase());
    }

    /**
     * 显示会话: the chat row is shown again in the conversation list.
     */
    public void addChat(String chatid, int userid, SQLiteDatabase db) {
        // Only un-hides an existing row. When no row exists for the pair, nothing is created.
        ContentValues values = new ContentValues();
        values.put("deleted", 0);
        db.update("im_chat", values, "chatid=? and userid=?", new String[]{chatid, String.valueOf(userid)});
    }

    public void saveChat(ChatModel model) {
        saveChat(model, getWritableDatabase());
        notifyChat();
    }

    public void saveChat(ChatModel model, SQLiteDatabase db) {
        // A model with selfid 0 falls back to userid as the owning account.
        int userid = model.getSelfid() != 0 ? model.getSelfid() : model.getUserid();
        ContentValues values = new ContentValues();
        values.put("chatid", model.getChatid());
        values.put("userid", userid);
        values.put("creatorid", model.getCreatorid());
        values.put("content", model.getContent());
        values.put("contenttype", model.getContenttype());
        values.put("chattime", model.getChattime());
        values.put("subject", model.getSubject());
        values.put("chattype", model.getChattype());
        values.put("newcount", model.getUnReadCount());
        values.put("group_type", model.getGrouptype());
        values.put("deleted", model.getDeleted());
        values.put("is_top", model.getIsTop());
        values.put("create_time", model.getCreateTime());
        values.put("update_type", model.getUpdatetype());
        // db.replace inserts, or replaces the row whose unique key conflicts. The new row takes
        // defaults for columns not put here, such as msg_type.
        db.replace("im_chat", null, values);
    }

    /**
     * 新建会话
     */
    public void createChat(int chattype, ChatContentModel model) {
        SQLiteDatabase db = getWritableDatabase();
        // The owner comes from the message's selfid, and the chat id from the message.
        insertChat(db, chattype, model, model.getChatid(), model.getSelfid());
        notifyChat();
    }

    private void insertChat(SQLiteDatabase db, int chattype, ChatContentModel model, String chatid, int ownerid) {
        ContentValues values = new ContentValues();
        values.put("chatid", chatid);
        values.put("userid", ownerid);
        // A single chat (chattype 0) is credited to the owner. Any other chat is credited to the
        // message's sender.
        values.put("creatorid", chattype == 0 ? ownerid : model.getUserid());
        values.put("content", chatText(model));
        values.put("contenttype", model.getContenttype());
        values.put("chattime", model.getChattime());
        // For a single chat, the subject is the other party's name. If the owner sent the message,
        // the chatid (the other user's id) is parsed; otherwise the sender is the other party.
        // Example: owner 10 with chatid "25" gives getUsername(25) either way. Chattype 6 uses the
        // header string, and every other chattype gets no subject.
        values.put("subject", chattype == 0 ? getUsername(model.getUserid() == ownerid
                ? parseInt(chatid) : model.getUserid()) : chattype == 6 ? context().getString(R.string.org_header_name) : null);
        values.put("chattype", chattype);
        // The first message counts as 1 unread only when someone else sent it and it is not yet
        // read.
        values.put("newcount", isUnread(model) ? 1 : 0);
        if (chattype <= 2) {
            // 单人聊天和群组都是 3; 0、1 是平台的会话行 (ConversationFragment 按此打开)
            values.put("group_type", 3);
        }
        // A group's own creation time is preferred. Without one, the message time stands in.
        values.put("create_time", model.getGrouptime() != 0 ? model.getGrouptime() : model.getChattime());
        db.insert("im_chat", null, values);
    }

    /**
     * 新建单人会话
     */
    public void createSingleChat(int selfId, int otherUserId) {
        // A single chat is keyed by the other user's id as text.
        String chatid = String.valueOf(otherUserId);
        // An existing conversation, even a hidden one, is only shown again, so its messages and
        // counts stay.
        if (existChat(chatid, selfId)) {
            addChat(chatid, selfId);
            return;
        }
        ContentValues values = new ContentValues();
        values.put("chatid", chatid);
        values.put("userid", selfId);
        values.put("creatorid", selfId);
        values.put("content", "");
        values.put("contenttype", 0);
        // Times are stored in whole seconds, like chattime elsewhere in these tables.
        values.put("chattime", (int) (System.currentTimeMillis() / 1000));
        values.put("subject", getUsername(otherUserId));
        values.put("chattype", 0);
        values.put("group_type", 3);
        values.put("create_time", (int) (System.currentTimeMillis() / 1000));
        getWritableDatabase().insert("im_chat", null, values);
        notifyChat();
    }

    public boolean existChat(String chatid, int userid) {
        return existChat(chatid, userid, getReadableDatabase());
    }

    /**
     * Sees hidden rows too, since deleted is not tested.
     */
    public boolean existChat(String chatid, int userid, SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("select chatid from im_chat where chatid=? and userid=?",
                new String[]{chatid, String.valueOf(userid)});
        // True when the query returns at least one row.
        boolean exist = cursor.moveToFirst();
        cursor.close();
        return exist;
    }

    public ChatModel getChat(String chatid, int userid) {
        Cursor cursor = getReadableDatabase().rawQuery("select * from im_chat where chatid=? and userid=?",
                new String[]{chatid, String.valueOf(userid)});
        ChatModel model = null;
        // Returns null when the user has no row for this chat.
        if (cursor.moveToFirst()) {
            model = readChat(cursor);
        }
        cursor.close();
        return model;
    }

    public ChatModel getChatModel(String chatid, int userid) {
        return getChat(chatid, userid);
    }

    public ChatModel loadChat(int userid, String chatid) {
        return getChat(chatid, userid);
    }

    /**
     * 分页加载聊天记录会话
     */
    public void loadChat(int pageSize, int page, int userid, String search, ArrayList<ChatModel> out) {
        // Unlike loadRecentChat, this also returns hidden (deleted=1) conversations.
        StringBuilder sql = new StringBuilder("select * from im_chat where userid=?");
        ArrayList<String> args = new ArrayList<String>();
        args.add(String.valueOf(userid));
        if (!TextUtils.isEmpty(search)) {
            sql.append(" and subject like ?");
            // The search text is bound as a parameter inside % wildcards, so it can match anywhere
            // in the subject.
            args.add("%" + search + "%");
        }
        sql.append(" order by chattime desc limit ? offset ?");
        args.add(String.valueOf(pageSize));
        // Pages start at 0. Example: pageSize 20 and page 2 skip 40 rows and return rows 41 to 60.
        args.add(String.valueOf(pageSize * page));
        readChats(getReadableDatabase().rawQuery(sql.toString(), args.toArray(new String[0])), out);
    }

    public void loadRecentChat(List<ChatModel> out, int userid) {
        loadRecentChat(userid, null, out);
    }

    /**
     * 最近会话: rows not removed from the list, pinned first, then newest first.
     */
    public void loadRecentChat(int userid, String query, List<ChatModel> out) {
        StringBuilder sql = new StringBuilder("select * from im_chat where userid=? and deleted=0");
        ArrayList<String> args = new ArrayList<String>();
        args.add(String.valueOf(userid));
        if (!TextUtils.isEmpty(query)) {
            sql.append(" and subject like ?");
            args.add("%" + query + "%");
        }
        // Pinned rows (is_top 1) come before the rest, and each part is sorted newest first.
        sql.append(" order by is_top desc, chattime desc");
        readChats(getReadableDatabase().rawQuery(sql.toString(), args.toArray(new String[0])), out);
    }

    /**
     * 按成员名搜索会话; chats already in out are not added again.
     */
    public void searchConversation(int userid, String query, List<ChatModel> out) {
        ArrayList<ChatModel> found = new ArrayList<ChatModel>();
        // Matches any member name in im_chat_member. Member rows are not filtered by owner, only
        // the conversation rows are.
        readChats(getReadableDatabase().rawQuery("select * from im_chat where userid=? and deleted=0 and chatid in "
                        + "(select chatid from im_chat_member where username like ?) order by is_top desc, chattime desc",
                new String[]{String.valueOf(userid), "%" + query + "%"}), found);
        // Merges into results a caller may already hold, for example from a subject search,
        // without repeating a chat.
        addMissing(found, out);
    }

    /**
     * 按消息内容搜索会话: one row per matching message, with that message's content and time, so
     * that the search groups the records of each chat.
     */
    public void searchConversationContent(int userid, String query, List<ChatModel> out) {
        // The join also requires the message owner to be the conversation owner, so another
        // account's copy of the same chatid never matches. A chat with three matching messages
        // yields three rows.
        Cursor cursor = getReadableDatabase().rawQuery("select a.*,b.content as record,b.chattime as recordtime from im_chat a"
                        + " join im_chat_content b on b.chatid=a.chatid and b.ownerid=a.userid where a.userid=? and a.deleted=0"
                        + " and b.content like ? order by a.is_top desc, b.chattime desc",
                new String[]{String.valueOf(userid), "%" + query + "%"});
        while (cursor.moveToNext()) {
            ChatModel model = readChat(cursor);
            // The preview and time of each row are replaced by the matching message, not the
            // latest one.
            model.setContent(getString(cursor, "record"));
            model.setChattime(getInt(cursor, "recordtime"));
            out.add(model);
        }
        cursor.close();
    }

    /**
     * Keeps the order of out and appends new chats in the order found. A chatid already in out, or
     * seen earlier in found, is skipped.
     */
    private void addMissing(List<ChatModel> found, List<ChatModel> out) {
        HashSet<String> ids = new HashSet<String>();
        for (ChatModel model : out) {
            ids.add(model.getChatid());
        }
        for (ChatModel model : found) {
            if (ids.add(model.getChatid())) {
                out.add(model);
            }
        }
    }

    public int getChatTotalCount(int userid) {
        // Counts hidden rows as well.
        return count("select count(*) from im_chat where userid=?", String.valueOf(userid));
    }

    public void removeChat(String chatid, int userid) {
        removeChat(chatid, userid, getWritableDatabase());
        notifyChat();
    }

    /**
     * 移除会话: the row stays with its messages but leaves the list until a new message or
     * addChat shows it again.
     */
    public void removeChat(String chatid, int userid, SQLiteDatabase db) {
        // Sets only the flag. newcount and the preview stay for when the row comes back.
        ContentValues values = new ContentValues();
        values.put("deleted", 1);
        db.update("im_chat", values, "chatid=? and userid=?", new String[]{chatid, String.valueOf(userid)});
    }

    /**
     * 删除会话: the trigger on im_chat deletes its messages and members.
     */
    public void deleteChat(String chatid, int userid) {
        getWritableDatabase().delete("im_chat", "chatid=? and userid=?", new String[]{chatid, String.valueOf(userid)});
        notifyChat();
    }

    public void deleteAllChat(int userid) {
        getWritableDatabase().delete("im_chat", "userid=?", new String[]{String.valueOf(userid)});
        notifyChat();
    }

    /**
     * 断开连接时删除未发送成功的缓存: messages still marked sending become failed.
     */
    public void deleteCacheChat() {
        // Only rows with sendflag 1 change, to 2. Rows already sent or already failed are
        // untouched.
        ContentValues values = new ContentValues();
        values.put("sendflag", 2);
        getWritableDatabase().update("im_chat_content", values, "sendflag=?", new String[]{"1"});
    }

    /**
     * 删除企业号子群对应的会话
     */
    public void removeWXSubGroup(String chatid, int userid) {
        // Removes the user's chattype 6 rows whose chatid is a groupid that platform_group lists
        // under the given code. The chatid argument is matched against code, not against chatid.
        getWritableDatabase().delete("im_chat", "userid=? and chattype=? and chatid in (select groupid from platform_group where code=?)",
                new String[]{String.valueOf(userid), "6", chatid});
    }

    /**
     * 企业号总会话
     */
    public void saveOrUpdateWXChat(int userid, String title, int time) {
        // All platform-account messages share this one conversation row.
        String chatid = ConstantModel.EC_CHATID;
        ContentValues values = new ContentValues();
        values.put("content", title);
        values.put("chattime", time);
        values.put("deleted", 0);
        SQLiteDatabase db = getWritableDatabase();
        // Updates first. Only when no row matched is one inserted, with the identifying and fixed
        // columns added to the same values.
        if (db.update("im_chat", values, "chatid=? and userid=?", new String[]{chatid, String.valueOf(userid)}) == 0) {
            values.put("chatid", chatid);
            values.put("userid", userid);
            values.put("contenttype", 0);
            values.put("chattype", 6);
            values.put("subject", context().getString(R.string.org_header_name));
            values.put("create_time", time);
            db.insert("im_chat", null, values);
        }
        notifyChat();
    }

    public void updateChat(String content, int time, String chatid, int type, int userid) {
        ContentValues values = new ContentValues();
        values.put("content", content);
        values.put("chattime", time);
        values.put("contenttype", type);
        // Overwrites the preview even when the new time is older than the stored one.
        getWritableDatabase().update("im_chat", values, "chatid=? and userid=?", new String[]{chatid, String.valueOf(userid)});
        notifyChat();
    }

    public void updateChatCount(String chatid, int userid, int newcount) {
        ContentValues values = new ContentValues();
        values.put("newcount", newcount);
        getWritableDatabase().update("im_chat", values, "chatid=? and userid=?", new String[]{chatid, String.valueOf(userid)});
        notifyChat();
    }

    /**
     * Sends no notification, so the list sees the change at its next reload.
     */
    public void updateChatDeleteType(String chatid, int userid, int deleted, int chattime) {
        ContentValues values = new ContentValues();
        values.put("deleted", deleted);
        values.put("chattime", chattime);
        getWritableDatabase().update("im_chat", values, "chatid=? and userid=?", new String[]{chatid, String.valueOf(userid)});
    }

    public void updateChatSubject(String subject, int time, String chatid, int userid) {
        ContentValues values = new ContentValues();
        values.put("subject", subject);
        // A time of 0 or less keeps the stored creation time.
        if (time > 0) {
            values.put("create_time", time);
        }
        getWritableDatabase().update("im_chat", values, "chatid=? and userid=?", new String[]{chatid, String.valueOf(userid)});
        notifyChat();
    }

    public String getChatSubject(String chatid, int userid) {
        String subject = queryString("select subject from im_chat where chatid=? and userid=?", chatid, String.valueOf(userid));
        // An empty or missing subject falls back to the fixed group's name, and the result is
        // never null.
        if (TextUtils.isEmpty(subject)) {
            subject = getFGroupName(chatid);
        }
        return subject == null ? "" : subject;
    }

    public int getChatUpdateType(String chatid, int userid) {
        // 0 when the chat has no row.
        return queryInt("select update_type from im_chat where chatid=? and userid=?", chatid, String.valueOf(userid));
    }

    public void updateChatUpdateType(String chatid, int userid, int updateType) {
        updateChatUpdateType(chatid, userid, updateType, getWritableDatabase());
    }

    public void updateChatUpdateType(String chatid, int userid, int updateType, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("update_type", updateType);
        db.update("im_chat", values, "chatid=? and userid=?", new String[]{chatid, String.valueOf(userid)});
    }

    public int getLastChatTime(int userid, String chatid) {
        // Reads the newest message, not the conversation row. With no messages, max() gives NULL
        // and the method returns 0.
        return queryInt("select max(chattime) from im_chat_content where chatid=? and ownerid=?", chatid, String.valueOf(userid));
    }

    public void setTop(String chatid) {
        setTop(chatid, getWritableDatabase());
        notifyChat();
    }

    public void setTop(String chatid, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("is_top", 1);
        // Always pins the logged-in user's row, whatever account the chat was loaded for.
        db.update("im_chat", values, "chatid=? and userid=?", new String[]{chatid, String.valueOf(loginUserid())});
    }

    public void removeTop(String chatid) {
        removeTop(chatid, getWritableDatabase());
        notifyChat();
    }

    public void removeTop(String chatid, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("is_top", 0);
        db.update("im_chat", values, "chatid=? and userid=?", new String[]{chatid, String.valueOf(loginUserid())});
    }

    public void savePreferences(String chatid, int userid) {
        savePreferences(chatid, userid, getWritableDatabase());
    }

    /**
     * 消息免打扰: hide_status 1 for the chat ("666666" mutes every chat).
     */
    public void savePreferences(String chatid, int userid, SQLiteDatabase db) {
        // The chatid is also _id, so a later call for the same chatid replaces the earlier row,
        // whoever its user_id was.
        db.execSQL("replace into ecloud_preferences(_id,chatid,hide_status,user_id) values(?,?,?,?)",
                new Object[]{chatid, chatid, 1, userid});
    }

    public boolean removePreferences(String chatid, int userid) {
        return removePreferences(chatid, userid, getWritableDatabase());
    }

    public boolean removePreferences(String chatid, int userid, SQLiteDatabase db) {
        // True when at least one preference row was removed.
        return db.delete("ecloud_preferences", "chatid=? and user_id=?", new String[]{chatid, String.valueOf(userid)}) > 0;
    }

    public int getHideStatus(String chatid, int userid) {
        // 0 means the chat has no preference row, which the file treats as not muted.
        return queryInt("select hide_status from ecloud_preferences where chatid=? and user_id=?", chatid, String.valueOf(userid));
    }

    public int getHideStatus(String chatid) {
        return getHideStatus(chatid, loginUserid());
    }

    /**
     * Adds every muted chat of the logged-in user to the map, keyed by chatid. Other entries stay.
     */
    public void getHideStatus(HashMap<String, Integer> hideStatus) {
        Cursor cursor = getReadableDatabase().rawQuery("select chatid,hide_status from ecloud_preferences where user_id=?",
                new String[]{String.valueOf(loginUserid())});
        while (cursor.moveToNext()) {
            hideStatus.put(cursor.getString(0), cursor.getInt(1));
        }
        cursor.close();
    }

    /**
     * 是否公众号会话
     */
    public boolean isPublic(String chatid) {
        // Checks the platform account table, not im_chat.
        return count("select count(*) from ecloud_platform where pid=?", chatid) > 0;
    }

    /**
     * 一呼万应: every chattype 7 chat of the logged-in user that someone else created becomes
     * the single chat with its creator.
     */
    public void migrateYHWY() {
        // The ids are collected and the cursor closed before any migration, because each migration
        // queries and writes the same table.
        Cursor cursor = getReadableDatabase().rawQuery("select chatid from im_chat where userid=? and chattype=?",
                new String[]{String.valueOf(loginUserid()), "7"});
        ArrayList<String> chatids = new ArrayList<String>();
        while (cursor.moveToNext()) {
            chatids.add(cursor.getString(0));
        }
        cursor.close();
        for (String chatid : chatids) {
            migrateYHWY(chatid);
        }
    }

    /**
     * Moves a chattype 7 chat that another user created, with its messages, into the single
     * chat with that creator. Returns false for the user's own chat, which stays as it is.
     */
    public boolean migrateYHWY(String chatid) {
        int userid = loginUserid();
        ChatModel chat = getChat(chatid, userid);
        // Missing rows, other chattypes, rows without a creator and the user's own chats are left
        // alone.
        if (chat == null || chat.getChattype() != ConstantModel.Chattype.CHAT_YHWY || chat.getCreatorid() == 0 || chat.getCreatorid() == userid) {
            return false;
        }
        // The target is the single chat with the creator, keyed by the creator's id as text.
        String single = String.valueOf(chat.getCreatorid());
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Messages move first, so that after either branch they sit under the single chat.
            db.execSQL("update im_chat_content set chatid=? where chatid=? and ownerid=?", new Object[]{single, chatid, userid});
            ChatModel target = getChat(single, userid);
            if (target == null) {
                // No single chat yet, so the chattype 7 row itself is turned into one, and its
                // counts and preview stay as they were.
                db.execSQL("update im_chat set chatid=?,chattype=0,group_type=3,subject=? where chatid=? and userid=?",
                        new Object[]{single, getUsername(chat.getCreatorid()), chatid, userid});
            } else {
                ContentValues values = new ContentValues();
                // Unread counts add up. Example: 2 in the single chat and 3 in the chattype 7 chat
                // give 5.
                values.put("newcount", target.getUnReadCount() + chat.getUnReadCount());
                values.put("deleted", 0);
                // The preview moves over only when the migrated chat is at least as new. At equal
                // times the migrated one wins.
                if (chat.getChattime() >= target.getChattime()) {
                    values.put("content", chat.getContent());
                    values.put("contenttype", chat.getContenttype());
                    values.put("chattime", chat.getChattime());
                }
                db.update("im_chat", values, "chatid=? and userid=?", new String[]{single, String.valueOf(userid)});
                // The merged-away row is deleted last, inside the same transaction, so a failure
                // leaves both rows as they were.
                db.delete("im_chat", "chatid=? and userid=?", new String[]{chatid, String.valueOf(userid)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyChat();
        return true;
    }

    public int getGroupTimespan(String chatid) {
        // 0 when no timespan is stored for this group and user.
        return queryInt("select timespan from group_timespan where group_id=? and user_id=?", chatid, String.valueOf(loginUserid()));
    }

    /**
     * "" deletes every timespan of the logged-in user.
     */
    public void DeleteGroupTimespan(String chatid) {
        if (TextUtils.isEmpty(chatid)) {
            getWritableDatabase().delete("group_timespan", "user_id=?", new String[]{String.valueOf(loginUserid())});
        } else {
            getWritableDatabase().delete("group_timespan", "group_id=? and user_id=?", new String[]{chatid, String.valueOf(loginUserid())});
        }
    }

    public boolean checkFGroup(String chatid) {
        // Looks only at the fixed group table.
        return count("select count(*) from im_fgroup where groupid=?", chatid) > 0;
    }

    // ------------------------------------------------------------------ 消息 im_chat_content

    /**
     * 保存消息: stores the message once per (msg_id, ownerid), sets its row id on the model and
     * creates or updates the conversation row. Returns the ids of the other rows stored with it
     * (none), or null when the message was already stored.
     */
    public int[] saveChatContent(int chattype, ChatContentModel model, boolean notify) {
        SQLiteDatabase db = getWritableDatabase();
        int ownerid = model.getSelfid();
        // Message id 0 is never checked, so messages without a server id are always stored.
        if (model.getMsgid() != 0 && isExistMsgId(db, model.getMsgid(), ownerid)) {
            return null;
        }
        // The message insert and the conversation row change commit together or not at all.
        db.beginTransaction();
        try {
            long id = db.insert("im_chat_content", null, contentValues(model));
            if (id > 0) {
                // The model gets its row id only on success, and only then is the conversation row
                // touched.
                model.setId((int) id);
                updateChatOfContent(db, chattype, model);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // The content URI is notified only when the model holds a row id, and only when the caller
        // asks.
        if (notify && model.getId() > 0) {
            context().getContentResolver().notifyChange(ChatContent.ChatContents.CONTENT_URI, null);
        }
        // The empty array tells the caller the message was new, while null tells it the message
        // was a duplicate.
        return new int[0];
    }

    /**
     * 保存服务器同步的历史消息: stored like a received one, without a notification.
     */
    public void saveChatRemoteContent(int chattype, ChatContentModel model, boolean notify) {
        // Content observers are never notified for synced history. The chat list is notified
        // instead when asked.
        saveChatContent(chattype, model, false);
        if (notify && model.getId() > 0) {
            notifyChat();
        }
    }

    private ContentValues contentValues(ChatContentModel model) {
        ContentValues values = new ContentValues();
        values.put("msg_id", model.getMsgid());
        values.put("yhwy_src_msg_id", model.getSrcMsgid());
        values.put("chatid", model.getChatid());
        values.put("userid", model.getUserid());
        values.put("ownerid", model.getSelfid());
        // A null content is stored as "" so the column always holds text.
        values.put("content", model.getContent() == null ? "" : model.getContent());
        values.put("contenttype", model.getContenttype());
        values.put("chattime", model.getChattime());
        values.put("attachment", model.getAttachment());
        values.put("attachment_name", model.getAttachmentName());
        values.put("attachment_url", model.getAttachmentUrl());
        values.put("attachment_size", model.getAttachmentSize());
        values.put("readflag", model.getReadflag());
        values.put("readtime", model.getReadtime());
        values.put("sendflag", model.getSendflag());
        values.put("listenflag", model.getListenflag());
        values.put("receipt", model.getReceipt());
        values.put("fromToFlag", model.getFromToFlag());
        values.put("isthumbnail", model.getIsthumbnail());
        values.put("msg_type", model.getMsgType());
        values.put("yhby_read_tag", model.getYhbyReadTag());
        values.put("cloudfileid", model.getFileid());
        return values;
    }

    /**
     * A platform account's message (msg type 6) is kept under the account's id, and its
     * conversation row is the one platform row "1000000000000000000".
     */
    private void updateChatOfContent(SQLiteDatabase db, int chattype, ChatContentModel model) {
        // Type 6 messages keep their own chatid in im_chat_content but update the shared platform
        // row.
        String chatid = model.getMsgType() == 6 ? ConstantModel.EC_CHATID : model.getChatid();
        int ownerid = model.getSelfid();
        Cursor cursor = db.rawQuery("select chattime,newcount from im_chat where chatid=? and userid=?",
                new String[]{chatid, String.valueOf(ownerid)});
        // No row yet, so one is created with this chatid and owner, and the method returns without
        // the update below.
        if (!cursor.moveToFirst()) {
            cursor.close();
            insertChat(db, chattype, model, chatid, ownerid);
            return;
        }
        int chattime = cursor.getInt(0);
        int newcount = cursor.getInt(1);
        cursor.close();
        ContentValues values = new ContentValues();
        values.put("deleted", 0);
        // Adds 1 only for an unread message from someone else. Example: newcount 4 becomes 5.
        if (isUnread(model)) {
            values.put("newcount", newcount + 1);
        }
        // Older messages, such as synced history, do not take over the preview. Example: a row at
        // 500 keeps its preview for a message at 400, but is still un-hidden.
        if (model.getChattime() >= chattime) {
            values.put("content", chatText(model));
            values.put("contenttype", model.getContenttype());
            values.put("chattime", model.getChattime());
            values.put("msg_type", model.getMsgType());
        }
        db.update("im_chat", values, "chatid=? and userid=?", new String[]{chatid, String.valueOf(ownerid)});
    }

    private boolean isUnread(ChatContentModel model) {
        // The owner's own messages never count as unread.
        return model.getReadflag() == 0 && model.getUserid() != model.getSelfid();
    }

    private String chatText(ChatContentModel model) {
        // chatContent wins when set. Otherwise the raw content is shown as the preview.
        return TextUtils.isEmpty(model.getChatContent()) ? model.getContent() : model.getChatContent();
    }

    public boolean isExistMsgId(long msgid, int ownerid) {
        return isExistMsgId(getReadableDatabase(), msgid, ownerid);
    }

    private boolean isExistMsgId(SQLiteDatabase db, long msgid, int ownerid) {
        // Deduplicates per account: the same server message may be stored once for each owner.
        Cursor cursor = db.rawQuery("select _id from im_chat_content where msg_id=? and ownerid=?",
                new String[]{String.valueOf(msgid), String.valueOf(ownerid)});
        boolean exist = cursor.moveToFirst();
        cursor.close();
        return exist;
    }

    public int getIdByMsgId(long msgid) {
        // 0 when the logged-in user has no copy of the message.
        return queryInt("select _id from im_chat_content where msg_id=? and ownerid=?", String.valueOf(msgid),
                String.valueOf(loginUserid()));
    }

    /**
     * The left join keeps messages from users missing in im_user. fillContent then gives them the
     * unknown-user name.
     */
    private static final String CONTENT_SQL = "select a.*,b.username,b.sex from im_chat_content a left join im_user b on a.userid=b.user_id ";

    public ChatContentModel getChatContentModel(int id) {
        return readContent(CONTENT_SQL + "where a._id=?", String.valueOf(id));
    }

    public ChatContentModel getChatContentModel(long msgid) {
        return readContent(CONTENT_SQL + "where a.msg_id=? and a.ownerid=?", String.valueOf(msgid), String.valueOf(loginUserid()));
    }

    public void loadChatContent(int id, ChatContentModel out) {
        Cursor cursor = getReadableDatabase().rawQuery(CONTENT_SQL + "where a._id=?", new String[]{String.valueOf(id)});
        if (cursor.moveToFirst()) {
            fillContent(cursor, out);
        }
        cursor.close();
    }

    /**
     * 下拉加载更多: the page of messages before chattime (all of the newest when 0), oldest
     * first, each with its date line.
     */
    public void loadChatContents(String chatid, int userid, int chattime, ArrayList<ChatContentModel> out, HashSet<Integer> ids) {
        // A chattime of 0 loads the newest page. Otherwise only strictly older messages come back,
        // so the message at the boundary is not repeated.
        String sql = CONTENT_SQL + "where a.chatid=? and a.ownerid=?" + (chattime > 0 ? " and a.chattime<?" : "")
                + " order by a.chattime desc, a._id desc limit " + PAGE_SIZE;
        String[] args = chattime > 0 ? new String[]{chatid, String.valueOf(userid), String.valueOf(chattime)}
                : new String[]{chatid, String.valueOf(userid)};
        // The query reads newest first so the limit picks the latest 20. readContentsAscending
        // then turns them oldest first.
        readContentsAscending(getReadableDatabase().rawQuery(sql, args), out, ids);
    }

    /**
     * The messages of the chat sent at or before chattime, starting from row offset start,
     * newest first.
     */
    public void loadChatContents(String chatid, int start, int userid, int chattime, ArrayList<ChatContentModel> out, HashSet<Integer> ids) {
        // Unlike the overload above, this one includes messages at chattime itself and keeps the
        // rows newest first, with no date lines.
        Cursor cursor = getReadableDatabase().rawQuery(CONTENT_SQL + "where a.chatid=? and a.ownerid=? and a.chattime<=?"
                        + " order by a.chattime desc, a._id desc limit " + PAGE_SIZE + " offset ?",
                new String[]{chatid, String.valueOf(userid), String.valueOf(chattime), String.valueOf(start)});
        while (cursor.moveToNext()) {
            ChatContentModel model = new ChatContentModel();
            fillContent(cursor, model);
            // A row id already in ids is dropped, so repeated loads do not duplicate messages.
            if (ids.add(model.getId())) {
                out.add(model);
            }
        }
        cursor.close();
    }

    /**
     * 加载最新消息: the newest count messages, oldest first.
     */
    public void loadNewChatContent(String chatid, int userid, ArrayList<ChatContentModel> out, int count, HashSet<Integer> ids) {
        // count is bound as a parameter.
        Cursor cursor = getReadableDatabase().rawQuery(CONTENT_SQL + "where a.chatid=? and a.ownerid=?"
                        + " order by a.chattime desc, a._id desc limit ?",
                new String[]{chatid, String.valueOf(userid), String.valueOf(count)});
        readContentsAscending(cursor, out, ids);
    }

    private void readContentsAscending(Cursor cursor, ArrayList<ChatContentModel> out, HashSet<Integer> ids) {
        ArrayList<ChatContentModel> page = new ArrayList<ChatContentModel>();
        while (cursor.moveToNext()) {
            ChatContentModel model = new ChatContentModel();
            fillContent(cursor, model);
            // Adding each row at index 0 reverses the descending query into oldest-first order.
            page.add(0, model);
        }
        cursor.close();
        int lastDate = 0;
        for (ChatContentModel model : page) {
            // Duplicates are skipped before the date logic, so they do not move lastDate.
            if (ids != null && !ids.add(model.getId())) {
                continue;
            }
            model.setChatdate(getLastDate(lastDate, model.getChattime()));
            // lastDate moves only when a line is drawn, so gaps count from the last date line.
            // Example: 1000 gets a line, 1100 does not (100), and 1250 does (250) and becomes
            // lastDate.
            if (model.getChattime() - lastDate > DATE_INTERVAL || lastDate == 0) {
                lastDate = model.getChattime();
            }
            out.add(model);
        }
    }

    /**
     * 聊天记录: one page of the chat's messages (newest page first, each page oldest first),
     * filtered by content when query is set.
     */
    public void loadHistoryChatContent(String chatid, int pageSize, int page, String query, ArrayList<ChatContentModel> out, int userid, int lastDate) {
        StringBuilder sql = new StringBuilder(CONTENT_SQL + "where a.chatid=? and a.ownerid=?");
        ArrayList<String> args = new ArrayList<String>();
        args.add(chatid);
        args.add(String.valueOf(userid));
        if (!TextUtils.isEmpty(query)) {
            sql.append(" and a.content like ?");
            args.add("%" + query + "%");
        }
        sql.append(" order by a.chattime desc, a._id desc limit ? offset ?");
        args.add(String.valueOf(pageSize));
        // Pages count from 0, newest page first. Page 1 of size 20 skips the 20 newest messages.
        args.add(String.valueOf(pageSize * page));
        Cursor cursor = getReadableDatabase().rawQuery(sql.toString(), args.toArray(new String[0]));
        ArrayList<ChatContentModel> result = new ArrayList<ChatContentModel>();
        while (cursor.moveToNext()) {
            ChatContentModel model = new ChatContentModel();
            fillContent(cursor, model);
            // Reversed to oldest first within the page.
            result.add(0, model);
        }
        cursor.close();
        int last = 0;
        for (ChatContentModel model : result) {
            model.setChatdate(getLastDate(last, model.getChattime()));
            // Here every message becomes the reference, so gaps count from the previous message.
            // Times 1000, 1100 and 1250 give lines only at 1000, since 150 is at most 180.
            last = model.getChattime();
        }
        out.addAll(result);
    }

    public ChatContentModel loadLastChatContent(String chatid, int userid) {
        return readContent(CONTENT_SQL + "where a.chatid=? and a.ownerid=? order by a.chattime desc, a._id desc limit 1",
                chatid, String.valueOf(userid));
    }

    /**
     * 最后一条发给对方的消息
     */
    public ChatContentModel loadLastToOtherChatContent(String chatid, int userid) {
        // The same user id is passed for owner and sender, so only messages the user sent come
        // back.
        return readContent(CONTENT_SQL + "where a.chatid=? and a.ownerid=? and a.userid=? order by a.chattime desc, a._id desc limit 1",
                chatid, String.valueOf(userid), String.valueOf(userid));
    }

    /**
     * 本地最早的一条消息
     */
    public ChatContentModel getFirstChatRecord(String userid, String chatid) {
        // Takes userid before chatid, the reverse of the query's order, and binds them in the
        // query's order.
        return readContent(CONTENT_SQL + "where a.chatid=? and a.ownerid=? order by a.chattime asc, a._id asc limit 1",
                chatid, userid);
    }

    public int getChatContentTotalCount(String chatid, int userid, String query) {
        // An empty or null query counts every message of the chat.
        if (TextUtils.isEmpty(query)) {
            return count("select count(*) from im_chat_content where chatid=? and ownerid=?", chatid, String.valueOf(userid));
        }
        return count("select count(*) from im_chat_content where chatid=? and ownerid=? and content like ?",
                chatid, String.valueOf(userid), "%" + query + "%");
    }

    /**
     * Newest first, unlike getChatContentModelImage.
     */
    public ArrayList<ChatContentModel> getChatContentHistoryImage(String chatid, int ownerid, int contentType) {
        ArrayList<ChatContentModel> list = new ArrayList<ChatContentModel>();
        readContents(getReadableDatabase().rawQuery(CONTENT_SQL + "where a.chatid=? and a.ownerid=? and a.contenttype=?"
                        + " order by a.chattime desc, a._id desc",
                new String[]{chatid, String.valueOf(ownerid), String.valueOf(contentType)}), list);
        return list;
    }

    /**
     * 聊天中的图片, oldest first.
     */
    public List<ChatContentModel> getChatContentModelImage(String chatid, int userid) {
        ArrayList<ChatContentModel> list = new ArrayList<ChatContentModel>();
        readContents(getReadableDatabase().rawQuery(CONTENT_SQL + "where a.chatid=? and a.ownerid=? and a.contenttype=?"
                        + " order by a.chattime asc, a._id asc",
                new String[]{chatid, String.valueOf(userid), "1"}), list);
        return list;
    }

    /**
     * The image after (next) or before the row id in the chat, or null at either end.
     */
    public ChatContentModel getChatContentModelNextImage(int id, String chatid, int userid, boolean next) {
        // Neighbours are found by row id, not by time, so an image inserted later with an older
        // time still comes after.
        String sql = next ? "and a._id>? order by a._id asc limit 1" : "and a._id<? order by a._id desc limit 1";
        return readContent(CONTENT_SQL + "where a.chatid=? and a.ownerid=? and a.contenttype=? " + sql,
                chatid, String.valueOf(userid), "1", String.valueOf(id));
    }

    public void deleteChatContent(String chatid, int id) {
        // Deletes by row id alone, then refreshes the logged-in user's conversation row.
        getWritableDatabase().delete("im_chat_content", "_id=?", new String[]{String.valueOf(id)});
        refreshChatContent(chatid, loginUserid());
    }

    /**
     * 清空聊天记录: the conversation row stays with an empty last message.
     */
    public void deleteAllChatContent(String chatid, int userid) {
        getWritableDatabase().delete("im_chat_content", "chatid=? and ownerid=?", new String[]{chatid, String.valueOf(userid)});
        refreshChatContent(chatid, userid);
    }

    /**
     * Sets the conversation row's last message to the newest stored one.
     */
    private void refreshChatContent(String chatid, int userid) {
        // Run after deletions so the preview never shows a removed message.
        ChatContentModel last = loadLastChatContent(chatid, userid);
        ContentValues values = new ContentValues();
        // With no message left, the preview becomes empty with type 0 while the time stays, so the
        // row keeps its place in the list.
        values.put("content", last == null ? "" : last.getContent());
        values.put("contenttype", last == null ? 0 : last.getContenttype());
        if (last != null) {
            values.put("chattime", last.getChattime());
        }
        getWritableDatabase().update("im_chat", values, "chatid=? and userid=?", new String[]{chatid, String.valueOf(userid)});
        notifyChat();
    }

    public void deleteMsg(String msgid) {
        // Does not refresh the conversation preview.
        getWritableDatabase().delete("im_chat_content", "msg_id=? and ownerid=?", new String[]{msgid, String.valueOf(loginUserid())});
    }

    public void deleteChatImage(int id) {
        getWritableDatabase().delete("im_chat_content", "_id=?", new String[]{String.valueOf(id)});
    }

    public void updateContent(String msgid, String content) {
        ContentValues values = new ContentValues();
        values.put("content", content);
        // Matches msg_id only, so the rows of every owner with that message id change.
        getWritableDatabase().update("im_chat_content", values, "msg_id=?", new String[]{msgid});
    }

    public void updateContenttype(String msgid, int type, String content) {
        ContentValues values = new ContentValues();
        values.put("contenttype", type);
        values.put("content", content);
        getWritableDatabase().update("im_chat_content", values, "msg_id=?", new String[]{msgid});
    }

    /**
     * Also writes the text as the conversation's last message when the message is the newest
     * of the chat, and notifies the list when flag is set.
     */
    public void updateContenttype(String msgid, int type, String content, String chatid, int chattype, boolean flag) {
        updateContenttype(msgid, type, content);
        int userid = loginUserid();
        ChatContentModel last = loadLastChatContent(chatid, userid);
        // The conversation row changes only when this message is the chat's newest. Otherwise its
        // preview already shows a later message.
        if (last != null && String.valueOf(last.getMsgid()).equals(msgid)) {
            ContentValues values = new ContentValues();
            values.put("content", content);
            values.put("contenttype", type);
            getWritableDatabase().update("im_chat", values, "chatid=? and userid=?", new String[]{chatid, String.valueOf(userid)});
        }
        if (flag) {
            notifyChat();
        }
    }

    /**
     * Recounts the chat's unread messages after a recall.
     */
    public void upDateChatMessageCount(String chatid) {
        int userid = loginUserid();
        // Counts unread messages from others, leaving out recalled ones. Example: 4 unread with 1
        // recalled gives 3.
        int unread = count("select count(*) from im_chat_content where chatid=? and ownerid=? and readflag=0 and userid<>? and contenttype<>?",
                chatid, String.valueOf(userid), String.valueOf(userid), String.valueOf(ConstantModel.MessageType.REVOKE));
        ContentValues values = new ContentValues();
        values.put("newcount", unread);
        getWritableDatabase().update("im_chat", values, "chatid=? and userid=?", new String[]{chatid, String.valueOf(userid)});
        notifyChat();
    }

    public void updateSendStatus(String id, int sendflag) {
        ContentValues values = new ContentValues();
        values.put("sendflag", sendflag);
        // Takes the row id as text.
        getWritableDatabase().update("im_chat_content", values, "_id=?", new String[]{id});
    }

    public void updateSendTime(int id, int chattime) {
        ContentValues values = new ContentValues();
        values.put("chattime", chattime);
        getWritableDatabase().update("im_chat_content", values, "_id=?", new String[]{String.valueOf(id)});
    }

    public void updateReceiptFlag(String id, int flag) {
        ContentValues values = new ContentValues();
        values.put("receipt", flag);
        getWritableDatabase().update("im_chat_content", values, "_id=?", new String[]{id});
    }

    /**
     * Callers pass the message id, or the row id for rows without one.
     */
    public void updateYhbyReadTag(String msgidOrId, int tag) {
        ContentValues values = new ContentValues();
        values.put("yhby_read_tag", tag);
        SQLiteDatabase db = getWritableDatabase();
        // First tries the value as a message id of the logged-in user. If no row matched, it
        // retries it as a row id, so "57" updates row 57 only when no message 57 exists.
        if (db.update("im_chat_content", values, "msg_id=? and ownerid=?", new String[]{msgidOrId, String.valueOf(loginUserid())}) == 0) {
            db.update("im_chat_content", values, "_id=?", new String[]{msgidOrId});
        }
    }

    public void updateListenFlag(int id) {
        ContentValues values = new ContentValues();
        values.put("listenflag", 1);
        getWritableDatabase().update("im_chat_content", values, "_id=?", new String[]{String.valueOf(id)});
    }

    public String getListenFlag(int id) {
        // A missing row reads as 0 and is returned as "0".
        return String.valueOf(queryInt("select listenflag from im_chat_content where _id=?", String.valueOf(id)));
    }

    public void updateAttachment(String id, String path, int flag) {
        ContentValues values = new ContentValues();
        values.put("attachment", path);
        values.put("isthumbnail", flag);
        getWritableDatabase().update("im_chat_content", values, "_id=?", new String[]{id});
    }

    public void updateAttachmentByUrl(String url, String path, int flag) {
        ContentValues values = new ContentValues();
        values.put("attachment", path);
        values.put("isthumbnail", flag);
        // Updates every row holding this URL, across chats and owners.
        getWritableDatabase().update("im_chat_content", values, "attachment_url=?", new String[]{url});
    }

    public void updateAttachmentName(String id, String name) {
        ContentValues values = new ContentValues();
        values.put("attachment_name", name);
        getWritableDatabase().update("im_chat_content", values, "_id=?", new String[]{id});
    }

    public void updateAttachmentUrl(int id, String url) {
        ContentValues values = new ContentValues();
        values.put("attachment_url", url);
        getWritableDatabase().update("im_chat_content", values, "_id=?", new String[]{String.valueOf(id)});
    }

    public void updateAttachmentFileId(int id, long cloudFileId) {
        ContentValues values = new ContentValues();
        values.put("cloudfileid", cloudFileId);
        getWritableDatabase().update("im_chat_content", values, "_id=?", new String[]{String.valueOf(id)});
    }

    /**
     * 长文本消息: the downloaded file and its text replace the message content.
     */
    public void updateLongContentAttachment(String id, String path, String text) {
        ContentValues values = new ContentValues();
        values.put("attachment", path);
        values.put("content", text);
        getWritableDatabase().update("im_chat_content", values, "_id=?", new String[]{id});
    }

    // ------------------------------------------------------------------ 已读/未读

    public void updateMessageRead(String chatid, int userid) {
        SQLiteDatabase db = getWritableDatabase();
        // Marks the messages first and then zeroes the counter, so both stay in step.
        db.execSQL("update im_chat_content set readflag=1 where chatid=? and ownerid=? and readflag=0",
                new Object[]{chatid, userid});
        db.execSQL("update im_chat set newcount=0 where chatid=? and userid=?", new Object[]{chatid, userid});
        notifyChat();
    }

    /**
     * 其他终端已读: messages up to timestamp are read; the count keeps the later ones.
     */
    public void updateMessageRead(String chatid, int userid, int timestamp) {
        SQLiteDatabase db = getWritableDatabase();
        // Messages at the timestamp itself count as read.
        db.execSQL("update im_chat_content set readflag=1 where chatid=? and ownerid=? and readflag=0 and chattime<=?",
                new Object[]{chatid, userid, timestamp});
        // The counter is recounted, not zeroed. Example: 5 unread, 3 at or before the timestamp,
        // leave 2.
        int unread = count("select count(*) from im_chat_content where chatid=? and ownerid=? and readflag=0 and userid<>?",
                chatid, String.valueOf(userid), String.valueOf(userid));
        db.execSQL("update im_chat set newcount=? where chatid=? and userid=?", new Object[]{unread, chatid, userid});
        notifyChat();
    }

    public void updateAllMessageRead(int userid) {
        SQLiteDatabase db = getWritableDatabase();
        // Covers every chat of the account, hidden ones included.
        db.execSQL("update im_chat_content set readflag=1 where ownerid=? and readflag=0", new Object[]{userid});
        db.execSQL("update im_chat set newcount=0 where userid=?", new Object[]{userid});
        notifyChat();
    }

    public int getUnreadCount(String chatid, int userid) {
        // 0 when the chat has no row.
        return queryInt("select newcount from im_chat where chatid=? and userid=?", chatid, String.valueOf(userid));
    }

    /**
     * 未读消息总数 of the chats in the list.
     */
    public int getUnreaderMessageCount(String userid) {
        // Hidden conversations do not add to the total.
        return queryInt("select sum(newcount) from im_chat where userid=? and deleted=0", userid);
    }

    public int getContactCountWithUnReadMsg(int userid) {
        // Counts conversations, not messages. Two chats with 3 and 1 unread give 2.
        return count("select count(*) from im_chat where userid=? and deleted=0 and newcount>0", String.valueOf(userid));
    }

    // ------------------------------------------------------------------ 成员/群组

    private static final String MEMBER_SQL = "select a.chatid,a.userid,a.username as membername,b.username,b.usercode,b.sex,b.localalbum,b.album,b.pinyin"
            + " from im_chat_member a left join im_user b on a.userid=b.user_id where a.chatid=?";

    public ArrayList<ChatMemberModel> loadChatMember(String chatid) {
        ArrayList<ChatMemberModel> data = new ArrayList<ChatMemberModel>();
        // Members come in the order they were stored.
        readMembers(getReadableDatabase().rawQuery(MEMBER_SQL + " order by a._id", new String[]{chatid}), data);
        return data;
    }

    /**
     * 头像拼图用: the first nine members.
     */
    public ArrayList<ChatMemberModel> loadChatMemberLimit(String chatid) {
        ArrayList<ChatMemberModel> data = new ArrayList<ChatMemberModel>();
        // At most nine, the first stored.
        readMembers(getReadableDatabase().rawQuery(MEMBER_SQL + " order by a._id limit 9", new String[]{chatid}), data);
        return data;
    }

    public int getChatMemberCount(String chatid) {
        return count("select count(*) from im_chat_member where chatid=?", chatid);
    }

    /**
     * The member names joined by "、", used as the subject of an unnamed group.
     */
    public String getChatMemberName(String chatid) {
        StringBuilder names = new StringBuilder();
        // Built from at most the first nine members, so a larger group's subject names only nine.
        for (ChatMemberModel model : loadChatMemberLimit(chatid)) {
            if (names.length() > 0) {
                names.append("、");
            }
            names.append(model.getUsername());
        }
        return names.toString();
    }

    public String getChatMemberName(int userid) {
        return getUsername(userid);
    }

    public void getChatMemberUserid(String chatid, ArrayList<Long> out) {
        Cursor cursor = getReadableDatabase().rawQuery("select userid from im_chat_member where chatid=?", new String[]{chatid});
        while (cursor.moveToNext()) {
            // Ids are widened to long to fit the list's type.
            out.add(cursor.getLong(0));
        }
        cursor.close();
    }

    /**
     * 群主: the creator of the logged-in user's chat row, or of the fixed group.
     */
    public int getCreatorId(String chatid) {
        // The conversation row's creator wins. Without a row, the fixed group's creator is used,
        // which is 0 when the group is unknown too.
        if (existChat(chatid, loginUserid())) {
            return queryInt("select creatorid from im_chat where chatid=? and userid=?", chatid, String.valueOf(loginUserid()));
        }
        return getGroupCreated(chatid);
    }

    public int getGroupCreated(String groupid) {
        return queryInt("select createrid from im_fgroup where groupid=?", groupid);
    }

    /**
     * 查找成员完全相同的群, "" when none.
     */
    public String findChatGroupID(int[] userids) {
        HashSet<Long> wanted = new HashSet<Long>();
        // A set, so a repeated id in userids counts once.
        for (int userid : userids) {
            wanted.add((long) userid);
        }
        // Only the logged-in user's chattype 1 chats are compared.
        Cursor cursor = getReadableDatabase().rawQuery("select chatid from im_chat where userid=? and chattype=?",
                new String[]{String.valueOf(loginUserid()), "1"});
        ArrayList<String> chatids = new ArrayList<String>();
        while (cursor.moveToNext()) {
            chatids.add(cursor.getString(0));
        }
        cursor.close();
        for (String chatid : chatids) {
            ArrayList<Long> members = new ArrayList<Long>();
            getChatMemberUserid(chatid, members);
            // Equal size and containment together mean the same set. Example: wanted {3,5,7}
            // matches members 3, 5 and 7, but not 3, 5, 7 and 9.
            if (members.size() == wanted.size() && wanted.containsAll(members)) {
                // The first matching chat in row order is returned.
                return chatid;
            }
        }
        return "";
    }

    public boolean checkIsChatMember(String chatid, int userid) {
        return checkIsChatMember(chatid, userid, getReadableDatabase());
    }

    public boolean checkIsChatMember(String chatid, int userid, SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("select _id from im_chat_member where chatid=? and userid=?",
                new String[]{chatid, String.valueOf(userid)});
        boolean exist = cursor.moveToFirst();
        cursor.close();
        return exist;
    }

    public boolean checkIsFixChatMember(String chatid, int userid) {
        return checkIsFixChatMember(chatid, userid, getReadableDatabase());
    }

    public boolean checkIsFixChatMember(String chatid, int userid, SQLiteDatabase db) {
        // Looks in the fixed group member table instead of im_chat_member.
        Cursor cursor = db.rawQuery("select _id from im_fgroup_member where groupid=? and userid=?",
                new String[]{chatid, String.valueOf(userid)});
        boolean exist = cursor.moveToFirst();
        cursor.close();
        return exist;
    }

    /**
     * 自己创建的群
     */
    public boolean isSelfGroup(String chatid, int userid) {
        // False when no creator is found, unless userid is 0.
        return getCreatorId(chatid) == userid;
    }

    /**
     * 已离职人员
     */
    public boolean getQuitPerson(int userid) {
        // Only a stored value of exactly 1 counts. An unknown user reads as 0, so false.
        return queryInt("select dimission from im_user where user_id=?", String.valueOf(userid)) == 1;
    }

    /**
     * 当前用户所在的固定群, as chat rows (chattype 2) named after the group.
     */
    public void loadFGroupChat(ArrayList<ChatModel> out, int userid) {
        // One row per fixed group the user belongs to, newest group first.
        Cursor cursor = getReadableDatabase().rawQuery("select a.groupid,a.groupname,a.createrid,a.grouptime,a.fgrouptype from im_fgroup a,im_fgroup_member b"
                + " where a.groupid=b.groupid and b.userid=? order by a.grouptime desc", new String[]{String.valueOf(userid)});
        while (cursor.moveToNext()) {
            ChatModel model = new ChatModel();
            model.setChatid(cursor.getString(0));
            model.setSubject(cursor.getString(1));
            model.setCreatorid(cursor.getInt(2));
            model.setCreateTime(cursor.getInt(3));
            // Fixed groups are presented as chattype 2 whatever their fgrouptype. The type goes
            // into grouptype instead.
            model.setChattype(2);
            model.setGrouptype(cursor.getInt(4));
            // Both ids are the given user, so callers treat the row as that user's own.
            model.setSelfid(userid);
            model.setUserid(userid);
            out.add(model);
        }
        cursor.close();
    }

    private static final String FGROUP_MEMBER_SQL = "select a.groupid as chatid,a.userid,a.usertype,b.username,b.usercode,b.sex,b.localalbum,b.album,b.pinyin"
            + " from im_fgroup_member a left join im_user b on a.userid=b.user_id where a.groupid=?";

    public void loadFGroupMember(String chatid, List<ChatMemberModel> out) {
        // Higher usertype first, then by pinyin.
        readMembers(getReadableDatabase().rawQuery(FGROUP_MEMBER_SQL + " order by a.usertype desc, b.pinyin", new String[]{chatid}), out);
    }

    /**
     * Members whose name or code contains filter ("" for all).
     */
    public ArrayList<ChatMemberModel> loadFGroupMember(String chatid, String filter) {
        ArrayList<ChatMemberModel> data = new ArrayList<ChatMemberModel>();
        if (TextUtils.isEmpty(filter)) {
            loadFGroupMember(chatid, data);
        } else {
            // The same filter text is matched against name, code and pinyin, so it is bound three
            // times.
            readMembers(getReadableDatabase().rawQuery(FGROUP_MEMBER_SQL + " and (b.username like ? or b.usercode like ? or b.pinyin like ?)"
                            + " order by a.usertype desc, b.pinyin",
                    new String[]{chatid, "%" + filter + "%", "%" + filter + "%", "%" + filter + "%"}), data);
        }
        return data;
    }

    public void loadFGroupMemberLimit(String chatid, List<ChatMemberModel> out) {
        // At most nine members, in the same order as the full list.
        readMembers(getReadableDatabase().rawQuery(FGROUP_MEMBER_SQL + " order by a.usertype desc, b.pinyin limit 9", new String[]{chatid}), out);
    }

    public ArrayList<ChatMemberModel> loadFixGroupMember(String chatid) {
        ArrayList<ChatMemberModel> data = new ArrayList<ChatMemberModel>();
        loadFGroupMember(chatid, data);
        return data;
    }

    /**
     * 固定群成员, for the chat info screen.
     */
    public void loadVGroupMember(String chatid, ArrayList<ChatMemberModel> out) {
        loadFGroupMember(chatid, out);
    }

    public String getFGroupName(String chatid) {
        // Never null. An unknown group gives "".
        String name = queryString("select groupname from im_fgroup where groupid=?", chatid);
        return name == null ? "" : name;
    }

    public int getFgroupType(String chatid) {
        // 0 when the group is unknown.
        return queryInt("select fgrouptype from im_fgroup where groupid=?", chatid);
    }

    public int getFGroupMemberCount(String chatid) {
        return count("select count(*) from im_fgroup_member where groupid=?", chatid);
    }

    public void updateFGroupType(ArrayList<QueryGroupBean> list) {
        // One update per bean, each in its own statement without a transaction.
        for (QueryGroupBean bean : list) {
            updateFGroupType(bean.getGroupid(), bean.getGroupType(), bean.getGroupname());
        }
    }

    /**
     * 更新固定群类型(0 固定群, 1 部门群) and name; an unknown group gets its row.
     */
    public void updateFGroupType(String groupid, int type, String name) {
        ContentValues values = new ContentValues();
        values.put("fgrouptype", type);
        // An empty name keeps the stored name.
        if (!TextUtils.isEmpty(name)) {
            values.put("groupname", name);
        }
        SQLiteDatabase db = getWritableDatabase();
        // When the update changes no row, the group is unknown and is inserted with creator 0 and
        // an empty notice.
        if (db.update("im_fgroup", values, "groupid=?", new String[]{groupid}) == 0) {
            values.put("groupid", groupid);
            values.put("groupname", name == null ? "" : name);
            values.put("createrid", 0);
            values.put("namechangeid", 0);
            values.put("groupnotice", "");
            db.insert("im_fgroup", null, values);
        }
    }

    /**
     * 固定群或部门群
     */
    public boolean isFVGroup(String chatid) {
        return checkFGroup(chatid);
    }

    /**
     * 固定群管理员 (usertype 1) or creator.
     */
    public boolean isFvManager(String chatid, int userid) {
        return queryInt("select usertype from im_fgroup_member where groupid=? and userid=?", chatid, String.valueOf(userid)) == 1
                || getGroupCreated(chatid) == userid;
    }

    public String getUsername(int userid) {
        // Never null. An unknown user gives "".
        String name = queryString("select username from im_user where user_id=?", String.valueOf(userid));
        return name == null ? "" : name;
    }

    public String getUserIdForUserCode(String usercode) {
        // "" when no user has this code.
        String userid = queryString("select user_id from im_user where usercode=?", usercode);
        return userid == null ? "" : userid;
    }

    // ------------------------------------------------------------------ 文件 im_file

    public void saveChatFile(ChatFileModel file) {
        ContentValues values = new ContentValues();
        values.put("ownerid", file.getOwnerid());
        values.put("chatid", file.getChatid());
        values.put("msg_id", file.getMessageid());
        values.put("senderid", file.getSenderid());
        values.put("sendtime", file.getSenderTime());
        values.put("file_path", file.getFilePath());
        values.put("file_name", file.getFileName());
        values.put("file_url", file.getFileUrl());
        values.put("file_size", file.getFileSize());
        values.put("download_flag", file.isDownload() ? 1 : 0);
        values.put("expire_flag", file.getExpireFlag());
        SQLiteDatabase db = getWritableDatabase();
        // Upsert keyed by (msg_id, ownerid). The model's id is set only when a new row was
        // inserted.
        if (db.update("im_file", values, "msg_id=? and ownerid=?",
                new String[]{String.valueOf(file.getMessageid()), String.valueOf(file.getOwnerid())}) == 0) {
            file.setId((int) db.insert("im_file", null, values));
        }
    }

    public void updateChateFile(ChatFileModel file) {
        ContentValues values = new ContentValues();
        values.put("file_path", file.getFilePath());
        values.put("file_name", file.getFileName());
        values.put("file_url", file.getFileUrl());
        values.put("file_size", file.getFileSize());
        values.put("download_flag", file.isDownload() ? 1 : 0);
        values.put("expire_flag", file.getExpireFlag());
        // Matches the row id or the message id, so one call can change two different rows if the
        // values point at both.
        getWritableDatabase().update("im_file", values, "_id=? or msg_id=?",
                new String[]{String.valueOf(file.getId()), String.valueOf(file.getMessageid())});
    }

    public void deleteChatFile(int id) {
        getWritableDatabase().delete("im_file", "_id=?", new String[]{String.valueOf(id)});
    }

    public List<ChatFileModel> loadChatFile(int userid) {
        ArrayList<ChatFileModel> list = new ArrayList<ChatFileModel>();
        readFiles(getReadableDatabase().rawQuery("select * from im_file where ownerid=? order by sendtime desc",
                new String[]{String.valueOf(userid)}), list);
        return list;
    }

    public List<ChatFileModel> loadChatFile(int userid, int page, int pageSize) {
        ArrayList<ChatFileModel> list = new ArrayList<ChatFileModel>();
        // Page 0 is the newest pageSize files.
        readFiles(getReadableDatabase().rawQuery("select * from im_file where ownerid=? order by sendtime desc limit ? offset ?",
                new String[]{String.valueOf(userid), String.valueOf(pageSize), String.valueOf(page * pageSize)}), list);
        return list;
    }

    /**
     * 一个会话的文件; without a chat (the file assistant's local files) all of the user's files.
     */
    public ArrayList<ChatFileModel> loadFileByChat(int userid, String chatid) {
        ArrayList<ChatFileModel> list = new ArrayList<ChatFileModel>();
        // A null chatid returns the user's files from every chat.
        if (chatid == null) {
            list.addAll(loadChatFile(userid));
            return list;
        }
        readFiles(getReadableDatabase().rawQuery("select * from im_file where ownerid=? and chatid=? order by sendtime desc",
                new String[]{String.valueOf(userid), chatid}), list);
        return list;
    }

    /**
     * 下载状态 (0 未下载, 1 已下载, 2 暂停, 3 失败) by file row id or message id.
     */
    public int getFileDownloadStatus(String id) {
        // The same id is tried as row id and message id. A missing file reads as 0.
        return queryInt("select download_flag from im_file where _id=? or msg_id=?", id, id);
    }

    public void updateFileDownloadStatus(String id, int status) {
        ContentValues values = new ContentValues();
        values.put("download_flag", status);
        // Matches either id, like getFileDownloadStatus.
        getWritableDatabase().update("im_file", values, "_id=? or msg_id=?", new String[]{id, id});
    }

    // ------------------------------------------------------------------ 广播 im_broadcast

    public com.evlenor.ecloud.model.Broadcast getBroadcast(long id) {
        // Returns null when no broadcast has this row id.
        Cursor cursor = getReadableDatabase().rawQuery("select * from im_broadcast where _id=?", new String[]{String.valueOf(id)});
        com.evlenor.ecloud.model.Broadcast broadcast = null;
        if (cursor.moveToFirst()) {
            broadcast = readBroadcast(cursor);
        }
        cursor.close();
        return broadcast;
    }

    public int getBroadcastCount(int userid) {
        return count("select count(*) from im_broadcast where recverid=?", String.valueOf(userid));
    }

    public int getBroadcastReadStatus(int id) {
        return queryInt("select read_flag from im_broadcast where _id=?", String.valueOf(id));
    }

    public int getNewBroadcastCount(int userid) {
        return count("select count(*) from im_broadcast where recverid=? and read_flag=0", String.valueOf(userid));
    }

    /**
     * 待办通知(sender 104) not read yet.
     */
    public int getNewDBNoticeCount(int userid) {
        // Only broadcasts from sender "104" that are still unread are counted.
        return count("select count(*) from im_broadcast where recverid=? and read_flag=0 and sendid=?", String.valueOf(userid), "104");
    }

    /**
     * One page of broadcasts, newest first; title filters by title when set.
     */
    public void loadBroadcasts(int userid, String senderId, int pageSize, int page, ArrayList<com.evlenor.ecloud.model.Broadcast> out) {
        ArrayList<String> args = new ArrayList<String>();
        // senderFilter must run before the limit values are added, since it puts the user id and
        // sender first in args.
        String sql = "select * from im_broadcast where recverid=?" + senderFilter(senderId, args, userid);
        args.add(String.valueOf(pageSize));
        args.add(String.valueOf(pageSize * page));
        // _id breaks ties between broadcasts with the same send time.
        readBroadcasts(getReadableDatabase().rawQuery(sql + " order by sendtime desc, _id desc limit ? offset ?",
                args.toArray(new String[0])), out, null);
    }

    /**
     * 加载更多: the 20 broadcasts before row firstId (newest when 0).
     */
    public void loadBroadcasts(int userid, String senderId, int firstId, ArrayList<com.evlenor.ecloud.model.Broadcast> out, HashSet<Integer> ids) {
        ArrayList<String> args = new ArrayList<String>();
        String sql = "select * from im_broadcast where recverid=?" + senderFilter(senderId, args, userid);
        // 0 means start from the newest row. Otherwise only rows with a lower id come back, so
        // paging goes by id, not by time.
        if (firstId > 0) {
            sql += " and _id<?";
            args.add(String.valueOf(firstId));
        }
        readBroadcasts(getReadableDatabase().rawQuery(sql + " order by _id desc limit " + PAGE_SIZE,
                args.toArray(new String[0])), out, ids);
    }

    /** The broadcast screens pass the publisher's id (104 approvals, 99999997 notices); empty means all. */
    private String senderFilter(String senderId, ArrayList<String> args, int userid) {
        // Always adds the user id first, and then the sender when given, matching the order of the
        // placeholders.
        args.add(String.valueOf(userid));
        if (TextUtils.isEmpty(senderId)) {
            return "";
        }
        args.add(senderId);
        return " and sendid=?";
    }

    public com.evlenor.ecloud.model.Broadcast loadNewBroadcast(int userid) {
        ArrayList<com.evlenor.ecloud.model.Broadcast> list = new ArrayList<com.evlenor.ecloud.model.Broadcast>();
        // Page 0 with size 1: the latest broadcast, or null when there is none.
        loadBroadcasts(userid, null, 1, 0, list);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 加载新消息: up to count broadcasts after row lastId, newest first.
     */
    public void loadNewBroadcasts(int userid, String senderId, ArrayList<com.evlenor.ecloud.model.Broadcast> out, int count, int lastId, HashSet<Integer> ids) {
        ArrayList<String> args = new ArrayList<String>();
        // Only rows newer than lastId. Example: lastId 40 and count 5 return rows 41 and up, at
        // most 5, highest id first.
        String sql = "select * from im_broadcast where recverid=?" + senderFilter(senderId, args, userid) + " and _id>?";
        args.add(String.valueOf(lastId));
        args.add(String.valueOf(count));
        readBroadcasts(getReadableDatabase().rawQuery(sql + " order by _id desc limit ?", args.toArray(new String[0])), out, ids);
    }

    public void deleteBroadcast(int id) {
        getWritableDatabase().delete("im_broadcast", "_id=?", new String[]{String.valueOf(id)});
        // Observers of the broadcast URI reload. The chat list unread count is not recomputed
        // here.
        context().getContentResolver().notifyChange(Broadcast.CONTENT_URI, null);
    }

    public void deleteBroadcasts(int userid) {
        getWritableDatabase().delete("im_broadcast", "recverid=?", new String[]{String.valueOf(userid)});
        context().getContentResolver().notifyChange(Broadcast.CONTENT_URI, null);
    }

    public void updateBroadcastRead(long id, int userid) {
        // The recverid test keeps one account from marking another's broadcast.
        getWritableDatabase().execSQL("update im_broadcast set read_flag=1 where _id=? and recverid=?", new Object[]{id, userid});
        // The broadcast conversation row's count is recomputed right after.
        updateBroadcastChatCount(userid);
    }

    public void updateBroadcastRead(int userid) {
        getWritableDatabase().execSQL("update im_broadcast set read_flag=1 where recverid=?", new Object[]{userid});
        updateBroadcastChatCount(userid);
    }

    /**
     * The broadcast conversation row ("99999997") shows count unread broadcasts.
     */
    public void updateBroadcastListRead(String chatid, int userid, int count) {
        // Sets the given count directly, without counting the table.
        updateChatCount(chatid, userid, count);
    }

    private void updateBroadcastChatCount(int userid) {
        ContentValues values = new ContentValues();
        // The count is taken from im_broadcast, so the row always matches the unread broadcasts
        // after a read.
        values.put("newcount", getNewBroadcastCount(userid));
        // Only the fixed broadcast conversation row of this user changes.
        getWritableDatabase().update("im_chat", values, "chatid=? and userid=?", new String[]{ConstantModel.BROADCAST_CHATID, String.valueOf(userid)});
        context().getContentResolver().notifyChange(Broadcast.CONTENT_URI, null);
        notifyChat();
    }

    // ------------------------------------------------------------------ 收藏 im_chat_collection

    /**
     * 收藏聊天消息
     */
    public void saveCollectionContent(int chattype, ChatContentModel model, int userid, boolean flag) {
        ContentValues values = new ContentValues();
        values.put("userid", userid);
        // The sender is stored in the serder column, which the favorite queries join on.
        values.put("serder", model.getUserid());
        values.put("msg_id", String.valueOf(model.getMsgid()));
        // Single chats (chattype 0) store isgroup "0" and groupid "0". Every other chattype stores
        // the chat id.
        values.put("isgroup", chattype == 0 ? "0" : "1");
        values.put("groupid", chattype == 0 ? "0" : model.getChatid());
        values.put("msgtype", model.getContenttype());
        values.put("msgsize", model.getAttachmentSize());
        values.put("sendtime", model.getChattime());
        values.put("content", model.getContent() == null ? "" : model.getContent());
        // The same text goes into content and message, which are searched separately.
        values.put("message", model.getContent() == null ? "" : model.getContent());
        values.put("isthumbnail", model.getIsthumbnail());
        values.put("filename", model.getAttachmentName());
        values.put("filelen", model.getAttachmentSize());
        values.put("filepath", model.getAttachment());
        values.put("fileurl", model.getAttachmentUrl());
        // flag gives update type "2", otherwise "1". Type 3 is used by saveSyncCollectionContent
        // for deletion.
        values.put("updatetype", flag ? "2" : "1");
        values.put("updatetime", (int) (System.currentTimeMillis() / 1000));
        getWritableDatabase().insert("im_chat_collection", null, values);
    }

    /**
     * 同步收藏: update type 3 deletes the favorite, any other type adds or replaces it.
     */
    public void saveSyncCollectionContent(ChatFavoriteModel model, int userid) {
        SQLiteDatabase db = getWritableDatabase();
        // The old copy is always removed first, so a sync both updates and deletes by msg_id for
        // this user.
        db.delete("im_chat_collection", "msg_id=? and userid=?", new String[]{String.valueOf(model.getMsg_id()), String.valueOf(userid)});
        if (model.getUpdatetype() == 3) {
            // Type 3 stops after the delete, so the favorite is gone.
            return;
        }
        ContentValues values = new ContentValues();
        // A positive id keeps the row id given by the model. Otherwise SQLite assigns a new one.
        if (model.getId() > 0) {
            values.put("_id", model.getId());
        }
        values.put("userid", userid);
        values.put("serder", model.getSerder());
        values.put("msg_id", String.valueOf(model.getMsg_id()));
        values.put("isgroup", String.valueOf(model.getIsgroup()));
        values.put("groupid", model.getGroupid());
        values.put("msgtype", model.getMsg_type());
        values.put("msgsize", model.getMsg_size());
        // Text times and lengths are parsed, and unparseable values become 0.
        values.put("sendtime", parseInt(model.getSendtime()));
        values.put("content", model.getContent() == null ? "" : model.getContent());
        values.put("message", model.getMessage() == null ? "" : model.getMessage());
        values.put("filename", model.getFileName());
        values.put("filelen", parseInt(model.getFilelen()));
        values.put("filepath", model.getFileattachment());
        values.put("fileurl", model.getFileurl());
        values.put("updatetype", String.valueOf(model.getUpdatetype()));
        values.put("updatetime", model.getUpdatetime());
        db.replace("im_chat_collection", null, values);
    }

    public boolean isExistCollectMsgId(long msgid, int userid) {
        return count("select count(*) from im_chat_collection where msg_id=? and userid=?", String.valueOf(msgid), String.valueOf(userid)) > 0;
    }

    public ChatFavoriteModel getCollectionContentModel(int id) {
        ArrayList<ChatFavoriteModel> list = new ArrayList<ChatFavoriteModel>();
        // Reuses the list reader and returns its first row, or null.
        readFavorites(getReadableDatabase().rawQuery(FAVORITE_SQL + "where a._id=?", new String[]{String.valueOf(id)}), list);
        return list.isEmpty() ? null : list.get(0);
    }

    private static final String FAVORITE_SQL = "select a.*,b.username,b.sex from im_chat_collection a left join im_user b on a.serder=b.user_id ";

    /**
     * Builds the WHERE clause and fills args in the same order as the placeholders. The caller
     * adds limit arguments after.
     */
    private String favoriteFilter(int userid, LoadCollectionChatContent.HistoryModel model, ArrayList<String> args) {
        StringBuilder sql = new StringBuilder("where a.userid=?");
        args.add(String.valueOf(userid));
        if (model != null) {
            // Types 10 and 6 mean all types, so no type filter is added.
            if (model.type != 10 && model.type != 6) {
                sql.append(" and a.msgtype=?");
                args.add(String.valueOf(model.type));
            }
            if (!TextUtils.isEmpty(model.queryParam)) {
                sql.append(" and (a.message like ? or a.content like ? or a.filename like ? or b.username like ?)");
                // One argument for each of the four like tests.
                for (int i = 0; i < 4; i++) {
                    args.add("%" + model.queryParam + "%");
                }
            }
        }
        return sql.toString();
    }

    public int getChatCollectionTotalCount(int userid, LoadCollectionChatContent.HistoryModel model) {
        ArrayList<String> args = new ArrayList<String>();
        String where = favoriteFilter(userid, model, args);
        // Counts with the same join as FAVORITE_SQL, so a filter on b.username works.
        return count("select count(*) from im_chat_collection a left join im_user b on a.serder=b.user_id " + where,
                args.toArray(new String[0]));
    }

    /**
     * One page of favorites, newest first.
     */
    public void loadCollectionChatContent(int pageSize, int page, LoadCollectionChatContent.HistoryModel model, ArrayList<ChatFavoriteModel> out, int userid, int lastDate) {
        ArrayList<String> args = new ArrayList<String>();
        String where = favoriteFilter(userid, model, args);
        args.add(String.valueOf(pageSize));
        args.add(String.valueOf(pageSize * page));
        // Newest update first. _id breaks ties, so pages do not shift between loads.
        readFavorites(getReadableDatabase().rawQuery(FAVORITE_SQL + where + " order by a.updatetime desc, a._id desc limit ? offset ?",
                args.toArray(new String[0])), out);
    }

    public void deleteCollectionContent(int id) {
        getWritableDatabase().delete("im_chat_collection", "_id=?", new String[]{String.valueOf(id)});
    }

    public void updateCollectionAttachment(String id, String path, int flag) {
        ContentValues values = new ContentValues();
        values.put("filepath", path);
        values.put("isthumbnail", flag);
        getWritableDatabase().update("im_chat_collection", values, "_id=?", new String[]{id});
    }

    public void updateFilePath(String msgid, String path, int flag) {
        ContentValues values = new ContentValues();
        values.put("filepath", path);
        values.put("isthumbnail", flag);
        // Limited to the logged-in user's favorites of that message.
        getWritableDatabase().update("im_chat_collection", values, "msg_id=? and userid=?", new String[]{msgid, String.valueOf(loginUserid())});
    }

    public void updateLongContentFilePath(String msgid, String path, String text) {
        ContentValues values = new ContentValues();
        values.put("filepath", path);
        values.put("message", text);
        getWritableDatabase().update("im_chat_collection", values, "msg_id=? and userid=?", new String[]{msgid, String.valueOf(loginUserid())});
    }

    // ------------------------------------------------------------------ cursors

    private int count(String sql, String... args) {
        return queryInt(sql, args);
    }

    /**
     * Returns 0 when there is no row.
     */
    private int queryInt(String sql, String... args) {
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        int value = 0;
        if (cursor.moveToFirst()) {
            value = cursor.getInt(0);
        }
        cursor.close();
        return value;
    }

    /**
     * null when there is no row, so callers can tell a missing row from an empty value.
     */
    private String queryString(String sql, String... args) {
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        String value = null;
        if (cursor.moveToFirst()) {
            value = cursor.getString(0);
        }
        cursor.close();
        return value;
    }

    private static int parseInt(String value) {
        try {
            // Spaces around the digits are trimmed. null or non-numeric text gives 0.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private ChatModel readChat(Cursor cursor) {
        ChatModel model = new ChatModel();
        model.setChatid(getString(cursor, "chatid"));
        model.setUserid(getInt(cursor, "userid"));
        // selfid and userid both come from the owner column, which is why saveChat's fallback to
        // userid round-trips.
        model.setSelfid(getInt(cursor, "userid"));
        model.setCreatorid(getInt(cursor, "creatorid"));
        model.setContent(getString(cursor, "content"));
        model.setContenttype(getInt(cursor, "contenttype"));
        model.setChattime(getInt(cursor, "chattime"));
        model.setSubject(getString(cursor, "subject"));
        model.setChattype(getInt(cursor, "chattype"));
        model.setUnReadCount(getInt(cursor, "newcount"));
        // A NULL group_type leaves the model's default untouched instead of reading it as 0.
        if (!cursor.isNull(cursor.getColumnIndex("group_type"))) {
            model.setGrouptype(getInt(cursor, "group_type"));
        }
        model.setDeleted(getInt(cursor, "deleted"));
        model.setIsTop(getInt(cursor, "is_top"));
        model.setCreateTime(getInt(cursor, "create_time"));
        model.setUpdatetype(getInt(cursor, "update_type"));
        return model;
    }

    private void readChats(Cursor cursor, List<ChatModel> out) {
        while (cursor.moveToNext()) {
            out.add(readChat(cursor));
        }
        cursor.close();
    }

    private ChatContentModel readContent(String sql, String... args) {
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        ChatContentModel model = null;
        if (cursor.moveToFirst()) {
            model = new ChatContentModel();
            fillContent(cursor, model);
        }
        cursor.close();
        return model;
    }

    private void readContents(Cursor cursor, List<ChatContentModel> out) {
        while (cursor.moveToNext()) {
            ChatContentModel model = new ChatContentModel();
            fillContent(cursor, model);
            out.add(model);
        }
        cursor.close();
    }

    private void fillContent(Cursor cursor, ChatContentModel model) {
        model.setId(getInt(cursor, "_id"));
        model.setMsgid(getLong(cursor, "msg_id"));
        model.setSrcMsgid(getLong(cursor, "yhwy_src_msg_id"));
        model.setChatid(getString(cursor, "chatid"));
        model.setUserid(getInt(cursor, "userid"));
        model.setSelfid(getInt(cursor, "ownerid"));
        model.setContent(getString(cursor, "content"));
        model.setContenttype(getInt(cursor, "contenttype"));
        model.setChattime(getInt(cursor, "chattime"));
        model.setAttachment(getString(cursor, "attachment"));
        model.setAttachmentName(getString(cursor, "attachment_name"));
        model.setAttachmentUrl(getString(cursor, "attachment_url"));
        model.setAttachmentSize(getInt(cursor, "attachment_size"));
        model.setReadflag(getInt(cursor, "readflag"));
        model.setReadtime(getInt(cursor, "readtime"));
        model.setSendflag(getInt(cursor, "sendflag"));
        model.setListenflag(getInt(cursor, "listenflag"));
        model.setReceipt(getInt(cursor, "receipt"));
        model.setFromToFlag(getInt(cursor, "fromToFlag"));
        model.setIsthumbnail(getInt(cursor, "isthumbnail"));
        model.setMsgType(getInt(cursor, "msg_type"));
        model.setYhbyReadTag(getInt(cursor, "yhby_read_tag"));
        model.setFileid(getLong(cursor, "cloudfileid"));
        String username = getString(cursor, "username");
        // Messages from users missing in im_user get the localized unknown-user name.
        if (TextUtils.isEmpty(username)) {
            username = context().getResources().getString(R.string.unkown_user);
        }
        model.setUsername(username);
        model.setUserSex(getInt(cursor, "sex"));
        // A message counts as downloaded once it has a local attachment path.
        model.setDownload(!TextUtils.isEmpty(model.getAttachment()));
    }

    private void readMembers(Cursor cursor, List<ChatMemberModel> out) {
        while (cursor.moveToNext()) {
            ChatMemberModel model = new ChatMemberModel();
            model.setChatid(getString(cursor, "chatid"));
            model.setUserid(getInt(cursor, "userid"));
            String username = getString(cursor, "username");
            // The im_user name wins. The stored member name is only used when the query selected
            // it, which only MEMBER_SQL does.
            if (TextUtils.isEmpty(username) && cursor.getColumnIndex("membername") > -1) {
                username = getString(cursor, "membername");
            }
            if (TextUtils.isEmpty(username)) {
                username = context().getResources().getString(R.string.unkown_user);
            }
            model.setUsername(username);
            model.setUsercode(getString(cursor, "usercode"));
            model.setSex(getInt(cursor, "sex"));
            model.setLocalAlbum(getString(cursor, "localalbum"));
            model.setAlbum(getString(cursor, "album"));
            model.setPingYing(getString(cursor, "pinyin"));
            // usertype is only read from the fixed-group query, which has that column.
            if (cursor.getColumnIndex("usertype") > -1) {
                model.setUsertype(getInt(cursor, "usertype"));
            }
            out.add(model);
        }
        cursor.close();
    }

    private void readFiles(Cursor cursor, List<ChatFileModel> out) {
        while (cursor.moveToNext()) {
            ChatFileModel file = new ChatFileModel();
            file.setId(getInt(cursor, "_id"));
            file.setOwnerid(getInt(cursor, "ownerid"));
            file.setChatid(getString(cursor, "chatid"));
            file.setMessageid(getLong(cursor, "msg_id"));
            file.setSenderid(getInt(cursor, "senderid"));
            file.setSenderTime(getInt(cursor, "sendtime"));
            file.setFilePath(getString(cursor, "file_path"));
            file.setFileName(getString(cursor, "file_name"));
            file.setFileUrl(getString(cursor, "file_url"));
            file.setFileSize(getInt(cursor, "file_size"));
            // Only status 1 means downloaded. Paused (2) and failed (3) read as false.
            file.setDownload(getInt(cursor, "download_flag") == 1);
            file.setExpireFlag(getInt(cursor, "expire_flag"));
            out.add(file);
        }
        cursor.close();
    }

    private com.evlenor.ecloud.model.Broadcast readBroadcast(Cursor cursor) {
        com.evlenor.ecloud.model.Broadcast broadcast = new com.evlenor.ecloud.model.Broadcast();
        broadcast.Id = getInt(cursor, "_id");
        broadcast.Title = getString(cursor, "title");
        broadcast.subject = getString(cursor, "title");
        broadcast.Content = getString(cursor, "content");
        broadcast.SendUser = getString(cursor, "sender");
        broadcast.senderid = getInt(cursor, "sendid");
        broadcast.SendTime = getInt(cursor, "sendtime");
        // Seconds turned into milliseconds with a long multiply, so large times do not overflow.
        broadcast.cdate = getInt(cursor, "sendtime") * 1000L;
        broadcast.subtype = getString(cursor, "noticeid");
        broadcast.readflag = getInt(cursor, "read_flag");
        broadcast.url = getString(cursor, "url");
        return broadcast;
    }

    private void readBroadcasts(Cursor cursor, ArrayList<com.evlenor.ecloud.model.Broadcast> out, HashSet<Integer> ids) {
        while (cursor.moveToNext()) {
            com.evlenor.ecloud.model.Broadcast broadcast = readBroadcast(cursor);
            // ids null means no deduplication. Otherwise only ids not seen before are added.
            if (ids == null || ids.add(broadcast.Id)) {
                out.add(broadcast);
            }
        }
        cursor.close();
    }

    private void readFavorites(Cursor cursor, List<ChatFavoriteModel> out) {
        while (cursor.moveToNext()) {
            ChatFavoriteModel model = new ChatFavoriteModel();
            model.setId(getInt(cursor, "_id"));
            model.setUserid(getInt(cursor, "userid"));
            model.setSerder(getInt(cursor, "serder"));
            model.setMsg_id(getLong(cursor, "msg_id"));
            model.setIsgroup(getInt(cursor, "isgroup"));
            model.setGroupid(getString(cursor, "groupid"));
            model.setMsg_type(getInt(cursor, "msgtype"));
            model.setMsg_size(getInt(cursor, "msgsize"));
            model.setSendtime(getString(cursor, "sendtime"));
            model.setContent(getString(cursor, "content"));
            model.setMessage(getString(cursor, "message"));
            model.setIsthumbnail(getInt(cursor, "isthumbnail"));
            model.setFileName(getString(cursor, "filename"));
            model.setFilelen(getString(cursor, "filelen"));
            model.setFileattachment(getString(cursor, "filepath"));
            model.setFileurl(getString(cursor, "fileurl"));
            model.setUpdatetype(getInt(cursor, "updatetype"));
            model.setUpdatetime(getInt(cursor, "updatetime"));
            model.setUsername(getString(cursor, "username"));
            model.setUserSex(getInt(cursor, "sex"));
            // 2 marks a favorite the user sent, and 1 one sent by someone else.
            model.setFromToFlag(model.getSerder() == model.getUserid() ? 2 : 1);
            out.add(model);
        }
        cursor.close();
    }

    public String getString(Cursor cursor, String columnName) {
        // Looks the column up by name, so the select lists may order columns freely.
        return cursor.getString(cursor.getColumnIndex(columnName));
    }

    public int getInt(Cursor cursor, String columnName) {
        return cursor.getInt(cursor.getColumnIndex(columnName));
    }

    public long getLong(Cursor cursor, String columnName) {
        return cursor.getLong(cursor.getColumnIndex(columnName));
    }
}
