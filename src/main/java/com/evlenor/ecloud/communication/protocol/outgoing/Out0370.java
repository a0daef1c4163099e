/*
 * Builds the fixed 21-byte function-370 request, asking for a repeated group invitation, with a
 * user id, an enterprise id, a type byte and a time stamp. encode() writes each field at an
 * absolute offset instead of a running one.
 */
package com.evlenor.ecloud.communication.protocol.outgoing;

import com.evlenor.ecloud.communication.protocol.OutgoingMessage;

/** 
 * @Description: 请求群再次邀请(三方接入)
 *
 */   
public final class Out0370 extends OutgoingMessage{
	private final int userid;
	private final int enterpriseid;
	private final int timestamp;	
	public Out0370(int userid, int enterpriseid, int timestamp) {
		super();
		this.userid = userid;
		this.enterpriseid = enterpriseid;
		this.timestamp = timestamp;
		this.functionNo = 370;
	}
	@Override
	public byte[] encode() {
		// The fields are 2 length, 2 function, 4 transaction, 4 user, 4 enterprise, 1 type and 4
		// time stamp, which sum to 21. The time stamp therefore fills offsets 17 to 20.
		this.length = 21;
		content = new byte[length];	
		
		byte[] parameter	= new byte[4];
		//file length
		intToBytes2(length, parameter);
		System.arraycopy(parameter, 0, content, 0, 2);
		
		//function no
		intToBytes2(functionNo, parameter);
		System.arraycopy(parameter, 0, content, 2, 2);
		
		//transaction id
		intToBytes4(transactionId, parameter);
		System.arraycopy(parameter, 0, content, 4, 4);
		
		//userid
		intToBytes4(userid, parameter);
		System.arraycopy(parameter, 0, content, 8, 4);
		
		//enterprise
		intToBytes4(enterpriseid, parameter);
		System.arraycopy(parameter, 0, content, 12, 4);
		
		//type
		byte[] type = {1};
		// The type byte is always 1; no constructor argument changes it.
		System.arraycopy(type, 0, content, 16, 1);
		
		//timestamp
		intToBytes4(timestamp, parameter);
		System.arraycopy(parameter, 0, content, 17, 4);
		
		return content;
	}

}
