/*
 * Drives a screen of saved (favorited) chat items and sends or forwards chat messages through a
 * bound communication service. initialize starts a LoadCollectionChatContent worker and binds
 * CommunicationService. Once the service connects, it is given mCallback, whose send results
 * dismiss the progress dialog and show toasts, and whose receive events queue a reload. Page
 * requests from loadChatContent go through the worker, which calls loadComplete to store the next
 * page index and hand the results to the screen. Outgoing messages are saved through ChatDAO first
 * to get a local id, then passed to the service directly or uploaded first and sent on success.
 * initialize must come before the other calls, and destroy unregisters, unbinds and stops the
 * worker.
 */
package com.evlenor.ecloud.im.collection;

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
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.im.collection.bean.ChatFavoriteModel;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.service.aidl.IChatMessageCallback;
import com.evlenor.ecloud.service.aidl.ICommunicationService;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.FileUploader;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.StringUtil;
import com.evlenor.ecloud.utils.ValidUtils;
import com.rennorex.ecloud.utils.T;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IMChatCollectionController implements LoadCollectionChatContent.LoadCollectionMessageLisenter {
    private Context context;

    private ProgressDialog progressDialog;

    private static int msgseq = 0;
    private ECloudApp app;

    /**
     * Set by initialize; used as both sender and self id on every outgoing record and as an input
     * to getMessageId.
     */
    private int userid;
    private String username;

    private String usercode;
    private Object chatid;


    private ChatDAO chatDAO;

    /**
     * Page index attached to every loadChatContent request. loadComplete overwrites it with the
     * worker's next index, so repeated loads walk forward, and resetCurrentPage returns it to 0.
     */
    private int currentPage = 0;

    private ChatCollectionScreen screen;

    private LoadCollectionChatContent loadCollectionContent;

    /**
     * One HistoryModel reused for every loadChatContent request. The queue stores this same
     * reference, so changing a field before the worker takes the request also changes the queued
     * request.
     */
    private LoadCollectionChatContent.HistoryModel model;

    /**
     * Null until CollectionServiceConnection.onServiceConnected runs. sendMediaMessage and
     * sendCollectionMod call it directly, so they need the binding to have completed.
     */
    private ICommunicationService iCommunicationService;
    private int TermType = 1;
    private CollectionServiceConnection mServiceConnection;

    public IMChatCollectionController(Context context, ChatCollectionScreen screen) {
        this.context = context;
        this.screen = screen;

    }

    private IChatMessageCallback.Stub mCallback = new IChatMessageCallback.Stub() {
        public void onNewMessageArrive() throws RemoteException {
        }

        public void onGroupUpdate(String groupid, String groupname)
                throws RemoteException {

        }

        // Result 0 shows the sent toast and 8 shows the failure toast; any other result only
        // dismisses the dialog.
        public void onMessageSent(int result, int localmsgid) throws RemoteException {
            dismissProgressDialog();
            LogHelper.test("onMessageSent-----发送完成--result=" + result);
            if (result == 0) {
                T.show(context, "已发送", 1);
            } else if (result == 8) {
                T.show(context, "发送失败", 1);
            }
        }

        @Override
        public void onMessageReceive(int id, String chatid) throws RemoteException {
            // A new incoming message queues a reload of page 0 with type 10, but only while the
            // loader thread is alive. A separate HistoryModel is queued, so the shared model field
            // used by loadChatContent is left untouched.
            if (loadCollectionContent != null && loadCollectionContent.isRunning()) {
                LoadCollectionChatContent.HistoryModel incoming = loadCollectionContent.new HistoryModel();
                incoming.type = 10;
                incoming.currentPage = 0;
                loadCollectionContent.notifyContentLoad(incoming);
            }
        }

        @Override
        public void onSendFail() throws RemoteException {
            dismissProgressDialog();
            T.show(context, "发送失败", 1);
        }

        @Override
        public void onGroupQuit(int type) throws RemoteException {

        }

        @Override
        public void onUserStatusChange(Map arg0) throws RemoteException {

        }

        @Override
        public void onMessageReadNotice(int senderid, int recverid, long msgid) throws RemoteException {

        }

    };

    /**
     * Must be called before any load or send. The service binding set up here completes
     * asynchronously, so iCommunicationService is still null when this returns.
     */
    public void initialize(int userid, String usercode) {
        this.userid = userid;
        this.usercode = usercode;
        this.chatDAO = ChatDAO.getInstance();

        loadCollectionContent = new LoadCollectionChatContent(userid, this);
        loadCollectionContent.start();
        app = ECloudApp.getInstance();
        // HistoryModel is a non-static inner class of the loader, so it can only be created after
        // loadCollectionContent exists.
        model = loadCollectionContent.new HistoryModel();

        this.username = ECloudApp.getInstance().getLoginInfo().getUsername();

        // Handler's no-argument constructor attaches to the calling thread's Looper, so initialize
        // must run on a thread that has one, such as the main thread.
        this.uploaderHandler = new UploaderHandler();


        Intent myIntent = new Intent(context, CommunicationService.class);
        mServiceConnection = new CollectionServiceConnection();
        context.bindService(myIntent, mServiceConnection, Context.BIND_AUTO_CREATE);


    }


    /**
     * Unregistering comes before unbinding so the service stops calling mCallback while the binder
     * is still usable. stopLoad then lets the worker leave its loop, though a request it has
     * already taken still finishes and reports.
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

        loadCollectionContent.stopLoad();
    }

    /**
     * For type 1, the filter label picks the model type: text gives 0, picture 1, audio 2 and file
     * 4. The image-text label, or a label that matches nothing, keeps the previous type. Type 6
     * keeps the type as well, and any other value forces 10. For example, ("abc", picture label,
     * 1) queues type 1, query "abc", page currentPage. querySearch must be non-null when type is
     * 1.
     */
    public void loadChatContent(String searchContent, String querySearch, int type) {
        if (type == 1) {
            if (querySearch.equals(ECloudApp.getInstance().getResources().getString(R.string.text_collection))) {
                model.type = 0;
            } else if (querySearch.equals(ECloudApp.getInstance().getResources().getString(R.string.picture_collection))) {
                model.type = 1;
            } else if (querySearch.equals(ECloudApp.getInstance().getResources().getString(R.string.audio_collection))) {
                model.type = 2;
            } else if (querySearch.equals(ECloudApp.getInstance().getResources().getString(R.string.image_text))) {
                // image-text filter leaves the type unchanged
            } else if (querySearch.equals(ECloudApp.getInstance().getResources().getString(R.string.file_collection))) {
                model.type = 4;
            }
            model.queryParam = searchContent;
            model.currentPage = currentPage;
        } else if (type == 6) {
            model.queryParam = searchContent;
            model.currentPage = currentPage;
        } else {
            model.type = 10;
            model.queryParam = searchContent;
            model.currentPage = currentPage;
        }
        loadCollectionContent.notifyContentLoad(model);
    }

    /**
     * Call this before starting a new search, so the next request asks for page 0 instead of
     * continuing from the index stored by loadComplete.
     */
    public void resetCurrentPage() {
        currentPage = 0;
    }

    @Override
    public void loadComplete(int totalPage, int currentPage, ArrayList<ChatFavoriteModel> resultList) {
        // Runs on the loader thread, not on the UI thread.
        this.currentPage = currentPage;
        // The currentPage received here is the worker's index, already incremented when a page was
        // loaded. Requesting page 0 of 250 items returns total 3 and index 1, so the following
        // loadChatContent asks for page 1.
        screen.loadComplete(totalPage, currentPage, resultList);
    }


    /**
     * Copies each item's message id into an array in list order and sends a single notice carrying
     * the count and the ids. An empty list sends count 0 and an empty array, and a RemoteException
     * is only printed.
     */
    void sendCollectionMod(List<ChatFavoriteModel> deleteListData) {
        long[] msgids = new long[deleteListData.size()];
        for (int i = 0; i < deleteListData.size(); i++) {
            msgids[i] = deleteListData.get(i).getMsg_id();
        }
        try {
            iCommunicationService.collectionModNotice("", 0, 3, 0, 0, "", 0, 0, 0, "", "", deleteListData.size(), msgids);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resends by content type. Types 0 and 7 go out as text, where sendTextMessage picks the
     * long-text path again by byte length. Type 9 is a cloud-file reference with value as its
     * content. Any other type treats value as a local file path.
     */
    public void forwardMessage(String chatid, int chattype,
                               int contentType, String value, int filesize, String url) {
        LogHelper.test("forwardMessage---" +
                "value=" + value + ",chattype=" + chattype + ",contentType=" + contentType + ",value=" + value);
        if (contentType == 0 || contentType == 7)
            sendTextMessage(chatid, chattype, value, 0, 0);
        else if (contentType == 9) {
            sendCloudFile(chatid, chattype, value, 0);
        } else {
            File file = new File(value);
            if (filesize == 0) {
                // File.length() returns 0 for a missing file, and the int cast truncates sizes of
                // 2 GB and above.
                filesize = (int) file.length();
            }
            LogHelper.test("forwardMessage---" +
                    "value=" + value + ", file.getName()=" + file.getName());
            sendMediaFile(chatid, chattype, value, filesize, file.getName(), contentType, 0, 0, url);
        }

    }

    /**
     * With a non-empty url, types 1, 3 and 4 skip uploading in sendMediaFile and are sent straight
     * away.
     */
    public void forwardFile(String chatid, int chattype, int contentType, String value,
                            final int filesize, String name, String url) {
        LogHelper.test("forwardFile---" +
                "value=" + value + ",chattype=" + chattype + ",contentType=" + contentType + ",value=" + value + ",url=" + url);
        sendMediaFile(chatid, chattype, value, filesize, name, contentType, 0, 0, url);
    }

    /**
     * Builds a type 9 record whose content is the message and stores both a chat-content row and a
     * cloud-file row. It sends only if saving gave the model a positive id.
     */
    public void sendCloudFile(String chatid, int chattype, String message, int receipt) {
        LogHelper.test("sendCloudFile-----message=" + message + ",chattype=" + chattype + ",chatid=" + chatid);
        ChatContentModel model = new ChatContentModel();
        // getServerCurrentTime is scaled to milliseconds and the milliseconds elapsed since the
        // app's stored elapsedRealtime are added. For example, 1000 s plus 2500 ms gives 1,002,500
        // ms, and chattime becomes 1002.
        long _chattime = (app.getServerCurrentTime() * 1000L) + (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
        model.setContenttype(9);
        model.setContent(message);
        model.setChatid(chatid);
        model.setSelfid(userid);
        model.setReadflag(1);
        model.setUsername(username);
        model.setChattime((int) (_chattime / 1000));
        model.setUserid(userid);
        model.setSendflag(1);
        model.setFromToFlag(2);
        model.setMsgType(0);
        model.setReceipt(receipt);
        model.setMsgid(getMessageId((int) (_chattime / 1000)));
        // The id check below relies on saveChatContent setting the generated id on the model.
        chatDAO.saveChatContent(chattype, model, false);

        LogHelper.test("sendCloudFile--- chatDAO.saveChatFile(model.toChatCloudFileModel());");
        chatDAO.saveChatFile(model.toChatCloudFileModel());

        if (model.getId() > 0) {
            sendMediaMessage(model, chatid, chattype);
        }
    }

    public void sendTextMessage(String chatid, int chattype, String message, int msgType, int receipt) {
        LogHelper.test("sendTextMessage-----message=" + message + ",msgType=" + msgType + ",chatid=" + chatid);
        // The limit is in bytes of the platform default charset (UTF-8 on Android), not
        // characters. For example, 300 CJK characters take 900 bytes and go down the long-text
        // path as type 7.
        if (message.getBytes().length > 780) {
            sendLongTextMessage(chatid, chattype, message, msgType, receipt);
        } else {
            ChatContentModel model = new ChatContentModel();
            long _chattime = (app.getServerCurrentTime() * 1000L) + (SystemClock.elapsedRealtime() - app.getElapsedRealtime());

            model.setChatid(chatid);
            model.setSelfid(userid);
            model.setContenttype(0);
            model.setReadflag(1);
            model.setUsername(username);
            model.setChattime((int) (_chattime / 1000));
            model.setUserid(userid);
            model.setSendflag(1);
            model.setFromToFlag(2);
            model.setContent(message);
            model.setMsgType(msgType);
            model.setReceipt(receipt);
            model.setMsgid(getMessageId((int) (_chattime / 1000)));
            chatDAO.saveChatContent(chattype, model, false);
            if (model.getId() > 0) {
                sendMediaMessage(model, chatid, chattype);
            }
        }


    }

    /**
     * An image (type 1) is first copied into the user's per-chat image folder under the url, or a
     * random UUID, plus its original extension. The record is then saved. Types 3 and 4, and
     * images, are sent directly when a url already exists, and otherwise uploaded first (fileType
     * 2 for 3 and 4, 0 for images). Every other type is sent directly.
     */
    public void sendMediaFile(String chatid, int chattype, String filePath, int fileSize, String fileName, int contentType, int msgType, int receipt, String url) {
        LogHelper.test("sendMediaFile-----url=" + url + ",contentType=" + contentType + ",chatid=" + chatid);
        String newFilePath = filePath;
        if (contentType == 1) {
            String savePath = String.format(FileHelper.ECLOUD_IMAGE, ECloudApp.getInstance().getLoginInfo()
                    .getUsercode(), chatid);
            // fileName must contain a dot: lastIndexOf returns -1 otherwise and substring throws.
            // For example, "photo.jpg" yields ".jpg".
            String filefix = fileName.substring(fileName.lastIndexOf("."), fileName.length());
            String tempfileName = (TextUtils.isEmpty(url) ? UUID.randomUUID().toString() : url) + filefix;
            File originFile = new File(filePath);
            LogHelper.test("filePath=" + filePath + ",fileName" + fileName + ",tempfileName=" + tempfileName + ",url=" + url);
            // If the source file is missing, the attachment keeps the original filePath.
            if (originFile.exists()) {
                newFilePath = FileHelper.copyImageFile(originFile, savePath, tempfileName);
                LogHelper.test("newFilePath=" + newFilePath);
            }
        }
        LogHelper.test("filePath=" + newFilePath + ",fileName" + fileName + ",fileSize=" + fileSize + ",url=" + url);
        ChatContentModel model = new ChatContentModel();
        long _chattime = (app.getServerCurrentTime() * 1000L) + (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
        model.setChatid(chatid);
        model.setSelfid(userid);
        model.setContenttype(contentType);
        model.setReadflag(1);
        model.setUsername(username);
        model.setChattime((int) (_chattime / 1000));
        model.setUserid(userid);
        model.setSendflag(1);
        model.setMsgid(getMessageId((int) (_chattime / 1000)));
        // Content stays empty; the file travels in the attachment fields.
        model.setContent("");
        model.setReceipt(receipt);
        model.setAttachment(newFilePath);
        model.setAttachmentName(fileName);
        model.setAttachmentUrl(url);
        model.setAttachmentSize(fileSize);
        model.setFromToFlag(2);
        model.setMsgType(msgType);
        chatDAO.saveChatContent(chattype, model, false);
        chatDAO.saveChatFile(model.toChatFileModel());
        if (model.getId() > 0) {
            if ((contentType == 4 || contentType == 3) && !TextUtils.isEmpty(url)) {
                sendMediaMessage(model, chatid, chattype);
            } else if ((contentType == 4 || contentType == 3)) {
                new Uploader(model, 2, chatid, chattype).upload();
            } else if (contentType == 1 && !TextUtils.isEmpty(url)) {
                sendMediaMessage(model, chatid, chattype);
            } else if (contentType == 1 && TextUtils.isEmpty(url)) {
                new Uploader(model, 0, chatid, chattype).upload();
            } else {
                sendMediaMessage(model, chatid, chattype);
            }
        }
    }

    /**
     * Writes the text to a .txt file under ecloud_root, named by the current millisecond, and
     * saves a type 7 record with the full text as content and the file as its attachment. An
     * IOException dismisses the dialog and shows the failure toast without saving a record.
     */
    private void sendLongTextMessage(String chatid, int chattype,
                                     String message, int msgType, int receipt) {
        LogHelper.test("chatid=" + chatid + ",message=" + message + ",msgType" + msgType);
        String msgName = System.currentTimeMillis() + ".txt";
        String path = FileHelper.ecloud_root + msgName;

        File file = new File(path);
        FileWriter fileWriter = null;
        BufferedWriter bWriter = null;
        try {
            fileWriter = new FileWriter(file);
            bWriter = new BufferedWriter(fileWriter);
            bWriter.write(message.toString());
            // Flushing before file.length() below makes the recorded size include the buffered
            // characters.
            bWriter.flush();

            ChatContentModel model = new ChatContentModel();
            long _chattime = (app.getServerCurrentTime() * 1000L) + (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
            model.setChatid(chatid);
            model.setSelfid(userid);
            model.setContenttype(7);
            model.setReadflag(1);
            model.setUsername(username);
            model.setChattime((int) (_chattime / 1000));
            model.setUserid(userid);
            model.setSendflag(1);
            model.setMsgid(getMessageId((int) (_chattime / 1000)));
            model.setContent(message);
            model.setAttachment(path);
            model.setAttachmentName(msgName);
            model.setAttachmentSize((int) file.length());
            model.setFromToFlag(2);
            model.setMsgType(msgType);
            model.setReceipt(receipt);

            chatDAO.saveChatContent(chattype, model, false);
            if (model.getId() > 0) {
                sendMediaMessage(model, chatid, chattype);
            }

        } catch (IOException e) {
            e.printStackTrace();
            dismissProgressDialog();
            T.show(context, "发送失败", 1);
        } finally {
            try {
                if (fileWriter != null) {
                    fileWriter.close();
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
     * A record with chattime 0 is stamped with the current estimated server time, and that time is
     * persisted before sending.
     */
    public void sendMediaMessage(ChatContentModel model, String chatid, int chattype) {
        int chattime = model.getChattime();
        if (chattime == 0) {
            long _chattime = (app.getServerCurrentTime() * 1000L) + (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
            chattime = (int) (_chattime / 1000);
            chatDAO.updateSendTime(model.getId(), chattime);
            model.setChattime(chattime);
        }
        String filename = model.getAttachmentName();
        String url = model.getAttachmentUrl();
        int size = model.getAttachmentSize();
        String content = null;
        if (model.getContenttype() == 7) {
            // Type 7 sends only the first 15 characters as a preview. Those exist because the long
            // path needs more than 780 bytes, which is at least 195 characters even at 4 bytes
            // each.
            content = model.getContent().substring(0, 15);
        } else {
            content = model.getContent();
        }
        try {
            iCommunicationService.sendFileMessageWithReceipt(model.getId(), chatid, model.getMsgid(), model.getContenttype(),
                    content, chattime, chattype, filename, url, size,
                    model.getMsgType(), model.getReceipt(), 0);
        } catch (RemoteException e) {
            LogHelper.test(" iCommunicationService.sendFileMessageWithReceipt---RemoteException");
            e.printStackTrace();
            // Stores send status 2 for this row so the database reflects that the send did not go
            // through.
            chatDAO.updateSendStatus(String.valueOf(model.getId()), 2);
            dismissProgressDialog();
            T.show(context, "发送失败", 1);
        }
    }

    private long getMessageId(int chattime) {
        return StringUtil.getMessageId(chattime, userid);
    }

    private UploaderHandler uploaderHandler;

    /**
     * Receives upload events posted by Uploader, each carrying the model in obj: what 0 with the
     * transferred count in arg1 and arg2, what 2 after success and what 1 after an error.
     */
    static class UploaderHandler extends Handler {
        private ChatContentModel model;

        @Override
        public void handleMessage(Message msg) {
            model = (ChatContentModel) msg.obj;
            int contentType = model.getContenttype();
            int type = msg.what;
        }
    }

    /**
     * Uploads one model's attachment through FileUploader. On success it stores the returned url
     * and sends the message.
     */
    private class Uploader {
        private final ChatContentModel model;
        private String chatid;
        private int chattype;


        public Uploader(ChatContentModel model, int fileType, String chatid, int chattype) {
            this.model = model;
            this.fileType = fileType;
            this.chatid = chatid;
            this.chattype = chattype;
        }

        public void upload() {

            FileUploader fileupload = new FileUploader(new FileUploader.UploadListener() {

                public void onTransferred(int num) {
                    Message message = uploaderHandler.obtainMessage(0, num, num);
                    message.obj = model;
                    uploaderHandler.sendMessage(message);
                }


                public void onCancel() {

                }


                public void onSuccess(String result) {
                    // The url must be set before sendMediaMessage, which reads it from the model.
                    model.setAttachmentUrl(result);
                    sendMediaMessage(model, chatid, chattype);
                    Message message = uploaderHandler.obtainMessage();
                    message.obj = model;
                    message.what = 2;
                    uploaderHandler.sendMessage(message);
                    // For long-text records, the local text file is deleted once it has been
                    // uploaded.
                    if (model.getContenttype() == 7) {
                        File file = new File(model.getAttachment());
                        if (file.exists())
                            file.delete();
                    }
                }


                public void onError() {
                    Message message = uploaderHandler.obtainMessage();
                    message.obj = model;
                    message.what = 1;
                    uploaderHandler.sendMessage(message);

                }
            }, fileType, context);

            // A type 4 record that already has a url also passes filetype and url as extra
            // parameters; everything else uploads with no parameters.
            if (model.getContenttype() == 4
                    && null != model.getAttachmentUrl()
                    && model.getAttachmentUrl().length() > 0) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("filetype", "" + model.getContenttype());
                map.put("url", model.getAttachmentUrl());
                fileupload.upload(map,
                        model.getAttachment());
            } else {
                fileupload.upload(null, model.getAttachment());
            }

        }

        /**
         * Field initializers run before the constructor body, so the constructor's fileType always
         * replaces this 1.
         */
        private int fileType = 1;
    }


    /**
     * The dialog can be cancelled by the user, and the stored reference is what the send callbacks
     * later dismiss.
     */
    public void showProgressDialog() {
        progressDialog = ProgressDialog.show(context, null, "", false, true);
    }

    public void dismissProgressDialog() {
        if (ValidUtils.isValid(progressDialog)) {
            progressDialog.dismiss();
        }
    }

    /**
     * On connect it stores the proxy and registers mCallback. On disconnect it unregisters and
     * unbinds mServiceConnection.
     */
    private final class ChatServiceConnection implements ServiceConnection {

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
                iCommunicationService = ICommunicationService.Stub
                        .asInterface(service);
                iCommunicationService.registerChatMessage(mCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The connection that initialize binds. It stores the service proxy and registers mCallback so
     * send results and incoming messages reach this controller.
     */
    private final class CollectionServiceConnection implements ServiceConnection {

        public void onServiceConnected(ComponentName className, IBinder service) {
            iCommunicationService = ICommunicationService.Stub.asInterface(service);
            try {
                iCommunicationService.registerChatMessage(mCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            try {
                iCommunicationService.unregisterChatMessage(mCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

}
