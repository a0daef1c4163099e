/*
 * Decodes the server's reply to a group-member edit request and hands the fields to the messenger.
 * decode must run first. It reads result and groupid, and only when result is 0 goes on to read
 * type, moditime and the member id list. messageReceived forwards all five fields, so on a nonzero
 * result type and moditime stay 0 and users stays null.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;
import com.evlenor.ecloud.utils.LogHelper;

/**
 * 群成员编辑应答
 */
public final class In0058 extends IncomingMessage{
	
	private int result;
	private String groupid;
	private int type;
	private int moditime;
	/**
	 * Member ids, each read as a 4-byte integer after the 2-byte count field.
	 */
	private int[] users;
	
	@Override
	public void messageReceived(ECloudSession session){
		ECloudMessenger messenger = session.getMessenger();
        LogHelper.test("In0058----result="+result+",groupid="+groupid+",type="+type);
		messenger.onGroupMemberEdit(result, groupid, type, moditime, users);
	}
	
	@Override
    public void decode(byte[] content){
    	super.decode(content);
    	int index = 0;
    	byte[] r = new byte[4];
    	System.arraycopy(body, index, r, 0, r.length);
    	result = bytes4ToInt(r);
    	index += r.length;
        
    	byte[] g = new byte[20];
    	System.arraycopy(body, index, g, 0, g.length);
    	groupid = new String(g).trim();
    	// A nonzero result stops decoding after the 20-byte group id, leaving the later fields at
    	// their defaults.
    	if(result ==0) {
    		index += g.length;
    		
    		byte[] t = new byte[1];
    		System.arraycopy(body, index, t, 0, t.length);
    		type = t[0];
    		index += t.length;
    		
    		byte[] m = new byte[4];
    		System.arraycopy(body, index, m, 0, m.length);
    		moditime = bytes4ToInt(m);
    		index += m.length;
    		
    		byte[] n = new byte[2];
        	System.arraycopy(body, index, n, 0, n.length);
        	int usercount = bytes2ToInt(n);
        	index += n.length;
        	// Clamps the claimed count to the whole ids left in the body, so reading never runs
        	// past its end; e.g. a count of 5 with 10 bytes remaining reads 10/4 = 2 ids.
        	usercount = Math.max(0, Math.min(usercount, (body.length - index) / 4));

        	users = new int[usercount];
        	byte[] l = new byte[4];
        	for(int i=0; i<usercount; i++) {
                System.arraycopy(body, index, l, 0, l.length);
                users[i] = bytes4ToInt(l);
                index += 4;
        	}
    	}
    }
	
}
