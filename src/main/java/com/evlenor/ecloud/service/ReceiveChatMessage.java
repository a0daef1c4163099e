/*
 * Stores incoming chat messages in the local database and then updates the UI. Each message gets a
 * content type, chat id, direction and read state; afterwards bound callbacks are told, bus events
 * are posted and notifications are raised. Offline messages that arrive after login either go to a
 * SaveOfflineMessage worker, which collects them and writes the batch in one transaction, or are
 * saved at once when no worker is collecting. startSaveOffline creates the worker, saveOffline
 * feeds it and stopSaveOffline wakes it. save2DB is the shared save path and ends by sending an
 * Out0064 confirmation. sendNotification chooses between a system notification, a vibration and an
 * empty notification, depending on whether the app or the chat is in the background.
 */
package com.evlenor.ecloud.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.communication.protocol.outgoing.Out0064;
import com.evlenor.ecloud.expand.ExpandConfig;
import com.evlenor.ecloud.expand.platform.PlatformModel;
import com.evlenor.ecloud.function.FunctionConfig;
import com.evlenor.ecloud.function.FunctionModel;
import com.evlenor.ecloud.function.groupmanagement.bean.InviteGroupBean;
import com.evlenor.ecloud.function.groupmanagement.bean.JoinGroupBean;
import com.evlenor.ecloud.im.collection.bean.ChatFavoriteModel;
import com.evlenor.ecloud.im.data.Chat;
import com.evlenor.ecloud.im.data.Contact;
import com.evlenor.ecloud.link.LinkManager;
import com.evlenor.ecloud.link.model.UserInfo;
import com.evlenor.ecloud.manager.IMManager;
import com.evlenor.ecloud.model.ChatCloudFileModel;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.model.ChatMessage;
import com.evlenor.ecloud.model.ReadedNotice;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.DatabaseHelper;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.store.YhbyDAO;
import com.evlenor.ecloud.store.expand.TDPlatformChat;
import com.evlenor.ecloud.store.expand.TDPlatformContent;
import com.evlenor.ecloud.store.expand.TDPlatformUser;
import com.evlenor.ecloud.store.expand.bean.PlatformContent;
import com.evlenor.ecloud.utils.ChatCloudFile2Json;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.JsonValidator;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.ScreenshotRegexp;
import com.evlenor.ecloud.utils.SensitiveWordRegexp;
import com.evlenor.ecloud.utils.ValidUtils;
import com.evlenor.ecloud.utils.bus.Bus;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Bound to one CommunicationService and reads its userid, currentChatId, callback lists and
 * messenger on every save. save2DB is called both from the offline worker thread and from the
 * thread that calls saveOffline, so it runs on more than one thread.
 */
public class ReceiveChatMessage {
    /**
     * Scratch text written only by saveCollectionDB, which overwrites it on each call; save2DB
     * declares its own local of the same name.
     */
    private String content = "";
    private CommunicationService communicationService;
    private ChatContentModel model;
    /**
     * Image map that saveCollectionDB replaces with a new map on each call; save2DB uses a local
     * map instead.
     */
    private HashMap<String, String> images;
    private ChatDAO chatDAO;
    private OrganizationDAO orgDao;
    /**
     * Worker for the current offline batch, replaced on each startSaveOffline call; saveOffline
     * checks its isRunning() to decide whether to queue a message or save it directly.
     */
    private SaveOfflineMessage saveOfflineThread;
    /**
     * Counts every message handed to saveOffline, queued or not. When it equals
     * CommunicationService.offline_total_msg, sync_conversation_start is posted.
     */
    private int received_offline_msg = 0;
    /**
     * Row ids returned by the latest saveChatContent call; save2DB then sends one chat-view
     * callback per id when the message belongs to the open chat.
     */
    private int[] ids;
    /**
     * System notification service taken from the service context in the constructor; used only for
     * the vibrate-only notification in sendNotification.
     */
    private NotificationManager mNotiManager;

    /**
     * 离线消息保存线程,等待分发过来的消息,收取完以后批量保存到数据库
     */
    private class SaveOfflineMessage extends Thread {
        /**
         * Set to false inside the queue lock once the batch has been committed. While it is true,
         * saveOfflineMessage queues messages instead of saving them.
         */
        private boolean isRunning = true;
        /**
         * Serves both as the FIFO of pending messages and as the monitor that run() waits on and
         * that saveOfflineMessage and stopSaveOfflineMessage notify.
         */
        private Vector<ChatMessage> queue;
        /**
         * Number of messages taken off the queue in this run; compared with offlinemsgtotal to
         * decide when the batch is complete.
         */
        private int offlinemsgcount;
        /**
         * Expected batch size. It starts from the constructor argument and is overwritten by each
         * message's own getOfflinemsgtotal(), so the value carried by the latest message wins.
         */
        private int offlinemsgtotal;
        /**
         * Milliseconds to wait on an empty queue: 40000 before the first message and 10000 after
         * it. A value of 0 would mean waiting with no timeout.
         */
        private int waittime = 0;

        public SaveOfflineMessage(int offlinemsgtotal) {
            queue = new Vector<ChatMessage>();
            this.offlinemsgtotal = offlinemsgtotal;
            waittime = 40000;
        }

        /**
         * Collects messages until the count reaches the stated total, or until a wait on an empty
         * queue ends with it still empty, and then saves them in one transaction. Example: with a
         * total of 3 and messages arriving within 10 s of each other, the loop ends right after
         * the third; if only 2 arrive, it ends 10 s after the second.
         */
        public void run() {
            ChatMessage msg = null;
            ArrayList<ChatMessage> messageList = new ArrayList<ChatMessage>();
            // Becomes true if any saved model in the batch is unread; this gates the single
            // notification sent after the batch.
            boolean bnotify = false;
            ChatContentModel offlineModel = null;
            while (isRunning) {
                synchronized (queue) {
                    if (queue.isEmpty()) {
                        // 没有消息等着
                        try {
                            if (waittime == 0) {
                                queue.wait();
                            } else {
                                queue.wait(waittime);
                            }
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    }
                    // Reached after a timeout, or after a notify from stopSaveOfflineMessage while
                    // nothing was queued. An empty batch still runs the commit, the callbacks and
                    // the refresh below, with an empty list.
                    if (queue.isEmpty()) { // 还是没有消息,结束等待
                        break;
                    }
                    // 如果有就拿到消息处理
                    msg = queue.remove(0);
                    // Read under the lock together with the dequeue, so the total always matches
                    // the message just taken.
                    offlinemsgtotal = msg.getOfflinemsgtotal();
                    waittime = 10000;// 拿到消息以后等待时间改为10秒
                }
                // The list is touched only by this thread, so adding to it outside the lock is
                // fine.
                messageList.add(msg);
                ++offlinemsgcount;
                // The test is strict equality, so a total of 0, or a count that passes the total,
                // never ends the loop here; only the empty-wait exit does.
                if (offlinemsgcount == offlinemsgtotal) {// 收取完离线消息
                    LogHelper.test("ChatMessageSaveThread", "离线消息已经收取完");
                    DBLog.writeLoseMesage("离线消息已经收取完");
                    // 所有离线消息处理完以后,列表显示和刷新,发送notification
                    break;
                }

            }// while

            SQLiteDatabase mDatabase = DatabaseHelper.getInstance(
                    ECloudApp.i()).getWritableDatabase(
                    "YOUR_DATABASE_PASSWORD");
            // Every save2DB call for the batch runs inside this transaction on the shared writable
            // database; it is committed and ended after the loop.
            mDatabase.beginTransaction();
            // 开始数据库事务
            int messageTotal = messageList.size();
            HashSet<String> groups = new HashSet<String>();
            for (int i = 0; i < messageTotal; i++) {
                try {
                    // A RuntimeException from one message is printed and skipped, so the rest of
                    // the batch is still saved and the transaction still commits.
                    offlineModel = save2DB(messageList.get(i));
                    if (offlineModel.getReadflag() == 0) {
                        bnotify = true;
                    }
                    // A group chat that the store holds no members of is asked for its info, once a batch.
                    if (messageList.get(i).getGroupFlag() == 1 && groups.add(offlineModel.getChatid())
                            && chatDAO.getChatMemberCount(offlineModel.getChatid()) == 0) {
                        Bus.post("chat_get_info", offlineModel.getChatid());
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            mDatabase.setTransactionSuccessful();
            mDatabase.endTransaction();

            // Cleared only after the batch is written. Until then saveOffline keeps routing
            // messages to this thread's queue; any left there are then saved one by one.
            ArrayList<ChatMessage> lateList = new ArrayList<ChatMessage>();
            synchronized (queue) {
                // isRunning is cleared under the same lock that saveOfflineMessage takes. Each
                // message therefore either lands in lateList here or is saved directly by its
                // caller, never both and never neither.
                isRunning = false;
                lateList.addAll(queue);
                queue.clear();
            }
            for (ChatMessage late : lateList) {
                try {
                    // Batch messages keep their own offline flag, but late ones get 0. save2DB
                    // therefore runs its broadcast and notification steps for each of them.
                    late.setOffline(0);
                    save2DB(late);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            // Conversation callbacks are told to reload only after the batch and the late messages
            // are stored, so they read complete data.
            communicationService.onReceiveOfflineFinish();
            int count = 0;
            try {
                // beginBroadcast on a RemoteCallbackList must be paired with finishBroadcast,
                // which is why the finish call sits in the finally block. A RemoteException from
                // one listener is caught per item, so the other listeners are still called.
                count = communicationService.conversationCallback
                        .beginBroadcast();
                for (int i = 0; i < count; i++) {
                    try {
                        communicationService.conversationCallback
                                .getBroadcastItem(i).onReload();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (count > -1) {
                    communicationService.conversationCallback
                            .finishBroadcast();
                }
            }
            try {
                // offlineModel and msg belong to the last message saved. offlineModel is null only
                // when nothing arrived, which also keeps the then-null msg from being read.
                // bnotify is true if any message in the batch was saved unread, but the text comes
                // from the last one. It is sent only when that model's selfid equals the logged-in
                // user id.
                if (offlineModel != null && bnotify && offlineModel.getSelfid()==ECloudApp.i().getLoginInfo().getUserid()) {
                    sendNotification(offlineModel.getContenttype(),
                            offlineModel.getContent(), msg.getSenderId(),
                            msg.getGroupFlag(), offlineModel.getChatid());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // When a chat window is open, a type-1 callback with empty arguments asks it to
            // refresh after the batch.
            if (!TextUtils.isEmpty(communicationService.currentChatId)) {
                communicationService.callChatMessageCallback(1, "", 0, 0, 0,
                        0, "", 0, 0);
            }

            // 通知全部刷新
            communicationService.getApplicationContext().getContentResolver()
                    .notifyChange(Chat.CONTENT_URI, null);

        }// run

        /**
         * Queues the message and wakes run() while the worker is still collecting. Once isRunning
         * is false, the message is saved at once on the caller's thread with offline set to 0.
         */
        public void saveOfflineMessage(ChatMessage message) {
            synchronized (queue) {
                if (isRunning) {
                    queue.add(message);
                    queue.notify();// 通知等一下
                    return;
                }
            }
            message.setOffline(0);
            save2DB(message);
        }

        public boolean isRunning() {
            return isRunning;
        }

        public int getOfflinemsgcount() {

            return offlinemsgcount;
        }

        /**
         * Only wakes a waiting run(). If the queue is still empty, the loop exits and the batch is
         * saved early; if a message is waiting, it is processed normally, so this call does not
         * force the batch to end.
         */
        public void stopSaveOfflineMessage() {
            synchronized (queue) {
                queue.notify();// 通知结束等待
            }
        }
    }

    /**
     * Takes the DAO singletons once. The notification manager is obtained from the owning
     * service's context.
     */
    public ReceiveChatMessage(CommunicationService communicationService) {
        this.communicationService = communicationService;
        this.chatDAO = ChatDAO.getInstance();
        this.orgDao = OrganizationDAO.getInstance();
        this.mNotiManager = (NotificationManager) communicationService
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Applies read notices from another client. For each notice it marks that chat's messages read
     * for the logged-in user, using the notice timestamp, and pushes the new unread total through
     * the extra proxy. The open chat view gets a single type-1 callback afterwards, and only if
     * some notice is for a chat other than the open one; an empty list does nothing.
     */
    public void updateReaded2DB(ArrayList<ReadedNotice> msg) {
        boolean bnotify = false;
        for (ReadedNotice notice : msg) {
            chatDAO.updateMessageRead(notice.getChatID(), ECloudApp.i().getLoginInfo().getUserid(), notice.getTimestamp());
            LogHelper.test("updateReaded2DB---收到桌面端已读通知时通知刷新未读数");
            LinkManager.getExtraProxy().sendUnread(ECloudApp.i(),ChatDAO.getInstance().getUnreaderMessageCount(String.valueOf(ECloudApp.i().getLoginInfo().getUserid())));
            if (!TextUtils.isEmpty(communicationService.currentChatId) && !communicationService.currentChatId.equals(notice.getChatID())) {
                bnotify = true;
            }
        }
        if (bnotify) {
            communicationService.callChatMessageCallback(1, "", 0, 0, 0, 0,
                    "", 0, 0);
        }

    }

    /**
     * 传输线程分发消息给处理类保存消息到数据库
     *
     * @param msg 消息
     * @return 入库的消息模型
     */
    public ChatContentModel save2DB(ChatMessage msg) {
        String chatid = "";
        int messageType = msg.getMessageType();
        // 0 means one-to-one and 1 means group. Values 3, 4 and 5 are produced below for the
        // user's own messages, and 6 for public-account messages.
        int chattype = msg.getGroupFlag();// 1群组 0 单人
        ChatContentModel model = new ChatContentModel();
        HashMap<String, String> images = new HashMap<String, String>();
        String content = "";

        // Messages whose sender equals the service's userid are remapped 0→3, 1→4 and 2→5. Later
        // checks read 3, 4 and 5 as sent by the user.
        if (msg.getSenderId() == communicationService.userid) { //自己发出的消息
            if (chattype == 0) {
                chattype = 3;
            } else if (chattype == 1) {
                chattype = 4;
            } else if (chattype == 2) {
                chattype = 5;
            }
        }

        // Types 0 and 52 are text. findImages moves embedded images into the map and returns the
        // text that remains.
        if (messageType == 0 || messageType == 52) {
            content = msg.getMessage();
            content = ScreenshotRegexp.findImages(content, images);
            // A text that is only an image becomes type 1. The first image source becomes the
            // filename and, without its extension, the URL: "a/b.jpg" gives URL "a/b". The loop
            // breaks right after removing that one entry, so the iteration never continues over
            // the changed map.
            if ("".equals(content) && images.size() != 0) {
                messageType = 1;

                for (String key : images.keySet()) {
                    String imgSrc = images.remove(key);
                    content = "";
                    msg.setUrl(imgSrc.substring(0,
                            imgSrc.lastIndexOf(".")));
                    msg.setFilename(imgSrc);
                    break;
                }
            }

            // Any images left after the image-only case are attached to the model; an empty map is
            // not attached.
            if (images.size() != 0) {
                model.setImages(images);
            }
        } else if (messageType == 7) {
            content = msg.getMessage();
        } else if (messageType == 50) {
            content = msg.getMessage();
        } else if (messageType == 9) {
            // Type 9 carries cloud-file JSON. For chattype 3, the path and save flag are kept only
            // when the receiver is the logged-in user; for other chat types, only when the sender
            // is. Otherwise fullpath is cleared and is_save_to_cloud set to 0 before the JSON is
            // rebuilt.
            content = msg.getMessage();
            ChatCloudFileModel cloudFileModel = ChatCloudFile2Json
                    .getCloudFileModel(content);

            if (chattype == 3) {
                if (msg.getReceiverId() != ECloudApp.i().getLoginInfo()
                        .getUserid()) {
                    cloudFileModel.setFullpath("");
                    cloudFileModel.setIs_save_to_cloud(0);
                }
            } else {
                if (msg.getSenderId() != ECloudApp.i().getLoginInfo()
                        .getUserid()) {
                    cloudFileModel.setFullpath("");
                    cloudFileModel.setIs_save_to_cloud(0);
                }
            }
            content = new Gson().toJson(cloudFileModel);
        } else {
            // Other types store empty text; their data travels in the URL, filename and size
            // fields set on the model below.
            content = "";
        }

        try {
            String filename = msg.getFilename();
            if (filename != null) {
                String prename = filename.substring(
                        filename.lastIndexOf(".") + 1).toLowerCase();
                File file = new File(filename.substring(0,
                        filename.lastIndexOf(".") + 1));
                prename = file.getName() + prename;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When the raw message is valid JSON, backslashes and tabs are stripped from content and
        // it is trimmed. "\n\t" is removed before "\t"; in the other order the "\n" would stay
        // behind.
        if (JsonValidator.valids(msg.getMessage())) {
            if (content.contains("\\")) {
                content = content.replace("\\", "");
            }
            if (content.contains("\n\t")) {
                content = content.replace("\n\t", "");
            }
            if (content.contains("\t")) {
                content = content.replace("\t", "");
            }

            content = content.trim();// 去掉前后的空格
        }
        // Content that parses as JSON is checked for a meeting msgtype. Example: {"msgtype":2} is
        // stored as type 306, without attachment fields. If parsing throws, neither the content
        // nor the type is set on the model.
        if (JsonValidator.validate(content)) {
            try {
                // Valid JSON shorter than 5 characters is written to the loss log as a suspect
                // meeting notice, but it is still processed.
                if (content.length() < 5) {
                    DBLog.writeLoseMesage(ECloudApp.i().getLoginInfo()
                            .getUserid()
                            + "收到下发会议通知有问题===》》》" + content);
                }
                // 会议通知类型 msgtype 1/2/3 对应 305/306/307
                JSONObject obj = new JSONObject(content);
                // Content without a msgtype (a location, a link card) reads as 0. A msgtype other
                // than 1, 2 or 3 keeps the message's own contenttype and attachment fields.
                int msgtype = obj.optInt("msgtype");
                if (msgtype == 1) {
                    model.setContenttype(305);
                } else if (msgtype == 2) {
                    model.setContenttype(306);
                } else if (msgtype == 3) {
                    model.setContenttype(307);
                } else {
                    model.setContenttype(messageType);
                    model.setAttachmentUrl(msg.getUrl());
                    model.setAttachmentName(msg.getFilename());
                    model.setAttachment("");
                    model.setAttachmentSize(msg.getFilesize());
                }
                model.setContent(content);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            model.setContent(content);
            model.setContenttype(messageType);
            model.setAttachmentUrl(msg.getUrl());
            model.setAttachmentName(msg.getFilename());
            model.setAttachment("");
            model.setAttachmentSize(msg.getFilesize());
        }

        // These fields are copied the same way for every message type; only content, type and
        // attachment fields depend on the branches above.
        model.setSelfid(communicationService.userid);
        model.setUserid(msg.getSenderId());
        model.setChattime(msg.getSendtime());
        model.setMsgid(msg.getMessageId());
        model.setReceipt(msg.getReceipt());
        model.setMsgType(msg.getCallreply());
        model.setGrouptime(msg.getGrouptime());
        model.setSrcMsgid(msg.getScrMessageId());

        // Direction is 2 for the user's own one-to-one and group messages (3 and 4) and 1
        // otherwise. Type 5 is set to 2 later, by the sender check that follows.
        if (chattype == 3 || chattype == 4) {
            model.setFromToFlag(2);
        } else {
            model.setFromToFlag(1);
        }
        // For chattype 3, the chat id is taken from the sender id before the sender field is
        // overwritten with the receiver id, and model.userid then holds the receiver. Example:
        // sender 7, receiver 9 gives chat id "7" and userid 9. Group types use the group id.
        if (chattype == 0) {
            chatid = String.valueOf(msg.getSenderId());
        } else if(chattype==3){
            chatid = String.valueOf(msg.getSenderId());
            msg.setSenderId(msg.getReceiverId());
            model.setUserid(msg.getSenderId());
        }else {
            chatid = msg.getGroupId();
        }
        model.setChatid(chatid);
        // For chattype 3 this compares the swapped-in receiver id, not the original sender.
        if (msg.getSenderId() == communicationService.userid) {
            model.setFromToFlag(2);
        }
        // Own messages and messages with msgtotal 2 are read. Others are unread unless the app and
        // the chat are in the foreground and the open chat id equals this chat id.
        if (msg.getSenderId() == communicationService.userid) {
            model.setReadflag(1);
        } else if (msg.getMsgtotal() == 2) {
            model.setReadflag(1);
        } else {
            if (communicationService.isChatBackground()
                    || ECloudApp.i().isAppBackground
                    || TextUtils.isEmpty(communicationService.currentChatId) ||
                    !communicationService.currentChatId.equals(chatid)) {
                model.setReadflag(0);
            } else {
                model.setReadflag(1);
            }
        }


        // An existing id is skipped only when the sender is the user or the content type is 100.
        // Other messages with an existing id still go through the save branch.
        boolean exists = chatDAO.isExistMsgId(msg.getMessageId(),
                msg.getSenderId());
        if (exists && (model.getSelfid() == msg.getSenderId() ||  model.getContenttype() == 100) ) {//消息已存在,不再保存
            LogHelper.test("ReceiveChatMessage消息入库失败 ,msgid=" + msg.getMessageId());
            DBLog.writeLoseMesage("消息入库失败 ,msgid="
                    + msg.getMessageId()
                    + ",chatid="
                    + chatid
                    + ",msg.getSenderId()="
                    + msg.getSenderId()
                    + ",msg.getReceiverId()="
                    + msg.getReceiverId());
        } else {

            try {
                //公众号判断
                PlatformModel platformModel = ExpandConfig.fromJson(
                        model.getContent(), PlatformModel.class);

                // A valid public-account payload is stored in the platform tables, using the first
                // article's title as the chat summary. It is then re-addressed to the account id
                // as chat id, with msgType 6, read flag 1 and chattype 6 for the save call below.
                if (platformModel != null && platformModel.isValid()) {
                    LogHelper.test("接收到公众号消息:\n" + model.getContent());
                    DBLog.writeLoseMesage("接收到公众号消息:\n" + model.getContent());
                    TDPlatformUser.saveUser(platformModel.getAcoountId(),
                            platformModel.getName(), 0, msg.getSenderId());

                    PlatformModel.Article article = platformModel.getArticles().get(0);

                    // Existence is checked before saveChat, so platform_query_info is posted only
                    // for an account this user has not had before.
                    boolean isPlatformExist = TDPlatformChat.isExist(platformModel.getAcoountId(),
                            model.getSelfid());
                    LogHelper.test(" TDPlatformChat.saveChat---msg.getSenderId()="+ msg.getSenderId()+",platformModel.getAcoountId()="+platformModel.getAcoountId());
                    TDPlatformChat.saveChat(platformModel.getAcoountId(),
                            model.getSelfid(), article.getTitle(), model.getChattime(), msg.getSenderId());

                    //存好消息
                    TDPlatformContent.saveContent(model.getMsgid(), platformModel.getAcoountId(),
                            model.getSelfid(), model.getContent(), model.getChattime());

                    if (!isPlatformExist) {
                        //去获取该platform的基本信息
                        Bus.post("platform_query_info", platformModel.getAcoountId());
                    }

                    // Keeps the sender's user id under the account id's key for later lookups.
                    ECloudApp.i().setIntegerKV(String.valueOf(platformModel.getAcoountId()), model.getUserid());//存储发送者的用户id


                    chatid = String.valueOf(platformModel.getAcoountId());
                    model.setChatid(chatid);
                    model.setMsgType(6);
                    model.setReadflag(1);
                    chattype = 6;
                    //告诉界面有消息来了
                    PlatformContent platformContent = new PlatformContent();
                    platformContent.setContent(msg.getMessage());
                    platformContent.setMsgID(model.getMsgid());
                    platformContent.setPlatformID(platformModel.getAcoountId());
                    platformContent.setReceiverID(model.getSelfid());
                    platformContent.setTime(model.getChattime());

                    //告诉Conversation中有最新的消息
                    boolean isExistEC = chatDAO.existChat("1000000000000000000", model.getSelfid());
                    if (!isExistEC) {
                        ChatContentModel ecModel = new ChatContentModel();
                        ecModel.setChatid("1000000000000000000");
                        ecModel.setChatContent(model.getContent());
                        ecModel.setChattime(model.getChattime());
                        ecModel.setSelfid(model.getSelfid());
                        ecModel.setContenttype(model.getContenttype());
                        ecModel.setGrouptime(model.getChattime());
                        chatDAO.createChat(6, ecModel);//新建会话
                        if (!ECloudApp.i().chatMap.containsKey("1000000000000000000") || ECloudApp.i().chatMap.get("1000000000000000000") <= model.getChattime()) {
                            ECloudApp.i().chatMap.remove("1000000000000000000");
                            ECloudApp.i().chatMap.put("1000000000000000000", model.getChattime());
                        }
                    } else {
                        //更新chat内容，deleteTpe置为0
                        chatDAO.updateChatDeleteType("1000000000000000000", model.getSelfid(), 0, model.getChattime());
                        if (!ECloudApp.i().chatMap.containsKey("1000000000000000000") || ECloudApp.i().chatMap.get("1000000000000000000") <= model.getChattime()) {
                            ECloudApp.i().chatMap.remove("1000000000000000000");
                            ECloudApp.i().chatMap.put("1000000000000000000", model.getChattime());
                        }
                    }
                    Bus.post("new_platform_msg", platformContent);

                    //刷新界面,更新、插入最新的一条消息
                    Bus.post("conversation_data_notify", "");

                    LogHelper.test("BusEvent.NEW_PLATFORM_MESSAGE, platformModel");

                }
                // When set to true, no new row is inserted and photo views are told to reload
                // instead.
                boolean isConstain = false;
                UserInfo muserInfo = LinkManager.getUserProxy().getUserInfo(ECloudApp.i(), model.getUserid());
                // Messages from the user with this exact user name carry function JSON. An earlier
                // message in the same chat, before this chat time, with the same function type and
                // request id has its content replaced instead of a new row being added. If the new
                // content does not parse, the scan stops at once.
                if (ValidUtils.isValid(muserInfo) && ValidUtils.isValid(muserInfo.getUserName()) && muserInfo.getUserName().equals("qunliaoxiaozhushou")) {//群聊小助手创建消息
                    ArrayList<ChatContentModel> contentModels = new ArrayList<>();
                    HashSet<Integer> contentid = new HashSet<>();
                    chatDAO.loadChatContents(model.getChatid(), 0, communicationService.userid, model.getChattime(), contentModels, contentid);
                    for (ChatContentModel earlierModel : contentModels) {
                        FunctionModel function = FunctionConfig.fromJson(earlierModel.getContent());
                        FunctionModel newFunction = FunctionConfig.fromJson(model.getContent());
                        if (newFunction == null) {
                            break;
                        }
                        if(function == null){
                            continue;
                        }
                        if (function.getFunctionType() != newFunction.getFunctionType()) {
                            continue;
                        }
                        if (function.getFunctionType() == FunctionModel.INVITE_GROUP) {
                            if (((InviteGroupBean) function).getRequestid().equals(((InviteGroupBean) newFunction).getRequestid())) {
                                chatDAO.updateContent(String.valueOf(earlierModel.getMsgid()), model.getContent());
                                isConstain = true;
                                break;
                            }
                        } else if (function.getFunctionType() == FunctionModel.JOIN_GROUP) {
                            if (((JoinGroupBean) function).getRequestid().equals(((JoinGroupBean) newFunction).getRequestid())) {
                                chatDAO.updateContent(String.valueOf(earlierModel.getMsgid()), model.getContent());
                                isConstain = true;
                                break;
                            }
                        }
                    }
                }

                // A recall (type 50) rewrites the recall message's id and the source message id to
                // a text prefixed with the sender's employee name, sets the source to type 50 and
                // refreshes the chat's message count. No new row is saved.
                if (messageType == 50) {//撤回状态同步
                    long msgid = msg.getScrMessageId();
                    String username = OrganizationDAO.getInstance().getEmployeeName(model.getUserid());
                    chatDAO.updateContent(model.getMsgid() + "", username
                            + "撤回一条消息");
                    chatDAO.updateContenttype(msgid + "", 50, username
                                    + "撤回一条消息",
                            chatid, 1, false);

                    chatDAO.upDateChatMessageCount(model.getChatid());
                    isConstain = true;
                }

                if (!isConstain) {
                    ids = chatDAO.saveChatContent(chattype, model, true);
                }else{
                    //这里通知照片页面重新读取。
                    communicationService.getApplicationContext().getContentResolver()
                            .notifyChange(Contact.Contacts.CONTENT_URI_REVOKE_ALBUM, null);
                }

                // 保存到cloudFile表
                if (model.getContenttype() == 4) {
                    // Content type 4 messages are also recorded in the chat-file table.
                    LogHelper.test("model.getContenttype() == 4----chatDAO.saveChatFile(model.toChatFileModel())--model.getMsgid()="+model.getMsgid());
                    chatDAO.saveChatFile(model.toChatFileModel());
                }

                // 自己发出的需要回执或回复的消息,保存到数据库
                if ((chattype == 3 || chattype == 4 || chattype == 5)
                        && (msg.getCallreply() == 1 || msg.getReceipt() == 1)) {
                    // The user's own messages that ask for a reply or receipt are recorded with
                    // YhbyDAO under the chat id, the sender and the message id.
                    YhbyDAO.getInstance().saveYhbyMember(chatid, msg.getSenderId(),
                            msg.getMessageId() + "");
                }

                // Only messages flagged online reach the callbacks and notification; batch offline
                // messages are announced once by run() instead.
                if (msg.getOffline() == 0) {
                    int n = 0;
                    try {
                        // Every conversation listener gets onChatArrived with the final chat id,
                        // so public-account messages arrive under the account id.
                        n = communicationService.conversationCallback
                                .beginBroadcast();
                        for (int i = 0; i < n; i++) {
                            try {
                                communicationService.conversationCallback
                                        .getBroadcastItem(i).onChatArrived(
                                        chatid,
                                        model.getChatContent(),
                                        model.getChattime(),
                                        model.getContenttype(),
                                        model.getGrouptime());
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (n > -1) {
                            communicationService.conversationCallback
                                    .finishBroadcast();
                        }
                    }



                    // The notification and chat-view steps run only when the model carries a
                    // positive id after the save.
                    if (model.getId() > 0) {// 新的消息

                        // Only messages from someone else, stored for the logged-in account, can
                        // raise a notification.
                        if (msg.getSenderId() != ECloudApp.i()
                                .getLoginInfo().getUserid() && model.getSelfid()  == ECloudApp.i()
                                .getLoginInfo().getUserid() ) {// 不通知我自己

                            // Hide status is looked up under the fixed id "666666". If that is not
                            // 1, a public chat uses the status under "110100" when that is 1;
                            // otherwise the chat's own status is used. Example: global 0, public
                            // chat, "110100" at 1 gives 1, so no notification.
                            int hide_status = chatDAO.getHideStatus("666666",
                                    ECloudApp.i().getLoginInfo()
                                            .getUserid());
                            if (hide_status != 1) {
                                boolean ispublic = chatDAO.isPublic(chatid);
                                hide_status = chatDAO.getHideStatus("110100",
                                        ECloudApp.i().getLoginInfo()
                                                .getUserid());
                                if (ispublic && hide_status == 1) {

                                } else {
                                    hide_status = chatDAO.getHideStatus(chatid,
                                            ECloudApp.i().getLoginInfo()
                                                    .getUserid());
                                }
                            }

                            if (hide_status == 0) { // 正常状态，需要提醒
                                if (model.getReadflag() == 0) {

                                    try {
                                        sendNotification(model.getContenttype(),
                                                content, msg.getSenderId(),
                                                chattype, chatid);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        // When this chat is open, the chat view gets a type-3 callback with the
                        // model id and then one for each id returned by the last save.
                        if (!TextUtils.isEmpty(communicationService.currentChatId)
                                && communicationService.currentChatId.equals(chatid)) {// 前台消息
                            LogHelper.test("当前窗口消息,且应用在前台--callChatMessageCallback,communicationService.currentChatId="+communicationService.currentChatId);
                            communicationService.callChatMessageCallback(3,
                                    chatid, 0, 0, 0, 0, "", 0, model.getId());// 通知聊天界面

                            if (ids != null) {
                                for (int i = 0; i < ids.length; i++) {
                                    communicationService
                                            .callChatMessageCallback(3,
                                                    chatid, 0, 0, 0, 0, "",
                                                    0, ids[i]);// 通知聊天界面
                                }
                            }
                        } else {
                            LogHelper.test("非当前窗口,--callChatMessageCallback,communicationService.currentChatId="+communicationService.currentChatId);
                            // 非当前窗口
                            if (!TextUtils
                                    .isEmpty(communicationService.currentChatId)) {
                                communicationService
                                        .callChatMessageCallback(1, "", 0, 0,
                                                0, 0, "", 0, 0);
                            }
                        }
                        // 通知全部刷新
                        communicationService.getApplicationContext()
                                .getContentResolver()
                                .notifyChange(Chat.CONTENT_URI, null);
                    }

                }
            } catch (Exception ex) {
                // Failures are printed and written to the loss log; execution continues to the
                // confirmation send below.
                ex.printStackTrace();
                DBLog.writeLoseMesage("在线消息入库失败:" + ex.getMessage());
            }
        }

        // 客户端接收消息以后确认
        communicationService.messenger.send(new Out0064(msg.getReceiverId(), msg.getMessageId(),
                msg.getNetId()));
        // The model is returned whether or not a row was written, so run() can read its read flag,
        // chat id and content for the batch notification.
        return model;
    }

    // 处理上线以后发过来的离线消息
    public void saveOffline(ChatMessage msg) {
        // Queued while a worker is collecting, otherwise saved at once with offline 0, so it runs
        // the broadcast and notification steps.
        if (saveOfflineThread != null && saveOfflineThread.isRunning()) {// 已经开始收取消息了
            saveOfflineThread.saveOfflineMessage(msg);
        } else {
            msg.setOffline(0);
            save2DB(msg); // 保存消息
        }
        LogHelper.test("保存离线消息----saveOffline----msg.getMessageId()="
                + msg.getMessageId() + ",received_offline_msg="
                + received_offline_msg + ",CommunicationService.offline_total_msg="
                + CommunicationService.offline_total_msg);
        // The count is increased after the hand-off. Strict equality means sync_conversation_start
        // is posted once, for the message that brings the count to the total.
        ++received_offline_msg;
        if (CommunicationService.offline_total_msg == received_offline_msg) {
            LogHelper.test("保存离线消息--EventConstant.SYNC_CONVERSATION_START--saveOffline----msg.getMessageId()="
                    + msg.getMessageId() + ",received_offline_msg="
                    + received_offline_msg + ",CommunicationService.offline_total_msg="
                    + CommunicationService.offline_total_msg);
            DBLog.writeLoseMesage("保存离线消息--EventConstant.SYNC_CONVERSATION_START--saveOffline----msg.getMessageId()="
                    + msg.getMessageId() + ",received_offline_msg="
                    + received_offline_msg + ",CommunicationService.offline_total_msg="
                    + CommunicationService.offline_total_msg);
            Bus.post("sync_conversation_start", ECloudApp.i()
                    .getLoginInfo().getUserid());
        }
    }

    /**
     * Each call replaces the reference with a new worker; the total given here is overwritten by
     * each received message's own total.
     */
    public void startSaveOffline(int offlinemsgtotal) {
        LogHelper.test(
                "保存离线消息----startSaveOffline----offlinemsgtotal="
                        + offlinemsgtotal);
        saveOfflineThread = new SaveOfflineMessage(
                offlinemsgtotal);
        saveOfflineThread.start();
    }

    public void stopSaveOffline() {
        LogHelper.test("保存离线消息----stopSaveOffline");
        // Only wakes an existing worker; it never saves anything itself.
        if (ValidUtils.isValid(saveOfflineThread)) {
            saveOfflineThread.stopSaveOfflineMessage();
        }
    }

    /**
     * In the background, a full system notification is built. In the foreground with this chat
     * open, the phone vibrates if online vibration is enabled. Other foreground cases call
     * showNotification with empty texts and no intent.
     */
    private void sendNotification(int contenttype, String content,
                                  int senderid, int chattype, String chatid) {
        LogHelper.test("sendNotification---contenttype=" + contenttype
                + ",chatid=" + chatid);
        int userid = ECloudApp.i().getLoginInfo().getUserid();
        if (communicationService.isChatBackground()
                || ECloudApp.i().isAppBackground) {
            String username = orgDao.getEmployeeName(senderid);
            String myname = orgDao.getEmployeeName(userid);

            String message_body = null;
            String message_header = username;
            // Text (0) and types above 200 go through FunctionConfig.toContent and sensitive-word
            // masking. Type 7 is shown raw, types 1, 2 and 3 get fixed bracketed labels, and every
            // other type gets the attachment label.
            if (contenttype == 0) {
                message_body = content;
                message_body = SensitiveWordRegexp
                        .findSensitiveWord(FunctionConfig.toContent(message_body));
            } else if (contenttype == 7) {
                message_body = content;
            } else if (contenttype == 1) {
                message_body = "[图片信息]";
            } else if (contenttype == 2) {
                message_body = "[语音信息]";
            } else if (contenttype == 3) {
                message_body = "[视频信息]";
            } else if (contenttype > 200) {
                message_body = content;
                message_body = SensitiveWordRegexp
                        .findSensitiveWord(FunctionConfig.toContent(message_body));
            } else {
                message_body = "[附件信息]";
            }

            StringBuilder ticker = new StringBuilder();
            ticker.append(message_header);
            // A 25-character body gives a ticker of the sender name, ":", the first 20 characters
            // and "...".
            if (message_body.length() > 20) {
                ticker.append(":")
                        .append(message_body.subSequence(0, 20))
                        .append("...");
            } else {
                ticker.append(":").append(message_body);
            }

            String contentTitle = "";
            String contentText = "";
            int contactCount = 0;
            // contactCount is assigned inside the condition. With more than one contact holding
            // unread messages, the title is the app name and the text either reports an @mention
            // of the user's own name in a group or sums up contacts and unread messages; if the
            // total is 0, the text stays empty.
            if ((contactCount = chatDAO.getContactCountWithUnReadMsg(userid)) > 1) {
                // 多人回话，多条未读消息
                contentTitle = communicationService.getApplication().getString(
                        R.string.im_notify_app_name);
                if (chattype == 1) {
                    // 群聊，回话数大于1，是否有人@我
                    if (content.contains("@" + myname)) {
                        contentText = username
                                + ECloudApp.i().getResources()
                                .getString(R.string.group_chat_at_you);
                    } else {
                        int size = chatDAO
                                .getUnreaderMessageCount(String.valueOf(userid));
                        if (size > 0) {
                            contentText = ECloudApp.i()
                                    .getResources()
                                    .getString(R.string.have)
                                    + contactCount
                                    + ECloudApp
                                    .i()
                                    .getResources()
                                    .getString(
                                            R.string.contact_send_you)
                                    + size
                                    + ECloudApp.i()
                                    .getResources()
                                    .getString(R.string.new_message);

                        }
                    }
                } else {
                    int size = chatDAO.getUnreaderMessageCount(String
                            .valueOf(userid));

                    if (size > 0) {
                        contentText = ECloudApp.i().getResources()
                                .getString(R.string.have)
                                + contactCount
                                + ECloudApp.i().getResources()
                                .getString(R.string.contact_send_you)
                                + size
                                + ECloudApp.i().getResources()
                                .getString(R.string.new_message);
                    }
                }
            } else if (contactCount <= 1) {
                // 单人回话，多条或单条未读消息
                int size = chatDAO.getUnreadCount(chatid, userid);
                // In a group: an @mention takes priority, one unread shows name:body, more shows
                // the count (3 gives "3" plus the new-message label), and 0 leaves the text empty.
                // The group subject is the title.
                if (chattype == 1) {
                    // 群聊单回话
                    if (content.contains("@" + myname)) {
                        contentText = username
                                + ECloudApp.i().getResources()
                                .getString(R.string.group_chat_at_you);
                    } else if (size == 1) {
                        contentText = username + ":" + message_body;
                    } else if (size > 1) {
                        contentText = size
                                + ECloudApp.i().getResources()
                                .getString(R.string.new_message);
                    }
                    // 群名称
                    contentTitle = chatDAO.getChatSubject(chatid, userid);
                } else if (chattype == 0) {
                    // 个人单回话
                    if (size > 1) {
                        contentText = size
                                + ECloudApp.i().getResources()
                                .getString(R.string.new_message);
                    } else {
                        contentText = message_body;
                    }
                    contentTitle = username;
                } else {
                    // Covers every other chattype, including the user's own sends and public
                    // accounts: the body with the sender name as title.
                    contentText = message_body;
                    contentTitle = username;
                }
            }

            Class<? extends Activity> mClass = null;
            Intent resultIntent = new Intent();
            // The chat id and type are added as extras only when activities exist and exactly one
            // contact has unread messages; both branches start the same launch activity.
            if (ECloudApp.activityList.size() > 0 && contactCount == 1) {// 单人回话

                boolean ischat = communicationService.mPrefs.getBoolean(
                        "ischat", false);

                String preSenderId = communicationService.mPrefs.getString(
                        "chatid", "");
                mClass = IMManager.getInstance().getOALaunchActivity();
                resultIntent.putExtra("chatid", chatid);
                resultIntent.putExtra("chattype", chattype);
            } else {
                mClass = IMManager.getInstance().getOALaunchActivity();
            }

            // Replacing the action with the current time makes each intent distinct under
            // Intent.filterEquals, so FLAG_UPDATE_CURRENT does not reuse and overwrite an earlier
            // notification's intent.
            resultIntent.setAction(Intent.ACTION_VIEW).setData(
                    Uri.parse("exampleapp://chatView"));
            if (ValidUtils.isValid(mClass)) {

                resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                resultIntent.setClass(ECloudApp.i(), mClass);
                resultIntent.setAction(Long.toString(System.currentTimeMillis()));
            }

            PendingIntent pendingIntent = PendingIntent.getActivity(
                    ECloudApp.i(), 0, resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            communicationService.showNotification(pendingIntent, ticker.toString(),
                    contentTitle, contentText);
        } else if (!TextUtils.isEmpty(communicationService.currentChatId)) {
            if (communicationService.currentChatId.equals(chatid)) {// 前台应用当前window消息
                if (IMManager.getInstance().getOnlineViberateStatus()) {
                    Notification nt = new Notification();
                    // Starts at once, vibrates 100 ms, pauses 200 ms and vibrates 100 ms again.
                    // Because the id is fixed, each new vibration notification replaces the
                    // previous one.
                    long[] vibrate = {0, 100, 200, 100};
                    nt.vibrate = vibrate;
                    mNotiManager.notify(R.string.im_notify_app_name, nt);
                }
            } else { // 非当前window
                communicationService.showNotification(null, "", "", "");
            }
        } else {
            communicationService.showNotification(null, "", "", "");
        }
    }


    /**
     * Stores a synced favourite for the logged-in user and then calls onMessageReceive(0, "") on
     * every chat callback. Because the catch is outside the loop, an exception from one callback
     * ends the broadcast for the rest.
     */
    public ChatFavoriteModel saveCollectionDB(ChatFavoriteModel msg) {
        int messageType = msg.getMsg_type();
        new ChatFavoriteModel();
        images = new HashMap<String, String>();
        if (messageType == 0) {
            content = msg.getMessage();
            content = ScreenshotRegexp.findImages(content, images);
            // An image-only text favourite is changed in place to type 1, with the image source as
            // the file name and, without its extension, as the file URL.
            if ("".equals(content) && images.size() != 0) {
                messageType = 1;
                msg.setMsg_type(messageType);
                for (String key : images.keySet()) {
                    String imgSrc = images.remove(key);
                    content = "";
                    msg.setFileurl(imgSrc.substring(0,
                            imgSrc.lastIndexOf(".")));
                    msg.setFileName(imgSrc);
                    break;
                }
            }

        }

        content.contains("robotResponse");

        chatDAO.saveSyncCollectionContent(msg, ECloudApp.i().getLoginInfo().getUserid());

        int n = 0;
        try {
            n = communicationService.chatMessageCallback
                    .beginBroadcast();
            for (int i = 0; i < n; i++) {
                communicationService.chatMessageCallback
                        .getBroadcastItem(i).onMessageReceive(0, "");// 通知聊天界面
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (n > -1) {
                communicationService.chatMessageCallback
                        .finishBroadcast();
            }
        }

        // Returns the same object that was passed in, including any type and file changes made
        // above.
        return msg;
    }
}
