/*
 * Builds the function-351 packet that changes a user's device binding. The constructor fixes a
 * millisecond time stamp, used as the message id, and its value in seconds as the send time.
 * encode() writes a fixed 326-byte layout: header, a 40-byte string slot, the ids and time, two
 * type bytes, a 128-byte key slot and the uuid. Source and destination are both the given user.
 */
package com.evlenor.ecloud.communication.protocol.outgoing;

import android.os.SystemClock;
import android.util.Log;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.communication.protocol.ByteBufferUtils;
import com.evlenor.ecloud.communication.protocol.OutgoingMessage;
import com.evlenor.ecloud.utils.DBLog;

/**
 * @Description: 更改设备绑定关系
 */
public class Out0351 extends OutgoingMessage {
    private String sysMsgid = "ybyy_dsm";
    private long messageid;
    private int srcUserid;
    private int dstUserid;
    private byte loginStatus;
    private byte terminal;
    private int sendTime;
    private String publicKey = "sxit";
    private String uuid;
    private ECloudApp app;

	public Out0351(int userid, String uuid) {
        this.functionNo = 351;
        this.srcUserid = userid;
        this.dstUserid = userid;
        this.uuid = uuid;
        app = ECloudApp.i();
        // Server time in seconds becomes milliseconds, plus device time elapsed since the stored
        // reference. With 1000 and 2500 ms elapsed, messageid is 1002500 and sendTime is 1002.
        final long serverCurrentTime = app.getServerCurrentTime() * 1000L;
        final long local = SystemClock.elapsedRealtime() - app.getElapsedRealtime();
        this.messageid = serverCurrentTime + local;
        this.sendTime=(int) (messageid/1000);
    }

    @Override
    public byte[] encode() {

        // 8 header bytes + 40 + 8 + 4 + 4 + 4 + 1 + 1 + 128 leaves 128 bytes for the uuid at
        // offset 198.
        length = 326;
        content = new byte[length];

        byte[] parameter = new byte[4];
        int offset = 0;

        intToBytes2(length, parameter);
        System.arraycopy(parameter, 0, content, offset, 2);
        offset += 2;

        intToBytes2(functionNo, parameter);
        System.arraycopy(parameter, 0, content, offset, 2);
        offset += 2;
        intToBytes4(this.transactionId, parameter);
        System.arraycopy(parameter, 0, content, offset, 4);
        offset += 4;

        byte[] _sMsgid = sysMsgid.getBytes();
        System.arraycopy(_sMsgid, 0, content, offset, _sMsgid.length);
        // The string is copied at its length, but the offset moves a fixed 40, so the message id
        // starts at 48.
        offset += 40;

        // parameter is reassigned to the returned arrays, 8 and then 4 bytes long, so each copy
        // uses that array's own length.
        parameter = ByteBufferUtils.longToBytes8(messageid);
        System.arraycopy(parameter, 0, content, offset, parameter.length);
        offset += 8;

        parameter = ByteBufferUtils.intToBytes4(srcUserid);
        System.arraycopy(parameter, 0, content, offset, parameter.length);
        offset += 4;

        parameter = ByteBufferUtils.intToBytes4(dstUserid);
        System.arraycopy(parameter, 0, content, offset, parameter.length);
        offset += 4;

        parameter = ByteBufferUtils.intToBytes4(sendTime);
        System.arraycopy(parameter, 0, content, offset, parameter.length);
        offset += 4;

        byte[] ent_type = {1};
        System.arraycopy(ent_type, 0, content, offset, 1);
        offset+=1;

        // 设备类型
        byte[] deviceType = {3};
        System.arraycopy(deviceType, 0, content, offset, 1);
        offset+=1;

        byte[] _publicKey = publicKey.getBytes();
        System.arraycopy(_publicKey, 0, content, offset, _publicKey.length);
        // The key slot is fixed at 128 bytes, so the uuid always starts at offset 198.
        offset += 128;

        byte[] _uuid = uuid.getBytes();
        // The uuid must be non-null and fit the remaining 128 bytes, or the copy throws.
        System.arraycopy(_uuid, 0, content, offset, _uuid.length);

        Log.i("out351, userid", "" + srcUserid);
        DBLog.writeLoseMesage("out351, srcUserid=" + srcUserid);

        return content;
    }
}
