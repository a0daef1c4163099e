/*
 * Decodes a fixed-group membership change into a 31-byte header followed by 5-byte member records.
 * The header holds the id, the time, a one-byte operation type, a 20-byte group id and a 2-byte
 * member count. Each member record is a 4-byte user id plus a one-byte user type, stored as a map
 * with keys "userid" and "usertype". messageReceived logs the group and count, then passes
 * everything, the header count included, to the messenger.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import android.util.Log;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 固定群成员变化通知
 */
public class In0149 extends IncomingMessage {
	
	private int modiftId;
	private int modiftTime;
	private int operType;
	private String groupId;
	private int userNum;
	/**
	 * One map per decoded member, in wire order; only decode fills it.
	 */
	private ArrayList<HashMap<String, Integer>> userList;
	
	public In0149(){
		
	}

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		// userNum is the header count, which can exceed userList.size() when the body ended early.
		LogHelper.test("In0149 固定群成员变化通知 groupId:"+groupId+ ", userNum"+userNum);
		DBLog.writeLoseMesage("In0149 固定群成员变化通知 groupId:"+groupId+ ", userNum"+userNum);
		messenger.onFixedGroupMemberChange(modiftId,modiftTime,operType,groupId,userNum,userList);

	}

	@SuppressWarnings("unused")
	@Override
	public void decode(byte[] b) {
		super.decode(b);
		int index = 0;
		byte[] data = new byte[4];
		System.arraycopy(body, index, data, 0, data.length);
		modiftId = bytes4ToInt(data);
		index+=data.length;
		Log.i("In0149", "modiftId="+modiftId);
		
		data = new byte[4];
		System.arraycopy(body, index, data, 0, data.length);
		modiftTime = bytes4ToInt(data);
		index+=data.length;
		Log.i("In0149", "modiftTime="+modiftTime);

		// Read as a signed Java byte, so a byte of 0xFF gives -1, not 255.
		operType = body[index];
		index+=1;
		Log.i("In0149", "operType="+operType);

		data = new byte[20];
		System.arraycopy(body, index, data, 0, data.length);
		groupId = (new String(data)).trim();
		index+=data.length;
		Log.i("In0149", "groupId="+groupId);

		data = new byte[2];
		System.arraycopy(body, index, data, 0, data.length);
		userNum = bytes2ToInt(data);
		index+=data.length;
		Log.i("In0149", "userNum="+userNum);
		
		userList = new ArrayList<HashMap<String,Integer>>();
		// The loop stops at userNum or at the last record that fully fits, whichever comes first.
		// With a 41-byte body, records start at offset 31, so only two fit (31+5=36, 36+5=41) even
		// if userNum is 3.
		for (int i = 0; i < userNum && index + 5 <= body.length; i++) {
			Log.i("In0149", "用户数量="+i);
			HashMap<String, Integer> user = new HashMap<String, Integer>();
			
			data = new byte[4];
			System.arraycopy(body, index, data, 0, data.length);
			int userid = bytes4ToInt(data);
			index+=data.length;
			Log.i("In0149", "userid="+userid);

			int usertype = body[index];
			index+=1;
			Log.i("In0149", "usertype="+usertype);
			user.put("userid", userid);
			user.put("usertype", usertype);
			userList.add(user);
		}
	}
	
}
