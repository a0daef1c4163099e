package com.evlenor.ecloud.im.rcsync;

import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.function.FunctionConfig;
import com.evlenor.ecloud.function.FunctionModel;
import com.evlenor.ecloud.function.redpacket.model.RedPacketActionModel;
import com.evlenor.ecloud.http.request.Net;
import com.evlenor.ecloud.http.request.RequestFactory;
import com.evlenor.ecloud.http.request.bean.ChatResultMsgBean;
import com.evlenor.ecloud.http.request.bean.SyncConversationResultBean;
import com.evlenor.ecloud.http.request.bean.SynsConversationBean;
import com.evlenor.ecloud.link.method.Callback;
import com.evlenor.ecloud.link.method.Callback2;
import com.evlenor.ecloud.model.ChatMessage;
import com.evlenor.ecloud.model.ChatModel;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.DatabaseHelper;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.Utils;
import com.evlenor.ecloud.utils.ValidUtils;
import com.evlenor.ecloud.utils.bus.Bus;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SyncConversationUtil {

    /**
     * Number of conversations requested per call. Together with the check current_page > 10 in
     * synsConversation, a chain that starts at page 0 fetches pages 0 to 10 and then stops: 11
     * requests of 30, so at most 330 conversations.
     */
    private final static int page_size = 30;
    /**
     * Zero-based page index sent with the next request. It advances only when a response brings at
     * least one conversation, so an empty or failed page is requested again on the next call.
     */
    public static int current_page = 0;
    /**
     * The "total" value from the latest response, or -1 when that field is missing. It is compared
     * with the size of the accumulated list to decide whether another page is needed.
     */
    public static int total_chat = 0;
    /**
     * Set to true each time a request is built. Nothing in this class sets it back to false.
     */
    public static boolean sync_start = false;
    /**
     * Every page returned so far, appended across recursive calls. It is handed over whole with
     * callback code 0 when paging ends.
     */
    public static ArrayList<SyncConversationResultBean> syncConversationResultAllBeans = new ArrayList<>();//渐进结果集
    /**
     * Latest mapped update type per session id, written by both save methods before any database
     * write. A later entry for the same session replaces the earlier one.
     */
    public static HashMap<String, Integer> syncConversationUpdateType = new HashMap<>();//会话状态

    /**
     * Shared parser for message bodies in syncConversationMsgToChatMessage, which creates a new
     * one if ValidUtils rejects this instance.
     */
    private static Gson gson = new Gson();
    private static String TAG = SyncConversationUtil.class.getSimpleName();

    /**
     * @desc 分页拉取服务端会话
     */
    public static void synsConversation(int userid, String activetime, boolean isAll, Callback2<Integer, ArrayList<SyncConversationResultBean>> callback) {
        // A zero argument, or a zero user id in the login info, makes the method derive the id
        // from the login user code instead. The second case replaces even a non-zero argument.
        if (userid == 0 || ECloudApp.i().getLoginInfo().getUserid() == 0) {//userid为空
            userid = ECloudApp.i().getCurrentUserid(ECloudApp.i().getLoginInfo().getUsercode());
        }
        // If no id can be found, it logs and returns without calling the callback, so the caller
        // gets no result at all.
        if (userid == 0) {
            DBLog.writeLoseMesage("同步会话信息列表--synsConversation---userid=" + userid);
            return;
        }
        sync_start = true;
        // The request body holds the activity time filter, the static page index, the user id and
        // the page size.
        SynsConversationBean synsConversationBean = new SynsConversationBean();
        synsConversationBean.setTime(activetime);
        synsConversationBean.setPage(current_page);
        synsConversationBean.setUserid(userid);
        synsConversationBean.setNum(page_size);
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        // Copied into an effectively final variable because the lambda below passes it to the
        // recursive call.
        int finalUserid = userid;
        // The callback codes used below are 0 (paging finished, with the whole accumulated list),
        // 1 (request failed or returned null, with a null list) and 2 (one page in full mode, with
        // only that page).
        Net.enqueue(RequestFactory.syncConversationReq(gson.toJson(synsConversationBean)), String.class).subscribe(response -> {
            if (response != null) {
                // Snapshot taken before appending. The continue check below compares against it,
                // so a server that reports a total larger than it delivers cannot keep the
                // recursion going with empty pages.
                int sizeBefore = syncConversationResultAllBeans.size();
                JSONObject responseJson = new JSONObject(response);
                // "Sessions" holds the JSON array of conversations. It is parsed with a TypeToken
                // so Gson keeps the generic element type.
                String conversationStr = responseJson.optString("Sessions");
                total_chat = responseJson.optInt("total", -1);
                if (ValidUtils.isValid(conversationStr)) {
                    ArrayList<SyncConversationResultBean> syncConversationResultBeans = new Gson().fromJson(conversationStr, new TypeToken<ArrayList<SyncConversationResultBean>>() {
                    }.getType());
                    if (ValidUtils.isValid(syncConversationResultBeans) && syncConversationResultBeans.size() > 0) {
                        LogHelper.test("synsConversation----total_chat=" + total_chat + ",current_page-- syncConversationResultBeans.size()=" + syncConversationResultBeans.size() + ",current_page=" + current_page
                                + ",syncConversationResultAllBeans.size()=" + syncConversationResultAllBeans.size());
                        syncConversationResultAllBeans.addAll(syncConversationResultBeans);
                        // Advanced only after a non-empty page has been stored, so the next
                        // recursive call asks for the following page.
                        current_page++;
                        // In incremental mode the page is saved at once in one transaction, and
                        // the list is told to refresh unless the app is in its isLoginAndWait
                        // state. In full mode the page is only passed up with code 2 and the
                        // caller does the saving.
                        if (!isAll) {//增量同步
                            saveConversationSetting(syncConversationResultBeans);
                            LogHelper.test("会话列表同步结束通知发送----刷新会话---ACTION_HOME_REFRESH");
                            if (!ECloudApp.i().isLoginAndWait) {
                                Bus.post("conversation_data_notify", "");
                            }
                        } else {//全量同步
                            callback.callback(2, syncConversationResultBeans);
                        }
                    }
                }

                // Another page is fetched only when more conversations are expected and this page
                // added some. Example: total 75. After page 0 there are 30 < 75, so page 1 is
                // fetched; after page 1 there are 60 < 75, so page 2 is fetched. After page 2
                // there are 75, which is not below 75, so code 0 is reported.
                if (total_chat > syncConversationResultAllBeans.size() && syncConversationResultAllBeans.size() > sizeBefore) {
                    // Page cap: once current_page has passed 10, the accumulated list is reported
                    // as finished even though total_chat has not been reached.
                    if (current_page > 10) {
                        LogHelper.test("synsConversation---同步完成--total_chat=" + total_chat + ",page_size=" + page_size + ",current_page=" + current_page
                                + ",syncConversationResultAllBeans.size()=" + syncConversationResultAllBeans.size());
                        callback.callback(0, syncConversationResultAllBeans);
                    } else {
                        LogHelper.test("synsConversation---继续同步--total_chat=" + total_chat + ",page_size=" + page_size + ",current_page=" + current_page
                                + ",syncConversationResultAllBeans.size()=" + syncConversationResultAllBeans.size());
                        // The next request is sent from inside this response handler. Its page
                        // number comes from the static current_page, which was already incremented
                        // above.
                        synsConversation(finalUserid, activetime, isAll, callback);
                    }
                } else {
                    LogHelper.test("synsConversation---同步完成--total=" + total_chat + ",page_size=" + page_size + ",current_page=" + current_page
                            + ",syncConversationResultAllBeans.size()=" + syncConversationResultAllBeans.size());
                    // Also reached when the page was empty, "Sessions" was missing, or "total" was
                    // absent (-1), so the caller still gets code 0 with what has been gathered.
                    callback.callback(0, syncConversationResultAllBeans);
                }
            } else {
                // A null response reports code 1 with a null list. The accumulated list and
                // current_page are kept as they are.
                callback.callback(1, null);
                LogHelper.test("synsConversationOperate----response is null");
                DBLog.writeLoseMesage("synsConversationOperate---response is null" + "gson.toJson(synsConversationBean)=" + gson.toJson(synsConversationBean));
            }
        }, e -> {
            // Network or parse errors take the same code 1 path. The request body is logged for
            // diagnosis.
            callback.callback(1, null);
            DBLog.writeLoseMesage("synsConversationOperate----error---" + "gson.toJson(synsConversationBean))=" + gson.toJson(synsConversationBean) + ",e.getMessage()=" + e.getMessage());
            LogHelper.test("synsConversationOperate----error---" + "gson.toJson(synsConversationBean))=" + gson.toJson(synsConversationBean) + ",e.getMessage()=" + e.getMessage());
            e.printStackTrace();
        });
    }

    /**
     * @desc 网络消息JavaBean转化成本地消息对象
     */
    public static ChatMessage syncConversationMsgToChatMessage(int chattype, ChatResultMsgBean chatResultMsgBean) {
        // Returns null for an invalid bean. Otherwise it returns a filled ChatMessage, or null
        // when the message should not be stored.
        if (ValidUtils.isValid(chatResultMsgBean)) {
            // Duplicate guard: a positive local id for this srcmsgid means the message is already
            // stored, so it is skipped. This parse sits outside any try, so a non-numeric srcmsgid
            // throws to the caller.
            int local_msg_id = ChatDAO.getInstance().getIdByMsgId(Long.valueOf(chatResultMsgBean.getSrcmsgid()));
            if (local_msg_id > 0) {
                return null;
            }
            ChatMessage chatMessage = new ChatMessage();
            String message = "";
            try {
                if (ValidUtils.isValid(chatResultMsgBean.getMessage())) {
                    // The message body arrives Base64-encoded and is decoded as UTF-8 text. It
                    // stays "" when the field is empty.
                    message = new String(Base64.decode(chatResultMsgBean.getMessage(), Base64.DEFAULT), "UTF-8");
                }
                if (ValidUtils.isValid(chatResultMsgBean.getMsgtype())) {
                    // For types 1, 2, 3, 4 and 7 the decoded text is stored as the file name. Type
                    // 7 also keeps it as the message text. Every other type, and a missing type,
                    // stores it as the message text only.
                    if (Integer.valueOf(chatResultMsgBean.getMsgtype()) == 4
                            || Integer.valueOf(chatResultMsgBean.getMsgtype()) == 7
                            || Integer.valueOf(chatResultMsgBean.getMsgtype()) == 1
                            || Integer.valueOf(chatResultMsgBean.getMsgtype()) == 2
                            || Integer.valueOf(chatResultMsgBean.getMsgtype()) == 3) {//文件
                        chatMessage.setFilename(message);
                        if (Integer.valueOf(chatResultMsgBean.getMsgtype()) == 7) {
                            chatMessage.setMessage(message);
                        }
                    } else {
                        chatMessage.setMessage(message);
                    }
                } else {
                    chatMessage.setMessage(message);
                }
                // This is set inside the try. If decoding or parsing the type throws first, the
                // message id stays unset and the method goes on with whatever text was decoded.
                chatMessage.setMessageId(Long.valueOf(chatResultMsgBean.getSrcmsgid()));
            } catch (Exception e) {
                e.printStackTrace();
                DBLog.writeLoseMesage("漫游同步异常,cv.getMsgtype()=" + chatResultMsgBean.getMsgtype());
            }
            // Red packet action notices are kept only when the logged-in user is the host or the
            // guest. Any other user's copy is dropped.
            FunctionModel functionModel = FunctionConfig.fromJson(message);
            if (functionModel != null && functionModel.getFunctionType() == FunctionModel.RED_PACKET_ACTION) {
                RedPacketActionModel actionModel = (RedPacketActionModel) functionModel;
                if (actionModel != null) {
                    String userId = String.valueOf(ECloudApp.i().getLoginInfo().getUserid());
                    if (!userId.equals(actionModel.getHostId()) && !userId.equals(actionModel.getGuestId())) {
                        DBLog.writeLoseMesage("通知消息不入库--msg.getMessageId()=" + chatMessage.getMessageId() + ",通知内容:" + chatMessage.getMessage());
                        return null;
                    }
                }
            }
            //特殊处理
            if (ValidUtils.isValid(message)) {
                // Only text containing both braces is parsed as JSON. Each recognised "type" value
                // below returns null, so these control notices never reach the message table.
                if (message.contains("{") && message.contains("}")) {
                    if (!ValidUtils.isValid(gson)) {
                        gson = new Gson();
                    }
                    LogHelper.test(TAG + "过滤json格式的通知类型消息----message=" + message);
                    try {
                        // Text such as "a {b} c" is not valid JSON and throws JsonSyntaxException,
                        // which is caught below. Only that exception type is caught here.
                        JsonObject jb = gson.fromJson(message, JsonObject.class);
                        if (jb.has("type")) {
                            if ("RDP".equals(jb.get("type").getAsString())) {//过滤送达通知消息
                                DBLog.writeLoseMesage("sendReadedNotice通知消息不入库--msg.getMessageId()=" + chatMessage.getMessageId() + ",通知内容:" + chatMessage.getMessage());
                                return null;
                            }
                            if ("upload-log".equals(jb.get("type").getAsString())) {//上传日志及数据库文件通知消息 不入库
                                DBLog.writeLoseMesage("上传日志及数据库文件通知消息不入库--msg.getMessageId()=" + chatMessage.getMessageId() + ",通知内容:" + chatMessage.getMessage());
                                return null;
                            }
                            // Session property notices are logged with their subType and session
                            // id, then dropped.
                            if ("IM.SessionProperty".equals(jb.get("type").getAsString())) {//会话同步通知
                                String subType = jb.get("subType").getAsString();
                                JsonObject detail = jb.get("detail").getAsJsonObject();
                                String chatid = "";
                                if (ValidUtils.isValid(detail)) {
                                    chatid = detail.get("sessionid").getAsString();
                                }
                                LogHelper.test("同步通知-------subType=" + subType + ",chatid=" + chatid + ",通知内容:" + chatMessage.getMessage());
                                DBLog.writeLoseMesage("会话同步通知消息不入库--msg.getMessageId()=" + chatMessage.getMessageId() + "--subType=" + subType + ",chatid=" + chatid + ",通知内容:" + chatMessage.getMessage());
                                return null;
                            }
                            if ("sendVerify".equals(jb.get("type").getAsString())) {//sendVerify通知消息 不入库
                                LogHelper.test("通知消息不入库,sendVerify--msg.getMessageId()=" + chatMessage.getMessageId() + ",通知内容:" + chatMessage.getMessage());
                                DBLog.writeLoseMesage("通知消息不入库,sendVerify--msg.getMessageId()=" + chatMessage.getMessageId() + ",通知内容:" + chatMessage.getMessage());
                                return null;
                            }
                            if ("verifyResult".equals(jb.get("type").getAsString())) {//verifyResult通知消息 不入库
                                LogHelper.test("通知消息不入库,verifyResult--msg.getMessageId()=" + chatMessage.getMessageId() + ",通知内容:" + chatMessage.getMessage());
                                DBLog.writeLoseMesage("通知消息不入库,verifyResult--msg.getMessageId()=" + chatMessage.getMessageId() + ",通知内容:" + chatMessage.getMessage());
                                return null;
                            }
                            if ("syncVerifyResult".equals(jb.get("type").getAsString())) {//syncVerifyResult通知消息 不入库
                                LogHelper.test("通知消息不入库,syncVerifyResult--msg.getMessageId()=" + chatMessage.getMessageId() + ",通知内容:" + chatMessage.getMessage());
                                DBLog.writeLoseMesage("通知消息不入库,syncVerifyResult,--msg.getMessageId()=" + chatMessage.getMessageId() + ",通知内容:" + chatMessage.getMessage());
                                return null;
                            }
                            if ("powerChanged".equals(jb.get("type").getAsString())) {//powerChanged通知消息 不入库
                                LogHelper.test("通知消息不入库,powerChanged--msg.getMessageId()=" + chatMessage.getMessageId() + ",通知内容:" + chatMessage.getMessage());
                                DBLog.writeLoseMesage("通知消息不入库,powerChanged--msg.getMessageId()=" + chatMessage.getMessageId() + ",通知内容:" + chatMessage.getMessage());
                                return null;
                            }
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        // When parsing fails, any text that still contains "RDP" is dropped as a
                        // delivery notice. Other unparsable text is kept as an ordinary message.
                        if (message.contains("RDP")) {
                            return null;
                        }
                    }
                }
            }
            // Everything from here on copies transport fields. The sender id parse is unguarded,
            // like the srcmsgid parse above.
            chatMessage.setUrl(chatResultMsgBean.getFileurl());
            chatMessage.setFilesize(chatResultMsgBean.getFilelen());
            chatMessage.setSendtime(chatResultMsgBean.getSendtime());
            chatMessage.setSenderId(Integer.valueOf(chatResultMsgBean.getSrcuserid()));
            if (ValidUtils.isValid(chatResultMsgBean.getReceipt())) {
                chatMessage.setReceipt(Integer.valueOf(chatResultMsgBean.getReceipt()));
            }
            // A type that is not a number rejects the whole message. A missing type is stored as
            // 0.
            if (ValidUtils.isValid(chatResultMsgBean.getMsgtype())) {
                try {
                    chatMessage.setMessageType(Integer.valueOf(chatResultMsgBean.getMsgtype()));
                } catch (Exception e) {
                    DBLog.writeLoseMesage("漫游同步异常,chatResultMsgBean.getMsgtype()=" + chatResultMsgBean.getMsgtype());
                    return null;
                }
            } else {
                chatMessage.setMessageType(0);
            }
            // An unparsable reply flag is only logged and the message is kept. A missing flag
            // becomes 0.
            if (ValidUtils.isValid(chatResultMsgBean.getAllreply())) {
                try {
                    chatMessage.setCallreply(Integer.valueOf(chatResultMsgBean.getAllreply()));
                } catch (Exception e) {
                    e.printStackTrace();
                    DBLog.writeLoseMesage("漫游同步异常,cv.getMsgetAllreplygtype()=" + chatResultMsgBean.getAllreply());
                }
            } else {
                chatMessage.setCallreply(0);
            }
            // Stores the server-wide message id next to the sender's id taken from srcmsgid.
            chatMessage.setScrMessageId(Long.valueOf(chatResultMsgBean.getAllmsgid()));
            // The receipt flag was already set above without a guard. This second pass parses it
            // inside a try and only logs a failure.
            if (ValidUtils.isValid(chatResultMsgBean.getReceipt())) {//设置是否需要回执
                try {
                    chatMessage.setReceipt(Integer.valueOf(chatResultMsgBean.getReceipt()));
                } catch (Exception e) {
                    e.printStackTrace();
                    DBLog.writeLoseMesage("漫游同步异常,cv.getReceipt()=" + chatResultMsgBean.getReceipt());
                }
            }
            if (ValidUtils.isValid(chatResultMsgBean.getDestuserid())) {
                chatMessage.setReceiverId(Integer.valueOf(chatResultMsgBean.getDestuserid()));
            }
            // Values 1 and 2 also copy the group id. Any numeric value is stored as the group
            // flag, and a non-numeric value drops the message.
            if (ValidUtils.isValid(chatResultMsgBean.getIsgroup())) {
                try {
                    int groupFlag = Integer.valueOf(chatResultMsgBean.getIsgroup());
                    if (groupFlag == 2 || groupFlag == 1) {//固定群组 普通群组
                        chatMessage.setGroupId(chatResultMsgBean.getGroupid());
                    }
                    chatMessage.setGroupFlag(groupFlag);
                } catch (Exception e) {
                    e.printStackTrace();
                    DBLog.writeLoseMesage("漫游同步异常,cv.getIsgroup()=" + chatResultMsgBean.getIsgroup());
                    return null;
                }
            }
            return chatMessage;
        }
        return null;
    }

    /**
     * @desc 全量本地会话列表上报
     */
    public static void synsConversationReport(int userid) {
        // One-time report per user: the flag read here is stored only after a report succeeds, so
        // until then every call reports again.
        boolean isSyncReport = ECloudApp.i().getSyncConversationStatus(userid);
        LogHelper.test("synsConversationReport--全量上报本地会话的updatetype--userid=" + userid + ",isSyncReport=" + isSyncReport);
        DBLog.writeLoseMesage("synsConversationReport--全量上报本地会话的updatetype--userid=" + userid + ",isSyncReport=" + isSyncReport);
        if (!isSyncReport) {//尚未全量上报
            // Runs only for the currently logged-in user. A mismatched or zero id is just logged.
            if (userid != 0 && userid == ECloudApp.i().getLoginInfo().getUserid()) {
                ArrayList<ChatModel> allChatModels = new ArrayList<>();
                ChatDAO.getInstance().loadRecentChat(allChatModels, userid);
                for (int i = 0; i < allChatModels.size(); i++) {
                    ChatModel chatModel = allChatModels.get(i);
                    // A logout in the middle of the loop stops the report with break, skipping the
                    // remaining chats.
                    if (!ECloudApp.i().isLogout()) {
                        //查询数据库状态值
                        int update_type = ChatDAO.getInstance().getChatUpdateType(chatModel.getChatid(), userid);
                        final int chattype = chatModel.getChattype();
                        // Meeting one of these chats returns from the whole method, so chats after
                        // it in the list are not reported and the end log is skipped.
                        if (chattype == 8
                                || "1999999".equals(chatModel.getChatid())
                                || "3".equals(chatModel.getChatid())
                        ) {//遇到特殊会话时结束上报
                            return;
                        }
                        // Mapping: a model update type of 0 marks an old row and becomes 13 if
                        // deleted, else 11. A database value of 1 or 2 becomes 11, and 3 becomes
                        // 13. Values 12 and 14 are sent unchanged but first ask for group info for
                        // chat types 1 and 2. Any other value is sent as read.
                        if (chatModel.getUpdatetype() == 0) {//旧数据
                            //已删除的设置状态值为删除 否则设置为显示
                            if (chatModel.getDeleted() == 1) {
                                update_type = 13;
                            } else {
                                update_type = 11;
                            }
                        } else if (update_type == 1 || update_type == 2) {//有过上报
                            update_type = 11;
                        } else if (update_type == 3) {//有过删除
                            update_type = 13;
                        } else if (update_type == 12 || update_type == 14) {//其他状态
                            //需要获取群组的时候需要获取群组的信息
                            if (chattype == 1) {//普通群组
                                Bus.post("chat_get_info", chatModel.getChatid());
                            } else if (chattype == 2) {//固定群组
                                Bus.post("chat_refresh_fgroup", chatModel.getChatid());
                            }
                        }
                        final int finalUpdate_type = update_type;
                        // Report times are in seconds, and each chat adds its list index. With a
                        // base of t, the chats are sent with t, t+1, t+2 and so on, so the times
                        // are distinct and keep the list order.
                        int chattime = (int) (System.currentTimeMillis() / 1000);
                        LogHelper.test("synsConversationReport-全量上报---reportConversationOperate---userid=" + userid + ",chatModel.getChatid()=" + chatModel.getChatid() + ",finalUpdate_type=" + finalUpdate_type);
                        DBLog.writeLoseMesage("synsConversationReport-全量上报---reportConversationOperate---userid=" + userid + ",chatModel.getChatid()=" + chatModel.getChatid() + ",finalUpdate_type=" + finalUpdate_type);
                        ReportConversationSetting.reportConversationOperate(userid, chatModel.getChatid(), chattype, chatModel.getSubject(), 0, 0, finalUpdate_type, 0, chattime + i, new Callback<String>() {
                            @Override
                            public void callback(String errcode) {
                                // Any single report answered with "0" marks the whole user as
                                // reported, even if other chats failed.
                                if (ValidUtils.isValid(errcode)) {
                                    if ("0".equals(errcode)) {
                                        ECloudApp.i().saveSyncConversationInfo(userid);//只有成功才设置标记位
                                    }
                                }
                                // The mapped type is written locally whatever the server answered,
                                // so the next full report reads the new value.
                                ChatDAO.getInstance().updateChatUpdateType(chatModel.getChatid(), userid, finalUpdate_type);//不管成功还是失败都保存本地
                                if (!ECloudApp.i().isLoginAndWait) {
                                    Bus.post("conversation_data_notify", "");
                                }
                                LogHelper.test("synsConversationReport-全量上报---reportConversationOperate---errcode=" + errcode + ",chatModel.getChatid()=" + chatModel.getChatid() + ",finalUpdate_type=" + finalUpdate_type + ",userid=" + userid);
                                DBLog.writeLoseMesage("synsConversationReport-全量上报---reportConversationOperate---errcode=" + errcode + ",chatModel.getChatid()=" + chatModel.getChatid() + ",finalUpdate_type=" + finalUpdate_type + ",userid=" + userid);
                            }
                        });
                    } else {
                        LogHelper.test("synsConversationReport--全量上报本地会话的updatetype--开始-userid=" + userid + ",chatModel.getChatid()=" + chatModel.getChatid() + ",isSyncReport=" + isSyncReport + ",ECloudApp.i().isLogout()=" + ECloudApp.i().isLogout());
                        DBLog.writeLoseMesage("synsConversationReport--全量上报本地会话的updatetype--开始-userid=" + userid + ",chatModel.getChatid()=" + chatModel.getChatid() + ",isSyncReport=" + isSyncReport + ",ECloudApp.i().isLogout()=" + ECloudApp.i().isLogout());
                        break;
                    }
                }
                LogHelper.test("synsConversationReport--全量上报本地会话的updatetype--结束-userid=" + userid);
                DBLog.writeLoseMesage("synsConversationReport--全量上报本地会话的updatetype--结束-userid=" + userid);
            } else {
                LogHelper.test("synsConversationReport--全量上报本地会话的updatetype--开始-userid=" + userid + ",isSyncReport=" + isSyncReport + ",ECloudApp.i().getLoginInfo().getUserid()=" + ECloudApp.i().getLoginInfo().getUserid());
                DBLog.writeLoseMesage("synsConversationReport--全量上报本地会话的updatetype--开始-userid=" + userid + ",isSyncReport=" + isSyncReport + ",ECloudApp.i().getLoginInfo().getUserid()=" + ECloudApp.i().getLoginInfo().getUserid());
            }
        }
    }

    /**
     * @desc 保存同步会话信息到本地
     */
    private static void saveConversationSettingWithoutTransaction(ArrayList<SyncConversationResultBean> SyncConversationResultList) {
        // Runs each item through saveConversationBean without a shared transaction, and stops at
        // the first item it meets after a logout.
        if (ValidUtils.isValid(SyncConversationResultList) && SyncConversationResultList.size() > 0) {
            SyncConversationResultBean syncConversationResultBean;
            int size = SyncConversationResultList.size();
            int userid = ECloudApp.i().getLoginInfo().getUserid();
            for (int i = 0; i < size; i++) {
                if (!ECloudApp.i().isLogout()) {
                    syncConversationResultBean = SyncConversationResultList.get(i);
                    saveConversationBean(userid, syncConversationResultBean);
                } else {
                    LogHelper.test("保存会话设置--saveConversationSettingS--1-time=" + (System.currentTimeMillis() / 1000 - ECloudApp.i().sync_msg_login_time) + ",ECloudApp.i().isLogout()=" + ECloudApp.i().isLogout());
                    return;
                }
            }
        }
    }

    /**
     * @desc 保存同步会话信息到本地
     */
    public static void saveConversationBean(int userid, SyncConversationResultBean syncConversationResultBean) {
        // Server types 1 and 2 become 11 (shown), and 3 becomes 13 (deleted). Other values such as
        // 12 or 14 pass through unchanged.
        int updatetype = syncConversationResultBean.getUpdatetype();
        int chattype = syncConversationResultBean.getIsgroup();
        if (updatetype == 1 || updatetype == 2) {//显示
            updatetype = 11;
        } else if (updatetype == 3) {//删除聊天
            updatetype = 13;
        }
        LogHelper.test("saveConversationSetting--," + "updatetype=" + updatetype + "---syncConversationResultBean=" + new Gson().toJson(syncConversationResultBean));
        // The mapped type is recorded before any database work, so the map holds it even if a
        // later step throws.
        syncConversationUpdateType.put(syncConversationResultBean.getSessionid(), updatetype);
        // A chat row is created only when the session is missing locally and is not being removed.
        // Example: an unknown session with type 1 becomes 11 and is created. An unknown session
        // with type 3 becomes 13 and only has its update type written.
        if (!ChatDAO.getInstance().existChat(syncConversationResultBean.getSessionid(), ECloudApp.i().getLoginInfo().getUserid()) && updatetype != 14 && updatetype != 13) {//本地没有会话 并且不是删除状态
            chattype = syncConversationResultBean.getIsgroup();
            //有会话 没有本地会话，更新本地会话
            ChatModel chatModel = new ChatModel();
            chatModel.setChatid(syncConversationResultBean.getSessionid());
            chatModel.setSelfid(ECloudApp.i().getLoginInfo().getUserid());
            int chattime = 0;
            if (ValidUtils.isValid(syncConversationResultBean.getActivetime())) {
                // Activity time in seconds, parsed as an int. A missing value gives 0.
                chattime = Integer.valueOf(syncConversationResultBean.getActivetime());
            }
            chatModel.setChattime(chattime);
            String subject = "";
            // Mapping of isgroup: 0 or 3 gives a single chat when the id passes
            // checkIsSingleChatId, otherwise type 1. 1 or 4 gives 1, 2 or 5 gives 2, 7 gives 7,
            // and 9 gives 0 with a fixed subject. Any other value leaves the model's default type
            // and an empty subject.
            if (chattype == 0 || chattype == 3) {//1对1会话 聊天类型
                //需区分是常规的1对1聊天 还是1对1的业务会话
                if (Utils.checkIsSingleChatId(syncConversationResultBean.getSessionid())) {//1V1聊天
                    chatModel.setChattype(0);
                    if (ValidUtils.isValid(syncConversationResultBean.getConversationname())) {
                        subject = syncConversationResultBean.getConversationname();
                    } else {
                        // With no name from the server, the subject is the employee name looked up
                        // by the session id read as a number.
                        subject = OrganizationDAO.getInstance().getEmployeeName(Integer.valueOf(syncConversationResultBean.getSessionid()));
                    }
                } else {//1V1业务会话
                    LogHelper.test("chattype类型错误,强制转换type类型,chattype=" + chattype + ",chatid=" + syncConversationResultBean.getSessionid());
                    DBLog.writeLoseMesage("chattype类型错误,强制转换type类型,chattype=" + chattype + ",chatid=" + syncConversationResultBean.getSessionid());
                    chatModel.setChattype(1);
                }
            } else if (chattype == 1 || chattype == 4) {//手工建群（普通群组）
                subject = syncConversationResultBean.getConversationname();
                chatModel.setChattype(1);
            } else if (chattype == 2 || chattype == 5) {//固定群组
                subject = syncConversationResultBean.getConversationname();
                chatModel.setChattype(2);
            } else if (chattype == 7) {
                subject = syncConversationResultBean.getConversationname();
                chatModel.setChattype(7);
            } else if (chattype == 9) {//公众号
                subject = "公众号";
                chatModel.setChattype(0);
                chatModel.setCreateTime(chattime);
            }
            chatModel.setSubject(subject);
            chatModel.setUpdatetype(updatetype);

            if (updatetype == 13) {
                chatModel.setDeleted(1);
            }
            ChatDAO.getInstance().saveChat(chatModel);
            LogHelper.test("saveConversationSetting---创建会话,chatid =" + chatModel.getChatid() + ",chatname=" + chatModel.getSubject() + ",chattype=" + chatModel.getChattype());
        } else {//本地有会话或为删除状态
            // Existing or removed sessions only get their update type changed.
            ChatDAO.getInstance().updateChatUpdateType(syncConversationResultBean.getSessionid(), userid, updatetype);
        }
        DBLog.writeLoseMesage("saveConversationSetting---会话状态更新---updatetype=" + updatetype + ",chattype=" + chattype + ",syncConversationResultBean.getSessionid()=" + syncConversationResultBean.getSessionid() + ",userid=" + userid);

        // The group checks below use the raw isgroup value, so only 1 and 2 request group info.
        // Values 4 and 5 do not, even though they were saved as types 1 and 2.
        if (updatetype == 11) {//显示会话
            boolean isChatExist = ChatDAO.getInstance().existChat(syncConversationResultBean.getSessionid(), userid);
            if (isChatExist) {
                ChatDAO.getInstance().addChat(syncConversationResultBean.getSessionid(), userid);
            }
            if (chattype == 2) {//固定群组
                if (!ChatDAO.getInstance().checkIsFixChatMember(syncConversationResultBean.getSessionid(), userid)) {
                    Bus.post("chat_refresh_fgroup", syncConversationResultBean.getSessionid());
                    LogHelper.test("获取固定群组信息,getChatGroupInfo--syncConversationResultBean.getSessionid()=" + syncConversationResultBean.getSessionid() + ",chattype=" + chattype);
                }
            } else if (chattype == 1) {//普通群组
                if (!ChatDAO.getInstance().checkIsChatMember(syncConversationResultBean.getSessionid(), userid)) {
                    Bus.post("chat_get_info", syncConversationResultBean.getSessionid());
                    LogHelper.test("获取群组信息,getChatGroupInfo--syncConversationResultBean.getSessionid()=" + syncConversationResultBean.getSessionid() + ",chattype=" + chattype);
                }
            }
        } else if (updatetype == 14 || updatetype == 13) {//移除本地会话信息及群组信息
            ChatDAO.getInstance().removeChat(syncConversationResultBean.getSessionid(), userid);
            OrganizationDAO.getInstance().deleteGGroup(syncConversationResultBean.getSessionid(), userid);
            if (chattype == 2 && updatetype == 14) {//只有移出固定群组的状态才删除联系人列表
                OrganizationDAO.getInstance().deleteFixedGroup(syncConversationResultBean.getSessionid());
            }
        } else if (chattype == 1 && !ChatDAO.getInstance().checkIsChatMember(syncConversationResultBean.getSessionid(), userid)) {//本地没有成员的普通群组
            Bus.post("chat_get_info", syncConversationResultBean.getSessionid());
        }
        LogHelper.test("保存会话设置--saveConversationSettingS--2-time=" + (System.currentTimeMillis() - ECloudApp.i().sync_msg_login_time));
        // This refresh is posted once per conversation saved, with no check on isLoginAndWait.
        Bus.post("conversation_data_notify", "");//通知列表界面刷新

        // Embedded messages are stored only for sessions that stay. Each one goes through the
        // duplicate and notice filters first.
        if (updatetype != 14 && updatetype != 13) {//新增会话或更新会话
            if (ValidUtils.isValid(syncConversationResultBean.getMsg())) {//保存会话消息
                List<ChatResultMsgBean> chatResultMsgBeans = syncConversationResultBean.getMsg();
                if (ValidUtils.isValid(chatResultMsgBeans)) {
                    for (ChatResultMsgBean chatResultMsgBean : chatResultMsgBeans) {
                        ChatMessage chatMessage = SyncConversationUtil.syncConversationMsgToChatMessage(chattype, chatResultMsgBean);
                        if (ValidUtils.isValid(chatMessage)) {
                            PullRomoteChatMessage.saveRomoteMsgs2DB(chatMessage);
                        }
                    }
                    LogHelper.test("保存会话设置--saveConversationSettingS--3-time=" + (System.currentTimeMillis() - ECloudApp.i().sync_msg_login_time));
                }
            }
        }
        // Mute and pin are applied for every update type, including sessions that were just
        // removed.
        if (syncConversationResultBean.getIsdisturb() == 1) {//免打扰
            ChatDAO.getInstance().savePreferences(syncConversationResultBean.getSessionid(), ECloudApp.i().getLoginInfo().getUserid());
        } else {//删除免打扰
            ChatDAO.getInstance().removePreferences(syncConversationResultBean.getSessionid(), ECloudApp.i().getLoginInfo().getUserid());
        }
        if (syncConversationResultBean.getIstop() == 1) {//添加置顶
            ChatDAO.getInstance().setTop(syncConversationResultBean.getSessionid());
        } else {//撤销置顶
            ChatDAO.getInstance().removeTop(syncConversationResultBean.getSessionid());
        }
    }

    /**
     * @desc 保存同步会话信息到本地（在同一事务中写入）
     */
    public static void saveConversationSetting(final ArrayList<SyncConversationResultBean> SyncConversationResultList) {
        // Same rules as saveConversationBean, but each DAO call receives the shared db handle, so
        // a page is written in one transaction. Messages go through saveRomoteMsgs2DB without that
        // handle.
        if (ValidUtils.isValid(SyncConversationResultList) && SyncConversationResultList.size() > 0) {
            SyncConversationResultBean syncConversationResultBean;
            int updatetype;
            int chattype;
            int size = SyncConversationResultList.size();
            int userid = ECloudApp.i().getLoginInfo().getUserid();
            ChatDAO mChatDao = ChatDAO.getInstance();
            OrganizationDAO mOrgDao = OrganizationDAO.getInstance();
            // Opens the writable database and starts the transaction that the finally block below
            // ends.
            SQLiteDatabase db = DatabaseHelper.getInstance(ECloudApp.i()).getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
            db.beginTransaction();
            try {
                for (int i = 0; i < size; i++) {
                    // The per-item try turns any exception into a break, so the items after a
                    // failing one are not processed.
                    try {
                        if (!ECloudApp.i().isLogout()) {
                            syncConversationResultBean = SyncConversationResultList.get(i);
                            updatetype = syncConversationResultBean.getUpdatetype();
                            chattype = syncConversationResultBean.getIsgroup();
                            if (updatetype == 1 || updatetype == 2) {//显示
                                updatetype = 11;
                            } else if (updatetype == 3) {//删除聊天
                                updatetype = 13;
                            }
                            LogHelper.test("saveConversationSetting--," + "updatetype=" + updatetype + "---syncConversationResultBean=" + new Gson().toJson(syncConversationResultBean));
                            syncConversationUpdateType.put(syncConversationResultBean.getSessionid(), updatetype);
                            // The existence check runs through the same handle, so it sees rows
                            // written earlier in this transaction.
                            boolean isExist = ChatDAO.getInstance().existChat(syncConversationResultBean.getSessionid(), ECloudApp.i().getLoginInfo().getUserid(), db);
                            if (!isExist && updatetype != 14 && updatetype != 13) {//本地没有会话 并且不是删除状态
                                chattype = syncConversationResultBean.getIsgroup();
                                //有会话 没有本地会话，更新本地会话
                                ChatModel chatModel = new ChatModel();
                                chatModel.setChatid(syncConversationResultBean.getSessionid());
                                chatModel.setSelfid(ECloudApp.i().getLoginInfo().getUserid());
                                int chattime = 0;
                                if (ValidUtils.isValid(syncConversationResultBean.getActivetime())) {
                                    chattime = Integer.valueOf(syncConversationResultBean.getActivetime());
                                }
                                chatModel.setChattime(chattime);
                                String subject = "";
                                if (chattype == 0 || chattype == 3) {//1对1会话 聊天类型
                                    //需区分是常规的1对1聊天 还是1对1的业务会话
                                    if (Utils.checkIsSingleChatId(syncConversationResultBean.getSessionid())) {//1V1聊天
                                        chatModel.setChattype(0);
                                        if (ValidUtils.isValid(syncConversationResultBean.getConversationname())) {
                                            subject = syncConversationResultBean.getConversationname();
                                        } else {
                                            subject = mOrgDao.getEmployeeName(Integer.valueOf(syncConversationResultBean.getSessionid()));
                                        }
                                    } else {//1V1业务会话
                                        LogHelper.test("chattype类型错误,强制转换type类型,chattype=" + chattype + ",chatid=" + syncConversationResultBean.getSessionid());
                                        DBLog.writeLoseMesage("chattype类型错误,强制转换type类型,chattype=" + chattype + ",chatid=" + syncConversationResultBean.getSessionid());
                                        chatModel.setChattype(1);
                                    }
                                } else if (chattype == 1 || chattype == 4) {//手工建群（普通群组）
                                    subject = syncConversationResultBean.getConversationname();
                                    chatModel.setChattype(1);
                                } else if (chattype == 2 || chattype == 5) {//固定群组
                                    subject = syncConversationResultBean.getConversationname();
                                    chatModel.setChattype(2);
                                } else if (chattype == 7) {
                                    subject = syncConversationResultBean.getConversationname();
                                    chatModel.setChattype(7);
                                } else if (chattype == 9) {//公众号
                                    subject = "公众号";
                                    chatModel.setChattype(0);
                                    chatModel.setCreateTime(chattime);
                                }
                                chatModel.setSubject(subject);
                                chatModel.setUpdatetype(updatetype);

                                if (updatetype == 13) {
                                    chatModel.setDeleted(1);
                                }
                                mChatDao.saveChat(chatModel, db);
                                LogHelper.test("saveConversationSetting---创建会话,chatid =" + chatModel.getChatid() + ",chatname=" + chatModel.getSubject() + ",chattype=" + chatModel.getChattype());
                            } else {//本地有会话或为删除状态
                                mChatDao.updateChatUpdateType(syncConversationResultBean.getSessionid(), userid, updatetype, db);
                            }
                            DBLog.writeLoseMesage("saveConversationSetting---会话状态更新---updatetype=" + updatetype + ",chattype=" + chattype + ",syncConversationResultBean.getSessionid()=" + syncConversationResultBean.getSessionid() + ",userid=" + userid);
                            // As in saveConversationBean, the group-info requests use the raw
                            // isgroup value, so only 1 and 2 trigger them.
                            if (updatetype == 11) {//显示会话
                                boolean isChatExist = ChatDAO.getInstance().existChat(syncConversationResultBean.getSessionid(), userid, db);
                                if (isChatExist) {
                                    mChatDao.addChat(syncConversationResultBean.getSessionid(), userid, db);
                                }
                                if (chattype == 2) {//固定群组
                                    if (!mChatDao.checkIsFixChatMember(syncConversationResultBean.getSessionid(), userid, db)) {
                                        Bus.post("chat_refresh_fgroup", syncConversationResultBean.getSessionid());
                                        LogHelper.test("获取固定群组信息,getChatGroupInfo--syncConversationResultBean.getSessionid()=" + syncConversationResultBean.getSessionid() + ",chattype=" + chattype);
                                    }
                                } else if (chattype == 1) {//普通群组
                                    if (!mChatDao.checkIsChatMember(syncConversationResultBean.getSessionid(), userid, db)) {
                                        Bus.post("chat_get_info", syncConversationResultBean.getSessionid());
                                        LogHelper.test("获取群组信息,getChatGroupInfo--syncConversationResultBean.getSessionid()=" + syncConversationResultBean.getSessionid() + ",chattype=" + chattype);
                                    }
                                }
                            } else if (updatetype == 14 || updatetype == 13) {//移除本地会话信息及群组信息
                                mChatDao.removeChat(syncConversationResultBean.getSessionid(), userid, db);
                                mOrgDao.deleteGGroup(syncConversationResultBean.getSessionid(), userid, db);
                                if (chattype == 2 && updatetype == 14) {//只有移出固定群组的状态才删除联系人列表
                                    mOrgDao.deleteFixedGroup(syncConversationResultBean.getSessionid(), db);
                                }
                            }
                            LogHelper.test("保存会话设置--saveConversationSettingS--2-time=" + (System.currentTimeMillis() - ECloudApp.i().sync_msg_login_time));
                            // Posted for each item while the transaction is still open.
                            Bus.post("conversation_data_notify", "");//通知列表界面刷新
                            if (updatetype != 14 && updatetype != 13) {//新增会话或更新会话
                                if (ValidUtils.isValid(syncConversationResultBean.getMsg())) {//保存会话消息
                                    List<ChatResultMsgBean> chatResultMsgBeans = syncConversationResultBean.getMsg();
                                    if (ValidUtils.isValid(chatResultMsgBeans)) {
                                        for (ChatResultMsgBean chatResultMsgBean : chatResultMsgBeans) {
                                            ChatMessage chatMessage = SyncConversationUtil.syncConversationMsgToChatMessage(chattype, chatResultMsgBean);
                                            if (ValidUtils.isValid(chatMessage)) {
                                                PullRomoteChatMessage.saveRomoteMsgs2DB(chatMessage);
                                            }
                                        }
                                        LogHelper.test("保存会话设置--saveConversationSettingS--3-time=" + (System.currentTimeMillis() - ECloudApp.i().sync_msg_login_time));
                                    }
                                }
                            }
                            if (syncConversationResultBean.getIsdisturb() == 1) {//免打扰
                                mChatDao.savePreferences(syncConversationResultBean.getSessionid(), ECloudApp.i().getLoginInfo().getUserid(), db);
                            } else {//删除免打扰
                                mChatDao.removePreferences(syncConversationResultBean.getSessionid(), ECloudApp.i().getLoginInfo().getUserid(), db);
                            }
                            if (syncConversationResultBean.getIstop() == 1) {//添加置顶
                                mChatDao.setTop(syncConversationResultBean.getSessionid(), db);
                            } else {//撤销置顶
                                mChatDao.removeTop(syncConversationResultBean.getSessionid(), db);
                            }
                        } else {
                            LogHelper.test("保存会话设置--saveConversationSettingS--1-time=" + ",ECloudApp.i().isLogout()=" + ECloudApp.i().isLogout());
                            // A logout stops the loop. The items saved before it stay in the
                            // transaction.
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
            } finally {
                // The transaction is marked successful in finally, so the writes made before a
                // break, whether from logout or an exception, are committed rather than rolled
                // back.
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }
    }
}
