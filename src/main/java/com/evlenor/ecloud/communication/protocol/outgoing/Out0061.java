package com.evlenor.ecloud.communication.protocol.outgoing;

import com.evlenor.ecloud.communication.protocol.ByteBufferUtils;
import com.evlenor.ecloud.communication.protocol.OutgoingMessage;

/**
 * 发送聊天消息, answered by In0062 (result, message id). The body has the layout of In0063, so the
 * server hands it on to the receiver as it came, with its own offline flags and net id filled in:
 * sender(4), receiver(4), group id(20), message id(8), group flag(1), group time(4), type(1),
 * offline(1), receipt(1), callreply(1), source message id(8), msgtotal(1), msgseq(1), offline
 * total(2), offline seq(2), message length(2), send time(4), net id(4), then by type: text types
 * (0, 9, 50, 52) a 10-byte font block and the text; file types 1-4 the file size(4), the file name
 * and the url, each ending in a zero byte; type 7 the font block, file size(4), name(301), url(41)
 * and the text.
 */
public final class Out0061 extends OutgoingMessage {

	private final int senderId;
	private final int receiverId;
	private final String groupId;
	private final long messageId;
	private final int groupFlag;
	private final int type;
	private final int receipt;
	private final int callreply;
	private final long srcMessageId;
	private final int sendTime;
	private final String message;
	private final String fileName;
	private final String url;
	private final int fileSize;

	public Out0061(int senderId, int receiverId, String groupId, long messageId, int groupFlag, int type, int receipt,
			int callreply, long srcMessageId, int sendTime, String message, String fileName, String url, int fileSize) {
		this.senderId = senderId;
		this.receiverId = receiverId;
		this.groupId = groupId == null ? "" : groupId;
		this.messageId = messageId;
		this.groupFlag = groupFlag;
		this.type = type;
		this.receipt = receipt;
		this.callreply = callreply;
		this.srcMessageId = srcMessageId;
		this.sendTime = sendTime;
		this.message = message == null ? "" : message;
		this.fileName = fileName == null ? "" : fileName;
		this.url = url == null ? "" : url;
		this.fileSize = fileSize;
		functionNo = 61;
	}

	@Override
	public byte[] encode() {
		byte[] text = message.getBytes();
		byte[] name = fileName.getBytes();
		byte[] link = url.getBytes();
		byte[] tail;
		if (type == 1 || type == 2 || type == 3 || type == 4) {
			tail = new byte[4 + name.length + 1 + link.length + 1];
			System.arraycopy(ByteBufferUtils.intToBytes4(fileSize), 0, tail, 0, 4);
			System.arraycopy(name, 0, tail, 4, name.length);
			System.arraycopy(link, 0, tail, 4 + name.length + 1, link.length);
		} else if (type == 7) {
			tail = new byte[10 + 4 + 301 + 41 + text.length];
			System.arraycopy(ByteBufferUtils.intToBytes4(fileSize), 0, tail, 10, 4);
			System.arraycopy(name, 0, tail, 14, Math.min(name.length, 300));
			System.arraycopy(link, 0, tail, 315, Math.min(link.length, 40));
			System.arraycopy(text, 0, tail, 356, text.length);
		} else {
			// 10字节字体信息 + 文本
			tail = new byte[10 + text.length];
			System.arraycopy(text, 0, tail, 10, text.length);
		}

		length = 8 + 69 + tail.length;
		content = new byte[length];
		byte[] b = new byte[4];
		int offset = 0;
		intToBytes2(length, b);
		System.arraycopy(b, 0, content, offset, 2);
		offset += 2;
		intToBytes2(functionNo, b);
		System.arraycopy(b, 0, content, offset, 2);
		offset += 2;
		intToBytes4(transactionId, b);
		System.arraycopy(b, 0, content, offset, 4);
		offset += 4;

		intToBytes4(senderId, b);
		System.arraycopy(b, 0, content, offset, 4);
		offset += 4;
		intToBytes4(receiverId, b);
		System.arraycopy(b, 0, content, offset, 4);
		offset += 4;
		byte[] group = groupId.getBytes();
		System.arraycopy(group, 0, content, offset, Math.min(group.length, 20));
		offset += 20;
		System.arraycopy(ByteBufferUtils.longToBytes8(messageId), 0, content, offset, 8);
		offset += 8;
		content[offset++] = (byte) groupFlag;
		// group time(4) is set by the server
		offset += 4;
		content[offset++] = (byte) type;
		// offline(1)
		offset += 1;
		content[offset++] = (byte) receipt;
		content[offset++] = (byte) callreply;
		System.arraycopy(ByteBufferUtils.longToBytes8(srcMessageId), 0, content, offset, 8);
		offset += 8;
		// msgtotal, msgseq
		content[offset++] = 1;
		content[offset++] = 1;
		// offline total(2), offline seq(2)
		offset += 4;
		intToBytes2(tail.length, b);
		System.arraycopy(b, 0, content, offset, 2);
		offset += 2;
		intToBytes4(sendTime, b);
		System.arraycopy(b, 0, content, offset, 4);
		offset += 4;
		// net id(4) is set by the server
		offset += 4;
		System.arraycopy(tail, 0, content, offset, tail.length);
		return content;
	}

}
