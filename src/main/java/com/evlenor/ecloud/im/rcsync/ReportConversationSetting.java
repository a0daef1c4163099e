/*
 * Reports a change to one conversation's settings (top, do-not-disturb, name, update type) to the
 * server for a user. Two short overloads pass chattime 0, and one also the logged-in user id, to
 * the full method. The full method resolves the user id, maps the chat type to a group kind and
 * fills in a missing name from local stores. It then builds a request holding a single
 * conversation and sends it. The callback receives the server error code as a string, "0" on
 * success, or "1" for local or network failures, while some early exits return without calling it.
 */
package com.evlenor.ecloud.im.rcsync;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.http.request.Net;
import com.evlenor.ecloud.http.request.RequestFactory;
import com.evlenor.ecloud.http.request.bean.ConversationBean;
import com.evlenor.ecloud.http.request.bean.ReportConversationReqBean;
import com.evlenor.ecloud.link.LinkManager;
import com.evlenor.ecloud.link.method.Callback;
import com.evlenor.ecloud.link.model.UserInfo;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.ValidUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

public class ReportConversationSetting {

    public static void reportConversationOperate(int userid, String chatid, int chatType, String chatname, int istop, int isdisturb, int updatetype, int type, Callback<String> errorCallback) {
        reportConversationOperate(userid,chatid,chatType,chatname,istop,isdisturb,updatetype,type,0,errorCallback);
    }

    public static void reportConversationOperate(String chatid, int chatType, String chatname, int istop, int isdisturb, int updatetype, int type, Callback<String> errorCallback) {
        reportConversationOperate(ECloudApp.i().getLoginInfo().getUserid(),chatid,chatType,chatname,istop,isdisturb,updatetype,type,0,errorCallback);
    }

    /**
     * 会话操作上报
     */
    public static void reportConversationOperate(int userid, String chatid, int chatType, String chatname, int istop, int isdisturb,
                                                 int updatetype, int type, final int chattime, final Callback<String> errorCallback) {
        // A user id of 0 is resolved from the logged-in user code. If that still gives 0, or the
        // app is logged out, the method returns without calling the callback.
        if (userid == 0) {
            userid = ECloudApp.i().getCurrentUserid(ECloudApp.i().getLoginInfo().getUsercode());
        }
        if (userid == 0) {
            return;
        }
        if (ECloudApp.i().isLogout()) {
            LogHelper.test("会话上报--@reportConversationOperate------chatid超过单聊ID长度，可能是群组,转化为群组-----chatid=" + chatid + "----chatType=" + chatType + ",istop=" + istop + ",isdisturb=" + isdisturb + ",updatetype="
                    + updatetype + ",type=" + type + ",ECloudApp.i().isLogout()=" + ECloudApp.i().isLogout());
            DBLog.writeLoseMesage("会话上报--@reportConversationOperate------chatid超过单聊ID长度，可能是群组,转化为群组-----chatid=" + chatid + "----chatType=" + chatType + ",istop=" + istop + ",isdisturb=" + isdisturb + ",updatetype="
                    + updatetype + ",type=" + type + ",ECloudApp.i().isLogout()=" + ECloudApp.i().isLogout());
            return;
        }
        int isgroup = 0;
        // isgroup is 0 for chat types 0 and 3, 1 for 1 and 4, and 2 for 2 and 5. Type 8 returns
        // with no callback, and any other type reports "1".
        if (chatType == 0) {
            isgroup = 0;
            // chatid 超过单聊ID长度时按群组处理
            if (ValidUtils.isValid(chatid) && chatid.length() > 11) {
                if (ChatDAO.getInstance().checkFGroup(chatid)) {
                    isgroup = 2;
                } else {
                    isgroup = 1;
                }
                LogHelper.test("会话上报--@reportConversationOperate------chatid超过单聊ID长度，可能是群组,转化为群组-----chatid=" + chatid + "----chatType=" + chatType + ",istop=" + istop + ",isdisturb=" + isdisturb + ",updatetype="
                        + updatetype + ",type=" + type);
                DBLog.writeLoseMesage("会话上报--@reportConversationOperate------chatid超过单聊ID长度，可能是群组,转化为群组-----chatid=" + chatid + "----chatType=" + chatType + ",istop=" + istop + ",isdisturb=" + isdisturb + ",updatetype="
                        + updatetype + ",type=" + type);
            }
        } else if (chatType == 1) {
            isgroup = 1;
        } else if (chatType == 2) {
            isgroup = 2;
        } else if (chatType == 8) {
            return;
        } else if (chatType == 3) {
            isgroup = 0;
        } else if (chatType == 4) {
            isgroup = 1;
        } else if (chatType == 5) {
            isgroup = 2;
        } else {
            LogHelper.test("会话上报--@reportConversationOperate------chattype异常-----chatid=" + chatid + "----chatType=" + chatType + ",istop=" + istop + ",isdisturb=" + isdisturb + ",updatetype="
                    + updatetype + ",type=" + type + ",chatname=" + chatname);
            DBLog.writeLoseMesage("会话上报--@reportConversationOperate-----chattype异常-----chatid=" + chatid + "----chatType=" + chatType + ",istop=" + istop + ",isdisturb=" + isdisturb + ",updatetype="
                    + updatetype + ",type=" + type + ",chatname=" + chatname);
            errorCallback.callback("1");
            return;
        }

        LogHelper.test("会话上报--@reportConversationOperate-----------chatid=" + chatid + "----chatType=" + chatType + ",istop=" + istop + ",isdisturb=" + isdisturb + ",updatetype="
                + updatetype + ",type=" + type + ",chatname=" + chatname + ",userid=" + userid);
        DBLog.writeLoseMesage("会话上报--@reportConversationOperate-----------chatid=" + chatid + "----chatType=" + chatType + ",istop=" + istop + ",isdisturb=" + isdisturb + ",updatetype="
                + updatetype + ",type=" + type + ",chatname=" + chatname + ",userid=" + userid);

        // A missing name is looked up by group kind: the employee name for the chat id parsed as
        // an integer, the chat subject, or the group name. A lookup that throws, such as on a
        // non-numeric id, is caught and leaves the name missing.
        if (!ValidUtils.isValid(chatname)) {
            try {
                if (isgroup == 0) {
                    chatname = OrganizationDAO.getInstance().getEmployeeName(Integer.valueOf(chatid));
                } else if (isgroup == 1) {
                    chatname = ChatDAO.getInstance().getChatSubject(chatid, userid);
                } else if (isgroup == 2) {
                    chatname = ChatDAO.getInstance().getFGroupName(chatid);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!ValidUtils.isValid(chatname)) {
                LogHelper.test("会话上报--@reportConversationOperate--chatname异常---------chatid=" + chatid + "----chatType=" + chatType + ",istop=" + istop + ",isdisturb=" + isdisturb + ",updatetype="
                        + updatetype + ",type=" + type + ",chatname=" + chatname);
                DBLog.writeLoseMesage("会话上报--@reportConversationOperate--chatname异常---------chatid=" + chatid + "----chatType=" + chatType + ",istop=" + istop + ",isdisturb=" + isdisturb + ",updatetype="
                        + updatetype + ",type=" + type + ",chatname=" + chatname);
                // Only update types 11 and 12 fail on a missing name; every other update type is
                // still sent with the name as it stands.
                if (updatetype == 11 || updatetype == 12) {
                    errorCallback.callback("1");
                    return;
                }
            }
        }

        ReportConversationReqBean bean = new ReportConversationReqBean();

        // The request always carries exactly one conversation. The user code is added only when
        // the user info and its code are valid.
        bean.setTotal(1);
        bean.setType(type);
        bean.setTerminal("1");
        UserInfo userInfo = LinkManager.getUserProxy().getUserInfo(ECloudApp.i().getApplicationContext(), userid);
        if (ValidUtils.isValid(userInfo) && ValidUtils.isValid(userInfo.getUserCode())) {
            bean.setUsercode(userInfo.getUserCode());
        }
        bean.setUserid(userid);
        ArrayList<ConversationBean> conversations = new ArrayList<>();
        ConversationBean conversation = new ConversationBean();
        // Active time is in whole seconds. With chattime 0 the current time is used, e.g. 1234567
        // ms gives "1234"; otherwise chattime is sent as given.
        if (chattime == 0) {
            conversation.setActivetime(String.valueOf(System.currentTimeMillis() / 1000));
        } else {
            conversation.setActivetime(String.valueOf(chattime));
        }
        conversation.setSessionid(chatid);
        conversation.setIstop(istop);
        conversation.setUpdatetype(updatetype);
        conversation.setIsgroup(isgroup);
        conversation.setConversationname(chatname);
        conversation.setIsdisturb(isdisturb);
        conversations.add(conversation);

        bean.setConversations(conversations);
        // On a non-empty response the err field is read with 1 as default, so a response lacking
        // it counts as failure. On 0 the update type is stored under the chat id in
        // SyncConversationUtil's map. The callback gets the code in every case, and "1" for an
        // empty response or a request error.
        Net.enqueue(RequestFactory.reportConversationReq(new Gson().toJson(bean)), String.class).subscribe(response -> {
            if (ValidUtils.isValid(response)) {
                JSONObject json = new JSONObject(response);
                int errCode = json.optInt("err", 1);
                LogHelper.test("reportConversationReq---response" + response + ",errCode=" + errCode);
                if(errCode==0){
                    SyncConversationUtil.syncConversationUpdateType.put(chatid,updatetype);
                    LogHelper.test("会话操作上报成功");
                }
                errorCallback.callback(String.valueOf(errCode));
            } else {
                LogHelper.test("reportConversationReq---response is null");
                DBLog.writeLoseMesage("reportConversationReq---response is null");
                errorCallback.callback("1");
            }
        }, throwable -> {
            LogHelper.test("reportConversationOperate----error");
            DBLog.writeLoseMesage("reportConversationOperate----error");
            throwable.printStackTrace();
            errorCallback.callback("1");
        });
    }
}
