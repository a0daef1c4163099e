/*
 * Decodes a whole-update decision and passes its three values to the messenger's entire-update
 * callback. After skipping 4 bytes it reads a 4-byte timestamp, skips one byte, then reads a
 * one-byte update type and a 2-byte count.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;

/**
 * 确定是否需要进行整体更新
 * 
 */
public class In0192 extends IncomingMessage {
	
	private int timeStamp;//时间戳
	private int updateType;//更新类型
	private int countBack;//回传数量

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.onEntireUpdate(timeStamp,updateType,countBack);
	}

	@Override
	public void decode(byte[] b) {
		super.decode(b);
		int index = 0;
		byte[] data = new byte[4];
		index += data.length;
		
		System.arraycopy(body, index, data, 0, data.length);
		timeStamp = bytes4ToInt(data);
		index+=data.length;
		
		index += 1;// 跳过1字节

		updateType = body[index];
		index += 1;
		
		// The count occupies offsets 10 and 11, so the body must be at least 12 bytes long.
		System.arraycopy(body, index, data, 0, 2);
		countBack = bytes2ToInt(data);
		index += 2;
	}

}
