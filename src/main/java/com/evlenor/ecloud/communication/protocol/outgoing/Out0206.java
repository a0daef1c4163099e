/*
 * Encodes a message with function number 206 into a 25-byte buffer. The fields are length,
 * function number, transaction id, company id, user id, a terminal byte and a timestamp, written
 * in that order with a running offset.
 */
package com.evlenor.ecloud.communication.protocol.outgoing;

import com.evlenor.ecloud.communication.protocol.OutgoingMessage;

public class Out0206 extends OutgoingMessage {
    private int userID;
    private int companyID;
    private int timestamps;
    private int terminal;

    /**
     * [构造函数] 构造消息
     * @param userID
     * @param companyID
     * @param timeStamp
     */
    public Out0206(int userID,int companyID,int timeStamp) {
        this.functionNo = 206;
        this.userID = userID;
        this.companyID = companyID;
        this.timestamps = timeStamp;
        // Terminal is fixed at 1 for every instance and is not a constructor argument.
        this.terminal = 1;
    }

    @Override
    public byte[] encode() {
        this.length = 25;
        content = new byte[length];

        int offset = 0;

        byte[] nBuf = new byte[4];

        intToBytes2(this.length, nBuf);
        System.arraycopy(nBuf,0,content,offset,2);
        offset += 2;

        intToBytes2(this.functionNo,nBuf);
        System.arraycopy(nBuf,0,content,offset,2);
        offset += 2;

        intToBytes4(this.transactionId,nBuf);
        System.arraycopy(nBuf,0,content,offset,4);
        offset += 4;

        // The company id is written before the user id, the reverse of the order the constructor
        // takes them.
        intToBytes4(this.companyID,nBuf);
        System.arraycopy(nBuf,0,content,offset,4);
        offset += 4;

        intToBytes4(this.userID,nBuf);
        System.arraycopy(nBuf,0,content,offset,4);
        offset += 4;

        byte[] bLoginType = new byte[1];
        // The cast keeps the low eight bits of terminal.
        bLoginType[0] = (byte)this.terminal;
        System.arraycopy(bLoginType, 0, content,offset, 1);
        offset += 1;

        // The timestamp follows the terminal byte, starting at offset 17.
        intToBytes4(this.timestamps,nBuf);
        System.arraycopy(nBuf, 0, content, offset, 4);
        offset+=4;

        return this.content;
    }
}
