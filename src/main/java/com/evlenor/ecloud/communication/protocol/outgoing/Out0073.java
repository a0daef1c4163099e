package com.evlenor.ecloud.communication.protocol.outgoing;

import com.evlenor.ecloud.communication.protocol.ByteBufferUtils;
import com.evlenor.ecloud.communication.protocol.OutgoingMessage;

/**
 * 消息已读回执, answered by In0074, and handed to the original sender as In0075: 29 bytes, the
 * 8-byte header, sender (the reader) 4, receiver (the original sender) 4, message id 8, type 1,
 * read time 4.
 */
public final class Out0073 extends OutgoingMessage {

	private final int senderid;
	private final int recverid;
	private final long msgid;
	private final int readtime;
	private final int msgtype;

	public Out0073(int senderid, int recverid, long msgid, int readtime, int msgtype) {
		this.senderid = senderid;
		this.recverid = recverid;
		this.msgid = msgid;
		this.readtime = readtime;
		this.msgtype = msgtype;
		functionNo = 73;
	}

	@Override
	public byte[] encode() {
		length = 29;
		content = new byte[length];
		byte[] b = new byte[4];
		intToBytes2(length, b);
		System.arraycopy(b, 0, content, 0, 2);
		intToBytes2(functionNo, b);
		System.arraycopy(b, 0, content, 2, 2);
		intToBytes4(transactionId, b);
		System.arraycopy(b, 0, content, 4, 4);
		intToBytes4(senderid, b);
		System.arraycopy(b, 0, content, 8, 4);
		intToBytes4(recverid, b);
		System.arraycopy(b, 0, content, 12, 4);
		System.arraycopy(ByteBufferUtils.longToBytes8(msgid), 0, content, 16, 8);
		content[24] = (byte) msgtype;
		intToBytes4(readtime, b);
		System.arraycopy(b, 0, content, 25, 4);
		return content;
	}

}
