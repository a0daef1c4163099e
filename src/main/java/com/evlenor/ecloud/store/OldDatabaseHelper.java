/*
 * Defines and migrates the app's local SQLite schema through Android's SQLiteOpenHelper, shared as
 * one process-wide instance. Table names live in the nested TABLE constants, and each table, index
 * and trigger is a SQL string built from them. onCreate runs these strings on a new database,
 * while onUpgrade moves an existing file forward one version block at a time up to DB_VERSION. The
 * version-3 step copies group timespans from SharedPreferences into a table and queues the copied
 * keys in an instance list, which onOpen drains after the upgrade. Callers get the helper from
 * getInstance and open databases through the getter pair at the end.
 */
package com.evlenor.ecloud.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import com.evlenor.ecloud.R;

public final class OldDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * File name in the app's database directory; changing it makes the helper create a separate,
	 * empty database instead of opening the existing one.
	 */
	private static final String DB_NAME = "csair_ecloud.db";
	/**
	 * Schema version passed to SQLiteOpenHelper. When a stored file reports a lower number,
	 * onUpgrade runs with that number as oldVersion; a new file goes through onCreate only.
	 * Raising it needs a matching "oldVersion < N" block in onUpgrade and the same change in the
	 * CREATE string, so both paths end at one schema.
	 */
	private static final int DB_VERSION = 22;
	/**
	 * Context from the first getInstance call; onUpgrade and onOpen use it to reach the
	 * preferences file named by the packagename string resource.
	 */
	private Context mContext;
	/**
	 * The single shared helper, created lazily under the class lock in getInstance.
	 */
	private static OldDatabaseHelper mInstance;
	/**
	 * Group ids whose preference entries were copied into group_timespan during onUpgrade.
	 * onUpgrade fills the list and onOpen empties it, so the preference keys are deleted only
	 * after the upgrade's database work has finished.
	 */
	private final List<String> mPendingPrefRemovals = new ArrayList<String>();
	
	public static final String DB_KEY = "DB_KEY_PLACEHOLDER";
	
	/**
	 * Table names used by the SQL strings below and, because this interface is public, available
	 * to other classes. Changing a value here changes the name used for new tables but does not
	 * rename a table already on disk.
	 */
	public interface TABLE {

		// Schedule and status
		public static final String SCHEDULE = "schedule";
		public static final String SCHEDULE_MEMBER = "schedule_member";
		public static final String STATUS_TIMESTAMP = "status_timestamp";

		// User(login user)
		public static final String LOGIN_INFO = "ecloud_login";
		public static final String PLATFORM = "ecloud_platform";
		public static final String PLATFORM_GROUP = "platform_group";
		public static final String PLATFORM_GROUP_MEMBER = "platform_group_member";
		public static final String PLATFORM_CHAT = "platform_chat";
		public static final String PLATFORM_CHAT_ATTACH = "platform_chat_attach";
		public static final String PREFERENCES = "ecloud_preferences";

		// Company
		public static final String COMPANY = "ecloud_company";
		public static final String DEPARTMENT = "im_dept";
		public static final String CONTACT = "im_user";
		public static final String FAVORITE = "im_favorite";
		public static final String FAVORITE_DEPT = "im_favorite_dept";
		public static final String DEPT_USER = "im_dept_user";

		//broadcast
		public static final String IM_BROADCAST = "im_broadcast";
		public static final String IM_BROADCAST_CHAT= "im_broadcast_chat";
		public static final String IM_BROADCAST_CONTENT = "im_broadcast_content";
		public static final String BROADCAST_REPLY = "im_broadcast_reply";
		public static final String BROADCAST_SEND_QUEUE = "im_broadcast_send_queue";
		//Special user and dept show list
		public static final String SPECIAL_LIST_HIDETYPE = "im_special_list_hidetype";
		public static final String SPECIAL_WHTE_LIST = "im_special_white_list";

		// Chat
		public static final String CHAT = "im_chat";
		public static final String CHAT_CONTENT = "im_chat_content";
		public static final String CHAT_MEMBER = "im_chat_member";
		public static final String IM_CGROUP = "im_cgroup";
		public static final String IM_CGROUP_MEMBER = "im_cgroup_member";
		public static final String CHAT_READER = "chat_reader";
		public static final String IM_FGROUP_MEMBER = "im_fgroup_member";
		public static final String IM_FGROUP = "im_fgroup";
		public static final String IM_FILE = "im_file";
		public static final String GROUP_TIMESPAN= "group_timespan";
		public static final String IM_MMTF = "im_mmtf";
		public static final String IM_CONFIG = "im_config";
		public static final String LIGHT_APP = "light_app";
		public static final String COUNT_STAT = "count_stat";
		public static final String CHAT_COLLECTION = "im_chat_collection"; // 消息收藏表

		//工圈
		public static final String WORK_ZOOM = "work_zoom";//工圈
		public static final String ZOOM_ZAN = "zoom_zan";//赞
		public static final String ZOOM_PIN_LUN = "zoom_pin_lun";//评论
		public static final String ZOOM_TIME_PERIOD = "zoom_time_period";//时间段
		
		// Voice to text
		public static final String VOICE_TO_TEXT = "voice_to_text";
		
		// UserRank
		public static final String USER_RANK = "user_rank";
		public static final String USER_WORK = "user_work";
		public static final String USER_REGION = "user_region";

	}
	
	/**
	 * Trigger fired after a row is deleted from chat. It removes chat_content rows with the same
	 * chatid whose ownerid equals the deleted row's userid, so another user's copy of the chat
	 * keeps its messages. chat_member rows are removed by chatid alone. Example: deleting (chatid
	 * "A", userid 5) deletes content rows ("A", ownerid 5) and every member row of "A".
	 */
	private static final String CHAT_DELETE_ON_DELETE_TRIGGER = "CREATE TRIGGER chat_delete_on_delete_trigger " +
			" AFTER DELETE ON " + TABLE.CHAT + " BEGIN  " + 
			" DELETE FROM " + TABLE.CHAT_CONTENT + "  WHERE " +
			"chatid" + "=" + "old." + "chatid" +
			" and " + "ownerid" + "=" + "old." + "userid" + ";" +
			"  DELETE FROM " + TABLE.CHAT_MEMBER + "  WHERE " +
			"chatid" + "=" + "old." + "chatid" + ";" +
			" END";
	
	/**
	 * Plain lookup indexes on the contact table. user_id also gets the unique index user_unique,
	 * so two contact rows with the same user_id cannot coexist.
	 */
	private static final String CREATE_USER_INDEX = "CREATE INDEX user_idx ON " + TABLE.CONTACT +"(user_id)";
	private static final String CREATE_USER_INDEX1 = "CREATE INDEX user_em ON " + TABLE.CONTACT +"(username)";
	private static final String CREATE_USER_INDEX2 = "CREATE INDEX user_uc ON " + TABLE.CONTACT +"(usercode)";
	private static final String CREATE_USER_INDEX3 = "CREATE INDEX user_py ON " + TABLE.CONTACT +"(pinyin)";
	private static final String CREATE_DEPT_INDEX = "CREATE INDEX dept_idx ON " + TABLE.DEPARTMENT +"(deptid)";
	private static final String CREATE_USERDEPT_INDEX1 = "CREATE INDEX deptuser_idx1 ON " + TABLE.DEPT_USER +"(deptid)";
	private static final String CREATE_USERDEPT_INDEX2 = "CREATE INDEX deptuser_idx2 ON " + TABLE.DEPT_USER +"(user_id)";
	/**
	 * Unique on the pair, so a user may belong to several departments but the same user and
	 * department cannot be stored twice; a plain insert of a duplicate pair fails with a
	 * constraint error.
	 */
	private static final String CREATE_USERDEPT_UNIQUE_INDEX = "CREATE UNIQUE INDEX user_dept_unique ON " + 
			TABLE.DEPT_USER +"(user_id,deptid)";
	private static final String CREATE_DEPT_UNIQUE_INDEX = "CREATE UNIQUE INDEX dept_unique ON " + TABLE.DEPARTMENT +"(deptid)";
	/**
	 * One row per message id per owner: the same msg_id may appear once for each ownerid, matching
	 * how chat content is stored per user.
	 */
	private static final String CREATE_MSGID_INDEX = "CREATE UNIQUE INDEX msgid_index ON " + TABLE.CHAT_CONTENT +"(msg_id,ownerid)";
	private static final String CREATE_LOGIN_UNIQUE_INDEX = "CREATE UNIQUE INDEX login_unique ON " + TABLE.LOGIN_INFO +"(userid)";
	private static final String CREATE_USER_UNIQUE_INDEX = "CREATE UNIQUE INDEX user_unique ON " + TABLE.CONTACT +"(user_id)";
	/**
	 * A platform code is unique per user, not across all users.
	 */
	private static final String CREATE_PLATFORM_UNIQUE_INDEX = "CREATE UNIQUE INDEX ecloud_platform_unique ON " + TABLE.PLATFORM +"(userid,code)";
	
	/**
	 * Each rank_id may appear only once, whatever its companyid; the work and region indexes below
	 * do the same for work_id and region_id.
	 */
	private static final String CREATE_USER_RANK_UNIQUE_INDEX = "CREATE UNIQUE INDEX user_rank_unique ON " + TABLE.USER_RANK +"(rank_id)";


	private static final String CREATE_USER_WORK_UNIQUE_INDEX = "CREATE UNIQUE INDEX user_work_unique ON " + TABLE.USER_WORK +"(work_id)";

	private static final String CREATE_USER_REGION_UNIQUE_INDEX = "CREATE UNIQUE INDEX user_region_unique ON " + TABLE.USER_REGION +"(region_id)";

	/**
	 * chat_id declared as INTEGER PRIMARY KEY becomes SQLite's rowid, so inserting an existing
	 * chat_id fails instead of adding a second row.
	 */
	private static final String CREATE_STATUS_TIMESTAMP_TABLE_SQL = "CREATE TABLE " + TABLE.STATUS_TIMESTAMP + "(" +
			"chat_id INTEGER PRIMARY KEY," +
			"time_stamp INTEGER DEFAULT 0" + ")";

	/**
	 * Schedule rows keep their schedule_id as text next to the local autoincrement _id; readflag
	 * and type default to 0.
	 */
	private static final String CREAT_SCHEDULE_TABLE_SQL = "CREATE TABLE " + TABLE.SCHEDULE
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,schedule_id TEXT," +
			"creator_id INTEGER," +
			"title TEXT," +
			"content TEXT," +
			"chatid TEXT," +
			"starttime TEXT," +
			"endtime TEXT," +
			"creator_name TEXT," +
			"readflag INTEGER NOT NULL DEFAULT 0," +
			"self_id INTEGER,"
			+"type INTEGER NOT NULL DEFAULT 0"
			+ ")";
	
	/**
	 * schedule_id, userid and username are NOT NULL without defaults, so every insert must supply
	 * all three.
	 */
	private static final String CREATE_SCHEDULE_MEMBER_TABLE_SQL = "CREATE TABLE " + TABLE.SCHEDULE_MEMBER
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,schedule_id VARCHAR(20) NOT NULL," +
			"userid INTEGER NOT NULL," +
			"username TEXT NOT NULL" + ")";
	
	/**
	 * The columns from autoflag through grouptime are the ones the version-8 block adds with ALTER
	 * TABLE, so new and upgraded installs end with the same columns. userid is the primary key and
	 * also has a unique index.
	 */
	private static final String CREATE_LOGIN_TABLE_SQL = "CREATE TABLE " + TABLE.LOGIN_INFO
			+ "(userid INTEGER PRIMARY KEY,usercode TEXT,companyid TEXT,loginuser TEXT,password TEXT,logintime INTEGER," +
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
			"grouptime INTEGER DEFAULT 0" + ")";

	/**
	 * attention and appstatus default to 1 and screen to 0; appstatus is the column the version-2
	 * block adds to older files.
	 */
	private static final String CREATE_PLATFORM_TABLE_SQL = "CREATE TABLE " + TABLE.PLATFORM
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,pid INTEGER NOT NULL," +
			"userid INTEGER NOT NULL," +
			"code VARCHAR(32) NOT NULL," +
			"name VARCHAR(100) NOT NULL," +
			"description VARCHAR(200)," +
			"iconurl VARCHAR(50)," +
			"iconpath VARCHAR(50)," +
			"attention INTEGER NOT NULL DEFAULT 1," +
			"screen INTEGER NOT NULL DEFAULT 0," +
			"appstatus INTEGER NOT NULL DEFAULT 1" + ")";
	
	/**
	 * newflag, adminmsg and screen default to 0; name is the only text column here that may be
	 * null.
	 */
	private static final String CREATE_PLATFORM_GROUP_TABLE_SQL = "CREATE TABLE " + TABLE.PLATFORM_GROUP
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,userid INTEGER NOT NULL," +
			"createid INTEGER NOT NULL," +
			"code VARCHAR(32) NOT NULL," +
			"groupid VARCHAR(32) NOT NULL," +
			"name VARCHAR(100)," +
			"newflag INTEGER NOT NULL DEFAULT 0," +
			"adminmsg INTEGER NOT NULL DEFAULT 0," +
			"screen INTEGER NOT NULL DEFAULT 0" + ")";
	
	private static final String CREATE_PLATFORM_GROUP_MEMBER_TABLE_SQL = "CREATE TABLE " + TABLE.PLATFORM_GROUP_MEMBER
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,memberid INTEGER NOT NULL," +
			"groupid INTEGER NOT NULL" + ")";

	
	private static final String CREATE_PLATFORM_CHAT_TABLE_SQL = "CREATE TABLE " + TABLE.PLATFORM_CHAT
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,userid INTEGER NOT NULL," +
			"pid INTEGER NOT NULL," +
			"newflag INTEGER NOT NULL DEFAULT 0," +
			"msgtype VARCHAR(10)," +
			"chattime INTEGER," +
			"fromtoflag INTEGER," +
			"status INTEGER NOT NULL DEFAULT 0," +
			"attachsize INTEGER NOT NULL DEFAULT 0," +
			"content TEXT" + ")";
	
	/**
	 * msgid and attachname are required; the link, path and url columns may stay null.
	 */
	private static final String CREATE_PLATFORM_CHATATTACH_TABLE_SQL = "CREATE TABLE " + TABLE.PLATFORM_CHAT_ATTACH
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,msgid INTEGER NOT NULL," +
			"attachname VARCHAR(32) NOT NULL," +
			"attachdesc TEXT," +
			"attachurl VARCHAR(100)," +
			"attachpath VARCHAR(100)," +
			"attachlink VARCHAR(100)" + ")";

	/**
	 * Uses IF NOT EXISTS, as do the preferences and chat collection tables, so running it on a
	 * file that already has the table does nothing. The other CREATE TABLE strings throw if their
	 * table exists.
	 */
	private static final String CREATE_VOICE_TO_TEXT_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE.VOICE_TO_TEXT
			+ "(audio_txt_id INTEGER PRIMARY KEY AUTOINCREMENT,conv_id INTEGER,msg_id INTEGER,user_id INTEGER,msg_time TEXT,message TEXT" + ")";
	
	/**
	 * Composite key (_id, user_id): the same _id may be stored once per user. The version-22 block
	 * drops and recreates this table, discarding its rows.
	 */
	private static final String CREATE_PREFERENCES_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE.PREFERENCES
			+ "(_id INTEGER,chatid INTEGER NOT NULL," + 
			"hide_status INTEGER NOT NULL," +
			"user_id INTEGER," +
			"  primary key(_id,user_id)" +
			")";
	
	/**
	 * Every update-time column defaults to 0, so a row inserted with only companyid and name
	 * starts with all timestamps at 0. The version-8 block drops and recreates this table, so
	 * upgraded installs start with an empty company table.
	 */
	private static final String CREATE_COMPANY_TABLE_SQL = "CREATE TABLE " + TABLE.COMPANY
			+ "(companyid INTEGER PRIMARY KEY DEFAULT 0,name TEXT,"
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
			+ "name_en INTEGER NOT NULL DEFAULT 0)";

	/**
	 * SQLite does not enforce VARCHAR lengths, so the sizes here and in the other tables are
	 * declarations only; longer values are still stored. hide_type, username_en, fax, address and
	 * dimission are the columns later upgrade blocks add.
	 */
	private static final String CREATE_CONTACT_TABLE_SQL = "CREATE TABLE " + TABLE.CONTACT
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "user_id INTEGER NOT NULL,"
			+ "username TEXT NOT NULL,"
			+ "usercode VARCHAR(10),"
			+ "sex INTEGER NOT NULL DEFAULT 1,"
			+ "position VARCHAR(50),"
			+ "tel VARCHAR(20),"
			+ "phone VARCHAR(20),"
			+ "email VARCHAR(32),"
			+ "enterpriseid INTEGER NOT NULL,"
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
			+ "dimission INTEGER NOT NULL DEFAULT 0)";

	/**
	 * deptid is kept unique through dept_unique, while _id is only the local row number. is_show
	 * is the column the version-7 block adds.
	 */
	private static final String CREATE_DEPARTMENT_TABLE_SQL = "CREATE TABLE " + TABLE.DEPARTMENT
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "deptid INTEGER NOT NULL,"
			+ "deptname VARCHAR(100) NOT NULL,"
			+ "enterpriseid INTEGER NOT NULL,"
			+ "parentid INTEGER NOT NULL,"
			+ "deptusers INTEGER NOT NULL DEFAULT 0,"
			+ "sequence INTEGER NOT NULL,"
			+ "tel VARCHAR(20),"
			+ "is_show INTEGER NOT NULL DEFAULT 0,"
			+ "deptname_en VARCHAR(100) NOT NULL)";

	/**
	 * rank_id, work_id and region_id default to 0 and are the columns the version-3 block adds to
	 * older files; no foreign keys are declared.
	 */
	private static final String CREATE_USERDEPT_TABLE_SQL = "CREATE TABLE " + TABLE.DEPT_USER
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "deptid INTEGER NOT NULL,"
			+ "user_id INTEGER NOT NULL,"
			+ "rank_id INTEGER NOT NULL DEFAULT 0,"
			+ "work_id INTEGER NOT NULL DEFAULT 0,"
			+ "region_id INTEGER NOT NULL DEFAULT 0,"
			+ "usercode VARCHAR(10))";

	/**
	 * A unique index on rank_id is built right after this table in both onCreate and the version-3
	 * block; the work and region tables below follow the same pattern.
	 */
	private static final String CREATE_USER_RANK_TABLE_SQL = "CREATE TABLE  " + TABLE.USER_RANK
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
			"rank_id INTEGER NOT NULL,"
			+ "rank_name TEXT NOT NULL," +
			  "companyid INTEGER NOT NULL)";

	private static final String CREATE_USER_WORK_TABLE_SQL = "CREATE TABLE  " + TABLE.USER_WORK
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
			 "work_id INTEGER NOT NULL,"
			+ "work_name TEXT NOT NULL," +
			"companyid INTEGER NOT NULL)";

	private static final String CREATE_USER_REGION_TABLE_SQL = "CREATE TABLE  " + TABLE.USER_REGION
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
			"region_id INTEGER NOT NULL,"
			+ "region_name TEXT NOT NULL," +
			"parentid INTEGER NOT NULL DEFAULT 0," +
			"companyid INTEGER NOT NULL)";

	/**
	 * noticeid, url and recver are the columns the version-16 block adds; read_flag defaults to 0.
	 */
	private static final String CREATE_BROADCAST_TABLE_SQL = "CREATE TABLE " + TABLE.IM_BROADCAST
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,noticeid TEXT," +
			"sender TEXT," +
			"sendtime INTEGER," +
			"title TEXT," +
			"content TEXT," +
			"url TEXT," +
			"recver TEXT," +
			"read_flag INTEGER NOT NULL DEFAULT 0," +
			"recverid INTEGER" + ")";

	/**
	 * chatid, contenttype, subject and self_id are NOT NULL without defaults, so inserts must
	 * supply them.
	 */
	private static final String CREATE_BROADCAST_CHAT_TABLE_SQL = "CREATE TABLE " + TABLE.IM_BROADCAST_CHAT
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
			"chatid TEXT NOT NULL," +
			"content TEXT," +
			"contenttype INTEGER NOT NULL," +
			"subject TEXT NOT NULL," +
			"sendtime TEXT," +
			"reciver TEXT," +
			"self_id INTEGER NOT NULL)";

	/**
	 * sendflag and self_id are NOT NULL with no default, while reciver_count defaults to 0.
	 */
	private static final String CREATE_BROADCAST_CONTENT_TABLE_SQL = "CREATE TABLE " + TABLE.IM_BROADCAST_CONTENT
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
			"chatid TEXT NOT NULL," +
			"broadcast_id TEXT NOT NULL," +
			"content TEXT," +
			"contenttype INTEGER NOT NULL," +
			"attachment TEXT," +
			"attachment_name TEXT," +
			"attachment_size INTEGER," +
			"attachment_url TEXT," +
			"sendtime TEXT," +
			"reciver_count INTEGER NOT NULL DEFAULT 0," +
			"sendflag INTEGER NOT NULL," +
			"self_id INTEGER NOT NULL)";

	/**
	 * Builds the BROADCAST_REPLY table. Its counters and recive_time default to 0, and new_count
	 * is the column the version-5 block adds to files whose reply table predates it.
	 */
	private static final String CREATE_BROADCAST_MEMBER_TABLE_SQL = "CREATE TABLE " + TABLE.BROADCAST_REPLY
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
			"broadcast_id TEXT NOT NULL," +
			"recive_count INTEGER  DEFAULT 0," +
			"new_count INTEGER  DEFAULT 0," +
			"recive_time INTEGER DEFAULT 0 ," +
			"userid INTEGER NOT NULL DEFAULT 0" + ")";

	/**
	 * _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite may reuse the id of a deleted
	 * highest row; tables declared with AUTOINCREMENT never reuse ids.
	 */
	private static final String CREATE_BROADCAST_SEND_QUEUE_TABLE_SQL = "CREATE TABLE " + TABLE.BROADCAST_SEND_QUEUE
			+ "(_id INTEGER PRIMARY KEY," +
			"broadcast_id INTEGER NOT NULL," +
			"self_id INTEGER NOT NULL," +
			"content TEXT NOT NULL" + ")";
	/**
	 * Both favorite tables store (ownerid, id) pairs without a unique index, so the same pair can
	 * be inserted more than once.
	 */
	private static final String CREATE_FAVORITE_DEPT_SQL = "CREATE TABLE " + TABLE.FAVORITE_DEPT
			+"(_id INTEGER PRIMARY KEY AUTOINCREMENT,ownerid INTEGER NOT NULL," +
			"dept_id INTEGER NOT NULL"+")";
	private static final String CREATE_FAVORITE_SQL = "CREATE TABLE " + TABLE.FAVORITE
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,ownerid INTEGER NOT NULL," +
			"user_id INTEGER NOT NULL"+")";

	/**
	 * group_id has a unique index, which lets the version-3 block write with replace into: a
	 * second row for the same group replaces the first instead of failing.
	 */
	private static final String CREATE_GROUP_TIMESPAN_TABLE_SQL  = "CREATE TABLE " + TABLE.GROUP_TIMESPAN
			+"(_id INTEGER PRIMARY KEY AUTOINCREMENT,group_id TEXT NOT NULL," +
			"timespan INTEGER  "+")";

	private static final String CREATE_GROUP_TIMESPAN_UNIQUE_INDEX = "CREATE UNIQUE INDEX group_timespan_unique ON " + TABLE.GROUP_TIMESPAN +"(group_id)";

	
	/**
	 * Keyed by (chatid, userid), so each user keeps a separate row for the same chat; the delete
	 * trigger uses that userid to choose which content rows to remove.
	 */
	private static final String CREATE_CHAT_TABLE_SQL = "CREATE TABLE " + TABLE.CHAT
			+ "(chatid VARCHAR(20)  NOT NULL,"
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
			+ "  primary key(chatid,userid)"
			+ ")";

	/**
	 * Created with IF NOT EXISTS. content is TEXT with a default of 0, and updatetype defaults to
	 * the text '1'.
	 */
	private static final String CREATE_CHAT_COLLECTION_TABLE_SQL="CREATE TABLE IF NOT EXISTS "+TABLE.CHAT_COLLECTION+
			"(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+"userid INTEGER NOT NULL,"
			+"serder INTEGER NOT NULL,"
			+"msg_id VARCHAR(20) NOT NULL,"
			+"isgroup VARCHAR(1) NOT NULL,"
			+"groupid VARCHAR(20) DEFAULT NULL,"
			+"msgtype INTEGER NOT NULL,"
			+"msgsize INTEGER NOT NULL,"
			+"sendtime INTEGER NOT NULL,"
			+"content TEXT NOT NULL DEFAULT 0,"
			+"message VARCHAR(3000) NOT NULL,"
			+"isthumbnail INTEGER  NOT NULL DEFAULT 1,"
			+"filename VARCHAR(300),"
			+"filelen INTEGER DEFAULT NULL,"
			+"filepath VARCHAR(40) DEFAULT NULL,"
			+"fileurl VARCHAR(40) DEFAULT NULL,"
			+"updatetype VARCHAR(1) NOT NULL DEFAULT '1',"
			+"updatetime INTEGER NOT NULL)";
	
	/**
	 * msg_id defaults to 0. Because of msgid_index, only one row per ownerid can be inserted
	 * without an explicit msg_id. isthumbnail defaults to 1, and the remaining flags default to 0.
	 */
	private static final String CREATE_CHATCONTENT_TABLE_SQL = "CREATE TABLE " + TABLE.CHAT_CONTENT
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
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
			+ "isaite INTEGER  NOT NULL DEFAULT 0,"
			+ "cloudfileid INTEGER  NOT NULL DEFAULT 0"
			+ ")";
	
	/**
	 * Rows are removed by the chat delete trigger whenever a chat row with the same chatid is
	 * deleted.
	 */
	private static final String CREATE_CHATMEMBER_TABLE_SQL = "CREATE TABLE " + TABLE.CHAT_MEMBER
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "chatid VARCHAR(20) NOT NULL,"
			+ "userid INTEGER NOT NULL,"
			+ "username TEXT NOT NULL"
			+ ")";

	/**
	 * isdeleted and grouptag default to 0; groupid is text, as it is in the chat tables.
	 */
	private static final String CREATE_CGROUP_TABLE_SQL = "CREATE TABLE " + TABLE.IM_CGROUP
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "groupid VARCHAR(20)  NOT NULL,"
			+ "groupname VARCHAR(50)  NOT NULL,"
			+ "userid INTEGER NOT NULL,"
			+ "isdeleted INTEGER NOT NULL DEFAULT 0,"
			+ "grouptag INTEGER NOT NULL DEFAULT 0"
			+ ")";

	private static final String CREATE_CGROUP_MEMBER_TABLE_SQL = "CREATE TABLE " + TABLE.IM_CGROUP_MEMBER
			+ "( _id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "groupid VARCHAR(20)  NOT NULL,"
			+ "userid INTEGER NOT NULL"
			+ ")";




	/**
	 * Non-unique indexes on chatid for member and content lookups; onCreate builds them after both
	 * tables exist.
	 */
	private static final String CREATE_CHAT_MEMBER_INDEX = "CREATE INDEX chat_member_idex ON " + TABLE.CHAT_MEMBER +"(chatid)";
	private static final String CREATE_CHAT_CONTENT_INDEX = "CREATE INDEX chat_content_idex ON " + TABLE.CHAT_CONTENT +"(chatid)";

	/**
	 * read_flag is NOT NULL with no default, so every insert must supply it; msg_id is text here,
	 * while chat_content stores it as INTEGER.
	 */
	private static final String CREATE_CHAT_READER_TABLE_SQL = "CREATE TABLE " + TABLE.CHAT_READER
			+"(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "msg_id VARCHAR(20) NOT NULL,"
			+ "userid INTEGER NOT NULL,"
			+ "username TEXT NOT NULL,"
			+ "read_time INTEGER ,"
			+ "read_flag INTEGER NOT NULL "
			+ ")";

	/**
	 * usertype is NOT NULL without a default, so every membership row must state it.
	 */
	private static final String CREATE_FGROUP_MEMBER_TABLE_SQL = "CREATE TABLE " + TABLE.IM_FGROUP_MEMBER
			+ "( _id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "groupid VARCHAR(20)  NOT NULL,"
			+ "userid INTEGER NOT NULL,"
			+ "usertype INTEGER NOT NULL"
			+ ")";

	/**
	 * groupnotice, createrid, groupid, groupname and namechangeid are NOT NULL without defaults,
	 * so inserts must supply each of them.
	 */
	private static final String CREATE_FGROUP_TABLE_SQL = "CREATE TABLE " + TABLE.IM_FGROUP
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "createrid INTEGER NOT NULL,"
			+ "groupid VARCHAR(20)  NOT NULL,"
			+ "groupname VARCHAR(50)  NOT NULL,"
			+ "namechangeid INTEGER NOT NULL,"
			+ "namechangetime INTEGER NOT NULL DEFAULT 0,"
			+ "groupnotice VARCHAR(50)  NOT NULL,"
			+ "noticechangeid INTEGER NOT NULL DEFAULT 0,"
			+ "noticechangetime INTEGER NOT NULL DEFAULT 0,"
			+ "grouptime INTEGER NOT NULL DEFAULT 0,"
			+ "groupusernumber INTEGER NOT NULL DEFAULT 0)";

	/**
	 * _id is INTEGER PRIMARY KEY and so aliases the rowid; status and userid default to 0.
	 */
	private static final String CREATE_MMTF_TABLE_SQL = "CREATE TABLE " + TABLE.IM_MMTF
			+ "(_id INTEGER PRIMARY KEY,"
			+ "date TEXT," 
			+ "uploadtime TEXT,"
			+ "airport TEXT,"
			+ "fly_num TEXT,"
			+ "login_num TEXT,"
			+ "status INTEGER NOT NULL DEFAULT 0,"
			+ "images TEXT,"
			+ "userid INTEGER NOT NULL DEFAULT 0,"
			+ "errcode TEXT,"
			+ "usercode TEXT)";

	/**
	 * One configuration row per user_id, which is the primary key; every other column may be null.
	 */
	private static final String CREATE_CONFIG_TABLE_SQL = "CREATE TABLE " + TABLE.IM_CONFIG
			+ "(user_id INTEGER PRIMARY KEY,"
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
			+ "is_voice_permit INTEGER)";


	/**
	 * Composite key (app_id, user_id), so the same app can be listed once per user; user_id is
	 * text here. The version-20 block drops this table and rebuilds it from this string.
	 */
	private static final String CREATE_LIGHT_APP_SQL ="CREATE TABLE " + TABLE.LIGHT_APP
			+ "(app_id INTEGER,app_authtype INTEGER NOT NULL DEFAULT 0,"
			+ "app_unreadcount INTEGER NOT NULL DEFAULT 0,"
			+ "app_logo_url VARCHAR(50),"
			+ "app_name VARCHAR(20),"
			+ "app_order INTEGER NOT NULL DEFAULT 1,"
			+ "app_tip VARCHAR(10),"
			+ "app_update_time VARCHAR(20),"
			+ "user_id VARCHAR(20),"
			+ "app_url VARCHAR(50),"
			+ "groupName VARCHAR(50),"
			+ "groupId INTEGER NOT NULL DEFAULT 1,"
			+ "my_group_id INTEGER NOT NULL DEFAULT 0,"
			+ "my_order INTEGER NOT NULL DEFAULT 0,"
			+ "showType INTEGER NOT NULL DEFAULT 0,"
			+ "  primary key(app_id,user_id)"
			+ ")";

	/**
	 * Holds the same app columns as light_app without the per-user fields, keyed by app_id alone.
	 */
	private static final String CREATE_COUNT_STAT_SQL = "CREATE TABLE " + TABLE.COUNT_STAT
			+ "(app_id INTEGER PRIMARY KEY,app_authtype INTEGER NOT NULL DEFAULT 0,"
			+ "app_logo_url VARCHAR(50),"
			+ "app_name VARCHAR(20),"
			+ "app_order INTEGER NOT NULL DEFAULT 1,"
			+ "app_tip VARCHAR(10),"
			+ "app_update_time VARCHAR(20),"
			+ "app_url VARCHAR(50)" + ")";


	/**
	 * work_zoom_id is the rowid alias, so a second insert with the same id fails unless it uses
	 * replace.
	 */
	private static final String CREATE_WORK_ZOOM_SQL = "CREATE TABLE " + TABLE.WORK_ZOOM
			+ "(work_zoom_id INTEGER PRIMARY KEY,"
			+ "pub_user_id INTEGER,"
			+ "pub_user_name TEXT,"
			+ "pub_user_image TEXT,"
			+ "pub_user_dept TEXT,"
			+ "pub_title TEXT,"
			+ "pub_type INTEGER,"
			+ "pub_link TEXT,"
			+ "pub_link_img TEXT,"
			+ "pub_img_mov TEXT,"
			+ "pub_time INTEGER" + ")";


	/**
	 * zan_id is the rowid alias; the other columns carry no constraints.
	 */
	private static final String CREATE_ZOOM_ZAN_SQL = "CREATE TABLE " + TABLE.ZOOM_ZAN
			+ "(zan_id INTEGER PRIMARY KEY,"
			+ "work_zoom_id INTEGER,"
			+ "zan_user_id INTEGER,"
			+ "zan_user_name TEXT,"
			+ "zan_user_img TEXT,"
			+ "zan_tiem INTEGER"+ ")";

	/**
	 * pin_lun_id is the rowid alias; to_pin_lun_id and to_pin_lun_user may be null.
	 */
	private static final String CREATE_ZOOM_PIN_LUN = "CREATE TABLE " + TABLE.ZOOM_PIN_LUN
			+ "(pin_lun_id INTEGER PRIMARY KEY,"
			+ "work_zoom_id INTEGER,"
			+ "to_pin_lun_id INTEGER,"
			+ "to_pin_lun_user TEXT,"
			+ "pn_user_id INTEGER,"
			+ "pn_user_name TEXT,"
			+ "pn_user_img TEXT,"
			+ "pn_content TEXT,"
			+ "pn_time INTEGER"  + ")";


	/**
	 * _from and _to default to 0.
	 */
	private static final String CREATE_ZOOM_TIME_PERIOD = "CREATE TABLE " + TABLE.ZOOM_TIME_PERIOD
			+ "(period_id INTEGER PRIMARY KEY,"
			+ "_from INTEGER NOT NULL DEFAULT 0,"
			+ "_to INTEGER NOT NULL DEFAULT 0" + ")";

	/**
	 * Built after its table in both onCreate and the version-7 block; it allows one row per
	 * special_id.
	 */
	private static final String CREATE_SPECIAL_LIST_UNIQUE_INDEX = "CREATE UNIQUE INDEX special_list_index ON " + 
			TABLE.SPECIAL_LIST_HIDETYPE +"(special_id)";

	/**
	 * id_type defaults to -1, while hide_type defaults to 0.
	 */
	private static final String CREATE_SPECIAL_LIST_HIDETYPE = "CREATE TABLE " + TABLE.SPECIAL_LIST_HIDETYPE
			+ "(_id INTEGER PRIMARY KEY,"
			+ "special_id INTEGER NOT NULL,"
			+ "hide_type INTEGER NOT NULL DEFAULT 0,"
			+ "id_type INTEGER NOT NULL DEFAULT -1" + ")";

	/**
	 * special_id and white_id are required, and there is no unique index on the pair.
	 */
	private static final String CREATE_SPECIAL_WHITE_LIST = "CREATE TABLE " + TABLE.SPECIAL_WHTE_LIST
			+ "(_id INTEGER PRIMARY KEY,"
			+ "special_id INTEGER NOT NULL,"
			+ "white_id INTEGER NOT NULL" + ")";


	/**
	 * file_size, file_load_size, download_flag and expire_flag all default to 0.
	 */
	private static final String CREATE_FILE_TABLE_SQL = "CREATE TABLE " + TABLE.IM_FILE
			+ "(_id INTEGER PRIMARY KEY,"
			+ "ownerid INTEGER NOT NULL,"
			+ "chatid VARCHAR(20)  NOT NULL,"
			+ "msg_id INTEGER NOT NULL,"
			+ "senderid INTEGER NOT NULL,"
			+ "sendtime INTEGER,"
			+ "file_path TEXT,"
			+ "file_name TEXT,"
			+ "file_url TEXT,"
			+ "file_size INTEGER NOT NULL DEFAULT 0,"
			+ "file_load_size INTEGER NOT NULL DEFAULT 0,"
			+ "download_flag INTEGER NOT NULL DEFAULT 0,"
			+ "expire_flag INTEGER NOT NULL DEFAULT 0"
			+ ")";
	
	/**
	 * Private, so instances come only from getInstance. The null CursorFactory selects SQLite's
	 * default cursors. The file is not opened here, only on the first getter call.
	 */
	private OldDatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
	}

	/**
	 * Synchronized on the class, so concurrent first calls still build only one helper. The
	 * context from the first call is kept for the life of the process, and contexts passed later
	 * are ignored.
	 */
	public static synchronized OldDatabaseHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new OldDatabaseHelper(context);
		}
		return mInstance;
	}

	/**
	 * Returns the schema version without opening the database.
	 */
	public static int getVersion() {
		return DB_VERSION;
	}
	
	/**
	 * Runs once, on a file with no stored version, inside the transaction SQLiteOpenHelper opens,
	 * so an exception from any statement rolls back all of them. Order matters only where a
	 * statement names another object: indexes follow their tables and the trigger follows chat.
	 * The upgrade blocks are not run here, so these CREATE strings must already include every
	 * column the upgrades add.
	 */
	@Override
	public void onCreate(SQLiteDatabase amsDB) {
		// Company Tables
		amsDB.execSQL(CREATE_COMPANY_TABLE_SQL);
		amsDB.execSQL(CREATE_CONTACT_TABLE_SQL);
		amsDB.execSQL(CREATE_DEPARTMENT_TABLE_SQL);
		amsDB.execSQL(CREATE_USERDEPT_TABLE_SQL);
		amsDB.execSQL(CREATE_CHAT_TABLE_SQL);
		amsDB.execSQL(CREATE_CHATCONTENT_TABLE_SQL);
		amsDB.execSQL(CREATE_CHATMEMBER_TABLE_SQL);
		amsDB.execSQL(CREATE_LOGIN_TABLE_SQL);
		amsDB.execSQL(CREATE_PREFERENCES_TABLE_SQL);
		amsDB.execSQL(CREATE_FAVORITE_SQL);
		amsDB.execSQL(CREATE_FAVORITE_DEPT_SQL);
		amsDB.execSQL(CREATE_BROADCAST_TABLE_SQL);
		amsDB.execSQL(CREATE_CGROUP_TABLE_SQL);
		amsDB.execSQL(CREATE_CGROUP_MEMBER_TABLE_SQL);
		
		// Lookup indexes come after the contact, department and dept-user tables they cover;
		// creating an index on a missing table throws.
		amsDB.execSQL(CREATE_DEPT_INDEX);
		amsDB.execSQL(CREATE_USER_INDEX);
		amsDB.execSQL(CREATE_USER_INDEX1);
		amsDB.execSQL(CREATE_USER_INDEX2);
		amsDB.execSQL(CREATE_USER_INDEX3);
		amsDB.execSQL(CREATE_USERDEPT_INDEX1);
		amsDB.execSQL(CREATE_USERDEPT_INDEX2);

		// The table the trigger is attached to, chat, must already exist when the trigger is
		// created.
		amsDB.execSQL(CHAT_DELETE_ON_DELETE_TRIGGER);

		// Unique indexes are built while the tables are still empty, so no existing rows can break
		// them.
		amsDB.execSQL(CREATE_USER_UNIQUE_INDEX);
		amsDB.execSQL(CREATE_DEPT_UNIQUE_INDEX);
		amsDB.execSQL(CREATE_USERDEPT_UNIQUE_INDEX);
		amsDB.execSQL(CREATE_LOGIN_UNIQUE_INDEX);
		amsDB.execSQL(CREATE_MSGID_INDEX);

		amsDB.execSQL(CREAT_SCHEDULE_TABLE_SQL);
		amsDB.execSQL(CREATE_SCHEDULE_MEMBER_TABLE_SQL);
		amsDB.execSQL(CREATE_STATUS_TIMESTAMP_TABLE_SQL);
		amsDB.execSQL(CREATE_PLATFORM_TABLE_SQL);
		amsDB.execSQL(CREATE_PLATFORM_GROUP_TABLE_SQL);
		amsDB.execSQL(CREATE_PLATFORM_GROUP_MEMBER_TABLE_SQL);
		amsDB.execSQL(CREATE_PLATFORM_CHAT_TABLE_SQL);
		amsDB.execSQL(CREATE_PLATFORM_CHATATTACH_TABLE_SQL);
		amsDB.execSQL(CREATE_PLATFORM_UNIQUE_INDEX);

		amsDB.execSQL(CREATE_USER_RANK_TABLE_SQL);
		amsDB.execSQL(CREATE_USER_WORK_TABLE_SQL);
		amsDB.execSQL(CREATE_USER_REGION_TABLE_SQL);
		amsDB.execSQL(CREATE_USER_RANK_UNIQUE_INDEX);
		amsDB.execSQL(CREATE_USER_WORK_UNIQUE_INDEX);
		amsDB.execSQL(CREATE_USER_REGION_UNIQUE_INDEX);
		amsDB.execSQL(CREATE_CHAT_READER_TABLE_SQL);
		amsDB.execSQL(CREATE_GROUP_TIMESPAN_TABLE_SQL);
		amsDB.execSQL(CREATE_GROUP_TIMESPAN_UNIQUE_INDEX);

		amsDB.execSQL(CREATE_BROADCAST_CHAT_TABLE_SQL);
		amsDB.execSQL(CREATE_BROADCAST_CONTENT_TABLE_SQL);
		amsDB.execSQL(CREATE_BROADCAST_MEMBER_TABLE_SQL);
		amsDB.execSQL(CREATE_BROADCAST_SEND_QUEUE_TABLE_SQL);

		amsDB.execSQL(CREATE_SPECIAL_LIST_HIDETYPE);
		amsDB.execSQL(CREATE_SPECIAL_LIST_UNIQUE_INDEX);
		amsDB.execSQL(CREATE_SPECIAL_WHITE_LIST);

		amsDB.execSQL(CREATE_MMTF_TABLE_SQL);
		amsDB.execSQL(CREATE_CONFIG_TABLE_SQL);

		amsDB.execSQL(CREATE_FGROUP_MEMBER_TABLE_SQL);
		amsDB.execSQL(CREATE_FGROUP_TABLE_SQL);

		amsDB.execSQL(CREATE_CHAT_MEMBER_INDEX);
		amsDB.execSQL(CREATE_CHAT_CONTENT_INDEX);

		amsDB.execSQL(CREATE_FILE_TABLE_SQL);

		amsDB.execSQL(CREATE_LIGHT_APP_SQL);
		amsDB.execSQL(CREATE_COUNT_STAT_SQL);
		
		amsDB.execSQL(CREATE_WORK_ZOOM_SQL);
		amsDB.execSQL(CREATE_ZOOM_ZAN_SQL);
		amsDB.execSQL(CREATE_ZOOM_PIN_LUN);
		amsDB.execSQL(CREATE_ZOOM_TIME_PERIOD);
		
		// These two strings use IF NOT EXISTS; every other statement in this method throws if its
		// object already exists.
		amsDB.execSQL(CREATE_CHAT_COLLECTION_TABLE_SQL);
		amsDB.execSQL(CREATE_VOICE_TO_TEXT_TABLE_SQL);
	}

	/**
	 * Called inside one transaction with the stored version and DB_VERSION. If any statement
	 * throws, the whole upgrade rolls back and the stored version stays unchanged. The tests are
	 * cumulative, so a file at version k runs every block numbered above k. Blocks 2 to 5 also
	 * increment oldVersion and later blocks do not; the later tests still pass because the
	 * starting value already lies below them. Example: from version 7, blocks 8 through 22 run;
	 * from version 21, only block 22 runs.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase amsDB, int oldVersion, int newVersion) {
		// Set by the version-3 block when it creates the reply table from the current string,
		// which already has new_count. The version-5 block reads it so the column is not added
		// twice in the same run.
		boolean replyTableCreated = false;
		// Adds appstatus as NOT NULL DEFAULT 1. SQLite needs the default to add a NOT NULL column
		// to a table that may already hold rows, and existing rows then read 1.
		if (oldVersion < 2) {
			amsDB.execSQL("alter table " + TABLE.PLATFORM +"  add appstatus INTEGER "+" NOT NULL DEFAULT 1");
			oldVersion ++;
		}
		// Brings a version-2 file to version 3. It adds the rank, work and region tables with
		// their unique indexes, extra columns on dept-user, chat content and chat, the group
		// timespan table seeded from preferences, two chat type updates and the broadcast tables.
		if (oldVersion < 3) {

			amsDB.execSQL(CREATE_USER_RANK_TABLE_SQL);
			amsDB.execSQL(CREATE_USER_WORK_TABLE_SQL);
			amsDB.execSQL(CREATE_USER_REGION_TABLE_SQL);
			amsDB.execSQL(CREATE_USER_RANK_UNIQUE_INDEX);
			amsDB.execSQL(CREATE_USER_WORK_UNIQUE_INDEX);
			amsDB.execSQL(CREATE_USER_REGION_UNIQUE_INDEX);

			amsDB.execSQL(CREATE_CHAT_READER_TABLE_SQL);
			//im_dept_user 表增加 字段 region_id work_id rank_id
            amsDB.execSQL("alter table " + TABLE.DEPT_USER +"  add region_id INTEGER "+" NOT NULL DEFAULT 0");
			amsDB.execSQL("alter table " + TABLE.DEPT_USER +"  add work_id INTEGER "+" NOT NULL DEFAULT 0");
			amsDB.execSQL("alter table " + TABLE.DEPT_USER +"  add rank_id INTEGER "+" NOT NULL DEFAULT 0");

			amsDB.execSQL("alter table " + TABLE.CHAT_CONTENT +" add msg_type INTEGER NOT NULL DEFAULT 0");
			amsDB.execSQL("alter table " + TABLE.CHAT_CONTENT +" add yhby_read_tag INTEGER NOT NULL DEFAULT 0");
			amsDB.execSQL("alter table " + TABLE.CHAT +" add msg_type INTEGER NOT NULL DEFAULT 0");



			// The unique index must exist before the copy below, because replace into depends on
			// it to key rows by group_id.
			amsDB.execSQL(CREATE_GROUP_TIMESPAN_TABLE_SQL);
			amsDB.execSQL(CREATE_GROUP_TIMESPAN_UNIQUE_INDEX);
			
			// Replace into deletes any row with the same group_id before inserting, so a repeated
			// group id ends with one row holding the last value written.
			String insertSql = "replace into "+TABLE.GROUP_TIMESPAN+"(group_id,timespan) values(?,?)";
			
			// Reads only chats with chattype 1. The type is bound as the string "1", which SQLite
			// compares against the INTEGER column after applying type affinity.
			Cursor cursor = amsDB.rawQuery("select chatid from im_chat where  chattype=?", new String[]{"1"});
			// The preferences file is named by the packagename string resource, the same name
			// onOpen uses when it removes the copied keys.
			SharedPreferences mPrefs = mContext.getSharedPreferences(mContext.getResources().getString(R.string.packagename), 0);
			
			while (cursor.moveToNext()){
				String groupid = cursor.getString(0);
				// A value of 0 means the group has no stored timespan; those entries are skipped
				// and left in the preferences. Only entries that were copied into the table are
				// removed, once the upgrade has been committed and the database is opened.
				int timespan = mPrefs.getInt(groupid, 0);
				if (timespan !=0){
					amsDB.execSQL(insertSql,new Object[]{groupid,timespan});
					mPendingPrefRemovals.add(groupid);
				}
			}
			// Closed once every matching chat row has been read, before the updates below touch
			// the same table.
			cursor.close();

			//修改全员聊天标志为群聊，群类型不变
			amsDB.execSQL("update "+OldDatabaseHelper.TABLE.CHAT +" set chattype=? where chatid=?",
					new String[]{String.valueOf(1), "1000000000000000000"});
			//修改该聊天的聊天类型
			amsDB.execSQL("update "+OldDatabaseHelper.TABLE.CHAT +" set chattype=? where chatid=?",
					new String[]{String.valueOf(6), "1387201386"});

			// Created from the current strings, so broadcast_reply already contains new_count;
			// this is why the flag is set right after.
			amsDB.execSQL(CREATE_BROADCAST_CHAT_TABLE_SQL);
			amsDB.execSQL(CREATE_BROADCAST_CONTENT_TABLE_SQL);
			amsDB.execSQL(CREATE_BROADCAST_MEMBER_TABLE_SQL);
			replyTableCreated = true;

			// The chat_content columns added here get a value of 0 in every existing message row
			// through their defaults.
			amsDB.execSQL("alter table " + TABLE.CHAT_CONTENT +" add yhwy_src_msg_id INTEGER NOT NULL DEFAULT 0");

			amsDB.execSQL(CREATE_BROADCAST_SEND_QUEUE_TABLE_SQL);
			amsDB.execSQL("alter table " + TABLE.CHAT_CONTENT +" add readtime INTEGER NOT NULL DEFAULT 0");

			oldVersion++;
		}
		// Repeats the two chat type updates from block 3, so a file already at version 3, which
		// skips that block, gets them too. On a file coming from below 3 they run twice and write
		// the same values again.
		if (oldVersion < 4) {
			amsDB.execSQL("update "+OldDatabaseHelper.TABLE.CHAT +" set chattype=? where chatid=?",
					new String[]{String.valueOf(1), "1000000000000000000"});
			//修改该聊天的聊天类型
			amsDB.execSQL("update "+OldDatabaseHelper.TABLE.CHAT +" set chattype=? where chatid=?",
					new String[]{String.valueOf(6), "1387201386"});
			oldVersion++;
		}
		// Example: from version 4 the flag is false, so new_count is added to the existing reply
		// table. From version 2 the table was just created with new_count, so the add is skipped,
		// which avoids a duplicate-column error.
		if (oldVersion < 5) {
			if (!replyTableCreated) {
				amsDB.execSQL("alter table " + TABLE.BROADCAST_REPLY +" add new_count INTEGER NOT NULL DEFAULT 0");
			}
			oldVersion++;
		}
		// The column is added only when checkColumnExists2 returns false for the chat table and
		// create_time.
		if (oldVersion < 6) {
			if (!checkColumnExists2(amsDB, TABLE.CHAT, "create_time")) {
				amsDB.execSQL("alter table " + TABLE.CHAT +" add create_time INTEGER NOT NULL DEFAULT 0");
			}
		}
		// The special-list tables and the mmtf table are created without IF NOT EXISTS, so the
		// file must not already contain them.
		if (oldVersion < 7) {
			amsDB.execSQL("alter table " + TABLE.CONTACT +" add hide_type INTEGER NOT NULL DEFAULT 0");
			amsDB.execSQL("alter table " + TABLE.DEPARTMENT +" add is_show INTEGER NOT NULL DEFAULT 0");
			
			amsDB.execSQL(CREATE_SPECIAL_LIST_HIDETYPE);
			amsDB.execSQL(CREATE_SPECIAL_LIST_UNIQUE_INDEX);
			amsDB.execSQL(CREATE_SPECIAL_WHITE_LIST);
			
			amsDB.execSQL(CREATE_MMTF_TABLE_SQL);
		}
		// Dropping and recreating the company table discards its rows, and every update-time
		// column restarts at 0. The login table gains the columns its CREATE string lists after
		// saveflag.
		if (oldVersion < 8) {
			amsDB.execSQL(CREATE_CONFIG_TABLE_SQL);
			
			amsDB.execSQL("alter table " + TABLE.LOGIN_INFO + " add autoflag INTEGER DEFAULT 0");
			amsDB.execSQL("alter table " + TABLE.LOGIN_INFO + " add serverip TEXT DEFAULT \"\"");
			amsDB.execSQL("alter table " + TABLE.LOGIN_INFO + " add serverport INTEGER DEFAULT 0");
			amsDB.execSQL("alter table " + TABLE.LOGIN_INFO + " add albumtime_self INTEGER DEFAULT 0");
			amsDB.execSQL("alter table " + TABLE.LOGIN_INFO + " add infotime_self INTEGER DEFAULT 0");
			amsDB.execSQL("alter table " + TABLE.LOGIN_INFO + " add is_info_submit INTEGER DEFAULT 0");
			amsDB.execSQL("alter table " + TABLE.LOGIN_INFO + " add info_submit_time INTEGER DEFAULT 0");
			amsDB.execSQL("alter table " + TABLE.LOGIN_INFO + " add vgrouptime INTEGER DEFAULT 0");
			amsDB.execSQL("alter table " + TABLE.LOGIN_INFO + " add blacktime INTEGER DEFAULT 0");
			amsDB.execSQL("alter table " + TABLE.LOGIN_INFO + " add defaultfreqcontacttime INTEGER DEFAULT 0");
			amsDB.execSQL("alter table " + TABLE.LOGIN_INFO + " add freqdepttime INTEGER DEFAULT 0");
			amsDB.execSQL("alter table " + TABLE.LOGIN_INFO + " add freqcontacttime INTEGER DEFAULT 0");
			amsDB.execSQL("alter table " + TABLE.LOGIN_INFO + " add grouptime INTEGER DEFAULT 0");

			amsDB.execSQL("drop table " + TABLE.COMPANY);
			amsDB.execSQL(CREATE_COMPANY_TABLE_SQL);

			amsDB.execSQL(CREATE_STATUS_TIMESTAMP_TABLE_SQL);
			amsDB.execSQL(CREATE_FGROUP_MEMBER_TABLE_SQL);
			amsDB.execSQL(CREATE_FGROUP_TABLE_SQL);
		}
		// Existing contact rows get a null username_en, since no default is given.
		if (oldVersion < 9) {
			amsDB.execSQL("alter table " + TABLE.CONTACT +" add username_en TEXT");
		}
		// is_top reads 0 for every existing chat row.
		if (oldVersion < 10) {
			amsDB.execSQL(CREATE_FAVORITE_DEPT_SQL);
			amsDB.execSQL("alter table " + TABLE.CHAT +" add is_top INTEGER NOT NULL DEFAULT 0");
		}
		
		if (oldVersion < 11) {
			amsDB.execSQL("alter table " + TABLE.CONTACT +" add fax VARCHAR(15)");
			amsDB.execSQL("alter table " + TABLE.CONTACT +" add address VARCHAR(60)");
			
			amsDB.execSQL(CREATE_FILE_TABLE_SQL);
		}
		
		// These two blocks alter light_app, but block 20 later rebuilds the table from its current
		// string. On a file that runs all three, the rebuilt shape wins, for example user_id
		// VARCHAR(20) instead of VARCHAR(60).
		if (oldVersion < 12) {
			amsDB.execSQL("alter table " + TABLE.LIGHT_APP +" add app_unreadcount INTEGER NOT NULL DEFAULT 0");
		}
		
		if (oldVersion < 13) {
			amsDB.execSQL("alter table " + TABLE.LIGHT_APP +" add user_id VARCHAR(60)");
		}
		
		if (oldVersion < 14) {
			amsDB.execSQL("alter table " + TABLE.CHAT_CONTENT +" add isaite INTEGER NOT NULL DEFAULT 0");
		}
		
		if (oldVersion < 15) {
			amsDB.execSQL("alter table " + TABLE.CHAT_CONTENT +" add cloudfileid INTEGER NOT NULL DEFAULT 0");
		}
		
		// The three broadcast columns are added without defaults, so existing rows read null.
		if (oldVersion < 16) {
			amsDB.execSQL("alter table " + TABLE.IM_BROADCAST +" add noticeid TEXT");
			amsDB.execSQL("alter table " + TABLE.IM_BROADCAST +" add url TEXT");
			amsDB.execSQL("alter table " + TABLE.IM_BROADCAST +" add recver TEXT");
		}
		
		if (oldVersion < 17) {
			amsDB.execSQL("alter table " + TABLE.CONTACT +" add dimission INTEGER NOT NULL DEFAULT 0");
		}
		// The four work-circle tables are created without IF NOT EXISTS.
		if (oldVersion < 18) {
			amsDB.execSQL(CREATE_WORK_ZOOM_SQL);
			amsDB.execSQL(CREATE_ZOOM_ZAN_SQL);
			amsDB.execSQL(CREATE_ZOOM_PIN_LUN);
			amsDB.execSQL(CREATE_ZOOM_TIME_PERIOD);
		}
		if (oldVersion < 19) {
			amsDB.execSQL(CREATE_CHAT_COLLECTION_TABLE_SQL);
		}
		// Drops light_app and rebuilds it from the current string, discarding its rows, so its
		// final shape does not depend on earlier alters.
		if (oldVersion < 20) {
			amsDB.execSQL("drop table "+TABLE.LIGHT_APP);
			amsDB.execSQL(CREATE_LIGHT_APP_SQL);
		}
		if (oldVersion < 21) {
			amsDB.execSQL(CREATE_VOICE_TO_TEXT_TABLE_SQL);
		}
		// Drops the preferences table, discarding its rows, and recreates it with the (_id,
		// user_id) key.
		if (oldVersion < 22) {
			amsDB.execSQL("drop table " + TABLE.PREFERENCES);
			amsDB.execSQL(CREATE_PREFERENCES_TABLE_SQL);
		}
	}

	/**
	 * Runs after any upgrade has been committed; removes the group timespan preference entries
	 * that were copied into the group_timespan table.
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// SQLiteOpenHelper calls onOpen after the upgrade transaction ends, and on every later
		// open as well; the list is empty unless an upgrade in this process copied keys, so the
		// block is usually skipped.
		if (!mPendingPrefRemovals.isEmpty()) {
			SharedPreferences.Editor editor = mContext.getSharedPreferences(mContext.getResources().getString(R.string.packagename), 0).edit();
			for (String groupid : mPendingPrefRemovals) {
				editor.remove(groupid);
			}
			// commit writes to disk on the calling thread before returning. The list is then
			// cleared so a later open does not repeat the removals.
			editor.commit();
			mPendingPrefRemovals.clear();
		}
	}

	/**
	 * Runs one parameterised query on sqlite_master, binding tableName to name and columnName to
	 * the sql column. It returns true only when that query yields at least one row. Any exception
	 * is printed and leaves the result false, and the finally block closes the cursor on both
	 * paths.
	 */
	private boolean checkColumnExists2(SQLiteDatabase amsDB, String tableName,
									   String columnName) {
		boolean result = false;
		Cursor cursor = null;
		try{
			//查询一行
			cursor = amsDB.rawQuery("select * from sqlite_master where name = ?" +
					" and sql = ?", new String[] {tableName, columnName} );
			result = null != cursor && cursor.moveToFirst();
		} catch ( Exception e ) {
			e.printStackTrace();
		}finally{
			if(null != cursor && !cursor.isClosed()){
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * Delegates to the no-argument getWritableDatabase, which opens the file and, on the first
	 * open, runs onCreate or onUpgrade and then onOpen.
	 */
	public SQLiteDatabase getWritableDatabase(String password) {

		return super.getWritableDatabase();
	}

	/**
	 * Delegates to getReadableDatabase, which normally returns the same writable handle and opens
	 * the file read-only only when a writable open fails.
	 */
	public SQLiteDatabase getReadableDatabase(String password) {

		return super.getReadableDatabase();
	}
}
