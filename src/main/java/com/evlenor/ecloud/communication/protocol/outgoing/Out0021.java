/*
 * Encodes a login request of at most 128 bytes: an 8-byte header (length, function number 21,
 * transaction id), the version in a 20-byte slot, a length-prefixed email, a type byte of 1, the
 * password in a 51-byte slot, six zero bytes and a length-prefixed IMEI. encode logs the email and
 * the stored user id, fills a 128-byte buffer, then rewrites the length field with the number of
 * bytes used and returns a copy cut to that size.
 */
package com.evlenor.ecloud.communication.protocol.outgoing;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.communication.protocol.OutgoingMessage;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.LogHelper;

public final class Out0021 extends OutgoingMessage {

	private final String mEmail, mPassword, mVersion;
	private final int mTerminal = 1;
	private static final int EMAIL_LEN = 29;
	private static final int PASSWORD_LEN = 51;
	private static final int CONTENT_LEN = 128;
	private static final int MAC_ADDR_MAXLEN = 6;

	public Out0021(String email, String password, String version) {
		functionNo = 21;
		mEmail = email;
		mPassword = password;
		mVersion = version;
	}

	@Override
	public byte[] encode() {
		LogHelper.test("Out0021:发送登录请求,username=" + mEmail + ",userid="
				+ ECloudApp.i().getLoginInfo().getUserid());
		DBLog.writeLoseMesage("Out0021:发送登录请求,username=" + mEmail + ",userid="
				+ ECloudApp.i().getLoginInfo().getUserid());
		length = CONTENT_LEN;
		content = new byte[CONTENT_LEN];
		int inx = 0;
		byte[] b = new byte[4];
		// This provisional 128 is overwritten once the real size is known.
		intToBytes2(length, b);
		System.arraycopy(b, 0, content, 0, 2);
		// functionNo
		intToBytes2(functionNo, b);
		System.arraycopy(b, 0, content, 2, 2);

		// transactionId
		intToBytes4(transactionId, b);
		System.arraycopy(b, 0, content, 4, 4);
		inx += 8;
		// version
		byte[] v = mVersion.getBytes();
		int vlen = v.length;
		if (vlen > 20)
			vlen = 20;
		System.arraycopy(v, 0, content, inx, vlen);
		inx += 20;
		// email
		byte[] emailName = mEmail.getBytes();
		int elen = emailName.length;
		if (elen > EMAIL_LEN)
			elen = EMAIL_LEN;
		content[inx] = (byte) elen;
		inx += 1;
		System.arraycopy(emailName, 0, content, inx, elen);
		inx += elen;
		// type
		b = new byte[] { 1 };
		System.arraycopy(b, 0, content, inx, b.length);
		inx += 1;
		// password
		byte[] p = mPassword.getBytes();
		int plen = p.length;
		if (plen > PASSWORD_LEN)
			plen = PASSWORD_LEN;
		System.arraycopy(p, 0, content, inx, plen);
		inx += PASSWORD_LEN;
		// mac_addr
		inx += MAC_ADDR_MAXLEN;
		// IMEI
		String imei = ECloudApp.i().getIMEI();
		byte[] ib = imei.getBytes();
		int ilen = ib.length;
		// The IMEI takes what is left of CONTENT_LEN; with a 29-byte email that is 11 bytes.
		if (ilen > CONTENT_LEN - inx - 1)
			ilen = CONTENT_LEN - inx - 1;
		content[inx] = (byte)ilen;
		inx +=1;
		System.arraycopy(ib, 0, content, inx, ilen);
		inx += ilen;

		// length
		b = new byte[4];
		// Example: a 10-byte email puts the IMEI length byte at 97, and a 15-byte IMEI then brings
		// inx to 113, which becomes both the length field and the array size.
		intToBytes2(inx, b);
		System.arraycopy(b, 0, content, 0, 2);
		byte[] trimmedContent = new byte[inx];
		System.arraycopy(content, 0, trimmedContent, 0, inx);
		return trimmedContent;

	}

}
