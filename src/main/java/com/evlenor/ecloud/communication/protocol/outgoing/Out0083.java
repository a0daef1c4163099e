/*
 * Encodes a 12-byte message with function number 83 that carries only the 8-byte header and a
 * 4-byte timestamp.
 */
package com.evlenor.ecloud.communication.protocol.outgoing;

import com.evlenor.ecloud.communication.protocol.OutgoingMessage;

public class Out0083 extends OutgoingMessage {
	
	public Out0083()
	{
		this.functionNo = 83;
	}
	
	@Override
	public byte[] encode() {
		
		length = 12;
		content = new byte[length];
		
		byte[] parameter = new byte[4];
		
		intToBytes2(length, parameter);
		System.arraycopy(parameter, 0, content, 0, 2);
		
		intToBytes2(functionNo, parameter);
		System.arraycopy(parameter, 0, content, 2, 2);
		
		intToBytes4(transactionId, parameter);
		System.arraycopy(parameter, 0, content, 4, 4);
		
      // The timestamp is read when encode runs, not when the message is built, and is in whole
      // seconds, so 5,999 ms becomes 5. The int cast keeps only the low 32 bits of the quotient.
      long now = System.currentTimeMillis();
			int timestamp = (int)(now / 1000L);
			intToBytes4(timestamp, parameter);
			System.arraycopy(parameter, 0, content, 8, 4);
		
		return content;
		
	}

}
