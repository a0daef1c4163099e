/*
 * Encodes a 16-byte message with function number 81. After the 8-byte header it carries the user
 * id at offset 8 and the caller's timestamp at offset 12, both as 4-byte ints. The constructor
 * logs both values through LogHelper before storing them.
 */
package com.evlenor.ecloud.communication.protocol.outgoing;

import com.evlenor.ecloud.communication.protocol.OutgoingMessage;
import com.evlenor.ecloud.utils.LogHelper;

public class Out0081 extends OutgoingMessage{

	private final int userid;
	private final int timestamp;

	public Out0081(int userid, int timestamp) {
		LogHelper.test("Out0081---------------userid="+userid + ",timestamp="+timestamp);
		this.userid = userid;
		this.timestamp = timestamp;

		this.functionNo = 81;
	}

	@Override
	public byte[] encode() {

		// 16 is the 8-byte header plus two 4-byte fields.
		length = 16;
		content = new byte[length];

		byte[] parameter = new byte[4];

		intToBytes2(length, parameter);
		System.arraycopy(parameter, 0, content, 0, 2);

		intToBytes2(functionNo, parameter);
		System.arraycopy(parameter, 0, content, 2, 2);

		intToBytes4(transactionId, parameter);
		System.arraycopy(parameter, 0, content, 4, 4);

		intToBytes4(userid, parameter);
		System.arraycopy(parameter, 0, content, 8, 4);
		
		intToBytes4(timestamp, parameter);
		System.arraycopy(parameter, 0, content, 12, 4);

		return content;

	}

}
