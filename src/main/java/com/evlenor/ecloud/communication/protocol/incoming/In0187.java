/*
 * Decodes a batch of read receipts. After 5 skipped bytes comes a 2-byte count, then per entry a
 * 4-byte timestamp, a one-byte chat type and a chat id whose width depends on that type. Each
 * entry becomes a ReadedNotice in noticeList. messageReceived forwards the list only when it is
 * non-empty and the session has a messenger.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;
import com.evlenor.ecloud.model.ReadedNotice;

import java.util.ArrayList;

/**
 * 接收消息已读通知(聊天对象已读通知)
 */
public class In0187 extends IncomingMessage {

    /**
     * Width in bytes of the group chat id field.
     */
    static final int GROUPID_MAXLEN = 20;

    private int timestamp;//	4B	通知时间戳
    private int chatType; //	1B	聊天类型：1 个人，2 群组
    private String chatID;//	4B /20B 聊天ID 个人为整形4B userID，群组20B
    /**
     * This and the three fields above hold the entry being decoded; noticeList is the actual
     * result.
     */
    private ReadedNotice readedNotice = null;//这一条通知

    private ArrayList<ReadedNotice> noticeList;//这一组通知

    public In0187() {
        noticeList = new ArrayList<ReadedNotice>();
    }


    @Override
    public void messageReceived(ECloudSession session) {
        ECloudMessenger messenger = session.getMessenger();
        if (messenger != null && noticeList.size() > 0) {
            messenger.onReadedNotice(noticeList);
        }
    }

    @Override
    public void decode(byte[] b) {
        try {
            super.decode(b);
            int index = 0;
            byte[] data = new byte[4];
            // The first 5 bytes are skipped, so the count starts at offset 5.
            index += 5;

            System.arraycopy(body, index, data, 0, 2);
            int noticeSum = bytes2ToInt(data);
            index += 2;

            for (int i = 0; i < noticeSum; i++) {
                readedNotice = new ReadedNotice();

                System.arraycopy(body, index, data, 0, 4);
                timestamp = bytes4ToInt(data);
                index += data.length;

                chatType = body[index];
                index += 1;

                // A user entry is 9 bytes (4+1+4) and a group entry 25 bytes (4+1+20). For any
                // other type no id bytes are consumed, and chatID keeps the previous entry's
                // value, which is null for the first entry.
                if (chatType == 1) {
                    System.arraycopy(body, index, data, 0, data.length);
                    int userid = bytes4ToInt(data);
                    chatID = "" + userid;
                    index += data.length;
                } else if (chatType == 2) {
                    byte[] groupid = new byte[GROUPID_MAXLEN];
                    System.arraycopy(body, index, groupid, 0, groupid.length);
                    chatID = (new String(groupid)).trim();
                    index += groupid.length;
                }

                readedNotice.setTimestamp(timestamp);
                readedNotice.setChatType(chatType);
                readedNotice.setChatID(chatID);
                noticeList.add(readedNotice);
            }
        }catch(Exception e) {
           readedNotice = null;
        }
    }


}
