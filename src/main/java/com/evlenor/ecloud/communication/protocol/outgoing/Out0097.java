/*
 * Encodes function number 97 as the 8-byte header followed by a JSON body. The body names the
 * target, the sender, the message type, and a nested content object with sequence and text. The
 * total length depends on the body, so encode serializes the JSON first and then sizes the array.
 */
package com.evlenor.ecloud.communication.protocol.outgoing;

import com.evlenor.ecloud.communication.protocol.OutgoingMessage;

import org.json.JSONObject;

public class Out0097 extends OutgoingMessage {
	
	private final int sequence;
	private final int pid;
	private final String usercode;
	private final String contentText;
	private final String msgType;
	
	public Out0097(int sequence, String usercode, int pid, String contentText, String msgType)
	{
		this.sequence = sequence;
		functionNo = 97;
		this.usercode = usercode;
		this.pid = pid;
		this.contentText = contentText;
		this.msgType = msgType;
	}

	@Override
	public byte[] encode()
	{
		JSONObject json = new JSONObject();
		JSONObject contentJson = new JSONObject();
		try {
		
			json.put("toUser", this.pid);
			json.put("fromUser", this.usercode);
			json.put("msgType", this.msgType);
			contentJson.put("sequence", sequence);
			contentJson.put("text", this.contentText);
			json.put("content", contentJson);
			
			// The JSON is turned into UTF-8 bytes before measuring, so the length counts bytes,
			// not characters.
			byte[] _xml = json.toString().getBytes("utf-8");
			
			// For example, a 120-byte JSON body gives a length field of 128.
			length = 8 + _xml.length;
		
			
			content = new byte[length];
			 
			byte[] parameter = new byte[4]; 
			int index = 0;
			
			intToBytes2(length, parameter);
			System.arraycopy(parameter, 0, content, index, 2);
			index += 2;
			
			intToBytes2(functionNo, parameter);
			System.arraycopy(parameter, 0, content, index, 2);
			index += 2;
			
			intToBytes4(transactionId, parameter);
			System.arraycopy(parameter, 0, content, index, 4);
			index += 4;
			
			System.arraycopy(_xml, 0, content, index, _xml.length);
			
			
			return content;
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// Any failure while building or encoding the JSON is printed, and encode returns null
		// instead of bytes, so callers must handle a null result.
		return null;
	}
}
