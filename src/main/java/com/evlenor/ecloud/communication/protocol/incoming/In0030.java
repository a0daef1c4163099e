/*
 * Handles the reply to a profile edit: decode reads a 4-byte big-endian result, and
 * messageReceived reports it with the type and content of the original request.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;
import com.evlenor.ecloud.communication.protocol.outgoing.Out0029;

/**
 * 编辑自己资料(0029)协议返回包(0030)
 * 
 * @file： In0030.java
 *
 */

public final class In0030 extends IncomingMessage {
	private int result;

	@Override
	public void messageReceived(ECloudSession session) {
		// Depends on ECloudSession having attached the Out0029 sent under the same transaction ID.
		Out0029 out0029 = (Out0029) getOutgoingMessage();
		ECloudMessenger messenger = session.getMessenger();

		messenger.onUserInfoEdit(result, out0029.getType(), out0029.getMessage());
	}

	@Override
	public void decode(byte[] content) {
		super.decode(content);
		int index = 0;
		byte[] _result = new byte[4];
		System.arraycopy(body, index, _result, 0, _result.length);
		this.result = bytes4ToInt(_result);
	}

}
