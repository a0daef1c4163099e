/*
 * Converts one message pulled from the server into a ChatContentModel, stores it in the local chat
 * database and returns the model. The sender is compared with the logged-in user to pick an
 * outgoing chat type. The content is reshaped by message type (inline images, cloud-file JSON,
 * trimmed JSON text) and filled into the model with the chat id and direction flag. Saving is
 * skipped for some duplicates, and a type 50 message schedules a later update of the message it
 * points to. The passed message object is changed along the way (url, filename, sender id).
 */
package com.evlenor.ecloud.im.rcsync;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.model.ChatCloudFileModel;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.model.ChatMessage;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.utils.ChatCloudFile2Json;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.JsonValidator;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.ScreenshotRegexp;
import com.evlenor.ecloud.utils.ValidUtils;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class PullRomoteChatMessage {
    /**
     * The chat type may change from 0, 1 or 2 to 3, 4 or 5 below. Later steps (direction flag,
     * chat id, save call) read the changed value, not the raw group flag.
     */
    public static ChatContentModel saveRomoteMsgs2DB(ChatMessage msg) {
        int contenttype = msg.getMessageType();
        int chattype = msg.getGroupFlag();
        ChatContentModel model = new ChatContentModel();
        String content = "";
        HashMap<String, String> images = new HashMap<String, String>();
        // 自己发出的消息转换为对应的发出会话类型
        if (msg.getSenderId() == ECloudApp.i().getLoginInfo().getUserid()) {
            if (chattype == 0)
                chattype = 3;
            else if (chattype == 1)
                chattype = 4;
            else if (chattype == 2) {
                chattype = 5;
            }

        }

        if(contenttype == 0){
            // findImages returns the text left after image markers are taken out and puts each
            // found image into the map, whose values are file names.
            content = ScreenshotRegexp.findImages(msg.getMessage(), images);
            // A message made only of images becomes type 1: one entry is removed from the map and
            // used as the attachment, and the text content stays empty. For example a file name
            // "abc.png" gives url "abc" and filename "abc.png".
            if("".equals(content) && images.size() != 0){
                contenttype = 1;
                Iterator<String> it = images.keySet().iterator();
                if (it.hasNext()) {
                    String key = it.next();
                    String imageFileName = images.remove(key);
                    content = "";
                    msg.setUrl(imageFileName.substring(0, imageFileName.lastIndexOf(".")));
                    msg.setFilename(imageFileName);
                }
            }
            if (images.size() != 0) {
                model.setImages(images);
            }
        }else if (contenttype == 7){
            content = msg.getMessage();
        } else if (contenttype == 50) {
            content = msg.getMessage();
        } else if (contenttype == 9) {
            // Cloud-file messages are parsed, possibly blanked, and re-serialized with Gson, so
            // the stored content is the adjusted JSON.
            ChatCloudFileModel e = ChatCloudFile2Json.getCloudFileModel(msg.getMessage());
            // In an own private chat (type 3) the cloud path and save flag are kept only when the
            // receiver is the current user. In every other chat type they are kept only when the
            // current user is the sender. Otherwise the path is emptied and the save flag set to
            // 0.
            if(chattype == 3) {
                if(msg.getReceiverId()!=ECloudApp.i().getLoginInfo().getUserid()) {
                    e.setFullpath("");
                    e.setIs_save_to_cloud(0);
                }
            }else {
                if(msg.getSenderId()!=ECloudApp.i().getLoginInfo().getUserid()) {
                    e.setFullpath("");
                    e.setIs_save_to_cloud(0);
                }
            }
            Gson gson = new Gson();
            content = gson.toJson(e);
        }

        try{
            if(msg.getFilename()!= null ){
                String fileSuffix = msg.getFilename().substring(msg.getFilename().lastIndexOf(".")+1).toLowerCase();
                File file = new File(msg.getFilename().substring(0,msg.getFilename().lastIndexOf(".")+1));
                String fileNamePath = file.getName()+fileSuffix;
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        // The check runs on the raw message, not on the reshaped content. When it passes, the
        // content loses every backslash, "\n\t" pair and tab and is trimmed; the "\n\t" pass runs
        // before the lone-tab pass.
        boolean isTrue = JsonValidator.valids(msg.getMessage());
        if (isTrue) {
            if (content.contains("\\")) {
                content = content.replace("\\", "");
            }
            if (content.contains("\n\t")) {
                content = content.replace("\n\t", "");
            }
            if (content.contains("\t")) {
                content = content.replace("\t", "");
            }
            content = content.trim();
        }
        // For JSON content, msgtype 1/2/3 maps to contenttype 305/306/307, and any other msgtype
        // keeps the message's own contenttype and attachment fields. Content without a msgtype
        // (a location, a link card) reads as 0 and keeps its content.
        if (ValidUtils.isValid(content) && JsonValidator.validate(content)) {
            try {
                // Content shorter than 5 characters is only logged here; parsing still goes ahead.
                if(content.length()<5){
                    DBLog.writeLoseMesage(ECloudApp.i().getLoginInfo().getUserid() + "收到下发会议通知有问题===》》》" + content);
                }
                JSONObject json = new JSONObject(content);
                int msgtype = json.optInt("msgtype");
                if(msgtype == 1){
                    model.setContenttype(305);
                }else if(msgtype == 2){
                    model.setContenttype(306);
                }else if(msgtype == 3){
                    model.setContenttype(307);
                }else {
                    model.setContenttype(contenttype);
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
            model.setContenttype(contenttype);
            model.setAttachmentUrl(msg.getUrl());
            model.setAttachmentName(msg.getFilename());
            model.setAttachment("");
            model.setAttachmentSize(msg.getFilesize());
        }
        model.setSelfid(ECloudApp.i().getLoginInfo().getUserid());
        model.setUserid(msg.getSenderId());
        model.setChattime(msg.getSendtime());
        model.setMsgid(msg.getMessageId());
        model.setMsgType(msg.getCallreply());
        model.setGrouptime(msg.getGrouptime());
        model.setSrcMsgid(msg.getScrMessageId());
        // First direction guess: 2 for chat types 3 and 4, 1 otherwise. The check after the chat
        // id step raises it to 2 for any message whose sender is the current user, so an own
        // type-5 message also ends with 2.
        if (chattype == 3 || chattype == 4) {
            model.setFromToFlag(2);
        } else {
            model.setFromToFlag(1);
        }
        String chatid = "";
        if (chattype == 0) {
            if (msg.getSenderId() == ECloudApp.i().getLoginInfo().getUserid()) {
                chatid = String.valueOf(msg.getReceiverId());
            } else {
                chatid = String.valueOf(msg.getSenderId());
            }
            LogHelper.test("设置chatid-------单聊---chatid = String.valueOf(msg.getSenderId())=" + chatid + ",msgid=" + model.getMsgid());
        } else if (chattype == 3) {
            if (msg.getReceiverId() != ECloudApp.i().getLoginInfo().getUserid()) {
                chatid = String.valueOf(msg.getReceiverId());
                msg.setSenderId(ECloudApp.i().getLoginInfo().getUserid());
            } else {
                chatid = String.valueOf(msg.getSenderId());
                msg.setSenderId(msg.getReceiverId());
            }
            model.setUserid(msg.getSenderId());
        } else {
            chatid = msg.getGroupId();
            LogHelper.test("saveRomoteMsgs2DB---设置chatid------- chatid = msg.getGroupId()=" + chatid);
        }
        model.setChatid(chatid);
        model.setReadflag(1);
        if (msg.getSenderId() == ECloudApp.i().getLoginInfo().getUserid()) {
            model.setFromToFlag(2);
        }

        // A message with the same id and sender already stored is skipped only when it was sent by
        // the current user or has content type 100. Other duplicates are saved again.
        boolean exist = ChatDAO.getInstance().isExistMsgId(msg.getMessageId(), msg.getSenderId());
        if (exist && (model.getSelfid() == msg.getSenderId() || model.getContenttype() == 100)) {
            LogHelper.test("saveRomoteMsgs2DB--保存漫游聊天记录入库失败 ,msg=" + new Gson().toJson(msg));
        } else {
            try {
                ChatDAO.getInstance().saveChatRemoteContent(chattype, model,true);
                // Content type 4 also gets a row in the chat file table, built from the same
                // model.
                if (model.getContenttype() == 4) {
                    LogHelper.test("model.getContenttype() == 4----chatDAO.saveChatFile(model.toChatFileModel())--model.getMsgid()=" + model.getMsgid());
                    ChatDAO.getInstance().saveChatFile(model.toChatFileModel());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This runs for new messages, and for existing ones unless the model's content type is
        // 100. It tests the local content type, which stays 50 for these messages.
        if (!exist || model.getContenttype() != 100) {
            if (contenttype == 50) {
                final String finalChatid = chatid;
                // 延迟处理撤回消息，更新被撤回消息的内容和类型
                ECloudApp.i().getHandlerThread().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        long srcMessageId = msg.getScrMessageId();
                        String username = OrganizationDAO.getInstance().getEmployeeName(model.getUserid());
                        LogHelper.test("saveRomoteMsgs2DB-撤回一条消息-- msg.getScrMessageId()=" + msg.getScrMessageId()
                                + ",model.getMsgid()=" + model.getMsgid());
                        DBLog.writeLoseMesage("saveRomoteMsgs2DB-撤回一条消息-- msg.getScrMessageId()=" + msg.getScrMessageId()
                                + ",model.getMsgid()=" + model.getMsgid());
                        ChatDAO.getInstance().updateContent(model.getMsgid() + "", username + "撤回一条消息");
                        ChatDAO.getInstance().updateContenttype(srcMessageId + "", 50, username + "撤回一条消息", finalChatid,1,true);
                        ChatDAO.getInstance().upDateChatMessageCount(model.getChatid());
                    }
                }, 2*1000);
            }
        }
        return model;
    }
}
