/*
 * Decodes a 14-byte reply to a collect or uncollect request and passes its result code, user id
 * and operation type to the session's messenger.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;

/**
 * 收藏与取消收藏  请求回复
 */
public class In0209 extends IncomingMessage{
    private int userID;
    /**
     * 组织ID
     */
    private int companyID;
    /**
     * 终端类型
     */
    private int terminal;

    private int result;
    /**
     * 操作类型
     */
    private int operateType;



    @Override
    public void messageReceived(ECloudSession session) {
        ECloudMessenger messenger = session.getMessenger();
        messenger.collectionModResponse(result,userID,operateType);
    }

    @Override
    public void decode(byte[] content) {
        super.decode(content);
        // Layout: result 0-3, organisation 4-7, user 8-11, terminal 12, operation type 13.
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

        // Single bytes are read as signed Java bytes, so a wire value of 200 becomes -56 here and
        // in operateType.
        terminal = body[index];
        index = index+1;

        operateType = body[index];
        index = index+1;
    }

}
