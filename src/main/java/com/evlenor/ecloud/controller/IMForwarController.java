/*
 * Saves outgoing chat messages and hands them to the bound CommunicationService to send, for text,
 * long text, images, files, cloud files and pasted images. Each send path builds a
 * ChatContentModel stamped with a server-adjusted time, saves it through ChatDAO, and, if the
 * saved row has a positive id, sends it through sendMediaMessage; most paths also broadcast
 * "send_forward_msg" with the row id and chat id. initialize must run first: it binds the service,
 * and the connection callback then sets iCommunicationService and registers mCallback, which
 * passes send results to ForwardScreen.sendMsgFinsh. Attachments that have no URL yet go through
 * Uploader, and the message is sent only after the upload succeeds and its response becomes the
 * attachment URL. destroy unregisters the callback and unbinds.
 */
package com.evlenor.ecloud.controller;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.service.aidl.IChatMessageCallback;
import com.evlenor.ecloud.service.aidl.ICommunicationService;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.ui.ForwardScreen;
import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.FileUploader;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.StringUtil;
import com.evlenor.ecloud.utils.ValidUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class IMForwarController {

    private ForwardScreen screen;
    private Context context;
    private int userid;
    private ChatDAO chatDAO;
    /**
     * Null until onServiceConnected runs; sendMediaMessage checks for null and reports result 1 to
     * the screen instead of sending.
     */
    private ICommunicationService iCommunicationService;
    private static int msgseq = 0;
    private String username;
    private ChatServiceConnection mServiceConnection;
    /**
     * Created in initialize; the Uploader listener posts progress (what 0), error (what 1) and
     * success (what 2) messages to it, so uploads rely on initialize having run.
     */
    private UploaderHandler uploaderHandler;
    private ECloudApp app;
    private ProgressDialog progressDialog;
    private int TermType = 1;

    /**
     * Only stores references; nothing is bound until initialize is called.
     */
    public IMForwarController(Context context, ForwardScreen screen) {
        this.context = context;
        this.screen = screen;
        chatDAO = ChatDAO.getInstance();
        app = ECloudApp.i();
    }

    /**
     * bindService is asynchronous, so iCommunicationService stays null for a while after this
     * returns; a send started in that window ends in sendMsgFinsh(1).
     */
    public void initialize(int userid, String username) {
        this.userid = userid;
        this.username = username;
        uploaderHandler = new UploaderHandler();

        Intent i = new Intent(context, CommunicationService.class);
        mServiceConnection = new ChatServiceConnection();
        context.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Chooses a send path by contentType: 0 and 7 are sent again as text through sendTextMessage,
     * which checks the byte length anew; 9 treats content as the cloud-file payload; any other
     * value treats content as a local file path. Example: contentType 1, content "/sdcard/a.png",
     * filesize 0 takes the size and name from that file.
     */
    public void forwardMessage(String chatid, int chattype, int contentType, String content, int filesize, String url) {
        LogHelper.test("forwardMessage---value=" + content + ",chattype=" + chattype
                + ",contentType=" + contentType + ",value=" + content);
        if (contentType == 0 || contentType == 7) {

            sendTextMessage(chatid, chattype, content, 0, 0);

        } else if (contentType == 9) {
            sendCloudFile(chatid, chattype, content, 0);
        } else {
            File file = new File(content);
            // A filesize of 0 means unknown, so it is read from the file. File.length() gives 0
            // for a missing file, and the int cast cuts off sizes above Integer.MAX_VALUE.
            if (filesize == 0) {
                filesize = (int) file.length();
            }
            LogHelper.test("forwardMessage---value=" + content + ", file.getName()=" + file.getName());
            sendMediaFile(chatid, chattype, content, filesize, file.getName(),
                    contentType, 0, 0, url);
        }
    }

    /**
     * Unlike forwardMessage, the attachment name comes from the caller rather than from the path,
     * and every content type goes straight to sendMediaFile.
     */
    public void forwardFile(String chatid, int chattype, int contentType, String content, int filesize, String name,
            String url) {
        LogHelper.test("forwardFile---value=" + content + ",chattype=" + chattype
                + ",contentType=" + contentType + ",value=" + content + ",url=" + url);
        sendMediaFile(chatid, chattype, content, filesize, name,
                contentType, 0, 0, url);
    }

    /**
     * Unregisters before unbinding so the service stops calling mCallback. This expects initialize
     * to have run, because mServiceConnection is passed to unbindService.
     */
    public void destroy() {
        try {
            if (iCommunicationService != null) {
                iCommunicationService.unregisterChatMessage(mCallback);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        context.unbindService(mServiceConnection);
        mServiceConnection = null;

        // Drops any posted callbacks so none run on a torn-down controller.
        if (null != getUserInfoHandler) {
            getUserInfoHandler.removeCallbacksAndMessages(null);
            getUserInfoHandler = null;
        }
    }

    /**
     * Stores the cloud-file payload as type-9 content and saves it both as chat content and as a
     * cloud-file record. Here the message is sent before the broadcast, the reverse of
     * sendTextMessage.
     */
    public void sendCloudFile(String chatid, int chattype, String message, int receipt) {
        LogHelper.test("sendCloudFile-----message=" + message + ",chattype=" + chattype + ",chatid="
                + chatid);
        ChatContentModel model = new ChatContentModel();

        // Treats the server time as seconds and adds the milliseconds elapsed since the app's
        // recorded elapsedRealtime. Example: server 1000, elapsed now 7500 against a recorded 5000
        // gives 1,002,500 ms, so chattime is 1002.
        long time = app.getServerCurrentTime() * 1000L
                + (SystemClock.elapsedRealtime() - app.getElapsedRealtime());

        model.setContenttype(9);

        model.setContent(message);
        model.setChatid(chatid);
        model.setSelfid(userid);
        model.setReadflag(1);
        model.setUsername(username);
        model.setChattime((int) (time / 1000L));
        model.setUserid(userid);
        model.setSendflag(1);
        model.setFromToFlag(2);
        model.setMsgType(0);
        model.setReceipt(receipt);
        // The message id is derived from the same second-resolution chattime and the user id.
        model.setMsgid(getMessageId((int) (time / 1000L)));
        chatDAO.saveChatContent(chattype, model, false);
        LogHelper.test("sendCloudFile--- chatDAO.saveChatFile(model.toChatCloudFileModel());");

        chatDAO.saveChatFile(model.toChatCloudFileModel());

        // The id is read after saveChatContent; nothing is sent or broadcast unless it is
        // positive.
        if (model.getId() > 0) {
            sendMediaMessage(model, chatid, chattype);
            Intent intent = new Intent();

            intent.putExtra("msg_id", model.getId());
            intent.putExtra("chatid", model.getChatid());

            intent.setAction("send_forward_msg");
            context.sendBroadcast(intent);
        }
    }

    /**
     * Does nothing when the service is not bound yet; a RemoteException is only printed.
     */
    public void sendCloudFileNotice(long msgId, String msg) {
        try {
            if (iCommunicationService != null) {
                iCommunicationService.sendCloudFIleNotice(userid, msgId, msg);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送文本消息
     * 
     * @param chatid
     * @param chattype
     * @param message
     * @param msgType
     */
    public void sendTextMessage(String chatid, int chattype, String message, int msgType, int receipt) {
        LogHelper.test("sendTextMessage-----message=" + message + ",msgType=" + msgType + ",chatid="
                + chatid);
        // The limit counts encoded bytes, not characters. With UTF-8, 300 Chinese characters take
        // 900 bytes and so go the long-text path.
        if (message.getBytes().length > 780) {
            sendLongTextMessage(chatid, chattype, message, msgType, receipt);
            return;
        }
        ChatContentModel model = new ChatContentModel();

        long time = app.getServerCurrentTime() * 1000L
                + (SystemClock.elapsedRealtime() - app.getElapsedRealtime());

        model.setChatid(chatid);
        model.setSelfid(userid);
        model.setContenttype(0);
        model.setReadflag(1);
        model.setUsername(username);

        model.setChattime((int) (time / 1000L));
        model.setUserid(userid);
        model.setSendflag(1);
        model.setFromToFlag(2);
        model.setContent(message);
        model.setMsgType(msgType);
        model.setReceipt(receipt);
        model.setMsgid(getMessageId((int) (time / 1000L)));
        chatDAO.saveChatContent(chattype, model, false);

        // Broadcasts first and then sends, so listeners can see the saved row before the service
        // gets the message.
        if (model.getId() > 0) {

            Intent intent = new Intent();

            intent.putExtra("msg_id", model.getId());
            intent.putExtra("chatid", model.getChatid());
            intent.setAction("send_forward_msg");
            context.sendBroadcast(intent);

            LogHelper.test("context.sendBroadcast(intent,IMManager.SEND_FORWARD_MSG)");
            sendMediaMessage(model, chatid, chattype);
        }

    }

    /**
     * 发送多媒体文件
     * 
     * @param chatid
     * @param chattype
     * @param filePath
     * @param fileSize
     * @param fileName
     * @param contentType
     * @param msgType
     * @param url
     */
    public void sendMediaFile(String chatid, int chattype, String filePath, int fileSize, String fileName, int contentType,
            int msgType, int receipt, String url) {
        LogHelper.test("sendMediaFile-----url=" + url + ",contentType=" + contentType + ",chatid="
                + chatid);
        // Type 1 is copied into the per-user, per-chat image folder. The default name ends in
        // ".png", so the extension lookup below finds a dot; a caller-supplied name needs a dot as
        // well.
        if (contentType == 1) {
            if (!ValidUtils.isValid(fileName)) {
                fileName = "image_" + System.currentTimeMillis() / 1000 + ".png";
            }
            String savePath = String.format(FileHelper.ECLOUD_IMAGE, ECloudApp.i().getLoginInfo().getUsercode(),
                    chatid);
            String filefix = fileName.substring(fileName.lastIndexOf("."), fileName.length());
            // Uses the URL as the file's base name when one is known, otherwise a random UUID.
            // Example: url "abc" and fileName "x.jpg" give "abc.jpg".
            String tempfileName = (TextUtils.isEmpty(url) ? UUID.randomUUID().toString() : url) + filefix;

            File originFile = new File(filePath);

            LogHelper.test("filePath=" + filePath + ",fileName" + fileName + ",tempfileName=" + tempfileName + ",url=" + url);
            // A missing source file is not copied, and the model keeps the original path.
            if (originFile.exists()) {
                filePath = FileHelper.copyImageFile(originFile, savePath, tempfileName);
                LogHelper.test("newFilePath=" + filePath);
            }
        }
        LogHelper.test("filePath=" + filePath + ",fileName" + fileName + ",fileSize=" + fileSize + ",url=" + url);
        ChatContentModel model = new ChatContentModel();

        long time = app.getServerCurrentTime() * 1000L
                + (SystemClock.elapsedRealtime() - app.getElapsedRealtime());

        model.setChatid(chatid);
        model.setSelfid(userid);
        model.setContenttype(contentType);
        model.setReadflag(1);
        model.setUsername(username);
        model.setChattime((int) (time / 1000L));
        model.setUserid(userid);
        model.setSendflag(1);
        model.setMsgid(getMessageId((int) (time / 1000L)));
        model.setContent("");
        model.setReceipt(receipt);
        model.setAttachment(filePath);
        model.setAttachmentName(fileName);
        model.setAttachmentUrl(url);
        model.setAttachmentSize(fileSize);
        model.setFromToFlag(2);
        model.setMsgType(msgType);
        chatDAO.saveChatContent(chattype, model, false);

        chatDAO.saveChatFile(model.toChatFileModel());
        if (model.getId() > 0) {
            // Types 3 and 4 without a URL upload with fileType 2, and images without a URL upload
            // with fileType 0. Anything that already has a URL, or any other type, is sent
            // directly. The broadcast below fires in every branch, before any upload finishes.
            if ((contentType == 4 || contentType == 3) && TextUtils.isEmpty(url)) {

                Uploader uploader = new Uploader(model, 2, chatid, chattype);
                uploader.upload();

            } else if (contentType == 1 && TextUtils.isEmpty(url)) {
                Uploader uploader = new Uploader(model, 0, chatid, chattype);
                uploader.upload();
            }

            else {
                sendMediaMessage(model, chatid, chattype);
            }

            Intent intent = new Intent();

            intent.putExtra("msg_id", model.getId());
            intent.putExtra("chatid", model.getChatid());

            intent.setAction("send_forward_msg");
            context.sendBroadcast(intent);
        }

    }

    /**
     * 发送超长文本消息
     * 
     * @param chatid
     * @param chattype
     * @param message
     * @param msgType
     */
    private void sendLongTextMessage(String chatid, int chattype, String message, int msgType, int receipt) {
        LogHelper.test("sendLongTextMessage---chatid=" + chatid + ",message=" + message + ",msgType"
                + msgType);
        // The file name comes from the current millisecond time under ecloud_root. The full text
        // is still kept as the model's content, and the file is what gets uploaded.
        String msgName = System.currentTimeMillis() + ".txt";
        String path = FileHelper.ecloud_root + msgName;
        File file = new File(path);
        FileWriter fwriter = null;
        BufferedWriter bWriter = null;
        try {
            fwriter = new FileWriter(file);
            bWriter = new BufferedWriter(fwriter);
            bWriter.write(message.toString());
            bWriter.flush();

            ChatContentModel model = new ChatContentModel();

            long time = app.getServerCurrentTime() * 1000L
                    + (SystemClock.elapsedRealtime() - app.getElapsedRealtime());

            model.setChatid(chatid);
            model.setSelfid(userid);
            model.setContenttype(7);
            model.setReadflag(1);
            model.setUsername(username);
            model.setChattime((int) (time / 1000L));
            model.setUserid(userid);
            model.setSendflag(1);
            model.setMsgid(getMessageId((int) (time / 1000L)));
            model.setContent(message);
            model.setAttachment(path);
            model.setAttachmentName(msgName);
            // Read after flush, so the length covers everything written.
            model.setAttachmentSize((int) file.length());
            model.setFromToFlag(2);
            model.setMsgType(msgType);
            model.setReceipt(receipt);
            chatDAO.saveChatContent(chattype, model, false);

            if (model.getId() > 0) {
                Uploader uploader = new Uploader(model, 2, chatid, chattype);
                uploader.upload();

                Intent intent = new Intent();

                intent.putExtra("msg_id", model.getId());
                intent.putExtra("chatid", model.getChatid());

                intent.setAction("send_forward_msg");
                context.sendBroadcast(intent);
            }
        } catch (IOException e1) {
            e1.printStackTrace();
            screen.sendMsgFinsh(1);
        } finally {
            try {
                if (null != fwriter) {
                    fwriter.close();
                }
                if (bWriter != null) {
                    bWriter.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 发送粘贴图片
     * 
     * @param chatid
     * @param chattype
     * @param filePath
     * @param fileSize
     * @param fileName
     * @param contentType
     * @param url
     * @param msgType
     */
    public void sendPasteImage(String chatid, int chattype, String filePath, int fileSize, String fileName, int contentType,
            String url, int msgType, int receipt) {

        String savePath = String.format(FileHelper.ECLOUD_IMAGE, ECloudApp.i().getLoginInfo().getUsercode(),
                chatid);
        String filefix = fileName.substring(fileName.lastIndexOf("."), fileName.length());
        String tempfileName = url + filefix;

        File originFile = new File(filePath);

        LogHelper.test("filePath=" + filePath + ",fileName" + fileName + ",tempfileName=" + tempfileName + ",url=" + url);
        if (originFile.exists()) {
            filePath = FileHelper.copyImageFile(originFile, savePath, tempfileName);
            LogHelper.test("newFilePath=" + filePath);
        }
        ChatContentModel model = new ChatContentModel();

        long t = app.getServerCurrentTime() * 1000L
                + (SystemClock.elapsedRealtime() - app.getElapsedRealtime());

        model.setChatid(chatid);
        model.setSelfid(userid);
        model.setContenttype(contentType);
        model.setReadflag(1);
        model.setUsername(username);
        model.setChattime((int) (t / 1000L));
        model.setUserid(userid);
        model.setSendflag(1);
        model.setMsgid(getMessageId((int) (t / 1000L)));
        model.setContent("");
        model.setAttachmentUrl(url);
        model.setAttachment(filePath);
        model.setAttachmentName(fileName);
        model.setAttachmentSize(fileSize);
        model.setFromToFlag(2);
        model.setMsgType(msgType);
        model.setReceipt(receipt);
        chatDAO.saveChatContent(chattype, model, false);

        if (model.getId() > 0) {
            sendMediaMessage(model, chatid, chattype);
        }

    }

    /**
     * Called after saving, or after an upload succeeds. The outcome arrives later through
     * mCallback.onMessageSent or onSendFail, not from this call.
     */
    public void sendMediaMessage(ChatContentModel model, String chatid, int chattype) {
        int chattime = model.getChattime();
        // A model with no chattime gets the current server-adjusted time, and that time is saved
        // back so the stored row matches what is sent.
        if (chattime == 0) {
            long time = app.getServerCurrentTime() * 1000L
                    + (SystemClock.elapsedRealtime() - app.getElapsedRealtime());

            chattime = (int) (time / 1000L);
            chatDAO.updateSendTime(model.getId(), chattime);
            model.setChattime(chattime);
        }
        String filename = model.getAttachmentName();
        String content;
        // A model from sendLongTextMessage holds more than 780 bytes of content, enough for the
        // 15-character cut below.
        if (model.getContenttype() == 7) {
            // long text messages only carry their first 15 characters
            content = model.getContent().substring(0, 15);
        } else {
            content = model.getContent();
        }
        String url = model.getAttachmentUrl();
        int size = model.getAttachmentSize();

        // The model stays saved with sendflag 1, and the screen is told that sending failed.
        if (iCommunicationService == null) {
            screen.sendMsgFinsh(1);
            return;
        }

        try {
            // The model's row id, message id, receipt flag and message type go to the service,
            // which reports back through mCallback.
            iCommunicationService.sendFileMessageWithReceipt(model.getId(), chatid, model.getMsgid(), model.getContenttype(),
                    content, chattime, chattype, filename, url, size, model.getMsgType(), model.getReceipt(), 0);
        } catch (RemoteException e) {
            LogHelper.test(" iCommunicationService.sendFileMessageWithReceipt---RemoteException");
            e.printStackTrace();
        }
    }

    /**
     * Delegates to StringUtil, combining the second-resolution time with this user's id.
     */
    private long getMessageId(int chattime) {
        return StringUtil.getMessageId(chattime, userid);
    }

    /**
     * Static, and created on the thread that calls initialize; handleMessage keeps the model of
     * the latest message in its field.
     */
    static class UploaderHandler extends Handler {
        private ChatContentModel model;

        @Override
        public void handleMessage(Message msg) {
            model = (ChatContentModel) msg.obj;
            model.getContenttype();
            int what = msg.what;
        }
    }

    /**
     * Uploads one model's attachment. fileType is passed to FileUploader: 0 for images, and 2 for
     * types 3 and 4 and for long text.
     */
    private class Uploader {
        private ChatContentModel model;
        private int fileType = 1;
        private String chatid;
        private int chattype;

        public Uploader(ChatContentModel model, int fileType, String chatid, int chattype) {
            this.model = model;
            this.fileType = fileType;
            this.chatid = chatid;
            this.chattype = chattype;
        }

        public void upload() {
            // The listener turns upload events into messages for uploaderHandler. On success, the
            // response is stored as the attachment URL before sendMediaMessage, so the service
            // receives the uploaded URL.
            FileUploader fileupload = new FileUploader(new FileUploader.UploadListener() {

                @Override
                public void onTransferred(int num) {
                    Message msg = uploaderHandler.obtainMessage(0, num, num);
                    msg.obj = model;
                    uploaderHandler.sendMessage(msg);

                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onSuccess(String response) {

                    model.setAttachmentUrl(response);
                    sendMediaMessage(model, chatid, chattype);
                    Message msg = uploaderHandler.obtainMessage();
                    msg.obj = model;
                    msg.what = 2;
                    uploaderHandler.sendMessage(msg);

                    // the temporary file of a long text message is no longer needed once uploaded
                    if (model.getContenttype() == 7) {
                        File file = new File(model.getAttachment());
                        if (file.exists()) {
                            file.delete();
                        }

                    }
                }

                // Only posts what 1; nothing is reported to the screen from here.
                @Override
                public void onError() {
                    Message msg = uploaderHandler.obtainMessage();
                    msg.obj = model;
                    msg.what = 1;
                    uploaderHandler.sendMessage(msg);
                }
            }, fileType, context);
            // A type-4 model that already has a URL uploads with "filetype" and "url" parameters;
            // every other model uploads with no parameters.
            if ((model.getContenttype() == 4) && (model.getAttachmentUrl() != null)
                    && model.getAttachmentUrl().length() > 0) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("filetype", model.getContenttype() + "");
                params.put("url", model.getAttachmentUrl());
                fileupload.upload(params, model.getAttachment());
            } else {
                fileupload.upload(null, model.getAttachment());
            }
        }
    }

    // 聊天服务连接
    private final class ChatServiceConnection implements ServiceConnection {
        /**
         * After the service goes away, unregisters the callback and unbinds. The broad catch also
         * covers failures from the lost binder.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            try {
                iCommunicationService.unregisterChatMessage(mCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
            context.unbindService(mServiceConnection);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                iCommunicationService = ICommunicationService.Stub.asInterface(service);
                iCommunicationService.registerChatMessage(mCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only onMessageSent and onSendFail act: both pass a result to screen.sendMsgFinsh, with 1
     * used for failure. Binder callbacks run on a binder thread, not the main thread.
     */
    private IChatMessageCallback.Stub mCallback = new IChatMessageCallback.Stub() {

        @Override
        public void onMessageSent(int result, int localmsgid) throws RemoteException {
            screen.sendMsgFinsh(result);
            LogHelper.test("onMessageSent-----发送完成--result=" + result);
        }

        @Override
        public void onMessageReceive(int id, String chatid) throws RemoteException {

        }

        @Override
        public void onNewMessageArrive() throws RemoteException {

        }

        @Override
        public void onSendFail() throws RemoteException {
            LogHelper.test("onSendFail-----发送消息失败");
            screen.sendMsgFinsh(1);
        }

        @Override
        public void onGroupUpdate(String groupid, String groupName) throws RemoteException {

        }

        @Override
        public void onGroupQuit(int quitmode) throws RemoteException {

        }

        @Override
        public void onUserStatusChange(Map users) throws RemoteException {
        }

        @Override
        public void onMessageReadNotice(int senderid, int recverid, long msgid) throws RemoteException {

        }
    };

    /**
     * Cleared and set to null in destroy, so it must not be used after that.
     */
    public Handler getUserInfoHandler = new Handler();

    /**
     * Shows a dialog with no title or text that is not indeterminate and can be cancelled. Each
     * call replaces the field without dismissing an earlier dialog.
     */
    public void showProgressDialog() {
        progressDialog = ProgressDialog.show(context, null, "", false, true);
    }

    /**
     * Dismisses only the most recently shown dialog, and only when ValidUtils.isValid accepts it.
     */
    public void dismissProgressDialog() {
        if (ValidUtils.isValid(progressDialog)) {
            progressDialog.dismiss();
        }

    }

}
