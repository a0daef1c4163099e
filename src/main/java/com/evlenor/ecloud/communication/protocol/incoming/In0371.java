/*
 * Parses a paged download of user-department records and hands them to the messenger. decode runs
 * the superclass decode first, then walks the inherited body: a 2-byte plength and a 1-byte type,
 * then, unless type is 1, a 4-byte result and, when result is 0, the page number, a record count,
 * an ASCII-digit total length and the packed records. Each complete record becomes a UserDept
 * appended to userDepts. messageReceived reads currPage and userDepts, so it depends on decode
 * having run, and passes the list with a flag that is true only for page 0.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;
import com.evlenor.ecloud.model.UserDept;

import java.util.ArrayList;

public final class In0371 extends IncomingMessage{
     
	/**
	 * Status from the reply; only 0 lets the record section be read, and any other value leaves
	 * userDepts empty.
	 */
	private int result;
	/**
	 * Taken from the third body byte; the value 1 ends decoding before result is read and before
	 * userDepts is created.
	 */
	private int type;
	/**
	 * Filled in body order; parsing stops at the first record that does not fit, and records
	 * parsed before it stay in the list.
	 */
	private ArrayList<UserDept> userDepts;
	/**
	 * Page number from the reply; 0 makes messageReceived pass true as its second argument.
	 */
	private int currPage;
	private int plength;
	/**
	 * Number of records the reply announces; the loop can stop earlier when a record runs past its
	 * buffer.
	 */
	private int currNum;

	@Override
    public void messageReceived(ECloudSession session) {
        ECloudMessenger messenger = session.getMessenger();
        // For example, currPage 0 gives true and currPage 3 gives false.
        boolean old = currPage == 0 ? true : false;
        // userDepts is null here if decode returned at the type-1 check, and empty if result was
        // nonzero or the record section did not fit in the body.
        messenger.onUserDeptDownload(userDepts, old);
    }

    @Override
    public void decode(byte[] content) {
        super.decode(content);
        int index = 0;
        // One scratch buffer is reused for every fixed-width numeric field read below.
        byte[] parameter = new byte[4];
        //plength
        System.arraycopy(body, index, parameter, 0, 2);
        plength=bytes2ToInt(parameter);
        index+=2;
        //type
        this.type = body[index];
        index++;
        if (type==1)
        {
         return ;
        }
        //result
        System.arraycopy(body, index, parameter, 0, 4);
        // index is not moved past result here; the 4-byte step happens inside the result-0 branch.
        result = bytes4ToInt(parameter);       
        userDepts =new ArrayList<UserDept>();
        if (result==0)
        {
            index+=4;
            // currpage
            System.arraycopy(body, index, parameter, 0, 2);
            currPage = bytes2ToInt(parameter);
            index+=2;
            //current number
            System.arraycopy(body, index, parameter, 0, 2);
            currNum = bytes2ToInt(parameter);
            //userdept list record length
            index+=2;
            byte[] userDeptLenBytes = new byte [4];
            System.arraycopy(body, index, userDeptLenBytes, 0, 4);
            // The total length arrives as four ASCII digit bytes whose padding trim strips;
            // Integer.parseInt throws NumberFormatException if anything other than an optional
            // sign and digits remains.
            String userDeptLenText = new String(userDeptLenBytes).trim();
            int userDeptBodyLen = Integer.parseInt(userDeptLenText);

            //userlist record          
            index+=4;
            // A declared length that runs past the body ends decoding with userDepts empty,
            // instead of letting arraycopy throw.
            if (!fits(body, index, userDeptBodyLen))
            {
                return;
            }
            byte[] userDeptBody = new byte [userDeptBodyLen];
            System.arraycopy(body, index, userDeptBody, 0, userDeptBodyLen);
            // From here index counts positions within userDeptBody, not within body.
            index= 0;
            for (int i=0,n=currNum;i<n;i++)
            {
                // Ends the loop cleanly when the record section runs out before currNum records
                // are read.
                if (!fits(userDeptBody, index, 2))
                {
                    break;
                }
                System.arraycopy(userDeptBody, index, parameter, 0, 2);
                int recordLen = bytes2ToInt(parameter);
                // recordLen counts its own two bytes, so recordLen 40 leaves 38 bytes of record
                // data. The minimum of 10 covers deptid, userid and the 2-digit usercode length,
                // which are read before the first variable-length check.
                int userDeptLen = recordLen - 2;
                index += 2;
                if (userDeptLen < 10 || !fits(userDeptBody, index, userDeptLen))
                {
                    break;
                }
                byte[] userDeptRecord = new byte[userDeptLen];
                System.arraycopy(userDeptBody, index, userDeptRecord, 0,
                        userDeptRecord.length);
                index += userDeptRecord.length;

                int offset = 0;
                int userid, deptid;
                int workid, areaid, updateTime, sex, type, sort;

                // deptid, userid
                System.arraycopy(userDeptRecord, offset, parameter, 0, 4);
                deptid = bytes4ToInt(parameter);
                offset += 4;
                System.arraycopy(userDeptRecord, offset, parameter, 0, 4);
                userid = bytes4ToInt(parameter);

                // usecode
                offset += 4;
                byte[] usercodeLenBytes = new byte[2];
                System.arraycopy(userDeptRecord, offset, usercodeLenBytes, 0, 2);
                String usercodeLenText = new String(usercodeLenBytes).trim();
                // Text field lengths are sent as ASCII digits (2 for usercode, 3 for the later
                // fields), not as binary integers.
                int usercodeLen = Integer.parseInt(usercodeLenText);

                offset += 2;
                // The negative test is needed because fits only rejects a len below 0, and
                // usercodeLen -1 plus 3 gives 2, which would pass. The extra 3 bytes make sure the
                // username length field that follows also lies inside the record.
                if (usercodeLen < 0 || !fits(userDeptRecord, offset, usercodeLen + 3))
                {
                    break;
                }
                byte[] usercodeBytes = new byte[usercodeLen];
                System.arraycopy(userDeptRecord, offset, usercodeBytes, 0,
                        usercodeBytes.length);
                String usercode = new String(usercodeBytes).trim();

                // username
                offset += usercodeBytes.length;
                byte[] lenBytes = new byte[3];
                System.arraycopy(userDeptRecord, offset, lenBytes, 0, 3);
                String usernameLenText = new String(lenBytes).trim();
                int usernameLen = Integer.parseInt(usernameLenText);

                offset += 3;
                if (usernameLen < 0 || !fits(userDeptRecord, offset, usernameLen + 3))
                {
                    break;
                }
                byte[] usernameBytes = new byte[usernameLen];
                System.arraycopy(userDeptRecord, offset, usernameBytes, 0,
                        usernameBytes.length);
                String username = new String(usernameBytes).trim();

                // usernameEn
                offset += usernameBytes.length;
                System.arraycopy(userDeptRecord, offset, lenBytes, 0, 3);
                String usernameEnLenText = new String(lenBytes).trim();
                int usernameEnLen = Integer.parseInt(usernameEnLenText);
                offset += 3;
                // 22 is the fixed span after usernameEn: logo 7, sex 1, sort 2, type 1, workid 1,
                // areaid 2, updateTime 4, updatetype 1 and the 3-digit position length.
                if (usernameEnLen < 0 || !fits(userDeptRecord, offset, usernameEnLen + 22))
                {
                    break;
                }
                byte[] usernameEnBytes = new byte[usernameEnLen];

                System.arraycopy(userDeptRecord, offset, usernameEnBytes, 0,
                        usernameEnBytes.length);
                String usernameEn = new String(usernameEnBytes).trim();
                // logourl
                offset += usernameEnBytes.length;
                byte[] logoBytes = new byte[7];
                System.arraycopy(userDeptRecord, offset, logoBytes, 0,
                        logoBytes.length);
                String logo = new String(logoBytes).trim();
                // sex
                offset += logoBytes.length;
                System.arraycopy(userDeptRecord, offset, parameter, 0, 1);
                // Single-digit fields are stored as ASCII characters, so subtracting 48, the code
                // of '0', turns '1' into 1.
                sex = parameter[0] - 48;
                //rankid
                offset ++;
                System.arraycopy(userDeptRecord, offset, parameter, 0, 2);
                sort = bytes2ToInt(parameter);

                offset += 2;
                System.arraycopy(userDeptRecord, offset, parameter, 0, 1);
                type = parameter[0] - 48;
                // workid
                offset += 1;
                System.arraycopy(userDeptRecord, offset, parameter, 0, 1);
                workid = parameter[0] - 48;
                // areaid
                offset += 1;
                System.arraycopy(userDeptRecord, offset, parameter, 0, 2);
                areaid = bytes2ToInt(parameter);
                // updateTime
                offset += 2;
                System.arraycopy(userDeptRecord, offset, parameter, 0, 4);
                updateTime = bytes4ToInt(parameter);
                // updatetype
                offset += 4;
                System.arraycopy(userDeptRecord, offset, parameter, 0, 1);
                type = parameter[0] - 48;
                // position
                offset += 1;
                byte[] posLenBytes = new byte[3];
                System.arraycopy(userDeptRecord, offset, posLenBytes, 0,
                        posLenBytes.length);
                String posLenText = new String(posLenBytes).trim();
                int posLen = Integer.parseInt(posLenText);

                offset += 3;
                // The extra 3 bytes cover the phone length field read next.
                if (posLen < 0 || !fits(userDeptRecord, offset, posLen + 3))
                {
                    break;
                }
                byte[] posBytes = new byte[posLen];
                System.arraycopy(userDeptRecord, offset, posBytes, 0,
                        posBytes.length);
                String userPos = new String(posBytes).trim();
                //userphone
                offset += posBytes.length;
                System.arraycopy(userDeptRecord, offset, posLenBytes, 0,
                        posLenBytes.length);
                String phoneLenText = new String(posLenBytes).trim();
                int phoneLen = Integer.parseInt(phoneLenText);

                offset += 3;
                // fits itself rejects a negative phoneLen, so no separate sign test is needed
                // here.
                if (!fits(userDeptRecord, offset, phoneLen))
                {
                    break;
                }
                byte[] phoneBytes = new byte[phoneLen];
                System.arraycopy(userDeptRecord, offset, phoneBytes, 0,
                        phoneBytes.length);
                String phoneNumber = new String(phoneBytes).trim();
                offset += phoneBytes.length;
                UserDept userDept = new UserDept();
                userDept.setUserid(userid);
                userDept.setDeptid(deptid);
                userDept.setUsercode(usercode);
                userDept.setUpdatetype(type);
                userDept.setUpdateTime(updateTime);
                userDept.setLogourl(logo);
                userDept.setSex(sex);
                userDept.setSort(sort);
                userDept.setPhone(phoneNumber);
                userDept.setUsername(username);
                userDept.setUsernameEn(usernameEn);
                userDept.setRankid(sort);
                userDept.setWorkid(workid);
                userDept.setAreaid(areaid);
                userDept.setPosition(userPos);
                userDepts.add(userDept);
            }
        }      
}

    /**
     * True only when len bytes starting at offset lie inside src. Comparing len with src.length -
     * offset avoids the int overflow that offset + len could reach; for a 10-byte array, offset 8
     * and len 3 give 3 > 2, so the result is false.
     */
    private static boolean fits(byte[] src, int offset, int len) {
        return src != null && len >= 0 && offset >= 0
                && offset <= src.length && len <= src.length - offset;
    }
	}
