/*
 * Each decoded function model returns one of these integer codes from getFunctionType, and
 * FunctionConfig.toContent switches on the code to pick a preview label. The codes are compared by
 * value, so no two types may share one.
 */
package com.evlenor.ecloud.function;

public interface FunctionModel {

    public final static int REPLY_TO = 1;
    public final static int LOCATION = 2;
    public final static int RED_PACKET = 3;

    public final static int RED_PACKET_ACTION = 4;
    public final static int SECRET = 5;
    public final static int MEETING = 6;

    public final static int BACKLOG = 7;

    public final static int NEWS = 8;
    public final static int NOTICE = 9;
    public final static int PLATFORM = 10;
    public final static int LINKMSG = 11;
    public final static int MERGEMSG = 12;
    public final static int INVITE_GROUP = 13;
    public final static int JOIN_GROUP = 14;



    public  final static  int PLATFORM_LINK = 16;

    int getFunctionType();
}
