/*
 * Encodes a 32-byte message with function number 89: the 8-byte header, the user id at offset 8,
 * and the group id in a 20-byte slot from offset 12.
 */
package com.evlenor.ecloud.communication.protocol.outgoing;

import com.evlenor.ecloud.communication.protocol.OutgoingMessage;

public class Out0089 extends OutgoingMessage {

	private final int userid;
	private final String groupid;
	public Out0089(int userid, String groupid)
	{
		this.userid = userid;
		this.groupid = groupid;
		functionNo = 89;
	}
	
	@Override
	public byte[] encode() {
		
		length = 32;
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
		
		// The id is encoded with the platform default charset and must come to at most 20 bytes,
		// the space left in the 32-byte array. Shorter ids leave trailing zeros.
		byte[] _groupid = groupid.getBytes();
		System.arraycopy(_groupid, 0, content, 12, _groupid.length);
		
		return content;
	}

}
