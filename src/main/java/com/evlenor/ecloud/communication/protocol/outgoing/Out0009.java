/*
 * Builds a fixed 63-byte request that starts with the ASCII text req, followed by a 2-byte length,
 * function number 9, four zero transaction bytes, a zero terminal byte, the version in a 20-byte
 * slot, a type byte of 1 and a length-prefixed username of at most 29 bytes. The constructor logs
 * both values.
 */
package com.evlenor.ecloud.communication.protocol.outgoing;

import com.evlenor.ecloud.communication.protocol.OutgoingMessage;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.LogHelper;

public class Out0009 extends OutgoingMessage {
	
	private static String httpHeader = "req";
	private String version = "";
	private String username = "";
	
	public Out0009(String version, String username){
		this.version = version;
		this.username = username;
		LogHelper.test("out0009,version="+version+",username="+username);
		DBLog.writeLoseMesage("out0009,version="+version+",username="+username);
	}

	@Override
	public byte[] encode() {
		// 3 header + 2 length + 2 function + 4 transaction + 1 terminal + 20 version + 1 type + 1
		// name length + 29 name = 63, so the longest username fills the array exactly.
		byte[] bytes = new byte[63];
		int inx = 0;
		// httpHeader
		System.arraycopy(httpHeader.getBytes(), 0, bytes, 0,
				httpHeader.length());
		inx += httpHeader.length();
		// length
		bytes[inx+1] = 60;
		inx += 2;
		// functionNo
		bytes[inx+1] = 9;
		inx +=2;
		// transactionId 
		inx +=4;
		// terminal
		bytes[inx] = 0;
		inx += 1;
		// version
		int versionlength = version.length();
		if (versionlength > 20)
			versionlength = 20;
		System.arraycopy(version.getBytes(), 0, bytes, inx, versionlength);
		// inx always moves the full 20, so a shorter version leaves zero padding and a longer one
		// is cut.
		inx += 20;
		// type
		bytes[inx] = 1;
		inx += 1;
		//username
		byte[] b = username.getBytes();
		int userlength = b.length;
		if(userlength>29) userlength = 29;
		bytes[inx] = (byte)userlength;
		inx +=1;
		
		System.arraycopy(username.getBytes(), 0, bytes, inx, userlength);
		
		// Replaces the 60 written earlier with the bytes actually used: 34 fixed bytes plus the
		// name, so a 5-byte username gives 39.
		bytes[4] = (byte)((inx + userlength));
		return bytes;
		
	}

}
