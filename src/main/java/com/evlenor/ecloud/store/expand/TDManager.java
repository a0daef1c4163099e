/*
 * Defines the manager table, which stores a message's header fields and content, and saves one
 * V3Head with its content as a row. The Column constants are shared by the create SQL, the index
 * SQL and saveMsg, so a name change here reaches all three. saveMsg writes through TDBase.dbWrite
 * and so runs inside its transaction.
 */
package com.evlenor.ecloud.store.expand;

import android.content.ContentValues;

import com.evlenor.ecloud.model.V3Head;

public class TDManager extends TDBase {
    interface Column {
        String DB_NAME = "manager";
        String MSG_ID = "msg_id";
        String RECEIVER_ID = "receiver_id"; // 接收者ID
        String RECEIVER_TYPE = "receiver_type"; // 接收者类型
        String SRC_ID = "src_id"; // 消息发送者id
        String SRC_TYPE = "src_type"; // 发送者的类型
        String GROUP_ID = "group_id"; // 若是群会话，群ID
        String CONTENT = "content";
        String TIME = "time";
        String TERMINAL = "terminal"; //终端类型
        String OFFLINE = "offline"; //是否离线消息
        String CMD = "cmd";
        String VERSION = "version"; //协议版本号
    }

    @Override
    String getCreateSQL() {
        // The composite key (msg_id, receiver_id) lets the same message be stored once per
        // receiver, and a repeated pair is rejected.
        return "CREATE TABLE IF NOT EXISTS " + Column.DB_NAME +
                "(" +
                Column.MSG_ID + " INTEGER NOT NULL DEFAULT 0" + "," +
                Column.RECEIVER_ID + " INTEGER NOT NULL DEFAULT 0" + "," +
                Column.RECEIVER_TYPE + " INTEGER NOT NULL DEFAULT 0" + "," +
                Column.SRC_ID + " INTEGER NOT NULL DEFAULT 0" + "," +
                Column.SRC_TYPE + " INTEGER NOT NULL DEFAULT 0" + "," +
                Column.GROUP_ID + " VARCHAR(50)" + "," +
                Column.CONTENT + " TEXT" + "," +
                Column.TIME + " INTEGER NOT NULL DEFAULT 0" + "," +
                Column.TERMINAL + " INTEGER NOT NULL DEFAULT 0" + "," +
                Column.OFFLINE + " INTEGER NOT NULL DEFAULT 0" + "," +
                Column.CMD + " INTEGER NOT NULL DEFAULT 0" + "," +
                Column.VERSION + " INTEGER NOT NULL DEFAULT 0" + "," +
                "  PRIMARY KEY(" + Column.MSG_ID + "," + Column.RECEIVER_ID + ")" +
                ")";
    }

    @Override
    String getDeleteSQL() {
        return getDefaultDropSQL(Column.DB_NAME);
    }

    static String getIndexSQL() {
        // The index covers the same columns as the primary key. It has no IF NOT EXISTS, so it can
        // be created only once; DBOpenHelper.createTable runs it after the table exists.
        return "CREATE INDEX " + Column.DB_NAME + "_index ON " + Column.DB_NAME + "(" + Column.MSG_ID + "," + Column.RECEIVER_ID + ")";
    }

    public static boolean saveMsg(V3Head v3Head, String content) {
        // saveMsg returns true when no row was stored. The flag is a one-element array because the
        // lambda can only capture effectively final locals.
        boolean[] isExist = new boolean[]{true};
        dbWrite(db -> {
            ContentValues contentValues = new ContentValues();
            contentValues.put(Column.MSG_ID, v3Head.getDwMsgID());
            contentValues.put(Column.RECEIVER_ID, v3Head.getDstID());
            contentValues.put(Column.RECEIVER_TYPE, v3Head.getDstType());
            contentValues.put(Column.SRC_ID, v3Head.getSrcID());
            contentValues.put(Column.SRC_TYPE, v3Head.getSrcType());
            contentValues.put(Column.GROUP_ID, v3Head.getAszGroupID());
            contentValues.put(Column.CONTENT, content);
            contentValues.put(Column.TIME, v3Head.getTime());
            contentValues.put(Column.TERMINAL, v3Head.getDstterminal());
            contentValues.put(Column.OFFLINE, v3Head.getOffline());
            contentValues.put(Column.CMD, v3Head.getnCmd());
            contentValues.put(Column.VERSION, v3Head.getnVer());
            // A duplicate (msg_id, receiver_id) makes insertOrThrow throw. dbWrite catches the
            // exception and rolls back, so isExist stays true; any other failure also leaves it
            // true.
            long rowId = db.insertOrThrow(Column.DB_NAME, null, contentValues);
            if (rowId > 0) {
                isExist[0] = false;
            }
        });
        return isExist[0];
    }
}
