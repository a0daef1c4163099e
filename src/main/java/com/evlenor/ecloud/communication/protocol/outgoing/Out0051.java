/*
 * Builds the 83-byte request that renames a group: header, user id, then fixed-width group id and
 * name fields.
 */
package com.evlenor.ecloud.communication.protocol.outgoing;

import com.evlenor.ecloud.communication.protocol.OutgoingMessage;

/**
 * 修改群组名称, answered by In0052: 83 bytes, the 8-byte header, userid 4, groupid 20, groupname 51
 * (both zero-padded).
 */
public final class Out0051 extends OutgoingMessage {

	private final int userid;
	private final String groupid;
	private final String groupname;

	public Out0051(int userid, String groupid, String groupname) {
		this.userid = userid;
		this.groupid = groupid;
		this.groupname = groupname;
		functionNo = 51;
	}

	@Override
	public byte[] encode() {
		// 83 = 8 header + 4 userid + 20 groupid + 51 groupname.
		length = 83;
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
		// The new array starts all zero, so a short id is zero-padded; a longer one is cut to 20
		// bytes by Math.min. Bytes come from the platform default charset.
		byte[] i = groupid.getBytes();
		System.arraycopy(i, 0, content, 12, Math.min(i.length, 20));
		byte[] n = groupname.getBytes();
		// The name field runs from 32 to 83, that is 51 bytes, and is cut or zero-padded the same
		// way.
		System.arraycopy(n, 0, content, 32, Math.min(n.length, 51));
		return content;
	}

}
