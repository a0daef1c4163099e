/*
 * Encodes a fixed 21-byte message with function number 41: the header, the user id at byte 8, the
 * enterprise id at byte 12, the logintype byte at byte 16 and the timestamp at bytes 17 to 20.
 */
package com.evlenor.ecloud.communication.protocol.outgoing;

import com.evlenor.ecloud.communication.protocol.OutgoingMessage;

public class Out0041 extends OutgoingMessage {
	
	private final int userid;
	private final int enterpriseid;
	private final int utimestamp;
	
	/**
	 * Written as the single type byte at offset 16; the value 1 fits a byte without loss.
	 */
	private final int logintype = 1;
	
	public Out0041(int userid,int entid,int utimestamp){
		this.userid = userid;
		this.enterpriseid = entid;
		this.utimestamp = utimestamp;
		
		functionNo = 41;
	}

	@Override
	public byte[] encode() {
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
		intToBytes4(userid, b);
		System.arraycopy(b, 0, content, 8, 4);
		//enterpriseid
		intToBytes4(enterpriseid, b);
		System.arraycopy(b, 0, content, 12, 4);
		//type
		b = new byte[1];
		b[0] = logintype;
		System.arraycopy(b, 0, content, 16, 1);
		//utimestamp
		b = new byte[4];
		// The timestamp takes the last four bytes, 17 to 20, so the array ends exactly at length.
		intToBytes4(utimestamp, b);
		System.arraycopy(b, 0, content, 17, 4);
		
		return content;
	}

}
