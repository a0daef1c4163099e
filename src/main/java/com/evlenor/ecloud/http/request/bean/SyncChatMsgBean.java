/*
 * Declares chat message fields with no accessors, so they are reachable only through reflection.
 * All fields are int except srcmsgid and sendtime, which are Strings.
 */
package com.evlenor.ecloud.http.request.bean;

public class SyncChatMsgBean {
    private int id;
    private int srcuserid;
    private int destuserid;
    private int groupid;
    private int isgroup;
    private String srcmsgid;
    private int msgtype;
    private int msgsize;
    private String sendtime;
    private int message;
    private int filelen;
    private int fileurl;
    private int batchtotal;
    private int batchserial;
    private int terminaltype;
    private int receipt;
    private int insert_time;
    private int update_time;
    private int allreply;
    private int allmsgid;
    private int total;
    private int msgpcflag;
    private int msgmbflag;
}
