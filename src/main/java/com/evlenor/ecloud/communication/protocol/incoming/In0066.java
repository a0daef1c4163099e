/*
 * Decodes a page of employee online-status results into a map keyed by user id, then passes the
 * map and the page number to onEmployeeStateGet. decode reads a 4-byte result. Only when that is 0
 * does it read a 2-byte page number, a 2-byte count, and one 6-byte record per user: a 4-byte id,
 * a 1-byte online type and a 1-byte login type. On a nonzero result the map stays empty and the
 * page stays 0.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;
import com.evlenor.ecloud.model.UserStatus;

import java.util.HashMap;

/**
 * 员工在线状态查询应答
 */
public final class In0066 extends IncomingMessage{
	
	/**
	 * Filled by decode; if an id repeats in the body, only its last record is kept.
	 */
	private HashMap<Integer, UserStatus> userState = new HashMap<Integer, UserStatus>();
	private int currentPage;
	
	
	@Override
	public void messageReceived(ECloudSession session){
		ECloudMessenger messenger = session.getMessenger();
		messenger.onEmployeeStateGet(userState, currentPage);
	}
	
	@Override
    public void decode(byte[] content){
    	super.decode(content);
    	int index = 0;
    	byte[] result = new byte[4];
    	System.arraycopy(body, index, result, 0, result.length);
    	int r = bytes4ToInt(result);
    	
    	if(r == 0) {
    		index += result.length;
            byte[] page = new byte[2];
        	System.arraycopy(body, index, page, 0, page.length);
        	currentPage = bytes2ToInt(page);
        			
        	index += page.length;
        	byte[] usercount = new byte[2];
        	System.arraycopy(body, index, usercount, 0, usercount.length);
            int currNum = bytes2ToInt(usercount);
            
            index += usercount.length;
            // Each record takes 6 bytes, so the count is capped at the whole records left; e.g. a
            // count of 4 with 20 bytes remaining reads 3.
            currNum = Math.max(0, Math.min(currNum, (body.length - index) / 6));
            for(int i=0; i<currNum; i++) {
        		byte[] userid = new byte[4];
        		System.arraycopy(body, index, userid, 0, userid.length);
        		int id = bytes4ToInt(userid);
        		
        		index += userid.length;
        		byte[] onLineType = new byte[1];
        		System.arraycopy(body, index, onLineType, 0, onLineType.length);
        		int state = onLineType[0];
        		
        		UserStatus s = new UserStatus();
        		s.setOnLinetype(state);
        		
        		index += onLineType.length;
        		byte[] loginByte = new byte[1];
        		System.arraycopy(body, index, loginByte, 0, loginByte.length);
        		int logintype = loginByte[0];
        		s.setLogintype(logintype);
        		userState.put(id, s);
        		index += loginByte.length;
            }
    	}
    	
    }
	
}
