/*
 * Parses a department-download reply and hands the result to the session's messenger. decode must
 * run before messageReceived, which only forwards the depts list and a first-page flag that decode
 * fills in. The reply carries either a fixed 100-byte file URL field or a page of department
 * records packed back to back, and each record is read field by field into a DeptInfo. Binary ints
 * come from the inherited bytes2ToInt and bytes4ToInt helpers, while text lengths arrive as ASCII
 * decimal digits read with Integer.parseInt.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;
import com.evlenor.ecloud.model.DeptInfo;

import java.util.ArrayList;

/**
 * 下载部门
 */
public final class In0038 extends IncomingMessage {
    /**
     * Mode byte from the reply header; 1 selects the file URL layout, and any other value selects
     * the inline record layout.
     */
    private int type;
    private int result;
    private int currPage;
    private int ccurrNum;
    private ArrayList<DeptInfo> depts;
    private String fileURL;

    /**
     * currPage == 0 is the first-page flag. In the file URL branch depts is never assigned and
     * currPage stays 0, so the messenger gets null with the flag set. For a nonzero result it gets
     * an empty list.
     */
    public void messageReceived(ECloudSession session) {
        ECloudMessenger messenger = session.getMessenger();
        messenger.onDeptDownload(depts, currPage == 0);
    }

    public void decode(byte[] content) {
        super.decode(content);
        byte[] b;
        int index = 0;
        byte[] intByte = new byte[4];
        b = new byte[2];
        System.arraycopy(body, index, b, 0, b.length);
        // The two-byte header value is read but not kept; only the position moves past it.
        bytes2ToInt(b);
        index += b.length;

        type = body[index];
        index += 1;

        if (type == 1) {
            // Skips four bytes and reads a second type byte, which overwrites the first. The URL
            // after it is a fixed 100 bytes, and trim drops its space or zero padding.
            index += 4;
            type = body[index];
            index += 1;
            b = new byte[100];
            System.arraycopy(body, index, b, 0, b.length);
            fileURL = new String(b).trim();
        } else {

            // result is read without advancing index; the index += 4 in the success branch steps
            // past it.
            System.arraycopy(body, index, intByte, 0, intByte.length);
            result = bytes4ToInt(intByte);
            depts = new ArrayList<DeptInfo>();
            if (result == 0) {
                index += 4;
                System.arraycopy(body, index, intByte, 0, 2);
                currPage = bytes2ToInt(intByte);
                index += 2;

                System.arraycopy(body, index, intByte, 0, 2);
                ccurrNum = bytes2ToInt(intByte);
                index += 2;

                // The block length is four ASCII digits, so bytes " 256" trim and parse to 256.
                // Non-digit text makes parseInt throw NumberFormatException.
                byte[] _dlen = new byte[4];
                System.arraycopy(body, index, _dlen, 0, _dlen.length);
                String dlens = new String(_dlen).trim();
                int detplen = Integer.parseInt(dlens);
                index += _dlen.length;

                byte[] deptBody = new byte[detplen];
                System.arraycopy(body, index, deptBody, 0, deptBody.length);

                // Offsets restart at 0 because records are now read from deptBody, not body.
                index = 0;

                for (int i = 0; i < ccurrNum; i++) {

                    // Each record's two-byte length prefix is skipped rather than used. Records
                    // are walked field by field, so every field width must match exactly or later
                    // records misalign.
                    index += 2;// 长度;

                    int mDeptid = 0;
                    System.arraycopy(deptBody, index, intByte, 0, intByte.length);
                    mDeptid = bytes4ToInt(intByte);
                    index += intByte.length;

                    System.arraycopy(deptBody, index, intByte, 0, intByte.length);
                    bytes4ToInt(intByte);
                    index += intByte.length;

                    // Name lengths are three ASCII digits, so a name spans at most 999 bytes. The
                    // same buffer is reused for the English name length.
                    byte[] _dnlen = new byte[3];
                    System.arraycopy(deptBody, index, _dnlen, 0, _dnlen.length);
                    String dnlen = new String(_dnlen).trim();
                    int deptnameLen = Integer.parseInt(dnlen);
                    index += _dnlen.length;

                    byte[] _deptname = new byte[deptnameLen];
                    System.arraycopy(deptBody, index, _deptname, 0, _deptname.length);
                    String mDeptname = new String(_deptname).trim();
                    index += _deptname.length;

                    System.arraycopy(deptBody, index, _dnlen, 0, _dnlen.length);
                    String dnlen_en = new String(_dnlen).trim();
                    deptnameLen = Integer.parseInt(dnlen_en);
                    index += _dnlen.length;

                    byte[] _deptname_en = new byte[deptnameLen];
                    System.arraycopy(deptBody, index, _deptname_en, 0, _deptname_en.length);
                    String mDeptname_en = new String(_deptname_en).trim();
                    index += _deptname_en.length;

                    // 父部门id
                    int mParentid = 0;
                    System.arraycopy(deptBody, index, intByte, 0, intByte.length);
                    mParentid = bytes4ToInt(intByte);
                    index += intByte.length;

                    int mUpdatetime = 0;
                    System.arraycopy(deptBody, index, intByte, 0, intByte.length);
                    mUpdatetime = bytes4ToInt(intByte);
                    index += intByte.length;

                    int mUpdatetype = 0;
                    // The update type is one ASCII digit; subtracting 48 ('0') turns byte 50 ('2')
                    // into 2.
                    mUpdatetype = deptBody[index] - 48;
                    index += 1;

                    int lenSize = 2;
                    int sort = 0;
                    System.arraycopy(deptBody, index, intByte, 0, lenSize);
                    sort = bytes2ToInt(intByte);
                    index += lenSize;

                    // The phone length is two ASCII digits. The phone bytes land in a 20-byte
                    // buffer, and trim removes the unused zero bytes at its end.
                    byte[] tel = new byte[lenSize];
                    System.arraycopy(deptBody, index, tel, 0, tel.length);
                    String strTel = new String(tel).trim();
                    int tellen = Integer.parseInt(strTel);
                    index += tel.length;

                    byte[] _deptphone = new byte[20];
                    System.arraycopy(deptBody, index, _deptphone, 0, tellen);
                    String deptPhone = new String(_deptphone).trim();
                    index += tellen;

                    DeptInfo deptInfo = new DeptInfo();
                    deptInfo.setDeptid(mDeptid);
                    deptInfo.setDeptname(mDeptname);
                    deptInfo.setDeptname_en(mDeptname_en);
                    deptInfo.setParentid(mParentid);
                    deptInfo.setEdittype(mUpdatetype);
                    deptInfo.setUpdatetime(mUpdatetime);
                    deptInfo.setSequence(sort);
                    deptInfo.setDeptphone(deptPhone);
                    depts.add(deptInfo);
                }
            }
        }
    }
}
