/*
 * Encodes a fixed 22-byte friend-list pull with function number 190, following the table above.
 * Only the company and user ids come from the caller; encode itself fills in terminal 1, PC_color
 * 0 and the request time.
 */
package com.evlenor.ecloud.communication.protocol.outgoing;

import com.evlenor.ecloud.communication.protocol.OutgoingMessage;

/**
 * 好友列表拉取请求
 * 包长度   |   功能号    |   offset   |   CompanyID    |  UserID   |   Terminal   |   PC_color | Req_time
 * 2 Byte      2 Byte        4 Byte        4 Byte          4 Byte       1 Byte      1 Byte       4 Byte
 */
public class Out0190 extends OutgoingMessage{
    private int companyID;
    private int userID;

    public Out0190(int companyID, int userID){
        this.functionNo = 190;
        this.companyID = companyID;
        this.userID = userID;
    }

    @Override
    public byte[] encode() {

        this.length = 22;
        this.content = new byte[length];

        int offset = 0;

        byte[] nBuf = new byte[4];

        this.intToBytes2(this.length, nBuf);
        System.arraycopy(nBuf, 0, this.content, offset, 2);
        offset += 2;

        this.intToBytes2(this.functionNo, nBuf);
        System.arraycopy(nBuf, 0, this.content, offset, 2);
        offset += 2;

        this.intToBytes4(this.transactionId, nBuf);
        System.arraycopy(nBuf, 0, this.content, offset, 4);
        offset += 4;

        this.intToBytes4(this.companyID, nBuf);
        System.arraycopy(nBuf, 0, this.content, offset, 4);
        offset += 4;

        this.intToBytes4(this.userID, nBuf);
        System.arraycopy(nBuf, 0, this.content, offset, 4);
        offset += 4;

        // The terminal byte is 1 for every instance.
        content[offset] = 1;
        offset++;

        content[offset] = 0;//PC_color
        offset++;

        // The request time is the current Unix time in seconds, from milliseconds divided by 1000
        // and cast to int. It is computed on each encode call, so encoding the same object again
        // sends a later value.
        int seconds = (int) (System.currentTimeMillis()/1000);
        intToBytes4(seconds,nBuf);
        System.arraycopy(nBuf,0,content,offset,4);
        offset += 4;


        return this.content;
    }
}
