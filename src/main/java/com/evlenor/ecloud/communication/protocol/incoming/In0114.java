/*
 * Decodes a group push-edit reply and hands its group id and result code to the session's
 * messenger through onGroupPushEdit; decode must run first, since messageReceived only forwards
 * the two fields it parsed.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;

public class In0114 extends IncomingMessage{
	

	private String groupid;
	private int result;

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.onGroupPushEdit(result, groupid);
	}

	@Override
	public void decode(byte[] content) {
		
		super.decode(content);
		
		int index = 0;
		byte[] _groupid = new byte[GROUPID_MAXLEN];
		System.arraycopy(body, index, _groupid, 0, _groupid.length);
		// The bytes become a String in the platform default charset, and trim strips leading and
		// trailing spaces and control characters such as NUL padding from the fixed 20-byte field.
		groupid = new String(_groupid).trim();
		index += _groupid.length;
		
		byte[] _result = new byte[4];
		System.arraycopy(body, index, _result, 0, _result.length);
		result = bytes4ToInt(_result);
		
		
	}
	
	private static int GROUPID_MAXLEN = 20;
}
