/*
 * Decodes one page of a large fixed-group creation notice. The body holds a creator id, a 20-byte
 * group id, a 50-byte name, a 50-byte notice, a creation time, four 2-byte paging and count
 * fields, then 5-byte member records. On receipt it stores the group's total member count and adds
 * this page's count to a running per-group total in application-wide maps. It then passes the
 * group data and this page's members to the messenger.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 超大固定群创建通知
 */
public class In0188 extends IncomingMessage {

    private int creatId;//创建者号码
    private String groupId;//群号码
    private String groupName;//群名称
    private String groupNotice;//群公告
    private int creatTime;//群建立时间
    private int totalPage;//	2B	总页数
    private int currentPage;//	2B	当前页数
    private int totalNum;//	2B
    private int currentNum;//	2B
    /**
     * Members of this page only, as maps with keys "userid" and "usertype".
     */
    private ArrayList<HashMap<String, Integer>> userList;

    public In0188() {

    }


    @Override
    public void messageReceived(ECloudSession session) {
        // Overwritten by every page with totalNum, the size of the whole group.
        ECloudApp.i().superGroupSize.put(groupId,totalNum);
        int receivedSize = 0;
        // The received tally grows per page: pages with currentNum 300 and 200 leave 500. It adds
        // the header's currentNum, not userList.size(), and a page delivered twice is counted
        // twice.
        if(ECloudApp.i().superGroupReceivedSize.containsKey(groupId)){
            receivedSize = ECloudApp.i().superGroupReceivedSize.get(groupId);
        }
        ECloudApp.i().superGroupReceivedSize.put(groupId,receivedSize+currentNum);
        ECloudMessenger messenger = session.getMessenger();
        LogHelper.test("In0188 received:groupName "+groupName+",totalPage "+totalPage+",currentPage "+currentPage+",totalNum "+totalNum+",currentNum "+currentNum+",groupId="+groupId);
        DBLog.writeLoseMesage("In0188 received:groupName "+groupName+",totalPage "+totalPage+",currentPage "+currentPage+",totalNum "+totalNum+",currentNum "+currentNum+",groupId="+groupId);
        messenger.onSuperFixedGroupCreated(creatId, groupId, groupName, groupNotice, creatTime, totalNum, userList,totalPage,currentPage);
    }

    @Override
    public void decode(byte[] b) {
        super.decode(b);
        int index = 0;
        byte[] data = new byte[4];
        System.arraycopy(body, index, data, 0, data.length);
        creatId = bytes4ToInt(data);
        index += data.length;

        data = new byte[20];
        System.arraycopy(body, index, data, 0, data.length);
        groupId = (new String(data)).trim();
        index += data.length;


        data = new byte[50];
        System.arraycopy(body, index, data, 0, data.length);
        groupName = (new String(data)).trim();
        index += data.length;

        data = new byte[50];
        System.arraycopy(body, index, data, 0, data.length);
        groupNotice = (new String(data)).trim();
        index += data.length;

        data = new byte[4];
        System.arraycopy(body, index, data, 0, data.length);
        creatTime = bytes4ToInt(data);
        index += data.length;

        // From here data is 2 bytes long and is reused for the four paging and count fields.
        data = new byte[2];
        System.arraycopy(body, index, data, 0, data.length);
        totalPage = bytes2ToInt(data);
        index += data.length;

        System.arraycopy(body, index, data, 0, data.length);
        currentPage = bytes2ToInt(data);
        index += data.length;

        System.arraycopy(body, index, data, 0, data.length);
        totalNum = bytes2ToInt(data);
        index += data.length;

        System.arraycopy(body, index, data, 0, data.length);
        currentNum = bytes2ToInt(data);
        index += data.length;

        userList = new ArrayList<HashMap<String, Integer>>();

        // Member records start at offset 136 (4+20+50+50+4+8). The loop ends early once fewer than
        // 5 bytes remain.
        for (int i = 0; i < currentNum && index + 5 <= body.length; i++) {
            HashMap<String, Integer> map = new HashMap<String, Integer>();

            data = new byte[4];
            System.arraycopy(body, index, data, 0, data.length);
            int userid = bytes4ToInt(data);
            index += data.length;
            int usertype = body[index];
            index += 1;
            map.put("userid", userid);
            map.put("usertype", usertype);
            userList.add(map);
        }
    }

}
