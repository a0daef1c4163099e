/*
 * Decodes an online-status notice into a map from user ID to status and passes that map to the
 * messenger when the reply is handled. The body holds a 2-byte record count, a 4-byte ASCII
 * decimal length and then 6-byte records.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;
import com.evlenor.ecloud.model.UserStatus;
import com.evlenor.ecloud.utils.LogHelper;

import java.util.HashMap;

public final class In0025 extends IncomingMessage {
	private HashMap<Integer, UserStatus> userState = new HashMap<Integer, UserStatus>();

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		LogHelper.test("In0025--在线状态通知-messageReceived");
		messenger.onUserStatusNotice(userState);
	}

	@Override
	public void decode(byte[] content) {
		super.decode(content);
		byte[] parameter = new byte[4];
		int index = 0;
		System.arraycopy(body, index, parameter, 0, 2);
		int currnum = bytes2ToInt(parameter);

		index += 2;
		System.arraycopy(body, index, parameter, 0, 4);
		String strPkgLen = new String(parameter).trim();
		// Decimal text, not binary; non-digit text makes Integer.valueOf throw
		// NumberFormatException, and a negative or oversized value is cut to the bytes actually
		// left.
		int pkgLen = Integer.valueOf(strPkgLen);
		int available = Math.max(0, body.length - (index + 4));
		if (pkgLen < 0 || pkgLen > available) {
			pkgLen = available;
		}
		byte[] pkg = new byte[pkgLen];

		index += 4;
		System.arraycopy(body, index, pkg, 0, pkgLen);
		index = 0;
		// Stops at the announced count or when fewer than 6 bytes remain; a repeated user ID
		// overwrites the earlier entry.
		for (int i = 0; i < currnum && index + 6 <= pkg.length; i++) {
			System.arraycopy(pkg, index, parameter, 0, 4);
			int userid = bytes4ToInt(parameter);
			index += 4;
			System.arraycopy(pkg, index, parameter, 0, 1);
			int state = parameter[0];
			// Subtracting 48 turns an ASCII digit into its value, e.g. '1' (49) becomes 1.
			state -= 48;
			index += 1;
			System.arraycopy(pkg, index, parameter, 0, 1);
			int logintype = parameter[0] - 48;
			index += 1;
			UserStatus status = new UserStatus();
			status.setOnLinetype(state);
			status.setLogintype(logintype);
			userState.put(userid, status);
		}
	}
}
