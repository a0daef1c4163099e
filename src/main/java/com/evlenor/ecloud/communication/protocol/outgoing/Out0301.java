/*
 * Builds the function-301 chat-message packet. The constructor records the text and target,
 * estimates the current server time in whole seconds, and builds a V3Head whose message id comes
 * from that time and the user id. encode() writes the head's fields in a fixed 59-byte layout,
 * then the text. The constructor must finish before encode(), since encode() reads only the stored
 * head, text and wMsgLen.
 */
package com.evlenor.ecloud.communication.protocol.outgoing;

import android.os.SystemClock;
import android.text.TextUtils;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.communication.protocol.ByteBufferUtils;
import com.evlenor.ecloud.communication.protocol.OutgoingMessage;
import com.evlenor.ecloud.model.V3Head;
import com.evlenor.ecloud.utils.LogUtil;
import com.evlenor.ecloud.utils.StringUtil;

/**
 * @Description: 发送消息
 */
public class Out0301 extends OutgoingMessage {
	private V3Head v3Head;
	private String aszMsg;
	private String groupId;
	private int wMsgLen;
	private int mCmd;
	private int userid;
	private int pushType = 1;
	private int chattime;
	private int TermType = 1;
	private int msgseq = 0;

	// wMsgLen是aszMsg字节数包括结束符一个字节
	public Out0301(String aszMsg, String groupId, int cmd, int pushType) {
		super();
		byte[] _message = String.valueOf(aszMsg).getBytes();
		// The +1 counts a terminating zero byte. It is never copied explicitly; the zero-filled
		// array supplies it.
		this.wMsgLen = _message.length + 1;

		this.groupId = groupId;
		this.aszMsg = aszMsg;
		this.mCmd = cmd;
		this.pushType = pushType;
		userid = ECloudApp.i().getLoginInfo().getUserid();
		// The last known server time in seconds is scaled to milliseconds, and the device's
		// elapsed time since a stored reference point is added. With server time 1000 and 2500 ms
		// elapsed this gives 1002500, so chattime is 1002.
		long _chattime = ECloudApp.i().getServerCurrentTime() * 1000L
				+ (SystemClock.elapsedRealtime() - ECloudApp.i()
						.getElapsedRealtime());
		this.chattime = (int) (_chattime / 1000l);
		// This must run after chattime, userid, groupId, mCmd and pushType are set, because
		// getV3Head reads all of them.
		this.v3Head = getV3Head();

		LogUtil.e("yjz", "protocol======================out301 this.wMsgLen："
				+ this.wMsgLen);
		LogUtil.e("yjz", "protocol======================out301 this.aszMsg："
				+ v3Head.toString());

		this.functionNo = 301;
	}

	@Override
	public byte[] encode() {
		// The fixed fields sum to 59, followed by wMsgLen and one more byte. "abc" gives wMsgLen 4
		// and length 64, and the last two bytes stay zero.
		this.length = 2 + 2 + 4 + 4 + 8 + 1 + 1 + 4 + 4 + 1 + 4 + 1 + 1 + 20
				+ 2 + this.wMsgLen + 1;
		content = new byte[length];

		byte[] parameter = new byte[4];
		int offset = 0;

		intToBytes2(length, parameter);
		System.arraycopy(parameter, 0, content, offset, 2);
		offset += 2;

		intToBytes2(functionNo, parameter);
		System.arraycopy(parameter, 0, content, offset, 2);
		offset += 2;

		intToBytes4(transactionId, parameter);
		System.arraycopy(parameter, 0, content, offset, 4);
		offset += 4;

		intToBytes4(v3Head.getDstID(), parameter);
		System.arraycopy(parameter, 0, content, offset, 4);
		offset += 4;

		byte[] messageid = ByteBufferUtils.longToBytes8(v3Head.getDwMsgID());
		System.arraycopy(messageid, 0, content, offset, 8);
		offset += 8;

		content[offset] = (byte) v3Head.getDstterminal();
		offset += 1;

		content[offset] = (byte) v3Head.getnVer();
		offset += 1;

		intToBytes4(v3Head.getnCmd(), parameter);
		System.arraycopy(parameter, 0, content, offset, 4);
		offset += 4;

		intToBytes4(v3Head.getTime(), parameter);
		System.arraycopy(parameter, 0, content, offset, 4);
		offset += 4;

		content[offset] = (byte) v3Head.getSrcType();
		offset += 1;

		// 用户ID
		intToBytes4(v3Head.getSrcID(), parameter);
		System.arraycopy(parameter, 0, content, offset, 4);
		offset += 4;

		// DstType
		content[offset] = (byte) v3Head.getDstType();
		offset += 1;

		// Offline
		content[offset] = (byte) v3Head.getOffline();
		offset += 1;

		// 群组ID
		byte[] _aszGroupID = v3Head.getAszGroupID().getBytes();
		System.arraycopy(_aszGroupID, 0, content, offset, _aszGroupID.length);
		// The group id is copied at its own length into a 20-byte slot. A longer id makes
		// arraycopy throw.
		offset += 20;

		// wMsgLen
		intToBytes2(this.wMsgLen, parameter);
		System.arraycopy(parameter, 0, content, offset, 2);
		offset += 2;

		// The text is encoded a second time here. Its byte count matches the constructor's only if
		// the default charset is unchanged.
		byte[] _aszMsg = aszMsg.getBytes();
		System.arraycopy(_aszMsg, 0, content, offset, _aszMsg.length);
		return content;
	}

	private long getMessageId(int time) {
		return StringUtil.getMessageId(time, userid);
	}

	// 构建消息头，messageId根据时间生成
	private V3Head getV3Head() {
		V3Head head = new V3Head();
		head.setAszGroupID(groupId);
		int desId = 0;
		// Only ids shorter than 8 characters are parsed into the numeric destination. Longer or
		// empty ids leave 0 and travel only in the 20-byte group field. A short non-numeric id
		// makes Integer.valueOf throw.
		if (!TextUtils.isEmpty(groupId)) {
			if(groupId.length()<8){
				desId = Integer.valueOf(groupId);
			}
		}
		head.setDstID(desId);
		head.setDstterminal(3);
		head.setDstType(pushType);
		head.setDwMsgID(getMessageId(chattime));
		head.setnCmd(mCmd);
		head.setSrcID(userid);
		head.setSrcType(1);
		head.setTime(chattime);
		head.setnVer(0);
		head.setOffline(0);// 0：表示消息是实时转发的，1：表示要对该消息先存入数据库再转发。（默认为0）
		return head;
	}
}
