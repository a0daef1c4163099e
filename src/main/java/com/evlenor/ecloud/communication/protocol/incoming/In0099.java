/*
 * Decodes a company's last-update stamps: five consecutive four-byte values at offsets 0, 4, 8, 12
 * and 16, the company id and then four timestamps. They are passed unchanged, in the same order,
 * to onCompLastTimeNotice.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;

/**
 * 接收机构数据表最后更新时间
 */
public final class In0099 extends IncomingMessage {


    private int compid;

    private int dtimestamp;

    private int dutimestamp;

    private int utimestamp;

    private int vgutimestamp;

    @Override
    public void messageReceived(ECloudSession session) {
        ECloudMessenger messenger = session.getMessenger();
        messenger.onCompLastTimeNotice(compid, dtimestamp, dutimestamp, utimestamp, vgutimestamp);
    }

    @Override
    public void decode(byte[] content) {
        super.decode(content);
        int index = 0;
        byte[] _userid = new byte[4];
        System.arraycopy(this.body, index, _userid, 0, 4);
        // 机构id
        this.compid = bytes4ToInt(_userid);
        index += 4;

        // The buffer named _userid is reused for every field; each copy fills all four bytes, so
        // no earlier value leaks into the next.
        System.arraycopy(this.body, index, _userid, 0, 4);
        this.dtimestamp = bytes4ToInt(_userid);
        index += 4;

        System.arraycopy(this.body, index, _userid, 0, 4);
        this.dutimestamp = bytes4ToInt(_userid);
        index += 4;

        System.arraycopy(this.body, index, _userid, 0, 4);
        this.utimestamp = bytes4ToInt(_userid);
        index += 4;

        System.arraycopy(this.body, index, _userid, 0, 4);
        // The last value ends at offset 20, so a body shorter than 20 bytes makes arraycopy throw.
        this.vgutimestamp = bytes4ToInt(_userid);

    }
}
