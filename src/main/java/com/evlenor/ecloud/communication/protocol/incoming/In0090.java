/*
 * Decodes the reply to a quit-group request, a two-byte result followed by a 20-byte group id, 22
 * bytes in all, and forwards both to onQuitGroup.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;

/**
 * 退出群组响应
 */
public class In0090 extends IncomingMessage {

    /**
     * 签收标识(2位) 0：退出群组成功 非0:退出群组失败，参见错误码
     */
    private int result;
    /**
     * 群组ID(20位)
     */
    private String groupid;

    @Override
    public void messageReceived(ECloudSession session) {
        ECloudMessenger messenger = session.getMessenger();
        messenger.onQuitGroup(result, groupid);
    }

    @Override
    public void decode(byte[] content) {
        super.decode(content);
        int index = 0;
        byte[] _result = new byte[2];
        System.arraycopy(this.body, index, _result, 0, _result.length);
        // 签收标识(2位)
        this.result = bytes2ToInt(_result);
        // The group id starts at offset 2, right after the result, so a body shorter than 22 bytes
        // makes arraycopy throw.
        index += _result.length;

        byte[] _groupid = new byte[20];
        // new String uses the platform default charset, and String.trim removes every character at
        // or below U+0020, so space or NUL padding of the fixed field is dropped.
        System.arraycopy(this.body, index, _groupid, 0, _groupid.length);
        // 群id
        this.groupid = new String(_groupid).trim();
    }
}
