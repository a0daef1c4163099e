/*
 * Decodes a send acknowledgement for a chat message: a 4-byte result followed by an 8-byte message
 * id. messageReceived logs both values. When result is nonzero it also writes a separate
 * lost-message log entry, and it always reports the pair to the messenger through
 * onChatMessageSent.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ByteBufferUtils;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.LogHelper;

public final class In0062 extends IncomingMessage{
	
	private int result;
	private long messageid;
	
	@Override
	public void messageReceived(ECloudSession session){
		ECloudMessenger messenger = session.getMessenger();
		LogHelper.test("In0062"+String.format("收到发送应答messageid=%s, result=%d", messageid, result));
		if(result != 0){
			//如果result !=0 ,说明消息发送失败，需要单独记录日志
			DBLog.writeLoseMesage(String.format("收到发送应答messageid=%s, result=%s", messageid, result));
		}
		// The messenger is told about failures too, with the nonzero result passed along.
		messenger.onChatMessageSent(result, messageid);
	}
	
	@Override
    public void decode(byte[] content){
    	super.decode(content);
    	int index = 0;
    	
    	byte[] r = new byte[4];
    	System.arraycopy(body, index, r, 0, 4);
    	result = bytes4ToInt(r);
    	index += 4;
        
    	byte[] m = new byte[8];
    	System.arraycopy(body, index, m, 0, 8);
    	messageid = ByteBufferUtils.bytes8ToLong(m);
    }
	
}
