/*
 * Decodes an incoming chat message into a ChatMessage and routes it to the messenger. decode reads
 * a fixed header (sender, receiver, 20-byte group id, message id, flags, counters, length, send
 * time, net id) and then a payload that depends on the type. Types 0, 9, 52 and 50 carry text,
 * type 7 carries a fixed file record plus trailing text, and types 1 to 4 carry a zero-terminated
 * file name and url. Any exception while decoding sets chatMsg to null, which messageReceived
 * treats as nothing to deliver. Messages while the app is logging in, or with a sender id of 0 or
 * below, are dropped. Messages with callreply 2 go to the broadcast reply handler instead of the
 * chat handler.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ByteBufferUtils;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;
import com.evlenor.ecloud.model.ChatMessage;
import com.evlenor.ecloud.utils.LogHelper;

public final class In0063 extends IncomingMessage{
	
	private int senderid;
	private final String TAG = "In0063";
	private int receiverid;
	private long messageid;
	private int netid;
	/**
	 * Built afresh in each decode call; null marks a body that failed to decode.
	 */
	private ChatMessage chatMsg = null;
	
	@Override
	public void messageReceived(ECloudSession session){
		LogHelper.test("In0063-----");
		if(ECloudApp.i().isLoginAndWait) return;
		// A sender id of 0 or below stops delivery before the messenger is used.
		if(senderid <=0) return;
		ECloudMessenger messenger = session.getMessenger();
		if(null == chatMsg) return; 
		// Message types 5, 6 and 8 fall into empty branches and reach neither callback. These
		// checks run before callreply, so such a message with callreply 2 is not treated as a
		// broadcast reply either.
		if(chatMsg.getMessageType() == 5){}
		else if(chatMsg.getMessageType() == 6){}
		else if(chatMsg.getMessageType() == 8){}
		else if(chatMsg.getCallreply() == 2){
			messenger.onBroadcastMessageReply(chatMsg);
		}else{
			messenger.onChatMessageReceive(chatMsg);
		}
	}
	
	@Override
    public void decode(byte[] content){
		// Created before the try so the catch can discard it; any exception, such as a body
		// shorter than the header, leaves chatMsg null rather than partly filled.
		chatMsg = new ChatMessage();
		try {
			super.decode(content);
			int index = 0;
	    	byte[] s = new byte[4];
	    	System.arraycopy(body, index, s, 0, 4);
	    	senderid = bytes4ToInt(s);
	    	index += 4;
	        
	    	byte[] r = new byte[4];
	    	System.arraycopy(body, index, r, 0, 4);
	    	receiverid = bytes4ToInt(r);
	    	index += 4;
	    	
	    	byte[] g = new byte[20];
	    	System.arraycopy(body, index, g, 0, g.length);
	    	String groupid = new String(g).trim();
	    	index += g.length;
	        
	        byte[] m = new byte[8];
	        System.arraycopy(body, index, m, 0, m.length);
	        messageid = ByteBufferUtils.bytes8ToLong(m);
	        index += m.length;
	        
	        byte[] f = new byte[1];
	        System.arraycopy(body, index, f, 0, f.length);
	        // One-byte fields here are read as signed bytes.
	        int groupflag = f[0];
	        index += f.length;
	        
	        byte[] g1 = new byte[4];
	        System.arraycopy(body, index, g1, 0, g1.length);
	        int grouptime = bytes4ToInt(g1);
	        index += 4;
	        
	        byte[] mt = new byte[1];
	        System.arraycopy(body, index, mt, 0, 1);
	        int messagetype = mt[0];
	        index += mt.length;
	        
	        byte[] o = new byte[1];
	        System.arraycopy(body, index, o, 0, o.length);
	        int offline = o[0];
	        index += o.length;
	        
	        byte[] re = new byte[1];
	        System.arraycopy(body, index, re, 0, re.length);
	        int receipt = re[0];
	        index += re.length;

	        byte[] ca = new byte[1];
	        System.arraycopy(body, index, ca, 0, ca.length);
	        int callreply = ca[0];
	    	index += ca.length;
	    	
	    	byte[] msg = new byte[8];
	        System.arraycopy(body, index, msg, 0, msg.length);
	        long scrMessageId = ByteBufferUtils.bytes8ToLong(msg);
	        index += msg.length;
	    	
	    	byte[] bmt = new byte[1];
	        System.arraycopy(body, index, bmt, 0, bmt.length);
	        int msgtotal = bmt[0];
	        index += bmt.length;

	        byte[] ms = new byte[1];
	        System.arraycopy(body, index, ms, 0, ms.length);
	        int msgseq = ms[0];
	    	index += ms.length;
	    	
	    	byte[] ofmt = new byte[2];
	        System.arraycopy(body, index, ofmt, 0, ofmt.length);
	        int offlinemsgtotal = bytes2ToInt(ofmt);
	        index += ofmt.length;

	        byte[] ofms = new byte[2];
	        System.arraycopy(body, index, ofms, 0, ofms.length);
	        int offlinemsgseq = bytes2ToInt(ofms);
	        index += ofms.length;
	    	
	    	byte[] m1 = new byte[2];
	    	System.arraycopy(body, index, m1, 0, 2);
	    	int messagelen = bytes2ToInt(m1);
	    	index += 2; 
	    	
	    	byte[] st = new byte[4];
	    	System.arraycopy(body, index, st, 0, 4);
	    	int sendtime = bytes4ToInt(st);
	    	index += 4;
	    	
	    	byte[] n = new byte[4];
	    	System.arraycopy(body, index, n, 0, 4);
	    	// index is not advanced past the net id here; each payload branch adds those 4 bytes
	    	// itself.
	    	netid = bytes4ToInt(n);
	    	
	    	// The payload length is messagelen minus the 10 bytes skipped after the net id. E.g.
	    	// messagelen 25 skips 4 + 10 bytes and copies 15. A messagelen below 10 gives a
	    	// negative array size, and the catch then nulls the message.
	    	if (messagetype == 0 || messagetype == 9 || messagetype == 52){
	    		index += 4;
	    		byte[] msgbyte = new byte[messagelen - 10];
	    		index += 10;
	    		System.arraycopy(body, index, msgbyte, 0, msgbyte.length);
	    		// drop a trailing zero terminator
	    		if (msgbyte.length > 1 && msgbyte[msgbyte.length-1] == 0){
	        		byte[] msgnew = new byte[msgbyte.length-1];
	        		System.arraycopy(msgbyte, 0, msgnew, 0, msgnew.length);
	        		msgbyte = msgnew;
	    		}
	    		String msgbody = null;
	    		// Decoded with the platform default charset.
	    		msgbody = new String(msgbyte);
	    		chatMsg.setMessage(msgbody);
	    	}else if (messagetype == 50){
	    		index += 4;
	    		int bodylen = messagelen - 10;
	    		byte[] msgbyte = new byte[bodylen];
	    		index += 10;
	    		System.arraycopy(body, index, msgbyte, 0, msgbyte.length);
        		String msgbody = null;
	    		msgbody = new String(msgbyte);
	    		chatMsg.setMessage(msgbody);
	    	}else if (messagetype == 7){
	    		index += 4;
	    		index += 10;
	    		byte[] fileSizeByte = new byte[4];
	    		System.arraycopy(body, index, fileSizeByte, 0, 4);
	    		int fileSize = bytes4ToInt(fileSizeByte);
	    		index += 4;
	    		byte[] fileNameByte = new byte[301];
	    		System.arraycopy(body, index, fileNameByte, 0, fileNameByte.length);
	    		String fileName = new String(fileNameByte).trim();
	    		index += fileNameByte.length;
	    		byte[] urlByte = new byte[41];
	    		System.arraycopy(body, index, urlByte, 0, urlByte.length);
	    		String url = new String(urlByte).trim();
	    		chatMsg.setFilesize(fileSize);
	    		chatMsg.setFilename(fileName);
	    		chatMsg.setUrl(url);
	    		index += urlByte.length;
	    		// Takes every byte left, so the text length comes from the body size, not from
	    		// messagelen.
	    		byte[] videoMsgByte = new byte[body.length - index];
	    		System.arraycopy(body, index, videoMsgByte, 0, videoMsgByte.length);
        		String videoMsg = new String(videoMsgByte).trim();
	    		chatMsg.setMessage(videoMsg);
	    	}else if (messagetype == 3 || messagetype == 1 || messagetype == 2 || messagetype == 4){

	    		index += 4;//4个保留字符
	    		// Types 1 to 4 skip only these 4 bytes, with no 10-byte block, before reading the
	    		// 4-byte file size.
	    		byte[] fsize = new byte[4];
	    		System.arraycopy(body, index, fsize, 0, 4);
	    		int filesize = bytes4ToInt(fsize);
	    		index += 4;
	    		
	    		// zero-terminated file name, then zero padding, then zero-terminated url
    			int len = 0;
	    		// Scans to the first zero. If no zero comes before the end of the body, the index
	    		// runs past it and the catch nulls the message.
	    		while (body[index+len] != 0){
	    			len += 1;
	    		};
	    		// Copies the terminator too (len + 1 bytes); trim then strips it from the string,
	    		// since trim removes characters up to space, including zero.
	    		byte[] filenbuf = new byte[len + 1];
	    		System.arraycopy(body, index, filenbuf, 0, filenbuf.length);
	    		String fileName = new String(filenbuf).trim();
	    		index += filenbuf.length;
	    		len = 0;
	    		// Skips a run of zero padding; e.g. "a.txt\0" followed by three zeros moves index
	    		// 3 more bytes, onto the url's first byte.
	    		if (body[index] == 0){
		    		while (body[index+len] == 0){
		    			len += 1;
		    		};
	    		}
	    		index += len;
	    		len = 0;
	    		while (body[index+len] != 0){
	    			len += 1;
	    		};
	    		byte[] urlbuf = new byte[len + 1];
	    		System.arraycopy(body, index, urlbuf, 0, urlbuf.length);
	    		String url = new String(urlbuf).trim();
	    		
	    		chatMsg.setFilesize(filesize);
	    		chatMsg.setFilename(fileName);
	    		chatMsg.setUrl(url);
	    	}
	    	
	    	// These header fields are set for every type, including types with no payload branch,
	    	// which get no message text.
	    	chatMsg.setSenderId(senderid);
	    	chatMsg.setReceiverId(receiverid);
	    	chatMsg.setGroupId(groupid);
	    	chatMsg.setNetId(netid);
	    	chatMsg.setMessageId(messageid);
	    	chatMsg.setGroupFlag(groupflag);
	    	chatMsg.setGrouptime(grouptime);
	    	chatMsg.setMessageType(messagetype);
	    	chatMsg.setSendtime(sendtime);
	    	chatMsg.setOffline(offline);
	    	chatMsg.setReceipt(receipt);
	    	chatMsg.setCallreply(callreply);
	    	chatMsg.setMsgtotal(msgtotal);
	    	chatMsg.setMsgseq(msgseq);
	    	chatMsg.setOfflinemsgtotal(offlinemsgtotal);
	    	chatMsg.setOfflinemsgseq(offlinemsgseq);
	    	chatMsg.setScrMessageId(scrMessageId);
		} catch (Exception e) {
			chatMsg = null;
		}	
    }
	
}
