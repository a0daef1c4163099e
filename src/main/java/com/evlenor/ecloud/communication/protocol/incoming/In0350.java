/*
 * Decodes a user status change notice from a fixed 318-byte layout into a UserStatusChangeModel,
 * copying each value into both a field and the model. messageReceived passes only the model to the
 * messenger, so decode must run first.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ByteBufferUtils;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;
import com.evlenor.ecloud.model.UserStatusChangeModel;
import com.evlenor.ecloud.utils.LogHelper;

public class In0350 extends IncomingMessage {
    private long messageid;
    private String sysMsgid;
    private int sendTime;
    private byte terminal;
    private byte loginStatus;
    private int srcUserid;
    private int dstUserid;
    private String publicKey;
    private String uuid;

    private UserStatusChangeModel model = new UserStatusChangeModel();
    @Override
    public void messageReceived(ECloudSession session) {
        ECloudMessenger messenger = session.getMessenger();
        LogHelper.test("In0350---messageReceived");
        messenger.userStatusChangeNotice(model);

    }

    @Override
    public void decode(byte[] content) {
        super.decode(content);
        byte[] _content;
        // Offsets: system message id text 0-39, message id 40-47, source user 48-51, destination
        // user 52-55, send time 56-59, terminal 60, login status 61, public key text 62-189, uuid
        // text 190-317.
        int index = 0;

        byte[] sMsgid = new byte[40];
        System.arraycopy(body, index, sMsgid, 0, sMsgid.length);
        // Fixed-width text fields are trimmed, which strips zero padding as well as spaces because
        // trim removes every character up to U+0020.
        sysMsgid = new String(sMsgid).trim();
        model.setSysMsgid(sysMsgid);
        index =index + 40;

        _content = new byte[8];
        System.arraycopy(body, index, _content, 0, _content.length);
        messageid = ByteBufferUtils.bytes8ToLong(_content);
        model.setMessageid(messageid);

        index =index +8;

        _content = new byte[4];
        System.arraycopy(body, index, _content, 0, _content.length);
        srcUserid = ByteBufferUtils.bytes4ToInt(_content);
        model.setSrcUserid(srcUserid);
        index =index +4;

        // The 4-byte buffer is reused for the three int reads; each copy overwrites all four
        // bytes, so no stale data carries over.
        System.arraycopy(body, index, _content, 0, _content.length);
        dstUserid = ByteBufferUtils.bytes4ToInt(_content);
        model.setDstUserid(dstUserid);
        index =index +4;

        System.arraycopy(body, index, _content, 0, _content.length);
        sendTime = ByteBufferUtils.bytes4ToInt(_content);
        model.setSendTime(sendTime);
        index =index +4;

        _content = new byte[1];
        System.arraycopy(body, index, _content,0,1);
        // terminal and loginStatus keep the signed byte as received, so wire values above 127 are
        // negative.
        terminal = _content[0];
        model.setTerminal(terminal);
        index = index+1;

        System.arraycopy(body, index, _content,0,1);
        loginStatus = _content[0];
        model.setLoginStatus(loginStatus);
        index = index+1;

        byte[] _key = new byte[128];
        System.arraycopy(body, index, _key,0,_key.length);
        publicKey = new String(_key).trim();
        model.setPublicKey(publicKey);
        index = index+_key.length;

        byte[] _uuid = new byte[128];
        System.arraycopy(body, index, _uuid,0,_key.length);
        uuid = new String(_uuid).trim();
        model.setUuid(uuid);
    }
}
