/*
 * Decodes a fixed-group dissolution notice and passes its three values to the session's messenger.
 * The body starts with a 4-byte id, a 4-byte time and a 20-byte group id. decode must run before
 * messageReceived, which only forwards the fields decode set.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;

/**
 * 固定群解散通知
 */
public class In0137 extends IncomingMessage {

    private int deleteId;
    private int deleteTime;
    private String groupId;

    public In0137() {

    }


    @Override
    public void messageReceived(ECloudSession session) {
        ECloudMessenger messenger = session.getMessenger();
        messenger.onFixedGroupDelete(deleteId,deleteTime,groupId);
    }

    @Override
    public void decode(byte[] content) {
        // Called first because the offsets below count from the start of body.
        super.decode(content);
        int index = 0;
        byte[] data = new byte[4];
        System.arraycopy(body, index, data, 0, data.length);
        deleteId = bytes4ToInt(data);
        index+=data.length;

        data = new byte[4];
        System.arraycopy(body, index, data, 0, data.length);
        deleteTime = bytes4ToInt(data);
        index+=data.length;

        data = new byte[20];
        System.arraycopy(body, index, data, 0, data.length);
        // trim drops the fixed-width padding. A 20-byte field holding "G7" followed by 18 zero
        // bytes yields "G7", since zero bytes are below the space character that trim cuts.
        groupId = (new String(data)).trim();
        index+=data.length;

    }
}
