/*
 * Builds a fixed 20-byte request with function number 76. It holds the common 8-byte header
 * (2-byte total length, 2-byte function number, 4-byte transaction id), then three 4-byte ints:
 * sender id at offset 8, receiver id at 12 and message id at 16.
 */
package com.evlenor.ecloud.communication.protocol.outgoing;

import com.evlenor.ecloud.communication.protocol.OutgoingMessage;

public final class Out0076 extends OutgoingMessage {

	
	
	private final int senderid;
	private final int recverid;
	private final int msgid;
	
	public Out0076(int senderid, int recverid, int msgid)
	{
		this.senderid = senderid;
		this.recverid = recverid;
		this.msgid = msgid;
		
		this.functionNo = 76;
	}
	
	public byte[] encode()
	{
		length = 20;
		content = new byte[length];
		
		// One 4-byte scratch buffer is reused for every field, and the two-byte fields copy only
		// its first two bytes.
		byte[] parameter = new byte[4];
		
		intToBytes2(length, parameter);
		System.arraycopy(parameter, 0, content, 0, 2);
		
		intToBytes2(functionNo, parameter);
		System.arraycopy(parameter, 0, content, 2, 2);
		
		intToBytes4(this.transactionId, parameter);
		System.arraycopy(parameter, 0, content, 4, 4);
		
		intToBytes4(this.senderid, parameter);
		System.arraycopy(parameter, 0, content, 8, 4);
		
		intToBytes4(this.recverid, parameter);
		System.arraycopy(parameter, 0, content, 12, 4);
		
		intToBytes4(this.msgid, parameter);
		System.arraycopy(parameter, 0, content, 16, 4);
		
		return content;
					
	}

}
