/*
 * Pages roaming chat history out of a native sync SDK one day at a time. It walks back from a
 * message's day while the SDK reports the day as a trusted interval, then requests an untrusted
 * interval in pages of 50. loadRomoteMsg picks the interval, syncConversationMsg queues the
 * request and keeps its builder in mapReq, and one background thread started by getSyncMsg polls
 * the SDK for answers. Each answered page is converted by toChatMessage and saved, its covered
 * span is reported as trusted, and a chat_refresh event is posted. current_index, current_chatid
 * and isCheckTrust are static and are read and written both by the caller's thread and by the
 * polling thread.
 */
package com.evlenor.ecloud.im.rcsync;

import android.util.Base64;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.function.FunctionConfig;
import com.evlenor.ecloud.function.FunctionModel;
import com.evlenor.ecloud.function.redpacket.model.RedPacketActionModel;
import com.evlenor.ecloud.model.ChatMessage;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.DateFormatUtil;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.TimeUtil;
import com.evlenor.ecloud.utils.ValidUtils;
import com.evlenor.ecloud.utils.bus.Bus;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.List;

import pbmsg.romingmsg.PbmsgRomingMsg;
import pbmsg.romingmsg.PbmsgSdkMsg;

import rc.syncmsg.sdk.api.RcSyncMsgSdkApi;

public class RcSyncMsgUtil {
    static {
        // Runs once when the class is initialized, so the native library is loaded before any
        // method here calls into the SDK.
        System.loadLibrary("romote_msg");
    }

    /**
     * The polling thread stores each response whose ret is 0 here, keyed by reqid. It removes the
     * entry together with the mapReq entry once that page's interval has been reported. No lock is
     * taken on this map.
     */
    public static HashMap<Integer, PbmsgSdkMsg.SdkSyncMsgRsp> mapRsp = new HashMap<>();
    /**
     * Both maps are keyed by the request id that sdk_syncMsg returns. An entry is removed only
     * after a page with messages has been reported successfully. The caller's thread writes mapReq
     * and the polling thread reads it, both holding the map's lock.
     */
    public static HashMap<Integer, PbmsgRomingMsg.SyncMsgReq.Builder> mapReq = new HashMap<>();
    /**
     * The request path sets this flag under mapReq's lock before starting the polling thread, and
     * nothing here ever sets it back to false. Once the loop runs, later requests rely on it and
     * start no new thread.
     */
    public static boolean isGettingSyncMsg = false;
    /**
     * Lets loadRomoteMsg step back at most one extra day on trust alone. The first trusted day
     * sets it and recurses one day back. A second trusted day clears it and requests the day
     * before that without checking it. getSyncMsg also clears it when a page comes back empty.
     */
    public static boolean isCheckTrust = false;

    private static String TAG = RcSyncMsgUtil.class.getSimpleName();
    /**
     * Page index within the interval now being synced. It is reset to 0 when the interval is
     * finished or skipped as trusted, or another conversation loads, and it advances once for each
     * full page of 50.
     */
    public static long current_index = 0;
    /**
     * Starts empty, so the first call with a real chat id resets current_index.
     */
    private static String current_chatid = "";
    /**
     * Shared by every toChatMessage call; it is recreated there if ValidUtils reports it invalid.
     */
    private static Gson gson = new Gson();

    /**
     * 按天拉取漫游消息：当天区间可信则向前推一天继续判断，不可信则请求同步该区间的消息
     *
     * @param index
     */
    public static void loadRomoteMsg(int msgtime, int endTime, long index, String chatid, int chattype) {
        LogHelper.test(TAG + "---loadRomoteMsg---msgtime=" + DateFormatUtil.formatFullTime(msgtime) + ",index=" + index + ",endTime=" + DateFormatUtil.formatFullTime(endTime) + ",chatid=" + chatid);
        // With no message time there is no day to anchor the interval to, so no request is sent.
        if (msgtime == 0) {
            LogHelper.test(TAG + "---loadRomoteMsg---msgtime=0,index=" + index + ",endTime=" + DateFormatUtil.formatFullTime(endTime) + ",chatid=" + chatid);
            return;
        }
        // A different conversation restarts paging at 0. The index parameter is only logged;
        // paging always uses current_index.
        if (!current_chatid.equals(chatid)) {
            current_chatid = chatid;
            current_index = 0;
        }
        int startTime;
        // Times are in seconds. A message from today bounds the interval at the message itself; an
        // older one uses the bound TimeUtil.getMaxTimeToday gives for that day.
        if (TimeUtil.checkIsCurrentDay(msgtime)) {
            startTime = msgtime;
            LogHelper.test("\u662f\u4eca\u5929,\u5219\u5f00\u59cb\u65f6\u95f4\u53d6msgtime=" + msgtime);
        } else {
            startTime = TimeUtil.getMaxTimeToday(msgtime);
            LogHelper.test("\u4e0d\u662f\u4eca\u5929,\u5219\u5f00\u59cb\u65f6\u95f4\u53d6\u5f53\u5929\u6700\u5927\u65f6\u95f4startTime=" + startTime);
        }
        // An endTime of 0 means the caller gave no lower bound, so the lower bound TimeUtil gives
        // for msgtime's day is used.
        if (endTime == 0) {
            endTime = TimeUtil.getMinTimeToDay(msgtime);
        }
        // 一天的时间戳 86400
        String active_time = String.valueOf(startTime);
        String end_time = String.valueOf(endTime);

        /** 是否可信*/
        boolean isTrustInterval = isTrustInterval(chatid, active_time, end_time, false);

        LogHelper.test(TAG + "---loadRomoteMsg--chatid=" + chatid + "-active_time=" + DateFormatUtil.formatFullTime(active_time) + ",end_time=" + DateFormatUtil.formatFullTime(end_time) + ",isTrustInterval=" + isTrustInterval);
        DBLog.writeLoseMesage(TAG + "---loadRomoteMsg--chatid=" + chatid + "-active_time=" + DateFormatUtil.formatFullTime(active_time) + ",end_time=" + DateFormatUtil.formatFullTime(end_time) + ",isTrustInterval=" + isTrustInterval);

        // An untrusted interval is requested as it stands, starting at the page current_index
        // points to.
        if (!isTrustInterval) {
            String active_time1 = String.valueOf(startTime);
            String end_time1 = String.valueOf(endTime);
            LogHelper.test(TAG + "--loadRomoteMsg--chatid=" + chatid + "-active_time=" + DateFormatUtil.formatFullTime(active_time1) + ",end_time=" + DateFormatUtil.formatFullTime(end_time1) + ",isTrustInterval=" + isTrustInterval);
            syncConversationMsg(chatid, chattype, active_time1, end_time1, current_index);
        } else {
            // Both bounds move back exactly one day. For example, bounds 172799 and 86400 become
            // 86399 and 0; the recursive call then sees endTime 0 and recomputes it from the new
            // msgtime.
            startTime = startTime - 86400;
            endTime = endTime - 86400;
            String active_time1 = String.valueOf(startTime);
            String end_time1 = String.valueOf(endTime);
            LogHelper.test("loadRomoteMsg-----isTrustInterval=" + isTrustInterval + ",startTime=" + startTime + ",endTime=" + endTime);
            // The earlier day is a new interval, so its paging starts from the first page.
            current_index = 0;
            // This alternation stops the walk-back after two trusted days in a row: the first
            // recurses, and the second requests the next earlier day directly.
            if (isCheckTrust) {
                isCheckTrust = false;
                LogHelper.test(TAG + "--loadRomoteMsg--chatid=" + chatid + "-active_time=" + DateFormatUtil.formatFullTime(active_time1) + ",end_time=" + DateFormatUtil.formatFullTime(end_time1) + ",isTrustInterval=" + isTrustInterval);
                syncConversationMsg(chatid, chattype, active_time1, end_time1, current_index);
            } else {
                isCheckTrust = true;
                loadRomoteMsg(startTime, endTime, 0, chatid, chattype);
            }
        }

    }


    /**
     * 请求同步一个会话在指定时间区间内的消息，每次最多50条
     */
    public static void syncConversationMsg(String sessionid, int isgroup, String activetime, String endtime, long index) {
        // One SdkSyncMsgReq wraps a SyncMsgReq that holds exactly one conversation. The polling
        // thread reads conversation 0 of the stored builder back to learn the chat id and bounds.
        LogHelper.test(TAG + "--RcSyncMsgUtil----syncConversationMsg---sessionid=" + sessionid + ",activetime=" + DateFormatUtil.formatFullTime(activetime) + ",endtime=" + DateFormatUtil.formatFullTime(endtime) + ",isgroup=" + isgroup + ",index=" + index);
        PbmsgSdkMsg.SdkSyncMsgReq.Builder req = PbmsgSdkMsg.SdkSyncMsgReq.newBuilder();
        PbmsgRomingMsg.SyncMsgReq.Builder syncMsgReq = PbmsgRomingMsg.SyncMsgReq.newBuilder();
        PbmsgRomingMsg.SyncMsgReq.Conversation.Builder conversation = PbmsgRomingMsg.SyncMsgReq.Conversation.newBuilder();
        conversation.setActivetime(activetime);
        conversation.setIsgroup(isgroup);
        conversation.setSessionid(sessionid);
        // Needs a logged-in user, because the request carries the current user's id.
        conversation.setUserid(ECloudApp.i().getLoginInfo().getUserid());
		conversation.setIndex(index);
        conversation.setEndtime(endtime);
        // This page size must match the size check in getSyncMsg that decides whether the interval
        // is finished.
        conversation.setNum(50);
        syncMsgReq.addConversations(conversation.build());


        req.setReq(syncMsgReq);

        // A reqid of 0 or less means the SDK did not queue the request. Nothing is stored and
        // polling is not started.
        // The SDK may answer before its id is stored, so the polling thread reads mapReq under the
        // same lock.
        synchronized (mapReq) {
            int reqid = RcSyncMsgSdkApi.sdk_syncMsg(req.build());
            if (reqid > 0) {
                mapReq.put(reqid, syncMsgReq);
                if (!isGettingSyncMsg) {
                    isGettingSyncMsg = true;
                    getSyncMsg();
                }

            }
        }
    }


    /**
     * Starts the single polling thread. The request path calls it only while isGettingSyncMsg is
     * false, and its loop never ends.
     */
    public static void getSyncMsg() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        isGettingSyncMsg = true;
                        // A response that ValidUtils rejects, or whose ret is not 0, is ignored
                        // and the loop polls again.
                        PbmsgSdkMsg.SdkSyncMsgRsp sdkSyncMsgRsp = RcSyncMsgSdkApi.sdk_getSyncMsg();

                            if (ValidUtils.isValid(sdkSyncMsgRsp) && sdkSyncMsgRsp.getRet() == 0) {
                                mapRsp.put(sdkSyncMsgRsp.getReqid(), sdkSyncMsgRsp);

                                PbmsgRomingMsg.SyncMsgRsp syncMsgRsp = sdkSyncMsgRsp.getRsp();
                                List<PbmsgRomingMsg.SyncMsgRsp.MsgList> msgLists = syncMsgRsp.getMsglistList();


                                // An empty message-list set leaves both map entries in place and
                                // posts nothing.
                                if (ValidUtils.isValid(msgLists)) {
                                    LogHelper.test(TAG + "---getSyncMsg---msgLists=" + msgLists.size());
                                    // Every list in the response belongs to the same reqid, so
                                    // each one is matched to the same stored request.
                                    for (PbmsgRomingMsg.SyncMsgRsp.MsgList msgList : msgLists) {//返回一个会话的同步消息列表
                                        PbmsgRomingMsg.SyncMsgReq.Builder syncMsgReq;
                                        synchronized (mapReq) {
                                            syncMsgReq = mapReq.get(sdkSyncMsgRsp.getReqid());
                                        }
                                        // The chat id comes from the stored request, not from the
                                        // response.
                                        String chatid = syncMsgReq.getConversations(0).getSessionid();

                                        int total = msgList.getTotal();//可信区间可拉取消息总数
                                        int latelytime = msgList.getLatelytime();//可信区间内最后一条消息发送时间
                                        int chattype = msgList.getIsgroup();
                                        List<PbmsgRomingMsg.SyncMsgRsp.MsgList.Conversation> coversations = msgList.getConversationsList();
                                        LogHelper.test(TAG + "---getSyncMsg---coversations=" + coversations.size() + ",total=" + total + ",latelytime=" + DateFormatUtil.formatFullTime(String.valueOf(latelytime)) + ",chatid=" + chatid);

                                        // An empty page means the requested interval holds nothing
                                        // more. The whole requested interval is reported as
                                        // trusted, and the walk restarts at page 0 from the last
                                        // message time when the server gives one. The map entries
                                        // are kept in this case.
                                        if (coversations.size() == 0) {
                                            String active_time = syncMsgReq.getConversations(0).getActivetime();
                                            String end_time = syncMsgReq.getConversations(0).getEndtime();
                                            reportTrustInterval(chatid, active_time, end_time);
                                            isCheckTrust = false;
                                            /** 从最后一条消息的时间接着请求*/
                                            if (latelytime > 0) {
                                                RcSyncMsgUtil.loadRomoteMsg(latelytime, 0, 0, chatid, chattype);
                                            }

                                            // Skips saving, the second report and the chat_refresh
                                            // post for this list.
                                            continue;
                                        }

                                        // toChatMessage returns null for filtered notification
                                        // messages, and those are not saved.
                                        for (int i = 0; i < coversations.size(); i++) {
                                            PbmsgRomingMsg.SyncMsgRsp.MsgList.Conversation cv = coversations.get(i);
                                            ChatMessage chatMessage = toChatMessage(cv, chatid);
                                            if (ValidUtils.isValid(chatMessage)) {
                                                PullRomoteChatMessage.saveRomoteMsgs2DB(chatMessage);
                                            }
                                        }
                                        // Falls back to "0" when the stored request has no valid
                                        // active time.
                                        String active_time = "0";
                                        if (ValidUtils.isValid(syncMsgReq) && ValidUtils.isValid(syncMsgReq.getConversations(0)) && ValidUtils.isValid(syncMsgReq.getConversations(0).getActivetime())) {
                                            active_time = syncMsgReq.getConversations(0).getActivetime();
                                        }
                                        String end_time;
                                        // Fewer than 50 messages (say 30) is the last page, so
                                        // everything down to the request's lower bound counts as
                                        // covered and paging resets.
                                        if (coversations.size() < 50) {
                                            end_time = syncMsgReq.getConversations(0).getEndtime();

                                            current_index = 0;
                                            LogHelper.test("\u5f53\u524d\u533a\u95f4\u6d88\u606f\u62c9\u5b8c,\u91cd\u7f6eindex--coversations.size()=" + coversations.size() + ",current_index=" + current_index);
                                        } else {
                                            // A full page of 50 counts as covered only down to the
                                            // send time of its last message. No next-page request
                                            // is sent here; current_index carries the page number
                                            // into the next syncConversationMsg call made by
                                            // loadRomoteMsg.
                                            end_time = String.valueOf(coversations.get(coversations.size() - 1).getSendtime());

                                            syncMsgReq.getConversations(0);
                                            PbmsgRomingMsg.SyncMsgReq.Conversation.Builder mConversation = PbmsgRomingMsg.SyncMsgReq.Conversation.newBuilder();
                                            /** 新建的 builder，getIndex() 一直返 0*/
                                            long index = mConversation.getIndex();
                                            // Both branches add one to current_index: from 0 it
                                            // goes to 1, and from 3 it goes to 4.
                                            if (current_index == index) {
                                                current_index = index + 1;
                                            } else {
                                                current_index++;
                                            }

                                            String activetime = mConversation.getActivetime();
                                            String endtime = mConversation.getEndtime();
                                            LogHelper.test(TAG + "--\u52a0\u8f7d\u4e0b\u4e00\u9875-getSyncMsg----activetime=" + DateFormatUtil.formatFullTime(activetime) + ",endtime=" + DateFormatUtil.formatFullTime(endtime) + ",chatid=" + chatid + ",index=" + index);
                                        }
                                        // Map entries are removed only after the SDK accepts the
                                        // report, so a page whose report fails keeps its reqid and
                                        // request in memory.
                                        boolean isReport = reportTrustInterval(chatid, active_time, String.valueOf(end_time));
                                        if (isReport) {
                                            LogHelper.test(TAG + "---getSyncMsg----isReport=" + isReport);
                                            synchronized (mapReq) {
                                                mapReq.remove(sdkSyncMsgRsp.getReqid());
                                            }
                                            mapRsp.remove(sdkSyncMsgRsp.getReqid());
                                        }

                                        // Posted for every non-empty list, whether or not the
                                        // report succeeded.
                                        Bus.post("chat_refresh", chatid);
                                        LogHelper.test("Bus.post(EventConstant.CHAT_REFRESH,chatid)");
                                    }


                                }


                            }

                    } catch (Exception e) {
                        // Any exception in one response, including number parsing in
                        // reportTrustInterval or conversion errors, is printed and the loop keeps
                        // polling.
                        e.printStackTrace();
                    }

                }
            }
        }).start();

    }

    /**
     * 查询会话在活跃时间和结束时间之间的时间段是否为可信区间
     *
     * @param activetime
     * @param endtime
     * @param chatid
     * @param iscurrentday 是否是判断当天是否可信
     * @return
     */
    public static boolean isTrustInterval(String chatid, final String activetime, final String endtime, boolean iscurrentday) {
        // If either bound fails ValidUtils, the interval counts as untrusted, and loadRomoteMsg
        // then requests it.
        if (ValidUtils.isValid(activetime) && ValidUtils.isValid(endtime)) {

            // Non-numeric text throws NumberFormatException out of this method.
            int activetimeInt = Integer.valueOf(activetime);
            int endtimeInt = Integer.valueOf(endtime);
            // When checking the current day, the lower bound becomes the one TimeUtil gives for
            // the active time's day, whatever endtime was passed.
            if (iscurrentday) {//只判断 活跃时间 到 当天0点 之间的消息可信任时间
                endtimeInt = TimeUtil.getMinTimeToDay(activetimeInt);
            } else {//结束时间为0时，取活跃时间当天的整天区间
                // An endtime of "0" widens the check to the whole day that TimeUtil gives for the
                // active time. loadRomoteMsg passes false here, so this branch is the one it uses.
                if ("0".equals(endtime)) {
                    activetimeInt = TimeUtil.getMaxTimeToday(activetimeInt);
                    endtimeInt = TimeUtil.getMinTimeToDay(activetimeInt);
                }
            }
            // Logs the bounds as passed in, not the adjusted values sent to the SDK.
            LogHelper.test(TAG + "--isTrustInterval,chatid=" + chatid + ",activetime=" + DateFormatUtil.formatFullTime(activetime) + ",endtime=" + DateFormatUtil.formatFullTime(endtime));
            PbmsgSdkMsg.SdkMsgInterval.Builder msgIntervalReq = PbmsgSdkMsg.SdkMsgInterval.newBuilder();
            msgIntervalReq.setSid(chatid);
            // The active (later) time goes in stime and the lower bound in etime;
            // reportTrustInterval uses the same mapping, so reported intervals match later
            // queries.
            msgIntervalReq.setEtime(endtimeInt);
            msgIntervalReq.setStime(activetimeInt);

            return RcSyncMsgSdkApi.sdk_isTrustInterval(msgIntervalReq.build());
        }
        return false;
    }

    /** 上传信任区间
     *
     *
     * @param activetime
     * @param endtime
     * @param chatid
     * @return
     */
    public static boolean reportTrustInterval(String chatid,String activetime,String endtime){
        // No validity check is made here: a non-numeric or empty bound throws
        // NumberFormatException to the caller.
        LogHelper.test(TAG+"-\u4e0a\u4f20\u4fe1\u4efb\u533a\u95f4-reportTrustInterval,chatid="+chatid+",activetime="+DateFormatUtil.formatFullTime(activetime)+",endtime="+DateFormatUtil.formatFullTime(endtime));
        PbmsgSdkMsg.SdkMsgInterval.Builder msgIntervalReq = PbmsgSdkMsg.SdkMsgInterval.newBuilder();
        msgIntervalReq.setSid(chatid);
        msgIntervalReq.setEtime(Integer.valueOf(endtime));
        msgIntervalReq.setStime(Integer.valueOf(activetime));
        return RcSyncMsgSdkApi.sdk_reportTrustInterval(msgIntervalReq.build());
    }


    /**
     * 类型转化
     *
     * @param cv
     * @return
     */
    private static ChatMessage toChatMessage(PbmsgRomingMsg.SyncMsgRsp.MsgList.Conversation cv, String chatid) {
        // Builds a ChatMessage from one synced message, or returns null for message kinds that
        // must not be stored.
        ChatMessage chatMessage = new ChatMessage();



        chatMessage.setFilesize(cv.getFilelen());

        chatMessage.setUrl(cv.getFileurl());

        // The group id defaults to the requested chat id; it is replaced further down only for
        // chat types 1 and 2.
        chatMessage.setGroupId(chatid);
        
        String message = "";

        try {
            String string = "";
            // The message body is Base64 text decoded as UTF-8; an invalid body leaves the message
            // empty.
            if (ValidUtils.isValid(cv.getMessage())) {
                string = new String(Base64.decode(cv.getMessage(), Base64.DEFAULT), "UTF-8");
            }
            message = string;
            // A message type that does not parse is logged and is not set; a missing one becomes
            // 0.
            if (ValidUtils.isValid(cv.getMsgtype())) {
                try {
                    chatMessage.setMessageType(Integer.valueOf(cv.getMsgtype()));
                } catch (Exception e) {
                    DBLog.writeLoseMesage("\u6f2b\u6e38\u540c\u6b65\u5f02\u5e38,chatResultMsgBean.getMsgtype()=" + cv.getMsgtype());
                }
            } else {
                chatMessage.setMessageType(0);
            }

            // Types 1, 2, 3, 4 and 7 carry their text as a file name; only type 7 also keeps it as
            // the message text.
            if (chatMessage.getMessageType() == 4
                    || chatMessage.getMessageType() == 7
                    || chatMessage.getMessageType() == 1
                    || chatMessage.getMessageType() == 2
                    || chatMessage.getMessageType() == 3) {
                chatMessage.setFilename(message);
                if (chatMessage.getMessageType() == 7) {
                    chatMessage.setMessage(message);
                }
            } else {
                chatMessage.setMessage(message);
            }
            chatMessage.setMessageId(cv.getSrcmsgid());

        } catch (Exception e) {
            e.printStackTrace();
            DBLog.writeLoseMesage("\u6f2b\u6e38\u540c\u6b65\u5f02\u5e38,cv.getMsgtype()=" + cv.getMsgtype());
        }

        // FunctionConfig receives the decoded message. A
        // functionType 4 model is kept only if the logged-in user is its host or guest.
        FunctionModel functionModel = FunctionConfig.fromJson(message);// 红包
        if (functionModel != null && functionModel.getFunctionType() == FunctionModel.RED_PACKET_ACTION) {// 红包
            RedPacketActionModel actionModel = (RedPacketActionModel) functionModel;
            if (actionModel != null) {
                String userId = String.valueOf(ECloudApp.i().getLoginInfo().getUserid());
                boolean isMe = userId.equals(actionModel.getHostId()) || userId.equals(actionModel.getGuestId());// 是否是拆红包或收红包人
                if (!isMe) {
                    DBLog.writeLoseMesage("\u901a\u77e5\u6d88\u606f\u4e0d\u5165\u5e93--msg.getMessageId()=" + chatMessage.getMessageId() + ",\u901a\u77e5\u5185\u5bb9:" + chatMessage.getMessage());
                    return null;
                }
            }
        }
        // Any text containing both braces is treated as possible JSON notification payload.
        if (ValidUtils.isValid(message) && message.trim().contains("{") && message.trim().contains("}")) {//json格式字符串
            if (!ValidUtils.isValid(gson)) {
                gson = new Gson();
            }
            LogHelper.test(TAG + "\u8fc7\u6ee4json\u683c\u5f0f\u7684\u901a\u77e5\u7c7b\u578b\u6d88\u606f----message=" + message);

            try {
                // Notifications typed RDP, upload-log, IM.SessionProperty, sendVerify,
                // verifyResult, syncVerifyResult or powerChanged are dropped by returning null.
                // Any other JSON, or JSON without a type, is stored as a normal message.
                JsonObject jb = gson.fromJson(message, JsonObject.class);
                if (jb.has("type") && "RDP".equals(jb.get("type").getAsString())) {
                    LogHelper.test("sendReadedNotice\u901a\u77e5\u6d88\u606f\u4e0d\u5165\u5e93--msg.getMessageId()=" + chatMessage.getMessageId() + ",\u901a\u77e5\u5185\u5bb9:" + chatMessage.getMessage());
                    DBLog.writeLoseMesage("sendReadedNotice\u901a\u77e5\u6d88\u606f\u4e0d\u5165\u5e93--msg.getMessageId()=" + chatMessage.getMessageId() + ",\u901a\u77e5\u5185\u5bb9:" + chatMessage.getMessage());
                    return null;
                } else if (jb.has("type") && "upload-log".equals(jb.get("type").getAsString())) {
                    LogHelper.test("sendReadedNotice\u901a\u77e5\u6d88\u606f\u4e0d\u5165\u5e93--msg.getMessageId()=" + chatMessage.getMessageId() + ",\u901a\u77e5\u5185\u5bb9:" + chatMessage.getMessage());
                    DBLog.writeLoseMesage("\u4e0a\u4f20\u65e5\u5fd7\u53ca\u6570\u636e\u5e93\u6587\u4ef6\u901a\u77e5\u6d88\u606f\u4e0d\u5165\u5e93--msg.getMessageId()=" + chatMessage.getMessageId() + ",\u901a\u77e5\u5185\u5bb9:" + chatMessage.getMessage());
                    return null;
                } else if (jb.has("type") && "IM.SessionProperty".equals(jb.get("type").getAsString())) {
                    // A missing subType or detail throws an exception other than
                    // JsonSyntaxException, which is not caught here and leaves this method.
                    String subType = jb.get("subType").getAsString();
                    jb.get("detail").getAsJsonObject();
                    LogHelper.test("\u540c\u6b65\u901a\u77e5-------subType=" + subType + ",chatid=" + chatid + ",\u901a\u77e5\u5185\u5bb9:" + chatMessage.getMessage());
                    DBLog.writeLoseMesage("\u4f1a\u8bdd\u540c\u6b65\u901a\u77e5\u6d88\u606f\u4e0d\u5165\u5e93--msg.getMessageId()=" + chatMessage.getMessageId() + "--subType=" + subType + ",chatid=" + chatid + ",\u901a\u77e5\u5185\u5bb9:" + chatMessage.getMessage());
                    return null;
                } else if (jb.has("type") && "sendVerify".equals(jb.get("type").getAsString())) {
                    LogHelper.test("\u901a\u77e5\u6d88\u606f\u4e0d\u5165\u5e93,sendVerify--msg.getMessageId()=" + chatMessage.getMessageId() + ",\u901a\u77e5\u5185\u5bb9:" + chatMessage.getMessage());
                    DBLog.writeLoseMesage("\u901a\u77e5\u6d88\u606f\u4e0d\u5165\u5e93,sendVerify--msg.getMessageId()=" + chatMessage.getMessageId() + ",\u901a\u77e5\u5185\u5bb9:" + chatMessage.getMessage());
                    return null;
                } else if (jb.has("type") && "verifyResult".equals(jb.get("type").getAsString())) {
                    LogHelper.test("\u901a\u77e5\u6d88\u606f\u4e0d\u5165\u5e93,verifyResult--msg.getMessageId()=" + chatMessage.getMessageId() + ",\u901a\u77e5\u5185\u5bb9:" + chatMessage.getMessage());
                    DBLog.writeLoseMesage("\u901a\u77e5\u6d88\u606f\u4e0d\u5165\u5e93,verifyResult--msg.getMessageId()=" + chatMessage.getMessageId() + ",\u901a\u77e5\u5185\u5bb9:" + chatMessage.getMessage());
                    return null;
                } else if (jb.has("type") && "syncVerifyResult".equals(jb.get("type").getAsString())) {
                    LogHelper.test("\u901a\u77e5\u6d88\u606f\u4e0d\u5165\u5e93,syncVerifyResult--msg.getMessageId()=" + chatMessage.getMessageId() + ",\u901a\u77e5\u5185\u5bb9:" + chatMessage.getMessage());
                    DBLog.writeLoseMesage("\u901a\u77e5\u6d88\u606f\u4e0d\u5165\u5e93,syncVerifyResult,--msg.getMessageId()=" + chatMessage.getMessageId() + ",\u901a\u77e5\u5185\u5bb9:" + chatMessage.getMessage());
                    return null;
                } else if (jb.has("type") && "powerChanged".equals(jb.get("type").getAsString())) {
                    LogHelper.test("\u901a\u77e5\u6d88\u606f\u4e0d\u5165\u5e93,powerChanged--msg.getMessageId()=" + chatMessage.getMessageId() + ",\u901a\u77e5\u5185\u5bb9:" + chatMessage.getMessage());
                    DBLog.writeLoseMesage("\u901a\u77e5\u6d88\u606f\u4e0d\u5165\u5e93,powerChanged--msg.getMessageId()=" + chatMessage.getMessageId() + ",\u901a\u77e5\u5185\u5bb9:" + chatMessage.getMessage());
                    return null;
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                if (message.contains("RDP")) {
                    return null;
                }
            }

        }


        chatMessage.setUrl(cv.getFileurl());

        chatMessage.setFilesize(cv.getFilelen());

        // The send time is set only for messages that pass every filter above.
        chatMessage.setSendtime(cv.getSendtime());

        int srcuserid = (int) cv.getSrcuserid();
        chatMessage.setSenderId(srcuserid);
        // A call-reply value that does not parse is logged and left unset; a missing one becomes
        // 0.
        if (ValidUtils.isValid(cv.getAllreply())) {
            try {
                chatMessage.setCallreply(Integer.valueOf(cv.getAllreply()));
            } catch (Exception e) {
                e.printStackTrace();
                DBLog.writeLoseMesage("\u6f2b\u6e38\u540c\u6b65\u5f02\u5e38,cv.getMsgetAllreplygtype()=" + cv.getAllreply());
            }
        } else {
            chatMessage.setCallreply(0);
        }

        chatMessage.setScrMessageId(Long.valueOf(cv.getAllmsgid()));

        int mdestuserid = (int) cv.getDestuserid();
        chatMessage.setReceiverId(mdestuserid);

        // Chat types 1 and 2 take the message's own group id, and other types keep the chat id;
        // the group flag is set for any type that parses.
        if (ValidUtils.isValid(cv.getIsgroup())) {
            try {
                int chattype = Integer.valueOf(cv.getIsgroup());
                if (chattype == 2 || chattype == 1) {
                    chatMessage.setGroupId(cv.getGroupid());
                }
                chatMessage.setGroupFlag(chattype);
            } catch (Exception e) {
                e.printStackTrace();
                DBLog.writeLoseMesage("\u6f2b\u6e38\u540c\u6b65\u5f02\u5e38,cv.getIsgroup()=" + cv.getIsgroup());
            }

        }


        // Returned to getSyncMsg, which saves it through PullRomoteChatMessage.
        return chatMessage;
    }

}
