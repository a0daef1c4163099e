/*
 * Parses a reply carrying user-to-department assignments and hands them to the session's messenger
 * as UserDept objects. messageReceived only forwards the list built by decode plus a flag that is
 * true when currPage is 0, so decode must run first. Each record is length-prefixed: it is cut out
 * of the block by its own length and then read with a separate offset. This way the outer index
 * lands on the next record even if a record holds bytes the parser does not read. Text lengths are
 * ASCII decimal digits, small codes are single ASCII digits, and ids and times use the inherited
 * integer helpers.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;
import com.evlenor.ecloud.model.UserDept;

import java.util.ArrayList;

/**
 * 下载人员部门
 */
public final class In0044 extends IncomingMessage {
    private int plength;
    private int type;
    private int result;
    private int currPage;
    private int currNum;
    private ArrayList<UserDept> userDepts;

    public void messageReceived(ECloudSession session) {
        ECloudMessenger messenger = session.getMessenger();
        messenger.onUserDeptDownload(userDepts, currPage == 0);
    }

    public void decode(byte[] content) {
        super.decode(content);
        byte[] b;
        int index = 0;
        byte[] intByte = new byte[4];
        b = new byte[2];
        System.arraycopy(body, index, b, 0, b.length);
        plength = bytes2ToInt(b);
        index += b.length;

        // A type byte of 1 ends decoding at once, leaving userDepts null and currPage 0.
        // messageReceived then passes null with the first-page flag set.
        type = body[index];
        index += 1;
        if (type == 1) {
            return;
        } else {
            // result is read in place, and index moves past it only in the success branch. Any
            // nonzero result yields an empty list.
            System.arraycopy(body, index, intByte, 0, intByte.length);
            result = bytes4ToInt(intByte);
            userDepts = new ArrayList<UserDept>();
            if (result == 0) {
                index += 4;
                System.arraycopy(body, index, intByte, 0, 2);
                currPage = bytes2ToInt(intByte);
                index += 2;

                System.arraycopy(body, index, intByte, 0, 2);
                currNum = bytes2ToInt(intByte);
                index += 2;

                // Four ASCII digits give the size of the record block, so "1024" parses to 1024.
                // index then restarts at 0 within userDeptBody.
                byte[] _userdeptLen = new byte[4];
                System.arraycopy(body, index, _userdeptLen, 0, _userdeptLen.length);
                String userdeptLen = new String(_userdeptLen).trim();
                int udLen = Integer.parseInt(userdeptLen);
                index += _userdeptLen.length;
                byte[] userDeptBody = new byte[udLen];
                System.arraycopy(body, index, userDeptBody, 0, userDeptBody.length);
                index = 0;
                for (int i = 0; i < currNum; i++) {
                    System.arraycopy(userDeptBody, index, intByte, 0, 2);
                    // The length prefix counts its own two bytes, so a prefix of 60 leaves a
                    // 58-byte record, and index jumps by that whole amount.
                    int plen = bytes2ToInt(intByte);
                    int udPlen = plen - 2;
                    index += 2;
                    byte[] userdept = new byte[udPlen];
                    System.arraycopy(userDeptBody, index, userdept, 0, userdept.length);
                    index += userdept.length;

                    // offset walks inside one record. The fields are deptid and userid (four bytes
                    // each), a two-digit usercode length and the usercode, three-digit lengths for
                    // the name and English name, and a fixed seven-byte logo field. Then come sex,
                    // sort, status, workid, areaid, update time and update type.
                    int offset = 0;

                    System.arraycopy(userdept, offset, intByte, 0, intByte.length);
                    int deptid = bytes4ToInt(intByte);
                    offset += 4;

                    System.arraycopy(userdept, offset, intByte, 0, intByte.length);
                    int userid = bytes4ToInt(intByte);
                    offset += 4;

                    byte[] _uLen = new byte[2];
                    System.arraycopy(userdept, offset, _uLen, 0, _uLen.length);
                    String uLen = new String(_uLen).trim();
                    int usercodeLen = Integer.parseInt(uLen);
                    offset += 2;

                    byte[] _usercode = new byte[usercodeLen];
                    System.arraycopy(userdept, offset, _usercode, 0, _usercode.length);
                    String usercode = new String(_usercode).trim();
                    offset += _usercode.length;

                    byte[] _nLen = new byte[3];
                    System.arraycopy(userdept, offset, _nLen, 0, _nLen.length);
                    String nLen = new String(_nLen).trim();
                    int usernameLen = Integer.parseInt(nLen);
                    offset += 3;

                    byte[] _username = new byte[usernameLen];
                    System.arraycopy(userdept, offset, _username, 0, _username.length);
                    String username = new String(_username).trim();
                    offset += _username.length;

                    System.arraycopy(userdept, offset, _nLen, 0, _nLen.length);
                    String nLenEn = new String(_nLen).trim();
                    int usernameEnLen = Integer.parseInt(nLenEn);
                    offset += 3;

                    byte[] _usernameEn = new byte[usernameEnLen];
                    System.arraycopy(userdept, offset, _usernameEn, 0, _usernameEn.length);
                    String usernameEn = new String(_usernameEn).trim();
                    offset += _usernameEn.length;

                    byte[] _logo = new byte[7];
                    System.arraycopy(userdept, offset, _logo, 0, _logo.length);
                    String logo = new String(_logo).trim();
                    offset += _logo.length;

                    int sex = 0;
                    System.arraycopy(userdept, offset, intByte, 0, 1);
                    // Single-byte codes such as sex, status, workid and update type are ASCII
                    // digits, so subtracting 48 maps '0'..'9' to 0..9.
                    sex = intByte[0] - 48;
                    offset += 1;

                    int sort = 0;
                    System.arraycopy(userdept, offset, intByte, 0, 2);
                    sort = bytes2ToInt(intByte);
                    offset += 2;

                    int status = 0;
                    System.arraycopy(userdept, offset, intByte, 0, 1);
                    status = intByte[0] - 48;
                    offset += 1;

                    int workid = 0;
                    System.arraycopy(userdept, offset, intByte, 0, 1);
                    workid = intByte[0] - 48;
                    offset += 1;

                    int areaid = 0;
                    System.arraycopy(userdept, offset, intByte, 0, 2);
                    areaid = bytes2ToInt(intByte);
                    offset += 2;

                    int mUpdatetime = 0;
                    System.arraycopy(userdept, offset, intByte, 0, intByte.length);
                    mUpdatetime = bytes4ToInt(intByte);
                    offset += 4;

                    System.arraycopy(userdept, offset, intByte, 0, 1);
                    int updatetype = intByte[0] - 48;
                    offset += 1;

                    UserDept userDept = new UserDept();
                    userDept.setUserid(userid);
                    userDept.setDeptid(deptid);
                    userDept.setUsercode(usercode);
                    userDept.setUpdatetype(updatetype);
                    userDept.setUpdateTime(mUpdatetime);
                    userDept.setLogourl(logo);
                    userDept.setSex(sex);
                    userDept.setSort(sort);
                    // Nothing parsed supplies a phone, so phone is set to an empty string. The
                    // sort value fills both sort and rankid.
                    userDept.setPhone("");
                    userDept.setUsername(username);
                    userDept.setUsernameEn(usernameEn);
                    userDept.setRankid(sort);
                    userDept.setWorkid(workid);
                    userDept.setAreaid(areaid);
                    userDepts.add(userDept);
                }
            }
        }
    }
}
