/*
 * Decodes a user-status notice into a map from user id to UserStatus and passes that map to
 * onUserStatusNotice. The body covers four groups of users, offline, online, leave and
 * mobile-online. It starts with all four two-byte counts, then lists the ids of each group in that
 * order, four bytes per id. Each id is stored with a fixed pair of status values chosen by its
 * group, and the map is the only result the messenger receives.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;
import com.evlenor.ecloud.model.UserStatus;
import com.evlenor.ecloud.utils.LogHelper;

import java.util.HashMap;

/**
 * 用户状态通知（0107）
 */
public class In0107 extends IncomingMessage {

    /**
     * 离线联系人数目 2
     */
    private int offlineNum;

    /**
     * 离线联系人ID列表 4*offline_num
     */
    private int[] offlineList;

    /**
     * 在线联系人数目 2
     */
    private int onlineNum;

    /**
     * 在线联系人ID列表 4*online_num
     */
    private int[] onlineList;

    /**
     * 离开联系人数目 2
     */
    private int leaveNum;

    /**
     * 离开联系人ID列表 4*leave_num
     */
    private int[] leaveList;

    /**
     * 手机在线联系人数目 2
     */
    private int mobileOnlineNum;

    /**
     * 手机在线联系人ID列表 4*mobile_online_num
     */
    private int[] mobileOnlineList;

    /**
     * Filled only by decode. The groups are stored in the order offline, online, leave, mobile,
     * and put replaces an earlier entry, so an id named in more than one group keeps the status of
     * the last one.
     */
    private HashMap<Integer,UserStatus> userState = new HashMap<Integer,UserStatus>();


    @Override
    public void messageReceived(ECloudSession session) {
        ECloudMessenger messenger = session.getMessenger();
        LogHelper.test("In0107--在线状态通知-messageReceived");
        messenger.onUserStatusNotice(userState);
    }

    @Override
    public void decode(byte[] content) {
        // 直接从content解析，不经过父类的解码
        int index = 0;

        // Offsets count from the start of content, since the base decode is not called here; the
        // four counts sit at offsets 0, 2, 4 and 6.
        byte[] parameter = new byte[4];
        System.arraycopy(content, index, parameter, 0, 2);
        // 离线联系人数目
        this.offlineNum = bytes2ToInt(parameter);
        // 离线联系人列表
        if (offlineNum > 0) {
            // A count of 0 leaves the list null, and the loops below then read no ids for that
            // group.
            offlineList = new int[offlineNum];
        }
        index += 2;
        // 在线联系人数目
        System.arraycopy(content, index, parameter, 0, 2);
        this.onlineNum = bytes2ToInt(parameter);
        // 在线联系人列表
        if (onlineNum > 0) {
            onlineList = new int[onlineNum];
        }
        index += 2;
        // 离开联系人数目
        System.arraycopy(content, index, parameter, 0, 2);
        this.leaveNum = bytes2ToInt(parameter);
        // 离开联系人列表
        if (leaveNum > 0) {
            leaveList = new int[leaveNum];
        }
        index += 2;
        // 手机在线联系人数目
        System.arraycopy(content, index, parameter, 0, 2);
        this.mobileOnlineNum = bytes2ToInt(parameter);
        // 手机在线联系人列表
        if (mobileOnlineNum > 0) {
            mobileOnlineList = new int[mobileOnlineNum];
        }
        index += 2;

        // Ids begin at offset 8 once all four counts are read. With counts 2, 1, 0 and 1, the
        // offline ids are at 8 and 12, the online id at 16 and the mobile id at 20, 24 bytes in
        // all.
        if (offlineList != null) {
            for (int i = 0; i < offlineList.length; i++) {
                System.arraycopy(content, index, parameter, 0, 4);
                offlineList[i] = bytes4ToInt(parameter);
                index += 4;

                UserStatus model = new UserStatus();
                // Offline entries get online type 0 and login type 0.
                model.setOnLinetype(0);
                model.setLogintype(0);
                userState.put(offlineList[i], model);
            }
        }

        if (onlineList != null) {
            for (int i = 0; i < onlineList.length; i++) {
                System.arraycopy(content, index, parameter, 0, 4);
                onlineList[i] = bytes4ToInt(parameter);
                index += 4;

                // Online entries share online type 1 with mobile entries; only the login type, 3
                // here and 1 for mobile, tells the two apart.
                UserStatus model = new UserStatus();
                model.setOnLinetype(1);
                model.setLogintype(3);
                userState.put(onlineList[i], model);
            }
        }
        if (leaveList != null) {
            for (int i = 0; i < leaveList.length; i++) {
                System.arraycopy(content, index, parameter, 0, 4);
                leaveList[i] = bytes4ToInt(parameter);
                index += 4;

                UserStatus model = new UserStatus();
                // Leave entries get online type 2, with the same login type 3 as online entries.
                model.setOnLinetype(2);
                model.setLogintype(3);
                userState.put(leaveList[i], model);

            }
        }
        if (mobileOnlineList != null) {
            for (int i = 0; i < mobileOnlineList.length; i++) {
                System.arraycopy(content, index, parameter, 0, 4);
                mobileOnlineList[i] = bytes4ToInt(parameter);
                index += 4;

                UserStatus model = new UserStatus();
                model.setOnLinetype(1);
                model.setLogintype(1);
                userState.put(mobileOnlineList[i], model);
            }
        }
    }
}
