/*
 * Encodes a fixed 17-byte message with function number 193 that carries a user id and a timestamp,
 * laid out as in the constructor's table, with a terminal byte at the end.
 */
package com.evlenor.ecloud.communication.protocol.outgoing;

import com.evlenor.ecloud.communication.protocol.OutgoingMessage;

public class Out0193 extends OutgoingMessage {
    private int userID;
    private int timeStamp;

    /**
     * [构造函数] 构造消息
     * 包长度 | 功能号| transactionNo | userID   | timeStamp | cTerminal  |
     * 2 Byte | 2 Byte|   4 Byte      | 4 Byte   | 4 Byte    |  1 Byte    |
     * @param userID
     * @param timeStamp
     */
    public Out0193(int userID, int timeStamp) {
        this.functionNo = 193;

        this.userID = userID;
        this.timeStamp = timeStamp;
    }

    @Override
    public byte[] encode() {
        // 17 = 2+2+4+4+4+1, and the length is set here in encode rather than in the constructor.
        this.length = 17;
        this.content = new byte[length];

        int offset = 0;
        byte[] nBuf = new byte[4];

        intToBytes2(this.length, nBuf);
        System.arraycopy(nBuf, 0, content, offset, 2);
        offset += 2;

        intToBytes2(this.functionNo, nBuf);
        System.arraycopy(nBuf, 0, content, offset, 2);
        offset += 2;

        intToBytes4(this.transactionId, nBuf);
        System.arraycopy(nBuf, 0, content, offset, 4);
        offset += 4;

        intToBytes4(this.userID, nBuf);
        System.arraycopy(nBuf, 0, content, offset, 4);
        offset += 4;

        intToBytes4(this.timeStamp,nBuf);
        System.arraycopy(nBuf, 0, content,offset, 4);
        offset += 4;

        // Unlike the 21-byte siblings, this message puts the terminal byte last, after the
        // timestamp, and it is always 1.
        content[offset] = 1;
        offset += 1;

        return this.content;
    }
}
