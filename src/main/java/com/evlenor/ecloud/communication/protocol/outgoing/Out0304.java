/*
 * Builds the function-304 packet that withdraws an IM message, from a V3Head the caller prepares.
 * encode() copies the head's fields in the same 57-byte order that the send packet uses, then logs
 * the result. The packet is sized for wMsgLen more bytes after the head.
 */
package com.evlenor.ecloud.communication.protocol.outgoing;

import com.evlenor.ecloud.communication.protocol.ByteBufferUtils;
import com.evlenor.ecloud.communication.protocol.OutgoingMessage;
import com.evlenor.ecloud.model.V3Head;
import com.evlenor.ecloud.utils.LogUtil;

import java.util.Arrays;

/**
 * 
 * @Description: im撤回消息
 * 
 */
public class Out0304 extends OutgoingMessage {

	private V3Head v3Head;
	private String aszMsg;
	private int wMsgLen;

	/**
	 * wMsgLen is taken as given and only affects the packet size, so the caller decides how many
	 * trailing bytes are reserved.
	 */
	public Out0304(V3Head v3Head, int wMsgLen, String aszMsg) {
		super();
		this.wMsgLen = wMsgLen;
		this.v3Head = v3Head;
		this.aszMsg = aszMsg;
		this.functionNo = 304;
	}

	@Override
	public byte[] encode() {

		// The fixed head is 57 bytes, so wMsgLen 10 gives 67. Nothing is written after offset 57,
		// so those bytes stay zero.
		this.length = 2 + 2 + 4 + 4 + 8 + 1 + 1 + 4 + 4 + 1 + 4 + 1 + 1 + 20
				+ this.wMsgLen;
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

		intToBytes4(v3Head.getDstID(), parameter);
		System.arraycopy(parameter, 0, content, offset, 4);
		offset += 4;

		byte[] messageid = ByteBufferUtils.longToBytes8(v3Head.getDwMsgID());
		System.arraycopy(messageid, 0, content, offset, 8);
		offset += 8;

	
		content[offset] = (byte) v3Head.getDstterminal();
		offset += 1;

	
		content[offset] = (byte) v3Head.getnVer();
		offset += 1;

	
		intToBytes4(v3Head.getnCmd(), parameter);
		System.arraycopy(parameter, 0, content, offset, 4);
		offset += 4;

	
		intToBytes4(v3Head.getTime(), parameter);
		System.arraycopy(parameter, 0, content, offset, 4);
		offset += 4;

		content[offset] = (byte) v3Head.getSrcType();
		offset += 1;

		// 用户ID
		intToBytes4(v3Head.getSrcID(), parameter);
		System.arraycopy(parameter, 0, content, offset, 4);
		offset += 4;

		// DstType
		content[offset] = (byte) v3Head.getDstType();
		offset += 1;

		
		content[offset] = (byte) v3Head.getOffline();
		offset += 1;

		// 群组ID
		byte[] _aszGroupID = v3Head.getAszGroupID().getBytes();
		// The group id must be non-null and at most 20 bytes, or this copy fails. The offset then
		// lands exactly at 57.
		System.arraycopy(_aszGroupID, 0, content, offset, _aszGroupID.length);
		offset += 20;

		LogUtil.e("yjz","protocol============out304 v3Head.getSrcID()："+v3Head.getSrcID());
		LogUtil.e("yjz","protocol============out304 v3Head.getAszGroupID()："+v3Head.getAszGroupID());
		LogUtil.e("yjz","protocol======================out304 content："+Arrays.toString(content));

		return content;
	}

}
