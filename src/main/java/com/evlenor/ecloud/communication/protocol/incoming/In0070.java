/*
 * Decodes the reply to a broadcast send: a 4-byte result, then an 8-byte message id.
 * messageReceived forwards the pair to onBroadcastMessageSend, and the message id is read whatever
 * the result is.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ByteBufferUtils;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;

public class In0070 extends IncomingMessage {

	private int result;
	private long messageid;

	@Override
	public void messageReceived(ECloudSession session) {
		// 向人员投放公告解析和广播
		ECloudMessenger messenger = session.getMessenger();
		messenger.onBroadcastMessageSend(result, messageid);
	}

	@Override
	public void decode(byte[] content) {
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
