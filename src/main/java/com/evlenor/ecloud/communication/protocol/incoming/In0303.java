/*
 * Decodes a pushed official-account message with the same 51-byte header plus length-prefixed text
 * used by In0302, but with the source id, destination type and offline flag in a different order.
 * After decoding, messageReceived notifies the messenger with the V3Head and text. It then sends
 * an Out0304 acknowledgement built from the same head, length and text, so both steps rely on
 * decode having run.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ByteBufferUtils;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;
import com.evlenor.ecloud.communication.protocol.outgoing.Out0304;
import com.evlenor.ecloud.model.ChatMessage;
import com.evlenor.ecloud.model.V3Head;
import com.evlenor.ecloud.utils.LogUtil;

/**
 * 公众号消息推送
 */
public class In0303 extends IncomingMessage {
    /**
     * 消息内容长度
     */
    private int wMsgLen;

    /**
     * 消息
     */
    private String aszMsg;
    /**
     * 消息头信息
     */
    private V3Head v3Head;

    private ChatMessage chatMsg = null;

    @Override
    public void messageReceived(ECloudSession session) {
        ECloudMessenger messenger = session.getMessenger();
        //通知收到消息，并回复确认
        messenger.v3Notice(v3Head,aszMsg);
        // The acknowledgement carries wMsgLen after clamping, so it can be smaller than the length
        // the server declared.
        Out0304 out0304 = new Out0304(v3Head,wMsgLen,aszMsg);
        session.getMessenger().send(out0304);

    }

    @Override
    public void decode(byte[] content) {
        super.decode(content);
        chatMsg = new ChatMessage();
        // The no-argument decode must run before the logging below, because v3Head is null until
        // it finishes.
        decode();

        LogUtil.e("yjz","protocol============in303============"+v3Head.toString());

        LogUtil.e("yjz","protocol============in303 aszMsg============"+aszMsg);
        LogUtil.e("yjz","protocol============in303 wMsgLen============"+wMsgLen);

    }

    public void decode() {
        // Offsets: destination id 0-3, message id 4-11, destination terminal 12, version 13,
        // command 14-17, time 18-21, source type 22. Unlike In0302, source id is at 23-26,
        // destination type at 27 and offline flag at 28. Group id 29-48, length 49-50 and text
        // from 51 match.
        int index = 0;

        byte[] _desID = new byte[4];
        System.arraycopy(body, index, _desID, 0, _desID.length);
        int desID = bytes4ToInt(_desID);
        index = index + _desID.length;

        byte[] _dwMsgID = new byte[8];
        System.arraycopy(body, index, _dwMsgID, 0, _dwMsgID.length);
        long dwMsgID = ByteBufferUtils.bytes8ToLong(_dwMsgID);
        index = index + _dwMsgID.length;

        byte[] _dstterminal = new byte[1];
        System.arraycopy(body, index, _dstterminal, 0, _dstterminal.length);
        int dstterminal = _dstterminal[0];
        index = index + _dstterminal.length;

        byte[] _nVer = new byte[1];
        System.arraycopy(body, index, _nVer, 0, _nVer.length);
        int nVer = _nVer[0];
        index = index + _nVer.length;

        byte[] _nCmd = new byte[4];
        System.arraycopy(body, index, _nCmd, 0, _nCmd.length);
        int nCmd = bytes4ToInt(_nCmd);
        index = index + _nCmd.length;

        byte[] _t = new byte[4];
        System.arraycopy(body, index, _t, 0, _t.length);
        int time = bytes4ToInt(_t);
        index = index + _t.length;

        byte[] _srcType = new byte[1];
        System.arraycopy(body, index, _srcType, 0, _srcType.length);
        int srcType = _srcType[0];
        index = index + _srcType.length;

        byte[] _srcID = new byte[4];
        System.arraycopy(body, index, _srcID, 0, _srcID.length);
        int srcID = bytes4ToInt(_srcID);
        index = index + _srcID.length;

        byte[] _dstType = new byte[1];
        System.arraycopy(body, index, _dstType, 0, _dstType.length);
        int dstType = _dstType[0];
        index = index + _dstType.length;

        byte[] _offline = new byte[1];
        System.arraycopy(body, index, _offline, 0, _offline.length);
        int offline = _offline[0];
        index = index + _offline.length;

        byte[] _aszGroupID = new byte[20];
        System.arraycopy(body, index, _aszGroupID, 0, _aszGroupID.length);
        String aszGroupID = new String(_aszGroupID).trim();
        index = index + _aszGroupID.length;

        byte[] _wMsgLen = new byte[2];
        System.arraycopy(body, index, _wMsgLen, 0, _wMsgLen.length);
        wMsgLen = bytes2ToInt(_wMsgLen);
        index = index + _wMsgLen.length;
        // Clamping keeps the copy inside body. A declared 100 with 30 bytes left gives 30, and a
        // body ending at offset 51 gives 0 and an empty string.
        wMsgLen = Math.max(0, Math.min(wMsgLen, body.length - index));

        byte[] _aszMsg = new byte[wMsgLen];
        System.arraycopy(body, index, _aszMsg, 0, _aszMsg.length);
        // Like In0302, the text is decoded with the platform charset and not trimmed.
        aszMsg = new String(_aszMsg);


        // A new V3Head is built on each decode, so a reused instance reports only the latest
        // header.
        v3Head  = new V3Head();
        v3Head.setAszGroupID(aszGroupID);
        v3Head.setDstID(desID);
        v3Head.setDstterminal(dstterminal);
        v3Head.setDstType(dstType);
        v3Head.setDwMsgID(dwMsgID);
        v3Head.setnCmd(nCmd);
        v3Head.setSrcID(srcID);
        v3Head.setSrcType(srcType);
        v3Head.setTime(time);
        v3Head.setnVer(nVer);
        v3Head.setOffline(offline);
    }
}
