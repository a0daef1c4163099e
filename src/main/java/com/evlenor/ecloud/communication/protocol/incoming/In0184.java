/*
 * Decodes a forced-logout notice made of a 4-byte user id and a one-byte login type. Both are
 * passed to the messenger's relogin callback.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import android.util.Log;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;

/**
 * 踢线通知
 */
public class In0184 extends IncomingMessage {
	private int userid;
	//登录类型
	private int logintype;

	public In0184(){
		
	}
	

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.onUserRelogin(userid,logintype);
	}

	@Override
	public void decode(byte[] b) {
		super.decode(b);
		int index = 0;
		byte[] data = new byte[4];
		System.arraycopy(body, index, data, 0, data.length);
		userid = bytes4ToInt(data);
		index+=data.length;
		Log.i("In0184", "userid="+userid);
		
		// The login type sits at offset 4, right after the user id, and is read as a signed byte.
		// A body of 4 bytes or fewer throws here.
		logintype = body[index];
		index+=1;
		Log.i("In0184", "logintype="+logintype);
	}

}
