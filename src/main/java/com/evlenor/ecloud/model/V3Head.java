/*
 * Holds the header fields of a version-3 protocol message: destination id and terminal, protocol
 * version and command, send time, source type and id, group id and an offline marker. Values the
 * field docs describe as BYTE or DWORD are kept in Java ints, and the message id is a long.
 * toString prints every field in declaration order for logging.
 */
package com.evlenor.ecloud.model;

/**
 * consts_ver3.h
 */

public class V3Head {
    /**
     * 接收方帐号ID(全是DWORD)
     */
    private int dstID;
    /**
     * （不用）
     */
    private long dwMsgID;
    /**
     * 接收方终端 (BYTE)
     */
    private int dstterminal;
    /**
     * 协议版本
     */
    private int nVer;
    /**
     * 协议号
     */
    private int nCmd;
    /**
     * 发送时刻
     */
    private int time;
    /**
     * 谁（BYTE）
     */
    private int srcType;
    /**
     * AIM A号码用户ID(全是DWORD)
     */
    private int srcID;
    /**
     * （不用）
     */
    private int dstType;
    /**
     * 群id号
     */
    private String aszGroupID;
    /**
     * 是否离线消息
     */
    private int offline;

    /**
     * dstID and srcID hold DWORD values in an int, so an id at or above 2147483648 comes back
     * negative: 0x80000000 reads as -2147483648.
     */
    public int getDstID() {
        return dstID;
    }

    public void setDstID(final int dstID) {
        this.dstID = dstID;
    }

    /**
     * The only long here, so a 32-bit unsigned value such as 4294967295 stays positive, where an
     * int holding the same bits reads -1.
     */
    public long getDwMsgID() {
        return dwMsgID;
    }

    public void setDwMsgID(final long dwMsgID) {
        this.dwMsgID = dwMsgID;
    }

    public int getDstterminal() {
        return dstterminal;
    }

    /**
     * Accepts any int; nothing narrows it back to the single byte the field doc describes.
     */
    public void setDstterminal(final int dstterminal) {
        this.dstterminal = dstterminal;
    }

    public int getnVer() {
        return nVer;
    }

    public void setnVer(final int nVer) {
        this.nVer = nVer;
    }

    public int getnCmd() {
        return nCmd;
    }

    public void setnCmd(final int nCmd) {
        this.nCmd = nCmd;
    }

    public int getTime() {
        return time;
    }

    public void setTime(final int time) {
        this.time = time;
    }

    public int getSrcType() {
        return srcType;
    }

    public void setSrcType(final int srcType) {
        this.srcType = srcType;
    }

    public int getSrcID() {
        return srcID;
    }

    public void setSrcID(final int srcID) {
        this.srcID = srcID;
    }

    public int getDstType() {
        return dstType;
    }

    public void setDstType(final int dstType) {
        this.dstType = dstType;
    }

    /**
     * The group id is a String, unlike the int user ids, so compare it with equals rather than ==.
     */
    public String getAszGroupID() {
        return aszGroupID;
    }

    public void setAszGroupID(final String aszGroupID) {
        this.aszGroupID = aszGroupID;
    }

    public int getOffline() {
        return offline;
    }

    /**
     * Any int is stored; nothing limits the offline value to 0 or 1.
     */
    public void setOffline(final int offline) {
        this.offline = offline;
    }

    /**
     * Writes the fields in declaration order on one line; aszGroupID is wrapped in single quotes,
     * so a null group id prints as 'null'.
     */
    @Override public String toString() {

        return "V3Head{" +
               "dstID=" + dstID +
               ", dwMsgID=" + dwMsgID +
               ", dstterminal=" + dstterminal +
               ", nVer=" + nVer +
               ", nCmd=" + nCmd +
               ", time=" + time +
               ", srcType=" + srcType +
               ", srcID=" + srcID +
               ", dstType=" + dstType +
               ", aszGroupID='" + aszGroupID + '\'' +//群组id
               ", offline='" + offline + '\'' +
               '}';
    }


}
