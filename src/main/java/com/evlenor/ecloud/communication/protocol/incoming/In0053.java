/*
 * Decodes a notice that a group's profile was edited and forwards the group id, new name, editor
 * id and modification time to onGroupEditNotice. All four fields are read at fixed positions, and
 * there is no result code.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;

/**
 * 群组资料修改通知
 * 
 */
public final class In0053 extends IncomingMessage {
	private String groupid;
	private String groupname;
	private int userid;
	private int moditime;

	/**
	 * 消息接收
	 */
	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.onGroupEditNotice(groupid, groupname, userid, moditime);
	}

	/**
	 * 消息解码
	 */
	@Override
	public void decode(byte[] data) {
		super.decode(data);

		int index = 0;
		byte value[] = new byte[20];
		System.arraycopy(body, index, value, 0, value.length);
		groupid = new String(value).trim(); //群组id
		// One byte after the group id is skipped, which places the name at offset 21, the editor
		// id at 72 and the time at 76.
		index += value.length + 1;

		byte value2[] = new byte[51];
		System.arraycopy(body, index, value2, 0, value2.length);
		groupname = new String(value2).trim(); //群组名
		index += value2.length;

		byte param[] = new byte[4];
		System.arraycopy(body, index, param, 0, param.length);
		userid = bytes4ToInt(param); //修改者工号
		index += param.length;

		byte value3[] = new byte[4];
		System.arraycopy(body, index, value3, 0, value3.length);
		moditime = bytes4ToInt(value3); //修改时间
	}
}
