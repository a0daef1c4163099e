/*
 * Handles the heartbeat reply: decode reads a 4-byte big-endian result from the start of the body,
 * and messageReceived passes it to onAlive.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;
import com.evlenor.ecloud.utils.LogHelper;

public final class In0028 extends IncomingMessage {
	private int result;

	@Override
	public void messageReceived(ECloudSession session) {
		// 接收到心跳包，依然通知UI
		ECloudMessenger messenger = session.getMessenger();
		LogHelper.test("心跳应答---In0028--result=" + result);
		messenger.onAlive(result);

	}

	@Override
	public void decode(byte[] content) {
		super.decode(content);
		int index = 0;
		byte[] _result = new byte[4];
		// A body shorter than 4 bytes makes arraycopy throw IndexOutOfBoundsException.
		System.arraycopy(body, index, _result, 0, _result.length);
		this.result = bytes4ToInt(_result);
	}

}
