/*
 * Encodes a fixed 21-byte message with function number 119. Its layout is length, function number,
 * transaction id, user id, company id, a one-byte login type, then a timestamp. The constructor
 * sets every value and encode writes them in that order into a new array, moving a running offset
 * along.
 */
package com.evlenor.ecloud.communication.protocol.outgoing;

import com.evlenor.ecloud.communication.protocol.OutgoingMessage;

public class Out0119 extends OutgoingMessage {
    private int userid;
    private int companyid;
    private int logintype;
    private int timestamp;

    /**
     * [构造函数] 构造消息
     *
     */
    public Out0119(int userid,int companyid,int timestamp){

        this.functionNo = 119;
        this.length = 21;
        // The login type is hard-coded to 1 rather than taken from the caller.
        this.logintype = 1;
        this.userid = userid;
        this.companyid = companyid;
        this.timestamp = timestamp;
    }

    /**
     * 编码
     *
     * @return byte[]
     */
    @Override
    public byte[] encode() {

        int offset = 0;

        byte[] nBuf = new byte[4];

        this.content = new byte[this.length];


        intToBytes2(this.length, nBuf);
        System.arraycopy(nBuf, 0, this.content, offset, 2);
        offset += 2;

        intToBytes2(this.functionNo, nBuf);
        System.arraycopy(nBuf, 0, this.content, offset, 2);
        offset += 2;

        intToBytes4(this.transactionId, nBuf);
        System.arraycopy(nBuf, 0, this.content, offset, 4);
        offset += 4;


        intToBytes4(this.userid, nBuf);
        System.arraycopy(nBuf, 0, this.content, offset, 4);
        offset += 4;


        intToBytes4(this.companyid, nBuf);
        System.arraycopy(nBuf, 0, this.content, offset, 4);
        offset += 4;


        // Only the low eight bits of logintype survive the cast into this single byte.
        byte[] bLoginType = new byte[1];
        bLoginType[0] = (byte)this.logintype;
        System.arraycopy(bLoginType, 0, this.content, offset, 1);
        offset += 1;

        // The last four bytes, offsets 17 to 20, hold the timestamp, which fills the 21-byte
        // buffer exactly.
        intToBytes4(this.timestamp, nBuf);
        System.arraycopy(nBuf, 0, this.content, offset, 4);

        return this.content;
    }
}
