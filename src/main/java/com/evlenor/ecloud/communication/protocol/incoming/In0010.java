/*
 * Decodes the upgrade-query reply straight from the raw packet without calling the base decode, so
 * the inherited header fields, transaction ID included, keep their defaults. A nonzero result byte
 * yields only a description and a retry interval. Otherwise fields follow in fixed order: 2-byte
 * big-endian numbers, single bytes, a fixed 20-byte version string and strings prefixed by a
 * one-byte length.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import com.evlenor.ecloud.communication.protocol.IncomingMessage;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.LogHelper;

import java.util.Arrays;

// 功能号：0X0010，查询升级信息返回包

public class In0010 extends IncomingMessage {
	public int result;// 0 = SUCCESS 1 = FAIL
	public String resultDesc;// 结果描述
	public int retryTime;// 心跳重发间隔
	public String serverIP;// 升级服务器IP
	public int serverPort;// 升级服务器端口
	public int upgradeType;// 升级类型 0x01：普通升级 0x02：强制升级
	public int upgradeWaitTime;// 普通升级提示等待时间（小时）；强制升级时无效
	public int isDeltaUpgrade;// 是否为差量升级 0：非差量升级 1：差量升级
	public String latestVersion;// IM 最新版本号 “2.1.0.5”
	public String versionURL;// 最新版本下载地址
	public String versionDesc;// 最新版本升级日志

	@Override
	public void decode(byte[] content) {
		int index = 0;
		// Reading starts 6 bytes in, where the result byte sits.
		index += 6;
		
		this.result = content[index++];
		if (this.result != 0) {
			byte[] _resultDesc = new byte[256];
			System.arraycopy(content, index + 1, _resultDesc, 0,
					fieldLength(content, index, _resultDesc.length));
			this.resultDesc = new String(_resultDesc);
			index += 256;
			// 心跳重发间隔
			byte[] parameter = new byte[2];
			System.arraycopy(content, index, parameter, 0, 2);
			this.retryTime = this.bytes2ToInt(parameter);
			index += 2;
			return;
		}
		index++;
		// 心跳重发间隔
		byte[] parameter = new byte[256];
		System.arraycopy(content, index, parameter, 0, 2);
		this.retryTime = this.bytes2ToInt(parameter);
		index += 2;
		// 升级服务器IP

		int ipLength = fieldLength(content, index, parameter.length);
		System.arraycopy(content, index + 1, parameter, 0, ipLength);
		// trim also strips the zero bytes left in the buffer, since String.trim removes all
		// characters up to the space character.
		this.serverIP = new String(parameter).trim();
		index += 1 + ipLength;

		System.arraycopy(content, index, parameter, 0, 2);
		this.serverPort = this.bytes2ToInt(parameter);
		index += 2;

		this.upgradeType = content[index++];

		System.arraycopy(content, index, parameter, 0, 2);
		this.upgradeWaitTime = this.bytes2ToInt(parameter);
		index += 2;

		this.isDeltaUpgrade = content[index];
		index++;

		System.arraycopy(content, index, parameter, 0, 20);
		parameter[20] = 0;
		this.latestVersion = new String(parameter).trim();
		index += 20;

		// The length byte is signed, so the field is read only for lengths 1 to 127; otherwise
		// index does not move.
		if (content[index] > 0) {
			// Capacity is one below the buffer size so the zero written after the copy still fits;
			// the fill clears bytes left from earlier fields.
			int urlLength = fieldLength(content, index, parameter.length - 1);
			Arrays.fill(parameter, (byte) 0);
			System.arraycopy(content, index + 1, parameter, 0, urlLength);
			parameter[urlLength] = 0;
			this.versionURL = new String(parameter).trim();
			index += 1 + urlLength;
		}

		if (content[index] > 0) {
			int descLength = fieldLength(content, index, parameter.length - 1);
			Arrays.fill(parameter, (byte) 0);
			System.arraycopy(content, index + 1, parameter, 0, descLength);
			parameter[descLength] = 0;
			this.versionDesc = new String(parameter).trim();
			index += 1 + descLength;
		}
		LogHelper.test("in0010----result=" + this.result + ",serverIP="
				+ this.serverIP + ",serverPort=" + this.serverPort);
		DBLog.writeLoseMesage("in0010----result=" + this.result + ",serverIP="
				+ this.serverIP + ",serverPort=" + this.serverPort);
	}

	// 长度前缀字段的实际可读长度
	private static int fieldLength(byte[] src, int index, int capacity) {
		// Clamps the signed length byte at index to between zero and the smaller of capacity and
		// the bytes after the prefix, e.g. length 5 with only 2 bytes left gives 2, and a byte of
		// 0xC8 gives 0.
		int len = src[index];
		return Math.max(0, Math.min(len, Math.min(capacity, src.length - index - 1)));
	}
}
