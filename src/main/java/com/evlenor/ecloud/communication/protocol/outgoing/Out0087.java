/*
 * Encodes a 33-byte message with function number 87 carrying a user id, a group id and a one-byte
 * flag. It reports that it supports transaction ids, and getGroupid gives callers the stored group
 * id.
 */
package com.evlenor.ecloud.communication.protocol.outgoing;

import com.evlenor.ecloud.communication.protocol.OutgoingMessage;

public class Out0087 extends OutgoingMessage {

	private final int userid;
	private final String groupid;

	public Out0087(int userid, String groupid) {
		this.userid = userid;
		this.groupid = groupid;
		this.functionNo = 87;
	}

	public String getGroupid() {
		return groupid;
	}

	@Override
	public boolean isSupportTransactionId() {
		return true;
	}

	@Override
	public byte[] encode() {
		length = 33;
		content = new byte[length];

		byte[] parameter = new byte[4];

		intToBytes2(length, parameter);
		System.arraycopy(parameter, 0, content, 0, 2);

		intToBytes2(functionNo, parameter);
		System.arraycopy(parameter, 0, content, 2, 2);

		intToBytes4(this.transactionId, parameter);
		System.arraycopy(parameter, 0, content, 4, 4);

		intToBytes4(userid, parameter);
		System.arraycopy(parameter, 0, content, 8, 4);

		// The group id uses the platform default charset and is written left-aligned from offset
		// 12. Its slot runs to offset 31, so the id must encode to at most 20 bytes to stay clear
		// of the flag at offset 32. Unused slot bytes stay zero.
		byte[] _groupid = groupid.getBytes();
		System.arraycopy(_groupid, 0, content, 12, _groupid.length);
		
		content[32] = (byte)2;//退群标志

		return content;
	}

}
