/*
 * Decodes a notice carrying the 4-byte number of a disabled user. It forwards the number to the
 * messenger's forbidden callback, then records the event in the loss-message database log.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;
import com.evlenor.ecloud.utils.DBLog;

/**
 * 服务器停用通知
 */
public class In0185 extends IncomingMessage {

    private int userid;//被停用的用户号码

    public In0185() {

    }


    @Override
    public void messageReceived(ECloudSession session) {
        ECloudMessenger messenger = session.getMessenger();
        // The callback runs before the log write, so if the callback throws, no log entry is
        // written.
        messenger.onForbidden(userid);
        DBLog.writeLoseMesage("In0185:收到禁用通知");
    }

    @Override
    public void decode(byte[] b) {
        super.decode(b);
        byte[] data = new byte[4];
        int index = 0;

        System.arraycopy(body, index, data, 0, data.length);
        userid = bytes4ToInt(data);
        index += data.length;
    }

}
