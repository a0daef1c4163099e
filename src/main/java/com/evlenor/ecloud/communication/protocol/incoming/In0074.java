/*
 * Decodes the reply to a message-read report: a 4-byte result, sender id, receiver id and an
 * 8-byte message id, in that order. messageReceived logs the result and message id and passes only
 * those two to onMessageReadSend. The sender and receiver ids are decoded into fields but go to no
 * callback.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ByteBufferUtils;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;
import com.evlenor.ecloud.utils.LogHelper;

public final class In0074 extends IncomingMessage{
	
	private int recverid;
	private int result;
	private int senderid;
	private long msgid;
	
	
	@Override
	public void messageReceived(ECloudSession session){
		ECloudMessenger messenger = session.getMessenger();
		LogHelper.test("In0074---result="+result+",msgid="+msgid);
		messenger.onMessageReadSend(result, msgid);
	}
	
	@Override
    public void decode(byte[] content){
    	super.decode(content);
    	int index = 0;
    	byte[] r = new byte[4];
    	System.arraycopy(body, index, r, 0, 4);
    	result = bytes4ToInt(r);
    	index += 4;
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
    }
}
