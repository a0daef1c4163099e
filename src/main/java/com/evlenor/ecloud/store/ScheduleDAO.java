/*
 * Stores calendar schedules and their members in the local SQLite database, keeping a separate
 * copy for each signed-in user keyed by self_id, and sets an AlarmManager reminder for each saved
 * schedule. saveSchedule replaces any existing row with the same schedule_id and self_id. It
 * cancels the old reminder using the old row id before inserting, then sets a new reminder with
 * the new row id, because the row id is also the PendingIntent request code. Read methods turn
 * cursor rows into ScheduleModel lists. The paging loadSchedule labels rows with day headers
 * through getFristDate, which shares the fristtime field and one Calendar with calculateTime. Most
 * writes to schedules notify observers of Schedule.CONTENT_URI.
 */
package com.evlenor.ecloud.store;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.model.ChatMemberModel;
import com.evlenor.ecloud.model.ScheduleModel;
import com.evlenor.ecloud.schedule.activity.DayStyle;
import com.evlenor.ecloud.schedule.data.Schedule;
import com.evlenor.ecloud.service.AlarmReceiver;

import java.util.ArrayList;
import java.util.Calendar;

public final class ScheduleDAO {

    /**
     * Returns the one shared instance, which is created on the first call when the holder class is
     * initialised; the JVM's class-initialisation lock makes that creation thread-safe.
     */
    public static ScheduleDAO getInstance() {
        return ScheduleDAOHolder.INSTANCE;
    }

    private static class ScheduleDAOHolder {
        private static final ScheduleDAO INSTANCE = new ScheduleDAO();
    }

    /**
     * Start time, in seconds, of the row that last received a day header in getFristDate; 0 means
     * no header has been given yet. The paging loadSchedule resets it before each load.
     */
    private long fristtime = 0;
    private Context context = ECloudApp.i();
    private DatabaseHelper helper = DatabaseHelper.getInstance(context);
    /**
     * One Calendar reused by calculateTime and getFristDate, using the default time zone; every
     * call overwrites its time before reading fields.
     */
    private Calendar calendar = Calendar.getInstance();

    /**
     * Upserts a schedule for one user and returns the new row id, or -1 if the insert fails. The
     * old row is looked up before it is deleted because its _id is needed to cancel the alarm tied
     * to it.
     */
    public int saveSchedule(ScheduleModel scheduleModel) {

        SQLiteDatabase db = helper.getWritableDatabase("db_password_placeholder");

        String whereClause = "schedule_id=? and self_id=?";

        String scheduleid = scheduleModel.getScheduleId();
        String selfid = String.valueOf(scheduleModel.getSelfId());

        ScheduleModel oldModel = queryScheduleByID(scheduleid, scheduleModel.getSelfId());
        if (oldModel != null) {
            cancelAlarm(oldModel.getId());
        }
        // The delete removes every row matching the pair, so the table holds at most one copy per
        // schedule and user after the insert.
        db.delete("schedule", whereClause, new String[]{scheduleid, selfid});

        ContentValues cv = new ContentValues();
        cv.put("creator_id", scheduleModel.getCreatorId());
        cv.put("schedule_id", scheduleModel.getScheduleId());
        cv.put("title", scheduleModel.getTitle());
        cv.put("content", scheduleModel.getContent());
        cv.put("chatid", scheduleModel.getChatid());
        cv.put("starttime", scheduleModel.getStarttime());
        cv.put("endtime", scheduleModel.getEndtime());
        cv.put("type", scheduleModel.getType());
        cv.put("creator_name", scheduleModel.getCreatorName());
        cv.put("readflag", scheduleModel.getReadFlag());
        cv.put("self_id", scheduleModel.getSelfId());

        // insert returns -1 on failure; then no id is set, no alarm is armed and observers are not
        // notified.
        long rowID = db.insert("schedule", null, cv);
        if (rowID > 0) {
            // The id is set before setAlarm because setAlarm uses it as the PendingIntent request
            // code that cancelAlarm later matches.
            scheduleModel.setId((int) rowID);
            setAlarm(scheduleModel);
            context.getContentResolver().notifyChange(
                    Schedule.CONTENT_URI, null);
        }
        return (int) rowID;
    }

    /**
     * Maps the reminder type to a lead time in seconds before the start and arms a one-shot wakeup
     * alarm. Type 0 means no reminder. Types 1 to 5 give 0 s, 10 min, 30 min, 1 h and 1 day. Any
     * other type leaves the lead time at 0, so its alarm fires at the start.
     */
    public void setAlarm(ScheduleModel scheduleModel) {
        int min = 0;
        int type = scheduleModel.getType();
        switch (type) {
            case 0:
                min = -1;
                break;
            case 1:
                min = 0 * 60;
                break;
            case 2:
                min = 10 * 60;
                break;
            case 3:
                min = 30 * 60;
                break;
            case 4:
                min = 1 * 60 * 60;
                break;
            case 5:
                min = 1440 * 60;
                break;
        }

        // Example: starttime 1,000,000 s with type 3 gives 1,000,000,000 ms minus 1,800,000 ms,
        // which is 998,200,000 ms. The largest lead, 86,400 s, is 86,400,000 ms and still fits in
        // an int.
        if (min > -1) {
            long starttime = scheduleModel.getStarttime() * 1000 - min * 1000;

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.setAction("schedule_notice");
            intent.putExtra("schedule_id", scheduleModel.getScheduleId());
            intent.putExtra("notice_type", scheduleModel.getType());
            // FLAG_UPDATE_CURRENT reuses an existing PendingIntent with the same action, component
            // and request code, and swaps in these extras, so re-arming the same row id updates
            // rather than duplicates.
            PendingIntent pi = PendingIntent.getBroadcast(context, scheduleModel.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(starttime);
            // set() arms a single alarm; on API 19 and later the system may defer its delivery.
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar
                    .getTimeInMillis(), pi);
        }
    }

    /**
     * Rebuilds the same action, component and request code that setAlarm used. Extras are not part
     * of PendingIntent matching, so the alarm for this row id is found without them. pi.cancel()
     * also invalidates the PendingIntent itself.
     */
    private void cancelAlarm(int id) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("schedule_notice");
        PendingIntent pi = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pi);
        pi.cancel();
    }

    /**
     * Removes this user's copy of the schedule and notifies observers; rows in schedule_member are
     * left as they are.
     */
    public void deleteSchedule(String scheduleid, int selfid) {
        SQLiteDatabase db = helper.getWritableDatabase("db_password_placeholder");
        db.delete("schedule", "schedule_id = ? and self_id = ?", new String[]{scheduleid, String.valueOf(selfid)});
        context.getContentResolver().notifyChange(Schedule.CONTENT_URI, null);

    }

    /**
     * Removes one member row; no observers are notified.
     */
    public void deleteScheduleMember(String scheduleId, int member) {
        SQLiteDatabase db = helper.getWritableDatabase("db_password_placeholder");
        db.delete("schedule_member", "schedule_id=? and userid=?", new String[]{scheduleId, String.valueOf(member)});
    }

    /**
     * Delete-then-insert keeps a single row per schedule and user pair, so saving the same member
     * again only refreshes the username.
     */
    public void saveScheduleMember(String scheduleId, int memberid, String membername) {
        ContentValues cv = new ContentValues();
        cv.put("schedule_id", scheduleId);
        cv.put("userid", memberid);
        cv.put("username", membername);
        helper.getWritableDatabase("db_password_placeholder").delete("schedule_member", "schedule_id=? and userid=?", new String[]{scheduleId, String.valueOf(memberid)});
        helper.getWritableDatabase("db_password_placeholder").insert("schedule_member", null, cv);
    }

    /**
     * Returns member user ids in query order. The array is sized from the cursor count, so a
     * schedule with no members gives a zero-length array.
     */
    public int[] getMemberid(String scheduleId) {
        String sql = "select userid from schedule_member where schedule_id=?";
        Cursor cursor = helper.getReadableDatabase("db_password_placeholder").rawQuery(sql, new String[]{scheduleId});
        int[] memberid = new int[cursor.getCount()];
        int i = 0;
        while (cursor.moveToNext()) {
            int userid = getInt(cursor, "userid");
            memberid[i] = userid;
            i++;
        }

        cursor.close();

        return memberid;
    }

    /**
     * The left join keeps members that have no im_user row; they get a null username, which falls
     * back to the unknown-user string. Rows are ordered by pinyin and chatid is set to the
     * schedule id.
     */
    public ArrayList<ChatMemberModel> loadScheduleMember(String scheduleid) {
        ArrayList<ChatMemberModel> data = new ArrayList<>();
        //查询群成员信息
        Cursor cursor = helper.getReadableDatabase("db_password_placeholder").rawQuery("select a.userid,b.username,sex,localalbum,album from schedule_member a left join im_user b on userid=user_id where schedule_id=? order by pinyin", new String[]{scheduleid});
        while (cursor.moveToNext()) {
            ChatMemberModel model = new ChatMemberModel();
            model.setChatid(scheduleid);
            model.setUserid(getInt(cursor, "userid"));
            String mUserName = getString(cursor, "username");
            if (TextUtils.isEmpty(mUserName)) {
                mUserName = context.getResources().getString(R.string.unkown_user);
            }
            model.setUsername(mUserName);
            int mSex = getInt(cursor, "sex");
            model.setSex(mSex);
            model.setLocalAlbum(getString(cursor, "localalbum"));
            model.setAlbum(getString(cursor, "album"));
            data.add(model);
        }

        cursor.close();
        return data;
    }

    /**
     * Deletes with the same filter as deleteScheduleMember.
     */
    public void deleteMember(String scheduleId, int member) {
        SQLiteDatabase db = helper.getWritableDatabase("db_password_placeholder");
        db.delete("schedule_member", "schedule_id=? and userid=?", new String[]{scheduleId, String.valueOf(member)});
    }

    /**
     * Counts this user's unread rows (readflag 0) whose starttime lies strictly between the two
     * bounds, so a row exactly on either bound is not counted. The bounds use the same units as
     * the stored starttime, which setAlarm treats as seconds.
     */
    public int getDayUnRead(long startDayTime, long endDayTime, int selfid) {
        String sql = "select _id from schedule where starttime > ? and starttime < ? and self_id = ? and readflag = 0";
        Cursor cursor = helper.getReadableDatabase("db_password_placeholder").rawQuery(sql, new String[]{String.valueOf(startDayTime), String.valueOf(endDayTime), String.valueOf(selfid)});
        int count = cursor.getCount();

        cursor.close();

        return count;
    }

    /**
     * Same strict range as getDayUnRead, but counts every row whatever its readflag.
     */
    public int getScheduleCount(long startDayTime, long endDayTime, int selfid) {
        String sql = "select _id from schedule where starttime > ? and starttime < ? and self_id = ? ";
        Cursor cursor = helper.getReadableDatabase("db_password_placeholder").rawQuery(sql, new String[]{String.valueOf(startDayTime), String.valueOf(endDayTime), String.valueOf(selfid)});
        int count = cursor.getCount();
        cursor.close();

        return count;
    }

    /**
     * Lists one user's schedules with starttime strictly between the bounds. The outer query sorts
     * by readflag ascending, so rows with readflag 0 come before read ones. Unlike the paging
     * overload, no day headers are set.
     */
    public ArrayList<ScheduleModel> loadSchedule(long starttime, long endtime, int self_id) {
        ArrayList<ScheduleModel> scheduleList = new ArrayList<>();

        String sql = "select * from (select * from schedule where starttime > ? and starttime < ? and self_id = ? order by starttime) order by readflag asc";

        Cursor cursor = helper.getReadableDatabase("db_password_placeholder").rawQuery(sql, new String[]{String.valueOf(starttime), String.valueOf(endtime), String.valueOf(self_id)});

        while (cursor.moveToNext()) {
            int _id = getInt(cursor, "_id");
            int creatorid = getInt(cursor, "creator_id");
            String scheduleid = getString(cursor, "schedule_id");
            String title = getString(cursor, "title");
            String content = getString(cursor, "content");
            String chatid = getString(cursor, "chatid");
            long startTime = getLong(cursor, "starttime");
            long endTime = getLong(cursor, "endtime");
            int type = getInt(cursor, "type");
            int readflag = getInt(cursor, "readflag");
            String creatorname = getString(cursor, "creator_name");

            ScheduleModel scheduleModel = new ScheduleModel();
            scheduleModel.setId(_id);
            scheduleModel.setCreatorId(creatorid);
            scheduleModel.setScheduleId(scheduleid);
            scheduleModel.setTitle(title);
            scheduleModel.setContent(content);
            scheduleModel.setChatid(chatid);
            scheduleModel.setStarttime(startTime);
            scheduleModel.setEndtime(endTime);
            scheduleModel.setType(type);
            scheduleModel.setCreatorName(creatorname);
            scheduleModel.setReadFlag(readflag);

            scheduleList.add(scheduleModel);
        }

        context.getContentResolver().notifyChange(
                Schedule.CONTENT_URI, null);

        cursor.close();

        return scheduleList;
    }

    /**
     * Fills a list page by page and sets day headers. If nexttime is positive, the 10 latest rows
     * before nexttime are prepended to the caller's list, as an older page. Otherwise the list is
     * cleared and filled with all unread rows when readflag is 0, or with all rows from starttime
     * on when starttime is positive. With none of these, the list is returned untouched without a
     * query. The list passed in is changed in place and returned.
     */
    public ArrayList<ScheduleModel> loadSchedule(long starttime, int readflag, long nexttime, int self_id, ArrayList<ScheduleModel> scheduleList) {

        ArrayList<ScheduleModel> lastScheduleList = new ArrayList<>();

        String sql = null;
        Cursor cursor = null;
        String[] args = null;

        // Resets the header tracker so the first row of this batch always starts a new day header.
        fristtime = 0;

        if (nexttime > 0) {
            // The inner query takes the 10 nearest rows before nexttime; the outer query puts them
            // back in ascending time order for display.
            sql = "select * from (select * from schedule where starttime < ? and self_id = ? order by starttime desc limit 10 offset 0) order by starttime";
            args = new String[]{String.valueOf(nexttime), String.valueOf(self_id)};

        } else {
            if (readflag == 0) {
                scheduleList.clear();
                sql = "select * from schedule where readflag = ? and self_id = ?  order by starttime";
                args = new String[]{String.valueOf(readflag), String.valueOf(self_id)};

            } else if (starttime > 0) {
                scheduleList.clear();

                sql = "select * from schedule where starttime >= ? and self_id = ? order by starttime";
                args = new String[]{String.valueOf(starttime), String.valueOf(self_id)};

            } else {
                return scheduleList;
            }
        }

        cursor = helper.getReadableDatabase("db_password_placeholder").rawQuery(sql, args);
        int tab = 0;
        int count = cursor.getCount();
        while (cursor.moveToNext()) {
            int _id = getInt(cursor, "_id");
            int creatorid = getInt(cursor, "creator_id");
            String scheduleid = getString(cursor, "schedule_id");
            String title = getString(cursor, "title");
            String content = getString(cursor, "content");
            String chatid = getString(cursor, "chatid");
            long startTime = getLong(cursor, "starttime");
            long endTime = getLong(cursor, "endtime");
            int type = getInt(cursor, "type");
            int rowReadflag = getInt(cursor, "readflag");
            String creatorname = getString(cursor, "creator_name");

            ScheduleModel scheduleModel = new ScheduleModel();
            scheduleModel.setId(_id);
            scheduleModel.setCreatorId(creatorid);
            scheduleModel.setScheduleId(scheduleid);
            scheduleModel.setTitle(title);
            scheduleModel.setContent(content);
            scheduleModel.setChatid(chatid);
            scheduleModel.setStarttime(startTime);
            scheduleModel.setEndtime(endTime);
            scheduleModel.setType(type);
            scheduleModel.setCreatorName(creatorname);
            scheduleModel.setReadFlag(rowReadflag);

            // getFristDate gives a header only when this row's day is later than the last headed
            // day; otherwise it gives "".
            String fristDate = getFristDate(startTime, tab);
            scheduleModel.setDate(fristDate);

            // On the batch's last row: if the caller's current first entry falls on the same day,
            // that day is already headed within the batch being prepended, so the old entry's
            // header is cleared.
            if ((tab == count - 1) && (scheduleList.size() > 0)) {
                boolean isSameDay = calculateTime(scheduleList.get(0).getStarttime(), startTime);
                if (isSameDay) {
                    scheduleList.get(0).setDate("");
                }
            }
            lastScheduleList.add(scheduleModel);
            tab++;
        }

        context.getContentResolver().notifyChange(
                Schedule.CONTENT_URI, null);

        cursor.close();

        // Prepends the new batch so older pages go in front of rows already shown.
        scheduleList.addAll(0, lastScheduleList);
        return scheduleList;
    }

    /**
     * True when the two times, given in seconds, fall on the same calendar day in the default time
     * zone.
     */
    private boolean calculateTime(long firstTime, long times) {
        calendar.setTimeInMillis(firstTime * 1000);
        int fYear = calendar.get(Calendar.YEAR);
        int fMonth = calendar.get(Calendar.MONTH);// 当前月份
        int fDay = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.setTimeInMillis(1000 * times);
        int sYear = calendar.get(Calendar.YEAR);
        int sMonth = calendar.get(Calendar.MONTH);// 当前月份
        int sDay = calendar.get(Calendar.DAY_OF_MONTH);

        return sYear == fYear && sMonth == fMonth && sDay == fDay;
    }

    /**
     * Returns "month/day/weekday" for times (in seconds) when it starts a new day, else "".
     * Example: headed day is the 3rd; a row on the 3rd gives ""; a row on the 4th moves fristtime
     * there and returns its date. A row earlier than the headed day also gives "", so rows must
     * come in ascending time order.
     */
    public String getFristDate(long times, int tab) {
        if (fristtime == 0) {
            fristtime = times;
        }

        calendar.setTimeInMillis(fristtime * 1000);
        int fYear = calendar.get(Calendar.YEAR);
        int fMonth = calendar.get(Calendar.MONTH);// 当前月份
        int fDay = calendar.get(Calendar.DAY_OF_MONTH);// 得到几号

        calendar.setTimeInMillis(1000 * times);
        int sYear = calendar.get(Calendar.YEAR);
        int sMonth = calendar.get(Calendar.MONTH);// 当前月份
        int sDay = calendar.get(Calendar.DAY_OF_MONTH);// 得到几号
        int sWeek = calendar.get(Calendar.DAY_OF_WEEK);// 得到星期几

        // Calendar.MONTH counts from 0, hence the +1. Localised month and day suffixes are joined
        // with the weekday name from DayStyle.
        String date = (sMonth + 1)
                + context.getResources().getString(R.string.month)
                + sDay
                + context.getResources().getString(R.string.day)
                + DayStyle.getWeekDayName(sWeek);

        // The first row of a batch always gets a header, even though fristtime was only just set.
        if (tab == 0) {
            return date;
        }
        if (sYear == fYear) {
            if (sMonth == fMonth) {
                if (sDay > fDay) {
                    fristtime = times;
                    return date;
                }
            } else if (sMonth > fMonth) {
                fristtime = times;
                return date;
            }

        } else if (sYear > fYear) {
            fristtime = times;
            return date;
        }
        return "";
    }

    /**
     * Builds a model from the matching row and returns it, or null when none matches. If several
     * rows match, the last one read wins.
     */
    public ScheduleModel queryScheduleByID(String schedule_id, int self_id) {
        ScheduleModel scheduleModel = null;
        Cursor cursor = helper.getReadableDatabase("db_password_placeholder").query("schedule", null, "schedule_id = ? and self_id = ?", new String[]{schedule_id, String.valueOf(self_id)}, null, null, null);

        while (cursor.moveToNext()) {
            int _id = getInt(cursor, "_id");
            int creatorid = getInt(cursor, "creator_id");
            String scheduleid = getString(cursor,
                    "schedule_id");
            String title = getString(cursor,
                    "title");
            String content = getString(cursor,
                    "content");
            String chatid = getString(cursor,
                    "chatid");
            long startTime = getLong(cursor,
                    "starttime");
            long endTime = getLong(cursor,
                    "endtime");
            int type = getInt(cursor, "type");
            int selfid = getInt(cursor, "self_id");
            String creatorname = getString(cursor,
                    "creator_name");

            scheduleModel = new ScheduleModel();
            scheduleModel.setId(_id);
            scheduleModel.setCreatorId(creatorid);
            scheduleModel.setScheduleId(scheduleid);
            scheduleModel.setTitle(title);
            scheduleModel.setChatid(chatid);
            scheduleModel.setContent(content);
            scheduleModel.setStarttime(startTime);
            scheduleModel.setEndtime(endTime);
            scheduleModel.setType(type);
            scheduleModel.setCreatorName(creatorname);
            scheduleModel.setSelfId(selfid);
        }

        cursor.close();

        return scheduleModel;
    }

    /**
     * Changes only the stored reminder type. Unlike saveSchedule, it neither re-arms the alarm nor
     * notifies Schedule.CONTENT_URI observers.
     */
    public void updateScheduleType(String scheduleid, int type, int selfid) {
        SQLiteDatabase db = helper.getWritableDatabase("db_password_placeholder");
        ContentValues values = new ContentValues();
        values.put("type", type);
        db.update("schedule", values, "schedule_id = ? and self_id = ?", new String[]{scheduleid, String.valueOf(selfid)});
    }

    /**
     * Sets readflag for one user's copy of a schedule and notifies observers.
     */
    public void updateUnreadSchedule(String scheduld, int readflag, int selfid) {
        SQLiteDatabase db = helper.getWritableDatabase("db_password_placeholder");
        ContentValues values = new ContentValues();
        values.put("readflag", readflag);
        db.update("schedule", values, "schedule_id = ? and self_id = ?", new String[]{scheduld, String.valueOf(selfid)});
        context.getContentResolver().notifyChange(
                Schedule.CONTENT_URI, null);
    }

    /**
     * Sets readflag to 1 on every schedule of this user, and so clears the unread count.
     */
    public void updateAllScheduleUnread(int selfid) {
        SQLiteDatabase db = helper.getWritableDatabase("db_password_placeholder");
        ContentValues values = new ContentValues();
        values.put("readflag", 1);
        db.update("schedule", values, "self_id = ?", new String[]{String.valueOf(selfid)});
        context.getContentResolver().notifyChange(
                Schedule.CONTENT_URI, null);
    }

    /**
     * Counts rows with readflag 0 for this user by the size of the cursor over their _id values.
     */
    public int getScheduleUnreadCount(int selfid) {
        String sql = "select _id from schedule where readflag = 0 and self_id = ?";
        Cursor cursor = helper.getReadableDatabase("db_password_placeholder").rawQuery(sql, new String[]{String.valueOf(selfid)});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Reads a column by name; the column must be in the cursor's result set.
     */
    public String getString(Cursor cursor, String columnName) {
        return cursor.getString(cursor.getColumnIndex(columnName));
    }

    public int getInt(Cursor cursor, String columnName) {
        return cursor.getInt(cursor.getColumnIndex(columnName));
    }

    public long getLong(Cursor cursor, String columnName) {
        return cursor.getLong(cursor.getColumnIndex(columnName));
    }

}
