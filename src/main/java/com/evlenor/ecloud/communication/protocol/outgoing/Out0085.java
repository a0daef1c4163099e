/*
 * Encodes a 13-byte message with function number 85: the 8-byte header, the user id as a 4-byte
 * int at offset 8, and one byte at offset 12.
 */
package com.evlenor.ecloud.communication.protocol.outgoing;

import com.evlenor.ecloud.communication.protocol.OutgoingMessage;

public class Out0085 extends OutgoingMessage {

	private int mUserId;

	public Out0085(int userid) {
		mUserId = userid;
		this.functionNo = 85;
	}

	public byte[] encode() {

		length = 13;
		content = new byte[length];

		byte[] parameter = new byte[4];

		intToBytes2(length, parameter);
		System.arraycopy(parameter, 0, content, 0, 2);

		intToBytes2(functionNo, parameter);
		System.arraycopy(parameter, 0, content, 2, 2);

		intToBytes4(transactionId, parameter);
		System.arraycopy(parameter, 0, content, 4, 4);

		intToBytes4(mUserId, parameter);
		System.arraycopy(parameter, 0, content, 8, 4);

		// The last byte is always 1, and no constructor argument changes it.
		content[12] = (byte) 1;

		return content;

	}

}
