/*
 * Builds the 24-byte acknowledgement for a received chat message, naming the receiver, the message
 * id and the net id the server gave it.
 */
package com.evlenor.ecloud.communication.protocol.outgoing;

import com.evlenor.ecloud.communication.protocol.ByteBufferUtils;
import com.evlenor.ecloud.communication.protocol.OutgoingMessage;

/**
 * 收到聊天消息(In0063)后的确认: 24 bytes, the 8-byte header, the receiver id (4), the message id (8)
 * and the server's net id (4) of the acknowledged message.
 */
public final class Out0064 extends OutgoingMessage {

	private final int receiverId;
	private final long messageId;
	private final int netId;

	public Out0064(int receiverId, long messageId, int netId) {
		this.receiverId = receiverId;
		this.messageId = messageId;
		this.netId = netId;
		functionNo = 64;
	}

	@Override
	public byte[] encode() {
		// 24 = 8 header + 4 receiver + 8 message id + 4 net id.
		length = 24;
		content = new byte[length];
		byte[] b = new byte[4];
		intToBytes2(length, b);
		System.arraycopy(b, 0, content, 0, 2);
		intToBytes2(functionNo, b);
		System.arraycopy(b, 0, content, 2, 2);
		intToBytes4(transactionId, b);
		System.arraycopy(b, 0, content, 4, 4);

		intToBytes4(receiverId, b);
		System.arraycopy(b, 0, content, 8, 4);
		// The message id goes in as 8 big-endian bytes at offset 12, so the net id follows at
		// offset 20.
		System.arraycopy(ByteBufferUtils.longToBytes8(messageId), 0, content, 12, 8);
		// The net id must be the one read from the received message, as that is what identifies
		// the copy the server delivered.
		intToBytes4(netId, b);
		System.arraycopy(b, 0, content, 20, 4);
		return content;
	}

}
