/*
 * Decodes the reply to a group-profile query and forwards the result, creator id, group id, name,
 * modification time and member ids to onGroupInfoGet. When the result is nonzero only the result
 * is read, and the other fields stay null or 0.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;

/**
 * 群组资料应答
 * 
 */
public final class In0056 extends IncomingMessage {
	private int result;
	private int userid; //创建者id
	private String groupid;
	private String groupname;
	private int moditime;
	private int[] users; //用户id

	@Override
	public void messageReceived(ECloudSession session) {
		// 应答
		ECloudMessenger messenger = session.getMessenger();
		messenger.onGroupInfoGet(result, userid, groupid, groupname, moditime, users);
	}

	@Override
	public void decode(byte[] data) {
		super.decode(data);
		int index = 0;
		byte param[] = new byte[4];
		System.arraycopy(body, index, param, 0, param.length);
		result = bytes4ToInt(param);

		if (result == 0) {
			index += param.length;
			System.arraycopy(body, index, param, 0, param.length);
			userid = bytes4ToInt(param); //创建者
			index += param.length;

			byte value[] = new byte[20];
			System.arraycopy(body, index, value, 0, value.length);
			groupid = new String(value).trim(); //群组id
			index += value.length;

			byte value2[] = new byte[51];
			System.arraycopy(body, index, value2, 0, value2.length);
			groupname = new String(value2).trim(); //群组名称
			// Skips a further 51 bytes after the name, so the modification time sits at offset
			// 130, the member count at 134 and the ids start at 136.
			index += value2.length + 51;

			System.arraycopy(body, index, param, 0, param.length);
			moditime = bytes4ToInt(param); //修改时间
			index += param.length;

			System.arraycopy(body, index, param, 0, 2);
			int count = bytes2ToInt(param); //群组成员个数
			index += 2;

			// A declared count larger than the number of whole 4-byte ids remaining in body is cut
			// down to fit.
			count = Math.max(0, Math.min(count, (body.length - index) / param.length));
			users = new int[count];
			for (int i = 0; i < count; i++) {
				System.arraycopy(body, index, param, 0, param.length);
				users[i] = bytes4ToInt(param);
				index += param.length;
			}
		}
	}
}
