/*
 * Encodes a 12-byte message with function number 27 that carries only the header and the user id
 * at bytes 8 to 11; the constructor logs the user id before storing it.
 */
package com.evlenor.ecloud.communication.protocol.outgoing;

import com.evlenor.ecloud.communication.protocol.OutgoingMessage;
import com.evlenor.ecloud.utils.LogHelper;

public final class Out0027 extends OutgoingMessage {

	private final int mUserID;

	public Out0027(int userid) {
		LogHelper.test("心跳请求---Out0027--userid=" + userid);
		mUserID = userid;
		functionNo = 27;
	}

	@Override
	public byte[] encode() {
		// 12 is the 8-byte header plus the 4-byte user id.
		length = 12;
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
		intToBytes4(mUserID, b);
		System.arraycopy(b, 0, content, 8, 4);
		return content;
	}

}
