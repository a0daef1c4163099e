/*
 * Decodes one page of album change entries into a map from user id to change type. It hands the
 * map to the messenger with a flag saying whether this page is the last one. Entries are read only
 * when the 4-byte result is zero; otherwise the map stays empty.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import android.util.Log;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;

import java.util.HashMap;

/**
 * 图集变化列表通知
 * 变化信息存储在HashMap集合中，key为userId，value为变化类型
 */
public class In0160 extends IncomingMessage {
	
	public static String TAG = "In0160";
	
	private int result;//	4B
	private int currentPage;//	2B	当前第几页
	/**
	 * Created in the constructor, so it is never null; a repeated user id keeps the last change
	 * type read.
	 */
	private HashMap<Integer, Integer> changeMap;
	
	
	public In0160(){
		changeMap = new HashMap<Integer, Integer>();
	}

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		boolean isLast = false;
		// A currentPage of 0 marks the final page; any other value means more pages follow.
		if(currentPage==0){
			isLast = true;
		}else{
			isLast = false;
		}
		messenger.onAlbumChangeList(result, changeMap,isLast);
	}

	@Override
	public void decode(byte[] b) {
		super.decode(b);
		int index = 0;
		// Two leading bytes are skipped, so the result field starts at offset 2.
		index+=2;
		byte[] data = new byte[4];
		System.arraycopy(body, index, data, 0, data.length);
		result = bytes4ToInt(data);
		index+=data.length;
		Log.i(TAG, "result="+result);
		if (result==0) {
			data = new byte[2];
			System.arraycopy(body, index, data, 0, data.length);
			currentPage = bytes2ToInt(data);
			index+=data.length;
			Log.i(TAG, "currentPage="+currentPage);
			
			data = new byte[2];
			System.arraycopy(body, index, data, 0, data.length);
			int currNum = bytes2ToInt(data);
			// Moves past the 2-byte count plus 4 unread bytes, so entries start at offset 14
			// (2+4+2+2+4).
			index+=data.length+4;
			for (int i = 0; i < currNum && index + 5 <= body.length; i++) {
				data = new byte[4];
				System.arraycopy(body, index, data, 0, data.length);
				int userid = bytes4ToInt(data);
				index+=data.length;
				Log.i(TAG, "userid="+userid);
				
				// The type byte is taken as an ASCII digit: the byte '3' (value 51) minus '0' (48)
				// gives 3.
				int changeType = body[index]-'0';//转换成int类型
				changeMap.put(userid, changeType);
				index+=1;
				Log.i(TAG, "changeType="+changeType);
			}
		}
	}

}
