/*
 * Encodes a group schedule request, function number 102, whose size grows with the number of users
 * to notify. After the 8-byte header come the creator id and fixed-width, zero-padded text slots
 * for schedule id (20), title (61), content (301) and group id (20). Then come the start and end
 * times, one-byte type and operation codes, a 2-byte user count, and one 4-byte id per user. It
 * reports that it supports transaction ids.
 */
package com.evlenor.ecloud.communication.protocol.outgoing;

import com.evlenor.ecloud.communication.protocol.OutgoingMessage;

public final class Out0102 extends OutgoingMessage{//群日程

	private final int creator_id;
	/**日程Id*/
	private  String schedule_id = "";
	/**日程标题*/
	private  String schedule_title;
	/**日程内容*/ 
	private  String schedule_content;
	/**群组Id*/  
	private  String groupid;
	/**开始时间*/ 
	private  int starttime;
	/**结束时间*/
	private  int endtime;
	/**日程类型*/
	private  int type;
	/**操作类型*/
	private  int operType;
	/**需要进行日程通知的人数*/
	private  int user_num;
	/**需要进行日程通知的人Id数组*/
	private  int[] users;
	
	public Out0102(int creator_id, String schedule_id,String schedule_title,String schedule_content, String groupid, int starttime, int endtime,int type, int operType,int[] users)
	{
		this.functionNo = 102;
		this.creator_id = creator_id;
		this.schedule_id = schedule_id;
		this.schedule_title=schedule_title;
		this.schedule_content=schedule_content;
		this.groupid = groupid;
		this.starttime=starttime;
		this.endtime=endtime;
		this.type=type;
		this.operType=operType;
		this.users= users;
		// users must not be null, since its length is read here to fix user_num.
		this.user_num = users.length;
	}
	
	
	@Override
	public boolean isSupportTransactionId() {
		
		return true;
	}


	@Override
	public byte[] encode()
	{
		// 426 is the fixed part: 12 + 20 + 61 + 301 + 20 + 4 + 4 + 1 + 1 + 2. For example, three
		// users give 438 bytes.
		length = 426+4*user_num;
		
		content = new byte[length];
		
		byte[] parameter = new byte[4];
		
		intToBytes2(length, parameter);
		System.arraycopy(parameter, 0, content, 0, 2);
		
		intToBytes2(functionNo, parameter);
		System.arraycopy(parameter, 0, content, 2, 2);
		
		intToBytes4(this.transactionId, parameter);
		System.arraycopy(parameter, 0, content, 4, 4);
		
		intToBytes4(this.creator_id, parameter);
		System.arraycopy(parameter, 0, content, 8, 4);
		
		byte[] _schedule_id = new byte[20];
		byte[] _scheduleidbytes = schedule_id.getBytes();
		// Unlike title and content, the schedule id is not truncated, so it must encode to at most
		// 20 bytes.
		System.arraycopy(_scheduleidbytes, 0, _schedule_id, 0, _scheduleidbytes.length);
		System.arraycopy(_schedule_id, 0, content, 12, 20);
		
		//日程标题60+1
		byte[] _schedule_title = new byte[61];
		byte[] _scheduletitlebytes = schedule_title.getBytes();
		// At most 60 bytes are copied, so the last byte of the 61-byte slot stays zero as a
		// terminator. A 75-byte title keeps only its first 60 bytes.
		System.arraycopy(_scheduletitlebytes, 0, _schedule_title, 0, Math.min(_scheduletitlebytes.length, _schedule_title.length - 1));
		System.arraycopy(_schedule_title, 0, content, 32, _schedule_title.length);
	
		//日程内容300+1
		byte[] _schedule_content = new byte[301];
		byte[] _schedulecontentbytes = schedule_content.getBytes();
		// The same rule applies to the content: at most 300 bytes, leaving the final byte of the
		// 301-byte slot zero.
		System.arraycopy(_schedulecontentbytes, 0, _schedule_content, 0, Math.min(_schedulecontentbytes.length, _schedule_content.length - 1));
		System.arraycopy(_schedule_content, 0, content, 93, _schedule_content.length);
		
		
		byte[] _group_id = new byte[20];
		byte[] _groupidbytes = groupid.getBytes();
		// The group id must also encode to at most 20 bytes, and shorter ids are padded with
		// zeros.
		System.arraycopy(_groupidbytes, 0, _group_id, 0, _groupidbytes.length);
		System.arraycopy(_group_id, 0, content, 394, 20);
		
		//开始和结束时间
		intToBytes4(starttime, parameter);
		System.arraycopy(parameter, 0, content, 414, 4);
		
		intToBytes4(endtime, parameter);
		System.arraycopy(parameter, 0, content, 418, 4);
		
				
				
		//日程类型
		byte[] _type = new byte[1];
		_type[0] = (byte)type;
		System.arraycopy(_type, 0,  content, 422, _type.length);
		
		//操作类型
		byte[] _operType = new byte[1];
		_operType[0] = (byte)operType;
		System.arraycopy(_operType, 0,  content, 423, _operType.length);
		
		intToBytes2(this.user_num, parameter);
		System.arraycopy(parameter, 0, content, 424, 2);
		

		// User ids follow from offset 426 in array order, 4 bytes each, filling the array exactly.
		int index = 426;
		int temp = 0;
		for (int i = 0;i < this.user_num;i++){
			temp = users[i];

			intToBytes4(temp, parameter);
			System.arraycopy(parameter, 0, content, index, 4);
			index += 4;
		}
		
		return content;
	}

}
