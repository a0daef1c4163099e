/*
 * Decodes a group-member edit notice and forwards it unchanged to onGroupMemberEditNotice, so
 * decode must run before messageReceived. The body is read in a fixed order: a 4-byte user id, a
 * 20-byte group id trimmed of padding, a 1-byte type, a 4-byte create time, a 2-byte member count,
 * then that many 4-byte member ids.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;

/**
 * 群成员编辑通知
 */
public final class In0059 extends IncomingMessage{
	
	private int userid;
	private String groupid;
	private int type;
	private int createtime;
	private int[] users;
	
	@Override
	public void messageReceived(ECloudSession session){
		ECloudMessenger messenger = session.getMessenger();
		messenger.onGroupMemberEditNotice(userid, groupid, type, createtime, users);
	}
	
	@Override
    public void decode(byte[] content){
    	super.decode(content);
    	int index = 0;
    	byte[] me = new byte[4];
    	System.arraycopy(body, index, me, 0, 4);
    	userid = bytes4ToInt(me);
    	index += 4;
        
    	byte[] g = new byte[20];
    	System.arraycopy(body, index, g, 0, g.length);
    	groupid = new String(g).trim();
    	index += g.length;
    		
        byte[] c = new byte[1];
        System.arraycopy(body, index, c, 0, c.length);
        // A single signed byte, so values above 127 come out negative.
        type = c[0];
        index += c.length;
        
        byte[] t = new byte[4];
        System.arraycopy(body, index, t, 0, 4);
        createtime = bytes4ToInt(t);
        index += 4;
        
        byte[] n = new byte[2];
        System.arraycopy(body, index, n, 0, 2);
        int usercount = bytes2ToInt(n);
        index += 2; 
        // Limits the count to whole 4-byte ids left in the body; e.g. a count of 3 with 8 bytes
        // remaining reads only 2.
        usercount = Math.max(0, Math.min(usercount, (body.length - index) / 4));
        
        users = new int[usercount];
       	for(int i=0; i<usercount; i++) {
               // Reuses the 4-byte time buffer for each id; createtime was already converted
               // before the loop starts.
               System.arraycopy(body, index, t, 0, 4);
               users[i] = bytes4ToInt(t);
               index += 4;
        }
    }
	
}
