/*
 * Handles the reply to a group sign-for request. decode reads just a two-byte result, and
 * messageReceived takes the group id from the Out0087 request this reply is paired with, then
 * calls onScreenGroup with both.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;
import com.evlenor.ecloud.communication.protocol.outgoing.Out0087;

/**
 * 签收群组响应(0087)
 */
public class In0088 extends IncomingMessage {

    private int result;

    private String groupid;

    @Override
    public void messageReceived(ECloudSession session) {
        ECloudMessenger messenger = session.getMessenger();
        // The cast requires the paired outgoing message to be an Out0087; decode reads no group
        // id, so the id comes from the request that was sent.
        Out0087 outGoingMessage = (Out0087) this.getOutgoingMessage();
        groupid = outGoingMessage.getGroupid();
        // 通知网络层
        messenger.onScreenGroup(result, groupid);
    }

    @Override
    public void decode(byte[] content) {
        super.decode(content);
        int index = 0;
        byte[] _result = new byte[2];
        System.arraycopy(this.body, index, _result, 0, _result.length);
        // 签收标识
        this.result = bytes2ToInt(_result);
    }
}
