/*
 * Decodes a fixed-group notice-text change and forwards it to the messenger's notice-change
 * callback. The body holds a 4-byte id, a 4-byte time, a 20-byte group id and then a 50-byte
 * notice field. decode must run before messageReceived, which reads the fields decode sets.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import android.util.Log;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;

/**
 * 固定群公告变更通知
 */
public class In0143 extends IncomingMessage {
	
	private int modiftId;
	private int modiftTime;
	private String groupId;
	private String groupNotice;
	
	public In0143(){
		
	}

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.onFxedGroupNoticeChange(modiftId,modiftTime,groupId,groupNotice);

	}

	@Override
	public void decode(byte[] b) {
		super.decode(b);
		int index = 0;
		byte[] data = new byte[4];
		System.arraycopy(body, index, data, 0, data.length);
		modiftId = bytes4ToInt(data);
		index+=data.length;
		Log.i("In0141", "modiftId="+modiftId);
		
		data = new byte[4];
		System.arraycopy(body, index, data, 0, data.length);
		modiftTime = bytes4ToInt(data);
		index+=data.length;
		Log.i("In0141", "modiftTime="+modiftTime);

		data = new byte[20];
		System.arraycopy(body, index, data, 0, data.length);
		groupId = (new String(data)).trim();
		index+=data.length;
		Log.i("In0141", "groupId="+groupId);

		// The notice text is capped at 50 bytes starting at offset 28 and is trimmed of padding. A
		// body under 78 bytes makes arraycopy throw.
		data = new byte[50];
		System.arraycopy(body, index, data, 0, data.length);
		groupNotice = (new String(data)).trim();
		index+=data.length;
		Log.i("In0141", "groupName="+groupNotice);
	}
	
}
