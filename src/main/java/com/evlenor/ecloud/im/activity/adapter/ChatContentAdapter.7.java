package com.evlenor.ecloud.im.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.evlenor.ecloud.ImageViewPageActivity;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.communication.NetworkUtil;
import com.evlenor.ecloud.ec.brower.BrowserActivity;
import com.evlenor.ecloud.ec.brower.OpenFileUtil;
import com.evlenor.ecloud.function.redpacket.RedPacketConfig;
import com.evlenor.ecloud.function.redpacket.callback.RedPacketPullCallback;
import com.evlenor.ecloud.function.redpacket.model.RedPacketModel;
import com.evlenor.ecloud.im.activity.ChatActivity;
import com.evlenor.ecloud.im.activity.ChatReceiverListActivity;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemVideoHolder;
import com.evlenor.ecloud.im.video.VideoPlayerActivity;
import com.evlenor.ecloud.link.LinkManager;
import com.evlenor.ecloud.link.model.UserInfo;
import com.evlenor.ecloud.model.ChatCloudFileModel;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.utils.ChatContentDownLoad;
import com.evlenor.ecloud.utils.CustomSubmitDialogUitl;
import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.FileUploader;
import com.evlenor.ecloud.utils.StringUtil;
import com.evlenor.ecloud.utils.ValidUtils;
import com.evlenor.ecloud.utils.VoicePlayer;
import com.rennorex.ecloud.utils.T;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Adapter for chat message rows. It also receives content download callbacks and voice player
 * callbacks, so one instance tracks which voice message is playing.
 */
public class ChatContentAdapter extends ArrayAdapter<ChatContentModel> implements ChatContentDownLoad.ContentDownloadListener, VoicePlayer.VoiceCallback {

    private final ListView listView;
    private int chatType;
    private VoicePlayer voicePlayer;
    private ChatContentModel voiceContentMode;
    private Map<String, String> itemAndMsgId;//存放选中时的itemId和msgId
    private ChatDAO chatDao;
    private Context mContext;
    private IMessageSendCallBack messageSend;
    private UploaderHandler uploaderHandler;

    public boolean isLongClick = false;
    private int checkBoxState = 0;  //checkbox 的状态，1 说明有复选框，点击后可以选中复选框
    private MyURLSpan mPressedSpan;


    class ChatCellClickListener implements View.OnClickListener {

        private ChatContentModel contentModel;
        private ChatItemVideoHolder holder;

        public ChatCellClickListener(ChatContentModel contentModel) {
            this.contentModel = contentModel;
        }

        public ChatCellClickListener(ChatContentModel contentModel, ChatItemVideoHolder holder) {
            this.contentModel = contentModel;
            this.holder = holder;
        }

        @Override
        public void onClick(View arg0) {
            // Any tap clears the long-click flag, so a later link tap is not blocked by an earlier
            // long press.
            isLongClick = false;
            if (checkBoxState == 1) {
                return;
            }
            stopVoicePlayWhenVoiceRecorder();
            // The flag is cleared here, so only the first tap after it was set is swallowed.
            if (ChatActivity.isToOther) {
                ChatActivity.isToOther = false;
                return;//长按时不执行点击事件
            }

            // Type 1 opens the image viewer only when a local attachment path exists. Cached
            // images for that path are cleared first.
            if (contentModel.getContenttype() == 1 && !TextUtils.isEmpty(contentModel.getAttachment())) {
                clearImageCache(contentModel.getAttachment());//清除之前缓存的图片
                Intent intent = new Intent(ChatContentAdapter.this.getContext(), ImageViewPageActivity.class);
                intent.putExtra(ImageViewPageActivity.IMAGE_SOURCE_TYPE, ImageViewPageActivity.IMAGE_SOURCE_FILE);
                intent.putExtra(ImageViewPageActivity.IMAGE_SOURCE_SOURCE, contentModel.getAttachment());
                intent.putExtra(ImageViewPageActivity.IMAGE_SOURCE_ID, contentModel.getId());
                intent.putExtra(ImageViewPageActivity.IMAGE_CHAT_ID, contentModel.getChatid());
                ChatContentAdapter.this.getContext().startActivity(intent);
            } else if (contentModel.getContenttype() == 3) {
                if (ValidUtils.isValid(contentModel.getAttachment())) {
                    Intent intent = new Intent(mContext, VideoPlayerActivity.class);
                    intent.putExtra("videosrcpath", contentModel.getAttachment());
                    mContext.startActivity(intent);
                } else {
                    T.show(mContext, "视频不存在");
                }
                // After leaving for the video player, the list is pinned to its last row if it was
                // already at the bottom.
                if (isListViewBottom(listView)) {
                    listView.setSelection(listView.getAdapter().getCount() - 1);
                }

            }

        }
    }

    class MailClickListener implements View.OnClickListener {
        private String url;
        private int position;

        public MailClickListener(String url, int mPosition) {
            this.url = url;
            this.position = mPosition;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, BrowserActivity.class);
            intent.putExtra("titlename", "");
            intent.putExtra("url", url);
            mContext.startActivity(intent);
        }

    }

    class moreClickListener implements View.OnClickListener {
        private ChatContentModel contentModel;
        private int position;

        public moreClickListener(ChatContentModel contentModel, int mPosition) {
            this.contentModel = contentModel;
            this.position = mPosition;
        }

        @Override
        public void onClick(View v) {
            // Keys are row positions as strings. A second tap on the same row removes it, so the
            // map holds exactly the currently checked rows.
            if (itemAndMsgId.containsKey(String.valueOf(position))) {
                itemAndMsgId.remove(String.valueOf(position));
            } else {
                itemAndMsgId.put(String.valueOf(position), String.valueOf(contentModel.getMsgid()));
            }
            setPopupWindowImageState();

            // Redraw so every row's checkbox reflects the map.
            notifyDataSetChanged();

        }
    }


    private class YhbyListener implements View.OnClickListener {
        private ChatContentModel contentModel;

        public YhbyListener(ChatContentModel contentModel) {
            this.contentModel = contentModel;
        }

        @Override
        public void onClick(View arg0) {
            Intent i = new Intent(mContext, ChatReceiverListActivity.class);
            i.putExtra("chatid", contentModel.getChatid());
            i.putExtra("_id", contentModel.getId());
            i.putExtra("msgid", String.valueOf(contentModel.getMsgid()));
            i.putExtra("chattype", chatType);
            i.putExtra("chattime", contentModel.getChatdate());
            mContext.startActivity(i);
        }
    }


    private class ReLoadMsgListener implements View.OnClickListener {

        private ChatContentModel contentModel;

        public ReLoadMsgListener(ChatContentModel model) {
            this.contentModel = model;
        }

        @Override
        public void onClick(View v) {

            // Re-download only applies when there is a remote URL but no local file yet.
            if (TextUtils.isEmpty(contentModel.getAttachment()) && !TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
                View view = null;
                int position = getPosition(contentModel);
                int firstvisiblePosition = listView.getFirstVisiblePosition();
                // The child index is relative to the first visible row. When the row is scrolled
                // off screen the lookup gives null, and no download starts.
                view = listView.getChildAt(position - firstvisiblePosition + 1);
                if (view == null) {
                    return;
                }

                ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.ivloadingBar);
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                downloadChatContent(contentModel);
            }


        }

    }

    private class ResendMsgListener implements View.OnClickListener {

        private ChatContentModel model;

        public ResendMsgListener(ChatContentModel model) {
            this.model = model;
        }

        @Override
        public void onClick(View v) {
            ChatContentAdapter.this.showResendDialog(model);
        }
    }



    /**
     * Upload results are not applied directly. Each callback posts the model to uploaderHandler:
     * what 0 is progress, 1 is failure, 2 is success.
     */
    private class Uploader {
        private final ChatContentModel model;
        private int fileType = 1;

        public Uploader(ChatContentModel model, int filetype) {
            this.model = model;
            this.fileType= filetype;
        }

        public void upload() {

            FileUploader fileupload = new FileUploader(new FileUploader.UploadListener() {
                @Override
                public void onTransferred(int paramInt) {
                    // Progress is carried in both arg1 and arg2.
                    Message msg = uploaderHandler.obtainMessage(0, paramInt, paramInt);
                    msg.obj = model;
                    uploaderHandler.sendMessage(msg);
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onSuccess(String resultUrl) {
                    model.setAttachmentUrl(resultUrl);
                    // The URL is stored in memory and in the database before the message is sent,
                    // so the sent message and a later reload both carry it.
                    chatDao.updateAttachmentUrl(model.getId(), resultUrl);

                    messageSend.fileMessageSend(model);


                    Message msg = uploaderHandler.obtainMessage();
                    msg.obj = model;
                    msg.what = 2;
                    uploaderHandler.sendMessage(msg);

                    // For type 7 the local file is removed only after a successful upload. On
                    // error it stays, so a resend can upload it again.
                    if (model.getContenttype() == 7) {

                        File file = new File(model.getAttachment());
                        if (file.exists()) file.delete();
                    }


                }

                @Override
                public void onError() {

                    // Sendflag 2 marks the failure both on the model and in the database, so the
                    // row and a reloaded list agree.
                    model.setSendflag(2);
                    chatDao.updateSendStatus(String.valueOf(model.getId()), 2);

                    Message msg = uploaderHandler.obtainMessage();
                    msg.obj = model;
                    msg.what = 1;
                    uploaderHandler.sendMessage(msg);
                }
            }, fileType,getContext());

            // contenttype 为 4 且已有附件地址时带上参数上传
            if (model.getContenttype() == 4
                    && model.getAttachmentUrl() != null
                    && model.getAttachmentUrl().length() > 0) {
                // Type 4 with an existing URL sends the content type and that URL as extra upload
                // parameters. Every other case uploads the file with no parameters.
                Map<String, String> map = new HashMap<String, String>();
                map.put("filetype", "" + model.getContenttype());
                map.put("url", model.getAttachmentUrl());
                fileupload.upload(map, model.getAttachment());
            } else {
                fileupload.upload(null, model.getAttachment());
            }


        }

    }

    private class AttachmentClick implements View.OnClickListener {

        private ChatContentModel model;
        private ChatCloudFileModel cloudFileModel;

        public AttachmentClick(ChatContentModel model, ChatCloudFileModel cloudFileModel) {
            this.model = model;
            this.cloudFileModel = cloudFileModel;
        }

        @Override
        public void onClick(View v) {
            // Both opening and downloading need external storage, so nothing happens without it.
            if (!FileHelper.isSDCardMounted()) {
                Toast.makeText(ChatContentAdapter.this.getContext(), "SD卡未装载", Toast.LENGTH_SHORT).show();
                return;
            }
            String attachmentUrl;
            long fileSize;
            if (cloudFileModel == null) {
                attachmentUrl = model.getAttachmentUrl();
                fileSize = model.getAttachmentSize();
            } else {
                // This non-empty placeholder only lets the URL check below pass for cloud files.
                // It is never used as a URL.
                attachmentUrl = "cloud file";
                fileSize = cloudFileModel.getFilesize();
            }
            // Integer division rounds down to whole MiB. For example, 6,000,000 bytes gives 5,
            // which is not over 5. The prompt starts at 6 MiB (6,291,456 bytes).
            boolean show = (fileSize / 1024 / 1024) > 5;
            if (TextUtils.isEmpty(model.getAttachment()) && !TextUtils.isEmpty(attachmentUrl)) {
                // A second tap while a download is tracked, or while the stored status is 2, does
                // nothing.
                if (isFileDownloading("" + model.getMsgid()) || chatDao.getFileDownloadStatus("" + model.getMsgid()) == 2)
                    return; //File is downloading

                ChatContentAdapter.this.setFileDwonloadId("" + model.getMsgid());

                if (NetworkUtil.isNetworkAvailable().equals("none")) {
                    Toast.makeText(ChatContentAdapter.this.getContext(), "无法下载附件,请检查网络配置", Toast.LENGTH_SHORT).show();
                } else {
                    // Large files on mobile data need confirmation in a dialog. Otherwise the
                    // download starts at once.
                    if (show && NetworkUtil.isNetworkAvailable().equals("mobile")) {

                        CustomSubmitDialogUitl.showSubmitDialog(ChatContentAdapter.this.mContext, mContext.getResources().getString(R.string.download_file_hint),
                                String.format(mContext.getResources().getString(R.string.network_type_hint_1),
                                        cloudFileModel == null ? model.getAttachmentName() : cloudFileModel.getFilename()),
                                () -> {
                                    if (cloudFileModel == null)
                                        ChatContentAdapter.this.downloadChatContent(model);
                                });

                    } else if (cloudFileModel == null)
                        ChatContentAdapter.this.downloadChatContent(model);
                }
            } else if (!TextUtils.isEmpty(model.getAttachment())) {
                // Once a local file exists, a tap opens it instead of downloading.
                OpenFileUtil.openFile(model.getAttachment(), model.getId(), ChatContentAdapter.this.getContext());
            }
        }
    }

    private class VoiceClick implements View.OnClickListener {

        private ChatContentModel model;

        public VoiceClick(ChatContentModel model) {
            this.model = model;
        }

        @Override
        public void onClick(View v) {

            // In checkbox mode a tap only selects the row.
            if (checkBoxState == 1) {
                return;
            }
            if (!FileHelper.isSDCardMounted()) {
                Toast.makeText(ChatContentAdapter.this.getContext(), "SD卡未装载", Toast.LENGTH_SHORT).show();
                return;
            }
            File file = new File(model.getAttachment());
            if (file.exists() && file.length() != 0) {
                if (!TextUtils.isEmpty(model.getAttachment())) {
                    // 判断是否为正在播放的这条语音
                    if (voicePlayer.isPlaySelf(model)) {
                        // Tapping the message that is already playing stops it.
                        stopVoicePlay();
                        voicePlayer.stop();
                    } else {
                        // Only one voice message plays at a time.
                        if (voicePlayer.isPlaying()) {
                            stopVoicePlay();
                            voicePlayer.stop();
                        }

                        SharedPreferences preferences = ChatContentAdapter.this.getContext().getSharedPreferences(ChatContentAdapter.this.getContext().getResources().getString(R.string.packagename), Context.MODE_PRIVATE);
                        boolean inCallSpeaker = preferences.getBoolean("audioincall", false);
                        // The loudspeaker is used unless the "audioincall" preference is true.
                        setSpeakerphoneOn(!inCallSpeaker);
                        voiceContentMode = model;
                        // The listened flag is set in the database and on the model, so the row
                        // redraws as listened without a reload.
                        ChatContentAdapter.this.chatDao.updateListenFlag(model.getId());
                        voiceContentMode.setListenflag(1);
                        startVoicePlay();
                        voicePlayer.play(model);


                        // A read notice goes out only for incoming messages of type 1. The tag is
                        // set afterwards, so it is sent once per model.
                        if ((model.getMsgType() == 1) && (model.getFromToFlag() == 1)) {
                            if (model.getYhbyReadTag() == 0) {
                                messageSend.sendYhbyRead(model);
                                model.setYhbyReadTag(1);
                            }
                        }

                    }
                }
            } else {
                Toast.makeText(ChatContentAdapter.this.getContext(), "音频文件不存在", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Tracks one pressed link per touch. Down selects the span under the finger. Moving off that
     * span cancels it. Up or cancel passes the event to the superclass only while a span is still
     * pressed, so dragging away never opens a link.
     */
    class LinkTouchMovementMethod extends LinkMovementMethod {

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mPressedSpan = getPressedSpan(widget, buffer, event);
                if (mPressedSpan != null) {
                    mPressedSpan.setPressed(true);
                    Selection.setSelection(buffer, buffer.getSpanStart(mPressedSpan), buffer.getSpanEnd(mPressedSpan));
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                MyURLSpan touchedSpan = getPressedSpan(widget, buffer, event);
                if (mPressedSpan != null && touchedSpan != mPressedSpan) {
                    mPressedSpan.setPressed(false);
                    mPressedSpan = null;
                    Selection.removeSelection(buffer);
                }
            } else {
                if (mPressedSpan != null) {
                    mPressedSpan.setPressed(false);
                    super.onTouchEvent(widget, buffer, event);
                }
                mPressedSpan = null;
                Selection.removeSelection(buffer);
            }
            // Every touch is reported as handled, even when no link was hit.
            return true;
        }

        private MyURLSpan getPressedSpan(TextView widget, Spannable buffer, MotionEvent event) {

            int x = (int) event.getX();
            int y = (int) event.getY();

            // Touch coordinates are moved into layout space: padding is removed and scroll is
            // added.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-length range returns the spans covering that character offset. When spans
            // overlap, the first one wins.
            MyURLSpan[] link = buffer.getSpans(off, off, MyURLSpan.class);

            MyURLSpan touchedSpan = null;
            if (link.length > 0) {
                touchedSpan = link[0];
            }
            return touchedSpan;
        }
    }

    class MyURLSpan extends ClickableSpan {

        private int mPressedBackgroundColor;
        private int mNormalTextColor;
        private int mPressedTextColor;
        private boolean mIsPressed;
        private String str;
        private ChatContentModel contentModel;

        MyURLSpan(String url, ChatContentModel model) {
            this.str = url;
            this.contentModel = model;
        }

        public void setPressed(boolean isSelected) {
            mIsPressed = isSelected;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.BLUE);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            try {
                // Links do not open while rows are being multi-selected or right after a long
                // press.
                if (!ChatContentAdapter.this.isMultiCheck() && !ChatContentAdapter.this.isLongClick) {

                    Intent intent = new Intent(mContext, BrowserActivity.class);
                    String content = str;
                    new StringUtil();

                    intent.putExtra("url", content);
                    intent.putExtra("db_token_name", "not empty");
                    intent.putExtra("db_token", "not empty");
                    intent.putExtra("db_domain", "not empty");

                    mContext.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private class ReceiptClickListener implements View.OnClickListener {
        private ChatContentModel model;

        public ReceiptClickListener(ChatContentModel model) {
            this.model = model;
        }

        @Override
        public void onClick(View v) {

            messageSend.sendReceipt(model);

        }
    }

    private class AlbumOnLongClick implements View.OnLongClickListener {

        private int userid;

        public AlbumOnLongClick(int userid) {
            this.userid = userid;
        }

        @Override
        public boolean onLongClick(View v) {

            // In multi-select mode the long press is consumed and does nothing.
            if (isMultiCheck()) return true;

            // If the user lookup fails, the reply is started with an empty name.
            String username = "";
            try {
                UserInfo userInfo = LinkManager.getUserProxy().getUserInfo(getContext(), userid);
                username = userInfo.getUserName();
            } catch (Exception e) {
                e.printStackTrace();
            }
            messageSend.sendReply(username);

            return true;
        }
    }

    private static class OnRedPacketClickListener implements View.OnClickListener {
        private FragmentActivity activity;
        private RedPacketModel redPacketModel;
        private RedPacketPullCallback callback;
        private int chatType;

        OnRedPacketClickListener(FragmentActivity activity, RedPacketModel redPacketModel, RedPacketPullCallback callback, int chatType) {
            this.activity = activity;
            this.redPacketModel = redPacketModel;
            this.callback = callback;
            this.chatType = chatType;
        }

        @Override
        public void onClick(View v) {
            // Type 0 is a single chat; 1 and 2 use the group flow. Any other type ignores the tap.
            switch (chatType) {
                case 0:
                    RedPacketConfig.pullSingleRedPacket(activity, redPacketModel, callback);
                    break;
                case 1:
                case 2:
                    RedPacketConfig.pullGroupRedPacket(activity, redPacketModel, callback);
                    break;
            }
        }
    }


}
