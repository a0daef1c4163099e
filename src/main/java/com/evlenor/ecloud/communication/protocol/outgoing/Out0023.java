/*
 * Encodes a fixed 15-byte message with function number 23: the usual 8-byte header, the user id at
 * bytes 8 to 11 and the constant bytes 3, 1 and 1 at bytes 12 to 14. The constructor logs status
 * and user id.
 */
package com.evlenor.ecloud.communication.protocol.outgoing;

import com.evlenor.ecloud.communication.protocol.OutgoingMessage;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.LogHelper;

public final class Out0023 extends OutgoingMessage {

	private final int status;
	private final int userid;

	public Out0023(int status, int userid) {
		this.status = status;
		this.userid = userid;
		LogHelper.test("Out0023-----status=" + status + ",userid=" + userid);
		DBLog.writeLoseMesage("Out0023-----status=" + status + ",userid="
				+ userid);
		functionNo = 23;
	}

	public int getStatus() {
		return status;
	}

	@Override
	public byte[] encode() {
		// length serves both as the array size and as the value written into the first two header
		// bytes.
		length = 15;
		content = new byte[length];
		byte[] b = new byte[4];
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
		content[12] = 3;
		content[13] = 1;
		content[14] = 1;
		return content;
	}

}
