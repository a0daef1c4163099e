/*
 * Decodes the login reply and, once ECloudSession hands it over, reports it to the messenger.
 * decode lets the base class strip the header, then walks the body with one running offset. It
 * reads a result byte and, on success, length-prefixed names, 4-byte big-endian IDs and
 * timestamps, and a permission bitmask with an 80-byte table. Then come single-byte and 2-byte
 * limits, 204 reserved bytes and a 130-byte department path. Every offset is cumulative, so adding
 * or removing a field shifts all later reads.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;
import com.evlenor.ecloud.model.Employee;
import com.evlenor.ecloud.model.LoginParam;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.LogHelper;

/**
 * 
 * @file： In0022.java
 *
 * @brief：<登录> 应答
 *
 */
public final class In0022 extends IncomingMessage {
	// Result=0 为成功，其他为失败
	private int mResult;

	// 若 Result!=0, 则 ResultDesc 描述失败原因
	private String mResultDesc;

	// Result=0 时有效
	private int mSessionID;

	private Employee employee;
	private LoginParam loginParam;

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		if (0 == mResult) {
			messenger.setSessionId(mSessionID);
		}
		LogHelper.test("In0022:" + "收到登录应答,Result=" + mResult);
		DBLog.writeLoseMesage("In0022:" + "收到登录应答,Result=" + mResult);
		messenger.onLogin(mResult, employee, loginParam);
	}

	@Override
	public void decode(byte[] content) {
		super.decode(content);
		int index = 0;
		byte[] parameter = new byte[4];
		// A byte widened to int is signed, so values above 127 come out negative; the same holds
		// for every one-byte field below.
		mResult = body[index];
		index += 1;

		if (mResult != 0) {
			byte[] _resultDesc = new byte[256];
			// The description is not trimmed, so it keeps the zero padding of its 256-byte buffer.
			System.arraycopy(body, index + 1, _resultDesc, 0,
					fieldLength(body, index, _resultDesc.length));
			this.mResultDesc = new String(_resultDesc);

			return;
		}
		index += 1;
		employee = new Employee();
		loginParam = new LoginParam();
		// The token buffer is sized exactly to its clamped length, so it needs no trim; the names
		// below use 128-byte buffers and are trimmed to drop unused zeros.
		int tokenLength = fieldLength(body, index, body.length);
		byte[] token = new byte[tokenLength];
		System.arraycopy(body, index + 1, token, 0, tokenLength);
		employee.setToken(new String(token));
		index += (1 + tokenLength);
		LogHelper.test("employee.setToken(new String(token))="
				+ employee.getToken());
		// 用户名
		byte[] _username = new byte[128];
		int usernameLength = fieldLength(body, index, _username.length);
		System.arraycopy(body, index + 1, _username, 0, usernameLength);
		String username = new String(_username).trim();
		employee.setUsername(username);
		index += (1 + usernameLength);

		// 英文名字
		byte[] _usernameEn = new byte[128];
		int usernameEnLength = fieldLength(body, index, _usernameEn.length);
		System.arraycopy(body, index + 1, _usernameEn, 0, usernameEnLength);
		String usernameEn = new String(_usernameEn).trim();
		employee.setUsernameEn(usernameEn);
		index += (1 + usernameEnLength);

		// Held in the field until messageReceived passes it to the messenger.
		System.arraycopy(body, index, parameter, 0, 4);
		mSessionID = bytes4ToInt(parameter);
		index += 4;

		// 企业ID
		System.arraycopy(body, index, parameter, 0, 4);
		int companyID = bytes4ToInt(parameter);
		employee.setEnterpriseid(companyID);
		// The company ID goes to both objects handed to onLogin.
		loginParam.setCompanyID(companyID);
		index += 4;
		// 用户ID
		System.arraycopy(body, index, parameter, 0, 4);
		int userid = bytes4ToInt(parameter);
		employee.setUserid(userid);
		index += 4;
		employee.setSex(body[index]);
		index += 1;

		int etimestamp;
		System.arraycopy(body, index, parameter, 0, 4);
		etimestamp = bytes4ToInt(parameter);
		loginParam.setEtimestamp(etimestamp);
		index += 4;

		// 部门
		int dtimestamp;
		System.arraycopy(body, index, parameter, 0, 4);
		dtimestamp = bytes4ToInt(parameter);
		loginParam.setDtimestamp(dtimestamp);
		index += 4;
		// 用户
		int utimestamp;
		System.arraycopy(body, index, parameter, 0, 4);
		utimestamp = bytes4ToInt(parameter);
		loginParam.setUtimestamp(utimestamp);
		index += 4;

		// 新增企管信息时间戳[企业、部门、用户时间戳之和]
		int dutimestamp;
		System.arraycopy(body, index, parameter, 0, 4);
		dutimestamp = bytes4ToInt(parameter);
		loginParam.setDutimestamp(dutimestamp);
		index += 4;

		// 个人信息
		System.arraycopy(body, index, parameter, 0, 4);
		loginParam.setSelfInfoTime(bytes4ToInt(parameter));
		index += 4;
		// 经常联系人
		System.arraycopy(body, index, parameter, 0, 4);
		loginParam.freqContactTime = bytes4ToInt(parameter);
		index += 4;

		// 经常访问部门
		System.arraycopy(body, index, parameter, 0, 4);
		loginParam.freqDeptTime = bytes4ToInt(parameter);
		index += 4;

		// 关心关注
		System.arraycopy(body, index, parameter, 0, 4);
		loginParam.concernUserTime = bytes4ToInt(parameter);
		index += 4;

		// 默认群组
		System.arraycopy(body, index, parameter, 0, 4);
		loginParam.defaultFreqContactTime = bytes4ToInt(parameter);
		index += 4;

		// 通知其他人相册时间戳
		System.arraycopy(body, index, parameter, 0, 4);
		loginParam.othersPortraitTime = bytes4ToInt(parameter);
		index += 4;

		// 通知自己相册时间戳
		System.arraycopy(body, index, parameter, 0, 4);
		loginParam.selfPortraitTime = bytes4ToInt(parameter);
		// The same value serves as the self portrait time and the employee's album update time.
		employee.setAlbumUpdateTime(bytes4ToInt(parameter));
		index += 4;

		// 群组
		int vgutimestamp;
		System.arraycopy(body, index, parameter, 0, 4);
		vgutimestamp = bytes4ToInt(parameter);
		loginParam.setVgutimestamp(vgutimestamp);
		index += 4;

		// 级别区域
		int ranktimestamp;
		System.arraycopy(body, index, parameter, 0, 4);
		ranktimestamp = bytes4ToInt(parameter);
		loginParam.setRanktimestamp(ranktimestamp);
		index += 4;

		// 职业区域
		int protimestamp;
		System.arraycopy(body, index, parameter, 0, 4);
		protimestamp = bytes4ToInt(parameter);
		loginParam.setProtimestamp(protimestamp);
		index += 4;

		// 地区区域
		int areatimestamp;
		System.arraycopy(body, index, parameter, 0, 4);
		areatimestamp = bytes4ToInt(parameter);
		loginParam.setAreatimestamp(areatimestamp);
		index += 4;

		// 特殊组
		int specialTimeStamp;
		System.arraycopy(body, index, parameter, 0, 4);
		specialTimeStamp = bytes4ToInt(parameter);
		loginParam.setSpecialTimeStamp(specialTimeStamp);
		index += 4;

		// 特殊白名单
		System.arraycopy(body, index, parameter, 0, 4);
		loginParam.specialWhiteTime = bytes4ToInt(parameter);
		index += 4;

		// 服务器当前的时间戳
		int servercurrenttime;
		System.arraycopy(body, index, parameter, 0, 4);
		servercurrenttime = bytes4ToInt(parameter);
		loginParam.setServercurrenttime(servercurrenttime);
		index += 4;

		// 权限
		byte[] _purview = new byte[2];
		// A bitmask that selects which entries of the following table are kept.
		System.arraycopy(body, index, _purview, 0, _purview.length);
		int purview = bytes2ToInt(_purview);
		loginParam.setPurview(purview);
		index += _purview.length;

		// 权限表
		byte[] purviewTable = new byte[80];
		System.arraycopy(body, index, purviewTable, 0, purviewTable.length);
		byte[] attri = new byte[8];
		byte[] perattri = new byte[4];
		int length = purviewTable.length;

		// Ten entries of 8 bytes, each a 4-byte key and a 4-byte attribute; entry i is stored only
		// if bit i of purview is set, e.g. purview 0x0005 keeps entries 0 and 2.
		for (int i = 0; i < 10; i++) {
			System.arraycopy(purviewTable, i * 8, attri, 0,
					attri.length);
			System.arraycopy(attri, 0, perattri, 0, 4);
			int purviewKey = bytes4ToInt(perattri);
			System.arraycopy(attri, 4, perattri, 0, 4);
			int purviewAttr = bytes4ToInt(perattri);
			if ((purview & pow(2, i)) != 0) {
				loginParam.putPurviewAttr(purviewKey, purviewAttr);
			}
		}

		// The whole 80-byte table is skipped whether or not any entry was kept.
		index += purviewTable.length;

		// 资料显示
		System.arraycopy(body, index, parameter, 0, 4);
		employee.selfInfoDisplay = bytes4ToInt(parameter);
		index += 4;

		// 资料编辑
		System.arraycopy(body, index, parameter, 0, 4);
		employee.selfInfoEdit = bytes4ToInt(parameter);
		index += 4;

		loginParam.cDeptUserLanguageDisplay = body[index];
		index += 1;
		// 群组最大成员数
		System.arraycopy(body, index, parameter, 0, 2);
		// 2-byte fields reuse the 4-byte scratch buffer, and bytes2ToInt reads only its first two
		// bytes.
		loginParam.wGroupMaxMemberNum = bytes2ToInt(parameter);
		index += 2;

		// PC 发送文件允许最大大小
		System.arraycopy(body, index, parameter, 0, 2);
		loginParam.wPCMaxSendFileSize = bytes2ToInt(parameter);
		index += 2;

		// 移动端发送文件允许的最大大小
		loginParam.cMobileMaxSendFileSize = body[index];
		index += 1;

		// PC拉取好友的时间间隔
		loginParam.cPCGetStatusInterval = body[index];
		index += 1;

		// PC订阅好友再次订阅的时间间隔
		loginParam.cPCSubscribeInterval = body[index];
		index += 1;

		// 移动端拉取好友的时间间隔
		loginParam.cMobileGetStatusInterval = body[index];
		index += 1;

		// PC端临时订阅数
		System.arraycopy(body, index, parameter, 0, 2);
		loginParam.wPCTempSubscribeMaxNum = bytes2ToInt(parameter);
		index += 2;

		// 拉取好友一次最大个数
		System.arraycopy(body, index, parameter, 0, 2);
		loginParam.wGetStatusMaxNum = bytes2ToInt(parameter);
		index += 2;

		// PC 软件的心跳检测时间
		System.arraycopy(body, index, parameter, 0, 2);
		loginParam.wPCAliveMaxInterval = bytes2ToInt(parameter);
		index += 2;

		// 移动端软件心跳间隔时间
		System.arraycopy(body, index, parameter, 0, 2);
		loginParam.wMobileAliveMaxInterval = bytes2ToInt(parameter);
		index += 2;

		// 发送短信允许最大字数
		System.arraycopy(body, index, parameter, 0, 2);
		loginParam.wPCSMSMaxLength = bytes2ToInt(parameter);
		index += 2;

		// 短信超过多少字，需要拆分成多条短信
		System.arraycopy(body, index, parameter, 0, 2);
		loginParam.wPCSMSSplitLength = bytes2ToInt(parameter);
		index += 2;

		// 手机保留群聊会话时间
		loginParam.cMobileServiceExpiry = body[index];
		index += 1;

		// 手机端每次上传最近联系人的条数
		System.arraycopy(body, index, parameter, 0, 2);
		loginParam.wMobileUploadRecentContact = bytes2ToInt(parameter);
		index += 2;

		// PC 每次上传最近联系人的条数
		System.arraycopy(body, index, parameter, 0, 2);
		loginParam.wPCUploadRecentContact = bytes2ToInt(parameter);
		index += 2;

		// 修改个人档案审批周期
		loginParam.cModifyPersonalAuditPeriod = body[index];
		index += 1;

		// 同步类型
		loginParam.setSyntype(body[index]);
		index += 1;

		// 备用字段
		index += 204;

		// 当前所属部门
		byte[] _deptPath = new byte[130];
		// A fixed 130-byte field whose zero padding trim removes; a body too short for any fixed
		// read makes System.arraycopy throw IndexOutOfBoundsException.
		System.arraycopy(body, index, _deptPath, 0, _deptPath.length);
		loginParam.aszDeptPath = new String(_deptPath).trim();
	}

	// 长度前缀字段的实际可读长度
	private static int fieldLength(byte[] src, int index, int capacity) {
		// Limits the signed length byte to between zero and the smaller of capacity and the bytes
		// left after the prefix, so a short body yields a shorter field rather than an exception.
		int len = src[index];
		return Math.max(0, Math.min(len, Math.min(capacity, src.length - index - 1)));
	}

	// a 的 n 次方
	private int pow(int a, int n) {
		if (n == 0) {
			return 1;
		}
		int base = a;
		for (int i = 0; i < n - 1; i++) {
			a = a * base;
		}
		return a;
	}
}
