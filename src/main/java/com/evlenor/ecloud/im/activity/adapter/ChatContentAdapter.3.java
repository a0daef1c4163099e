package com.evlenor.ecloud.im.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemImageHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemVideoHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.LinkMovementClickMethod;
import com.evlenor.ecloud.im.video.TextureVideoView;
import com.evlenor.ecloud.link.util.AvatarUtil;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.model.ChatFileModel;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.utils.ChatContentDownLoad;
import com.evlenor.ecloud.utils.CustomSubmitDialogUitl;
import com.evlenor.ecloud.utils.EmoticonRegexp;
import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.HtmlRegexpUtil;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.ScreenshotRegexp;
import com.evlenor.ecloud.utils.SensitiveWordRegexp;
import com.evlenor.ecloud.utils.StringUtil;
import com.evlenor.ecloud.utils.ValidUtils;
import com.evlenor.ecloud.utils.VoicePlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * IM聊天信息adapter
 */
public class ChatContentAdapter extends ArrayAdapter<ChatContentModel> implements ChatContentDownLoad.ContentDownloadListener, VoicePlayer.VoiceCallback {


    private Context mContext;
    private ECloudApp app;
    private ChatDAO chatDao = null;
    private Set<Integer> originalImageId = new HashSet<>();
    private ChatContentDownLoad contentDownLoad = null;

    private AnimationDrawable animationDrawable;
    private ChatContentModel voiceContentMode;
    private TextureVideoView videoView;
    private AudioManager am;
    private static int mDstWidth;
    private static int mDstHeight;
    private HashMap<String, SoftReference<Bitmap>> imageCache = null;

    private DownloaderHandler downloaderHandler;


    private final ListView listView;
    private int chatType;

    private IMessageSendCallBack messageSend;

    // 重发消息监听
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
     * Returns null when the file is absent or the retriever rejects the path. Callers then show
     * the default icon.
     */
    private Bitmap getFirstFrame(String videoPath) {
        Bitmap bitmap = null;

        File file = new File(videoPath);
        if (file.exists() == false) {
            return null;
        }
        MediaMetadataRetriever media = null;
        try {
            media = new MediaMetadataRetriever();
            media.setDataSource(videoPath);
            bitmap = media.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private void showVideoImage(final ChatContentModel contentModel, final ChatItemVideoHolder videoHolder) {

        videoHolder.getChatPlayerView().setVisibility(View.GONE);
        Bitmap bitmap = null;
        // The cache is keyed by attachment path, and video thumbnails share it with images.
        if (imageCache.containsKey(contentModel.getAttachment())) {
            SoftReference<Bitmap> softReference = imageCache.get(contentModel.getAttachment());
            bitmap = softReference.get();
        }
        if (bitmap == null) {
            try {
                bitmap = getFirstFrame(contentModel.getAttachment());
            } catch (Exception e) {

            }
            if (bitmap != null) {
                imageCache.put(contentModel.getAttachment(), new SoftReference<Bitmap>(bitmap));
            }
        }
        if (bitmap != null) {
            videoHolder.getIvImageIco().setImageBitmap(bitmap);
        } else {
            videoHolder.getIvImageIco().setImageResource(R.drawable.default_image_icon);
        }
        videoHolder.getIvImageIco().setVisibility(View.VISIBLE);
        videoHolder.getVideoPlayerIcon().setVisibility(View.VISIBLE);
    }

    private void showVideoMessage(final ChatContentModel contentModel, final ChatItemVideoHolder videoHolder) {
        Uri videoUri = Uri.parse(contentModel.getAttachment());
        // The field keeps the view currently playing. When playback ends, the thumbnail and play
        // icon are shown again.
        videoView = videoHolder.getChatPlayerView();
        videoView.setVisibility(View.VISIBLE);
        videoHolder.getIvImageIcoNomal().setVisibility(View.GONE);
        videoHolder.getVideoPlayerIcon().setVisibility(View.GONE);
        videoView.setDataSource(contentModel.getAttachment());
        videoView.play();
        videoView.setListener(new TextureVideoView.MediaPlayerListener() {
            @Override
            public void onVideoPrepared() {

            }

            @Override
            public void onVideoEnd() {
                showVideoImage(contentModel, videoHolder);
            }
        });
    }

    public void notifyItemDataChanged(int position) {
        int firstvisiblePosition = listView.getFirstVisiblePosition();
        // The +1 turns the adapter position into a ListView child index, on the basis that one row
        // comes before adapter item 0. If that changes, this offset must change too, or a
        // neighbouring row gets updated. Off-screen rows give null and are skipped.
        View view = listView.getChildAt(position - firstvisiblePosition + 1);
        ChatContentModel model = this.getItem(position);
        // Send status and receipt views apply only to messages with fromToFlag 2. Both indicators
        // are hidden first, so exactly one (or neither) ends up visible.
        if (model.getFromToFlag() == 2 && view != null) {
            ImageView status = (ImageView) view.findViewById(R.id.ivSendStatus);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.sendProgress);
            setVisibility(status, View.GONE);
            setVisibility(progressBar, View.GONE);
            if (model.getSendflag() == 2) { // 当前消息发送失败
                setVisibility(status, View.VISIBLE);
                if (status != null) {
                    status.setOnClickListener(new ResendMsgListener(model));
                }

            } else if (model.getSendflag() == 1) {// 当前消息发送中

                setVisibility(progressBar, View.VISIBLE);
            }
            if (model.getMsgType() == 1 || model.getReceipt() == 1) {
                LinearLayout dingView = (LinearLayout) view.findViewById(R.id.yhby_ll);
                TextView yhbyView = (TextView) view.findViewById(R.id.yhby_view);
                ImageView dingIv = (ImageView) view.findViewById(R.id.ding_iv);
                if (dingView != null) {
                    // chatType 0 shows this reader's read or unread state. Any other chat type
                    // shows counts from getYhbyCount instead.
                    if (this.chatType == 0) {
                        if (model.getYhbyReadTag() == 1) {//已阅
                            if (model.getMsgType() == 1) {//意会表意
                                yhbyView.setText(mContext.getResources().getString(R.string.read_yhby));
                            } else if (model.getReceipt() == 1) {//回执
                                dingView.setBackgroundResource(R.drawable.btn_comm_gray_bg);
                                yhbyView.setTextColor(mContext.getResources().getColor(R.color.gray_dark));
                                dingIv.setImageResource(R.drawable.icon_ding_disabled);
                                yhbyView.setText(mContext.getResources().getString(R.string.read_receipt));
                            }
                        } else {//未阅
                            if (model.getMsgType() == 1) {//意会表意
                                yhbyView.setText(mContext.getResources().getString(R.string.unread_yhby));
                            } else if (model.getReceipt() == 1) {//回执
                                dingView.setBackgroundResource(R.drawable.btn_comm_bule_bg);
                                yhbyView.setTextColor(mContext.getResources().getColor(R.color.white));
                                dingIv.setImageResource(R.drawable.icon_ding_normal);
                                yhbyView.setText(mContext.getResources().getString(R.string.unread_receipt));
                            }
                        }
                    } else {
                        if (model.getMsgType() == 1) {//意会表意
                            yhbyView.setText(mContext.getResources().getString(R.string.yhby) + "   " + model.getYhbyCount());
                        } else if (model.getReceipt() == 1) {//回执
                            String readCountTemp = model.getYhbyCount();
                            if (!TextUtils.isEmpty(readCountTemp)) {
                                // The count is read as "unread/total". "0/5" shows all read. "2/5"
                                // shows "2/5" plus the unread text. "0/0" also takes the unread
                                // branch, because the total must be non-zero.
                                String[] readArr = readCountTemp.split("/");
                                if (readArr[0].equals("0") && !readArr[1].equals("0")) {//全部阅读
                                    dingView.setBackgroundResource(R.drawable.btn_comm_gray_bg);
                                    yhbyView.setTextColor(mContext.getResources().getColor(R.color.gray_dark));
                                    dingIv.setImageResource(R.drawable.icon_ding_disabled);
                                    yhbyView.setText(mContext.getResources().getString(R.string.all_read));

                                } else {
                                    dingView.setBackgroundResource(R.drawable.btn_comm_bule_bg);
                                    yhbyView.setTextColor(mContext.getResources().getColor(R.color.white));
                                    dingIv.setImageResource(R.drawable.icon_ding_normal);
                                    yhbyView.setText(model.getYhbyCount() + " " + mContext.getResources().getString(R.string.unread_receipt));

                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void showUserAlbum(final ChatContentModel model, ChatItemHolder holder, int msgtype) {
        // Rows without a holder or avatar view get no avatar.
        if (!ValidUtils.isValid(holder) || !ValidUtils.isValid(holder.getIvUserAlbum())) {
            return;
        }
        AvatarUtil.loadSingle(getContext().getApplicationContext(),model.getUsername(), model.getUserid(), holder.getIvUserAlbum(),model.getUserSex());
        // Only these message types hide the leave icon. For the rest, its visibility is left as it
        // was.
        if (msgtype == 2
                || msgtype == 4
                || msgtype == 6
                || msgtype == 8
                || msgtype == 10
                || msgtype == 14
                || msgtype == 25
                || msgtype == 29
                || msgtype == 33) {
            holder.getIvLeaveIco().setVisibility(View.GONE);
        }
    }


    private void showTextMessage(final ChatContentModel contentModel, final TextView view, boolean showReceipt) {

        // "&" must be escaped first. Otherwise the "&" inside the entities added below would be
        // escaped a second time.
        String message = contentModel.getContent().replace("&", "&amp;");
        message = message.replace(" ", "&nbsp;");
        message = message.replace(" ", "&nbsp;");
        message = message.replace("<", "&lt;");
        message = message.replace(">", "&gt;");
        // "\r\n" is replaced before the lone "\r" and "\n". That way a Windows line break becomes
        // one <br>, not two.
        message = message.replace("\r\n", "<br>");
        message = message.replace("\r", "<br>");
        message = message.replace("\n", "<br>");
        //表情
        message = EmoticonRegexp.findEmoticon(message);

        //敏感词
        message = SensitiveWordRegexp.findSensitiveWord(message);
        HashMap<String, String> images = new HashMap<String, String>();
        // 文字中是否包含图片的信息
        message = ScreenshotRegexp.findCollectionImages(message, images);
        // Size 1–4 maps to 17, 21, 25 and 29 sp. Zero or any other value leaves the view's current
        // size.
        int fontSize = app.getConfigInfo().getFontSize();
        if (fontSize > 0) {
            if (fontSize == 1) {
                view.setTextSize(17);
            } else if (fontSize == 2) {
                view.setTextSize(21);
            } else if (fontSize == 3) {
                view.setTextSize(25);
            } else if (fontSize == 4) {
                view.setTextSize(29);
            }
        }

        int font = app.getConfigInfo().getFont();
        Typeface type = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        // 1 is serif and 2 is monospace. Any other value stays sans-serif.
        if (font == 1) {
            type = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
        } else if (font == 2) {
            type = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);

        }
        view.setTypeface(type);
        if (ValidUtils.isValid(message) && message.contains("@")) {
            message = HtmlRegexpUtil.replaceHtmlToTag(message);
        }
        view.setText(Html.fromHtml(message, imageGetter, null));
        // In multi-select mode link handling is removed, so a tap on the text selects the row
        // instead of opening a link.
        if (isMultiCheck()) {
            view.setMovementMethod(null);
        } else {
            view.setMovementMethod(new LinkMovementClickMethod());
        }
        // Each URLSpan from Html.fromHtml is replaced by a MyURLSpan over the same range, so a
        // click carries the message model.
        if (StringUtil.isUrl(contentModel.getContent())) {
            CharSequence text = view.getText();
            if (text instanceof Spannable) {
                int end = text.length();
                Spannable sp = (Spannable) view.getText();
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                style.removeSpan(sp);
                for (URLSpan url : urls) {
                    MyURLSpan myURLSpan = new MyURLSpan(url.getURL(), contentModel);
                    style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                view.setText(style);
            }
        }
    }

    private void showLongTextMessage(final ChatContentModel contentModel, final TextView view, boolean showReceipt) {

        showTextMessage(contentModel, view, showReceipt);

    }

    /**
     * Turning the speaker off also switches to MODE_IN_CALL, which routes audio to the earpiece.
     * Any exception from AudioManager is only printed.
     */
    private void setSpeakerphoneOn(boolean on) {
        try {
            if (on) {
                am.setSpeakerphoneOn(true);
                am.setMode(AudioManager.MODE_NORMAL);
            } else {
                am.setSpeakerphoneOn(false);// 关闭扬声器
                am.setMode(AudioManager.MODE_IN_CALL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the checked string is lower-cased, so the endings in the array must already be lower
     * case to match.
     */
    private boolean checkEndsWithInStringArray(String checkItsEnd,
                                               String[] fileEndings) {
        for (String aEnd : fileEndings) {
            if (checkItsEnd.toLowerCase().endsWith(aEnd))
                return true;
        }
        return false;
    }

    private void downloadChatContent(final ChatContentModel model) {
        LogHelper.test("downloadChatContent");
        if (!FileHelper.isSDCardMounted()) {
            Toast.makeText(getContext(), "SD卡未装载", Toast.LENGTH_SHORT).show();
            return;
        }

        if (FileHelper.getSDFreeSize() < 2) {
            Toast.makeText(getContext(), "SD卡空间不足", Toast.LENGTH_SHORT).show();
            return;
        }
        // A model already being downloaded is not queued a second time.
        boolean isDownLoading = contentDownLoad.isDownLoading(model);

        System.out.println("isDownLoading:" + isDownLoading);

        if (!isDownLoading) {
            contentDownLoad.addDownload(model);
        }
    }

    private void showImageMessage(final ChatContentModel model, final ChatItemImageHolder holder) {

        Bitmap bitmap = null;
        // Entries are soft references, so the bitmap may have been cleared. A null from get()
        // falls through to decoding the file again.
        if (imageCache.containsKey(model.getAttachment())) {
            SoftReference<Bitmap> softReference = imageCache.get(model.getAttachment());
            bitmap = softReference.get();
        }
        if (bitmap == null && ValidUtils.isValid(model.getAttachment())) {
            File file = new File(model.getAttachment());
            bitmap = FileHelper.readImageFile(file, mDstWidth, mDstHeight);
            if (bitmap != null) {
                imageCache.put(model.getAttachment(), new SoftReference<Bitmap>(bitmap));
            }
        }
        if (bitmap != null) {
            // This is a height-to-width ratio. A 300x1200 image gives 4.0 and goes to the normal
            // image view, while 600x800 (1.33) uses the regular icon view. Only one of the two
            // views is visible at a time.
            double bi = (double) bitmap.getHeight() / bitmap.getWidth();
            Log.i("wk", bi + "");
            if (bi > 3) {
                Log.i("wk", "biaozhun3");
                holder.getIvImageIco().setVisibility(View.GONE);
                holder.getIvImageIcoNomal().setVisibility(View.VISIBLE);
                holder.getIvImageIcoNomal().setImageBitmap(bitmap);

            } else {
                holder.getIvImageIcoNomal().setVisibility(View.GONE);
                holder.getIvImageIco().setVisibility(View.VISIBLE);
                holder.getIvImageIco().setImageBitmap(bitmap);
            }
        } else {
            holder.getIvImageIco().setImageResource(R.drawable.default_image_icon);
        }
    }

    private void showResendDialog(final ChatContentModel model) {
        CustomSubmitDialogUitl.showSubmitDialog(mContext, "重发", "确认重发该信息？", new CustomSubmitDialogUitl
                .OnDialogYesButtonClick() {
            @Override
            public void onClick() {
                messageSend.retrySendMessage(model);
            }
        });
    }


    @Override
    public void onComplete(ChatContentModel chatContent) {

        // Sendflag 100 is the value onError writes for an incoming message whose download failed.
        // A later successful download resets it to 0 in memory and in the database.
        if (chatContent.getFromToFlag() == 1 &&
                chatContent.getSendflag() == 100) {

            chatContent.setSendflag(0);
            chatDao.updateSendStatus(String.valueOf(chatContent.getId()), 0);
        }
        // Long text arrives as a file. Its lines are joined with "\n", so "a\r\nb" is stored as
        // "a\nb\n", always with a trailing newline. The attachment file is then removed in
        // finally. Type 7 with msgType 50 skips this and is handled like an ordinary attachment.
        if (chatContent.getContenttype() == 7 && chatContent.getMsgType() != 50) {
            File file = new File(chatContent.getAttachment());
            //如果是长文本是文件，先读取文件内容写入数据库，然后删除该文件
            FileReader input = null;
            BufferedReader bReader = null;
            StringBuffer longText = new StringBuffer();
            try {
                input = new FileReader(file);
                bReader = new BufferedReader(input);
                String txtContent;
                while ((txtContent = bReader.readLine()) != null) {
                    longText.append(txtContent);
                    longText.append("\n");
                }
                chatContent.setContent(longText.toString());
                //修改内容信息
                chatDao.updateLongContentAttachment(String.valueOf(chatContent.getId()), chatContent.getAttachment(), longText.toString());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (input != null)
                        input.close();
                    if (bReader != null)
                        bReader.close();
                    file.delete();
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }
        } else if (chatContent.getContenttype() == 1) {
            Bitmap bitmap = null;
            try {
                File file = new File(chatContent.getAttachment());
                bitmap = FileHelper.readImageFile(file, mDstWidth, mDstHeight);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Image downloads run in two rounds. The first is stored with status 1. If that file
            // cannot be decoded, the id is recorded and the same model is queued again. The id set
            // allows only one extra round per message. Status 2 is written only once a decodable
            // image exists.
            if (originalImageId.contains(chatContent.getId())) {
                // 下载原图，更新成功
                if (bitmap != null) {
                    chatDao.updateAttachment(String.valueOf(chatContent.getId()), chatContent.getAttachment(), 2);
                }
            } else {
                // 下载缩略图，更新成功,再次启动下载原图
                chatDao.updateAttachment(String.valueOf(chatContent.getId()), chatContent.getAttachment(), 1);

                if (bitmap == null && !originalImageId.contains(chatContent.getId())) {
                    originalImageId.add(chatContent.getId());
                    downloadChatContent(chatContent);
                    // Returns without posting to downloaderHandler, so no completion is shown
                    // until the second download finishes.
                    return;
                }
            }
        } else {
            // Other content types go straight to status 2. File messages are also marked
            // downloaded for the logged-in user in the file table.
            chatDao.updateAttachment(String.valueOf(chatContent.getId()), chatContent.getAttachment(), 2);
            if (4 == chatContent.getContenttype()) {
                ChatFileModel chatFile = chatContent.toChatFileModel();
                chatFile.setDownload(true);
                chatFile.setOwnerid(app.getLoginInfo().getUserid());
                chatDao.updateChateFile(chatFile);
            }
        }
        // None of the callbacks below touch views. Each one posts to downloaderHandler with a what
        // code: 1 complete, 2 progress (arg1 = num), 3 error, 5 paused.
        Message message = downloaderHandler.obtainMessage();
        message.obj = chatContent;
        message.what = 1;
        downloaderHandler.sendMessage(message);
    }

    @Override
    public void onTransferred(int num, ChatContentModel chatContent) {
        Message message = downloaderHandler.obtainMessage();
        message.obj = chatContent;
        message.arg1 = num;
        message.what = 2;
        downloaderHandler.sendMessage(message);
    }

    /**
     * Only incoming messages that are not files (contenttype 4) are flagged 100. File transfers
     * keep their send status.
     */
    @Override
    public void onError(ChatContentModel chatContent) {
        // 更新发送失败状态
        if (chatContent.getFromToFlag() == 1 &&
                chatContent.getContenttype() != 4) {
            chatContent.setSendflag(100);
            chatDao.updateSendStatus(String.valueOf(chatContent.getId()), 100);
        }
        Message message = downloaderHandler.obtainMessage();
        message.obj = chatContent;
        message.what = 3;
        downloaderHandler.sendMessage(message);
    }

    @Override
    public void onPause(ChatContentModel chatContent) {
        removeFileDwonloadId("" + chatContent.getMsgid());
        Message message = downloaderHandler.obtainMessage();
        message.obj = chatContent;
        message.what = 5;
        downloaderHandler.sendMessage(message);
    }


    @Override
    public void onPlayCompletion(ChatContentModel contentMode) {
        // Playback may have run with the speaker off, which set MODE_IN_CALL. Both completion and
        // error put the mode back to normal.
        am.setMode(AudioManager.MODE_NORMAL);
        stopVoicePlay();
    }

    @Override
    public void onPlayError(ChatContentModel contentMode) {
        am.setMode(AudioManager.MODE_NORMAL);
        stopVoicePlay();
    }

    private void stopVoicePlay() {
        if (voiceContentMode != null) {
            if (this.animationDrawable != null && this.animationDrawable.isRunning()) {
                this.animationDrawable.stop();
            }
            int firstvisiblePosition = listView.getFirstVisiblePosition();
            int voicePosition = this.getPosition(voiceContentMode);
            // Same +1 child offset as notifyItemDataChanged. If the model is no longer in the
            // adapter, getPosition returns -1, the index goes out of range and getChildAt returns
            // null, so only the animation is stopped.
            View view = listView.getChildAt(voicePosition - firstvisiblePosition + 1);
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

}
