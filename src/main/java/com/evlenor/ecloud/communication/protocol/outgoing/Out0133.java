/*
 * Encodes a fixed 22-byte acknowledgement with function number 133 that holds a message id, a user
 * id and a return code. The header fields are copied to the fixed positions 0, 2 and 4, and the
 * body then moves a running offset along from byte 8.
 */
package com.evlenor.ecloud.communication.protocol.outgoing;

import com.evlenor.ecloud.communication.protocol.ByteBufferUtils;
import com.evlenor.ecloud.communication.protocol.OutgoingMessage;

/**
 * 发送确认包
 * | 包长度 | 功能号 | offset | messageID | userID   | RetCode  | 消息存储值
 * | 2 Byte | 2 Byte | 4 Byte | 8 Byte    | 4 Byte   | 2 Byte   |
 */
public final class Out0133 extends OutgoingMessage {

    private long messageid;
    private int userid;
    private int retcode;


    public Out0133(long messageid,int userid,int retcodes){
        this.messageid = messageid;
        this.userid = userid;
        this.retcode = retcodes;

        // 22 = 2 length + 2 function number + 4 transaction id + 8 message id + 4 user id + 2
        // return code.
        this.length = 22;
        this.functionNo = 133;
    }


    @Override
    public byte[] encode() {
        this.content = new byte[this.length];

        byte[] nBuf = new byte[4];

        intToBytes2(this.length, nBuf);
        System.arraycopy(nBuf, 0, this.content, 0, 2);

        intToBytes2(this.functionNo, nBuf);
        System.arraycopy(nBuf, 0, this.content, 2, 2);

        intToBytes4(this.transactionId, nBuf);
        System.arraycopy(nBuf, 0, this.content, 4, 4);

        int nOffset = 8;

        // ByteBufferUtils converts the 64-bit message id, which fills bytes 8 to 15.
        byte[] nBufMsgID = ByteBufferUtils.longToBytes8(this.messageid);
        System.arraycopy(nBufMsgID, 0, this.content, nOffset, 8);
        nOffset += 8;

        intToBytes4(this.userid, nBuf);
        System.arraycopy(nBuf, 0, this.content, nOffset, 4);
        nOffset += 4;

        // The return code gets its own two-byte buffer, so both of its bytes are copied and it
        // ends at byte 22.
        byte[] nBufRetCode = new byte[2];
        intToBytes2(this.retcode, nBufRetCode);
        System.arraycopy(nBufRetCode, 0, this.content, nOffset, 2);

        return this.content;
    }
}
