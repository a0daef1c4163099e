/*
 * Parses an acknowledgement that carries a message id, a result code and a user id. On receipt it
 * only records the result through the test log and the lost-message database log, and it passes
 * nothing to the messenger.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import com.evlenor.ecloud.communication.protocol.ByteBufferUtils;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.LogHelper;

public class In0116 extends IncomingMessage{
	

	private long messageid;
	private int result;
	private int userid;

	@Override
	public void messageReceived(ECloudSession session) {
		LogHelper.test("In0116---result="+result);
		DBLog.writeLoseMesage("In0116---result="+result);
	}

	@Override
	public void decode(byte[] content) {
		
		super.decode(content);
		
		// The layout is fixed: bytes 0–7 hold the message id, 8–11 the result and 12–15 the user
		// id, so body needs at least 16 bytes or arraycopy throws IndexOutOfBoundsException.
		int curIndex = 0;
		
		byte[] messageidBuff = new byte[8];
		System.arraycopy(body, curIndex, messageidBuff, 0, 8);
		messageid = ByteBufferUtils.bytes8ToLong(messageidBuff);
		curIndex+=8;
		
		byte[] resultBuff = new byte[4];
		System.arraycopy(body, curIndex, resultBuff, 0, 4);
		result =  bytes4ToInt(resultBuff);
		curIndex += 4;
		
		byte[] userBuff = new byte[4];
		System.arraycopy(body, curIndex, userBuff, 0, 4);
		userid = bytes4ToInt(userBuff);
		
		LogHelper.test("msgid="+messageid+",result="+result+",userid="+userid);
	}
	
}
