/*
 * Wraps a chat message in an XML body and encodes it as function number 100: the 8-byte header
 * followed by the XML bytes. The caller supplies the transaction id, which is written both into
 * the header and into the MsgId element, so the two always match. encode builds the XML first
 * because the total length depends on its byte size.
 */
package com.evlenor.ecloud.communication.protocol.outgoing;

import com.evlenor.ecloud.communication.protocol.OutgoingMessage;

public class Out0100 extends OutgoingMessage {

	private final String toUser;
	private final String fromUser;
	private final String msgtype;
	private final String msg;
	private final int chattime;
	
	public Out0100(String toUser, String fromUser, String msgtype, String msg, int chattime, int transactionid)
	{
		this.toUser = toUser;
		this.fromUser = fromUser;
		this.msgtype = msgtype;
		this.msg = msg;
		this.chattime = chattime;
		this.transactionId = transactionid;
		functionNo = 100;
	}
	
	/**
	 * Ampersand is replaced first so the entities added by the later replacements are not escaped
	 * again. A null input passes through, and StringBuilder appends it as the text "null".
	 */
	private static String escapeXml(String s)
	{
		if (s == null) return null;
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
	
	/**
	 * Splits any "]]>" across two CDATA sections so the message text cannot close the section
	 * early.
	 */
	private static String escapeCdata(String s)
	{
		return s == null ? null : s.replace("]]>", "]]]]><![CDATA[>");
	}
	
	
	@Override
	public byte[] encode()
	{
		//encode the xml body.
		StringBuilder sb = new StringBuilder();
		sb.append("<xml>");
		sb.append("<ToUserName>");
		sb.append(escapeXml(toUser));
		sb.append("</ToUserName>");
		sb.append("<FromUserName>");
		sb.append(escapeXml(fromUser));
		sb.append("</FromUserName>");
		sb.append("<CreateTime>");
		sb.append(chattime);
		sb.append("</CreateTime>");
		sb.append("<MsgType>");
		sb.append(escapeXml(msgtype));
		sb.append("</MsgType>");
		
		// Only "text" and "image" add a body element, and other types send the envelope with no
		// content. A null msgtype throws a NullPointerException here.
		if (msgtype.equals("text"))
		{
			sb.append("<Content><![CDATA[");
			sb.append(escapeCdata(msg));
			sb.append("]]></Content>");
		} else if (msgtype.equals("image"))
		{
			sb.append("<PicUrl><![CDATA[");
			sb.append(escapeCdata(msg));
			sb.append("]]></PicUrl>");
			
		}
		
		sb.append("<MsgId>");
		sb.append(transactionId);
		sb.append("</MsgId>");
		sb.append("</xml>");
		
		
		// getBytes uses the platform default charset, and the resulting byte count is what goes
		// into length.
		byte[] _xml = sb.toString().getBytes();
		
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

	}
	
}
