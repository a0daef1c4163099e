/*
 * Decodes a roaming-data notice and passes the type and the id set to the messenger. After
 * skipping 5 bytes it reads a one-byte type and a 2-byte count. It then reads up to that many
 * 4-byte ids into a set.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;

import java.util.HashSet;

/**
 * 漫游数据通知
 */
public class In0176 extends IncomingMessage {

    //类型
    private int type;
    /**
     * A set, so an id repeated on the wire is kept once.
     */
    private HashSet<Integer> idList;

    public In0176() {
        idList = new HashSet<Integer>();
    }

    @Override
    public void messageReceived(ECloudSession session) {
        ECloudMessenger messenger = session.getMessenger();
        messenger.onRoamData(type, idList);
    }

    @Override
    public void decode(byte[] b) {
        super.decode(b);
        int index = 0;
        byte[] data = new byte[4];
        // Only the buffer's length is used here; index moves past the first 4 bytes without
        // reading them.
        index += data.length;

        index += 1;// 跳过1字节

        type = body[index];
        index += 1;

        System.arraycopy(body, index, data, 0, 2);
        int sum = bytes2ToInt(data);
        index += 2;

        // Stops early when the next 4-byte id would run past the end of body, so the set can hold
        // fewer than sum ids.
        for (int i = 0; i < sum && index + 4 <= body.length; i++) {
            data = new byte[4];
            System.arraycopy(body, index, data, 0, data.length);
            int id = bytes4ToInt(data);
            idList.add(id);
            index += data.length;
        }
    }
}
