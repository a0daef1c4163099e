/*
 * Decodes a fixed 15-byte reply body into a result code, organisation id, user id, terminal byte
 * and a 2-byte total count, then hands the result, user id and total to the session's messenger as
 * a collection sync response.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;

public class In0207 extends IncomingMessage {
    private int userID;
    /**
     * 组织ID
     */
    private int companyID;
    /**
     * 终端类型
     */
    private int terminal;

    /**
     * 总收藏数
     */
    private int totalNum;
    private int result;

    @Override
    public void messageReceived(ECloudSession session) {
        ECloudMessenger messenger = session.getMessenger();
        messenger.collectionSyncResponse(result,userID,totalNum);
    }

    @Override
    public void decode(byte[] content) {
        super.decode(content);
        // Fields are read back to back: result at 0-3, organisation 4-7, user 8-11, terminal 12,
        // total 13-14; the same 4-byte buffer is reused for every multi-byte read.
        int index = 0;
        byte[] _content = new byte[4];
        System.arraycopy(body, index, _content, 0, 4);
        result = bytes4ToInt(_content);
        index = index+4;

        System.arraycopy(body, index, _content, 0, 4);
        companyID = bytes4ToInt(_content);
        index = index+4;

        System.arraycopy(body, index, _content, 0, 4);
        userID = bytes4ToInt(_content);
        index = index+4;

        terminal = body[index];
        index = index+1;

        System.arraycopy(body, index, _content, 0, 2);
        totalNum = bytes2ToInt(_content);
        index = index+2;

    }
}
