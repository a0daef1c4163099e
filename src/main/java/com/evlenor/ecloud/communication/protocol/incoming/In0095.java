/*
 * Decodes a notice that a user's profile entry was edited. The body holds a four-byte contact id,
 * a one-byte content type, a one-byte length and then that many bytes of new value, and all three
 * fields go to onUserInfoEditNotice.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;

/**
 * 用户编辑信息通知
 */
public class In0095 extends IncomingMessage {

    /**
     * 编辑的用户id
     */
    private int contactid;

    /**
     * 编辑的内容类型
     */
    private int type;

    /**
     * 编辑结果
     */
    private String value;

    @Override
    public void messageReceived(ECloudSession session) {
        ECloudMessenger messenger = session.getMessenger();
        messenger.onUserInfoEditNotice(contactid, type, value);
    }

    @Override
    public void decode(byte[] content) {
        super.decode(content);
        int index = 0;
        byte[] _userid = new byte[4];
        System.arraycopy(this.body, index, _userid, 0, _userid.length);
        // 编辑的contactid
        this.contactid = bytes4ToInt(_userid);
        index += _userid.length;

        byte[] _type = new byte[1];
        // The type is taken from a signed byte, so raw values above 127 arrive as negative
        // numbers.
        System.arraycopy(this.body, index, _type, 0, _type.length);
        // 编辑的内容类型
        this.type = _type[0];
        index += _type.length;

        byte[] _len = new byte[1];
        System.arraycopy(this.body, index, _len, 0, _len.length);
        // Masking with 0xFF reads the length as unsigned, 0 to 255, so a byte of 0xC8 gives 200
        // rather than -56.
        int len = _len[0] & 0xFF;

        index += _len.length;
        // The length is clamped to the bytes actually left after offset 6. A declared 200 in a
        // 40-byte body reads only 34 bytes, and a body that ends at offset 6 gives an empty value
        // instead of an exception.
        len = Math.max(0, Math.min(len, this.body.length - index));

        byte[] _value = new byte[len];
        System.arraycopy(this.body, index, _value, 0, _value.length);
        // 编辑结果
        this.value = new String(_value).trim();
    }
}
