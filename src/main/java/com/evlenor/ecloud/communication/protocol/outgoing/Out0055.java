/*
 * Builds the fixed 32-byte request for a group's information: header, user id and a 20-byte group
 * id.
 */
package com.evlenor.ecloud.communication.protocol.outgoing;

import com.evlenor.ecloud.communication.protocol.OutgoingMessage;

/**
 * 获取群组信息, answered by In0056: 32 bytes, the 8-byte header, userid 4, groupid 20 (zero-padded).
 */
public final class Out0055 extends OutgoingMessage {

	private final int userid;
	private final String groupid;

	public Out0055(int userid, String groupid) {
		this.userid = userid;
		this.groupid = groupid;
		functionNo = 55;
	}

	@Override
	public byte[] encode() {
		// 32 = 8 header + 4 userid + 20 groupid.
		length = 32;
		content = new byte[length];
		byte[] b = new byte[4];
		intToBytes2(length, b);
		System.arraycopy(b, 0, content, 0, 2);
		intToBytes2(functionNo, b);
		System.arraycopy(b, 0, content, 2, 2);
		intToBytes4(transactionId, b);
		System.arraycopy(b, 0, content, 4, 4);
		intToBytes4(userid, b);
		System.arraycopy(b, 0, content, 8, 4);
		// Bytes past the id's length stay zero from the new array; ids longer than 20 bytes are
		// cut off.
		byte[] i = groupid.getBytes();
		System.arraycopy(i, 0, content, 12, Math.min(i.length, 20));
		return content;
	}

}
