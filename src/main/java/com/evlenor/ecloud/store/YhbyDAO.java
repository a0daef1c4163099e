/*
 * Keeps per-message read-receipt rows in the chat_reader table and reads them back as member lists
 * and counts, and also reads and writes the msg_type, receipt and readtime fields on im_chat and
 * im_chat_content. saveYhbyMember creates one unread row per member of a chat. updateReadFlag
 * later marks a member's row as read, and getReadMember and the count methods query those rows.
 * All methods share one DatabaseHelper, which is taken when the single instance is first built
 * through the holder class.
 */
package com.evlenor.ecloud.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evlenor.ecloud.Const;
import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.link.LinkManager;
import com.evlenor.ecloud.link.model.UserInfo;
import com.evlenor.ecloud.model.ChatMemberModel;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.ValidUtils;

import java.util.ArrayList;

public class YhbyDAO {
    /**
     * Both fields are set once, when the singleton is constructed, so ECloudApp.getInstance() is
     * read only at that moment.
     */
    private Context context = ECloudApp.getInstance();
    private DatabaseHelper helper = DatabaseHelper.getInstance(context);

    /**
     * The holder class is initialised by the JVM on first access, so the instance is created
     * lazily and only once.
     */
    public static YhbyDAO getInstance() {
        return YhbyDAOHolder.INSTANCE;
    }

    /**
     * Members come from im_chat_member for chatid, or from im_fgroup_member with groupid equal to
     * chatid when the first query has no rows. Every member other than selfid who has no
     * chat_reader row for msgid gets a new row with read_flag 0, so repeated calls for one message
     * add no duplicates. Example: members 1, 2 and 3, selfid 1, and user 3 already holding a row
     * for msgid gives one insert, for user 2.
     */
    public void saveYhbyMember(String chatid, int selfid, String msgid) {
        String sql = "select * from im_chat_member where chatid = ?";
        Cursor cursor = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER").rawQuery(sql, new String[]{chatid});

        ContentValues values = new ContentValues();
        if (cursor.getCount() == 0) {
            // 会话成员为空时改查群成员
            cursor.close();
            sql = "select * from im_fgroup_member where groupid=?";
            cursor = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER").rawQuery(sql, new String[]{chatid});
        }

        while (cursor.moveToNext()) {
            //获取成员id
            values.clear();
            int userid = getInt(cursor, "userid");
            LogHelper.test(userid);
            // This fetches every msg_id recorded for the user and compares each one in Java,
            // stopping at the first match with msgid.
            String exectSql = "select msg_id from chat_reader where userid = ?";
            Cursor readerCursor = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER").rawQuery(exectSql, new String[]{String.valueOf(userid)});

            boolean isExect = false;
            while (readerCursor.moveToNext()) {
                if (getString(readerCursor, "msg_id").equals(msgid)) {
                    isExect = true;
                    break;
                }
            }
            readerCursor.close();
            if (!isExect) {
                if (userid != selfid) {
                    String username = OrganizationDAO.getInstance().getEmployeeName(userid);
                    //字段值填充
                    values.put("msg_id", msgid);
                    values.put("userid", userid);
                    values.put("username", username);
                    values.put("read_flag", 0);
                    //插入语句
                    helper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER").insert("chat_reader", null, values);
                }
            }
        }
        cursor.close();
    }

    /**
     * 提交已阅状态
     *
     * @param msgid
     * @param userid
     * @param readtime
     */
    public void updateReadFlag(String msgid, int userid, int readtime) {
        // Only a row matching both msgid and userid is changed; when no row matches, nothing is
        // updated and no row is created.
        ContentValues values = new ContentValues();
        values.put("read_flag", 1);
        values.put("read_time", readtime);
        helper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER").update("chat_reader", values, "msg_id = ? and userid = ?",
                new String[]{msgid, String.valueOf(userid)});
    }

    public void updateReadTime(String msgid, int userid, int readtime) {
        // The readtime is written only while the stored value is 0, so the first recorded time is
        // kept. Example: stored 0 and a call with 500 sets 500; a later call with 600 sees 500 and
        // writes nothing.
        if (getYhbyReadTime(msgid, userid) == 0) {
            ContentValues values = new ContentValues();
            values.put("readtime", readtime);
            helper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER").update("im_chat_content", values, "msg_id = ? and userid = ?",
                    new String[]{msgid, String.valueOf(userid)});
        }
    }

    /**
     * This writes the msg_type that getChatMsgType reads back for the same chatid and userid pair.
     */
    public void updateYhbyStatus(String chatid, int userid, int msgType) {
        ContentValues values = new ContentValues();
        values.put("msg_type", msgType);
        helper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER").update("im_chat", values, "chatid=? and userid=?",
                new String[]{chatid, String.valueOf(userid)});
    }

    /**
     * 判断当前会话类型是否为一键必阅
     * @param chatid
     * @param userid
     * @return
     */
    public int getChatMsgType(String chatid, int userid) {
        String sql = "select msg_type from im_chat where chatid=? and userid=?";
        Cursor cursor = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER").rawQuery(sql, new String[]{chatid, String.valueOf(userid)});
        // When no im_chat row matches, the method returns 0.
        int msgtype = 0;
        if (cursor.moveToFirst()) {
            msgtype = cursor.getInt(0);
        }
        cursor.close();
        return msgtype;
    }

    /**
     * 一键必阅是否需要回执
     * @param chatid
     * @param userid
     * @return
     */
    public int getChatReceipt(String chatid, int userid){
        // Rows are sorted newest first by chattime, so the receipt value comes from the latest
        // content row, or is 0 when there is none.
        String sql = "select * from im_chat_content where chatid=? and userid=? order by chattime desc";
        Cursor cursor = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER").rawQuery(sql,new String[]{chatid,String.valueOf(userid)});
        int receipt = 0;
        if(cursor.moveToNext()){
            receipt = getInt(cursor,"receipt");
        }
        cursor.close();
        return receipt;
    }

    public ArrayList<ChatMemberModel> getReadMember(String msgid, int readFlag) {
        ArrayList<ChatMemberModel> data = new ArrayList<>();

        // The left join keeps chat_reader rows that have no im_user match. Sex and album come from
        // the join, but the username is taken from the user proxy below, not from the joined
        // username column.
        String sql = "select a.userid,read_time,b.username,sex,localalbum,album from chat_reader a left join im_user b on userid=user_id where msg_id=? and read_flag = ? order by pinyin";
        Cursor cursor = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER").rawQuery(sql, new String[]{msgid, String.valueOf(readFlag)});

        while (cursor.moveToNext()) {
            ChatMemberModel model = new ChatMemberModel();
            model.setUserid(getInt(cursor, "userid"));
            UserInfo info = LinkManager.getUserProxy().getUserInfo(ECloudApp.getInstance(), model.getUserid());
            // The username is null when the proxy returns no valid info.
            String username = ValidUtils.isValid(info) ? info.getUserName() : null;
            model.setUsername(username);
            int mSex = getInt(cursor, "sex");
            model.setSex(mSex);
            model.setLocalAlbum(getString(cursor, "localalbum"));
            model.setAlbum(getString(cursor, "album"));
            model.setTime(getInt(cursor, "read_time"));
            data.add(model);
        }
        cursor.close();
        return data;
    }

    public ArrayList<ChatMemberModel> getReadMember(String msgid, int readFlag, String chatid) {
        ArrayList<ChatMemberModel> data = new ArrayList<>();

        String sql = "select a.userid,read_time,b.username,sex,localalbum,album from chat_reader a left join im_user b on userid=user_id where msg_id=? and read_flag = ? order by pinyin";
        Cursor cursor = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER").rawQuery(sql, new String[]{msgid, String.valueOf(readFlag)});

        while (cursor.moveToNext()) {
            ChatMemberModel model = new ChatMemberModel();
            model.setUserid(getInt(cursor, "userid"));
            UserInfo info = LinkManager.getUserProxy().getUserInfo(ECloudApp.getInstance(), model.getUserid());
            // Outside debug builds, the username and sex come from the proxy, and members without
            // valid info are logged and left out of the list. In debug builds, neither the
            // username nor the sex is set on the model.
            if (!Const.is_debug) {
                if (ValidUtils.isValid(info)) {
                    String username = info.getUserName();
                    model.setUsername(username);
                    model.setSex(info.getSex());
                } else {
                    DBLog.writeLoseMesage("getReadMember--获取回执接收人员列表--未查询到人员信息--" + " model.getUserid()=" + model.getUserid());
                    continue;
                }
            }
            model.setLocalAlbum(getString(cursor, "localalbum"));
            model.setAlbum(getString(cursor, "album"));
            model.setTime(getInt(cursor, "read_time"));
            data.add(model);
        }
        cursor.close();
        return data;
    }

    /**
     * This counts every row for the message, whatever its read_flag.
     */
    public int getAllYhbyMember(String msgid) {
        String sql = "select * from chat_reader where msg_id = ?";
        Cursor cursor = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER").rawQuery(sql, new String[]{msgid});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * This counts the same rows as getAllYhbyMember, but outside debug builds it skips users with
     * no valid proxy info. Its result is therefore never larger than getAllYhbyMember for the same
     * msgid.
     */
    public int getAllYhbyNormalMember(String msgid) {
        String sql = "select * from chat_reader where msg_id = ?";
        Cursor cursor = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER").rawQuery(sql, new String[]{msgid});
        int count = 0;
        while (cursor.moveToNext()) {
            int userid = getInt(cursor, "userid");
            UserInfo info = LinkManager.getUserProxy().getUserInfo(ECloudApp.getInstance(), userid);
            if (!Const.is_debug && !ValidUtils.isValid(info)) {
                DBLog.writeLoseMesage("getReadMember--获取回执接收人员列表--未查询到人员信息--" + " model.getUserid()=" + userid);
                continue;
            }
            count++;
        }
        cursor.close();
        return count;
    }

    /**
     * With readFlag 0 it counts unread rows, as inserted by saveYhbyMember. With readFlag 1 it
     * counts rows marked by updateReadFlag.
     */
    public int getYhbyMemberByReadCount(String msgid, int readFlag) {
        String sql = "select * from chat_reader where msg_id = ? and read_flag"
                + " = ?";
        Cursor cursor = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER").rawQuery(sql, new String[]{msgid, String.valueOf(readFlag)});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * This uses the same filter on readFlag as getYhbyMemberByReadCount, plus the skip for users
     * without valid proxy info outside debug builds.
     */
    public int getYhbyNormalMemberByReadCount(String msgid, int readFlag) {
        String sql = "select * from chat_reader where msg_id = ? and read_flag"
                + " = ?";
        Cursor cursor = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER").rawQuery(sql, new String[]{msgid, String.valueOf(readFlag)});
        int count = 0;
        while (cursor.moveToNext()) {
            int userid = getInt(cursor, "userid");
            UserInfo info = LinkManager.getUserProxy().getUserInfo(ECloudApp.getInstance(), userid);
            if (!Const.is_debug && !ValidUtils.isValid(info)) {
                DBLog.writeLoseMesage("getReadMember--获取回执接收人员列表--未查询到人员信息--" + " model.getUserid()=" + userid);
                continue;
            }
            count++;
        }
        cursor.close();
        return count;
    }

    /**
     * It returns 0 both when no row exists and when readtime is 0. updateReadTime treats either
     * case as "not yet set".
     */
    public int getYhbyReadTime(String msgid, int userid) {
        String sql = "select readtime from im_chat_content where msg_id=? and "
                + "userid=?";
        Cursor cursor = helper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER").rawQuery(sql, new String[]{msgid, String.valueOf(userid)});
        int readtime = 0;
        if (cursor.moveToFirst()) {
            readtime = cursor.getInt(0);
        }
        cursor.close();
        return readtime;
    }

    /**
     * The index is not checked, so a column missing from the query passes -1 to the cursor getter.
     * The TDBase helpers return a default value in that case instead.
     */
    public String getString(Cursor cursor, String param) {
        return cursor.getString(cursor.getColumnIndex(param));
    }

    public int getInt(Cursor cursor, String param) {
        return cursor.getInt(cursor.getColumnIndex(param));
    }

    public long getLong(Cursor cursor, String param) {
        return cursor.getLong(cursor.getColumnIndex(param));
    }

    private static class YhbyDAOHolder {
        private static final YhbyDAO INSTANCE = new YhbyDAO();
    }
}
