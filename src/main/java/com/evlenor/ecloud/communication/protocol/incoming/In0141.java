/*
 * Decodes a fixed-group rename notice with a 4-byte id, a 4-byte time, a 20-byte group id and a
 * 50-byte name. It logs each field and hands all four to the messenger's name-change callback.
 * decode fills the fields that messageReceived forwards, so it must be called first.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import android.util.Log;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;

/**
 * 固定群名称变更通知
 */
public class In0141 extends IncomingMessage {
	
	private int modiftId;
	private int modiftTime;
	private String groupId;
	private String groupName;
	
	public In0141(){
		
	}

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.onFxedGroupNameChange(modiftId,modiftTime,groupId,groupName);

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
		// Bytes become text in the platform default charset, and trim removes zero or space
		// padding from the fixed-width field.
		groupId = (new String(data)).trim();
		index+=data.length;
		Log.i("In0141", "groupId="+groupId);
		
		// The name runs from offset 28 (4+4+20) to 78, so a body shorter than 78 bytes makes this
		// arraycopy throw.
		data = new byte[50];
		System.arraycopy(body, index, data, 0, data.length);
		groupName = (new String(data)).trim();
		index+=data.length;
		Log.i("In0141", "groupName="+groupName);
	}
	
}
