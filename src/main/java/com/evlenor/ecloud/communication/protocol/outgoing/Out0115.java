/*
 * Encodes a fixed 16-byte message with function number 115 that carries a user id and a count. The
 * fields go in the order of the table below. encode builds a new content array on each call, and
 * it logs the encoded values through LogHelper.test before returning the array.
 */
package com.evlenor.ecloud.communication.protocol.outgoing;

import com.evlenor.ecloud.communication.protocol.ByteBufferUtils;
import com.evlenor.ecloud.communication.protocol.OutgoingMessage;
import com.evlenor.ecloud.utils.LogHelper;

/**
 * 联系人个数包
 * -----------------------------------------------
 * |项目 | 包长度 | 功能号 | offset | userID | 联系人个数 |
 * |大小 | 2 Byte | 2 Byte | 4 Byte | 4 Byte | 4 Byte     |
 * |值   | 16    | 115    |        |        |            |
 * -----------------------------------------------
 */
public class Out0115 extends OutgoingMessage {

    private int msgcount;
    private int userId;

    /**
     * 构造函数
     * @param msgcount
     * @param userId
     *
     **/
    public Out0115(int msgcount, int userId){

        this.msgcount = msgcount;
        this.userId = userId;

        // Only the function number is fixed here; the length is assigned inside encode.
        functionNo = 115;
    }

    /**
     * 编码
     * @return byte[]
     **/
    @Override
    public byte[] encode() {

        this.length = 16;

        this.content = new byte[this.length];

        byte[] nBuf = new byte[4];

        int offset = 0;

        // The length and the function number each use the first two bytes that intToBytes2 leaves
        // in the four-byte scratch buffer.
        intToBytes2(this.length,nBuf);
        System.arraycopy(nBuf, 0, this.content, offset, 2);
        offset += 2;

        intToBytes2(this.functionNo,nBuf);
        System.arraycopy(nBuf, 0, this.content, offset, 2);
        offset += 2;

        // transactionId is the inherited field, read when encode runs, so its value at that moment
        // is what gets sent.
        intToBytes4(this.transactionId, nBuf);
        System.arraycopy(nBuf, 0, this.content, offset, 4);
        offset += 4;

        // From here ByteBufferUtils returns an array that replaces nBuf, and the copy takes that
        // array's whole length.
        nBuf = ByteBufferUtils.intToBytes4(userId);
        System.arraycopy(nBuf, 0, this.content, offset, nBuf.length);
        offset += 4;

        // The count goes last, filling bytes 12 to 15 of the 16-byte buffer.
        nBuf = ByteBufferUtils.intToBytes4(msgcount);
        System.arraycopy(nBuf, 0, this.content, offset, nBuf.length);

        //for Test
        LogHelper.test("length="+length+",functionNo="+functionNo+",transactionId="+transactionId+",userId="+userId+",msgcount="+msgcount);

        return this.content;
    }

}
