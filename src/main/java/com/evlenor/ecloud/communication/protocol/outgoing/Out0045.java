/*
 * Encodes a 16-byte message with function number 45 that holds the 8-byte header and the user id
 * at bytes 8 to 11, while bytes 12 to 15 keep Java's zero fill. It reports transaction-id support
 * and returns updatealbum through its getter.
 */
package com.evlenor.ecloud.communication.protocol.outgoing;

import com.evlenor.ecloud.communication.protocol.OutgoingMessage;

public final class Out0045 extends OutgoingMessage {
		private final int updatealbum;;
		private final int userid;
	
	public Out0045(int userid, int updatealbum) {

		this.userid = userid;
		this.updatealbum = updatealbum;
		
		functionNo = 45;
	}

	@Override
	public boolean isSupportTransactionId() {
		return true;
	}
	
	public int getUpdatealbum() {
		return updatealbum;

	}

	@Override
	public byte[] encode() {
		length = 16;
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

		//userid
		intToBytes4(userid, b);
		System.arraycopy(b, 0, content, 8, 4);
		
		return content;
	}

}
