/*
 * Builds a variable-length request that edits a group's members: fixed fields, then a 2-byte count
 * and one 4-byte id per member.
 */
package com.evlenor.ecloud.communication.protocol.outgoing;

import com.evlenor.ecloud.communication.protocol.OutgoingMessage;

/**
 * 编辑群组成员, answered by In0058: the 8-byte header, userid 4, groupid 20 (zero-padded), type 1
 * (the edit kind, 4 = managers), member count 2, then 4 bytes per member id; 35 + 4n bytes.
 */
public final class Out0057 extends OutgoingMessage {

	private final int userid;
	private final String groupid;
	private final int type;
	private final int[] users;

	public Out0057(int userid, String groupid, int type, int[] users) {
		this.userid = userid;
		this.groupid = groupid;
		this.type = type;
		this.users = users;
		functionNo = 57;
	}

	@Override
	public byte[] encode() {
		int count = users.length;
		// 35 fixed bytes (8 + 4 + 20 + 1 + 2) plus 4 per member; for 3 members, 35 + 12 = 47.
		length = 35 + 4 * count;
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
		byte[] i = groupid.getBytes();
		System.arraycopy(i, 0, content, 12, Math.min(i.length, 20));
		// Only the low byte of type is kept.
		content[32] = (byte) type;
		// The count at offset 33 tells the receiver how many 4-byte ids follow from offset 35.
		intToBytes2(count, b);
		System.arraycopy(b, 0, content, 33, 2);
		// Member ids start right after the count and each advance inx by 4, so the last one ends
		// at exactly length.
		int inx = 35;
		for (int j = 0; j < count; j++) {
			intToBytes4(users[j], b);
			System.arraycopy(b, 0, content, inx, 4);
			inx += 4;
		}
		return content;
	}

}
