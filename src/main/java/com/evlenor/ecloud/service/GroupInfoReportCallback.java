/*
 * Records the outcome of a conversation-operate report for one group. It writes the groupid
 * captured at construction and the result string to the test log and through
 * DBLog.writeLoseMesage, and does nothing else.
 */
package com.evlenor.ecloud.service;

import com.evlenor.ecloud.link.method.Callback;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.LogHelper;

class GroupInfoReportCallback implements Callback<String> {
    final CommunicationService communicationService;
    final String groupid;

    GroupInfoReportCallback(CommunicationService communicationService, String groupid) {
        this.communicationService = communicationService;
        this.groupid = groupid;
    }

    @Override
    public void callback(String result) {
        LogHelper.test("refreshGroupInfo---reportConversationOperate--groupid=" + groupid + ",errcode=" + result);
        DBLog.writeLoseMesage("refreshGroupInfo---reportConversationOperate--groupid=" + groupid + ",errcode=" + result);
    }
}
