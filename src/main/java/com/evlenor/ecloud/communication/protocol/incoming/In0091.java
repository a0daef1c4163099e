/*
 * Decodes a notice that a user has left a group: a four-byte user id, a four-byte creation time
 * and a 20-byte group id at offsets 0, 4 and 8, 28 bytes in all. The three values are forwarded to
 * onQuitGroupNotice in that same order.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;

/**
 * 退出群组通知
 */
public class In0091 extends IncomingMessage {

    /**
     * 用户id(4字节)
     */
    private int userid;
    /**
     * 创建时间(4字节)
     */
    private int createtime;
    /**
     * 群组ID(20位)
     */
    private String groupid;

    @Override
    public void messageReceived(ECloudSession session) {
        ECloudMessenger messenger = session.getMessenger();
        messenger.onQuitGroupNotice(userid, createtime, groupid);
    }

    @Override
    public void decode(byte[] content) {
        super.decode(content);
        int index = 0;
        byte[] _userid = new byte[4];
        System.arraycopy(this.body, index, _userid, 0, _userid.length);
        // 用户id
        this.userid = bytes4ToInt(_userid);
        index += _userid.length;

        byte[] _createtime = new byte[4];
        System.arraycopy(this.body, index, _createtime, 0, _createtime.length);
        // 创建时间
        this.createtime = bytes4ToInt(_createtime);
        index += _createtime.length;

        byte[] _groupid = new byte[20];
        // The id is fixed at 20 bytes; if it is padded with spaces or NULs, trim strips them, so a
        // 12-character id comes back as 12 characters.
        System.arraycopy(this.body, index, _groupid, 0, _groupid.length);
        // 群id
        this.groupid = new String(_groupid).trim();
    }
}
