/*
 * Encodes a 52-byte schedule query with function number 109. It holds the 8-byte header and the
 * creator id at offset 8, then the schedule id and group id, each in its own 20-byte zero-padded
 * slot at offsets 12 and 32.
 */
package com.evlenor.ecloud.communication.protocol.outgoing;

import com.evlenor.ecloud.communication.protocol.OutgoingMessage;

/**
 * @Description: 查询群日程
 * 
 */
public final class Out0109 extends OutgoingMessage {

	public Out0109(int creatorId, String scheduleId, String groupId) {
		this.creatorId = creatorId;
		this.scheduleId = scheduleId;
		this.groupId = groupId;
		functionNo = 109;
	}

	/**创建者Id*/
	private final int creatorId;
	/**日程Id*/
	private final String scheduleId;
	
	/**群组Id*/
	private final String groupId;

	@Override
	public byte[] encode() {
		// 20 * 2 + 12 is two 20-byte id slots plus the 12 bytes of header and creator id.
		length = 20 * 2 + 12;

		content = new byte[length];

		byte[] parameter = new byte[4];

		intToBytes2(length, parameter);
		System.arraycopy(parameter, 0, content, 0, 2);

		intToBytes2(functionNo, parameter);
		System.arraycopy(parameter, 0, content, 2, 2);

		intToBytes4(this.transactionId, parameter);
		System.arraycopy(parameter, 0, content, 4, 4);

		intToBytes4(creatorId, parameter);
		System.arraycopy(parameter, 0, content, 8, 4);
		
		//日程Id，定长20字节
		byte[] _schedule_id = new byte[20];
		byte[] _scheduleidbytes = scheduleId.getBytes();
		// The fixed 20-byte temporary array keeps the slot width constant and pads with zeros. The
		// id must encode to at most 20 bytes in the platform default charset.
		System.arraycopy(_scheduleidbytes, 0, _schedule_id, 0, _scheduleidbytes.length);
		System.arraycopy(_schedule_id, 0, content, 12, 20);
	

		//群组Id，定长20字节
		byte[] _group_id = new byte[20];
		byte[] _groupidbytes = groupId.getBytes();
		System.arraycopy(_groupidbytes, 0, _group_id, 0, _groupidbytes.length);
		System.arraycopy(_group_id, 0, content, 32, 20);

		return content;
	}
}
