/*
 * Builds the broadcast request: a 30-byte fixed part, then the file name, url and text, each as a
 * 2-byte length followed by its bytes. Null strings were turned into empty ones in the
 * constructor, so encode can read every length without a null check, and an empty field takes just
 * its 2 zero length bytes.
 */
package com.evlenor.ecloud.communication.protocol.outgoing;

import com.evlenor.ecloud.communication.protocol.ByteBufferUtils;
import com.evlenor.ecloud.communication.protocol.OutgoingMessage;

/**
 * 发送广播消息, answered by In0070 (result, message id): the 8-byte header, userid 4, message id 8
 * (the broadcast's own id), send time 4, content type 1, message type 1, file size 4, then the file
 * name, the url and the text, each as a 2-byte length and its bytes.
 */
public final class Out0069 extends OutgoingMessage {

	private final int userid;
	private final int sendtime;
	private final int contenttype;
	private final int msgtype;
	private final long msgid;
	private final String message;
	private final String filename;
	private final String url;
	private final int filesize;

	public Out0069(int userid, int sendtime, int contenttype, int msgtype, long msgid, String message, String filename,
			String url, int filesize) {
		this.userid = userid;
		this.sendtime = sendtime;
		this.contenttype = contenttype;
		this.msgtype = msgtype;
		this.msgid = msgid;
		// Null becomes "", so encode writes a 0 length instead of failing on getBytes.
		this.message = message == null ? "" : message;
		this.filename = filename == null ? "" : filename;
		this.url = url == null ? "" : url;
		this.filesize = filesize;
		functionNo = 69;
	}

	@Override
	public byte[] encode() {
		byte[] text = message.getBytes();
		byte[] name = filename.getBytes();
		byte[] link = url.getBytes();
		// 30 fixed bytes are 8 header + 4 userid + 8 msgid + 4 sendtime + 1 + 1 type bytes + 4
		// filesize. With a 5-byte name, no url and 3 bytes of text: 30 + 7 + 2 + 5 = 44.
		length = 30 + 2 + name.length + 2 + link.length + 2 + text.length;
		content = new byte[length];
		byte[] b = new byte[4];
		intToBytes2(length, b);
		System.arraycopy(b, 0, content, 0, 2);
		intToBytes2(functionNo, b);
		System.arraycopy(b, 0, content, 2, 2);
		intToBytes4(transactionId, b);
		System.arraycopy(b, 0, content, 4, 4);
		intToBytes4(userid, b);
		System.arraycopy(b, 0, content, 8, 4);
		System.arraycopy(ByteBufferUtils.longToBytes8(msgid), 0, content, 12, 8);
		intToBytes4(sendtime, b);
		System.arraycopy(b, 0, content, 20, 4);
		// Each type keeps only its low byte.
		content[24] = (byte) contenttype;
		content[25] = (byte) msgtype;
		intToBytes4(filesize, b);
		System.arraycopy(b, 0, content, 26, 4);
		int inx = 30;
		// The order here (name, url, text) is the order the receiver reads them, and inx advances
		// by each field's 2 + length, so the last field ends at exactly length.
		for (byte[] field : new byte[][] { name, link, text }) {
			intToBytes2(field.length, b);
			System.arraycopy(b, 0, content, inx, 2);
			System.arraycopy(field, 0, content, inx + 2, field.length);
			inx += 2 + field.length;
		}
		return content;
	}

}
