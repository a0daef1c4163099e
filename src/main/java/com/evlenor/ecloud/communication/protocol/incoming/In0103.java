/*
 * Decodes the receipt for a schedule operation: a four-byte result, a one-byte operation type and
 * a 20-byte schedule id, 25 bytes in all. All three are forwarded to onCreateSchedule.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;

/**
 * 功能:	新增日程回执
 * */
public final class In0103 extends IncomingMessage {

	/**
	 * 	0：操作成功
	非0：操作失败，参见错误码
	 */
	private int result;
	
	/**
	 * 日程ID/新增日程时候的唯一标识
	 */
	private String schdule_id;
	
	private int operType;

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		// The argument order differs from the wire order: the schedule id is passed second,
		// although it is decoded last.
		messenger.onCreateSchedule(result,schdule_id,operType);
	}

	@Override
	public void decode(byte[] content) {
		super.decode(content);
		int index = 0;
		byte[] parameter = new byte[4];
		System.arraycopy(this.body, index, parameter, 0, 4);
		//	0：操作成功 非0：操作失败，参见错误码
		this.result = bytes4ToInt(parameter);
		
		index += 4;
		
		byte[] _opertype = new byte[1];
		// The operation type comes from a signed byte, so raw values above 127 arrive as negative
		// numbers.
		System.arraycopy(this.body, index, _opertype, 0, _opertype.length);
		// 操作类型
		this.operType = _opertype[0];
		
		// The schedule id starts at offset 5, right after the operation byte.
		index += _opertype.length;
		
		byte[] _schdule_id = new byte[20];
		System.arraycopy(this.body, index, _schdule_id, 0, 20);
		//	日程编号
		this.schdule_id = new String(_schdule_id).trim();
	
	}

}
