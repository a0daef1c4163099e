/*
 * Encodes a 36-byte request with function number 113. It holds the 8-byte header, a group id in a
 * 20-byte zero-padded slot at offset 8, then the user id at offset 28 and the push flag at offset
 * 32 as 4-byte ints. The header uses the inherited converters. The last two ints come from
 * ByteBufferUtils.intToBytes4, whose returned arrays are copied in by their own length.
 */
package com.evlenor.ecloud.communication.protocol.outgoing;

import com.evlenor.ecloud.communication.protocol.ByteBufferUtils;
import com.evlenor.ecloud.communication.protocol.OutgoingMessage;

 public class Out0113 extends OutgoingMessage{
	
	
	/**
	 * This is the group id slot width. The fixed length of 36 and the index step of 20 below both
	 * assume it is 20.
	 */
	private static int GROUPID_MAXLEN = 20;
	private String groupId; //group id
	private int userId; //user id
	private int pushFlag; //push flag
	
	public Out0113(String groupId, int userId, int pushFlag)
	{
		this.groupId = groupId;
		this.userId = userId;
		this.pushFlag = pushFlag;
		this.functionNo = 113;
	}
	
	public byte[] encode()
	{
		length = 36;
		content = new byte[length];
		
		byte[] parameter = new byte[4];
		int index = 0;
		
		intToBytes2(length, parameter);
		System.arraycopy(parameter, 0, content, index, 2);
		
		index += 2;
		
		intToBytes2(functionNo, parameter);
		System.arraycopy(parameter, 0, content, index, 2);
		index += 2;
		
		intToBytes4(this.transactionId, parameter);
		System.arraycopy(parameter, 0, content, index, 4);
		
		index += 4;
		
		byte[] _groupid = this.groupId.getBytes();
		byte[] _groupbytes = new byte[GROUPID_MAXLEN];
		// The group id must encode to at most 20 bytes, and shorter ids leave zeros in the slot.
		System.arraycopy(_groupid, 0, _groupbytes, 0, _groupid.length);
		
		System.arraycopy(_groupbytes, 0, content, index, GROUPID_MAXLEN);
		index += 20;
		
		parameter = ByteBufferUtils.intToBytes4(this.userId);
		System.arraycopy(parameter, 0,  content, index, parameter.length);
		index += 4;
		
		byte[] parameter1 = ByteBufferUtils.intToBytes4(this.pushFlag);
		System.arraycopy(parameter1, 0, content, index,  parameter1.length);
		
		return content;
	}

}
