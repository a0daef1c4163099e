/*
 * Decodes the reply to a create-group request and passes its result, group id, name, creation time
 * and member ids to onGroupCreated. decode reads the result and the 20-byte group id in every
 * case, and reads the remaining fixed-width fields only when the result is 0 or 10.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;

/**
 * 创建群组应答
 * 
 */
public final class In0048 extends IncomingMessage {

	// 结果
	private int result;
	// 群组 ID
	private String groupid;
	// 群组名称
	private String groupname;
	// 创建时间戳
	private int createtime;
	/**
	 * Member user ids; left null when the result is neither 0 nor 10.
	 */
	private int[] users;

	/**
	 * 消息接收
	 */
	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.onGroupCreated(result, groupid, groupname, createtime, users);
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
		result = bytes4ToInt(param);
		index += param.length;
		
		byte value[] = new byte[20];
		System.arraycopy(body, index, value, 0, value.length);
		groupid =  new String(value).trim(); //群组id

		// On this path the name starts at offset 24 (51 bytes), the creation time at 75, the
		// 2-byte member count at 79, and then 4 bytes per id from 81.
		if (result == 0 || result == 10) {
			index += value.length;

			byte value2[] = new byte[51];
			System.arraycopy(body, index, value2, 0, value2.length);
			groupname =  new String(value2).trim(); //群组名称
			index += value2.length;

			byte param4[] = new byte[4];
			System.arraycopy(body, index, param4, 0, param4.length);
			createtime = bytes4ToInt(param4); //创建时间
			index += param4.length;

			byte param2[] = new byte[2];
			System.arraycopy(body, index, param2, 0, param2.length);
			int memcount = bytes2ToInt(param2); //成员个数
			index += param2.length;

			byte param5[] = new byte[4];
			// The declared count is capped by what body holds: a count of 10 with 12 bytes left
			// yields 3 ids.
			memcount = Math.max(0, Math.min(memcount, (body.length - index) / param5.length));
			users = new int[memcount];
			for (int i = 0; i < memcount; i++) {
				System.arraycopy(body, index, param5, 0, param5.length);
				users[i] = bytes4ToInt(param5);
				index += param5.length;
			}
		}
	}
}
