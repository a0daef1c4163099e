/*
 * Builds the function-230 packet that sends a user id, an 8-byte message id, a terminal byte and
 * message text. encode() computes the size first, fills fixed-width fields in order and appends
 * the text bytes.
 */
package com.evlenor.ecloud.communication.protocol.outgoing;

import com.evlenor.ecloud.communication.protocol.ByteBufferUtils;
import com.evlenor.ecloud.communication.protocol.OutgoingMessage;
import com.evlenor.ecloud.utils.DBLog;

import java.io.UnsupportedEncodingException;

/**
 * @Description: 发送撤回信息
 */
public class Out0230 extends OutgoingMessage{
	
	private int userId;  
	private int terminalType=1;  
	private long msgId;  
	private String message; 
	
	public Out0230(int userId, long msgId, String message) {
		super();
		this.functionNo = 230;
		this.userId = userId;
		this.msgId = msgId;
		this.message = message;
	}
	
	@Override
	public byte[] encode() {
		byte[] _message = message.getBytes();		
		int message_len = _message.length;
		// Here 31 covers 2 length, 2 function, 4 transaction, 4 user, 8 message id, 1 terminal and
		// 10 zero bytes. The text adds no terminator, so "ok" gives 33.
		this.length = 31 + message_len ;
		
		content = new byte[length];
		
		byte[] parameter = new byte[4];
		int offset = 0;
		
		intToBytes2(length, parameter);
		System.arraycopy(parameter, 0, content, offset, 2);
		offset += 2;
		
		intToBytes2(functionNo, parameter);
		System.arraycopy(parameter, 0, content, offset, 2);
		offset += 2;
		
		intToBytes4(transactionId, parameter);
		System.arraycopy(parameter, 0, content, offset, 4);
		offset += 4;

		intToBytes4(userId, parameter);
		System.arraycopy(parameter, 0, content, offset, 4);
		offset += 4;
		
		byte[] messageid=ByteBufferUtils.longToBytes8(msgId);
		System.arraycopy(messageid, 0, content, offset, 8);
		offset+=8;
		
		byte[] terminal = {(byte)terminalType};
		System.arraycopy(terminal, 0, content, offset, 1);
		offset+=1;
		
		
		byte[] _fonts = new byte[10];
		System.arraycopy(_fonts, 0, content, offset, _fonts.length);
		offset += _fonts.length;		
		
		// The text fills the array exactly to its end, so the size and the copy must use the same
		// getBytes() result.
		System.arraycopy(_message, 0, content, offset, _message.length);	
		
		try {
			// The whole buffer, binary header included, is decoded as UTF-8 only for the log.
			DBLog.lnLog("Out230====>>>content:"+new String(content,"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return content;
	}

}
