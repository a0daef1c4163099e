/*
 * Encodes a request with function number 186 for one chat's history list. After the header come
 * the user id, the terminal byte, a two-byte chat count and the timestamp. A tag byte then picks
 * the chat form: a person's id is parsed and written in four bytes, and a group's id string is
 * copied as raw bytes.
 */
package com.evlenor.ecloud.communication.protocol.outgoing;

import com.evlenor.ecloud.communication.protocol.OutgoingMessage;

public class Out0186 extends OutgoingMessage {
    private int myUserId;
    private int terminalType;
    private int num;
    private int dwTimestamp;
    private int chatType;
    private String chatId;


    /**
     * 拉取个人消息历史列表请求
     * @param myUserId 自身的id
     * @param terminalType 1为pc
     * @param chatCount 聊天的人数或者群数
     * @param dwTimestamp 一般为0
     * @param chatType  0个人聊天，1是群聊天
     * @param chatId
     */
    public Out0186(int myUserId,int terminalType,int chatCount,int dwTimestamp,int chatType,String chatId) {
        this.myUserId = myUserId;
        this.terminalType = terminalType;
        this.num = chatCount;
        this.dwTimestamp = dwTimestamp;
        this.chatType = chatType;
        this.chatId = chatId;

        this.functionNo = 186;
    }


    @Override
    public byte[] encode() {
        // The size is 15 plus 50 per chat, so a count of 1 gives 65 bytes; any bytes encode does
        // not write stay zero, as Java zero-fills new arrays.
        this.length = 15 + num * 50;
        content = new byte[length];
        //偏移量
        int offset = 0;

        byte[] nBuf = new byte[4];

        intToBytes2(length, nBuf);
        System.arraycopy(nBuf, 0, content, offset, 2);
        offset += 2;

        intToBytes2(functionNo, nBuf);
        System.arraycopy(nBuf, 0, content, offset, 2);
        offset += 2;

        intToBytes4(transactionId, nBuf);
        System.arraycopy(nBuf, 0, content, offset, 4);
        offset += 4;

        intToBytes4(myUserId, nBuf);
        System.arraycopy(nBuf, 0, content, offset, 4);
        offset += 4;

        content[offset] = (byte)terminalType;
        offset += 1;

        intToBytes2(num, nBuf);
        System.arraycopy(nBuf, 0, content, offset, 2);
        offset += 2;

        intToBytes4(dwTimestamp, nBuf);
        System.arraycopy(nBuf, 0, content, offset, 4);
        offset += 4;

        // chatType 0 selects the person form with tag 1, and any other value selects the group
        // form with tag 2.
        boolean cType = (chatType == 0);
        content[offset] = (cType ? (byte) 1 : (byte) 2);
        offset++;

        if (cType) {
            // Integer.parseInt throws NumberFormatException when a person's chat id is not a
            // decimal integer.
            intToBytes4(Integer.parseInt(chatId), nBuf);
            System.arraycopy(nBuf, 0, content, offset, 4);
            offset += 4;
        } else {
            // getBytes uses the platform default charset, and the offset then moves a fixed 20
            // bytes whatever the encoded length.
            byte[] _aszGroupID = chatId.getBytes();
            System.arraycopy(_aszGroupID, 0, content, offset, _aszGroupID.length);
            offset += 20;
        }
        return content;
    }
}
