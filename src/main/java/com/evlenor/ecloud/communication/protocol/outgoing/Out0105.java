/*
 * Encodes a 28-byte request with function number 105: the 8-byte header followed by the schedule
 * id in a 20-byte, zero-padded slot at offset 8.
 */
package com.evlenor.ecloud.communication.protocol.outgoing;

import com.evlenor.ecloud.communication.protocol.OutgoingMessage;

/**
 * @Description: 删除群日程
 * 
 */
public final class Out0105 extends OutgoingMessage {

	public Out0105(String scheduleId) {
		this.scheduleId = scheduleId;
		functionNo = 105;
	}

	/**日程Id*/
	private final String scheduleId;

	@Override
	public byte[] encode() {
		// 12 + 16 equals the 8-byte header plus the 20-byte id slot.
		length = 12 + 16;

		content = new byte[length];

		byte[] parameter = new byte[4];

		intToBytes2(length, parameter);
		System.arraycopy(parameter, 0, content, 0, 2);

		intToBytes2(functionNo, parameter);
		System.arraycopy(parameter, 0, content, 2, 2);

		intToBytes4(this.transactionId, parameter);
		System.arraycopy(parameter, 0, content, 4, 4);

		//日程Id，定长20字节
		byte[] _schedule_id = new byte[20];
		byte[] _scheduleidbytes = scheduleId.getBytes();
		// The id must encode, in the platform default charset, to at most 20 bytes. Shorter ids
		// leave trailing zeros.
		System.arraycopy(_scheduleidbytes, 0, _schedule_id, 0, _scheduleidbytes.length);
		System.arraycopy(_schedule_id, 0, content, 8, 20);
		
		
		return content;
	}
}
