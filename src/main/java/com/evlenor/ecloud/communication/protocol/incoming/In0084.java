/*
 * Decodes a server time notice made of a four-byte serial number at offset 0 and a four-byte
 * server time at offset 4, and hands both to the messenger's onServTime when the session delivers
 * the message. decode must run first, since messageReceived only reads the fields it sets.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;

/**
 * 服务器时间通知
 */
public class In0084 extends IncomingMessage {
    /** 流水号 4位 */
    private int serial;
    /** 服务器时间 4位 */
    private int servtime;

    @Override
    public void messageReceived(ECloudSession session) {
        ECloudMessenger messenger = session.getMessenger();
        messenger.onServTime(serial, servtime);
    }

    @Override
    public void decode(byte[] content) {
        super.decode(content);
        int index = 0;
        byte[] parameter = new byte[4];
        System.arraycopy(this.body, index, parameter, 0, parameter.length);
        // 流水号
        this.serial = bytes4ToInt(parameter);

        // The same four-byte buffer is reused for the second value; each copy overwrites all four
        // bytes, so no byte of the serial is left in the time.
        index +=parameter.length;
        System.arraycopy(this.body, index, parameter, 0, parameter.length);
        // 服务器时间
        this.servtime = bytes4ToInt(parameter);
    }
}
