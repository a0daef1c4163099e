/*
 * Encodes a fixed 306-byte message with function number 93. It holds a user id, a one-byte type, a
 * length-prefixed value string, and optional lists of contact ids and group ids. encode first
 * reads the list sizes, then writes the fields in order while an index tracks the write position.
 * Each fixed slot advances the index by the slot width, not by the bytes actually written.
 */
package com.evlenor.ecloud.communication.protocol.outgoing;

import com.evlenor.ecloud.communication.protocol.OutgoingMessage;

import java.util.ArrayList;

public class Out0093 extends OutgoingMessage {

	
	private final int userid;
	private final int type;
	private final String value;
	private final ArrayList<Integer> contacts;
	private final ArrayList<String> groups;
	
	
	public Out0093(int userid, int type, String value, ArrayList<Integer> contacts,ArrayList<String> groups)
	{
		this.userid = userid;
		this.type = type;
		this.value = value;
		this.contacts = contacts;
		this.groups = groups;
		functionNo = 93;
	}
	
	
	public byte[] encode()
	{
		// A null list counts as zero entries and contributes only its zero count byte.
		int contactnum = 0;
		int groupnum = 0;
		
		if (this.contacts != null)
		{
			contactnum = this.contacts.size();
			
		}
		
		if (this.groups != null)
		{
			groupnum = this.groups.size();
		}
		
		byte[] _value = value.getBytes(); 
		// The value is cut to at most 50 bytes, so a 63-byte value writes length 50 and its first
		// 50 bytes.
		int valueLen = Math.min(_value.length, 50);
	

		length = 306;
		content = new byte[length];
		
		byte[] parameter = new byte[4];
		
		int index = 0;
		intToBytes2(length, parameter);
		System.arraycopy(parameter, 0, content, index, 2);
		index += 2;
		
		intToBytes2(functionNo, parameter);
		System.arraycopy(parameter, 0, content, index, 2);
		index += 2;
		
		intToBytes4(this.transactionId, parameter);
		System.arraycopy(parameter, 0, content, index, 4);
		index += 4;
		
		intToBytes4(this.userid, parameter);
		System.arraycopy(parameter, 0, content, index, 4);
		index += 4;
		

		
		byte typestuff[] = {0x00};
		typestuff[0] = (byte)this.type;
		System.arraycopy(typestuff, 0, content, index, 1);
		index += 1;
		
		byte strLen[] = {0x00};
		strLen[0] = (byte)valueLen;
		System.arraycopy(strLen, 0, content, index, 1);
		index += 1;
		System.arraycopy(_value, 0, content, index, valueLen);
		// The index advances by the full 50-byte slot, not by valueLen, so the contact count byte
		// always lands at offset 64.
		index += 50;
		
		
		
		byte ccount[] = {0x00};
		ccount[0] = (byte)contactnum;
		System.arraycopy(ccount, 0, content, index, 1);
		index += 1;
        		
		// Contact ids go into a 40-byte block, room for ten 4-byte ids. Unused space stays zero.
		byte[] _contacts = new byte[40];
		int contactindex = 0;
		
		if (contactnum > 0)
		{
			for (Integer content : contacts)
			{
				intToBytes4(content.intValue(), parameter);
				System.arraycopy(parameter, 0, _contacts, contactindex, 4);
				contactindex += 4;
			}
		}
		
		System.arraycopy(_contacts, 0, content, index, _contacts.length);
		
		index += _contacts.length;
		
		
		// The group count sits at offset 105 (64 + 1 + 40). Each group id then takes a 20-byte
		// slot from offset 106, so the remaining 200 bytes hold ten ids.
		byte gsize[] = {0x01};
		gsize[0] = (byte)groupnum;
		System.arraycopy(gsize, 0, content, index, 1);
		index += 1;
		
		if (groupnum > 0)
		{
			for (String groupid : groups)
			{
				byte[] _groupid = groupid.getBytes();
				System.arraycopy(_groupid, 0, content, index, _groupid.length);
				index += 20;
			}
		}
		
		return content;
					
	}
}
