/*
 * Encodes a variable-length message with function number 29: the 8-byte header, the user id, a
 * type byte, a one-byte data length and the message text bytes. It reports transaction-id support
 * and exposes type and message through getters.
 */
package com.evlenor.ecloud.communication.protocol.outgoing;

import com.evlenor.ecloud.communication.protocol.OutgoingMessage;

public final class Out0029 extends OutgoingMessage {

	private final int type;
	private final String message;
	private final int userid;

	public Out0029(int userid, int type, String message) {
		this.userid = userid;
		this.type = type;
		this.message = message;
		functionNo = 29;
	}

	public int getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public boolean isSupportTransactionId() {
		return true;
	}

	@Override
	public byte[] encode() {
		// func29 type(1)+len(1)+code_message(len);

		byte[] data = String.valueOf(message).getBytes();
		length = 14 + data.length;
		content = new byte[length];
		byte[] b = new byte[4];
		// length
		intToBytes2(length, b);
		System.arraycopy(b, 0, content, 0, 2);
		// functionNo
		intToBytes2(functionNo, b);
		System.arraycopy(b, 0, content, 2, 2);

		// transactionId
		intToBytes4(transactionId, b);
		System.arraycopy(b, 0, content, 4, 4);

		// userid
		intToBytes4(userid, b);
		System.arraycopy(b, 0, content, 8, 4);
		// type
		byte[] t = { (byte) type };
		System.arraycopy(t, 0, content, 12, 1);
		// len
		byte[] l = { (byte) data.length };
		System.arraycopy(l, 0, content, 13, 1);
		System.arraycopy(data, 0, content, 14, data.length);
		return content;
	}

}
