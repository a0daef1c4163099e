/*
 * Renders a chat conversation in a ListView and drives the file transfers and voice playback
 * behind its rows. Each message gets one of twelve row types from its direction flag and content
 * type, and a holder cached in the row's tag binds it. Outgoing images, voice clips and long texts
 * start a FileUploader, and incoming ones queue on a ChatContentDownLoad worker. Their callbacks
 * post Messages to UploaderHandler or DownloaderHandler, which find the on-screen row by position
 * and change its views in place instead of rebuilding the list. Sending, resending and read
 * receipts go to the host through IMessageSendCallBack, and onDestroy releases the downloader, the
 * voice player and the bitmaps in imageCache.
 */
package com.evlenor.ecloud.im.activity.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.ImageViewActivity;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.communication.NetworkUtil;
import com.evlenor.ecloud.im.activity.ChatReaderActivity;
import com.evlenor.ecloud.im.activity.ContactViewActivity;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemAttachHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemImageHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemNoticeHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemTextHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemVoiceHolder;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.model.ConstantModel;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.utils.ChatContentDownLoad;
import com.evlenor.ecloud.utils.EmoticonRegexp;
import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.FileUploader;
import com.evlenor.ecloud.utils.ImageUtil;
import com.evlenor.ecloud.utils.OpenErrorFileTip;
import com.evlenor.ecloud.utils.OpenFiles;
import com.evlenor.ecloud.utils.VoicePlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the download listener (onTransferred, onComplete, onError, onPause) for its own
 * ChatContentDownLoad and as the VoicePlayer callback (onPlayCompletion, onPlayError), so transfer
 * and playback events come back into the methods below.
 */
public class YhwyChatAdapter extends ArrayAdapter<ChatContentModel> implements ChatContentDownLoad.ContentDownloadListener, VoicePlayer.VoiceCallback {
    /**
     * Hooks the host screen supplies. The adapter calls fileMessageSend once an attachment has a
     * server URL, retrySendMessage when the user confirms the resend dialog, and sendReceipt when
     * the receipt icon is tapped.
     */
    public interface IMessageSendCallBack {
        void fileMessageSend(ChatContentModel model);

        void retrySendMessage(ChatContentModel model);

        void sendReceipt(ChatContentModel model);
    }

    private LayoutInflater mInflater;
    private Context mContext;
    private ChatDAO chatDao;
    private OrganizationDAO dao;

    /**
     * Used by the handlers, the voice animation helpers and notifyItemDataChanged to reach a live
     * row view as getChildAt(position - firstVisiblePosition), so only rows on screen are patched.
     */
    private final ListView listView;
    private IMessageSendCallBack messageSend;
    // -----------------------------------------------------------------
    // 音频播放支持类声明
    private VoicePlayer voicePlayer;
    /**
     * Animation of the voice row that is playing now. startVoicePlay sets it and stopVoicePlay
     * stops it.
     */
    private AnimationDrawable animationDrawable;
    /**
     * The audio mode is set to MODE_IN_CALL or MODE_RINGTONE before playback and put back to
     * MODE_NORMAL when playback completes or fails.
     */
    private AudioManager am;
    /**
     * The message whose row shows the playing animation. VoiceClick sets it before startVoicePlay,
     * and both animation helpers use it to find the row.
     */
    private ChatContentModel voiceContentMode;

    // -----------------------------------------------------------------
    // 图片显示
    private HashMap<String, SoftReference<Bitmap>> imageCache;
    /**
     * Static so the static DownloaderHandler can decode images at the same size as
     * showImageMessage. Every constructor call rewrites it, so the most recently built adapter
     * sets the size.
     */
    private static int mDstWidth;
    private static int mDstHeight;

    private UploaderHandler uploaderHandler;
    private DownloaderHandler downloaderHandler;
    private ChatContentDownLoad contentDownLoad;

    private int chatType;

    /**
     * HTML tail added to a message that asks for a read receipt. %s is filled with the sender's
     * username, and the fragment opens with a line break and uses red font.
     */
    private static String receiptStr = "<br/><font color='red'>(%s要求发送已读回执)</font>";

    public void initChattype(int chatType) {
        this.chatType = chatType;
    }

    /**
     * Recycles every cached bitmap that is still live, then clears the cache. After this call
     * contentDownLoad is null, so nothing may trigger downloadChatContent again, and recycled
     * bitmaps must no longer be shown by any row.
     */
    public void onDestroy() {
        for (SoftReference<Bitmap> softReference : imageCache.values()) {
            Bitmap bitmap = softReference.get();
            if (null != bitmap && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        System.gc();
        imageCache.clear();
        // Stops the download worker started in the constructor before dropping the reference, so
        // queued downloads do not keep calling back into this adapter.
        if (null != contentDownLoad) {
            contentDownLoad.stopDownload();
        }
        contentDownLoad = null;
        if (null != voicePlayer) {
            voicePlayer.stop();
        }
    }

    /**
     * Passes resource 0 to ArrayAdapter because getView inflates its own layouts. It wires the
     * singletons, the two handlers and the download worker, and starts downloading at once.
     */
    public YhwyChatAdapter(Context context, IMessageSendCallBack messageSend, List<ChatContentModel> chatList, ListView listView) {
        super(context, 0, chatList);

        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.chatDao = ChatDAO.getInstance();
        this.dao = OrganizationDAO.getInstance();
        this.listView = listView;
        this.messageSend = messageSend;
        this.voicePlayer = VoicePlayer.getInstance();

        // Registers this adapter so the VoicePlayer's completion and error events reach
        // onPlayCompletion and onPlayError.
        voicePlayer.setVoiceCallback(this);
        this.am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        imageCache = new HashMap<String, SoftReference<Bitmap>>();
        mDstWidth = context.getResources().getDimensionPixelSize(R.dimen.destination_width);
        mDstHeight = context.getResources().getDimensionPixelSize(R.dimen.destination_height);

        // Handler's no-argument constructor binds to the looper of the current thread. The adapter
        // must therefore be built on the UI thread for the handlers to be allowed to change views.
        uploaderHandler = new UploaderHandler(listView, this);
        downloaderHandler = new DownloaderHandler(listView, this);

        // The downloader is built with the current login info and reports back through the
        // listener methods of this adapter.
        contentDownLoad = new ChatContentDownLoad(context, ECloudApp.i().getLoginInfo());
        contentDownLoad.setDownloadListener(this);
        contentDownLoad.startDownload();
    }

    /**
     * Odd types are outgoing rows (flag 2) and even types are incoming rows (flag 1). Content type
     * 0 maps to 1/2, 1 to 3/4, 2 to 5/6, 4 to 7/8 and 7 to 9/10. Notice type 100 exists only for
     * incoming and maps to 11. For example, an incoming voice message (flag 1, type 2) gets type
     * 6.
     */
    @Override
    public int getItemViewType(int position) {
        ChatContentModel model = getItem(position);
        if (model.getFromToFlag() == 2) {
            // TO
            if (0 == model.getContenttype()) {
                // 文字信息
                return 1;
            } else if (1 == model.getContenttype()) {
                // 图片
                return 3;
            } else if (2 == model.getContenttype()) {
                // 语音
                return 5;
            } else if (4 == model.getContenttype()) {
                // 文件
                return 7;
            } else if (7 == model.getContenttype()) {
                // 长文信息
                return 9;
            }
        } else if (model.getFromToFlag() == 1) {
            // FROM
            if (0 == model.getContenttype()) {
                // 文字信息
                return 2;
            } else if (1 == model.getContenttype()) {
                // 图片
                return 4;
            } else if (2 == model.getContenttype()) {
                // 语音
                return 6;
            } else if (4 == model.getContenttype()) {
                // 文件
                return 8;
            } else if (7 == model.getContenttype()) {
                // 长文信息
                return 10;
            } else if (100 == model.getContenttype()) {
                // 聊天消息提示
                return 11;
            }
        }
        // Covers any other combination, such as an outgoing notice (flag 2, type 100) or a flag
        // other than 1 or 2. getView draws these as an empty row.
        return 0;
    }


    @Override
    public int getViewTypeCount() {
        // Must be one more than the largest type returned above (11), because ListView keeps
        // recycled views in one pool per type index.
        return 12;
    }

    /**
     * Uploads the local attachment of one outgoing message. Callers pass fileType 0 for images and
     * 2 for voice and long text.
     */
    private class Uploader {
        private final ChatContentModel model;
        private int fileType = 1;

        public Uploader(ChatContentModel model, int fileType) {
            this.model = model;
            this.fileType = fileType;
        }

        /**
         * Turns FileUploader callbacks into Messages on uploaderHandler. what 0 carries progress,
         * 1 is failure and 2 is success. The model goes in obj so the handler can find its row.
         */
        public void upload() {
            FileUploader fileupload = new FileUploader(new FileUploader.UploadListener() {
                @Override
                public void onTransferred(int num) {
                    // obtainMessage(what, arg1, arg2) puts the progress number in both args. The
                    // handler reads only arg1 and shows it with a percent sign.
                    Message message = uploaderHandler.obtainMessage(0, num, num);
                    message.obj = model;
                    uploaderHandler.sendMessage(message);
                }

                @Override
                public void onSuccess(String result) {
                    // The URL is saved in the model and the database before fileMessageSend, so
                    // the host sends a message that already carries the uploaded URL.
                    model.setAttachmentUrl(result);
                    chatDao.updateAttachmentUrl(model.getId(), result);
                    messageSend.fileMessageSend(model);
                    Message message = uploaderHandler.obtainMessage();
                    message.obj = model;
                    message.what = 2;
                    uploaderHandler.sendMessage(message);
                    // For long text (type 7) the local attachment file is deleted after a
                    // successful upload, so that file must not be needed afterwards.
                    if (model.getContenttype() == 7) {
                        File file = new File(model.getAttachment());
                        if (file.exists())
                            file.delete();
                    }
                }

                @Override
                public void onError() {
                    // sendflag 2 is the failure state. getView and notifyItemDataChanged show the
                    // resend icon for it, and the database is updated so the state survives a
                    // reload.
                    model.setSendflag(2);
                    chatDao.updateSendStatus(String.valueOf(model.getId()), 2);
                    Message message = uploaderHandler.obtainMessage();
                    message.obj = model;
                    message.what = 1;
                    uploaderHandler.sendMessage(message);
                }

                @Override
                public void onCancel() {

                }
            }, fileType, getContext());
            // The local attachment path is the file that gets uploaded. The first argument is
            // passed as null.
            fileupload.upload(null, model.getAttachment());
        }
    }

    /**
     * Applies upload events to a visible row. Rows that have scrolled off are skipped, and getView
     * rebuilds them later from the model's sendflag.
     */
    static class UploaderHandler extends Handler {
        private ListView listView;
        private ChatContentModel model;
        private YhwyChatAdapter adapter;

        UploaderHandler(ListView listView, YhwyChatAdapter adapter) {
            this.listView = listView;
            this.adapter = adapter;
        }

        @Override
        public void handleMessage(Message msg) {
            model = (ChatContentModel) msg.obj;
            // Example of the row lookup: the model at position 12 with the first visible position
            // at 10 is child 2. If that child does not exist, getChildAt returns null and the
            // message is dropped.
            int position = adapter.getPosition(model);
            int contenttype = model.getContenttype();
            int what = msg.what;
            int firstvisiblePosition = listView.getFirstVisiblePosition();
            View view = listView.getChildAt(position - firstvisiblePosition);
            if (view == null)
                return;
            // Only image rows have the progress overlay. The null check on the progress text
            // covers a reused view whose layout lacks it.
            if (contenttype == 1) {
                ImageView fileTrans = (ImageView) view.findViewById(R.id.ivImageTrans);
                TextView fileProgress = (TextView) view.findViewById(R.id.tvImageProgress);
                if (fileProgress != null) {
                    if (what == 0) {
                        fileTrans.setVisibility(View.VISIBLE);
                        fileProgress.setVisibility(View.VISIBLE);
                        fileProgress.setText("" + msg.arg1 + "%");
                    } else if (what == 1) {
                        fileTrans.setVisibility(View.INVISIBLE);
                        fileProgress.setVisibility(View.INVISIBLE);
                    } else if (what == 2) {
                        fileTrans.setVisibility(View.INVISIBLE);
                        fileProgress.setVisibility(View.INVISIBLE);
                    }
                }
            }
            // A failure on any content type swaps the send spinner for a clickable resend icon.
            // What happens on tap is decided by showResendDialog.
            if (what == 1) {
                ImageView status = (ImageView) view.findViewById(R.id.ivSendStatus);
                if (status != null) {
                    status.setVisibility(View.VISIBLE);
                    status.setOnClickListener(adapter.new ResendMsgListener(model));
                }
                ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.sendProgress);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Applies download events to a visible row. what 1 is completion, 2 is progress and 3 is
     * failure, as posted by onComplete, onTransferred and onError.
     */
    static class DownloaderHandler extends Handler {
        private ListView listView;

        private YhwyChatAdapter adapter;

        DownloaderHandler(ListView listView, YhwyChatAdapter adapter) {
            this.listView = listView;

            this.adapter = adapter;
        }

        @Override
        public void handleMessage(Message msg) {
            ChatContentModel model = (ChatContentModel) msg.obj;
            int conenttype = model.getContenttype();
            int position = adapter.getPosition(model);
            int firstvisiblePosition = listView.getFirstVisiblePosition();
            View view = listView.getChildAt(position - firstvisiblePosition);
            if (view == null)
                return;
            if (msg.what == 1) {
                // An incoming row hides its retry icon once a download succeeds, which clears an
                // icon left by an earlier failure.
                if (model.getFromToFlag() == 1) {
                    ImageView ivDownloadStatus = (ImageView) view.findViewById(R.id.ivDownloadStatus);
                    if (ivDownloadStatus != null) {
                        ivDownloadStatus.setVisibility(View.GONE);
                    }
                }
                // onComplete has already read the long text file into the model's content, so the
                // row is drawn again from the model, with the receipt tag when receipt equals 1.
                if (conenttype == 7) {
                    TextView textMessage = (TextView) view.findViewById(R.id.tvChatContent);
                    ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.ivloadingBar);
                    progressBar.setVisibility(View.GONE);
                    boolean flag = model.getReceipt() == 1;
                    adapter.showLongTextMessage(model, textMessage, flag);
                } else if (conenttype == 1) {
                    ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.ivloadingBar);
                    progressBar.setVisibility(View.GONE);
                    ImageView imageView = (ImageView) view.findViewById(R.id.ivImageIco);
                    File imageFile = new File(model.getAttachment());
                    // Decodes at the same target size as showImageMessage and caches the bitmap
                    // under the same path key, so later binds reuse it.
                    Bitmap bitmap = FileHelper.readImageFile(imageFile, mDstWidth, mDstHeight);

                    if (bitmap != null) {
                        adapter.imageCache.put(model.getAttachment(), new SoftReference<Bitmap>(bitmap));
                    }
                    imageView.setImageBitmap(bitmap);
                } else if (conenttype == 2) {
                    ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.ivloadingBar);
                    progressBar.setVisibility(View.GONE);
                    // For incoming voice, the unheard dot stays until listenflag is 1, which
                    // VoiceClick sets on first play.
                    if (model.getFromToFlag() == 1) {
                        ImageView ivNewFlag = (ImageView) view.findViewById(R.id.ivNewFlag);
                        if (ivNewFlag != null) {
                            int listenflag = model.getListenflag();
                            ivNewFlag.setVisibility(listenflag == 1 ? View.GONE : View.VISIBLE);
                        }
                    }
                    FrameLayout voiceLayout = (FrameLayout) view.findViewById(R.id.voiceLayout);
                    // The voice click handler is attached only now, because before the download
                    // the model had no local path to play.
                    voiceLayout.setOnClickListener(adapter.new VoiceClick(model));

                } else if (conenttype == 4) {
                    ImageView ivAttachmentTrans = (ImageView) view.findViewById(R.id.ivAttachmentTrans);
                    TextView tvAttachmentProgress = (TextView) view.findViewById(R.id.tvAttachmentProgress);
                    ImageView ivAttachmentIco = (ImageView) view.findViewById(R.id.ivAttachmentIco);
                    ivAttachmentTrans.setVisibility(View.GONE);
                    tvAttachmentProgress.setVisibility(View.GONE);
                    ivAttachmentIco.setImageResource(R.drawable.attachment_ok);
                    // A toast with the file name confirms that the attachment download finished.
                    Toast.makeText(ECloudApp.i(), model.getAttachmentName() + "下载成功", Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == 2) {
                // Progress is drawn only for file attachments. Image, voice and long text rows
                // keep just their spinner.
                if (conenttype == 4) {
                    ImageView ivAttachmentTrans = (ImageView) view.findViewById(R.id.ivAttachmentTrans);
                    TextView tvAttachmentProgress = (TextView) view.findViewById(R.id.tvAttachmentProgress);
                    ivAttachmentTrans.setVisibility(View.VISIBLE);
                    tvAttachmentProgress.setVisibility(View.VISIBLE);
                    tvAttachmentProgress.setText("" + msg.arg1 + "%");
                }
            } else if (msg.what == 3) {
                // A failed attachment only hides the overlay and shows a toast. Other types hide
                // the spinner and, on incoming rows, show a retry icon bound to ReLoadMsgListener,
                // while hiding the unheard dot or receipt icon.
                if (conenttype == 4) {
                    ImageView ivAttachmentTrans = (ImageView) view.findViewById(R.id.ivAttachmentTrans);
                    TextView tvAttachmentProgress = (TextView) view.findViewById(R.id.tvAttachmentProgress);
                    ivAttachmentTrans.setVisibility(View.GONE);
                    tvAttachmentProgress.setVisibility(View.GONE);
                    Toast.makeText(ECloudApp.i(), model.getAttachmentName() + "下载失败", Toast.LENGTH_SHORT).show();
                } else {
                    ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.ivloadingBar);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    if (model.getFromToFlag() == 1) {
                        ImageView ivDownloadStatus = (ImageView) view.findViewById(R.id.ivDownloadStatus);
                        if (ivDownloadStatus != null) {
                            ivDownloadStatus.setVisibility(View.VISIBLE);
                            ivDownloadStatus.setOnClickListener(adapter.new ReLoadMsgListener(model));
                        }
                        if (conenttype == 2) {
                            ImageView ivNewFlag = (ImageView) view.findViewById(R.id.ivNewFlag);
                            if (ivNewFlag != null) {
                                ivNewFlag.setVisibility(View.GONE);
                            }
                        }
                        if (conenttype == 7) {
                            ImageView ivReceipt = (ImageView) view.findViewById(R.id.ivReceipt);
                            if (ivReceipt != null) {
                                ivReceipt.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reused views come only from the pool for the same type, so the holder in convertView's
        // tag always matches msgtype in the casts below.
        int msgtype = this.getItemViewType(position);
        // Type 0 has no layout of its own. A recycled row is handed back, otherwise an empty row.
        if (msgtype == 0) {
            // Type 0 gets no holder and no binding. This early return keeps it out of all the
            // branches that need one.
            return convertView != null ? convertView : mInflater.inflate(R.layout.im_chat_empty_row, null);
        }

        // 定义存储空间
        ChatItemHolder chatItemHolder = null;
        ChatItemNoticeHolder noticeHolder = null;
        // A new view is inflated from the layout for its type, and a holder suited to it is stored
        // in the tag. Text and long text share ChatItemTextHolder, and type 11 gets the notice
        // holder.
        if (convertView == null) {
            if (msgtype == 1) {
                convertView = mInflater.inflate(R.layout.im_chat_item_right_text, null);
            } else if (msgtype == 3) {
                convertView = mInflater.inflate(R.layout.im_chat_item_right_image, null);
            } else if (msgtype == 5) {
                convertView = mInflater.inflate(R.layout.im_chat_item_right_voice, null);
            } else if (msgtype == 7) {
                convertView = mInflater.inflate(R.layout.im_chat_item_right_attach, null);
            } else if (msgtype == 9) {
                convertView = mInflater.inflate(R.layout.im_chat_item_right_longtext, null);
            } else if (msgtype == 11) {
                convertView = mInflater.inflate(R.layout.im_chat_item_notice, null);
            } else if (msgtype == 2) {
                convertView = mInflater.inflate(R.layout.im_chat_item_left_text, null);
            } else if (msgtype == 4) {
                convertView = mInflater.inflate(R.layout.im_chat_item_left_image, null);
            } else if (msgtype == 6) {
                convertView = mInflater.inflate(R.layout.im_chat_item_left_voice, null);
            } else if (msgtype == 8) {
                convertView = mInflater.inflate(R.layout.im_chat_item_left_attach, null);
            } else if (msgtype == 10) {
                convertView = mInflater.inflate(R.layout.im_chat_item_left_longtext, null);
            }
            if (msgtype == 1 || msgtype == 2
                    || msgtype == 9 || msgtype == 10) {
                chatItemHolder = new ChatItemTextHolder(convertView);
                convertView.setTag(chatItemHolder);
            } else if (msgtype == 3 || msgtype == 4) {
                chatItemHolder = new ChatItemImageHolder(convertView);
                convertView.setTag(chatItemHolder);
            } else if (msgtype == 5 || msgtype == 6) {
                chatItemHolder = new ChatItemVoiceHolder(convertView);
                convertView.setTag(chatItemHolder);
            } else if (msgtype == 7 || msgtype == 8) {
                chatItemHolder = new ChatItemAttachHolder(convertView);
                convertView.setTag(chatItemHolder);
            } else {
                noticeHolder = new ChatItemNoticeHolder(convertView);
                convertView.setTag(noticeHolder);
            }
        } else {
            if (msgtype == 11) {
                noticeHolder = (ChatItemNoticeHolder) convertView.getTag();
            } else {
                chatItemHolder = (ChatItemHolder) convertView.getTag();
            }
        }
        // Holder fields are rebound on every call, because a reused view still holds the previous
        // message's values.
        final ChatContentModel contentModel = getItem(position);
        if (msgtype != 11) {
            showUserAlbum(contentModel, chatItemHolder, msgtype);
            // The avatar tag holds the user id as an Integer, which albumOnClick parses back from
            // toString.
            chatItemHolder.getIvUserAlbum().setTag(Integer.valueOf(contentModel.getUserid()));
            chatItemHolder.getIvUserAlbum().setOnClickListener(albumOnClick);
            chatItemHolder.getTvUserName().setText(contentModel.getUsername());

            // Only an empty chatdate hides the date header. Any other value shows it, so the host
            // decides which messages carry a date.
            if ("".equals(contentModel.getChatdate()))
                chatItemHolder.getTvChatDate().setVisibility(View.GONE);
            else
                chatItemHolder.getTvChatDate().setVisibility(View.VISIBLE);
            chatItemHolder.getTvChatDate().setText(contentModel.getChatdate());
        } else if (msgtype == 11) {
            if ("".equals(contentModel.getChatdate()))
                noticeHolder.getTvChatDate().setVisibility(View.GONE);
            else
                noticeHolder.getTvChatDate().setVisibility(View.VISIBLE);
            noticeHolder.getTvChatDate().setText(contentModel.getChatdate());

        }

        // 文件发送状态
        if (msgtype == 1 || msgtype == 3
                || msgtype == 5 || msgtype == 9) {

            chatItemHolder.getSendProgress().setVisibility(View.GONE);
            chatItemHolder.getIvSendStatus().setVisibility(View.GONE);
            if (contentModel.getSendflag() == 1 || contentModel.getSendflag() == 4)
                chatItemHolder.getSendProgress().setVisibility(View.VISIBLE);
            else if (contentModel.getSendflag() == 2) {
                chatItemHolder.getIvSendStatus().setVisibility(View.VISIBLE);
                chatItemHolder.getIvSendStatus().setOnClickListener(new ResendMsgListener(contentModel));
            }
        }

        if (msgtype == 1 || msgtype == 2) {
            ChatItemTextHolder textHolder = (ChatItemTextHolder) chatItemHolder;
            boolean flag = false;
            // Incoming text with receipt 1 shows the receipt icon and writes receipt flag 2 to the
            // database. The in-memory model keeps receipt 1, so the tag stays on this row while
            // the list lives.
            if (msgtype == 2) {
                flag = contentModel.getReceipt() == 1;

                if (flag) {
                    textHolder.getIvReceipt().setVisibility(View.VISIBLE);
                    textHolder.getIvReceipt().setOnClickListener(new ReceiptClickListener(contentModel));
                    this.chatDao.updateReceiptFlag(String.valueOf(contentModel.getId()), 2);
                } else {
                    textHolder.getIvReceipt().setVisibility(View.GONE);
                    textHolder.getIvReceipt().setOnClickListener(null);
                }
            }
            showTextMessage(contentModel, textHolder.getTvChatContent(), flag);
        } else if (msgtype == 9 || msgtype == 10) {
            ChatItemTextHolder textHolder = (ChatItemTextHolder) chatItemHolder;
            textHolder.getIvloadingBar().setVisibility(View.GONE);
            boolean flag = false;
            if (msgtype == 9) {
                // sendflag 1 is set to 4 before the upload starts. A later bind of the same row
                // then sees 4 and does not start a second upload. If a URL already exists, the
                // file is already uploaded and only the message is sent.
                if (contentModel.getSendflag() == 1) {
                    if (TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
                        contentModel.setSendflag(4);
                        Uploader uploader = new Uploader(contentModel, 2);
                        uploader.upload();
                    } else {
                        messageSend.fileMessageSend(contentModel);
                    }
                }
            } else if (msgtype == 10) {
                textHolder.getIvReceipt().setVisibility(View.GONE);
                textHolder.getIvDownloadStatus().setVisibility(View.GONE);
                // sendflag 100 is the failed-download state set by onError. It shows the retry
                // icon and stops automatic download attempts for the row.
                if (contentModel.getSendflag() == 100) {
                    textHolder.getIvDownloadStatus().setVisibility(View.VISIBLE);
                    textHolder.getIvDownloadStatus().setOnClickListener(new ReLoadMsgListener(contentModel));
                }
                flag = contentModel.getReceipt() == 1;
                if (flag) {
                    textHolder.getIvReceipt().setVisibility(View.VISIBLE);
                    textHolder.getIvReceipt().setOnClickListener(new ReceiptClickListener(contentModel));
                    this.chatDao.updateReceiptFlag(String.valueOf(contentModel.getId()), 2);
                }
            }
            // An empty local path with a URL means the content has not been downloaded yet. The
            // row shows empty text and a spinner and queues a download, which downloadChatContent
            // does not duplicate.
            if (TextUtils.isEmpty(contentModel.getAttachment()) && !TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
                textHolder.getTvChatContent().setText("");
                if (contentModel.getSendflag() != 100) {
                    textHolder.getIvloadingBar().setVisibility(View.VISIBLE);
                    downloadChatContent(contentModel);
                }
            } else {
                showLongTextMessage(contentModel, textHolder.getTvChatContent(), flag);
            }
        } else if (msgtype == 3 || msgtype == 4) {
            ChatItemImageHolder imageHolder = (ChatItemImageHolder) chatItemHolder;
            imageHolder.getIvloadingBar().setVisibility(View.GONE);
            // Outgoing image rows hide the transfer overlay, which UploaderHandler shows again
            // from progress messages.
            if (msgtype == 3) {
                imageHolder.getIvImageTrans().setVisibility(View.GONE);
                imageHolder.getTvImageProgress().setVisibility(View.GONE);
                if (contentModel.getSendflag() == 1) {
                    if (TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
                        contentModel.setSendflag(4);
                        Uploader uploader = new Uploader(contentModel, 0);
                        uploader.upload();
                    } else {
                        messageSend.fileMessageSend(contentModel);
                    }
                }
            } else if (msgtype == 4) {
                imageHolder.getIvDownloadStatus().setVisibility(View.GONE);
                if (contentModel.getSendflag() == 100) {
                    imageHolder.getIvDownloadStatus().setVisibility(View.VISIBLE);
                    imageHolder.getIvDownloadStatus().setOnClickListener(new ReLoadMsgListener(contentModel));
                }
            }
            // Until the image is downloaded, the row shows the default icon and a download is
            // queued unless the last attempt failed.
            if (TextUtils.isEmpty(contentModel.getAttachment()) && !TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
                imageHolder.getIvImageIco().setImageResource(R.drawable.default_image_icon);
                contentModel.setIsthumbnail(1);
                if (contentModel.getSendflag() != 100) {
                    imageHolder.getIvloadingBar().setVisibility(View.VISIBLE);
                    downloadChatContent(contentModel);
                }
            } else {
                showImageMessage(contentModel, imageHolder);
            }
        } else if (msgtype == 5 || msgtype == 6) {
            ChatItemVoiceHolder voiceHolder = (ChatItemVoiceHolder) chatItemHolder;
            // The voice size is shown with a trailing double quote.
            voiceHolder.getTvVoiceSize().setText(contentModel.getAttachmentSize() + "\"");
            TextView ivVoiceSize = voiceHolder.getTvVoiceSize();
            if (msgtype == 5) {
                // The bubble grows with the clip length on its outer side: right padding for
                // outgoing and left padding for incoming, attachmentSize*5 - 10 pixels. For
                // example, size 10 gives 40 and size 60 gives 290.
                ivVoiceSize.setPadding(ivVoiceSize.getPaddingLeft(), ivVoiceSize.getPaddingTop(), contentModel.getAttachmentSize() * 5 - 10,
                        ivVoiceSize.getPaddingBottom());
                if (contentModel.getSendflag() == 1) {
                    if (TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
                        contentModel.setSendflag(4);
                        Uploader uploader = new Uploader(contentModel, 2);
                        uploader.upload();
                    } else {
                        messageSend.fileMessageSend(contentModel);
                    }
                }
            } else if (msgtype == 6) {
                voiceHolder.getIvDownloadStatus().setVisibility(View.GONE);
                voiceHolder.getIvloadingBar().setVisibility(View.GONE);
                // A failed download shows retry and hides the unheard dot. Otherwise the dot
                // follows listenflag.
                if (contentModel.getSendflag() == 100) {
                    voiceHolder.getIvDownloadStatus().setVisibility(View.VISIBLE);
                    voiceHolder.getIvNewFlag().setVisibility(View.GONE);
                    voiceHolder.getIvDownloadStatus().setOnClickListener(new ReLoadMsgListener(contentModel));
                } else {
                    int listenflag = contentModel.getListenflag();
                    voiceHolder.getIvNewFlag().setVisibility(listenflag == 1 ? View.GONE : View.VISIBLE);
                }
                ivVoiceSize.setPadding(contentModel.getAttachmentSize() * 5 - 10, ivVoiceSize.getPaddingTop(), ivVoiceSize.getPaddingRight(),
                        ivVoiceSize.getPaddingBottom());
                if (contentModel.getSendflag() != 100) {
                    if (TextUtils.isEmpty(contentModel.getAttachment()) && !TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
                        voiceHolder.getIvloadingBar().setVisibility(View.VISIBLE);
                        downloadChatContent(contentModel);
                    }
                }
            }

            // Playback is enabled only once a local path exists. Otherwise the listener is cleared
            // so a reused row does not play another message's clip.
            if (!TextUtils.isEmpty(contentModel.getAttachment())) { // 已经下载成功
                voiceHolder.getVoiceLayout().setOnClickListener(new VoiceClick(contentModel));
            } else {
                voiceHolder.getVoiceLayout().setOnClickListener(null);
            }

            voiceHolder.getVoiceLayout().setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press after opening the context menu, so no
                    // click is fired as well.
                    v.showContextMenu();
                    return true;
                }
            });

        } else if (msgtype == 7 || msgtype == 8) {
            ChatItemAttachHolder attachHolder = (ChatItemAttachHolder) chatItemHolder;

            // attachmentSize is divided by 1024 for KB, and values above 1024 KB are shown in MB.
            // For example, 3145728 gives 3072 KB and "(3.00M)". 512 gives 0.5, which the "#.00"
            // pattern prints as ".50KB".
            String filename = contentModel.getAttachmentName();
            DecimalFormat df = new DecimalFormat("#.00");
            float size = Float.valueOf(contentModel.getAttachmentSize()) / 1024;

            attachHolder.getTvAttachmentDesc().setText(filename);
            if (size > 1024) {
                attachHolder.getTvAttachmentDesc().append("(" + df.format(size / 1024) + "M)");
            } else {
                attachHolder.getTvAttachmentDesc().append("(" + df.format(size) + "KB)");
            }
            // 如果文件存在，修改为完成图片
            if (!TextUtils.isEmpty(contentModel.getAttachment())) {
                attachHolder.getIvAttachmentIco().setImageResource(R.drawable.attachment_ok);
            } else {
                attachHolder.getIvAttachmentIco().setImageResource(R.drawable.attachment);
            }

            // One click handler covers both cases: it downloads when there is no local file and
            // opens the file when there is.
            attachHolder.getIvAttachmentIco().setOnClickListener(new AttachmentClick(contentModel));

        } else if (msgtype == 11) {

            ChatItemNoticeHolder textHolder = noticeHolder;
            textHolder.getTvChatNotice().setText(contentModel.getContent());
        } else {
            if (chatItemHolder.getYhbyView() != null)
                chatItemHolder.getYhbyView().setVisibility(View.GONE);
        }

        // Every inflated layout, notice rows included, must contain a view with this id, because
        // findViewById here has no null check.
        convertView.findViewById(R.id.yhby_view).setVisibility(View.GONE);

        return convertView;
    }

    private View.OnClickListener albumOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The contact screen opens only for users that OrganizationDAO knows. Other avatar
            // taps do nothing.
            if (OrganizationDAO.getInstance().getUserShortInfo(Integer.valueOf(v.getTag().toString())) == null)
                return;
            Intent intent = new Intent(getContext(), ContactViewActivity.class);
            intent.putExtra("userid", Integer.valueOf(v.getTag().toString()));
            getContext().startActivity(intent);
        }
    };

    /**
     * 刷新可见条目的发送状态
     * @param position 条目位置
     */
    public void notifyItemDataChanged(int position) {
        // Refreshes only the send-status widgets of a visible outgoing row from its sendflag: 2
        // shows the resend icon and 1 shows the spinner. The host can call this without rebinding
        // the whole list.
        int firstvisiblePosition = listView.getFirstVisiblePosition();
        View view = listView.getChildAt(position - firstvisiblePosition);
        if (view == null)
            return;
        ChatContentModel model = this.getItem(position);
        // Outgoing layouts are expected to contain ivSendStatus, sendProgress and yhby_view, since
        // the views are used without null checks.
        if (model.getFromToFlag() == 2 && view != null) {
            ImageView status = (ImageView) view.findViewById(R.id.ivSendStatus);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.sendProgress);
            status.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            if (model.getSendflag() == 2) {
                status.setVisibility(View.VISIBLE);
                status.setOnClickListener(new ResendMsgListener(model));
            } else if (model.getSendflag() == 1) {
                progressBar.setVisibility(View.VISIBLE);
            }
            view.findViewById(R.id.yhby_view).setVisibility(View.GONE);
        }
    }

    private void showUserAlbum(ChatContentModel ccm, ChatItemHolder holder, int msgtype) {
        // 更新头像
        String userid = String.valueOf(ccm.getUserid());
        // A zero local album time and an empty album path both mean the user has no picture, so
        // the status-based default icon is used.
        int localalbumtime = OrganizationDAO.getInstance().getAlbumUpdateTime(ccm.getUserid());
        // The returned server update time is discarded.
        OrganizationDAO.getInstance().getSerAlbumUpdateTime(ccm.getUserid());
        int logintype = ECloudApp.i().getUserLogintype(ccm.getUserid());
        int onlinetype = ECloudApp.i().getUserOnLineType(ccm.getUserid());

        if (localalbumtime == 0
                && "".equals(FileHelper.getAlbum(ccm.getUserid()))) {
            // 默认头像
            int resid = ImageUtil.getUserStatusRes(
                    ccm.getUserid(), ccm.getUserSex());
            holder.getIvUserAlbum().setImageResource(resid);
        } else {
            // 其他头像
            Bitmap bitmap = null;
            // A cache hit puts the raw bitmap in place at once. It is replaced below by the grayed
            // and rounded copy, or by the default icon if the soft reference was cleared.
            if (this.imageCache.containsKey(userid)) {
                SoftReference<Bitmap> softReference = this.imageCache.get(userid);
                bitmap = softReference.get();
                holder.getIvUserAlbum().setImageBitmap(bitmap);
            }
            if (bitmap == null) {
                // On a miss the album is read at 90 by 120 and cached under the user id string,
                // before graying or rounding, so each bind processes it again.
                bitmap = FileHelper.readUserAlbum(ccm.getUserid(), 90, 120, 1);
                if (bitmap != null) {
                    this.imageCache.put(userid,
                            new SoftReference<Bitmap>(bitmap));
                }
            }
            if (bitmap == null) {
                int resid = ImageUtil.getUserStatusRes(
                        ccm.getUserid(), ccm.getUserSex());
                holder.getIvUserAlbum().setImageResource(resid);
            } else {
                // logintype 0 draws the avatar in gray. The same value also leaves the status icon
                // below hidden.
                if (logintype == 0) {
                    bitmap = ImageUtil.getGray(bitmap);

                }
                bitmap = ImageUtil.toRoundCorner(bitmap, 10.0f);
                holder.getIvUserAlbum().setImageBitmap(bitmap);
            }
        }

        // 显示状态
        if (msgtype == 2
                || msgtype == 4
                || msgtype == 6
                || msgtype == 8
                || msgtype == 10) {
            if (onlinetype == 2) {
                holder.getIvLeaveIco().setVisibility(View.VISIBLE);
                holder.getIvLeaveIco()
                        .setImageResource(R.drawable.state_leave);
            } else if (logintype == 1
                    || logintype == 2) {
                holder.getIvLeaveIco().setVisibility(View.VISIBLE);
                holder.getIvLeaveIco().setImageResource(R.drawable.state_phone);
            } else {
                holder.getIvLeaveIco().setVisibility(View.GONE);

            }
        }
    }

    private void showTextMessage(ChatContentModel ccm, TextView tvChatContent, boolean showReceipt) {
        // 表情替换
        String message = ccm.getContent().replace("\r", "<br/>").replace("\n", "<br/>").replace("&", "&amp;").replace(" ", "&nbsp;&nbsp;");

        // Emoticon matching runs on the escaped text, and its output is parsed with imageGetter so
        // that face names become drawables.
        message = EmoticonRegexp.findEmoticon(message);
        if (showReceipt) {
            // The receipt tag is added after emoticon matching, so the username in it is not
            // scanned for faces.
            message += String.format(receiptStr, ccm.getUsername());
        }
        tvChatContent.setText(Html.fromHtml(message, this.imageGetter, null));
    }

    /**
     * Returns a drawable only for sources that are keys of name_face_mapping, and null otherwise.
     * Bounds start at 5,5, so the drawn size is the intrinsic size minus 5 on each axis.
     */
    private Html.ImageGetter imageGetter = new Html.ImageGetter() {

        @Override
        public Drawable getDrawable(String source) {
            Drawable d = null;
            if (ConstantModel.name_face_mapping.containsKey(source)) {
                int sourceid = ConstantModel.name_face_mapping.get(source);
                d = getContext().getResources().getDrawable(sourceid);
                d.setBounds(5, 5, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            }
            return d;
        }
    };

    private void showLongTextMessage(ChatContentModel ccm, TextView txttextholder, boolean showReceipt) {
        // Same line break and space conversion as showTextMessage, but without escaping & and
        // without emoticon images, so the content is parsed as HTML as it stands.
        String message = ccm.getContent().replace("\r", "<br/>").replace("\n", "<br/>").replace(" ", "&nbsp;&nbsp;");
        if (showReceipt) {
            message += String.format(receiptStr, ccm.getUsername());
        }
        txttextholder.setText(Html.fromHtml(message, null, null));
    }

    /**
     * Downloads an attachment that is not local yet, or opens a local one with an intent chosen by
     * file ending.
     */
    private class AttachmentClick implements View.OnClickListener {
        private ChatContentModel model;

        public AttachmentClick(ChatContentModel model) {
            this.model = model;
        }

        @Override
        public void onClick(View v) {
            if (!FileHelper.isSDCardMounted()) {
                Toast.makeText(getContext(), "SD卡未装载", Toast.LENGTH_SHORT).show();
                return;
            }

            if (TextUtils.isEmpty(model.getAttachment()) && !TextUtils.isEmpty(model.getAttachmentUrl())) {

                // The network type string picks the path: "none" stops with a toast, "mobile"
                // first asks for confirmation in a dialog naming the file, and any other value
                // downloads at once.
                if (NetworkUtil.isNetworkAvailable().equals("none")) {
                    Toast.makeText(getContext(), "无法下载附件,请检查网络配置", Toast.LENGTH_SHORT).show();
                    return;

                }
                if (NetworkUtil.isNetworkAvailable().equals("mobile")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(String.format(mContext.getResources().getString(R.string.network_type_hint), model.getAttachmentName()));
                    builder.setTitle(mContext.getResources().getString(R.string.hint));
                    builder.setPositiveButton(mContext.getResources().getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            downloadChatContent(model);
                        }
                    });

                    builder.setNegativeButton(mContext.getResources().getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    downloadChatContent(model);
                }
            } else if (!TextUtils.isEmpty(model.getAttachment())) {
                // A path recorded in the model can point to a file that was removed, so existence
                // is checked before an intent is built.
                File currentPath = new File(model.getAttachment());
                if (!currentPath.exists()) {
                    Toast.makeText(getContext(), "文件不存在", Toast.LENGTH_SHORT).show();
                    return;
                }
                String fileName = currentPath.toString();
                Intent intent;
                // The endings arrays are checked in this order and the first match wins, so an
                // ending listed in two arrays opens with the earlier one.
                if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingImage))) {
                    Intent _Intent = new Intent(getContext(), ImageViewActivity.class);
                    _Intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE, ImageViewActivity.IMAGE_SOURCE_FILE);
                    _Intent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE, model.getAttachment());
                    getContext().startActivity(_Intent);
                } else if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingWebText))) {
                    intent = OpenFiles.getHtmlFileIntent(currentPath);
                    getContext().startActivity(intent);
                } else if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingPackage))) {
                    intent = OpenFiles.getApkFileIntent(currentPath);
                    getContext().startActivity(intent);

                } else if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingAudio))) {
                    intent = OpenFiles.getAudioFileIntent(currentPath);
                    getContext().startActivity(intent);
                } else if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingVideo))) {
                    intent = OpenFiles.getVideoFileIntent(currentPath);
                    getContext().startActivity(intent);
                } else if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingText))) {
                    intent = OpenFiles.getTextFileIntent(currentPath);
                    getContext().startActivity(intent);
                } else if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingPdf))) {
                    intent = OpenFiles.getPdfFileIntent(currentPath);
                    getContext().startActivity(intent);
                } else if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingWord))) {
                    intent = OpenFiles.getWordFileIntent(currentPath);
                    getContext().startActivity(intent);
                } else if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingExcel))) {
                    intent = OpenFiles.getExcelFileIntent(currentPath);
                    getContext().startActivity(intent);
                } else if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingPPT))) {
                    intent = OpenFiles.getPPTFileIntent(currentPath);
                    getContext().startActivity(intent);
                } else if (checkEndsWithInStringArray(fileName, getContext().getResources().getStringArray(R.array.fileEndingZip))) {
                    intent = OpenFiles.getZipIntent(currentPath);
                    getContext().startActivity(intent);
                } else {
                    // Files that match no known ending are passed by name to OpenErrorFileTip.
                    OpenErrorFileTip.openhiapkBroser(getContext(), currentPath.getName());
                }

            }
        }
    }

    /**
     * Toggles playback of one voice message through the shared VoicePlayer and keeps the row
     * animation and listened flag in step.
     */
    private class VoiceClick implements View.OnClickListener {
        private ChatContentModel model;

        public VoiceClick(ChatContentModel model) {
            this.model = model;
        }

        @Override
        public void onClick(View v) {
            if (!FileHelper.isSDCardMounted()) {
                Toast.makeText(getContext(), "SD卡未装载", Toast.LENGTH_SHORT).show();
                return;
            }
            File file = new File(model.getAttachment());
            // A missing or zero-length file shows a toast and stops, so playback is never tried on
            // an empty clip.
            if (!file.exists() || file.length() == 0) {
                Toast.makeText(getContext(), "音频文件不存在", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!TextUtils.isEmpty(model.getAttachment())) {
                // 判断是否为语音播放提示，如果是，则更换为默认图标
                if (voicePlayer.isPlaySelf(model)) {
                    stopVoicePlay();
                    voicePlayer.stop();
                } else {
                    if (voicePlayer.isPlaying()) {
                        stopVoicePlay();
                        voicePlayer.stop();
                    }

                    SharedPreferences sp = getContext().getSharedPreferences(getContext().getResources().getString(R.string.packagename),
                            Context.MODE_PRIVATE);
                    // The audioincall preference, default false, picks MODE_IN_CALL over
                    // MODE_RINGTONE for this playback.
                    boolean isDefaultListenMode = sp.getBoolean("audioincall", false);

                    if (isDefaultListenMode) {
                        am.setMode(AudioManager.MODE_IN_CALL);
                    } else {
                        am.setMode(AudioManager.MODE_RINGTONE);
                    }
                    // Set before startVoicePlay, which finds the row through this field. The
                    // listened flag is written to the database and the model so later binds hide
                    // the unheard dot.
                    voiceContentMode = model;
                    chatDao.updateListenFlag(model.getId());
                    model.setListenflag(1);
                    startVoicePlay();
                    voicePlayer.play(model);
                }
            }

        }
    }

    /**
     * Looks up the bitmap by local path in the cache, decodes it at the target size on a miss, and
     * caches the result. If decoding fails, the default icon is shown.
     */
    private void showImageMessage(ChatContentModel ccm, ChatItemImageHolder imageHolder) {

        Bitmap bitmap = null;

        if (this.imageCache.containsKey(ccm.getAttachment())) {
            SoftReference<Bitmap> softReference = this.imageCache.get(ccm.getAttachment());
            bitmap = softReference.get();
        }
        if (bitmap == null) {
            File imageFile = new File(ccm.getAttachment());
            bitmap = FileHelper.readImageFile(imageFile, mDstWidth, mDstHeight);
            if (bitmap != null) {
                this.imageCache.put(ccm.getAttachment(), new SoftReference<Bitmap>(bitmap));
            }
        }
        if (bitmap != null) {
            imageHolder.getIvImageIco().setImageBitmap(bitmap);
        } else {
            imageHolder.getIvImageIco().setImageResource(R.drawable.default_image_icon);
        }

    }

    /**
     * Plain case-sensitive suffix test: "report.PDF" does not match ".pdf". An empty array returns
     * false.
     */
    private boolean checkEndsWithInStringArray(String checkItsEnd, String[] fileEndings) {
        for (String aEnd : fileEndings) {
            if (checkItsEnd.endsWith(aEnd))
                return true;
        }
        return false;
    }

    // 下载聊天消息附件内容
    private void downloadChatContent(ChatContentModel model) {

        // Checks storage first: the SD card must be mounted and FileHelper.getSDFreeSize must be
        // at least 2, otherwise a toast is shown and nothing is queued.
        if (!FileHelper.isSDCardMounted()) {
            Toast.makeText(getContext(), "SD卡未装载", Toast.LENGTH_SHORT).show();
            return;
        }
        if (FileHelper.getSDFreeSize() < 2) {
            Toast.makeText(getContext(), "SD卡空间不足", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only messages without a local file are queued, and isDownLoading skips one already in
        // flight, so repeated getView calls for the same row queue it once.
        if (TextUtils.isEmpty(model.getAttachment())) {
            boolean isDownLoading = contentDownLoad.isDownLoading(model);
            System.out.println("isDownLoading:" + isDownLoading);
            if (!isDownLoading) {
                contentDownLoad.addDownload(model);
            }
        }
    }

    @Override
    public void onTransferred(int num, ChatContentModel chatContent) {
        // Progress is forwarded as what 2 with the number in arg1. DownloaderHandler draws it only
        // for file attachments.
        Message message = downloaderHandler.obtainMessage();
        message.obj = chatContent;
        message.arg1 = num;
        message.what = 2;
        downloaderHandler.sendMessage(message);
    }

    @Override
    public void onComplete(ChatContentModel chatContent) {
        // A successful download of an incoming message clears the failed state 100 back to 0 in
        // the model and the database, so the retry icon is not drawn again.
        if (chatContent.getFromToFlag() == 1) {
            if (chatContent.getSendflag() == 100) {
                chatContent.setSendflag(0);
                this.chatDao.updateSendStatus(String.valueOf(chatContent.getId()), 0);
            }
        }
        // Long text arrives as a file. Its lines are joined into the message content, saved to the
        // database together with the path, and the file is then deleted.
        if (chatContent.getContenttype() == 7) {
            File file = new File(chatContent.getAttachment());
            StringBuffer longText = new StringBuffer();
            FileReader input = null;
            BufferedReader bReader = null;
            String line;
            try {
                input = new FileReader(file);
                bReader = new BufferedReader(input);
                while ((line = bReader.readLine()) != null) {
                    longText.append(line);
                    // Every line, the last one included, is followed by "\n". For example, a file
                    // holding "ab\ncd" gives "ab\ncd\n".
                    longText.append("\n");
                }
                chatContent.setContent(longText.toString());
                this.chatDao.updateLongContentAttachment(String.valueOf(chatContent.getId()), chatContent.getAttachment(), longText.toString());
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            } finally {
                try {

                    // Runs whether reading succeeded or not, so the downloaded file is deleted
                    // even after a read error.
                    if (input != null) {
                        input.close();
                    }
                    if (bReader != null) {
                        bReader.close();
                    }
                    file.delete();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {

            // Other types keep their file and store its path. The third argument is 1 for images
            // and 2 for voice and files.
            if (chatContent.getContenttype() == 1) {
                this.chatDao.updateAttachment(String.valueOf(chatContent.getId()), chatContent.getAttachment(), 1);
            } else {
                this.chatDao.updateAttachment(String.valueOf(chatContent.getId()), chatContent.getAttachment(), 2);
            }
        }
        // The row update is posted to the handler after the model and database are updated, so the
        // handler draws the final state.
        Message message = downloaderHandler.obtainMessage();
        message.obj = chatContent;
        message.what = 1;
        downloaderHandler.sendMessage(message);
    }

    @Override
    public void onError(ChatContentModel chatContent) {
        // Incoming non-file messages are marked 100 so getView shows retry instead of downloading
        // again on every bind. File attachments stay unmarked and can be retried by tapping their
        // icon.
        if (chatContent.getFromToFlag() == 1) {
            if (chatContent.getContenttype() != 4) {
                chatContent.setSendflag(100);
                this.chatDao.updateSendStatus(String.valueOf(chatContent.getId()), 100);
            }
        }
        Message message = downloaderHandler.obtainMessage();
        message.obj = chatContent;
        message.what = 3;
        downloaderHandler.sendMessage(message);
    }

    @Override
    public void onPause(ChatContentModel chatContent) {
    }

    @Override
    public void onPlayCompletion(ChatContentModel contentMode) {
        // Puts back the normal audio mode that VoiceClick changed, then resets the row icon.
        am.setMode(AudioManager.MODE_NORMAL);
        stopVoicePlay();
    }

    @Override
    public void onPlayError(ChatContentModel contentMode) {
        am.setMode(AudioManager.MODE_NORMAL);
        stopVoicePlay();
    }

    /**
     * Stops the running animation and puts back the static icon on the playing row if it is
     * visible. voiceContentMode stays set, so a later stop still finds the same row.
     */
    private void stopVoicePlay() {
        if (voiceContentMode != null) {
            if (this.animationDrawable != null && this.animationDrawable.isRunning()) {
                this.animationDrawable.stop();
            }
            int firstvisiblePosition = listView.getFirstVisiblePosition();
            int position = getPosition(voiceContentMode);
            View view = listView.getChildAt(position - firstvisiblePosition);
            if (view != null) {
                ImageView voiceAnimationView = (ImageView) view.findViewById(R.id.ivVoiceIco);
                if (voiceContentMode.getFromToFlag() == 2) {
                    voiceAnimationView.setImageResource(R.drawable.chat_voice_right_playing);
                } else {
                    voiceAnimationView.setImageResource(R.drawable.chat_voice_left_playing);
                }
            }
        }
    }

    /**
     * Puts the animated drawable on the row's voice icon and starts it, and hides the unheard dot
     * on incoming rows. If the row is off screen, nothing is drawn and animationDrawable keeps its
     * previous value.
     */
    private void startVoicePlay() {
        if (voiceContentMode != null) {
            int firstvisiblePosition = listView.getFirstVisiblePosition();
            int position = getPosition(voiceContentMode);
            View view = listView.getChildAt(position - firstvisiblePosition);
            if (view == null)
                return;

            ImageView voiceAnimationView = (ImageView) view.findViewById(R.id.ivVoiceIco);
            if (voiceContentMode.getFromToFlag() == 2) {
                voiceAnimationView.setImageResource(R.drawable.chat_voice_right_anim);
            } else {
                voiceAnimationView.setImageResource(R.drawable.chat_voice_left_anim);
                ImageView ivNewFlag = (ImageView) view.findViewById(R.id.ivNewFlag);
                ivNewFlag.setVisibility(View.GONE);
            }
            // The anim drawable resources must be AnimationDrawable, because getDrawable is cast
            // without a check.
            animationDrawable = (AnimationDrawable) voiceAnimationView.getDrawable();
            animationDrawable.start();
        }
    }

    private class YhbyListener implements View.OnClickListener {

        private ChatContentModel contentModel;

        public YhbyListener(ChatContentModel contentModel) {
            this.contentModel = contentModel;
        }

        @Override
        public void onClick(View v) {
            // Opens ChatReaderActivity for the message, passing chatid, the row id as "_id" and
            // msgid as a string.
            Intent i = new Intent(mContext, ChatReaderActivity.class);
            i.putExtra("chatid", contentModel.getChatid());
            i.putExtra("_id", contentModel.getId());
            i.putExtra("msgid", String.valueOf(contentModel.getMsgid()));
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

            // Acts only while the content is still not local. It shows the spinner on the visible
            // row and queues the download again.
            if (TextUtils.isEmpty(contentModel.getAttachment()) && !TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
                int position = getPosition(contentModel);
                int firstvisiblePosition = listView.getFirstVisiblePosition();
                View view = listView.getChildAt(position - firstvisiblePosition);
                if (view == null)
                    return;
                ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.ivloadingBar);
                if (progressBar != null)
                    progressBar.setVisibility(View.VISIBLE);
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
            showResendDialog(model);
        }

    }

    /**
     * Builds the custom resend dialog from im_dialog. OK hands the model to the host's
     * retrySendMessage and then dismisses the dialog, and cancel only dismisses it.
     */
    private void showResendDialog(final ChatContentModel model) {
        View viewDialog = View.inflate(getContext(), R.layout.im_dialog, null);
        final Dialog dialog = new Dialog(getContext(), R.style.my_dialog);
        dialog.setCancelable(true);
        dialog.getWindow().setGravity(Gravity.CENTER);
        // The content view is added with wrap-content size, and the window is centered by the
        // gravity set above.
        dialog.addContentView(viewDialog, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
        dialog.show();
        TextView title = (TextView) viewDialog.findViewById(R.id.dialog_title);
        TextView content = (TextView) viewDialog.findViewById(R.id.dialog_content);
        title.setText(mContext.getResources().getString(R.string.resend));
        content.setText(mContext.getResources().getString(R.string.resendmsg));

        Button cancel = (Button) viewDialog.findViewById(R.id.cancel_btn);
        Button ok = (Button) viewDialog.findViewById(R.id.ok_btn);
        cancel.setText(mContext.getResources().getString(R.string.cancel));
        ok.setText(mContext.getResources().getString(R.string.ok));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageSend.retrySendMessage(model);
                dialog.dismiss();
            }
        });
    }

    private class ReceiptClickListener implements View.OnClickListener {

        private ChatContentModel model;

        public ReceiptClickListener(ChatContentModel model) {
            this.model = model;
        }

        @Override
        public void onClick(View v) {
            // The host sends the read receipt. The adapter itself changes no icon or flag here.
            messageSend.sendReceipt(model);
        }
    }
}
