/*
 * Stores and reads a feed in a local SQLite database: posts in work_zoom, their praises in
 * zoom_zan, their comments in zoom_pin_lun, and integer _from/_to pairs in zoom_time_period.
 * Readers take a caller-owned HashSet of post ids, skip any id already in it and add every new
 * one, so repeated calls with the same set never return one post twice. Writers insert one row and
 * return the row id, logging to both Log and DBLog when the id is not positive. The time-period
 * methods look up and merge pairs whose ends meet. Every database call passes the same string
 * argument to the helper.
 */
package com.evlenor.ecloud.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.model.CircleCommentModel;
import com.evlenor.ecloud.model.CircleContentModel;
import com.evlenor.ecloud.model.CircleItemModel;
import com.evlenor.ecloud.model.CirclePraiseModel;
import com.evlenor.ecloud.utils.DBLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * One shared instance that reaches the database through a DatabaseHelper built from the
 * application context.
 */
public class FriendCircleDao {
    private Context context;
    private DatabaseHelper helper;

    /**
     * Private, so the only instance is the one the holder class creates.
     */
    private FriendCircleDao() {
        this.context = ECloudApp.i();
        this.helper = DatabaseHelper.getInstance(context);
    }

    /**
     * Returns null while the application reports isLoginAndWait, so every caller must check for
     * null before use; otherwise returns the single instance.
     */
    public static FriendCircleDao getInstance() {
        if (ECloudApp.i().isLoginAndWait){
            return null;
        }
        return FriendCircleHolder.INSTANCE;
    }

    /**
     * The JVM builds INSTANCE the first time this nested class is touched, which is the first
     * getInstance call that passes the login check. Class initialisation makes that creation
     * happen once even across threads.
     */
    private static class FriendCircleHolder{
        private static final FriendCircleDao INSTANCE = new FriendCircleDao();
    }

    public void loadRecentWorkZoom(ArrayList<CircleContentModel> listData) {

    }

    public void loadNewWorkZoom(ArrayList<CircleContentModel> workZoomList , long limit, HashSet<Long> contentid) {
        // Takes the five rows with the earliest pub_time; rows whose id is already in contentid
        // are still among those five, so fewer than five may be added.
        String sql = "select * from work_zoom order by pub_time asc limit 5 offset 0";
        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        Cursor cursor = db.rawQuery(sql,null);

        while (cursor.moveToNext()) {
            Long _id = getLong(cursor,"work_zoom_id");
            if (!contentid.contains(_id)) {
                contentid.add(_id);
                CircleContentModel model = new CircleContentModel();
                model.setWorkzoomid(_id);
                model.setPubuserid(getInt(cursor, "pub_user_id"));
                model.setPubusername(getString(cursor,  "pub_user_name"));
                model.setPubuserimg(getString(cursor, "pub_user_image"));
                model.setPubtitle(getString(cursor,  "pub_title"));
                model.setPubtype(getInt(cursor,  "pub_type"));
                model.setPublink(getString(cursor,  "pub_link"));
                model.setPublinkimg(getString(cursor,  "pub_link_img"));
                model.setPubtime(getInt(cursor,  "pub_time"));
                workZoomList.add(model);
            }

        }
        // The cursor is closed here; no finally block protects it if a read above throws.
        cursor.close();
    }

    public void loadWorkZoom(long time,ArrayList<CircleItemModel> circleItemList , HashSet<Long> contentid){
        // Pages backwards in time: for time = 1000 it takes the five newest rows with pub_time
        // below 1000, newest first. The long is cast to int before being placed in the SQL text. A
        // caller can pass the smallest pub_time it has seen to get the next older page, and
        // skipped duplicates count toward the five.
        String sql = "select * from work_zoom where pub_time < " + (int)time + " order by pub_time desc limit 5 offset 0";
        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        Cursor cursor = db.rawQuery(sql, null);

        while (cursor.moveToNext()){
            Long _id = getLong(cursor,"work_zoom_id");
            if (!contentid.contains(_id)) {
                contentid.add(_id);
                CircleContentModel model = new CircleContentModel();
                CircleItemModel itemModel = new CircleItemModel();
                ArrayList<CirclePraiseModel> praiseList = new ArrayList<>();
                ArrayList<CircleCommentModel> commentList = new ArrayList<>();
                model.setWorkzoomid(_id);
                model.setPubuserid(getInt(cursor, "pub_user_id"));
                model.setPubusername(getString(cursor, "pub_user_name"));
                model.setPubuserimg(getString(cursor, "pub_user_image"));
                model.setPubtitle(getString(cursor, "pub_title"));
                model.setPubtype(getInt(cursor, "pub_type"));
                model.setPublink(getString(cursor, "pub_link"));
                model.setPublinkimg(getString(cursor, "pub_link_img"));
                model.setPubtime(getInt(cursor, "pub_time"));
                itemModel.setContentModel(model);

                // Runs one extra query per new post to gather its praises, newest first, ordered
                // by the column named zan_tiem; a post with none gets an empty list rather than
                // null.
                String praiseSql = "select * from zoom_zan where work_zoom_id = " + _id.intValue() + " order by zan_tiem desc";
                Cursor praiseCursor = helper.getReadableDatabase("csair_ecloud_bgy_2018").rawQuery(praiseSql, null);
                while (praiseCursor.moveToNext()){
                    CirclePraiseModel praiseModel = new CirclePraiseModel();
                    praiseModel.setZanid(getLong(praiseCursor,"zan_id"));
                    praiseModel.setWorkzoomid(getLong(praiseCursor,"work_zoom_id"));
                    praiseModel.setZanuserid(getInt(praiseCursor,"zan_user_id"));
                    praiseModel.setZanusername(getString(praiseCursor,"zan_user_name"));
                    praiseModel.setZanuserimg(getString(praiseCursor,"zan_user_img"));
                    praiseModel.setZantime(getInt(praiseCursor,"zan_tiem"));
                    praiseList.add(praiseModel);
                }
                praiseCursor.close();
                itemModel.setPraiseList(praiseList);

                // A second query per post gathers its comments ordered by pn_time descending. Each
                // post therefore costs three queries in total.
                String commentSql = "select * from zoom_pin_lun where work_zoom_id = " + _id.intValue() + " order by pn_time desc";
                Cursor commentCursor = helper.getReadableDatabase("csair_ecloud_bgy_2018").rawQuery(commentSql, null);
                while (commentCursor.moveToNext()){
                    CircleCommentModel commentModel = new CircleCommentModel();
                    commentModel.setPinglunid(getInt(commentCursor,"pin_lun_id"));
                    commentModel.setWorkzoomid(getLong(commentCursor,"work_zoom_id"));
                    commentModel.setPnuserid(getInt(commentCursor,"pn_user_id"));
                    commentModel.setPnusername(getString(commentCursor,"pn_user_name"));
                    commentModel.setPnuserimg(getString(commentCursor,"pn_user_img"));
                    commentModel.setTopinglunid(getInt(commentCursor,"to_pin_lun_id"));
                    commentModel.setTopinglunuser(getString(commentCursor,"to_pin_lun_user"));
                    commentModel.setContent(getString(commentCursor,"pn_content"));
                    commentModel.setPingluntime(getString(commentCursor,"pn_time"));
                    commentList.add(commentModel);
                }
                commentCursor.close();
                itemModel.setCommentList(commentList);

                // The item is added only after both lists are attached, so every item handed back
                // carries its content, praises and comments.
                circleItemList.add(itemModel);
            }

        }
        cursor.close();
    }

    public void loadWorkZoom(int time,CircleContentModel circleContentModel){

    }

    public int getLastDate(int lastDate,int chattime){
        return 0;
    }

    /**
     * SQLiteDatabase.insert returns -1 on failure, and the check below treats any id of 0 or less
     * as a failed insert. The id is returned either way, so callers must test it themselves.
     */
    public long saveWorkZoomContent(CircleContentModel model){
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        ContentValues values = new ContentValues();
        values.put("work_zoom_id",model.getWorkzoomid());
        values.put("pub_user_id",model.getPubuserid());
        values.put("pub_user_name",model.getPubusername());
        values.put("pub_user_image",model.getPubuserimg());
        values.put("pub_link",model.getPublink());
        values.put("pub_link_img",model.getPublinkimg());
        values.put("pub_title",model.getPubtitle());
        values.put("pub_type",model.getPubtype());
        values.put("pub_time",model.getPubtime());
        long id = db.insert("work_zoom", null, values);
        if (id <= 0){
            Log.i("FriendCircleDao", "园圈内容入库失败 " + ",发布者id=" + model.getPubuserid() + ",内容 ：" + model.getPubtitle());
            DBLog.writeLoseMesage("园圈内容入库失败 " + ",msgid=" + model.getPubuserid() + ",内容 ：" + model.getPubtitle());
        }

        return id;
    }

    /**
     * Same insert-and-log pattern as for posts, writing one praise row keyed by its zan_id and
     * work_zoom_id.
     */
    public long savePraise(CirclePraiseModel model){
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        ContentValues values = new ContentValues();
        values.put("zan_id", model.getZanid());
        values.put("work_zoom_id", model.getWorkzoomid());
        values.put("zan_user_id", model.getZanuserid());
        values.put("zan_user_name", model.getZanusername());
        values.put("zan_user_img", model.getZanuserimg());
        values.put("zan_tiem", model.getZantime());
        long id = db.insert("zoom_zan", null, values);
        if (id <= 0){
            Log.i("FriendCircleDao", "点赞内容入库失败 " + ",发布者id=" + model.getZanid() + ",内容 ：" + model.getZanusername());
            DBLog.writeLoseMesage("点赞内容入库失败 " + ",msgid=" + model.getZanid() + ",内容 ：" + model.getZanusername());
        }

        return id;
    }

    /**
     * Same pattern for one comment row; to_pin_lun_id and to_pin_lun_user hold the comment being
     * replied to.
     */
    public long saveComment(CircleCommentModel model){
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        ContentValues values = new ContentValues();
        values.put("pin_lun_id", model.getPinglunid());
        values.put("work_zoom_id", model.getWorkzoomid());
        values.put("to_pin_lun_id", model.getTopinglunid());
        values.put("to_pin_lun_user", model.getTopinglunuser());
        values.put("pn_user_id", model.getPnuserid());
        values.put("pn_user_name", model.getPnusername());
        values.put("pn_user_img", model.getPnuserimg());
        values.put("pn_content", model.getContent());
        values.put("pn_time", model.getPingluntime());
        long id = db.insert("zoom_pin_lun", null, values);
        if (id <= 0){
            Log.i("FriendCircleDao", "评论内容入库失败 " + ",发布者id=" + model.getPinglunid() + ",内容 ：" + model.getContent());
            DBLog.writeLoseMesage("评论内容入库失败 " + ",msgid=" + model.getPinglunid() + ",内容 ：" + model.getContent());
        }

        return id;
    }

    /**
     * Adds one pair with no check for overlap or duplicates; merging is left to resetFromTo and
     * resetFrom.
     */
    public long insertTimePeriod(int from,int to){
        SQLiteDatabase db = helper.getWritableDatabase("csair_ecloud_bgy_2018");
        ContentValues values = new ContentValues();
        values.put("_from", from);
        values.put("_to", to);
        long id = db.insert("zoom_time_period", null, values);
        if (id <= 0){
            Log.i("FriendCircleDao", "园圈时间段入库失败 " + ",from=" + from + ",to ：" + to);
            DBLog.writeLoseMesage("园圈时间段入库失败 " + ",from=" + from + ",to ：" + to);
        }

        return id;
    }

    /**
     * Returns the largest stored _to, or 0 when the table is empty.
     */
    public int getLocalMaxToTime(){
        int to = 0;
        String sql = "select _to from zoom_time_period order by _to desc";
        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        Cursor cursor = db.rawQuery(sql,null);

        if (cursor.moveToFirst()){
            to = getInt(cursor,"_to");
        }
        cursor.close();
        return to;
    }

    /**
     * All _from values as decimal strings, largest first; an empty table gives an empty list.
     */
    public List<String> getLocalFromListTime(){
        List<String> fromList = new ArrayList<>();
        String sql = "select _from from zoom_time_period order by _from desc";
        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        Cursor cursor = db.rawQuery(sql,null);

        while (cursor.moveToNext()){
            fromList.add(getInt(cursor,"_from") + "");
        }
        cursor.close();
        return fromList;
    }

    public List<String> getLocalToListTime(){
        List<String> toList = new ArrayList<>();
        String sql = "select _to from zoom_time_period order by _to desc";
        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        Cursor cursor = db.rawQuery(sql,null);

        while (cursor.moveToNext()){
            toList.add(getInt(cursor,"_to") + "");
        }
        cursor.close();
        return toList;
    }

    /**
     * Finds a pair that ends exactly at to and returns its largest _from. It returns 0 when none
     * matches, so a stored _from of 0 reads the same as no match.
     */
    public int getFromBasisTo(int to){
        int from = 0;
        String sql = "select _from from zoom_time_period where _to = " + to + " order by _from desc";
        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        Cursor cursor = db.rawQuery(sql,null);

        if (cursor.moveToFirst()){
            from = getInt(cursor,"_from");
        }
        cursor.close();
        return from;
    }

    /**
     * Mirror of getFromBasisTo: the largest _to among pairs that start exactly at from, or 0 when
     * none does.
     */
    public int getToBasisFrom(int from){
        int to = 0;
        String sql = "select _to from zoom_time_period where _from = " + from + " order by _to desc";
        SQLiteDatabase db = helper.getReadableDatabase("csair_ecloud_bgy_2018");
        Cursor cursor = db.rawQuery(sql,null);

        if (cursor.moveToFirst()){
            to = getInt(cursor,"_to");
        }
        cursor.close();
        return to;
    }

    /**
     * Joins the span from..to with any stored pair touching either end. Given rows (100,200) and
     * (300,400), resetFromTo(200,300) finds newFrom = 100 and newTo = 400, deletes both rows and
     * inserts (100,400). With only (100,200) stored it inserts (100,300); with neither row it
     * inserts (200,300).
     */
    public void resetFromTo(int from,int to){
        // Both lookups must run before the deletes below, since the deletes remove the very rows
        // they read.
        int newFrom = getFromBasisTo(from);
        int newTo = getToBasisFrom(to);

        // Removes the pair that starts at to, then the pair that ends at from; the merged pair
        // inserted next replaces them.
        helper.getWritableDatabase("csair_ecloud_bgy_2018").delete("zoom_time_period", "_from = ? ", new String[]{String.valueOf(to)});
        helper.getWritableDatabase("csair_ecloud_bgy_2018").delete("zoom_time_period", "_to = ? ", new String[]{String.valueOf(from)});

        if (newFrom == 0 && newTo == 0){
            insertTimePeriod(from,to);
        }else {
            insertTimePeriod(newFrom == 0 ? from : newFrom, newTo == 0 ? to : newTo);
        }

    }

    /**
     * One-sided merge: only a pair starting at to is absorbed. With row (300,400),
     * resetFrom(100,300) deletes it and inserts (100,400). A pair ending at from is left in place.
     */
    public void resetFrom(int from,int to){
        int newTo = getToBasisFrom(to);

        helper.getWritableDatabase("csair_ecloud_bgy_2018").delete("zoom_time_period", "_from = ? ", new String[]{String.valueOf(to)});

        insertTimePeriod(from,newTo == 0 ? to : newTo);

    }

    /**
     * These three helpers resolve the column index by name on every call. getInt and getLong read
     * the column at the cursor's current row, and getString does the same.
     */
    public String getString(Cursor c, String name) {
        return c.getString(c.getColumnIndex(name));
    }

    public int getInt(Cursor c, String name) {
        return c.getInt(c.getColumnIndex(name));
    }

    public long getLong(Cursor c, String name) {
        return c.getLong(c.getColumnIndex(name));
    }
}
