/*
 * Decodes a notice that a group was created and routes it by group id: ids starting with "g" go to
 * onPlatGroupCreateNotice, and all others go to onGroupCreateNotice. Every field is read
 * unconditionally in a fixed layout: creator id, 20-byte group id, 51-byte name, creation time,
 * 2-byte member count and 4-byte member ids.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;

/**
 * 群组创建通知
 * 
 */
public final class In0049 extends IncomingMessage {
	// 创建者 UserID
	private int userid;
	// 群组 ID
	private String groupid;
	// 群组名称
	private String groupname;
	// 创建时间戳
	private int createtime;

	private int[] users;

	/**
	 * 消息接收
	 */
	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();

		if (groupid.startsWith("g")) { // 平台群组创建通知
			messenger.onPlatGroupCreateNotice(userid, groupid, groupname, createtime, users);
		}
		else {
			messenger.onGroupCreateNotice(userid, groupid, groupname, createtime, users);
		}
	}

	/**
	 * 消息解码
	 */
	@Override
	public void decode(byte[] data) {

		super.decode(data);
		int index = 0;
		byte param[] = new byte[4];
		System.arraycopy(body, index, param, 0, param.length);
		userid = bytes4ToInt(param); //创建者id
		index += param.length;

		byte value[] = new byte[20];
		System.arraycopy(body, index, value, 0, value.length);
		groupid = new String(value).trim(); //群组id
		index += value.length;

		byte value2[] = new byte[51];
		System.arraycopy(body, index, value2, 0, value2.length);
		groupname = new String(value2).trim(); //群组名称
		index += value2.length;

		System.arraycopy(body, index, param, 0, param.length);
		createtime = bytes4ToInt(param);
		index += param.length;

		// Only two bytes are copied into the reused 4-byte param before bytes2ToInt.
		System.arraycopy(body, index, param, 0, 2);
		int memcount = bytes2ToInt(param);
		index += 2;

		// Caps the count at the number of whole 4-byte ids left in body, so a truncated notice
		// gives a shorter users array instead of reading past the end.
		memcount = Math.max(0, Math.min(memcount, (body.length - index) / param.length));
		this.users = new int[memcount];
		for (int i = 0; i < memcount; i++) {
			System.arraycopy(body, index, param, 0, param.length);
			users[i] = bytes4ToInt(param);
			index += param.length;
		}
	}
}
