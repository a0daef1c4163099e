/*
 * Decodes a message-read notice and passes it to onMessageReadNotice. The body holds sender id,
 * receiver id, an 8-byte message id, a 1-byte message type and a 4-byte read time, at offsets 0,
 * 4, 8, 16 and 17. The callback takes them in a different order: sender, receiver, id, type, time.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ByteBufferUtils;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;

/**
 * 消息已读通知
 */
public final class In0075 extends IncomingMessage{
	
	private int msgType;
	private int recverid;
	private int senderid;
	private long msgid;
	private int readtime; //发送发收到读确认的时间戳。
	
	@Override
	public void messageReceived(ECloudSession session){
		ECloudMessenger messenger = session.getMessenger();
		messenger.onMessageReadNotice(senderid, recverid, msgid, msgType, readtime);
	}
	
	@Override
    public void decode(byte[] content){
    	super.decode(content);
    	int index = 0;
    	byte[] s = new byte[4];
    	System.arraycopy(body, index, s, 0, 4);
    	senderid = bytes4ToInt(s);
    	index += 4;
    	byte[] re = new byte[4];
    	System.arraycopy(body, index, re, 0, 4);
    	recverid = bytes4ToInt(re);
    	index += 4;
    	byte[] f = new byte[8];
    	System.arraycopy(body, index, f, 0, 8);
    	msgid = ByteBufferUtils.bytes8ToLong(f);
    	index += 8;
    	byte[] m = new byte[1];
        System.arraycopy(body, index, m, 0, m.length);
        // A signed byte, so values above 127 come out negative.
        msgType = m[0];
        index += m.length;
    	byte[] rt = new byte[4];
    	System.arraycopy(body, index, rt, 0, 4);
    	readtime = bytes4ToInt(rt);
    }
	
}
