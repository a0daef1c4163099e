/*
 * Encodes a group message with function number 47 whose size grows with the member list: the
 * header, the user id, a 20-byte group id, a 51-byte group name, the creation time, a 2-byte
 * member count and one 4-byte id per member, in array order.
 */
package com.evlenor.ecloud.communication.protocol.outgoing;

import com.evlenor.ecloud.communication.protocol.OutgoingMessage;

public final class Out0047 extends OutgoingMessage {
	private final String groupname;
	private final String groupid;
	private final int createtime;
	private final int[] users;
	private final int userid;

	public Out0047(int userid, String groupid, String groupname, int createtime,int[] users) {

		this.userid = userid;
		this.groupid = groupid;
		this.groupname = groupname;
		this.createtime = createtime;
		this.users = users;
		
		functionNo = 47;
	}

	@Override
	public byte[] encode() {
		
		int count = users.length;
		// 89 fixed bytes (8 header, 4 user id, 20 group id, 51 name, 4 time, 2 count) plus 4 per
		// member, so three members give 101 bytes, with the last id at bytes 97 to 100. A null
		// users array throws here.
		length = 89 + 4 * count;
		content = new byte[length];
		byte[] b = new byte[4];

		// length
		intToBytes2(length, b);
		System.arraycopy(b, 0, content, 0, 2);
		// functionNo
		intToBytes2(functionNo, b);
		System.arraycopy(b, 0, content, 2, 2);

		// transactionId
		intToBytes4(transactionId, b);
		System.arraycopy(b, 0, content, 4, 4);

		//userid
		intToBytes4(userid, b);
		System.arraycopy(b, 0, content, 8, 4);
		
		//groupaid 20
		byte[] id = new byte[20];
		// groupid is zero-padded to 20 bytes, and a longer one makes arraycopy throw. A groupname
		// longer than 51 bytes is cut to 51 bytes.
		byte[] i = groupid.getBytes();
		System.arraycopy(i, 0, id, 0, i.length);
		System.arraycopy(id, 0, content, 12, 20);
		
		//groupname 51
		byte[] name = new byte[51];
		byte[] n = groupname.getBytes();
		System.arraycopy(n, 0, name, 0, Math.min(n.length, name.length));
		System.arraycopy(name, 0, content, 32, name.length);
		
		//createtime 4
		intToBytes4(createtime, b);
		System.arraycopy(b, 0, content,83, 4);
		
		//count 2
		intToBytes2(count, b);
		System.arraycopy(b, 0, content, 87, 2);
		
		// Member ids start right after the count field.
		int inx = 89;
		for (int j = 0; j < count; j++) {
			
			int useridj = users[j];
			intToBytes4(useridj, b);
			System.arraycopy(b, 0, content, inx, 4);
			inx += 4;
		}
		
		return content;
	}

}
