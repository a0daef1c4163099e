/*
 * Encodes a fixed 21-byte message with function number 37: the 8-byte header, the user id at byte
 * 8, the enterprise id at byte 12, a constant type byte of 1 at byte 16 and the timestamp at bytes
 * 17 to 20.
 */
package com.evlenor.ecloud.communication.protocol.outgoing;

import com.evlenor.ecloud.communication.protocol.OutgoingMessage;

public final class Out0037 extends OutgoingMessage {
	private final int mUserid;
	private final int menterpriseid;
	private final int mDtimestamp;
	public Out0037(int userid, int enterpriseid, int dtimestamp) {
		
		mUserid = userid;
		menterpriseid = enterpriseid;
		mDtimestamp = dtimestamp;
		functionNo = 37;
	}

	@Override
	public byte[] encode() {
		// 21 = 8 header + 4 user id + 4 enterprise id + 1 type + 4 timestamp, so every byte is
		// written.
		length = 21;
		content = new byte[length];
		byte[] b = new byte[4];
		//length
		intToBytes2(length, b);
		System.arraycopy(b, 0, content, 0, 2);
		//functionNo
		intToBytes2(functionNo, b);
		System.arraycopy(b, 0, content, 2, 2);
		
		//transactionId
		intToBytes4(transactionId, b);
		System.arraycopy(b, 0, content, 4, 4);
		
		//userid
		intToBytes4(mUserid, b);
		System.arraycopy(b, 0, content, 8, 4);
		//enterpriseid
		intToBytes4(menterpriseid, b);
		System.arraycopy(b, 0, content, 12, 4);
		//type
		b = new byte[1];
		b[0] = 1;
		System.arraycopy(b, 0, content, 16, 1);
		//dtimestamp
		b = new byte[4];
		intToBytes4(mDtimestamp, b);
		System.arraycopy(b, 0, content, 17, 4);
		
		return content;
	}

}
