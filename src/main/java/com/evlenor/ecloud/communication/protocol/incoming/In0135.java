/*
 * Decodes a group detail record (creator id, group id, name, notice, creation time and member
 * list) and writes each field to the Android log. messageReceived is empty, so the parsed fields
 * can only be seen through those log lines.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import android.util.Log;

import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 群组下载明细
 * @Package com.evlenor.ecloud.communication.protocol.incoming
 */
public class In0135 extends IncomingMessage{

	private int creatId;
	private String groupId;	// 群组id
	private String groupName;
	private String groupNotice;		// 公告
	private int creatTime;
	
	private int userNum;
	private ArrayList<HashMap<String, Integer>> userList;
	
	@Override
	public void messageReceived(ECloudSession session) {
		
	}

	@Override
	public void decode(byte[] data) {
		super.decode(data);
		byte[] _content;
		// The fixed header is 130 bytes: a 4-byte creator id, a 20-byte group id, a 50-byte name,
		// a 50-byte notice, a 4-byte creation time and a 2-byte member count; the text fields are
		// trimmed of padding.
		int index = 0;
		
		
		// 4
		_content = new byte[4];
		System.arraycopy(body, index, _content, 0, _content.length);
		creatId = bytes4ToInt(_content);
		index += _content.length;
		Log.i("In0135", "creatId="+creatId);
		
		// 20
		_content = new byte[20];
		System.arraycopy(body, index, _content, 0, _content.length);
		groupId = new String(_content).trim();
		index += _content.length;
		Log.i("In0135", "groupId="+groupId);
		
		
		// 50
		_content = new byte[50];
		System.arraycopy(body, index, _content, 0, _content.length);
		groupName = new String(_content).trim();
		index += _content.length;
		Log.i("In0135", "groupName="+groupName);
		
		// 50
		_content = new byte[50];
		System.arraycopy(body, index, _content, 0, _content.length);
		groupNotice = new String(_content).trim();
		index += _content.length;
		Log.i("In0135", "groupNotice="+groupNotice);
		
		// 4
		_content = new byte[4];
		System.arraycopy(body, index, _content, 0, _content.length);
		creatTime = bytes4ToInt(_content);
		index += _content.length;
		Log.i("In0135", "creatTime="+creatTime);
		
		// 2
		_content = new byte[2];
		System.arraycopy(body, index, _content, 0, _content.length);
		userNum = bytes2ToInt(_content);
		index += _content.length;
		Log.i("In0135", "userNum="+userNum);
		
		userList = new ArrayList<HashMap<String,Integer>>();
		// Each member takes 5 bytes, so 3 members need 15 bytes after offset 130; a negative or
		// oversized count leaves userList empty.
		if (userNum < 0 || (long) userNum * 5 > body.length - index) {
			return;
		}
		for (int i = 0; i < userNum; i++) {
			Log.i("In0135", "用户数量="+i);
			HashMap<String, Integer> map = new HashMap<String, Integer>();
			// 4
			_content = new byte[4];
			System.arraycopy(body, index, _content, 0, _content.length);
			int userid = bytes4ToInt(_content);
			index += _content.length;
			Log.i("In0135", "userid="+userid);
			
			//1
			int usertype = body[index];
			index += 1;
			Log.i("In0135", "usertype="+usertype);
			
			// Each member becomes a map with the keys "userid" and "usertype".
			map.put("userid", userid);
			map.put("usertype", usertype);
			userList.add(map);
		}
		
		
	}

}
