/*
 * Decodes the reply to a group-profile edit and logs its result, group id and name through both
 * DBLog and LogHelper. It then forwards these values, with the modification time, to onGroupEdit.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.LogHelper;

/**
 * 群组资料修改应答
 * 
 */
public final class In0052 extends IncomingMessage {
	private int result; //成功与否
	private String groupid; //群组id
	private String groupname; //群组名
	private int moditime; //修改时间

	/**
	 * 消息接收
	 */
	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		DBLog.writeLoseMesage("修改群组资料应答--In0052,result="+result+",groupid="+groupid+",groupname="+groupname);
		LogHelper.test("修改群组资料应答--In0052,result="+result+",groupid="+groupid+",groupname="+groupname);
		messenger.onGroupEdit(result, groupid, groupname, moditime);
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
		groupid = new String(value).trim();

		// The name and time are read only when the result is 0; otherwise groupname stays null and
		// moditime stays 0 when they are passed on.
		if (result == 0) {
			// One byte after the 20-byte group id is skipped, so the name starts at offset 25 and
			// the time at offset 76.
			index += value.length + 1;
			byte value2[] = new byte[51];
			System.arraycopy(body, index, value2, 0, value2.length);
			groupname = new String(value2).trim();
			index += value2.length;

			byte value3[] = new byte[4];
			System.arraycopy(body, index, value3, 0, value3.length);
			moditime = bytes4ToInt(value3);
		}
	}
}
