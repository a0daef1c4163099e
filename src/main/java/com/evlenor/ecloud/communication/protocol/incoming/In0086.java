/*
 * Decodes a notice of how many offline messages are waiting, a single four-byte count at the start
 * of the body, and passes that count to the messenger's onOfflineMessage.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;

/**
 * 离线消息数量通知
 */
public class In0086 extends IncomingMessage {

    /** 离线消息总数 4位 */
    private int total;

    @Override
    public void messageReceived(ECloudSession session) {
        ECloudMessenger messenger = session.getMessenger();
        messenger.onOfflineMessage(total);
    }

    @Override
    public void decode(byte[] content) {
        super.decode(content);
        int index = 0;
        byte[] _result = new byte[4];
        // Only the first four bytes are read; anything after them in the body is ignored.
        System.arraycopy(this.body, index, _result, 0, _result.length);
        // 离线消息总数
        this.total = bytes4ToInt(_result);
    }
}
