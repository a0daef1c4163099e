/*
 * Encodes a fixed 22-byte message with function number 175. Its fields are length, function
 * number, transaction id, user id, company id, a terminal byte fixed at 1, a one-byte type, and a
 * timestamp. The constructor stores the values, and encode sets the length and writes them with a
 * running offset.
 */
package com.evlenor.ecloud.communication.protocol.outgoing;

import com.evlenor.ecloud.communication.protocol.OutgoingMessage;

public class Out0175 extends OutgoingMessage {
    private int userid;
    private int companyid;
    private int type;
    private int timestamp;

    /**
     * [构造函数] 构造消息
     * @param userid
     * @param companyid
     * @param type ：正向1，反向0
     */
    public Out0175(int userid,int companyid,int type,int timestamp){
        this.userid = userid;
        this.companyid = companyid;
        this.type = type;
        this.timestamp = timestamp;
        this.functionNo = 175;
    }

    @Override
    public byte[] encode() {
        this.length = 22;
        this.content = new byte[length];

        int offset = 0;

        byte[] nBuf = new byte[4];

        intToBytes2(this.length,nBuf);
        System.arraycopy(nBuf,0,this.content,offset,2);
        offset += 2;

        intToBytes2(this.functionNo,nBuf);
        System.arraycopy(nBuf,0,this.content,offset,2);
        offset += 2;

        intToBytes4(this.transactionId,nBuf);
        System.arraycopy(nBuf,0,this.content,offset,4);
        offset += 4;

        intToBytes4(this.userid,nBuf);
        System.arraycopy(nBuf,0,this.content,offset,4);
        offset += 4;

        intToBytes4(this.companyid,nBuf);
        System.arraycopy(nBuf,0,this.content,offset,4);
        offset += 4;

        // The terminal byte is always 1, and the caller's type follows it in a byte of its own.
        content[offset] = (byte) 1;
        offset ++;

        // The cast keeps only the low eight bits of type.
        content[offset] = (byte)this.type;
        offset ++;

        // The timestamp occupies the last four bytes, offsets 18 to 21.
        intToBytes4(this.timestamp,nBuf);
        System.arraycopy(nBuf,0,content,offset,4);

        return this.content;
    }
}
