/*
 * Parses a reply listing employees whose data changed and passes the outcome to the session's
 * messenger. decode fills result and the list, and messageReceived forwards them with a flag that
 * is true when currPage is 0. Each change record is a four-byte user id followed by one ASCII
 * digit giving the update type.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;
import com.evlenor.ecloud.model.ChangeEmployee;

import java.util.ArrayList;

/**
 * 下载员工变动信息
 */
public final class In0042 extends IncomingMessage {
    private int plength;
    private int result;
    private int currPage;
    private int currNum;
    private ArrayList<ChangeEmployee> changeEmployees;

    public void messageReceived(ECloudSession session) {
        ECloudMessenger messenger = session.getMessenger();
        messenger.onChangeEmployeeInfoDownload(result, changeEmployees, currPage == 0);
    }

    @Override
    public void decode(byte[] content) {
        super.decode(content);

        int index = 0;

        byte[] intByte = new byte[4];

        System.arraycopy(body, index, intByte, 0, 2);
        plength = bytes2ToInt(intByte);
        index += 2;

        int executionSuccess = 0;
        // The byte after the two-byte length is a flag. When it is 1, result becomes 8 and
        // changeEmployees stays null; otherwise parsing steps past it to the four-byte result.
        executionSuccess = (int) body[index];
        if (executionSuccess == 1) {
            result = 8;
        } else {
            index += 1;
            System.arraycopy(body, index, intByte, 0, intByte.length);
            result = bytes4ToInt(intByte);
            changeEmployees = new ArrayList<ChangeEmployee>();
            if (result == 0) {
                index += 4;
                System.arraycopy(body, index, intByte, 0, 2);
                currPage = bytes2ToInt(intByte);
                index += 2;

                System.arraycopy(body, index, intByte, 0, 2);
                currNum = bytes2ToInt(intByte);
                index += 2;

                // The block length is four ASCII digits, and userBody copies that many bytes. The
                // loop then reads currNum fixed five-byte records from it, so a currNum of 3 needs
                // at least 15 bytes.
                byte[] _userinfoLen = new byte[4];
                System.arraycopy(body, index, _userinfoLen, 0, _userinfoLen.length);
                String userinfoLen = new String(_userinfoLen).trim();
                int udLen = Integer.parseInt(userinfoLen);
                index += _userinfoLen.length;
                byte[] userBody = new byte[udLen];
                System.arraycopy(body, index, userBody, 0, userBody.length);
                index = 0;
                for (int i = 0; i < currNum; i++) {
                    int userid = 0;
                    System.arraycopy(userBody, index, intByte, 0, intByte.length);
                    userid = bytes4ToInt(intByte);
                    index += intByte.length;

                    int type = 0;
                    System.arraycopy(userBody, index, intByte, 0, 1);
                    // Subtracting 48 converts an ASCII digit to its value, so '1' (49) becomes 1.
                    type = intByte[0] - 48;
                    index += 1;

                    ChangeEmployee changeEmployee = new ChangeEmployee();
                    changeEmployee.setUserid(userid);
                    changeEmployee.setUpdateType(type);
                    changeEmployees.add(changeEmployee);
                }

            }
        }

    }
}
