/*
 * Decodes a count of newly added fixed groups: a 4-byte result followed by a 2-byte group number,
 * both logged during decode. messageReceived only fetches the messenger and writes a log line, so
 * the decoded values reach no callback.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;
import com.evlenor.ecloud.utils.LogHelper;

/**
 *查询用户新增的固定群组（即未同步的固定群组）数结果应答
 */
public class In0082 extends IncomingMessage{

	private int result;
	private int groupNumber;
	@Override
	public void messageReceived(ECloudSession session) {
		session.getMessenger();
		LogHelper.test("In0082-----messageReceived----");
	}

	@Override
	public void decode(byte[] content) {
		super.decode(content);
		int index = 0;

		byte[] r = new byte[4];
		System.arraycopy(body, index, r, 0, r.length);
		result = bytes4ToInt(r);
		index += r.length;
		LogHelper.test("In0082result="+result);
        
		byte[] records = new byte[2];
		System.arraycopy(body, index, records, 0, records.length);
		// The count is read whatever the result is.
		groupNumber = bytes2ToInt(records);
		LogHelper.test("In0082新增的固定群组数="+groupNumber);
		
	}

}
