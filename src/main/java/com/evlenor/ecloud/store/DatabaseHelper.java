/*
 * Creates and upgrades the app's SQLite schema for chats, messages, contacts, departments, groups,
 * broadcasts, platform accounts, light apps, notes and settings, all through one shared
 * SQLiteOpenHelper. Each table, index and trigger is a CREATE statement held in a string constant,
 * and table names come from the nested TABLE constants so that the SQL here and the rest of the
 * app use the same names. When no database file exists, onCreate runs the statements for the
 * current version. When the stored version is older, onUpgrade runs only the steps above that
 * version, in ascending order: it adds columns and tables, and drops and rebuilds some tables. The
 * Context kept from the first getInstance call is read by the version-3 step, which moves values
 * out of shared preferences into a table.
 */
package com.evlenor.ecloud.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evlenor.ecloud.R;

/**
 * The class is final and its constructor private, so getInstance is the only way to get a helper.
 * The database file is opened lazily by the inherited getWritableDatabase or getReadableDatabase,
 * which first run onCreate or onUpgrade when they are needed.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * File name handed to SQLiteOpenHelper; the file is kept in the app's database directory.
     * Changing the name makes the next open start from an empty file through onCreate, instead of
     * upgrading the existing one.
     */
    public static final String DB_NAME = "csair_ecloud.db";

    /**
     * Version compared with the number stored in the file: a new file goes through onCreate and an
     * older one through onUpgrade. Raising it needs a matching "oldVersion < N" step in onUpgrade
     * and the same change in the CREATE statement, so new and upgraded databases end up with the
     * same columns.
     */
    private static final int DB_VERSION = 28;

    public static final String DB_KEY = "DB_KEY_PLACEHOLDER";

    /**
     * Context from the first getInstance call, kept for as long as the singleton lives; onUpgrade
     * uses it to reach a string resource and the shared preferences file that resource names.
     */
    private Context mContext;

    /**
     * The one helper for the process; the first getInstance call creates it and nothing here
     * resets it.
     */
    private static DatabaseHelper mInstance;

    /**
     * Synchronized so that two threads calling at the same moment cannot each build a helper. Only
     * the first caller's Context is stored; the context passed on any later call is ignored. No
     * database file is opened or upgraded here; that waits for the first open call.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if(mInstance ==null){
            mInstance = new DatabaseHelper(context);
        }
        return mInstance;
    }

    /**
     * Passes a null cursor factory, so SQLiteOpenHelper uses its default cursors, and registers
     * the name and version that decide between onCreate and onUpgrade.
     */
    private DatabaseHelper(Context context){
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    /**
     * 创建本地数据库表
     */
    private static final String CREATE_COMPANY_TABLE_SQL =
            "CREATE TABLE "+ TABLE.COMPANY+"("
                    + "companyid INTEGER PRIMARY KEY DEFAULT 0,"
                    + "name TEXT,"
                    + "eupdatetime INTEGER NOT NULL DEFAULT 0,"
                    + "dupdatetime INTEGER NOT NULL DEFAULT 0,"
                    + "uupdatetime INTEGER NOT NULL DEFAULT 0,"
                    + "duupdatetime INTEGER NOT NULL DEFAULT 0,"
                    + "contacttime INTEGER NOT NULL DEFAULT 0,"
                    + "albumtime INTEGER NOT NULL DEFAULT 0,"
                    + "infotime INTEGER NOT NULL DEFAULT 0,"
                    + "companytime INTEGER NOT NULL DEFAULT 0,"
                    + "eranktime INTEGER NOT NULL DEFAULT 0,"
                    + "positiontime INTEGER NOT NULL DEFAULT 0,"
                    + "regiontime INTEGER NOT NULL DEFAULT 0,"
                    + "name_en INTEGER NOT NULL DEFAULT 0"//公司英文名不强制需要
                    +")";

    /**
     * At most one row per user_id, because user_unique rejects a second one; a repeated user must
     * go through an update or a replace. enterpriseid, username and user_id have no default and
     * must be supplied on insert, while the flag and time columns fall back to 0 and sex to 1.
     */
    private static final String CREATE_USER_TABLE_SQL =
            "CREATE TABLE "+ TABLE.CONTACT+"("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "user_id INTEGER NOT NULL,"
                    + "username TEXT NOT NULL,"
                    + "usercode VARCHAR(10),"
                    + "sex INTEGER NOT NULL DEFAULT 1,"
                    + "position VARCHAR(50),"
                    + "tel VARCHAR(20),"
                    + "phone VARCHAR(20),"
                    + "email VARCHAR(32),"
                    + "enterpriseid INTEGER NOT NULL," //人员所在企业
                    + "album VARCHAR(20),"
                    + "albumupdatetime INTEGER NOT NULL DEFAULT 0,"
                    + "seralbumupdatetime INTEGER NOT NULL DEFAULT 0,"
                    + "localalbum VARCHAR(20),"
                    + "thumbnail INTEGER NOT NULL DEFAULT 0,"
                    + "pinyin VARCHAR(50),"
                    + "initialize INTEGER NOT NULL DEFAULT 0,"
                    + "sign VARCHAR(100),"
                    + "housetel VARCHAR(20),"
                    + "emergencytel VARCHAR(20),"
                    + "hide_type INTEGER NOT NULL DEFAULT 0,"
                    + "online_status INTEGER NOT NULL DEFAULT 0,"
                    + "username_en TEXT,"
                    + "fax VARCHAR(15),"
                    + "address VARCHAR(60),"
                    + "dimission INTEGER NOT NULL DEFAULT 0"
                    + ")";

    /**
     * One row per deptid, enforced by dept_unique. deptname, parentid, sequence and deptname_en
     * are NOT NULL with no default, so every insert must supply them; only deptusers and is_show
     * fall back to 0.
     */
    private static final String CREATE_DEPT_TABLE_SQL =
            "CREATE TABLE "+ TABLE.DEPARTMENT+"("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "deptid INTEGER NOT NULL,"
                    + "deptname VARCHAR(100) NOT NULL,"
                    + "enterpriseid INTEGER NOT NULL," //部门所在企业
                    + "parentid INTEGER NOT NULL,"
                    + "deptusers INTEGER NOT NULL DEFAULT 0,"
                    + "sequence INTEGER NOT NULL,"
                    + "tel VARCHAR(20),"
                    + "is_show INTEGER NOT NULL DEFAULT 0,"
                    + "deptname_en VARCHAR(100) NOT NULL"
                    + ")";

    /**
     * Links users to departments: user_dept_unique allows each (user_id, deptid) pair once, while
     * one user may appear under several deptid values. rank_id, work_id and region_id were added
     * by the version-3 step and default to 0.
     */
    private static final String CREATE_USERDEPT_TABLE_SQL =
            "CREATE TABLE "+ TABLE.DEPT_USER+"("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "deptid INTEGER NOT NULL,"
                    + "user_id INTEGER NOT NULL,"
                    + "rank_id INTEGER NOT NULL DEFAULT 0,"
                    + "work_id INTEGER NOT NULL DEFAULT 0,"
                    + "region_id INTEGER NOT NULL DEFAULT 0,"
                    + "usercode VARCHAR(10)"
                    + ")";

    /**
     * One row per (chatid, userid) pair, the composite key. Deleting a row here fires
     * chat_delete_on_delete_trigger, which also removes that userid's messages in the chat and
     * every member row of the chat.
     */
    private static final String CREATE_CHAT_TABLE_SQL =
            "CREATE TABLE "+ TABLE.CHAT+"("
                    + "chatid VARCHAR(20)  NOT NULL,"
                    + "userid INTEGER NOT NULL,"
                    + "creatorid INTEGER,"
                    + "content TEXT,"
                    + "contenttype INTEGER,"
                    + "chattime INTEGER,"
                    + "subject TEXT,"
                    + "chattype INTEGER NOT NULL DEFAULT 0,"
                    + "newcount INTEGER NOT NULL DEFAULT 0,"
                    + "group_type INTEGER,"
                    + "deleted INTEGER NOT NULL DEFAULT 0,"
                    + "is_top INTEGER NOT NULL DEFAULT 0,"
                    + "msg_type INTEGER NOT NULL DEFAULT 0,"
                    + "create_time INTEGER NOT NULL DEFAULT 0,"
                    + "update_type INTEGER NOT NULL DEFAULT 0,"
                    + "  primary key(chatid,userid)"
                    +")";

    /**
     * msgid_index makes (msg_id, ownerid) unique, so storing the same msg_id twice for one ownerid
     * fails unless the insert uses a conflict clause. Two rows for one ownerid that both leave
     * msg_id at its default 0 collide in the same way. chatid and ownerid are the columns the
     * delete trigger matches.
     */
    private static final String CREATE_CHATCONTENT_TABLE_SQL =
            "CREATE TABLE "+ TABLE.CHAT_CONTENT+"("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "msg_id INTEGER NOT NULL DEFAULT 0,"
                    + "yhwy_src_msg_id INTEGER NOT NULL DEFAULT 0,"
                    + "chatid VARCHAR(20)  NOT NULL,"
                    + "userid INTEGER NOT NULL,"
                    + "ownerid INTEGER NOT NULL,"
                    + "content TEXT NOT NULL,"
                    + "contenttype INTEGER NOT NULL DEFAULT 0,"
                    + "chattime INTEGER,"
                    + "attachment TEXT,"
                    + "attachment_name VARCHAR(300),"
                    + "attachment_url VARCHAR(40),"
                    + "attachment_size INTEGER NOT NULL DEFAULT 0,"
                    + "readflag INTEGER NOT NULL DEFAULT 0,"
                    + "readtime INTEGER NOT NULL DEFAULT 0,"
                    + "sendflag INTEGER ,"
                    + "listenflag INTEGER NOT NULL DEFAULT 0 ,"
                    + "receipt INTEGER  NOT NULL DEFAULT 0,"
                    + "fromToFlag INTEGER  NOT NULL DEFAULT 0,"
                    + "isthumbnail INTEGER  NOT NULL DEFAULT 1,"
                    + "msg_type INTEGER  NOT NULL DEFAULT 0 ,"
                    + "yhby_read_tag INTEGER  NOT NULL DEFAULT 0,"
                    + "isaite INTEGER  NOT NULL DEFAULT 0,"//是否是@对方
                    + "cloudfileid INTEGER  NOT NULL DEFAULT 0"//网盘文件ID
                    + ")";

    /**
     * Indexed by chatid through chat_member_idex, but nothing prevents the same (chatid, userid)
     * pair from being stored twice.
     */
    private static final String CREATE_CHATMEMBER_TABLE_SQL =
            "CREATE TABLE "+ TABLE.CHAT_MEMBER+"("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "chatid VARCHAR(20) NOT NULL,"
                    + "userid INTEGER NOT NULL,"
                    + "username TEXT NOT NULL"
                    + ")";

    /**
     * One row per userid, which is the INTEGER PRIMARY KEY and so the rowid. The columns from
     * autoflag onward are also added one at a time by the version-8 step, so that list and this
     * statement have to stay in step for upgraded and new databases to match.
     */
    private static final String CREATE_LOGIN_INFO_TABLE_SQL =
            "CREATE TABLE " +TABLE.LOGIN_INFO+ "(" +
                    "userid INTEGER PRIMARY KEY," +
                    "usercode TEXT," +
                    "companyid TEXT," +
                    "loginuser TEXT," +
                    "password TEXT," +
                    "logintime INTEGER," +
                    "saveflag INTEGER," +
                    "autoflag INTEGER DEFAULT 0," +
                    "serverip TEXT DEFAULT \"\"," +
                    "serverport INTEGER DEFAULT 0," +
                    "albumtime_self INTEGER DEFAULT 0," +
                    "infotime_self INTEGER DEFAULT 0," +
                    "is_info_submit INTEGER DEFAULT 0," +
                    "info_submit_time INTEGER DEFAULT 0," +
                    "vgrouptime INTEGER DEFAULT 0," +
                    "blacktime INTEGER DEFAULT 0," +
                    "defaultfreqcontacttime INTEGER DEFAULT 0," +
                    "freqdepttime INTEGER DEFAULT 0," +
                    "freqcontacttime INTEGER DEFAULT 0," +
                    "grouptime INTEGER DEFAULT 0" +
                    ")";

    /**
     * IF NOT EXISTS lets onCreate run it without failing when the table is already there, and it
     * is also what the version-22 step runs right after its drop. The key (_id, user_id) is
     * composite, so _id is not a rowid alias and gets no value from SQLite; callers must supply
     * it.
     */
    private static final String CREATE_PREFERENCES_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " +TABLE.PREFERENCES+ "(" +
                    "_id INTEGER," +
                    "chatid INTEGER NOT NULL," +
                    "hide_status INTEGER NOT NULL," +
                    "user_id INTEGER, " +
                    " primary key(_id,user_id)"+
                    ")";

    /**
     * No unique index, so the same (ownerid, user_id) pair can be stored as several rows; any
     * duplicate check is left to callers.
     */
    private static final String CREATE_USER_FAVORITE_SQL =
            "CREATE TABLE " +TABLE.FAVORITE+ "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "ownerid INTEGER NOT NULL," +
                    "user_id INTEGER NOT NULL" +
                    ")";

    /**
     * Same layout as the favourite users but keyed by dept_id; older databases get it from the
     * version-10 step.
     */
    private static final String CREATE_USER_FAVORITE_DEPT_SQL =
            "CREATE TABLE " +TABLE.FAVORITE_DEPT+ "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "ownerid INTEGER NOT NULL," +
                    "dept_id INTEGER NOT NULL" +
                    ")";

    /**
     * noticeid, url and recver were added by the version-16 step and sendid by the version-27
     * step. ALTER TABLE appends columns at the end, so an upgraded table has a different column
     * order from a new one, and reads must name their columns rather than rely on position.
     */
    private static final String CREATE_BROADCAST_TABLE_SQL =
            "CREATE TABLE " +TABLE.IM_BROADCAST+ "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "noticeid TEXT," +
                    "sender TEXT," +
                    "sendid INTEGER NOT NULL DEFAULT 0," + //发布人ID
                    "sendtime INTEGER," +
                    "title TEXT," +
                    "content TEXT," +
                    "url TEXT," +
                    "recver TEXT," +
                    "read_flag INTEGER NOT NULL DEFAULT 0," +
                    "recverid INTEGER" +
                    ")";

    /**
     * isdeleted and grouptag fall back to 0; groupid, groupname and userid must be supplied.
     */
    private static final String CREATE_CGROUP_TABLE_SQL = "CREATE TABLE " +TABLE.IM_CGROUP+ "(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "groupid VARCHAR(20)  NOT NULL," +
            "groupname VARCHAR(50)  NOT NULL," +
            "userid INTEGER NOT NULL," +
            "isdeleted INTEGER NOT NULL DEFAULT 0," +
            "grouptag INTEGER NOT NULL DEFAULT 0" +
            ")";

    /**
     * The leading space before _id is ignored by SQLite. Nothing prevents the same (groupid,
     * userid) pair from being stored twice.
     */
    private static final String CREATE_CGROUP_MEMBER_TABLE_SQL = "CREATE TABLE " +TABLE.IM_CGROUP_MEMBER+ "(" +
            " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "groupid VARCHAR(20)  NOT NULL," +
            "userid INTEGER NOT NULL" +
            ")";

    /**
     * Plain index on user_id; the uniqueness of that column comes from user_unique, created later
     * in onCreate.
     */
    private static final String CREATE_USER_INDEX = "CREATE INDEX user_idx ON " +TABLE.CONTACT+ "(user_id)";

    private static final String CREATE_USER_INDEX1 = "CREATE INDEX user_em ON " +TABLE.CONTACT+ "(username)";

    private static final String CREATE_USER_INDEX2 = "CREATE INDEX user_uc ON " +TABLE.CONTACT+ "(usercode)";

    private static final String CREATE_USER_INDEX3 = "CREATE INDEX user_py ON " +TABLE.CONTACT+ "(pinyin)";

    /**
     * Plain index on deptid; dept_unique, created later, is what rejects repeated deptid values.
     */
    private static final String CREATE_DEPT_INDEX = "CREATE INDEX dept_idx ON " +TABLE.DEPARTMENT+ "(deptid)";

    /**
     * This index and deptuser_idx2 cover lookups from either side of the link, by department or by
     * user.
     */
    private static final String CREATE_USERDEPT_INDEX1 = "CREATE INDEX deptuser_idx1 ON " +TABLE.DEPT_USER+"(deptid)";

    private static final String CREATE_USERDEPT_INDEX2 = "CREATE INDEX deptuser_idx2 ON " +TABLE.DEPT_USER+"(user_id)";

    /**
     * A msg_id may appear once per ownerid value, so the same msg_id stored under two different
     * ownerid values is allowed.
     */
    private static final String CREATE_MSGID_INDEX = "CREATE UNIQUE INDEX msgid_index ON " +TABLE.CHAT_CONTENT+"(msg_id,ownerid)";


    /**
     * Runs after each deleted im_chat row. Example: deleting the row (chatid "g1", userid 5)
     * removes the im_chat_content rows with chatid "g1" and ownerid 5, and every im_chat_member
     * row for "g1" whatever its userid. It can only be created once im_chat exists, which is why
     * onCreate runs it after the chat tables.
     */
    private static final String CHAT_DELETE_ON_DELETE_TRIGGER="CREATE TRIGGER chat_delete_on_delete_trigger "
            + " AFTER DELETE ON " +TABLE.CHAT+
            " BEGIN "+
            "   DELETE FROM " +TABLE.CHAT_CONTENT+
            "  WHERE chatid=old.chatid and ownerid=old.userid; "+
            "  DELETE FROM " +TABLE.CHAT_MEMBER+
            "  WHERE chatid=old.chatid; "+
            "END";

    /**
     * Gives im_user one row per user_id: a plain INSERT that repeats one throws a constraint
     * error, while INSERT OR REPLACE first deletes the old row.
     */
    private static final String CREATE_USER_UNIQUE_INDEX =
            "CREATE UNIQUE INDEX user_unique ON " +TABLE.CONTACT+"(user_id)";

    /**
     * Same rule for departments: a repeated deptid fails unless the statement uses a conflict
     * clause.
     */
    private static final String CREATE_DEPT_UNIQUE_INDEX =
            "CREATE UNIQUE INDEX dept_unique ON " +TABLE.DEPARTMENT+"(deptid)";

    /**
     * Allows each (user_id, deptid) link once; the same user may still be linked to other
     * departments.
     */
    private static final String CREATE_USERDEPT_UNIQUE_INDEX =
            "CREATE UNIQUE INDEX user_dept_unique ON " +TABLE.DEPT_USER+"(user_id,deptid)";

    private static final String CREATE_LOGIN_UNIQUE_INDEX =
            "CREATE UNIQUE INDEX login_unique ON " +TABLE.LOGIN_INFO+"(userid)";

    /**
     * starttime and endtime are TEXT, so ORDER BY or a range test on them compares strings, not
     * numbers. type and readflag fall back to 0.
     */
    private static final String CREAT_SCHEDULE_TABLE_SQL =
            "CREATE TABLE "+ TABLE.SCHEDULE +"("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "schedule_id TEXT,"
                    + "creator_id INTEGER,"
                    + "title TEXT,"
                    + "content TEXT,"
                    + "chatid TEXT,"
                    + "starttime TEXT,"
                    + "endtime TEXT,"
                    + "creator_name TEXT,"
                    + "readflag INTEGER NOT NULL DEFAULT 0,"
                    + "self_id INTEGER,"
                    + "type INTEGER NOT NULL DEFAULT 0"
                    +")";

    /**
     * Keyed only by _id, so nothing prevents the same (schedule_id, userid) pair from being stored
     * twice.
     */
    private static final String CREATE_SCHEDULE_MEMBER_TABLE_SQL =
            "CREATE TABLE "+ TABLE.SCHEDULE_MEMBER+"("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "schedule_id VARCHAR(20) NOT NULL,"
                    + "userid INTEGER NOT NULL,"
                    + "username TEXT NOT NULL"
                    + ")";

    /**
     * chat_id is the INTEGER PRIMARY KEY, so each chat has at most one timestamp row; time_stamp
     * is 0 until it is written.
     */
    private static final String CREATE_STATUS_TIMESTAMP_TABLE_SQL =
            "CREATE TABLE " +TABLE.STATUS_TIMESTAMP+ "(" +
                    "chat_id INTEGER PRIMARY KEY," +
                    "time_stamp INTEGER DEFAULT 0" +
                    ")";

    /**
     * ecloud_platform_unique allows each (userid, code) pair once. When those columns are omitted,
     * attention and appstatus default to 1 and screen to 0.
     */
    private static final String CREATE_PLATFORM_TABLE_SQL =
            "CREATE TABLE " +TABLE.PLATFORM+ "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "pid INTEGER NOT NULL," + //平台账号ID
                    "userid INTEGER NOT NULL," +
                    "code VARCHAR(32) NOT NULL," +//平台帐号用户码
                    "name VARCHAR(100) NOT NULL," +//平台帐号名称
                    "description VARCHAR(200),"+//平台描述
                    "iconurl VARCHAR(50),"+//平台iconURL
                    "iconpath VARCHAR(50),"+//平台icon Path
                    "attention INTEGER NOT NULL DEFAULT 1,"+//是否关注
                    "screen INTEGER NOT NULL DEFAULT 0,"+//是否屏蔽消息 1 - 屏蔽
                    "appstatus INTEGER NOT NULL DEFAULT 1"+//应用公众号的关注状态 默认关注
                    ")";

    /**
     * No unique index here, so the same (userid, groupid) pair can be stored more than once;
     * newflag, adminmsg and screen fall back to 0.
     */
    private static final String CREATE_PLATFORM_GROUP_TABLE_SQL =
            "CREATE TABLE " +TABLE.PLATFORM_GROUP+ "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "userid INTEGER NOT NULL," +
                    "createid INTEGER NOT NULL," +
                    "code VARCHAR(32) NOT NULL," +//平台code
                    "groupid VARCHAR(32) NOT NULL," +
                    "name VARCHAR(100),"+
                    "newflag INTEGER NOT NULL DEFAULT 0,"+
                    "adminmsg INTEGER NOT NULL DEFAULT 0,"+//是否允许群成员发消息 1 只允许管理员发
                    "screen INTEGER NOT NULL DEFAULT 0"+//是否屏蔽消息 1 - 屏蔽
                    ")";

    private static final String CREATE_PLATFORM_GROUP_MEMBER_TABLE_SQL =
            "CREATE TABLE " +TABLE.PLATFORM_GROUP_MEMBER+ "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "memberid INTEGER NOT NULL," +
                    "groupid INTEGER NOT NULL" +//群id
                    ")";

    /**
     * Keyed only by _id; newflag, status and attachsize fall back to 0, while msgtype, chattime
     * and fromtoflag stay NULL when omitted.
     */
    private static final String CREATE_PLATFORM_CHAT_TABLE_SQL =
            "CREATE TABLE " +TABLE.PLATFORM_CHAT+ "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "userid INTEGER NOT NULL," +
                    "pid INTEGER NOT NULL," +
                    "newflag INTEGER NOT NULL DEFAULT 0,"+
                    "msgtype VARCHAR(10),"+
                    "chattime INTEGER,"+
                    "fromtoflag INTEGER,"+
                    "status INTEGER NOT NULL DEFAULT 0,"+
                    "attachsize INTEGER NOT NULL DEFAULT 0,"+//附件数量
                    "content TEXT" +//消息内容
                    ")";

    /**
     * attachname and msgid are required; the url, path, link and description columns may be NULL.
     */
    private static final String CREATE_PLATFORM_CHAT_ATTACH_TABLE_SQL =
            "CREATE TABLE " +TABLE.PLATFORM_CHAT_ATTACH+ "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "msgid INTEGER NOT NULL," +
                    "attachname VARCHAR(32) NOT NULL," +
                    "attachdesc TEXT,"+
                    "attachurl VARCHAR(100),"+//远程url
                    "attachpath VARCHAR(100),"+//本地path
                    "attachlink VARCHAR(100)"+
                    ")";

    /**
     * Inserting a (userid, code) pair that already exists fails unless the statement uses a
     * conflict clause; INSERT OR REPLACE removes the old row first.
     */
    private static final String CREATE_PLATFORM_UNIQUE_INDEX =
            "CREATE UNIQUE INDEX ecloud_platform_unique ON " +TABLE.PLATFORM+"(userid,code)";

    /**
     * user_rank_unique is on rank_id alone, so a given rank_id can be stored once whatever its
     * companyid.
     */
    private static final String CREATE_USER_RANK_TABLE_SQL =
            "CREATE TABLE "+ TABLE.USER_RANK+"("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "rank_id INTEGER NOT NULL,"
                    + "rank_name TEXT NOT NULL,"
                    + "companyid INTEGER NOT NULL"
                    + ")";

    /**
     * As with ranks, user_work_unique is on work_id alone, without companyid.
     */
    private static final String CREATE_USER_WORK_TABLE_SQL =
            "CREATE TABLE "+ TABLE.USER_WORK+"("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "work_id INTEGER NOT NULL,"
                    + "work_name TEXT NOT NULL,"
                    + "companyid INTEGER NOT NULL"
                    + ")";

    /**
     * user_region_unique is on region_id alone; parentid defaults to 0 when omitted.
     */
    private static final String CREATE_USER_REGION_TABLE_SQL =
            "CREATE TABLE "+ TABLE.USER_REGION+"("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "region_id INTEGER NOT NULL,"
                    + "region_name TEXT NOT NULL,"
                    + "parentid INTEGER NOT NULL DEFAULT 0,"
                    + "companyid INTEGER NOT NULL"
                    + ")";

    /**
     * Without a conflict clause, a second row with an existing rank_id is rejected.
     */
    private static final String CREATE_USER_RANK_UNIQUE_INDEX =
            "CREATE UNIQUE INDEX user_rank_unique ON " +TABLE.USER_RANK+"(rank_id)";

    private static final String CREATE_USER_WORK_UNIQUE_INDEX =
            "CREATE UNIQUE INDEX user_work_unique ON " +TABLE.USER_WORK+"(work_id)";

    private static final String CREATE_USER_REGION_UNIQUE_INDEX =
            "CREATE UNIQUE INDEX user_region_unique ON " +TABLE.USER_REGION+"(region_id)";

    /**
     * read_flag is NOT NULL with no default, so every insert must give it; read_time may be left
     * NULL.
     */
    private static final String CREATE_CHAT_READER_TABLE_SQL =
            "CREATE TABLE "+ TABLE.CHAT_READER+"("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "msg_id VARCHAR(20) NOT NULL,"
                    + "userid INTEGER NOT NULL,"
                    + "username TEXT NOT NULL,"
                    + "read_time INTEGER ,"
                    + "read_flag INTEGER NOT NULL "
                    + ")";

    /**
     * One row per (group_id, user_id), enforced by group_timespan_unique. The version-3 step fills
     * this table with REPLACE INTO, which depends on that index to overwrite an existing pair.
     */
    private static final String CREATE_GROUP_TIMESPAN_TABLE_SQL =
            "CREATE TABLE "+ TABLE.GROUP_TIMESPAN+"("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "group_id TEXT NOT NULL,"
                    + "user_id INTEGER NOT NULL,"
                    + "timespan INTEGER"
                    + ")";

    /**
     * With this index, REPLACE INTO for a pair that already exists deletes the old row before
     * inserting, instead of adding a second row. Dropping the table also drops the index, which is
     * why the version-24 step creates it again.
     */
    private static final String CREATE_GROUP_TIMESPAN_UNIQUE_INDEX =
            "CREATE UNIQUE INDEX group_timespan_unique ON " +TABLE.GROUP_TIMESPAN+"(group_id,user_id)";


    //消息群联列表
    private static final String CREATE_BROADCAST_CHAT_TABLE_SQL =
            "CREATE TABLE "+ TABLE.IM_BROADCAST_CHAT+"("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "chatid TEXT NOT NULL,"
                    + "content TEXT,"
                    + "contenttype INTEGER NOT NULL,"
                    + "subject TEXT NOT NULL,"
                    + "sendtime TEXT,"
                    + "reciver TEXT,"
                    + "self_id INTEGER NOT NULL"
                    + ")";

    //消息群联内容表
    private static final String CREATE_BROADCAST_CONTENT_TABLE_SQL =
            "CREATE TABLE "+ TABLE.IM_BROADCAST_CONTENT+"("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "chatid TEXT NOT NULL,"
                    + "broadcast_id TEXT NOT NULL,"
                    + "content TEXT,"
                    + "contenttype INTEGER NOT NULL,"
                    + "attachment TEXT,"
                    + "attachment_name TEXT,"
                    + "attachment_size INTEGER,"
                    + "attachment_url TEXT,"
                    + "sendtime TEXT,"
                    + "reciver_count INTEGER NOT NULL DEFAULT 0,"
                    + "sendflag INTEGER NOT NULL,"
                    + "self_id INTEGER NOT NULL"
                    + ")";

    //消息群联回复状态
    private static final String CREATE_BROADCAST_MEMBER_TABLE_SQL =
            "CREATE TABLE "+ TABLE.BROADCAST_REPLY+"("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "broadcast_id TEXT NOT NULL,"
                    + "recive_count INTEGER  DEFAULT 0,"
                    + "new_count INTEGER  DEFAULT 0,"
                    + "recive_time INTEGER DEFAULT 0 ,"
                    + "userid INTEGER NOT NULL DEFAULT 0"
                    +")";

    //消息群联发送队列
    private static final String CREATE_BROADCAST_SEND_QUEUE_TABLE_SQL =
            "CREATE TABLE "+ TABLE.BROADCAST_SEND_QUEUE+"("
                    + "_id INTEGER PRIMARY KEY,"
                    + "broadcast_id INTEGER NOT NULL,"
                    + "self_id INTEGER NOT NULL,"
                    + "content TEXT NOT NULL"
                    +")";

    //特殊人员黑白名单设置表
    private static final String CREATE_SPECIAL_LIST_HIDETYPE =
            "CREATE TABLE "+ TABLE.SPECIAL_LIST_HIDETYPE+"("
                    + "_id INTEGER PRIMARY KEY,"
                    + "special_id INTEGER NOT NULL,"
                    + "hide_type INTEGER NOT NULL DEFAULT 0,"
                    + "id_type INTEGER NOT NULL DEFAULT -1"
                    +")";

    //特殊人员白名单表
    private static final String CREATE_SPECIAL_WHITE_LIST =
            "CREATE TABLE "+ TABLE.SPECIAL_WHTE_LIST+"("
                    + "_id INTEGER PRIMARY KEY,"
                    + "special_id INTEGER NOT NULL,"
                    + "white_id INTEGER NOT NULL"
                    + ")";

    /**
     * Each special_id can have at most one row in the hide-type table; a second insert for it
     * fails unless a conflict clause is used.
     */
    private static final String CREATE_SPECIAL_LIST_UNIQUE_INDEX =
            "CREATE UNIQUE INDEX special_list_index ON " +TABLE.SPECIAL_LIST_HIDETYPE+"(special_id)";

    /**
     * status and userid fall back to 0; every text column may be NULL.
     */
    private static final String CREATE_MMTF_TABLE_SQL =
            "CREATE TABLE "+ TABLE.IM_MMTF +"("
                    + "_id INTEGER PRIMARY KEY,"
                    + "date TEXT,"
                    + "uploadtime TEXT,"
                    + "airport TEXT,"
                    + "fly_num TEXT,"
                    + "login_num TEXT,"
                    + "status INTEGER NOT NULL DEFAULT 0,"
                    + "images TEXT,"
                    + "userid INTEGER NOT NULL DEFAULT 0,"
                    + "errcode TEXT,"
                    + "usercode TEXT"
                    + ")";

    /**
     * user_id is the INTEGER PRIMARY KEY, so there is one configuration row per user. Every other
     * column is nullable, so a row may be inserted with only user_id set.
     */
    private static final String CREATE_CONFIG_TABLE_SQL =
            "CREATE TABLE "+ TABLE.IM_CONFIG +"("
                    + "user_id INTEGER PRIMARY KEY,"
                    + "startup_run INTEGER,"
                    + "show_noti_icon INTEGER,"
                    + "sych_msg INTEGER,"
                    + "micro_mode INTEGER,"
                    + "msg_noti_type INTEGER,"
                    + "language INTEGER,"
                    + "font INTEGER,"
                    + "font_size INTEGER,"
                    + "background TEXT,"
                    + "file_size_max INTEGER,"
                    + "status_pull_timeout INTEGER,"
                    + "subscrib_max INTEGER,"
                    + "heartbeat_interval INTEGER,"
                    + "service_valid_span INTEGER,"
                    + "status_pull_max INTEGER,"
                    + "status_pull_max_recent_contact INTEGER,"
                    + "self_info_submit_span INTEGER,"
                    + "is_voice_permit INTEGER"
                    + ")";

    //注册企业群
    private static final String CREATE_FGROUP_MEMBER_TABLE_SQL =
            "CREATE TABLE " +TABLE.IM_FGROUP_MEMBER+ "(" +
                    " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "groupid VARCHAR(20)  NOT NULL," +
                    "userid INTEGER NOT NULL," +
                    "usertype INTEGER NOT NULL" +
                    ")";

    /**
     * createrid, groupid, groupname, namechangeid and groupnotice are NOT NULL with no default, so
     * every insert must supply them. fgrouptype is already in this statement; the version-28 step
     * adds it only when the table lacks it.
     */
    private static final String CREATE_FGROUP_TABLE_SQL = "CREATE TABLE " +TABLE.IM_FGROUP+ " (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "createrid INTEGER NOT NULL," +
            "groupid VARCHAR(20)  NOT NULL," +
            "groupname VARCHAR(50)  NOT NULL," +
            "namechangeid INTEGER NOT NULL," +
            "namechangetime INTEGER NOT NULL DEFAULT 0," +
            "groupnotice VARCHAR(50)  NOT NULL," +
            "noticechangeid INTEGER NOT NULL DEFAULT 0," +
            "noticechangetime INTEGER NOT NULL DEFAULT 0," +
            "grouptime INTEGER NOT NULL DEFAULT 0," +
            "fgrouptype INTEGER NOT NULL DEFAULT 0," +
            "groupusernumber INTEGER NOT NULL DEFAULT 0" +
            ")";

    /**
     * Index on chatid, used by member lookups per chat and by the trigger's delete from
     * im_chat_member.
     */
    private static final String CREATE_CHAT_MEMBER_INDEX = "CREATE INDEX chat_member_idex ON " +TABLE.CHAT_MEMBER+ "(chatid)";

    /**
     * Index on chatid for messages. The trigger's delete also filters on ownerid; msgid_index
     * covers ownerid only as its second column, so it does not serve a lookup by ownerid alone.
     */
    private static final String CREATE_CHAT_CONTENT_INDEX = "CREATE INDEX chat_content_idex ON " +TABLE.CHAT_CONTENT+ "(chatid)";

    /**
     * _id is the rowid alias without AUTOINCREMENT, so after the row with the highest _id is
     * deleted, that id can be handed out again. file_size, file_load_size, download_flag and
     * expire_flag fall back to 0.
     */
    private static final String CREATE_FILE_TABLE_SQL = "CREATE TABLE " +TABLE.IM_FILE+ "("+
            "_id INTEGER PRIMARY KEY,"+
            "ownerid INTEGER NOT NULL," +
            "chatid VARCHAR(20)  NOT NULL," +
            "msg_id INTEGER NOT NULL," +
            "senderid INTEGER NOT NULL," +
            "sendtime INTEGER,"+
            "file_path TEXT,"+
            "file_name TEXT,"+ //文件名称
            "file_url TEXT,"+
            "file_size INTEGER NOT NULL DEFAULT 0,"+
            "file_load_size INTEGER NOT NULL DEFAULT 0,"+
            "download_flag INTEGER NOT NULL DEFAULT 0,"+
            "expire_flag INTEGER NOT NULL DEFAULT 0"+
            ")";

    /**
     * The composite key allows each app_id once per user_id. user_id is declared VARCHAR, so with
     * SQLite's text affinity a number written into it is stored as text. The version-20 step drops
     * the table and recreates it from this statement.
     */
    private static final String CREATE_LIGHT_APP_SQL = "CREATE TABLE " +TABLE.LIGHT_APP +"("+
            "app_id INTEGER,"+
            "app_authtype INTEGER NOT NULL DEFAULT 0,"+
            "app_unreadcount INTEGER NOT NULL DEFAULT 0,"+
            "app_logo_url VARCHAR(50),"+
            "app_name VARCHAR(20),"+
            "app_order INTEGER NOT NULL DEFAULT 1,"+ //排序
            "app_tip VARCHAR(10),"+
            "app_update_time VARCHAR(20),"+
            "user_id VARCHAR(20),"+
            "app_url VARCHAR(50),"+
            "groupName VARCHAR(50),"+
            "groupId INTEGER NOT NULL DEFAULT 1,"+
            "my_group_id INTEGER NOT NULL DEFAULT 0,"+ //登录用户自定义分组名称Id
            "my_order INTEGER NOT NULL DEFAULT 0,"+ //排序
            "showType INTEGER NOT NULL DEFAULT 0,"+
            "  primary key(app_id,user_id)"+
            ")";

    /**
     * app_id alone is the key here, so the table holds one row per app with no per-user split.
     */
    private static final String CREATE_COUNT_STAT_SQL =  "CREATE TABLE "+ TABLE.COUNT_STAT +"(" +
            "app_id INTEGER PRIMARY KEY," +
            "app_authtype INTEGER NOT NULL DEFAULT 0," +
            "app_logo_url VARCHAR(50)," +
            "app_name VARCHAR(20)," +
            "app_order INTEGER NOT NULL DEFAULT 1," +
            "app_tip VARCHAR(10)," +
            "app_update_time VARCHAR(20)," +
            "app_url VARCHAR(50)" +
            ")";

    /**
     * work_zoom_id is the rowid alias: callers may give it, and when it is omitted SQLite assigns
     * one.
     */
    private static final String CREATE_WORK_ZOOM_SQL =  "CREATE TABLE "+ TABLE.WORK_ZOOM +"(" +
            "work_zoom_id INTEGER PRIMARY KEY," +
            "pub_user_id INTEGER," +
            "pub_user_name TEXT," +
            "pub_user_image TEXT," +
            "pub_user_dept TEXT," +
            "pub_title TEXT," +
            "pub_type INTEGER," +
            "pub_link TEXT," +
            "pub_link_img TEXT," +
            "pub_img_mov TEXT," +
            "pub_time INTEGER" +
            ")";

    /**
     * Rows refer to a post through work_zoom_id, with no foreign key, so deleting a work_zoom row
     * leaves its rows here in place.
     */
    private static final String CREATE_ZOOM_ZAN_SQL =  "CREATE TABLE "+ TABLE.ZOOM_ZAN +"(" +
            "zan_id INTEGER PRIMARY KEY," +
            "work_zoom_id INTEGER," +
            "zan_user_id INTEGER," +
            "zan_user_name TEXT," +
            "zan_user_img TEXT," +
            "zan_tiem INTEGER" +
            ")";

    /**
     * Like the rows above, these point at work_zoom_id and to_pin_lun_id with no foreign key;
     * removing the row they point to does not remove them.
     */
    private static final String CREATE_ZOOM_PIN_LUN = "CREATE TABLE "+ TABLE.ZOOM_PIN_LUN +"(" +
            "pin_lun_id INTEGER PRIMARY KEY," +
            "work_zoom_id INTEGER," +
            "to_pin_lun_id INTEGER," +
            "to_pin_lun_user TEXT," +
            "pn_user_id INTEGER," +
            "pn_user_name TEXT," +
            "pn_user_img TEXT," +
            "pn_content TEXT," +
            "pn_time INTEGER" +
            ")";

    /**
     * Both bounds default to 0 when omitted; period_id is the rowid alias.
     */
    private static final String CREATE_ZOOM_TIME_PERIOD = "CREATE TABLE "+ TABLE.ZOOM_TIME_PERIOD + "("+
            "period_id INTEGER PRIMARY KEY,"+
            "_from INTEGER NOT NULL DEFAULT 0,"+
            "_to INTEGER NOT NULL DEFAULT 0"+
            ")";

    /**
     * IF NOT EXISTS keeps onCreate and the version-19 step from failing when the table is already
     * there. userid, serder, msg_id, isgroup, msgtype, msgsize, sendtime, message and updatetime
     * have no default and must be supplied; content falls back to 0 and updatetype to '1'.
     */
    private static final String CREATE_COLLECTION_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " +TABLE.CHAT_COLLECTION+ "(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "userid INTEGER NOT NULL," +
            "serder INTEGER NOT NULL," +
            "msg_id VARCHAR(20) NOT NULL," +
            "isgroup VARCHAR(1) NOT NULL," +
            "groupid VARCHAR(20) DEFAULT NULL," +
            "msgtype INTEGER NOT NULL," +
            "msgsize INTEGER NOT NULL," +
            "sendtime INTEGER NOT NULL,"+
            "content TEXT NOT NULL DEFAULT 0," +
            "message VARCHAR(3000) NOT NULL," +
            "isthumbnail INTEGER  NOT NULL DEFAULT 1," +
            "filename VARCHAR(300)," +
            "filelen INTEGER DEFAULT NULL," +
            "filepath VARCHAR(40) DEFAULT NULL,"+
            "fileurl VARCHAR(40) DEFAULT NULL,"+
            "updatetype VARCHAR(1) NOT NULL DEFAULT '1',"+
            "updatetime INTEGER NOT NULL"+
            ")";

    /**
     * IF NOT EXISTS keeps a repeated run from failing; audio_txt_id uses AUTOINCREMENT, so SQLite
     * does not reuse ids even after rows are deleted.
     */
    private static final String CREATE_VOICE_TO_TEXT_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " +TABLE.VOICE_TO_TEXT+ "(" +
                    "audio_txt_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "conv_id INTEGER," +
                    "msg_id INTEGER," +
                    "user_id INTEGER," +
                    "msg_time TEXT," +
                    "message TEXT" +
                    ")";

    //note table
    private static final String CREATE_BGY_NOTE_LIST = "CREATE TABLE " + TABLE.BGY_NOTE_LIST + "(" +
            "_id INTEGER PRIMARY KEY," +
            "note_id INTEGER NOT NULL," + //note id
            "update_time INTEGER," +
            "record_time INTEGER,"+
            "note_content TEXT,"+
            "note_title TEXT,"+
            "voice_path TEXT,"+
            "total_length INTEGER DEFAULT 0"+
            ")";

    //note corpus table
    private static final String CREATE_BGY_NOTE = "CREATE TABLE " + TABLE.BGY_NOTE + "(" +
            "_id INTEGER PRIMARY KEY," +
            "note_id INTEGER NOT NULL," + //note id
            "corpus_no INTEGER NOT NULL," + //the note corpus no
            "note_content TEXT,"+
            "update_time TEXT"+
            ")";

    /**
     * IF NOT EXISTS keeps a repeated run from failing. There is no unique index, so the same word
     * can be stored more than once.
     */
    private static final String CREATE_SENSITIVE_WORDS_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " +TABLE.SENSITIVE_WORDS +"(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "sensitiveword TEXT" +
                    ")";

    /**
     * Interface fields are implicitly public static final String constants, shared by the SQL
     * here, the upgrade steps and other code. Renaming one only affects newly created databases;
     * an existing file keeps its old table unless onUpgrade moves it.
     */
    public interface TABLE{
        String CONTACT = "im_user";
        String DEPARTMENT = "im_dept";
        String COMPANY = "ecloud_company";
        String DEPT_USER = "im_dept_user";
        String CHAT = "im_chat";
        String CHAT_CONTENT = "im_chat_content";
        String CHAT_MEMBER = "im_chat_member";
        String LOGIN_INFO = "ecloud_login";
        String PREFERENCES = "ecloud_preferences";
        String FAVORITE = "im_favorite";
        String FAVORITE_DEPT = "im_favorite_dept";
        String IM_BROADCAST =  "im_broadcast";
        String IM_CGROUP="im_cgroup";
        String IM_CGROUP_MEMBER = "im_cgroup_member";
        String IM_FGROUP_MEMBER = "im_fgroup_member";
        String IM_FGROUP= "im_fgroup";
        String SCHEDULE = "schedule";
        String SCHEDULE_MEMBER = "schedule_member";
        String PLATFORM = "ecloud_platform";
        String STATUS_TIMESTAMP = "status_timestamp";
        String PLATFORM_GROUP = "platform_group";
        String PLATFORM_GROUP_MEMBER = "platform_group_member";
        String PLATFORM_CHAT = "platform_chat";
        String PLATFORM_CHAT_ATTACH = "platform_chat_attach";
        String USER_RANK = "user_rank";
        String USER_WORK = "user_work";
        String USER_REGION = "user_region";
        String CHAT_READER = "chat_reader";
        String GROUP_TIMESPAN = "group_timespan";
        String IM_BROADCAST_CHAT = "im_broadcast_chat";
        String IM_BROADCAST_CONTENT = "im_broadcast_content";
        String BROADCAST_REPLY = "im_broadcast_reply";
        String BROADCAST_SEND_QUEUE = "im_broadcast_send_queue";
        String SPECIAL_LIST_HIDETYPE = "im_special_list_hidetype";
        String SPECIAL_WHTE_LIST="im_special_white_list";
        String IM_MMTF = "im_mmtf";
        String IM_CONFIG = "im_config";
        String IM_FILE = "im_file";
        String LIGHT_APP = "light_app";
        String COUNT_STAT = "count_stat";
        String WORK_ZOOM = "work_zoom";
        String ZOOM_ZAN = "zoom_zan";
        String ZOOM_PIN_LUN = "zoom_pin_lun";
        String CHAT_COLLECTION = "im_chat_collection";
        String ZOOM_TIME_PERIOD = "zoom_time_period";
        String VOICE_TO_TEXT = "voice_to_text";
        String BGY_NOTE_LIST = "bgy_note_list";
        String BGY_NOTE = "bgy_note";
        String SENSITIVE_WORDS = "sensitive_words";
    }

    /**
     * Exposes DB_VERSION, the same number passed to SQLiteOpenHelper; a database opened through
     * this helper ends at this version once onCreate or onUpgrade has run.
     */
    public static int getVersion(){
        return DB_VERSION;
    }

    /**
     * Runs only when the file has no schema yet, inside the transaction SQLiteOpenHelper opens, so
     * if one statement throws, nothing is committed and the version stays unset. Each index and
     * the trigger must come after the table they name, or CREATE fails with "no such table". New
     * databases never pass through onUpgrade, so every column or table an upgrade step adds must
     * also be in the statements used here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_COMPANY_TABLE_SQL);
        db.execSQL(CREATE_USER_TABLE_SQL);
        db.execSQL(CREATE_DEPT_TABLE_SQL);
        db.execSQL(CREATE_USERDEPT_TABLE_SQL);
        db.execSQL(CREATE_CHAT_TABLE_SQL);
        db.execSQL(CREATE_CHATCONTENT_TABLE_SQL);
        db.execSQL(CREATE_CHATMEMBER_TABLE_SQL);
        db.execSQL(CREATE_LOGIN_INFO_TABLE_SQL);
        db.execSQL(CREATE_PREFERENCES_TABLE_SQL);
        db.execSQL(CREATE_USER_FAVORITE_SQL);
        db.execSQL(CREATE_USER_FAVORITE_DEPT_SQL);
        db.execSQL(CREATE_BROADCAST_TABLE_SQL);
        db.execSQL(CREATE_CGROUP_TABLE_SQL);
        db.execSQL(CREATE_CGROUP_MEMBER_TABLE_SQL);
        db.execSQL(CREATE_DEPT_INDEX);
        db.execSQL(CREATE_USER_INDEX);
        db.execSQL(CREATE_USER_INDEX1);
        db.execSQL(CREATE_USER_INDEX2);
        db.execSQL(CREATE_USER_INDEX3);
        db.execSQL(CREATE_USERDEPT_INDEX1);
        db.execSQL(CREATE_USERDEPT_INDEX2);

        db.execSQL(CHAT_DELETE_ON_DELETE_TRIGGER);//删除chat时，对应的mesage和member表内内容也删除

        // These unique indexes are built while the tables are still empty, so duplicate data
        // cannot make them fail here.
        db.execSQL(CREATE_USER_UNIQUE_INDEX);
        db.execSQL(CREATE_DEPT_UNIQUE_INDEX);
        db.execSQL(CREATE_USERDEPT_UNIQUE_INDEX);
        db.execSQL(CREATE_LOGIN_UNIQUE_INDEX);
        db.execSQL(CREATE_MSGID_INDEX);

        db.execSQL(CREAT_SCHEDULE_TABLE_SQL);
        db.execSQL(CREATE_SCHEDULE_MEMBER_TABLE_SQL);
        db.execSQL(CREATE_STATUS_TIMESTAMP_TABLE_SQL);
        db.execSQL(CREATE_PLATFORM_TABLE_SQL);
        db.execSQL(CREATE_PLATFORM_GROUP_TABLE_SQL);
        db.execSQL(CREATE_PLATFORM_GROUP_MEMBER_TABLE_SQL);
        db.execSQL(CREATE_PLATFORM_CHAT_TABLE_SQL);
        db.execSQL(CREATE_PLATFORM_CHAT_ATTACH_TABLE_SQL);
        db.execSQL(CREATE_PLATFORM_UNIQUE_INDEX);
        db.execSQL(CREATE_USER_RANK_TABLE_SQL);
        db.execSQL(CREATE_USER_WORK_TABLE_SQL);
        db.execSQL(CREATE_USER_REGION_TABLE_SQL);
        db.execSQL(CREATE_USER_RANK_UNIQUE_INDEX);
        db.execSQL(CREATE_USER_WORK_UNIQUE_INDEX);
        db.execSQL(CREATE_USER_REGION_UNIQUE_INDEX);
        db.execSQL(CREATE_CHAT_READER_TABLE_SQL);
        db.execSQL(CREATE_GROUP_TIMESPAN_TABLE_SQL);
        db.execSQL(CREATE_GROUP_TIMESPAN_UNIQUE_INDEX);
        db.execSQL(CREATE_BROADCAST_CHAT_TABLE_SQL);
        db.execSQL(CREATE_BROADCAST_CONTENT_TABLE_SQL);
        db.execSQL(CREATE_BROADCAST_MEMBER_TABLE_SQL);
        db.execSQL(CREATE_BROADCAST_SEND_QUEUE_TABLE_SQL);
        // The special-list unique index follows its table and is created before any row goes in.
        db.execSQL(CREATE_SPECIAL_LIST_HIDETYPE);
        db.execSQL(CREATE_SPECIAL_LIST_UNIQUE_INDEX);
        db.execSQL(CREATE_SPECIAL_WHITE_LIST);
        db.execSQL(CREATE_MMTF_TABLE_SQL);
        db.execSQL(CREATE_CONFIG_TABLE_SQL);
        db.execSQL(CREATE_FGROUP_MEMBER_TABLE_SQL);
        db.execSQL(CREATE_FGROUP_TABLE_SQL);
        db.execSQL(CREATE_CHAT_MEMBER_INDEX);
        db.execSQL(CREATE_CHAT_CONTENT_INDEX);
        db.execSQL(CREATE_FILE_TABLE_SQL);
        db.execSQL(CREATE_LIGHT_APP_SQL);
        db.execSQL(CREATE_COUNT_STAT_SQL);
        db.execSQL(CREATE_WORK_ZOOM_SQL);
        db.execSQL(CREATE_ZOOM_ZAN_SQL);
        db.execSQL(CREATE_ZOOM_PIN_LUN);
        db.execSQL(CREATE_ZOOM_TIME_PERIOD);
        db.execSQL(CREATE_COLLECTION_TABLE_SQL);//chat collection table
        db.execSQL(CREATE_VOICE_TO_TEXT_TABLE_SQL);
        db.execSQL(CREATE_BGY_NOTE_LIST);
        db.execSQL(CREATE_BGY_NOTE);
        db.execSQL(CREATE_SENSITIVE_WORDS_TABLE_SQL);
    }

    /**
     * Called when the stored version is below DB_VERSION, inside SQLiteOpenHelper's transaction;
     * the helper records version 28 after it returns normally. Each block compares oldVersion only
     * with its own number, so every block above the stored version runs, in file order. The
     * increments in the first blocks never change which later blocks run, because each later block
     * tests a higher number. Example: a file at version 20 runs the steps for 21 to 28:
     * voice_to_text, the rebuilt preferences table, the note tables, the rebuilt group_timespan,
     * sensitive_words, and the update_type, sendid and guarded fgrouptype columns.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // SQLite only accepts NOT NULL on an added column when a non-null default is given;
        // existing platform rows get appstatus 1.
        if(oldVersion<2){
            db.execSQL("alter table "+TABLE.PLATFORM+" "+ " add appstatus INTEGER "
                    + " NOT NULL DEFAULT 1");
            oldVersion++;
        }

        // Step to version 3: creates the rank, work, region and reader tables, adds link and
        // message-type columns, creates group_timespan, moves group timespans out of shared
        // preferences, creates the broadcast chat tables, and adds two more message columns.
        if(oldVersion<3){

            db.execSQL(CREATE_USER_RANK_TABLE_SQL);
            db.execSQL(CREATE_USER_WORK_TABLE_SQL);
            db.execSQL(CREATE_USER_REGION_TABLE_SQL);
            db.execSQL(CREATE_USER_RANK_UNIQUE_INDEX);
            db.execSQL(CREATE_USER_WORK_UNIQUE_INDEX);
            db.execSQL(CREATE_USER_REGION_UNIQUE_INDEX);
            db.execSQL(CREATE_CHAT_READER_TABLE_SQL);

            db.execSQL("alter table "+TABLE.DEPT_USER+" "+ " add region_id INTEGER "
                    + " NOT NULL DEFAULT 0");
            db.execSQL("alter table "+TABLE.DEPT_USER+" "+ " add work_id INTEGER "
                    + " NOT NULL DEFAULT 0");
            db.execSQL("alter table "+TABLE.DEPT_USER+" "+ " add rank_id INTEGER "
                    + " NOT NULL DEFAULT 0");

            db.execSQL("alter table "+TABLE.CHAT_CONTENT+" "+ " add msg_type INTEGER "
                    + " NOT NULL DEFAULT 0");

            db.execSQL("alter table "+TABLE.CHAT_CONTENT+" "+ " add yhby_read_tag INTEGER "
                    + " NOT NULL DEFAULT 0");

            db.execSQL("alter table "+TABLE.CHAT+" "+ " add msg_type INTEGER "
                    + " NOT NULL DEFAULT 0");

            db.execSQL(CREATE_GROUP_TIMESPAN_TABLE_SQL);
            db.execSQL(CREATE_GROUP_TIMESPAN_UNIQUE_INDEX);

            // move group timespans kept in shared preferences into the table
            String sql = "replace into "+TABLE.GROUP_TIMESPAN+"(group_id,user_id,timespan) values(?,?,?)";

            // "1" is bound as a string, but chattype is declared INTEGER, so SQLite applies
            // numeric affinity to the bound value and the test matches rows whose chattype is 1.
            Cursor cursor = db.rawQuery("select chatid,userid from "+TABLE.CHAT+
                    " where chattype=?", new String[]{"1"});
            int temp;

            // The preferences file name is read from a string resource through mContext, which is
            // why the helper keeps the Context it was built with.
            SharedPreferences mPrefs = mContext.getSharedPreferences(mContext.getResources().getString(R.string.packagename), Context.MODE_PRIVATE);

            // For each row from the query, a nonzero int stored under the chat id key is written
            // to group_timespan for that row's userid, and the key is removed; 0 means no stored
            // value, so that chat is skipped. Example: key "g7" holding 1500 and row ("g7", 42)
            // give a row ("g7", 42, 1500). When one chatid appears under two userids, only the
            // first gets the value, because by the second the key has already been removed.
            while (cursor.moveToNext()){
                String groupid = cursor.getString(0);
                temp = mPrefs.getInt(groupid, 0);
                if(temp != 0){
                    db.execSQL(sql,new Object[]{groupid,cursor.getLong(1),temp});
                    // commit writes the preferences file at once and is not part of the database
                    // transaction, so a removed key stays removed even if a later statement in
                    // onUpgrade throws and the schema changes roll back.
                    mPrefs.edit().remove(groupid).commit();
                }

            }

            cursor.close();

            // Sets chattype 1 on every row with this fixed chatid, whatever the userid; when no
            // row has that chatid, nothing changes.
            db.execSQL("update "+TABLE.CHAT+" set chattype=? "+
                    "where chatid=?",
                    new String[]{String.valueOf(1), "1000000000000000000"});

            // Sets chattype 6 on every row with the second fixed chatid, with the same behaviour
            // when none match.
            db.execSQL("update "+TABLE.CHAT+" set chattype=? "+
                    "where chatid=?",
                    new String[]{String.valueOf(6), "1387201386"});

            db.execSQL(CREATE_BROADCAST_CHAT_TABLE_SQL);
            db.execSQL(CREATE_BROADCAST_CONTENT_TABLE_SQL);
            db.execSQL(CREATE_BROADCAST_MEMBER_TABLE_SQL);

            db.execSQL("alter table "+TABLE.CHAT_CONTENT+" "+ " add yhwy_src_msg_id INTEGER "
                    + " NOT NULL DEFAULT 0");
            db.execSQL(CREATE_BROADCAST_SEND_QUEUE_TABLE_SQL);
            db.execSQL("alter table "+TABLE.CHAT_CONTENT+" "+ " add readtime INTEGER "
                    + " NOT NULL DEFAULT 0");
            oldVersion++;
        }

        // Repeats the two chattype updates from the version-3 step, so a file already at version 3
        // also gets them. For a file from below 3 they run twice, and the second run gives the
        // same values as the first.
        if(oldVersion<4){

            db.execSQL("update "+TABLE.CHAT+" set chattype=? "+
                    "where chatid=?",
                    new String[]{String.valueOf(1), "1000000000000000000"});

            db.execSQL("update "+TABLE.CHAT+" set chattype=? "+
                    "where chatid=?",
                    new String[]{String.valueOf(6), "1387201386"});

            oldVersion++;
        }

        // Guarded because im_broadcast_reply already has new_count when it was created by the
        // version-3 step's CREATE statement; an unguarded ALTER would then fail with a duplicate
        // column error.
        if(oldVersion<5){
            if(!checkColumnExists2(db,TABLE.BROADCAST_REPLY,"new_count")){
                db.execSQL("alter table "+TABLE.BROADCAST_REPLY+" "+ " add new_count INTEGER "
                        + " NOT NULL DEFAULT 0");
            }
            oldVersion++;
        }

        // Adds create_time only when the stored im_chat statement does not already mention it, so
        // a table that has the column is left alone.
        if(oldVersion < 6){
            if(!checkColumnExists2(db,TABLE.CHAT,"create_time")){
                db.execSQL("alter table "+TABLE.CHAT+" "+ " add create_time INTEGER "
                        + " NOT NULL DEFAULT 0");
            }
        }

        // Adds hide_type to contacts and is_show to departments, both 0 for existing rows, then
        // creates the special-list tables with their unique index and the mmtf table.
        if(oldVersion < 7){//增加隐藏字段
            db.execSQL("alter table "+TABLE.CONTACT+" "+ " add hide_type INTEGER "
                    + " NOT NULL DEFAULT 0");
            db.execSQL("alter table "+TABLE.DEPARTMENT+" "+ " add is_show INTEGER "
                    + " NOT NULL DEFAULT 0");
            db.execSQL(CREATE_SPECIAL_LIST_HIDETYPE);
            db.execSQL(CREATE_SPECIAL_LIST_UNIQUE_INDEX);
            db.execSQL(CREATE_SPECIAL_WHITE_LIST);

            db.execSQL(CREATE_MMTF_TABLE_SQL);
        }

        // Step to version 8: creates the config table, adds the login columns, rebuilds the
        // company table, and creates the status timestamp and registered-group tables.
        if(oldVersion < 8){
            db.execSQL(CREATE_CONFIG_TABLE_SQL);
            // Each entry is a full column definition; SQLite's ALTER TABLE adds one column per
            // statement, hence the loop. The list matches the columns of
            // CREATE_LOGIN_INFO_TABLE_SQL from autoflag onward.
            String[] loginColumns = {"autoflag INTEGER DEFAULT 0", "serverip TEXT DEFAULT \"\"",
                    "serverport INTEGER DEFAULT 0",
                    "albumtime_self INTEGER DEFAULT 0",
                    "infotime_self INTEGER DEFAULT 0",
                    "is_info_submit INTEGER DEFAULT 0",
                    "info_submit_time INTEGER DEFAULT 0",
                    "vgrouptime INTEGER DEFAULT 0",
                    "blacktime INTEGER DEFAULT 0",
                    "defaultfreqcontacttime INTEGER DEFAULT 0",
                    "freqdepttime INTEGER DEFAULT 0",
                    "freqcontacttime INTEGER DEFAULT 0",
                    "grouptime INTEGER DEFAULT 0"};
            for(String column : loginColumns){
                db.execSQL("alter table "+TABLE.LOGIN_INFO+" add "+column);
            }
            // Dropping and recreating empties the company table, including every stored update
            // time; rows inserted later take the default 0 in those columns.
            db.execSQL("drop table "+TABLE.COMPANY);
            db.execSQL(CREATE_COMPANY_TABLE_SQL);

            //增加消息联列状态时间搓表
            db.execSQL(CREATE_STATUS_TIMESTAMP_TABLE_SQL);
            //增加注册群表
            db.execSQL(CREATE_FGROUP_MEMBER_TABLE_SQL);
            db.execSQL(CREATE_FGROUP_TABLE_SQL);
        }

        //增加use english name
        if(oldVersion < 9){
            // Nullable, so existing contacts get NULL for username_en until they are next written.
            db.execSQL("alter table "+TABLE.CONTACT+" "+ " add username_en TEXT");
        }

        if(oldVersion < 10){
            // Creates the favourite-department table and adds is_top to chats, 0 for existing
            // rows.
            db.execSQL(CREATE_USER_FAVORITE_DEPT_SQL);
            db.execSQL("alter table "+TABLE.CHAT+" "+ " add is_top INTEGER "
                    + " NOT NULL DEFAULT 0");
        }

        if(oldVersion < 11){
            // fax and address are nullable, so existing contacts get NULL; the file table is also
            // created here.
            db.execSQL("alter table "+TABLE.CONTACT+" "+ " add fax VARCHAR(15)");
            db.execSQL("alter table "+TABLE.CONTACT+" "+ " add address VARCHAR(60)");
            db.execSQL(CREATE_FILE_TABLE_SQL);
        }

        if(oldVersion < 12){
            // Adds app_unreadcount with default 0. The version-20 step later rebuilds light_app
            // from CREATE_LIGHT_APP_SQL, so after a full upgrade only that definition remains.
            db.execSQL("alter table "+TABLE.LIGHT_APP+" "+ " add app_unreadcount INTEGER "
                    + " NOT NULL DEFAULT 0");
        }

        if(oldVersion < 13){//登录用户Id
            // Nullable, so existing light_app rows get NULL; the version-20 rebuild replaces the
            // table anyway.
            db.execSQL("alter table "+TABLE.LIGHT_APP+" "+ " add user_id VARCHAR(60)");
        }

        if(oldVersion < 14){
            // Adds isaite; existing messages get 0.
            db.execSQL("alter table "+TABLE.CHAT_CONTENT+" "+ " add isaite INTEGER "
                    + " NOT NULL DEFAULT 0");
        }

        if(oldVersion < 15){
            // Adds cloudfileid; existing messages get 0.
            db.execSQL("alter table "+TABLE.CHAT_CONTENT+" "+ " add cloudfileid INTEGER "
                    + " NOT NULL DEFAULT 0");
        }

        if(oldVersion < 16){
            // The three columns are nullable, so existing notices get NULL; like all added columns
            // they go at the end of the table.
            db.execSQL("alter table "+TABLE.IM_BROADCAST+" "+ " add noticeid TEXT");
            db.execSQL("alter table "+TABLE.IM_BROADCAST+" "+ " add url TEXT");
            db.execSQL("alter table "+TABLE.IM_BROADCAST+" "+ " add recver TEXT");
        }

        if(oldVersion < 17){
            // Adds dimission; existing contacts get 0.
            db.execSQL("alter table "+TABLE.CONTACT+" "+ " add dimission INTEGER "
                    + " NOT NULL DEFAULT 0");
        }

        if(oldVersion < 18){
            // Creates the four tables for posts, likes, comments and time periods, in that order.
            db.execSQL(CREATE_WORK_ZOOM_SQL);
            db.execSQL(CREATE_ZOOM_ZAN_SQL);
            db.execSQL(CREATE_ZOOM_PIN_LUN);
            db.execSQL(CREATE_ZOOM_TIME_PERIOD);
        }

        if(oldVersion < 19){
            // CREATE_COLLECTION_TABLE_SQL uses IF NOT EXISTS, so this step does nothing when the
            // table is already present.
            db.execSQL(CREATE_COLLECTION_TABLE_SQL);
        }

        if(oldVersion < 20){
            // Dropping removes every light_app row, including the columns added in the version-12
            // and 13 steps. The recreated table is keyed on (app_id, user_id).
            db.execSQL("drop table "+TABLE.LIGHT_APP);
            db.execSQL(CREATE_LIGHT_APP_SQL);
        }

        if(oldVersion < 21){
            // Creates voice_to_text, whose statement uses IF NOT EXISTS.
            db.execSQL(CREATE_VOICE_TO_TEXT_TABLE_SQL);
        }

        if(oldVersion < 22){
            // Dropping removes all stored rows; the recreated table has the composite (_id,
            // user_id) key.
            db.execSQL("drop table "+TABLE.PREFERENCES);
            db.execSQL(CREATE_PREFERENCES_TABLE_SQL);
        }

        if(oldVersion < 23){
            // Creates the note list table, then the note corpus table.
            db.execSQL(CREATE_BGY_NOTE_LIST);
            db.execSQL(CREATE_BGY_NOTE);
        }

        if(oldVersion < 24){
            // Rebuilds group_timespan empty, so any rows, including those moved in from
            // preferences by the version-3 step, are discarded. Dropping the table also drops its
            // unique index, so the index is created again.
            db.execSQL("drop table "+TABLE.GROUP_TIMESPAN);
            db.execSQL(CREATE_GROUP_TIMESPAN_TABLE_SQL);
            db.execSQL(CREATE_GROUP_TIMESPAN_UNIQUE_INDEX);
        }

        if(oldVersion < 25){
            // Creates sensitive_words; IF NOT EXISTS keeps the step from failing if the table is
            // there.
            db.execSQL(CREATE_SENSITIVE_WORDS_TABLE_SQL);
        }

        if(oldVersion < 26){
            // Adds update_type; existing chat rows get 0.
            db.execSQL("alter table "+TABLE.CHAT+" "+ " add update_type INTEGER "
                    + " NOT NULL DEFAULT 0");
        }

        if(oldVersion < 27){
            // Adds sendid; existing notices get 0.
            db.execSQL("alter table "+TABLE.IM_BROADCAST+" "+ " add sendid INTEGER "
                    + " NOT NULL DEFAULT 0");
        }

        if(oldVersion < 28){
            // Guarded because the version-8 step already created im_fgroup from a statement that
            // includes fgrouptype, so a file upgraded from below 8 has the column and skips the
            // ALTER.
            if(!checkColumnExists2(db,TABLE.IM_FGROUP,"fgrouptype")){
                db.execSQL("alter table "+TABLE.IM_FGROUP+" "+ " add fgrouptype INTEGER "
                        + " NOT NULL DEFAULT 0");
            }
        }
    }

    // checks whether the table's CREATE statement mentions the column
    private boolean checkColumnExists2(SQLiteDatabase db, String tableName
            , String columnName)
    {
        boolean result = false ;
        Cursor cursor = null ;

        try{
            // Selects the sqlite_master row named tableName whose stored CREATE text contains
            // columnName. LIKE ignores ASCII case, and "_" in a name such as new_count matches any
            // single character, so any matching text anywhere in the statement counts. SQLite
            // rewrites the stored text when ALTER TABLE adds a column, so added columns are found
            // too.
            cursor = db.rawQuery( "select * from sqlite_master where name = ? and sql like ?"
                    , new String[]{tableName , "%" + columnName + "%"} );
            // True only when at least one row matched; a table that does not exist gives no rows
            // and so false.
            result = null != cursor && cursor.moveToFirst() ;
        }catch (Exception e) {
            // Any query error is printed and reported as false, so the caller goes on to attempt
            // its ALTER.
            e.printStackTrace();
        }finally{
            // Closed in finally so the cursor is released on both the success and the error path.
            if(null != cursor && !cursor.isClosed()){
                cursor.close() ;
            }
        }

        return result ;
    }

    /**
     * Returns the inherited writable database; on first use that call opens the file and runs
     * onCreate or onUpgrade before returning.
     */
    public SQLiteDatabase getWritableDatabase(String key) {
        return super.getWritableDatabase();
    }

    /**
     * Returns the inherited readable database; SQLiteOpenHelper usually hands back the same
     * writable connection and opens read-only only when a writable open fails.
     */
    public SQLiteDatabase getReadableDatabase(String key) {
        return super.getReadableDatabase();
    }
}
