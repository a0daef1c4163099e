/*
 * Requests the department group for one chat, using the logged-in user id from ECloudApp. When the
 * request succeeds, it writes the first returned group's id, type and name through ChatDAO. A
 * non-zero errCode, a null list or an empty list changes nothing.
 */
package com.evlenor.ecloud.service;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.http.request.GetDepartmentGroupRequest;
import com.evlenor.ecloud.http.request.bean.QueryGroupBean;
import com.evlenor.ecloud.link.method.Callback2;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.utils.ValidUtils;

import java.util.ArrayList;

class DepartmentGroupTask implements Runnable {
    final CommunicationService communicationService;
    final String chatid;

    DepartmentGroupTask(CommunicationService communicationService, String chatid) {
        this.communicationService = communicationService;
        this.chatid = chatid;
    }

    @Override
    public void run() {
        GetDepartmentGroupRequest.getDepartmentGroup(String.valueOf(ECloudApp.i().getLoginInfo().getUserid()), chatid, new Callback2<Integer, ArrayList<QueryGroupBean>>() {
            @Override
            public void callback(Integer errCode, ArrayList<QueryGroupBean> groupBeans) {
                // errCode is an Integer, so the == 0 comparison unboxes it. Only the first element
                // is used, even when several groups come back.
                if (errCode == 0 && ValidUtils.isValid(groupBeans) && groupBeans.size() > 0) {
                    ChatDAO.getInstance().updateFGroupType(groupBeans.get(0).getGroupid(), groupBeans.get(0).getGroupType(), groupBeans.get(0).getGroupname());
                }
            }
        });
    }
}
