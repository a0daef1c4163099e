/*
 * Decodes a broadcast notice and forwards every field to onBroadcastMessageNotice. The fixed part
 * is sender, receiver, an 8-byte message id, send time, a 1-byte type, a 1-byte callreply, an
 * 8-byte source message id, a 300-byte padded title and a 2-byte length. Type 0 then reads that
 * many bytes of text. Any other type reads a file size, a 101-byte name and a 7-byte url, and type
 * 7 also reads 50 bytes of text.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ByteBufferUtils;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;

/**
 * 群发通知
 */
public class In0071 extends IncomingMessage {
	private int senderid;
	private int recverid;
	private int sendtime;
	/**
	 * Left null unless type is 0 or 7.
	 */
	private String message;
	private String title;
	private int type;
	private long messageId;
	private int   callreply;
	private long srcMessageId;
	/**
	 * filesize, filename and url are set only when type is nonzero.
	 */
	private int  filesize;
	private String filename;
	private String url;

	@Override
	public void messageReceived(ECloudSession session) {
		// 向人员投放公告解析和广播
		ECloudMessenger messenger = session.getMessenger();
		messenger.onBroadcastMessageNotice(senderid, recverid, sendtime, title,
				message, messageId, type, callreply, srcMessageId, filesize, filename, url);
	}

	@Override
	public void decode(byte[] content) {
		super.decode(content);

		int index = 0;
		byte[] s = new byte[4];
		System.arraycopy(body, index, s, 0, s.length);
		senderid = bytes4ToInt(s);
		index += s.length;

		byte[] r = new byte[4];
		System.arraycopy(body, index, r, 0, r.length);
		recverid = bytes4ToInt(r);
		index += r.length;

		
		byte[] msg = new byte[8];
		System.arraycopy(body, index, msg, 0, msg.length);
		messageId = ByteBufferUtils.bytes8ToLong(msg);
		index += msg.length;
		
		byte[] st = new byte[4];
		System.arraycopy(body, index, st, 0, st.length);
		sendtime = bytes4ToInt(st);
		index += st.length;

		byte[] t = new byte[1];
		System.arraycopy(body, index, t, 0, t.length);
		// Read as a signed byte; this value chooses between the text layout and the file layout
		// below.
		type = t[0];
		index += t.length;

		byte[] ca = new byte[1];
		System.arraycopy(body, index, ca, 0, ca.length);
		callreply = ca[0];
		index += ca.length;

		byte[] scrMeesageIdArr = new byte[8];
		System.arraycopy(body, index, scrMeesageIdArr, 0, scrMeesageIdArr.length);
		srcMessageId = ByteBufferUtils.bytes8ToLong(scrMeesageIdArr);
		index += scrMeesageIdArr.length;

		byte[] d = new byte[300];
		System.arraycopy(body, index, d, 0, d.length);
		title = new String(d).trim();
		index += d.length;

		byte[] len = new byte[2];
		System.arraycopy(body, index, len, 0, len.length);
		int l = bytes2ToInt(len);
		index += len.length;

		if (type == 0) {
			// Caps the declared length at the bytes left; e.g. 100 declared with 40 remaining
			// copies 40.
			l = Math.max(0, Math.min(l, body.length - index));
			byte[] m = new byte[l];
			System.arraycopy(body, index, m, 0, m.length);
			message = new String(m).trim();
		} else {
			// For nonzero types the file fields start right after the 2-byte length field.
			byte[] v = new byte[4];
			System.arraycopy(body, index, v, 0, v.length);
			filesize = bytes4ToInt(v);
			index += v.length;

			byte[] n = new byte[101];
			System.arraycopy(body, index, n, 0, n.length);
			filename = new String(n).trim();
			index += n.length;
			
			byte[] uByte = new byte[7];
			System.arraycopy(body, index, uByte, 0, uByte.length);
			url = new String(uByte).trim();
			if (type == 7){
				index += uByte.length;
				byte[] videoMsgByte = new byte[50];
				System.arraycopy(body, index, videoMsgByte, 0, videoMsgByte.length);
				message = new String(videoMsgByte).trim();
			}
		}

	}
}
