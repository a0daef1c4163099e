/*
 * Builds the function-232 packet that uploads a device identifier and a push token for the
 * logged-in user. The constructor reads the user id from the app's login info and derives a
 * device-type byte from the manufacturer. encode() adds a 128-byte slot for each non-empty string,
 * so the packet is 14, 142 or 270 bytes.
 */
package com.evlenor.ecloud.communication.protocol.outgoing;

import android.os.Build;
import android.text.TextUtils;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.communication.protocol.OutgoingMessage;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.LogHelper;

/**
 * 上传手机IMEI号
 */
public class Out0232 extends OutgoingMessage {
	private String imei;
	private String deviceToken;
	private int userid;
	private int terminal=1;
	private int mobileType=0;
	private static final int TYPE_LENGTH = 50;

	public Out0232(String imei, String deviceToken) {
		super();
		this.imei = imei;
		this.deviceToken = deviceToken;
		this.functionNo = 232;
        this.userid = ECloudApp.i().getLoginInfo().getUserid();
        LogHelper.test("TEST" + userid);
        // Two manufacturer names, compared ignoring case, set mobileType to 1 and 2; any other
        // name leaves 0.
        if(Build.MANUFACTURER.equalsIgnoreCase("huawei")){
        	this.mobileType=1;
        }
        if(Build.MANUFACTURER.equalsIgnoreCase("xiaomi")){
        	this.mobileType=2;
        }
        //华为1，小米2，
        //默认0
	}

	@Override
	public byte[] encode() {
		// The base covers 2 length, 2 function, 4 transaction, 4 user, 1 terminal and 1 device
		// type. Each non-empty string adds 128, so both present gives 270.
		length=2+2+4+4+1+1;//14位
		if(!TextUtils.isEmpty(imei))
		{
			length=length+128;
		}
		if(!TextUtils.isEmpty(deviceToken))
		{
			length=length+128;
		}
		content = new byte[length];
		 int offset=0;
		 byte[] parameter = new byte[4];
		 intToBytes2(length, parameter);
		 System.arraycopy(parameter, 0, content, offset, 2);
		 offset += 2;

		 intToBytes2(functionNo, parameter);
		 System.arraycopy(parameter, 0, content, offset, 2);
		 offset += 2;

		 intToBytes4(transactionId, parameter);
		 System.arraycopy(parameter, 0, content, offset, 4);
		 offset += 4;
		 
		 intToBytes4(userid, parameter);
		 System.arraycopy(parameter, 0, content, offset, 4);
		 offset += 4;
		 
		 parameter[0]=(byte) terminal;
		 System.arraycopy(parameter, 0, content, offset, 1);
		 offset += 1;
		 
		 parameter[0]=(byte) mobileType;
		 System.arraycopy(parameter, 0, content, offset, 1);
		 offset += 1;
		 if(!TextUtils.isEmpty(imei)){			
				 byte[] _imei = imei.getBytes();
				 System.arraycopy(_imei, 0, content, offset, _imei.length);
				 // The offset moves a fixed 128 whatever the identifier's byte length, so the
				 // token always starts at offset 142 when both are present.
				 offset += 128;
				 LogHelper.test( "out232, imei=" + imei);	
				 DBLog.writeLoseMesage("out232, imei=" + imei);
		 }
		 // When the identifier is empty, the offset is still 14, so the token takes the first and
		 // only 128-byte slot.
		 if(!TextUtils.isEmpty(deviceToken)){
			 byte[] _name = deviceToken.getBytes();
			 System.arraycopy(_name, 0, content, offset, _name.length);
			 LogHelper.test("out232, deviceToken=" + deviceToken);	
			 DBLog.writeLoseMesage("out232, deviceToken=" + deviceToken);		 
		 }		 
		 return content;
	}

}
