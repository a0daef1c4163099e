package com.evlenor.ecloud.im.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.ImageViewActivity;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.component.ChatInputEditText;
import com.evlenor.ecloud.component.ChatRelativeLayout;
import com.evlenor.ecloud.component.PullToRefreshListView;
import com.evlenor.ecloud.controller.IMChatController;
import com.evlenor.ecloud.expand.ExpandConfig;
import com.evlenor.ecloud.expand.platform.PlatformModel;
import com.evlenor.ecloud.expand.platformlink.PlatformLinksConfig;
import com.evlenor.ecloud.expand.platformlink.PlatformLinksModel;
import com.evlenor.ecloud.function.FunctionModel;
import com.evlenor.ecloud.function.groupmanagement.bean.AuditConfirmationBean;
import com.evlenor.ecloud.function.groupmanagement.bean.InviteGroupBean;
import com.evlenor.ecloud.function.groupmanagement.bean.JoinGroupBean;
import com.evlenor.ecloud.function.groupmanagement.model.GroupAuditModel;
import com.evlenor.ecloud.im.activity.adapter.ChatContentAdapter;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.service.ChatRecordLongVoice;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.expand.TDPlatformContent;
import com.evlenor.ecloud.ui.ChatScreen;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.SensitiveWordRegexp;
import com.evlenor.ecloud.utils.ValidUtils;
import com.google.gson.Gson;
import com.rennorex.ecloud.utils.T;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends BaseActivity implements ChatScreen,
        ChatContentAdapter.IMessageSendCallBack,
        View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, ViewPager.OnPageChangeListener,
        PullToRefreshListView.OnRefreshListener, ChatInputEditText.IPasteMimeFileSend,
        ChatRecordLongVoice.SendVoiceCallback {
    private String chatid;
    private int plattype;//联系人type
    private ProgressDialog progressDialog;
    private List<ChatContentModel> chatListData;
    private ChatContentModel groupModel;
    private View view_more_option;//长按消息页面的布局
    private ChatContentAdapter chatListAdapter;//聊天列表适配器
    private boolean isShowBottomMenu;//是否底部显示
    private boolean isOperating;// 是否正在进行操作
    private JoinGroupBean joinGroupBean;
    private Gson gson;
    private int positionCash;//缓存position
    private String action;
    private GroupAuditModel mViewModel;
    private Handler albumUpdateHandler;
    private InviteGroupBean inviteGroupBean;
    private String msgId;
    private boolean isChatDeletePopupWindow;//聊天页面的长按弹出布局是否点击确定
    private ChatRelativeLayout chatBottomLayout;
    IMChatController controller;
    private int revokNum;//撤回次数
    private String pasteimageurl;
    private String pasteimagepath;
    private long send_log_time;
    private int msgType;
    private int receipt;

    @Override
    public void onLongClick(String order, int position) {
        // The position must index the current list. An out-of-range value, including one from a
        // list that has since shrunk, is ignored.
        if (position < 0 || position > chatListData.size() - 1)
            return;
        final ChatContentModel model = chatListData.get(position);
        //多选
        if (getResources().getString(R.string.dialog_more_item).equals(order)) {
            isShowBottomMenu = false;
            chatListAdapter.stopVoicePlayWhenVoiceRecorder();
            isShowBottomMenu = true;
            isChatDeletePopupWindow = true;
            // Entering multi-select clears any earlier selection, shows the checkboxes, hides the
            // input bar and turns the back button into Cancel.
            view_more_option.setVisibility(View.VISIBLE);
            chatListAdapter.removeAllItemAndMsgIdData();
            chatListAdapter.setCheckBoxState(1);
            hiddenFunctionButton();
            disableForDeleted();
            setBackButtonText(getResources().getString(R.string.cancel));
        } else if (getResources().getString(R.string.copy).equals(order)) {
            try {
                //复制
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    LogHelper.test("SDK_INT >= 11----model.getContenttype()=" + model.getContenttype());
                    ClipboardManager cm = (ClipboardManager)
                            getSystemService(Context.CLIPBOARD_SERVICE);
                    if (model.getContenttype() == 1) {
                        LogHelper.test("model.getContenttype() == ConstantModel.MessageType.IMAGE");
                        // The remote url and local path are also kept in fields, because the
                        // clipboard holds only the path.
                        pasteimageurl = model.getAttachmentUrl();
                        pasteimagepath = model.getAttachment();
                        ClipData clip = ClipData.newPlainText("copy-image", model.getAttachment());
                        cm.setPrimaryClip(clip);
                    } else if (model.getContenttype() == 3) {
                        pasteimageurl = model.getAttachmentUrl();
                        pasteimagepath = model.getAttachment();
                        ClipData clip = ClipData.newPlainText("copy-video", model.getAttachment());
                        cm.setPrimaryClip(clip);
                    } else if (model.getContenttype() == 2) {
                        pasteimageurl = model.getAttachmentUrl();
                        pasteimagepath = model.getAttachment();
                        // Audio copies carry "path;size", so both values travel in a single
                        // string.
                        ClipData clip = ClipData.newPlainText("copy-audio", model.getAttachment() + ";" + model.getAttachmentSize());
                        cm.setPrimaryClip(clip);
                    } else {
                        // Text goes through SensitiveWordRegexp.findSensitiveWord, and its result
                        // is copied rather than the raw content.
                        String content = SensitiveWordRegexp.findSensitiveWord(model.getContent());
                        ClipData clip = ClipData.newPlainText("Text", content);
                        cm.setPrimaryClip(clip);
                    }
                } else {
                    // The legacy clipboard stores plain text only, so media kinds are marked with
                    // an "ecloud-copy-" prefix on the path instead of a label.
                    android.text.ClipboardManager cm = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if (model.getContenttype() == 1) {
                        pasteimageurl = model.getAttachmentUrl();
                        pasteimagepath = model.getAttachment();
                        cm.setText("ecloud-copy-image:" + model.getAttachment());
                    } else if (model.getContenttype() == 3) {
                        pasteimageurl = model.getAttachmentUrl();
                        pasteimagepath = model.getAttachment();
                        cm.setText("ecloud-copy-video:" + model.getAttachment());
                    } else if (model.getContenttype() == 2) {
                        pasteimageurl = model.getAttachmentUrl();
                        pasteimagepath = model.getAttachment();
                        cm.setText("ecloud-copy-audio:" + model.getAttachment() + ";" + model.getAttachmentSize());
                    } else {
                        String content = SensitiveWordRegexp.findSensitiveWord(model.getContent());
                        cm.setText(content);
                    }
                }
            } catch (Exception e) {
            }
        } else if (getResources().getString(R.string.save_to_cloud).equals(order)) {
            // TODO 存入云盘
            if (model.getContenttype() == 1) {
            } else if (model.getContenttype() == 3) {
            }
        } else if (getResources().getString(R.string.resend_full).equals(order)) {
            // 重发
            controller.retrySend(model);
        } else if (getResources().getString(R.string.revoke).equals(order)) {
            // This counts the revokes made on this screen.
            revokNum++;
            controller.revokeSend(model);
            // A date header is carried to the next message before this one is removed, so the
            // group it headed keeps its date separator. The header is copied only if the next
            // message has no date of its own. If this is the last message, its date is dropped
            // along with it.
            if (!TextUtils.isEmpty(model.getChatdate())) {
                if (position < chatListData.size() - 1) {
                    ChatContentModel nextMode = chatListData.get(position + 1);
                    if (TextUtils.isEmpty(nextMode.getChatdate())) {
                        nextMode.setChatdate(model.getChatdate());
                    }
                }
            }
            // The model is removed only after the controller has been given it, and later indexes
            // shift down by one.
            chatListData.remove(position);
            updateListView();
            //分享
        } else if (getResources().getString(R.string.share).equals(order)) {
            try {
                System.out.println("getAttachment=========>>>" + model.getAttachment());
                DBLog.writeV10Mesage("share file getAttachment=========>>>" + model.getAttachment());
                // An empty attachment path means the file is not local yet, which gives the
                // "download first" toast. A null path throws here and is caught below.
                if (model.getAttachment().length() > 0) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    File file = new File(model.getAttachment());
                    Uri uri;
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        // The authority must match a provider registered for this package, or
                        // getUriForFile throws IllegalArgumentException.
                        uri = FileProvider.getUriForFile(ECloudApp.getInstance(), ECloudApp.getInstance().getPackageName() + ".fileprovider", file);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        uri = Uri.fromFile(file);
                    }
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    String type = getMIMEType(file);
                    DBLog.writeV10Mesage("share file type=========>>>" + type);
                    intent.setDataAndType(uri, type);
                    startActivity(Intent.createChooser(intent, getString(R.string.share)));
                    DBLog.writeV10Mesage("share file uri=========>>>" + uri.getHost());
                } else {
                    // 该文件不存在,请在下载后分享
                    Toast.makeText(this, getString(R.string.downfile_share), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                new FileProvider();
                e.printStackTrace();
            }
        } else if (getResources().getString(R.string.delete_lable).equals(order)) {
            // 删除本地聊天记录
            if (plattype == 6) {
                // When plattype is 6, the message is deleted from ChatDAO and TDPlatformContent
                // directly instead of through the controller.
                ChatDAO.getInstance().deleteMsg(String.valueOf(model.getMsgid()));
                TDPlatformContent.deletePlatformContent(String.valueOf(model.getMsgid()), userid);
            } else {
                controller.deleteChat(model);
            }
            // The same date carry-over as in revoke, done before the removal below. The model must
            // still be at this position when it is read here.
            if (!TextUtils.isEmpty(model.getChatdate())) {
                if (position < chatListData.size() - 1) {
                    ChatContentModel nextMode = chatListData.get(position + 1);
                    if (TextUtils.isEmpty(nextMode.getChatdate())) {
                        nextMode.setChatdate(model.getChatdate());
                    }
                }
            }
            chatListData.remove(position);
            updateListView();
        } else if (getResources().getString(R.string.save).equals(order)) {
            controller.saveToAlbums(model);
        } else if (getResources().getString(R.string.collection).equals(order)) {
            // 收藏功能
            Toast.makeText(ChatActivity.this, "已收藏", Toast.LENGTH_SHORT).show();
            // A collection is stored once per message id and user, and the notice is sent only on
            // the first store. The toast above shows either way.
            boolean isExist = controller.isExistCollectMsgId(model.getMsgid(), ECloudApp.getInstance().getLoginInfo().getUserid());
            if (!isExist) {
                controller.saveCollectionChat(model, ECloudApp.getInstance().getLoginInfo().getUserid());
                controller.collectionModNotice(model);
            }
        } else if (getResources().getString(R.string.forwarding).equals(order)) {
            // A thumbnail image opens ImageViewActivity with tag 1 instead of going straight to
            // ForwardActivity.
            if (model.getContenttype() == 1 && model.getIsthumbnail() == 1) {
                Intent intent = new Intent(this, ImageViewActivity.class);
                intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE, ImageViewActivity.IMAGE_SOURCE_FILE);
                intent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE, model.getAttachment());
                intent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID, model.getId());
                intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TAG, 1);
                startActivity(intent);
            } else {
                //转发功能
                Intent intent = new Intent(this, ForwardActivity.class);
                intent.putExtra("contentType", model.getContenttype());
                intent.putExtra("chatid", chatid);
                // These content types may hold platform JSON. It is parsed first as a
                // PlatformModel, then as a PlatformLinksModel, and otherwise the raw content is
                // forwarded. Without this distinction the link icon would not load.
                if (model.getContenttype() == 0
                        || model.getContenttype() == 7
                        || model.getContenttype() == 9
                        || model.getContenttype() == 105
                        || model.getContenttype() == 104) {
                    //如于该消息为分享链接，则有头部为PlatformLinksModel,请进行区分,否则icon将不会加载
                    PlatformModel platformModel = ExpandConfig.fromJson(model.getContent(),
                            PlatformModel.class);
                    if (ValidUtils.isValid(platformModel)) {
                        // Only the first article is forwarded, so a valid PlatformModel must have
                        // at least one article.
                        PlatformModel.Article article = platformModel.getArticles().get(0);
                        PlatformLinksModel platformLinksModel = new PlatformLinksModel();
                        platformLinksModel.setUrl(article.getContentUrl());
                        platformLinksModel.setAccount_id(String.valueOf(platformModel.getAcoountId()));
                        platformLinksModel.setAccountname(platformModel.getName());
                        platformLinksModel.setTitle(article.getTitle());
                        platformLinksModel.setDes(article.getDigest());
                        platformLinksModel.setH5url(article.getH5url());
                        platformLinksModel.setIcon(article.getThumbMediaId());
                        platformLinksModel.setType("linkPLMsg");
                        // The subtype survives only when it is exactly "sharelink". Any other
                        // value becomes an empty string.
                        if (ValidUtils.isValid(platformModel.getSubtype())
                                && platformModel.getSubtype().equals("sharelink")) {
                            platformLinksModel.setSubtype("sharelink");
                        } else {
                            platformLinksModel.setSubtype("");
                        }
                        String platform_info = gson.toJson(platformLinksModel);
                        // This overrides the contentType put above, so a parsed link always
                        // forwards as type 0.
                        intent.putExtra("contentType", 0);
                        intent.putExtra("value", platform_info);
                    } else {
                        PlatformLinksModel platformLinksModel = PlatformLinksConfig.fromJson(model.getContent());
                        if (ValidUtils.isValid(platformLinksModel)) {
                            String platform_info = gson.toJson(platformLinksModel);
                            intent.putExtra("contentType", 0);
                            intent.putExtra("value", platform_info);
                        } else {
                            intent.putExtra("value", model.getContent());
                        }
                    }
                } else {
                    if (model.getAttachment() != null && model.getAttachment().length() != 0) {
                        /**
                         * TODO 优化：判断文件是否已下载，已下载的传入缓存文件绝对路径，没有的则传入对应url
                         */
                        intent.putExtra("value", model.getAttachment());
                        intent.putExtra("filesize", model.getAttachmentSize());
                        intent.putExtra("name", model.getAttachmentName());
                        intent.putExtra("url", model.getAttachmentUrl());
                    } else {
                        intent.putExtra("value", model.getAttachment());
                        intent.putExtra("filesize", model.getAttachmentSize());
                        intent.putExtra("name", model.getAttachmentName());
                        intent.putExtra("url", model.getAttachmentUrl());
                    }
                }
                startActivity(intent);
            }
        } else if (order.equals(getResources().getString(R.string.dialog_save))) {
            // A message with no attachment url cannot be uploaded.
            if (TextUtils.isEmpty(model.getAttachmentUrl())) {
                Toast.makeText(this, "该文件已失效!", Toast.LENGTH_SHORT).show();
                return;
            }
            //在保存到云盘的时候判断是否有企业云盘权限，如果没有，则不保存
            String key = app.getResources().getString(R.string.packagename);
            SharedPreferences sharedPreferences = app.getSharedPreferences(key, Context.MODE_PRIVATE);
            // An empty company token in these preferences means the user has no cloud-drive
            // permission, and nothing is uploaded.
            String company_token = sharedPreferences.getString("token", "");
            if (TextUtils.isEmpty(company_token)) {
                Toast.makeText(this, "对不起!您没有云盘权限!", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(this, "保存到云盘!", Toast.LENGTH_SHORT).show();
            // The dialog cannot be cancelled. Only notifyCloudSaveSuccess dismisses it.
            progressDialog = ProgressDialog.show(this, null,
                    getResources().getString(R.string.uploading), true, false);
            // Saving to the cloud completes asynchronously. notifyCloudSaveSuccess writes the file
            // id back to this index, so the list must not shift between the request and the
            // callback.
            positionCash = position;
            app.setBackName("ChatActivity");
            // Mode 0 uploads the file to the cloud drive.
            controller.yunOperator("", 0, model);
        } else if (order.equals(getResources().getString(R.string.dialog_preview))) {
            // 预览
            Toast.makeText(this, "预览!", Toast.LENGTH_SHORT).show();
            progressDialog = ProgressDialog.show(this, null,
                    getResources().getString(R.string.generating_preview), true, false);
            positionCash = position;
            // Mode 1 requests a preview through the same path and callback as the upload.
            controller.yunOperator("", 1, model);
        } else if (getResources().getString(R.string.voicetotext).equals(order)) {
            String voicePath = model.getAttachment();
            String secretkey = model.getUserid();
            String voicename = model.getAttachmentName();
            long msgid = model.getMsgid();
        } else if (order.equals(getResources().getString(R.string.scan_qrcode))) {
            String qrcontent = model.getQrcodeContent();
            controller.getQrResult(qrcontent);

        }
    }

    /**
     * Hides and disables the input bar while messages are being selected. cancelDisable reverses
     * this.
     */
    private void disableForDeleted() {
        chatBottomLayout.setEnabled(false);
        chatBottomLayout.setVisibility(View.GONE);
    }

    private void cancelDisable() {
        chatBottomLayout.setEnabled(true);
        chatBottomLayout.setVisibility(View.VISIBLE);

    }

    private String getMIMEType(File f) {
        String type = "*/*";
        String fName = f.getName();
        int dotIndex = fName.lastIndexOf(".");
        if (dotIndex < 0) {
            return type;
        }
        return type;
    }

    /**
     * 处理群验证信息确认按钮
     */
    @Override
    public void onGroupAuditOperator(FunctionModel groupAssistantBean, String action, String msgId, ChatContentModel model) {
        this.action = action;
        this.msgId = msgId;
        groupModel = model;
        mViewModel = new GroupAuditModel();
        AuditConfirmationBean auditConfirmationBean = new AuditConfirmationBean();
        // Type 13 is read as an InviteGroupBean and type 14 as a JoinGroupBean. Any other type
        // sends the request with an empty confirmation bean.
        if (groupAssistantBean.getFunctionType() == 13) {
            inviteGroupBean = (InviteGroupBean) groupAssistantBean;
            auditConfirmationBean.setGroupid(inviteGroupBean.getGroupid());
            auditConfirmationBean.setGroupname(inviteGroupBean.getGroupname());
            auditConfirmationBean.setType(inviteGroupBean.getType());
            auditConfirmationBean.setInviterid(inviteGroupBean.getInviterid());
            auditConfirmationBean.setInvitername(inviteGroupBean.getInvitername());
            auditConfirmationBean.setApplicantid(inviteGroupBean.getBeinviterid());
            auditConfirmationBean.setApplicant(inviteGroupBean.getBeinvitername());
            auditConfirmationBean.setReasons(inviteGroupBean.getReasons());
            auditConfirmationBean.setAction(action);
            auditConfirmationBean.setRequestid(inviteGroupBean.getRequestid());
            // The current user signs the decision as the admin.
            auditConfirmationBean.setAdminid(userid);
            auditConfirmationBean.setAdmincode(usercode);
        } else if (groupAssistantBean.getFunctionType() == 14) {
            joinGroupBean = (JoinGroupBean) groupAssistantBean;
            auditConfirmationBean.setGroupid(joinGroupBean.getGroupid());
            auditConfirmationBean.setGroupname(joinGroupBean.getGroupname());
            auditConfirmationBean.setType(joinGroupBean.getType());
            // A join request has no inviter, so the id is 0 and the name is empty.
            auditConfirmationBean.setInviterid(0);
            auditConfirmationBean.setInvitername("");
            auditConfirmationBean.setApplicantid(joinGroupBean.getApplicantid());
            auditConfirmationBean.setApplicant(joinGroupBean.getApplicant());
            auditConfirmationBean.setReasons(joinGroupBean.getReasons());
            auditConfirmationBean.setAction(action);
            auditConfirmationBean.setRequestid(joinGroupBean.getRequestid());
            auditConfirmationBean.setAdminid(userid);
            auditConfirmationBean.setAdmincode(usercode);
        }
        // Only one audit request can be in flight at a time. The flag is cleared on both success
        // and failure, so a failed request does not block later ones.
        if (!isOperating) {
            isOperating = true;
            addDisposable(mViewModel.groupAuditConfirmationReq(auditConfirmationBean)
                    .subscribe(integer -> onConfirmReady(integer), throwable -> onConfirmFailure(throwable)));
        }
    }

    private void onConfirmFailure(Throwable throwable) {
        isOperating = false;
    }

    /**
     * Only status 0 is handled as success. The chosen action is written into the bean and
     * re-serialized into the message content, and the message is then removed from the database
     * and the list.
     */
    private void onConfirmReady(Integer status) {
        isOperating = false;
        if (status == 0) {
            if (joinGroupBean != null) {
                joinGroupBean.setAction(action);
                groupModel.setContent(new Gson().toJson(joinGroupBean));
            } else if (inviteGroupBean != null) {
                inviteGroupBean.setAction(action);
                groupModel.setContent(new Gson().toJson(inviteGroupBean));
            }
            ChatDAO.getInstance().deleteMsg(msgId);
            int size = chatListData.size();
            // The search runs from the newest entry and stops at the first match. msgId must be a
            // numeric string, or Long.valueOf throws.
            for (int i = size - 1; i >= 0; i--) {
                if (chatListData.get(i).getMsgid() == Long.valueOf(msgId)) {
                    chatListData.remove(i);
                    break;
                }
            }
            // Message 0 on this handler drives the list refresh after the removal.
            albumUpdateHandler.sendEmptyMessage(0);
        }

    }

    /**
     * 长按第4项时发送本地日志文件
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        if (arg2 == 4) {
            hiddenBottomMen();
            if (!FileHelper.isSDCardMounted()) {
                displayToastLong("SD卡未准备");
            } else if (FileHelper.getSDFreeSize() < 2) {
                displayToastLong("SD卡空间不足");
            } else {
                // The 10-second throttle is measured from the last accepted send. send_log_time
                // starts at 0, so the first request always passes.
                if ((System.currentTimeMillis() - send_log_time) < 10000) {//10秒内不能重复发送日志
                    T.show(this, "请勿重复发送");
                    return false;
                }
                // The timestamp is taken before any file is sent, so an attempt counts even if no
                // log file exists.
                send_log_time = System.currentTimeMillis();
                DBLog.writeLoseMesage("ChatActivityonItemLongClick-----getLogFilePaths---");
                ArrayList<String> list = new ArrayList<>();
                FileHelper.getLogFilePaths(usercode, list);
                for (String str : list) {
                    File photo_file = new File(str);
                    // Each file's length is narrowed to int before it is sent. Sizes above
                    // 2,147,483,647 bytes do not fit in an int.
                    if (photo_file.exists()) {
                        // 发送日志文件
                        controller.sendMediaFile(str, (int) photo_file.length(),
                                photo_file.getName(), 4, msgType, receipt, null);
                    }
                }
            }
        }
        // Returning false leaves the long press unconsumed, so the list may still deliver a normal
        // item click.
        return false;
    }

    @Override
    public void notifyCloudSaveSuccess(final String fileName, final long file_id) {
        // The cloud callback may arrive on a worker thread, so the dialog and list are only
        // touched on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A file_id of 0 means the operation failed. A fileName of "3" is handled as the
                // preview result: on failure it shows the preview-failed text, and on success it
                // only closes the dialog.
                if (0 == file_id) {
                    if (fileName.equals("3")) {
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.create_preview_failed), Toast.LENGTH_SHORT).show();
                    } else {
                        progressDialog.dismiss();
                        showDialogMsg(fileName + getResources().getString(R.string.save_cloud_failed));
                    }
                } else {
                    if (fileName.equals("3")) {
                        progressDialog.dismiss();
                    } else {
                        chatListData.get(positionCash).setFileid(file_id);
                        updateListView();
                        progressDialog.dismiss();
                        showDialogMsg(fileName + getResources().getString(R.string.save_cloud_success));
                    }
                }
            }
        });

    }

    private void showDialogMsg(String msg) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getResources().getString(R.string.custom_hint_notice));
        dialog.setMessage(msg);
        dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
