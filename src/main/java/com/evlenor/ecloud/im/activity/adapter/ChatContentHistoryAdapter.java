/*
 * Binds chat history records to a ListView, picking a row layout from each record's direction flag
 * and content type. It fills rows with text, images, voice, files, video, locations, red packets,
 * links, notices, public-account pushes and group-approval cards. Attachments that exist only as a
 * remote URL are queued on a ChatContentDownLoad. Its callbacks update ChatDAO and post messages
 * to DownloaderHandler, which patches the matching visible row. Voice rows share one VoicePlayer,
 * and the adapter remembers the record being played so it can animate and reset that row's icon.
 * onDestroy must run when the list goes away, to recycle cached bitmaps, stop downloads and stop
 * playback.
 */
package com.evlenor.ecloud.im.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evlenor.ecloud.Const;
import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.ImageViewActivity;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.communication.NetworkUtil;
import com.evlenor.ecloud.component.RecyclerViewDivider;
import com.evlenor.ecloud.ec.brower.BrowserActivity;
import com.evlenor.ecloud.expand.platformlink.PlatformLinksConfig;
import com.evlenor.ecloud.expand.platformlink.PlatformLinksModel;
import com.evlenor.ecloud.function.FunctionConfig;
import com.evlenor.ecloud.function.FunctionModel;
import com.evlenor.ecloud.function.groupmanagement.InviteGroupConfig;
import com.evlenor.ecloud.function.groupmanagement.JoinGroupConfig;
import com.evlenor.ecloud.function.groupmanagement.bean.InviteGroupBean;
import com.evlenor.ecloud.function.groupmanagement.bean.JoinGroupBean;
import com.evlenor.ecloud.function.links.LinksConfig;
import com.evlenor.ecloud.function.links.LinksModel;
import com.evlenor.ecloud.function.location.LocationConfig;
import com.evlenor.ecloud.function.location.LocationModel;
import com.evlenor.ecloud.function.location.result.LocationResultActivity;
import com.evlenor.ecloud.function.notice.NoticeConfig;
import com.evlenor.ecloud.function.notice.NoticeOtherModel;
import com.evlenor.ecloud.function.platform.PlatformConfig;
import com.evlenor.ecloud.function.platform.PlatformContentModel;
import com.evlenor.ecloud.function.platform.PlatformModel;
import com.evlenor.ecloud.function.redpacket.RedPacketConfig;
import com.evlenor.ecloud.function.redpacket.model.RedPacketModel;
import com.evlenor.ecloud.http.Api;
import com.evlenor.ecloud.http.request.RequestFactory;
import com.evlenor.ecloud.http.request.ShareUrlTokenRequest;
import com.evlenor.ecloud.http.request.UserInfoRequest;
import com.evlenor.ecloud.im.activity.ContactViewActivity;
import com.evlenor.ecloud.im.activity.To_DoNoUrlActivity;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemAttachHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemConferenceInvitationHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemConferenceModifyHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemGroupAssistantHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemImageHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemLinkHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemLocationHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemNoticeHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemOtherNoticeHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemPlatformMultHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemPlatformSingleHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemRedPacketHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemTextHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemVideoHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemVoiceHolder;
import com.evlenor.ecloud.im.video.TextureVideoView;
import com.evlenor.ecloud.link.LinkManager;
import com.evlenor.ecloud.link.util.AvatarUtil;
import com.evlenor.ecloud.model.ChatCloudFileModel;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.model.ConstantModel;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.utils.ChatCloudFile2Json;
import com.evlenor.ecloud.utils.ChatContentDownLoad;
import com.evlenor.ecloud.utils.CustomSubmitDialogUitl;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.EmoticonRegexp;
import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.ImageUtil;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.OpenFiles;
import com.evlenor.ecloud.utils.ScreenshotRegexp;
import com.evlenor.ecloud.utils.SensitiveWordRegexp;
import com.evlenor.ecloud.utils.Utils;
import com.evlenor.ecloud.utils.ValidUtils;
import com.evlenor.ecloud.utils.VoicePlayer;
import com.bumptech.glide.Glide;
import com.rennorex.ecloud.utils.T;
import com.rennorex.ecloud.utils.glide.GlideRoundTransform;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter is its own download listener and voice callback, so the
 * onComplete/onTransferred/onError and onPlayCompletion/onPlayError methods below are driven by
 * ChatContentDownLoad and VoicePlayer, not by the ListView.
 */
public class ChatContentHistoryAdapter extends ArrayAdapter<ChatContentModel> implements
        ChatContentDownLoad.ContentDownloadListener, VoicePlayer.VoiceCallback {


    /**
     * Opens ContactViewActivity for the user id held in the clicked view's tag. The tag's string
     * form must parse as an integer. When OrganizationDAO has no short info for that id the click
     * does nothing.
     */
    private View.OnClickListener albumOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (OrganizationDAO.getInstance().getUserShortInfo(Integer.valueOf(view.getTag().toString())) == null)
                return;
            Intent intent = new Intent(getContext(), ContactViewActivity.class);
            intent.putExtra("userid", Integer.valueOf(view.getTag().toString()));
            getContext().startActivity(intent);
        }
    };
    /**
     * Holds the last TextureVideoView that showVideoMessage started looping.
     */
    private TextureVideoView videoView;

    /**
     * Chat kind set through initChattype. Values 1 and 2 make getView draw sent-message receipts
     * as a group read count ("x/y"); any other value uses the one-to-one read/unread texts.
     */
    private int chatType;

    /**
     * Animation of the voice icon currently playing, kept so that stopVoicePlay can stop it when
     * playback ends, fails or is toggled off.
     */
    private AnimationDrawable animationDrawable;

    /**
     * VoicePlayer singleton shared by every voice row; this adapter registers itself as its
     * callback in the constructor.
     */
    private VoicePlayer voicePlayer;
    private final ListView listView;

    /**
     * Record whose voice clip was last started. startVoicePlay and stopVoicePlay use it to find
     * the row on screen through getPosition.
     */
    private ChatContentModel voiceContentMode;
    private LayoutInflater mInflater;
    private ChatDAO chatDao;
    private OrganizationDAO dao;
    private AudioManager am;
    /**
     * Decoded image thumbnails and video first frames, keyed by the local attachment path. Soft
     * references let the VM reclaim them under memory pressure, so every read must handle a null
     * bitmap and decode again.
     */
    private HashMap<String, SoftReference<Bitmap>> imageCache;
    /**
     * Target thumbnail size read from dimension resources in the constructor. It is static so that
     * the static DownloaderHandler can decode completed images at the same size, and each new
     * adapter overwrites it.
     */
    private static int mDstWidth;
    private static int mDstHeight;
    private Context mContext;
    private ChatContentDownLoad contentDownLoad;
    /**
     * Handler created on the constructing thread's looper. Download callbacks send it messages so
     * that row views are only touched on that thread.
     */
    private DownloaderHandler downloaderHandler;

    /**
     * Extra view-type ids for function messages carried as JSON. They must differ from the plain
     * ids used in getItemViewType (1–14 and 20–26), and they must stay below getViewTypeCount.
     */
    private static final int LOCATION_TO = 15; //我发送位置
    private static final int LOCATION_FROM = 16; //别人发送位置
    private static final int RED_PACKET_FROM = 17; //收到的红包
    private static final int RED_PACKET_TO = 18; //发出的红包
    private static final int RED_PACKET_ACTION = 19; //红包相关动作
    private static final int NOTICE_OTHER_FROM = 33; //收到的通知
    private static final int PLATFORM_SINGLE_FROM = 34; //收到的单条公众号推送
    private static final int PLATFORM_MULT_FROM = 35; //收到的多条公众号推送
    private static final int LINK_MSG_TO = 36; //我发送会话中的链接（小程序、链接等）
    private static final int LINK_MSG_FROM = 37; //收别人到会话中的链接（小程序、链接等）
    private static final int GROUP_CHAT_INVITE = 40; //群邀请
    private static final int GROUP_CHAT_JOIN = 41; //扫二维码进入群聊
    private static final int AUDIT_MSG_NOTICE = 42; //群聊开启\关闭群验证信息提示
    private static final int PL_LINK_MSG_TO = 43; //我发送会话中的平台链接
    private static final int PL_LINK_MSG_FROM = 44; //收别人到会话中的平台链接
    /**
     * Formats notice times shown in NOTICE_OTHER_FROM rows as year.month.day hour:minute.
     */
    private SimpleDateFormat mNoticeSdf;
    private GetUserInfoHandlerThread getUserInfoHandlerThread;

    /**
     * Caches the services and DAOs used during binding and reads the thumbnail size. It creates
     * the DownloaderHandler on the calling thread, so it must be built on the UI thread. The
     * download queue is started at once, so rows can enqueue downloads from their first getView.
     */
    public ChatContentHistoryAdapter(Context context, List<ChatContentModel> chatList, ListView listview) {
        super(context, 0, chatList);
        mNoticeSdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        mInflater = LayoutInflater.from(context);
        chatDao = ChatDAO.getInstance();
        dao = OrganizationDAO.getInstance();
        this.listView = listview;
        voicePlayer = VoicePlayer.getInstance();
        voicePlayer.setVoiceCallback(this);
        am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        imageCache = new HashMap<>();
        mDstWidth = context.getResources().getDimensionPixelSize(R.dimen.destination_width);
        mDstHeight = context.getResources().getDimensionPixelSize(R.dimen.destination_height);
        mContext = context;
        downloaderHandler = new DownloaderHandler(listview, this);
        contentDownLoad = new ChatContentDownLoad(context, ECloudApp.i().getLoginInfo());
        contentDownLoad.setDownloadListener(this);
        contentDownLoad.startDownload();
    }

    /**
     * Stores the chat kind consulted by the read-receipt part of getView. Call it before the list
     * is drawn, or receipts render with the default 0.
     */
    public void initChattype(int chattype) {
        this.chatType = chattype;
    }

    /**
     * Recycles every cached bitmap that has not already been reclaimed, then clears the cache,
     * stops the downloader, quits the helper thread and stops voice playback. A recycled bitmap
     * cannot be drawn again, so this must come after the list stops showing these rows.
     * contentDownLoad is set to null here, so no row may be bound afterwards.
     */
    public void onDestroy() {
        for (SoftReference<Bitmap> softReference : imageCache.values()) {
            Bitmap bitmap = softReference.get();
            if (bitmap != null && !bitmap.isRecycled())
                bitmap.recycle();
        }
        System.gc();
        imageCache.clear();
        if (contentDownLoad != null)
            contentDownLoad.stopDownload();
        getHandlerThread().quitSafely();
        contentDownLoad = null;
        if (voicePlayer != null)
            voicePlayer.stop();
    }

    /**
     * 返回数据的类型
     */
    @Override
    public int getItemViewType(int position) {
        // Maps a record to a row type in two steps. Direction flag 2 yields right-side layouts
        // (odd plain ids, the *_TO constants) and flag 1 yields left-side layouts. For content
        // types 0, 50 and 7, the content is first tried as a function-message JSON. Example: flag
        // 1 with contenttype 0 and a PLATFORM payload that has 3 articles returns
        // PLATFORM_MULT_FROM.
        ChatContentModel model = getItem(position);
        if (model.getFromToFlag() == 2) {
            if (model.getContenttype() == 0
                    || model.getContenttype() == 50
                    || model.getContenttype() == 7) {
                // FunctionConfig.fromJson returns null for content that is not a function message.
                // Such content falls through to the plain text or long-text ids below.
                FunctionModel functionModel = FunctionConfig.fromJson(model.getContent());
                if (functionModel != null) {
                    if (functionModel.getFunctionType() == FunctionModel.LOCATION) {
                        return LOCATION_TO;
                    } else if (functionModel.getFunctionType() == FunctionModel.RED_PACKET) {
                        return RED_PACKET_TO;
                    } else if (functionModel.getFunctionType() == FunctionModel.RED_PACKET_ACTION) {
                        return RED_PACKET_ACTION;
                    } else if (functionModel.getFunctionType() == FunctionModel.LINKMSG) {
                        return LINK_MSG_TO;
                    } else if (functionModel.getFunctionType() == FunctionModel.PLATFORM_LINK) {//平台链接消息
                        return PL_LINK_MSG_TO;
                    }
                }

                // Contenttype 7 is deliberately not handled here. A long text that is not a
                // function message falls through to id 9 in the chain below.
                if (model.getContenttype() == 0 || model.getContenttype() == 50) {
                    return 1;
                }
            }
            if (model.getContenttype() == 1) {//图片
                return 3;
            } else if (model.getContenttype() == 2) {//语音
                return 5;
            } else if (model.getContenttype() == 4) {//文件
                return 7;
            } else if (model.getContenttype() == 7) {// 长文本
                return 9;
            } else if (model.getContenttype() == 3) {//视频
                return 13;
            } else if (model.getContenttype() == 9) {//云盘
                return 26;
            } else if (model.getContenttype() == 52) {
                return AUDIT_MSG_NOTICE;
            }
        } else if (model.getFromToFlag() == 1) {
            // Same scheme for flag 1. Only the left side recognises notices, group invite/join
            // cards and public-account pushes, and it adds conference types 201–206 and the system
            // notice type 100 (id 11).
            if (model.getContenttype() == 0
                    || model.getContenttype() == 50
                    || model.getContenttype() == 7) {
                FunctionModel functionModel = FunctionConfig.fromJson(model.getContent());
                if (functionModel != null) {
                    if (functionModel.getFunctionType() == FunctionModel.LOCATION) {
                        return LOCATION_FROM;
                    } else if (functionModel.getFunctionType() == FunctionModel.RED_PACKET) {
                        return RED_PACKET_FROM;
                    } else if (functionModel.getFunctionType() == FunctionModel.RED_PACKET_ACTION) {
                        return RED_PACKET_ACTION;
                    } else if (functionModel.getFunctionType() == FunctionModel.NOTICE) {
                        return NOTICE_OTHER_FROM;
                    } else if (functionModel.getFunctionType() == FunctionModel.INVITE_GROUP) {
                        return GROUP_CHAT_INVITE;
                    } else if (functionModel.getFunctionType() == FunctionModel.JOIN_GROUP) {
                        return GROUP_CHAT_JOIN;
                    } else if (functionModel.getFunctionType() == FunctionModel.PLATFORM) {
                        // A push with more than one article uses the multi-article layout. One
                        // article, or an empty list, uses the single layout.
                        PlatformModel platform = (PlatformModel) functionModel;
                        if (platform.getArticles().size() > 1)
                            return PLATFORM_MULT_FROM;
                        else
                            return PLATFORM_SINGLE_FROM;
                    } else if (functionModel.getFunctionType() == FunctionModel.LINKMSG) {
                        return LINK_MSG_FROM;
                    } else if (functionModel.getFunctionType() == FunctionModel.PLATFORM_LINK) {//平台链接消息
                        return PL_LINK_MSG_FROM;
                    }
                }
                if (model.getContenttype() == 0 || model.getContenttype() == 50) {
                    return 2;
                }
            }
            if (model.getContenttype() == 1) {//图片
                return 4;
            } else if (model.getContenttype() == 2) {//语音
                return 6;
            } else if (model.getContenttype() == 4) {//文件
                return 8;
            } else if (model.getContenttype() == 7) {// 长文本
                return 10;
            } else if (model.getContenttype() == 100) {
                return 11;
            } else if (model.getContenttype() == 3) {//视频
                return 14;
            } else if (model.getContenttype() == 9) {//云盘
                return 25;
            } else if (model.getContenttype() == 205) {  // 视频会议邀请
                return 20;
            } else if (model.getContenttype() == 201) {
                return 21;
            } else if (model.getContenttype() == 204) {
                return 22;
            } else if (model.getContenttype() == 206) {
                return 23;
            } else if (model.getContenttype() == 203) {
                return 24;
            } else if (model.getContenttype() == 52) {
                return AUDIT_MSG_NOTICE;
            }
        }
        // Unknown flags or content types map to 0, which getView renders as an empty placeholder
        // view.
        return 0;
    }



    /**
     * ListView requires every getItemViewType result to be in 0..count-1. The largest id used is
     * PL_LINK_MSG_FROM = 44, so the count is 45, and any new id above 44 needs this raised.
     */
    @Override
    public int getViewTypeCount() {

        return 45;

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates or reuses a row for the type, builds or fetches its holder, then binds the
        // record. The bind steps include the sender avatar and name, date, send status, the
        // type-specific body, and finally the read-receipt badge.
        int msgtype = getItemViewType(position);
        // Type 0 rows get a blank View. A recycled view is returned as is, because ListView only
        // hands back views of the same type.
        if (msgtype == 0) {
            return convertView != null ? convertView : new View(mContext);
        }
        ChatItemHolder holder = null;
        ChatItemNoticeHolder noticeholder = null;
        // Layouts inflated with a null root lose their root layout_* attributes. The newer types
        // pass parent with attachToRoot false so those attributes are kept.
        if (convertView == null) {
            if (msgtype == 1) {
                convertView = mInflater.inflate(R.layout.im_chat_item_right_text, null);
            } else if (msgtype == 3) {
                convertView = mInflater.inflate(R.layout.im_chat_item_right_image, null);
            } else if (msgtype == 5) {
                convertView = mInflater.inflate(R.layout.im_chat_item_right_voice, null);
            } else if (msgtype == 7 || msgtype == 26) {
                convertView = mInflater.inflate(R.layout.im_chat_item_right_attach, null);
            } else if (msgtype == 9) {
                convertView = mInflater.inflate(R.layout.im_chat_item_right_longtext, null);
            } else if (msgtype == 11 || msgtype == AUDIT_MSG_NOTICE) {
                convertView = mInflater.inflate(R.layout.im_chat_item_notice, null);
            } else if (msgtype == 13) {
                convertView = mInflater.inflate(R.layout.im_chat_item_right_video, null);
            } else if (msgtype == 2) {
                convertView = mInflater.inflate(R.layout.im_chat_item_left_text, null);
            } else if (msgtype == 4) {
                convertView = mInflater.inflate(R.layout.im_chat_item_left_image, null);
            } else if (msgtype == 6) {
                convertView = mInflater.inflate(R.layout.im_chat_item_left_voice, null);
            } else if (msgtype == 8 || msgtype == 25) {
                convertView = mInflater.inflate(R.layout.im_chat_item_left_attach, null);
            } else if (msgtype == 10) {
                convertView = mInflater.inflate(R.layout.im_chat_item_left_longtext, null);
            } else if (msgtype == 14) {
                convertView = mInflater.inflate(R.layout.im_chat_item_left_video, null);
            } else if (msgtype == LOCATION_TO) {
                convertView = mInflater.inflate(R.layout.im_chat_item_right_location, parent, false);
            } else if (msgtype == LOCATION_FROM) {
                convertView = mInflater.inflate(R.layout.im_chat_item_left_location, parent, false);
            } else if (msgtype == RED_PACKET_TO) {//发出的红包
                convertView = mInflater.inflate(R.layout.im_chat_item_right_red_packet, parent, false);
            } else if (msgtype == RED_PACKET_FROM) {//收到的红包
                convertView = mInflater.inflate(R.layout.im_chat_item_left_red_packet, parent, false);
            } else if (msgtype == RED_PACKET_ACTION) {//抢红包
                convertView = mInflater.inflate(R.layout.im_chat_item_notice, parent, false);
            } else if (msgtype == 20) {// 收到的视频会议邀请
                convertView = mInflater.inflate(R.layout.im_chat_item_left_conference, null);
            } else if (msgtype == 21 || msgtype == 22 || msgtype == 23 || msgtype == 24) {
                convertView = mInflater.inflate(R.layout.im_chat_item_left_conferencemodify, null);
            } else if (msgtype == NOTICE_OTHER_FROM) {//收到的通知类消息
                convertView = mInflater.inflate(R.layout.im_chat_item_left_notice, parent, false);
            } else if (msgtype == PLATFORM_SINGLE_FROM) {//收到的单条公众号推送
                convertView = mInflater.inflate(R.layout.im_chat_item_left_platform_single, parent, false);
            } else if (msgtype == PLATFORM_MULT_FROM) {//收到的多条公众号推送
                convertView = mInflater.inflate(R.layout.im_chat_item_left_platform_mult, parent, false);
            } else if (msgtype == LINK_MSG_FROM || msgtype == PL_LINK_MSG_FROM) {//收到的链接（小程序、链接等）
                convertView = mInflater.inflate(R.layout.im_chat_item_left_link, parent, false);
            } else if (msgtype == LINK_MSG_TO || msgtype == PL_LINK_MSG_TO) {//发出的链接
                convertView = mInflater.inflate(R.layout.im_chat_item_right_link, parent, false);
            } else if (msgtype == GROUP_CHAT_INVITE || msgtype == GROUP_CHAT_JOIN) {
                convertView = mInflater.inflate(R.layout.im_chat_item_left_group_assistant, parent, false);
            }
            // Each holder is stored as the view's tag so that recycled views can skip
            // findViewById. The final else covers ids 11, RED_PACKET_ACTION and AUDIT_MSG_NOTICE,
            // which share ChatItemNoticeHolder.
            if (msgtype == 1 || msgtype == 2 || msgtype == 9 || msgtype == 10) {
                holder = new ChatItemTextHolder(convertView);
                convertView.setTag(holder);
            } else if (msgtype == 3 || msgtype == 4) {
                holder = new ChatItemImageHolder(convertView);
                convertView.setTag(holder);
            } else if (msgtype == 5 || msgtype == 6) {
                holder = new ChatItemVoiceHolder(convertView);
                convertView.setTag(holder);
            } else if (msgtype == 7 || msgtype == 8) {
                holder = new ChatItemAttachHolder(convertView);
                convertView.setTag(holder);
            } else if (msgtype == 13 || msgtype == 14) {
                holder = new ChatItemVideoHolder(convertView);
                convertView.setTag(holder);
            } else if (msgtype == LOCATION_TO || msgtype == LOCATION_FROM) {
                holder = new ChatItemLocationHolder(convertView);
                convertView.setTag(holder);
            } else if (msgtype == RED_PACKET_TO || msgtype == RED_PACKET_FROM) {
                holder = new ChatItemRedPacketHolder(convertView);
                convertView.setTag(holder);
            } else if (msgtype == 20) {
                holder = new ChatItemConferenceInvitationHolder(convertView);
                convertView.setTag(holder);
            } else if (msgtype == 21 || msgtype == 22 || msgtype == 23 || msgtype == 24) {
                holder = new ChatItemConferenceModifyHolder(convertView);
                convertView.setTag(holder);
            } else if (msgtype == 25 || msgtype == 26) {
                holder = new ChatItemAttachHolder(convertView);
                convertView.setTag(holder);
            } else if (msgtype == NOTICE_OTHER_FROM) {
                holder = new ChatItemOtherNoticeHolder(convertView);
                convertView.setTag(holder);
            } else if (msgtype == PLATFORM_SINGLE_FROM) {
                holder = new ChatItemPlatformSingleHolder(convertView);
                convertView.setTag(holder);
            } else if (msgtype == PLATFORM_MULT_FROM) {
                holder = new ChatItemPlatformMultHolder(convertView);
                convertView.setTag(holder);
            } else if (msgtype == LINK_MSG_TO || msgtype == LINK_MSG_FROM
                    || msgtype == PL_LINK_MSG_FROM || msgtype == PL_LINK_MSG_TO) {
                holder = new ChatItemLinkHolder(convertView);
                convertView.setTag(holder);
            } else if (msgtype == GROUP_CHAT_INVITE || msgtype == GROUP_CHAT_JOIN) {
                holder = new ChatItemGroupAssistantHolder(convertView);
                convertView.setTag(holder);
            } else {
                noticeholder = new ChatItemNoticeHolder(convertView);
                convertView.setTag(noticeholder);
            }
        } else {
            // This split must match the creation branch above: the three notice ids hold a
            // ChatItemNoticeHolder, and every other id's tag is read back as a ChatItemHolder.
            if (msgtype == 11 || msgtype == RED_PACKET_ACTION || msgtype == AUDIT_MSG_NOTICE) {
                noticeholder = (ChatItemNoticeHolder) convertView.getTag();
            } else {
                holder = (ChatItemHolder) convertView.getTag();
            }
        }
        ChatContentModel contentModel = getItem(position);
        // Red-packet actions are rendered for the logged-in user through
        // RedPacketConfig.translateAction. An empty translation hides the notice text. These rows
        // return early, so they never get the avatar, name or receipt handling below.
        if (msgtype == RED_PACKET_ACTION) {
            String content = RedPacketConfig.translateAction(ECloudApp.i().getLoginInfo().getUserid(), contentModel.getContent());
            if (TextUtils.isEmpty(content)) {
                noticeholder.getTvChatNotice().setVisibility(View.GONE);
            } else {
                noticeholder.getTvChatNotice().setVisibility(View.VISIBLE);
                // Each literal 红包 is wrapped in a red font tag before the string goes through
                // Html.fromHtml, so only that word is coloured.
                content = content.replaceAll("红包", "<font color=#EC524B>红包</font>");
                noticeholder.getTvChatNotice().setText(Html.fromHtml(content));
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.red_packet_action_icon);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                noticeholder.getTvChatNotice().setCompoundDrawables(drawable, null, null, null);
            }
            noticeholder.getTvChatDate().setVisibility(View.GONE);
            return convertView;
        } else if (msgtype == AUDIT_MSG_NOTICE) {
            //群聊验证 开启和关闭提示信息
            String state = contentModel.getContent();
            // Group-verification notices carry JSON with a check field: 1 shows the enabled tip,
            // any other number shows the disabled tip. When the field is absent or the JSON fails
            // to parse, the visibility left from a previous bind is kept.
            if (TextUtils.isEmpty(state)) {
                noticeholder.getTvChatNotice().setVisibility(View.GONE);
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(state);
                    if (jsonObject.has("check")) {
                        int check = jsonObject.getInt("check");
                        noticeholder.getTvChatNotice().setVisibility(View.VISIBLE);
                        if (1 == check) {
                            noticeholder.getTvChatNotice().setText(R.string.group_check_enable_tips);
                        } else {
                            noticeholder.getTvChatNotice().setText(R.string.group_check_disable_tips);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            noticeholder.getTvChatDate().setVisibility(View.GONE);
            return convertView;
        } else {
            // Any other row reaching here with a notice holder is type 11. Its compound drawable
            // is cleared so that a red-packet icon set on this view during an earlier bind does
            // not stay.
            if (msgtype != RED_PACKET_ACTION && noticeholder != null && msgtype != AUDIT_MSG_NOTICE && null != noticeholder.getTvChatNotice()) {
                noticeholder.getTvChatNotice().setCompoundDrawables(null, null, null, null);
            }
        }
        // Type 11 and NOTICE_OTHER_FROM rows skip the sender header. Every other remaining type
        // has an avatar, a name view and a date.
        if (msgtype != 11 && msgtype != NOTICE_OTHER_FROM) {
            showUserAlbum(contentModel, holder, msgtype);
            holder.getIvUserAlbum().setOnClickListener(
                    view -> LinkManager.getUserProxy().toUserDetail(getContext(),
                            contentModel.getUserid()));
            holder.getTvUserName().setTag(contentModel);
            // Name resolution order: the record's own username, unless it is invalid or equals the
            // unknown-user string. Next comes OrganizationDAO's employee name. If neither works,
            // the name is fetched from the network.
            if (ValidUtils.isValid(contentModel.getUsername()) && !mContext.getResources().getString(R.string.unkown_user).equals(contentModel.getUsername())) {
                holder.getTvUserName().setText(contentModel.getUsername());
            } else {
                String username = OrganizationDAO.getInstance().getEmployeeName(contentModel.getUserid());
                if (ValidUtils.isValid(username)) {
                    holder.getTvUserName().setText("" + username);
                } else {
                    //如果名称为空则从网络获取
                    final ChatItemHolder finalHolder = holder;
                    // UserInfoRequest runs on an io thread and the result is delivered on the main
                    // thread. An empty name is turned into an error, so the failure consumer
                    // writes the unknown-user label.
                    Observable.create(e -> {
                        UserInfoRequest.getUserInfo(String.valueOf(contentModel.getUserid()), new UserInfoRequest.OnUserInfoRequestListener() {
                            @Override
                            public void onUserInfoSuccess(String username) {
                                if (TextUtils.isEmpty(username)) {
                                    username = mContext.getResources().getString(R.string.unkown_user);
                                    e.onError(new Exception("onGetUserInfoSuccess null error!"));
                                }
                                e.onNext(username);
                            }

                            @Override
                            public void onUserInfoFailure(Exception error) {
                                e.onError(error);
                            }
                        });
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(tempUsername -> {
                        // The name view's tag was set to this record before the request. If the
                        // row has since been recycled for another record the tags differ, and the
                        // late result is dropped instead of overwriting the new row's name.
                        if (finalHolder.getTvUserName().getTag() == contentModel) {
                            finalHolder.getTvUserName().setText("" + tempUsername);
                        }
                    }, throwable -> {
                        if (finalHolder.getTvUserName().getTag() == contentModel) {
                            finalHolder.getTvUserName().setText(mContext.getResources().getString(R.string.unkown_user));
                        }
                    });
                }
            }
            // An empty chatdate string hides the date header, which is how consecutive messages
            // avoid repeating it. A null date still shows the view.
            if (("").equals(contentModel.getChatdate())) {
                holder.getTvChatDate().setVisibility(View.GONE);
            } else {
                holder.getTvChatDate().setVisibility(View.VISIBLE);
            }
            holder.getTvChatDate().setText(contentModel.getChatdate());
        } else if (msgtype == 11) {
            if (("").equals(contentModel.getChatdate())) {
                noticeholder.getTvChatDate().setVisibility(View.GONE);
            } else {
                noticeholder.getTvChatDate().setVisibility(View.VISIBLE);
            }
            noticeholder.getTvChatDate().setText(contentModel.getChatdate());
        }
        // Only right-side (sent) types show send status. Sendflag 1 or 4 shows the progress
        // spinner, 2 shows the status icon, and any other value leaves both hidden.
        if (msgtype == 1 || msgtype == 3 || msgtype == 5 || msgtype == 7 || msgtype == 9 || msgtype == 13
                || msgtype == RED_PACKET_TO || msgtype == LOCATION_TO || msgtype == 26
                || msgtype == LINK_MSG_TO || msgtype == PL_LINK_MSG_TO) {
            holder.getSendProgress().setVisibility(View.GONE);
            holder.getIvSendStatus().setVisibility(View.GONE);
            if (contentModel.getSendflag() == 1 || contentModel.getSendflag() == 4) {
                holder.getSendProgress().setVisibility(View.VISIBLE);
            } else if (contentModel.getSendflag() == 2) {
                holder.getIvSendStatus().setVisibility(View.VISIBLE);
            }
        }
        // Text rows. On the left side the receipt icon and its listener are cleared first, because
        // a recycled view may carry them. msgType 50 replaces the bubble with the revoke line for
        // that side, and any other msgType renders the content as HTML.
        if (msgtype == 1 || msgtype == 2) {
            ChatItemTextHolder textHolder = (ChatItemTextHolder) holder;
            if (msgtype == 2) {
                //收到别人消息，关闭消息发送状态显示
                textHolder.getIvReceipt().setVisibility(View.GONE);
                textHolder.getIvReceipt().setOnClickListener(null);
            }
            if (contentModel.getMsgType() != 50) {
                if (textHolder.getChatitemly() != null)
                    textHolder.getChatitemly().setVisibility(View.VISIBLE);
                if (textHolder.getChatitemrl() != null)
                    textHolder.getChatitemrl().setVisibility(View.VISIBLE);
                textHolder.getTvChatRevoke().setVisibility(View.GONE);
                showTextMessage(contentModel, textHolder.getTvChatContent());
            } else if (contentModel.getFromToFlag() == 1) {
                textHolder.getChatitemly().setVisibility(View.GONE);
                textHolder.getTvChatRevoke().setText(contentModel.getContent());
                textHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
            } else if (contentModel.getFromToFlag() == 2) {
                textHolder.getChatitemrl().setVisibility(View.GONE);
                textHolder.getTvChatRevoke().setText(contentModel.getContent());
                textHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
            }

            // Content type 50 hides both the bubble and the revoke line, whatever the msgType
            // branch above did.
            if (contentModel.getContenttype() == 50) {
                if (contentModel.getFromToFlag() == 1) {
                    textHolder.getChatitemly().setVisibility(View.GONE);
                    textHolder.getTvChatRevoke().setVisibility(View.GONE);
                } else if (contentModel.getFromToFlag() == 2) {
                    textHolder.getChatitemrl().setVisibility(View.GONE);
                    textHolder.getTvChatRevoke().setVisibility(View.GONE);
                }
            }
        } else if (msgtype == 3 || msgtype == 4) {
            // Image rows. msgType 50 shows the revoke text. Otherwise the spinner is reset and the
            // left-side retry icon appears only for sendflag 100, the value onError stores after a
            // failed download.
            ChatItemImageHolder imageHolder = (ChatItemImageHolder) holder;
            if (contentModel.getMsgType() == 50) {
                if (contentModel.getFromToFlag() == 1) {
                    imageHolder.getChatitemly().setVisibility(View.GONE);
                    imageHolder.getTvChatRevoke().setText(contentModel.getContent());
                    imageHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
                } else if (contentModel.getFromToFlag() == 2) {
                    imageHolder.getChatitemrl().setVisibility(View.GONE);
                    imageHolder.getTvChatRevoke().setText(contentModel.getContent());
                    imageHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
                }
            } else {
                imageHolder.getIvloadingBar().setVisibility(View.GONE);
                if (msgtype == 3) {
                    imageHolder.getIvImageIcoNomal().setVisibility(View.GONE);
                    imageHolder.getIvImageTrans().setVisibility(View.GONE);
                    imageHolder.getTvImageProgress().setVisibility(View.GONE);
                } else {
                    imageHolder.getIvDownloadStatus().setVisibility(View.GONE);
                    if (contentModel.getSendflag() == 100) {
                        imageHolder.getIvDownloadStatus().setVisibility(View.VISIBLE);
                        imageHolder.getIvDownloadStatus().setOnClickListener(new ReLoadMsgListener(contentModel));
                    }
                }
                // With no local file but a server URL, a placeholder is shown and the record is
                // marked for a thumbnail. A download is queued unless the record is already marked
                // failed (sendflag 100). Failed records wait for the retry icon's click.
                if (TextUtils.isEmpty(contentModel.getAttachment()) && !TextUtils.isEmpty(contentModel.getAttachmentUrl())) { //没有本地存储图片路径，服务端存储图片路径
                    imageHolder.getIvImageIco().setImageResource(R.drawable.default_image_icon);
                    contentModel.setIsthumbnail(1);//APP缩略图
                    if (contentModel.getSendflag() != 100) {
                        imageHolder.getIvloadingBar().setVisibility(View.VISIBLE);
                        downloadChatContent(contentModel);
                    }
                } else {
                    showImageMessage(contentModel, imageHolder);
                }
            }
        } else if (msgtype == 5 || msgtype == 6) {
            // Voice rows. The length label uses the attachment size with a trailing double quote,
            // and the bubble is widened through padding on the side away from the avatar.
            ChatItemVoiceHolder voiceHolder = (ChatItemVoiceHolder) holder;
            voiceHolder.getTvVoiceSize().setText(contentModel.getAttachmentSize() + "\"");
            TextView ivVoiceSize = voiceHolder.getTvVoiceSize();
            if (msgtype == 5) {
                // Padding = size × destination_3, with destination_30 as the minimum. For example,
                // with those dimensions at 3px and 30px, a size of 15 gives 45px, while a size of
                // 5 gives 15px and is raised to 30px.
                int regionWidth = (int) (contentModel.getAttachmentSize() * getContext().getResources().getDimension(R.dimen.destination_3));
                if (regionWidth > getContext().getResources().getDimension(R.dimen.destination_30))
                    ivVoiceSize.setPadding(ivVoiceSize.getPaddingLeft(), ivVoiceSize.getPaddingTop(), regionWidth, ivVoiceSize.getPaddingBottom());
                else {
                    ivVoiceSize.setPadding(ivVoiceSize.getPaddingLeft(), ivVoiceSize.getPaddingTop(), (int) getContext().getResources().getDimension(R.dimen.destination_30), ivVoiceSize.getPaddingBottom());
                }
            } else {
                voiceHolder.getIvDownloadStatus().setVisibility(View.GONE);
                voiceHolder.getIvloadingBar().setVisibility(View.GONE);
                if (contentModel.getSendflag() == 100) {
                    voiceHolder.getIvDownloadStatus().setVisibility(View.VISIBLE);
                    voiceHolder.getIvNewFlag().setVisibility(View.GONE);
                    voiceHolder.getIvDownloadStatus().setOnClickListener(new ReLoadMsgListener(contentModel));
                }
                //设置首先播放标志
                String flag = chatDao.getListenFlag(contentModel.getId());
                // The listen flag stored in ChatDAO drives the unplayed dot: 1 hides it, anything
                // else shows it. VoiceClick sets it to 1 when the clip is played.
                int listenflag = Integer.parseInt(flag);
                if (listenflag == 1) {
                    voiceHolder.getIvNewFlag().setVisibility(View.GONE);
                } else {
                    voiceHolder.getIvNewFlag().setVisibility(View.VISIBLE);
                }
                int regionWidth = (int) (contentModel.getAttachmentSize() * getContext().getResources().getDimension(R.dimen.destination_3));
                if (regionWidth > getContext().getResources().getDimension(R.dimen.destination_30)) {
                    ivVoiceSize.setPadding(regionWidth, ivVoiceSize.getPaddingTop(), ivVoiceSize.getPaddingRight(), ivVoiceSize.getPaddingBottom());
                } else {
                    ivVoiceSize.setPadding((int) getContext().getResources().getDimension(R.dimen.destination_30), ivVoiceSize.getPaddingTop(), ivVoiceSize.getPaddingRight(), ivVoiceSize.getPaddingBottom());
                }
                // Left-side clips without a local file are downloaded unless marked failed. The
                // click listener below is only attached once a local file exists, and
                // DownloaderHandler attaches it after a download completes.
                if (contentModel.getSendflag() != 100 && TextUtils.isEmpty(contentModel.getAttachment()) && !TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
                    voiceHolder.getIvloadingBar().setVisibility(View.VISIBLE);
                    downloadChatContent(contentModel);
                }
            }
            if (!TextUtils.isEmpty(contentModel.getAttachment())) {
                voiceHolder.getVoiceLayout().setOnClickListener(new VoiceClick(contentModel));
            } else {
                voiceHolder.getVoiceLayout().setOnClickListener(null);
            }
        } else if (msgtype == 7 || msgtype == 8) {
            // Attachment rows. The icon is picked from the file name and its click either
            // downloads or opens the file through AttachmentClick. Revoked messages (msgType 50)
            // show the revoke text instead.
            ChatItemAttachHolder attachHolder = (ChatItemAttachHolder) holder;
            if (contentModel.getMsgType() != 50) {
                String filename = contentModel.getAttachmentName();
                DecimalFormat df = new DecimalFormat("#.00");
                // Bytes are converted to KB, then to MB above 1024 KB. "#.00" drops the leading
                // zero, hence the "0" prefix under 1 KB. For example, 512 bytes gives 0.5 →
                // "0.50KB", 2048 bytes gives "2.00KB", and 3,145,728 bytes gives 3072 KB →
                // "3.00MB".
                float size = Float.valueOf(contentModel.getAttachmentSize()) / 1024;
                attachHolder.getTvAttachmentDesc().setText(filename);
                if (size > 1024) {
                    attachHolder.getTvAttachmentSize().setText(df.format(size / 1024) + "MB");
                } else {
                    if (size < 1) {
                        attachHolder.getTvAttachmentSize().setText("0" + df.format(size) + "KB");
                    } else {
                        attachHolder.getTvAttachmentSize().setText(df.format(size) + "KB");
                    }
                }
                attachHolder.getIvAttachmentIco().setImageResource(ImageUtil.getFileIcon(filename, mContext));
                attachHolder.getIvAttachmentIco().setOnClickListener(new AttachmentClick(contentModel, null));
            } else if (contentModel.getFromToFlag() == 1) {
                attachHolder.getChatitemly().setVisibility(View.GONE);
                attachHolder.getTvChatRevoke().setText(contentModel.getContent());
                attachHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
            } else if (contentModel.getFromToFlag() == 2) {
                attachHolder.getChatitemrl().setVisibility(View.GONE);
                attachHolder.getTvChatRevoke().setText(contentModel.getContent());
                attachHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
            }
        } else if (msgtype == 25 || msgtype == 26) {
            //云盘文件
            ChatItemAttachHolder attachHolder = (ChatItemAttachHolder) holder;
            // Cloud-drive files keep their metadata as JSON in the content. A null parse result
            // gives an empty name and a size of 0, which formats as "0.00KB".
            ChatCloudFileModel chatCloudFileModel = ChatCloudFile2Json.getCloudFileModel(contentModel.getContent());
            if (contentModel.getMsgType() == 50) {
                attachHolder.getCloudFlag().setVisibility(View.GONE);
                if (contentModel.getFromToFlag() == 1) {
                    attachHolder.getChatitemly().setVisibility(View.GONE);
                    attachHolder.getTvChatRevoke().setText(contentModel.getContent());
                    attachHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
                } else if (contentModel.getFromToFlag() == 2) {
                    attachHolder.getChatitemrl().setVisibility(View.GONE);
                    attachHolder.getTvChatRevoke().setText(contentModel.getContent());
                    attachHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
                }
            } else {
                if (chatCloudFileModel != null && chatCloudFileModel.getIs_save_to_cloud() == 1) {
                    attachHolder.getCloudFlag().setVisibility(View.VISIBLE);
                } else {
                    attachHolder.getCloudFlag().setVisibility(View.GONE);
                }

                String filename = chatCloudFileModel != null ? chatCloudFileModel.getFilename() : "";
                attachHolder.getIvAttachmentIco().setImageResource(ImageUtil.getFileIcon(filename, mContext));
                DecimalFormat df = new DecimalFormat("#.00");
                float size = Float.valueOf(chatCloudFileModel != null ? chatCloudFileModel.getFilesize() : 0) / 1024;
                attachHolder.getTvAttachmentDesc().setText(filename);
                if (size > 1024) {
                    attachHolder.getTvAttachmentSize().setText(df.format(size / 1024) + "MB");
                } else {
                    if (size < 1) {
                        attachHolder.getTvAttachmentSize().setText("0" + df.format(size) + "KB");
                    } else {
                        attachHolder.getTvAttachmentSize().setText(df.format(size) + "KB");
                    }
                }
                // The status text tells whether the file already exists locally and can be viewed,
                // or still has to be downloaded. A click passes the cloud metadata to
                // AttachmentClick, which uses it instead of the attachment URL.
                if (contentModel.getAttachment() != null && !TextUtils.isEmpty(contentModel.getAttachment())) {
                    attachHolder.getTvAttachmentProgress().setText(R.string.check_file);
                } else {
                    attachHolder.getTvAttachmentProgress().setText(R.string.chat_content_file_undown);
                }

                attachHolder.getChatContentCell().setOnClickListener(new AttachmentClick(contentModel, chatCloudFileModel));
                if (attachHolder.getChatitemly() != null)
                    attachHolder.getChatitemly().setVisibility(View.VISIBLE);
                if (attachHolder.getChatitemrl() != null)
                    attachHolder.getChatitemrl().setVisibility(View.VISIBLE);
                if (attachHolder.getTvChatRevoke() != null)
                    attachHolder.getTvChatRevoke().setVisibility(View.GONE);
            }
        } else if (msgtype == 9 || msgtype == 10) {
            // Long-text rows. The message body lives in a downloaded file, which onComplete reads
            // into content. Until then the text is blank and the spinner shows.
            ChatItemTextHolder textHolder = (ChatItemTextHolder) holder;
            textHolder.getIvloadingBar().setVisibility(View.GONE);
            if (msgtype == 10) {
                if (contentModel.getSendflag() == 100) {
                    textHolder.getIvDownloadStatus().setVisibility(View.VISIBLE);
                    textHolder.getIvDownloadStatus().setOnClickListener(new ReLoadMsgListener(contentModel));
                }
                textHolder.getIvReceipt().setVisibility(View.GONE);
                // Binding a received long text writes receipt flag 2 to the database on every bind
                // and hides the receipt icon.
                chatDao.updateReceiptFlag(String.valueOf(contentModel.getId()), 2);
            }
            // The downloaded file is deleted by onComplete after being read, and content then
            // holds the text. The attachment path is what tells a loaded record from one still
            // pending.
            if (TextUtils.isEmpty(contentModel.getAttachment()) && !TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
                textHolder.getTvChatContent().setText("");
                if (contentModel.getSendflag() != 100) {
                    textHolder.getIvloadingBar().setVisibility(View.VISIBLE);
                    downloadChatContent(contentModel);
                }
            } else {
                showLongTextMessage(contentModel, textHolder.getTvChatContent());
            }

            // Long-text revoke handling runs after the body is set, and the non-revoked branch
            // makes the side's bubble visible again on recycled views.
            if (contentModel.getMsgType() == 50) {
                if (contentModel.getFromToFlag() == 1) {
                    textHolder.getChatitemly().setVisibility(View.GONE);
                    textHolder.getTvChatRevoke().setText(contentModel.getContent());
                    textHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
                } else if (contentModel.getFromToFlag() == 2) {
                    textHolder.getChatitemrl().setVisibility(View.GONE);
                    textHolder.getIvSendStatus().setVisibility(View.GONE);
                    textHolder.getTvChatRevoke().setText(contentModel.getContent());
                    textHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
                }
            } else {
                if (contentModel.getFromToFlag() == 1) {
                    textHolder.getChatitemly().setVisibility(View.VISIBLE);
                    textHolder.getTvChatRevoke().setVisibility(View.GONE);
                } else if (contentModel.getFromToFlag() == 2) {
                    textHolder.getChatitemrl().setVisibility(View.VISIBLE);
                    textHolder.getTvChatRevoke().setVisibility(View.GONE);
                }
            }
        } else if (msgtype == 13 || msgtype == 14) {
            // Video rows show the first frame of the local file with a play icon. Remote-only
            // videos get a spinner and a queued download, unless they are marked failed.
            ChatItemVideoHolder videoHolder = (ChatItemVideoHolder) holder;
            videoHolder.getIvloadingBar().setVisibility(View.GONE);
            if (contentModel.getMsgType() == 50) {
                if (contentModel.getFromToFlag() == 1) {
                    videoHolder.getChatitemly().setVisibility(View.GONE);
                    videoHolder.getTvChatRevoke().setText(contentModel.getContent());
                    videoHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
                } else if (contentModel.getFromToFlag() == 2) {
                    videoHolder.getChatitemrl().setVisibility(View.GONE);
                    videoHolder.getTvChatRevoke().setText(contentModel.getContent());
                    videoHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
                }
            } else {
                if (msgtype == 13) {
                    videoHolder.getIvImageTrans().setVisibility(View.GONE);
                    videoHolder.getTvImageProgress().setVisibility(View.GONE);
                } else {
                    videoHolder.getIvDownloadStatus().setVisibility(View.GONE);
                    if (contentModel.getSendflag() == 100) {
                        videoHolder.getIvDownloadStatus().setVisibility(View.VISIBLE);
                        videoHolder.getIvDownloadStatus().setOnClickListener(new ReLoadMsgListener(contentModel));
                    }
                }
                if (TextUtils.isEmpty(contentModel.getAttachment()) && !TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
                    if (contentModel.getSendflag() != 100) {
                        videoHolder.getIvloadingBar().setVisibility(View.VISIBLE);
                        downloadChatContent(contentModel);
                    }
                } else {
                    showVideoImage(contentModel, videoHolder);
                }
            }
        } else if (msgtype == LOCATION_TO || msgtype == LOCATION_FROM) {
            //地理位置
            ChatItemLocationHolder itemHolder = (ChatItemLocationHolder) holder;
            // Location content is parsed into an address and coordinates. The map snapshot URL
            // comes from LocationConfig and is loaded by Glide with rounded corners over a grey
            // placeholder. Tapping the map opens LocationResultActivity at those coordinates.
            // Unparseable content leaves the row's previous values.
            LocationModel locationModel = LocationConfig.fromJson(contentModel.getContent());
            if (locationModel != null) {
                LocationModel.Location location = locationModel.getLocation();
                //设置地址
                itemHolder.getLocationTv().setText(location.getAddress());
                //获取地址快照
                String mapUrl = LocationConfig.getMapUrl(location.getLatitude(), location.getLongitude());
                Glide.with(mContext)
                        .load(mapUrl)
                        .bitmapTransform(new GlideRoundTransform(mContext, 3))
                        .placeholder(new ColorDrawable(Color.parseColor("#E9E9E9")))
                        .into(itemHolder.getMapIv());
                //点击地图图片后，定位到该位置
                itemHolder.getMapIv().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LocationResultActivity.actionStart(mContext, location.getLatitude(), location.getLongitude(), location.getAddress());
                    }
                });
            }
        } else if (msgtype == RED_PACKET_FROM || msgtype == RED_PACKET_TO) {
            //红包
            ChatItemRedPacketHolder itemHolder = (ChatItemRedPacketHolder) holder;
            // A default greeting is shown when the red-packet JSON does not parse.
            RedPacketModel redPacketModel = RedPacketConfig.fromJson(contentModel.getContent());
            String greeting = "恭喜发财，大吉大利！";
            if (redPacketModel != null) {
                greeting = redPacketModel.getGreeting();
            }
            itemHolder.getGreetingTv().setText(greeting);
        } else if (msgtype == 11) {
            // Type 11 notices are hidden when their text contains the record's username.
            // getUsername must not be null here.
            if (!contentModel.getContent().contains(contentModel.getUsername().toString())) {
                noticeholder.getTvChatNotice().setText(contentModel.getContent());
            } else {
                noticeholder.getTvChatNotice().setVisibility(View.GONE);
            }
        } else if (msgtype == LINK_MSG_TO || msgtype == LINK_MSG_FROM
                || msgtype == PL_LINK_MSG_TO || msgtype == PL_LINK_MSG_FROM) {//链接类型消息
            // Link rows. Plain links (LINK_MSG_*) and platform links (PL_LINK_MSG_*) share one
            // holder and layout; they differ only in parser and click listener. Empty titles,
            // details or icons become "", and a failed icon load shows msg_link_icon.
            ChatItemLinkHolder itemLinkHolder = (ChatItemLinkHolder) holder;
            if (contentModel.getMsgType() == 50) {
                if (contentModel.getFromToFlag() == 1) {
                    itemLinkHolder.getChatitemly().setVisibility(View.GONE);
                    itemLinkHolder.getTvChatRevoke().setText(contentModel.getContent());
                    itemLinkHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
                } else if (contentModel.getFromToFlag() == 2) {
                    itemLinkHolder.getChatitemrl().setVisibility(View.GONE);
                    itemLinkHolder.getTvChatRevoke().setText(contentModel.getContent());
                    itemLinkHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
                }
            } else {
                if (itemLinkHolder.getChatitemly() != null)
                    itemLinkHolder.getChatitemly().setVisibility(View.VISIBLE);
                if (itemLinkHolder.getChatitemrl() != null)
                    itemLinkHolder.getChatitemrl().setVisibility(View.VISIBLE);
                itemLinkHolder.getTvChatRevoke().setVisibility(View.GONE);
                if (msgtype == LINK_MSG_TO || msgtype == LINK_MSG_FROM) {
                    LinksModel linksModel = LinksConfig.fromJson(contentModel.getContent());
                    if (linksModel != null) {
                        itemLinkHolder.getTvLinkTitle().setText(TextUtils.isEmpty(linksModel.getTitle()) ? "" : linksModel.getTitle());
                        itemLinkHolder.getTvLinkContent().setText(TextUtils.isEmpty(linksModel.getDetail()) ? "" : linksModel.getDetail());
                        Glide.with(mContext)
                                .load(TextUtils.isEmpty(linksModel.getIcon()) ? "" : linksModel.getIcon())
                                .placeholder(new ColorDrawable(Color.parseColor("#E9E9E9")))
                                .error(R.drawable.msg_link_icon)
                                .into(itemLinkHolder.getIvLink());
                    }
                    itemLinkHolder.getChatContentCell().setOnClickListener(new ChatLinkMsgClickListener(linksModel));
                } else if (msgtype == PL_LINK_MSG_TO || msgtype == PL_LINK_MSG_FROM) {//平台链接消息
                    PlatformLinksModel platformLinksModel = PlatformLinksConfig.fromJson(contentModel.getContent());
                    if (platformLinksModel != null) {
                        itemLinkHolder.getTvLinkTitle().setText(TextUtils.isEmpty(platformLinksModel.getTitle()) ? "" : platformLinksModel.getTitle());
                        // When a platform link has no description, it is taken from the articledes
                        // query parameter of its H5 URL and stored back on the model before
                        // display.
                        if (!ValidUtils.isValid(platformLinksModel.getDes())) {
                            String desc = Utils.getQueryString(platformLinksModel.getH5url(), "articledes");
                            platformLinksModel.setDes(desc);
                        }
                        itemLinkHolder.getTvLinkContent().setText(TextUtils.isEmpty(platformLinksModel.getDes()) ? "" : platformLinksModel.getDes());
                        Glide.with(mContext)
                                .load(TextUtils.isEmpty(platformLinksModel.getIcon()) ? "" : platformLinksModel.getIcon())
                                .placeholder(new ColorDrawable(Color.parseColor("#E9E9E9")))
                                .error(R.drawable.msg_link_icon)
                                .into(itemLinkHolder.getIvLink());
                    }
                    itemLinkHolder.getChatContentCell().setOnClickListener(new ChatPLLinkMsgClickListener(platformLinksModel));
                }
            }
        } else if (msgtype == NOTICE_OTHER_FROM) {//收到的通知类消息
            // Received notices show the send time, a read or unread icon from yhbyReadTag (1 means
            // read), and the parsed title and body. ChatOtherNoticeClickListener marks the notice
            // read when it is opened.
            ChatItemOtherNoticeHolder otherNoticeHolder = (ChatItemOtherNoticeHolder) holder;

            int yhbyReadTag = contentModel.getYhbyReadTag();
            // Chattime is in seconds. Multiplying by 1000L makes the product a long, in
            // milliseconds, before Date uses it.
            otherNoticeHolder.getTvTime().setText(mNoticeSdf.format(new Date(contentModel.getChattime() * 1000L)));
            if (yhbyReadTag == 1) {
                otherNoticeHolder.getUnreadNoticeIcon().setImageResource(R.drawable.icon_notice_read);
            } else {
                otherNoticeHolder.getUnreadNoticeIcon().setImageResource(R.drawable.icon_notice_unread);
            }

            NoticeOtherModel noticeOtherModel = NoticeConfig.fromJson(contentModel.getContent());

            if (noticeOtherModel != null) {
                otherNoticeHolder.getTvTitle().setText(noticeOtherModel.getTitle());
                otherNoticeHolder.getTvContent().setText(noticeOtherModel.getContent());
                otherNoticeHolder.getChatContentCell().setOnClickListener(new ChatOtherNoticeClickListener(noticeOtherModel, contentModel));
            }
        } else if (msgtype == PLATFORM_SINGLE_FROM) {//收到的单条公众号推送消息
            ChatItemPlatformSingleHolder platformSingleHolder = (ChatItemPlatformSingleHolder) holder;

            // Single-article pushes show the first article's title, digest and optional thumbnail.
            // The thumbnail view is hidden when there is no thumb URL, so recycled rows do not
            // keep an old image.
            PlatformModel platformModel = PlatformConfig.fromJson(contentModel.getContent());

            if (platformModel != null && !platformModel.getArticles().isEmpty()) {
                PlatformContentModel platformContentModel = platformModel.getArticles().get(0);
                if (platformContentModel != null) {
                    platformSingleHolder.getTvTitle().setText(platformContentModel.getTitle());
                    platformSingleHolder.getTvContent().setText(platformContentModel.getDigest());

                    if (!TextUtils.isEmpty(platformContentModel.getThumbMediaId())) {
                        platformSingleHolder.getIvPlatformSingleImage().setVisibility(View.VISIBLE);
                        Glide.with(mContext)
                                .load(platformContentModel.getThumbMediaId())
                                .bitmapTransform(new GlideRoundTransform(mContext, 3))
                                .placeholder(new ColorDrawable(Color.parseColor("#E9E9E9")))
                                .into(platformSingleHolder.getIvPlatformSingleImage());
                    } else {
                        platformSingleHolder.getIvPlatformSingleImage().setVisibility(View.GONE);
                    }

                    platformSingleHolder.getChatContentCell().setOnClickListener(new ChatPlatformSingleClickListener(platformContentModel));
                }
            }
        } else if (msgtype == PLATFORM_MULT_FROM) {//收到的多条公众号推送消息
            ChatItemPlatformMultHolder platformMultHolder = (ChatItemPlatformMultHolder) holder;

            // Multi-article pushes feed every article to a nested RecyclerView. The first article
            // is also drawn as the large header item.
            PlatformModel platformModel = PlatformConfig.fromJson(contentModel.getContent());

            if (platformModel != null) {
                List<PlatformContentModel> articles = platformModel.getArticles();
                if (articles != null && articles.size() > 0) {

                    if (articles.size() > 1) {
                        PlatformMultiAdapter adapter = new PlatformMultiAdapter(mContext, articles);
                        platformMultHolder.getPlatformMultirv().setLayoutManager(new LinearLayoutManager(mContext));
                        // The Boolean tag marks a RecyclerView that already has its divider.
                        // Recycled rows call this bind again, and without the mark each bind would
                        // add another divider.
                        if (platformMultHolder.getPlatformMultirv().getTag() == null) {
                            platformMultHolder.getPlatformMultirv().addItemDecoration(new RecyclerViewDivider(mContext, LinearLayoutManager.HORIZONTAL, 1, R.color.search_tag_bg));
                            platformMultHolder.getPlatformMultirv().setTag(Boolean.TRUE);
                        }
                        platformMultHolder.getPlatformMultirv().setAdapter(adapter);
                    }


                    PlatformContentModel platformContentModel = articles.get(0);
                    if (platformContentModel != null) {
                        platformMultHolder.getTvTitle().setText(platformContentModel.getTitle());

                        if (!TextUtils.isEmpty(platformContentModel.getThumbMediaId())) {
                            platformMultHolder.getIvPlatformBigImage().setVisibility(View.VISIBLE);
                            Glide.with(mContext)
                                    .load(platformContentModel.getThumbMediaId())
                                    .bitmapTransform(new GlideRoundTransform(mContext, 3))
                                    .placeholder(new ColorDrawable(Color.parseColor("#E9E9E9")))
                                    .into(platformMultHolder.getIvPlatformBigImage());
                        } else {
                            platformMultHolder.getIvPlatformBigImage().setVisibility(View.GONE);
                        }

                        platformMultHolder.getPlatformBigItemLayout().setOnClickListener(new ChatPlatformSingleClickListener(platformContentModel));
                    }
                }
            }
        } else if (msgtype == GROUP_CHAT_INVITE || msgtype == GROUP_CHAT_JOIN) {
            // Group invitation and QR-join cards. The action in the JSON decides between the
            // approve/refuse controls and a status line. Whether the viewer created the group
            // picks between the creator-side and member-side wording.
            ChatItemGroupAssistantHolder itemInvitationHolder = (ChatItemGroupAssistantHolder) holder;
            if (contentModel.getMsgType() == 50) {
                if (contentModel.getFromToFlag() == 1) {
                    itemInvitationHolder.getChatitemly().setVisibility(View.GONE);
                    itemInvitationHolder.getTvChatRevoke().setText(contentModel.getContent());
                    itemInvitationHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
                } else if (contentModel.getFromToFlag() == 2) {
                    itemInvitationHolder.getChatitemrl().setVisibility(View.GONE);
                    itemInvitationHolder.getTvChatRevoke().setText(contentModel.getContent());
                    itemInvitationHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
                }
            } else {
                if (itemInvitationHolder.getChatitemly() != null)
                    itemInvitationHolder.getChatitemly().setVisibility(View.VISIBLE);
                if (itemInvitationHolder.getChatitemrl() != null)
                    itemInvitationHolder.getChatitemrl().setVisibility(View.VISIBLE);
                itemInvitationHolder.getTvChatRevoke().setVisibility(View.GONE);
                if (msgtype == GROUP_CHAT_INVITE) {

                    InviteGroupBean bean = InviteGroupConfig.fromJson(contentModel.getContent());
                    if (bean != null) {
                        itemInvitationHolder.getInviteTitle().setText(mContext.getResources().getString(R.string.invite_in_group_title));
                        itemInvitationHolder.getGroupNameTv().setText(bean.getGroupname());
                        itemInvitationHolder.getInviterTv().setText(mContext.getResources().getString(R.string.inviter_label) + "  " + chatDao.getUsername(bean.getInviterid()) + "/" + bean.getInvitername());
                        itemInvitationHolder.getInviteeTv().setText(Html.fromHtml(mContext.getResources().getString(R.string.beinvite_label) + "  <font color =#0E74D9>" + chatDao.getUsername(bean.getBeinviterid()) + "/" + bean.getBeinvitername() + "</font>"));
                        itemInvitationHolder.getInvitingReasonsTv().setText(Html.fromHtml(mContext.getResources().getString(R.string.invite_reasons_label) + "  " + bean.getReasons()));
                        // The viewer is the creator when ChatDAO's creator id for the group equals
                        // the logged-in user id.
                        int creatorId = ChatDAO.getInstance().getCreatorId(bean.getGroupid());
                        boolean isCreator = false;
                        if (creatorId == ECloudApp.i().getLoginInfo().getUserid()) {
                            isCreator = true;
                        }
                        // "userRqeust" is a pending request: only the creator gets the operation
                        // buttons, and others see a wait-for-approval line. The agree, refuse and
                        // ignore actions show a final status. Any other action string leaves these
                        // views as they were.
                        if (bean.getAction().equals("adminAgree")) {
                            itemInvitationHolder.getGroupOperationLl().setVisibility(View.GONE);
                            itemInvitationHolder.getOperationResultText().setVisibility(View.VISIBLE);
                            String statusString = isCreator ? mContext.getResources().getString(R.string.group_audit_sure) : mContext.getResources().getString(R.string.group_creator_sure);
                            itemInvitationHolder.getOperationResultText().setText(Html.fromHtml(statusString));
                        } else if (bean.getAction().equals("userRqeust")) {
                            if (isCreator) {
                                itemInvitationHolder.getGroupOperationLl().setVisibility(View.VISIBLE);
                                itemInvitationHolder.getOperationResultText().setVisibility(View.GONE);
                            } else {
                                itemInvitationHolder.getGroupOperationLl().setVisibility(View.GONE);
                                itemInvitationHolder.getOperationResultText().setVisibility(View.VISIBLE);
                                itemInvitationHolder.getOperationResultText().setText(Html.fromHtml(mContext.getResources().getString(R.string.wait_approval)));
                            }
                        } else if (bean.getAction().equals("adminRefuse")) {
                            itemInvitationHolder.getGroupOperationLl().setVisibility(View.GONE);
                            itemInvitationHolder.getOperationResultText().setVisibility(View.VISIBLE);
                            String statusString = isCreator ? mContext.getResources().getString(R.string.group_audit_refuse) : mContext.getResources().getString(R.string.gourp_creator_refuse);
                            itemInvitationHolder.getOperationResultText().setText(Html.fromHtml(statusString));
                        } else if (bean.getAction().equals("adminIgnore")) {
                            itemInvitationHolder.getGroupOperationLl().setVisibility(View.GONE);
                            itemInvitationHolder.getOperationResultText().setVisibility(View.VISIBLE);
                            itemInvitationHolder.getOperationResultText().setText(Html.fromHtml(mContext.getResources().getString(R.string.group_audit_ingrone)));
                        }
                    }

                } else if (msgtype == GROUP_CHAT_JOIN) {
                    // Join cards reuse the invite layout. The applicant goes on the inviter line,
                    // the invitee line is hidden, and the action handling is the same as for
                    // invitations.
                    JoinGroupBean bean = JoinGroupConfig.fromJson(contentModel.getContent());
                    if (bean != null) {
                        int creatorId = ChatDAO.getInstance().getCreatorId(bean.getGroupid());
                        boolean isCreator = false;
                        if (creatorId == ECloudApp.i().getLoginInfo().getUserid()) {
                            isCreator = true;
                        }
                        itemInvitationHolder.getInviteTitle().setText(mContext.getResources().getString(R.string.scan_invite_tips));
                        itemInvitationHolder.getGroupNameTv().setText(bean.getGroupname());
                        itemInvitationHolder.getInviterTv().setText(Html.fromHtml(mContext.getResources().getString(R.string.apply_label) + "  <font color =#0E74D9>" + chatDao.getUsername(bean.getApplicantid()) + "/" + bean.getApplicant() + "</font>"));
                        itemInvitationHolder.getInviteeTv().setVisibility(View.GONE);
                        itemInvitationHolder.getInvitingReasonsTv().setText(Html.fromHtml(mContext.getResources().getString(R.string.apply_reason_label) + "  " + bean.getReasons()));
                        if (bean.getAction().equals("adminAgree")) {
                            itemInvitationHolder.getGroupOperationLl().setVisibility(View.GONE);
                            itemInvitationHolder.getOperationResultText().setVisibility(View.VISIBLE);
                            String statusString = isCreator ? mContext.getResources().getString(R.string.group_audit_sure) : mContext.getResources().getString(R.string.group_creator_sure);
                            itemInvitationHolder.getOperationResultText().setText(Html.fromHtml(statusString));
                        } else if (bean.getAction().equals("userRqeust")) {
                            if (isCreator) {
                                itemInvitationHolder.getGroupOperationLl().setVisibility(View.VISIBLE);
                                itemInvitationHolder.getOperationResultText().setVisibility(View.GONE);
                            } else {
                                itemInvitationHolder.getGroupOperationLl().setVisibility(View.GONE);
                                itemInvitationHolder.getOperationResultText().setVisibility(View.VISIBLE);
                                itemInvitationHolder.getOperationResultText().setText(Html.fromHtml(mContext.getResources().getString(R.string.wait_approval)));
                            }
                        } else if (bean.getAction().equals("adminRefuse")) {
                            itemInvitationHolder.getGroupOperationLl().setVisibility(View.GONE);
                            itemInvitationHolder.getOperationResultText().setVisibility(View.VISIBLE);
                            String statusString = isCreator ? mContext.getResources().getString(R.string.group_audit_refuse) : mContext.getResources().getString(R.string.gourp_creator_refuse);
                            itemInvitationHolder.getOperationResultText().setText(Html.fromHtml(statusString));
                        } else if (bean.getAction().equals("adminIgnore")) {
                            itemInvitationHolder.getGroupOperationLl().setVisibility(View.GONE);
                            itemInvitationHolder.getOperationResultText().setVisibility(View.VISIBLE);
                            itemInvitationHolder.getOperationResultText().setText(Html.fromHtml(mContext.getResources().getString(R.string.group_audit_ingrone)));
                        }
                    }
                }
            }
        }
        // Read-receipt badge. A record with msgType other than 1 and receipt other than 1 shows
        // the ding view only for receipt 2 on a received message. Otherwise, rows of any type
        // except 11 show the badge with text chosen by direction, chat kind, read tag and receipt.
        if (contentModel.getMsgType() != 1 && contentModel.getReceipt() != 1) {//处理消息已读未读显示逻辑
            if (msgtype != 11 && null != holder.getDingView()) {
                if (contentModel.getReceipt() == 2) {
                    holder.getDingView().setVisibility(View.VISIBLE);
                }
                if (contentModel.getFromToFlag() == 2 || contentModel.getReceipt() == 0) {
                    if (holder.getDingView() != null) {
                        holder.getDingView().setVisibility(View.GONE);
                    }
                }
            }
        } else if (msgtype != 11) {
            holder.getDingView().setVisibility(View.VISIBLE);
            if (contentModel.getFromToFlag() == 2) {
                // Sent messages in group chats show the yhbyCount string only for receipt-1
                // messages with msgType other than 1.
                if (chatType == 1 || chatType == 2) {
                    if (contentModel.getMsgType() != 1 && contentModel.getReceipt() == 1) {
                        final String yhbyCount = contentModel.getYhbyCount();
                        if (!TextUtils.isEmpty(yhbyCount)) {
                            // The count is "first/second". "0/5" gives the grey disabled badge
                            // with the all-read text. "3/5", and also "0/0", give the blue badge
                            // showing "3/5" followed by the unread-receipt label.
                            String[] split = yhbyCount.split("/");
                            //通知群成员阅读时，第一个为0的时候，原背景，和通知对方已读状态
                            if (split[0].equals("0") && !split[1].equals("0")) {
                                holder.getDingView().setBackgroundResource(R.drawable.btn_comm_gray_bg);
                                holder.getYhbyView().setTextColor(mContext.getResources().getColor(R.color.gray_dark));
                                holder.getDingImageView().setImageResource(R.drawable.icon_ding_disabled);
                                holder.getYhbyView().setText(mContext.getResources().getString(R.string.all_read));
                            } else {
                                //通知群成员已读状态；第一个不为0时候，显示高亮背景
                                holder.getDingView().setBackgroundResource(R.drawable.btn_comm_bule_bg);
                                holder.getYhbyView().setTextColor(mContext.getResources().getColor(R.color.white));
                                holder.getDingImageView().setImageResource(R.drawable.icon_ding_normal);
                                holder.getYhbyView().setText(contentModel.getYhbyCount() + mContext.getResources().getString(R.string.unread_receipt));
                            }
                        }
                    }
                } else {
                    // One-to-one sent messages. Read tag 1 shows read text: the plain read label
                    // for msgType 1, or a grey disabled badge for receipt 1. Other tags show the
                    // unread equivalents.
                    if (contentModel.getYhbyReadTag() == 1) {
                        //如果通知单聊对方已读
                        if (contentModel.getMsgType() == 1) {
                            holder.getYhbyView().setText(mContext.getResources().getString(R.string.read_yhby));
                        } else {
                            if (contentModel.getReceipt() == 1) {
                                holder.getDingView().setBackgroundResource(R.drawable.btn_comm_gray_bg);//已读状态，不能点击，改背景色
                                holder.getYhbyView().setTextColor(mContext.getResources().getColor(R.color.gray_dark));
                                holder.getDingImageView().setImageResource(R.drawable.icon_ding_disabled);
                                holder.getYhbyView().setText(mContext.getResources().getString(R.string.read_receipt));
                            }
                        }
                    } else {
                        if (contentModel.getMsgType() == 1) {
                            holder.getYhbyView().setText(mContext.getResources().getString(R.string.unread_yhby));
                        } else {
                            if (contentModel.getReceipt() == 1) {
                                holder.getDingView().setBackgroundResource(R.drawable.btn_comm_bule_bg);//通知单聊对方未读状态显示
                                holder.getYhbyView().setTextColor(mContext.getResources().getColor(R.color.white));
                                holder.getDingImageView().setImageResource(R.drawable.icon_ding_normal);
                                holder.getYhbyView().setText(mContext.getResources().getString(R.string.unread_receipt));
                            }
                        }
                    }
                }
            } else {
                // Received messages. Read tag 0 with receipt 1 shows the blue reminder badge, and
                // msgType 1 without a receipt shows the plain label. Read tag 1 with receipt 1
                // greys the badge and removes its click listener.
                if (contentModel.getYhbyReadTag() == 0) {//通知自己单聊、群聊已读未读标志
                    if (contentModel.getReceipt() == 1) {//收到阅读提醒
                        holder.getDingView().setBackgroundResource(R.drawable.btn_comm_bule_bg);
                        holder.getYhbyView().setTextColor(mContext.getResources().getColor(R.color.white));
                        holder.getDingImageView().setImageResource(R.drawable.icon_ding_normal);
                        holder.getYhbyView().setText(mContext.getResources().getString(R.string.unread_receipt));
                    } else {
                        if (contentModel.getMsgType() == 1) {
                            holder.getYhbyView().setText(mContext.getResources().getString(R.string.yhby));
                        }
                    }
                } else if (contentModel.getYhbyReadTag() == 1) {
                    //如果收到阅读回执，改背景色
                    if (contentModel.getReceipt() == 1) {
                        holder.getDingView().setOnClickListener(null);
                        holder.getDingView().setBackgroundResource(R.drawable.btn_comm_gray_bg);
                        holder.getYhbyView().setTextColor(mContext.getResources().getColor(R.color.gray_dark));
                        holder.getDingImageView().setImageResource(R.drawable.icon_ding_disabled);
                        holder.getYhbyView().setText(mContext.getResources().getString(R.string.read_receipt));
                    } else if (contentModel.getMsgType() == 1) {
                        holder.getYhbyView().setText(mContext.getResources().getString(R.string.yhby));
                    }
                }
            }
        }
        return convertView;
    }


    /**
     * Returns null when the file is missing or the retriever fails. getFrameAtTime with no
     * argument returns a representative frame, and the retriever is released in every case.
     */
    private Bitmap getFirstFrame(String localPath) {
        Bitmap bitmap = null;
        File file = new File(localPath);
        if (!file.exists()) {
            return null;
        }
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(localPath);
            bitmap = media.getFrameAtTime();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                media.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Hides the inline player and shows a still frame instead. The frame is taken from the cache
     * by path when still held, otherwise decoded with getFirstFrame and cached. A null frame
     * leaves the image view empty but visible.
     */
    private void showVideoImage(ChatContentModel contentModel,
                                ChatItemVideoHolder videoHolder) {
        videoHolder.getChatPlayerView().setVisibility(View.GONE);
        Bitmap bitmap = null;
        if (imageCache.containsKey(contentModel.getAttachment())) {
            SoftReference<Bitmap> softReference = imageCache.get(contentModel.getAttachment());
            bitmap = softReference.get();
        }
        if (bitmap == null) {
            bitmap = getFirstFrame(contentModel.getAttachment());
            if (bitmap != null) {
                imageCache.put(contentModel.getAttachment(), new SoftReference<>(bitmap));
            }
        }
        videoHolder.getIvImageIco().setImageBitmap(bitmap);
        videoHolder.getIvImageIco().setVisibility(View.VISIBLE);
        videoHolder.getVideoPlayerIcon().setVisibility(View.VISIBLE);
    }

    /**
     * Plays the local video inline and looping in the row's TextureVideoView, hides the still
     * image and play icon, and keeps the view in videoView.
     */
    private void showVideoMessage(ChatContentModel contentModel,
                                  ChatItemVideoHolder videoHolder) {
        Uri.parse(contentModel.getAttachment());
        videoView = videoHolder.getChatPlayerView();
        videoView.setVisibility(View.VISIBLE);
        videoHolder.getIvImageIcoNomal().setVisibility(View.GONE);
        videoHolder.getVideoPlayerIcon().setVisibility(View.GONE);
        videoView.setDataSource(contentModel.getAttachment());
        videoView.play();
        videoView.setLooping(true);
    }

    /**
     * Avatar loading is delegated to AvatarUtil, which takes the username, id and sex.
     */
    private void showUserAlbum(ChatContentModel model, ChatItemHolder holder, int msgtype) {
        AvatarUtil.loadSingle(getContext(), model.getUsername(), model.getUserid(), holder.getIvUserAlbum(), model.getUserSex());
    }

    /**
     * Converts plain text to HTML for Html.fromHtml: line breaks become <br/>, emoticon names
     * become image tags resolved by imageGetter, and sensitive words are marked by
     * SensitiveWordRegexp.
     */
    private void showTextMessage(ChatContentModel contentModel, TextView tvChatContent) {
        String message = contentModel.getContent();
        message = message.replace("\r", "<br/>");
        message = message.replace("\n", "<br/>");
        // The ampersand is escaped after <br/> is inserted and before spaces are replaced. Doing
        // it after the spaces would turn &nbsp; into &amp;nbsp; and show the entity text.
        message = message.replace("&", "&amp;");
        // Each space becomes two non-breaking spaces, so runs of spaces survive HTML whitespace
        // collapsing with doubled width.
        message = message.replace(" ", "&nbsp;&nbsp;");
        message = EmoticonRegexp.findEmoticon(message);

        HashMap<String, String> images = new HashMap<String, String>();
        // findCollectionImages rewrites screenshot references and collects them into the local
        // map. The map itself is not read again here.
        message = ScreenshotRegexp.findCollectionImages(message, images);
        message = SensitiveWordRegexp.findSensitiveWord(message);

        tvChatContent.setText(Html.fromHtml(message, imageGetter, null));
    }

    /**
     * Long texts get the same line-break and space handling, but without ampersand escaping,
     * emoticons or an image getter.
     */
    private void showLongTextMessage(ChatContentModel contentModel, TextView tvChatContent) {
        String message = contentModel.getContent();
        message = message.replace("\r", "<br/>");
        message = message.replace("\n", "<br/>");
        message = message.replace(" ", "&nbsp;&nbsp;");
        message = SensitiveWordRegexp.findSensitiveWord(message);
        tvChatContent.setText(Html.fromHtml(message, null, null));
    }

    /**
     * Resolves img sources produced by EmoticonRegexp through ConstantModel.name_face_mapping.
     * Names not in the map return null.
     */
    private Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable = null;
            // source在一个定义好的hashmap里面
            if (ConstantModel.name_face_mapping.containsKey(source)) {
                int sourceId = ConstantModel.name_face_mapping.get(source);
                drawable = getContext().getResources().getDrawable(sourceId);
                // Bounds run from (5,5) to the intrinsic size, so the face is drawn offset by 5px
                // and 5px smaller in each direction.
                drawable.setBounds(5, 5, drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight());
            }
            return drawable;
        }
    };

    /**
     * Opens a local file by extension. The extension groups are checked in a fixed order (image,
     * web, package, audio, video, text, PDF, Word, Excel, PPT) and the first match wins. Images
     * open in ImageViewActivity with the record id, and other matches get an intent from
     * OpenFiles. A missing file or an unmatched extension shows a toast.
     */
    public void openFile(final String currentPath, int id) {
        File location = new File(currentPath);
        if (!location.exists()) {
            Toast.makeText(getContext(), "文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        String fileName = location.toString();

        if (checkEndsWithInStringArray(fileName, getContext().getResources()
                .getStringArray(R.array.fileEndingImage))) {
            Intent _Intent = new Intent(getContext(), ImageViewActivity.class);
            _Intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE, ImageViewActivity.IMAGE_SOURCE_FILE);
            _Intent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE, currentPath);
            _Intent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID, id);
            getContext().startActivity(_Intent);
        } else if (checkEndsWithInStringArray(fileName, getContext().getResources()
                .getStringArray(R.array.fileEndingWebText))) {
            Intent intent = OpenFiles.getHtmlFileIntent(location);
            getContext().startActivity(intent);
        } else if (checkEndsWithInStringArray(fileName, getContext().getResources()
                .getStringArray(R.array.fileEndingPackage))) {
            Intent intent = OpenFiles.getApkFileIntent(location);
            getContext().startActivity(intent);
        } else if (checkEndsWithInStringArray(fileName, getContext().getResources()
                .getStringArray(R.array.fileEndingAudio))) {
            Intent intent = OpenFiles.getAudioFileIntent(location);
            getContext().startActivity(intent);
        } else if (checkEndsWithInStringArray(fileName, getContext().getResources()
                .getStringArray(R.array.fileEndingVideo))) {
            Intent intent = OpenFiles.getVideoFileIntent(location);
            getContext().startActivity(intent);
        } else if (checkEndsWithInStringArray(fileName, getContext().getResources()
                .getStringArray(R.array.fileEndingText))) {
            Intent intent = OpenFiles.getTextFileIntent(location);
            getContext().startActivity(intent);
        } else if (checkEndsWithInStringArray(fileName, getContext().getResources()
                .getStringArray(R.array.fileEndingPdf))) {
            Intent intent = OpenFiles.getPdfFileIntent(location);
            getContext().startActivity(intent);
        } else if (checkEndsWithInStringArray(fileName, getContext().getResources()
                .getStringArray(R.array.fileEndingWord))) {
            Intent intent = OpenFiles.getWordFileIntent(location);
            getContext().startActivity(intent);
        } else if (checkEndsWithInStringArray(fileName, getContext().getResources()
                .getStringArray(R.array.fileEndingExcel))) {
            Intent intent = OpenFiles.getExcelFileIntent(location);
            getContext().startActivity(intent);
        } else if (checkEndsWithInStringArray(fileName, getContext().getResources()
                .getStringArray(R.array.fileEndingPPT))) {
            Intent intent = OpenFiles.getPPTFileIntent(location);
            getContext().startActivity(intent);
        } else {
            Toast.makeText(getContext(),
                    "无法打开，请安装相应的软件！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The file name is lower-cased before the endsWith test, but the endings are compared as
     * given, so the resource arrays must hold lower-case endings to match.
     */
    private boolean checkEndsWithInStringArray(String checkItsEnd,
                                               String[] fileEndings) {
        for (String aEnd : fileEndings) {
            if (checkItsEnd.toLowerCase().endsWith(aEnd))
                return true;
        }
        return false;
    }

    /**
     * Queues a record's attachment download. It needs mounted external storage and a free-space
     * figure from FileHelper of at least 2, and only records without a local attachment are
     * queued.
     */
    private void downloadChatContent(ChatContentModel content) {
        if (!FileHelper.isSDCardMounted()) {
            Toast.makeText(getContext(), "SD卡未装载", Toast.LENGTH_SHORT).show();
            return;
        }
        if (FileHelper.getSDFreeSize() < 2) {
            Toast.makeText(getContext(), "SD卡空间不足", Toast.LENGTH_SHORT).show();
            return;
        }
        // isDownLoading stops the same record from being queued twice when getView rebinds a row
        // that is still downloading.
        if (TextUtils.isEmpty(content.getAttachment())) {
            boolean isDownLoading = contentDownLoad.isDownLoading(content);
            System.out.println("isDownLoading:" + isDownLoading);
            if (!isDownLoading) {
                contentDownLoad.addDownload(content);
            }
        }
    }

    /**
     * Shows a cached or freshly decoded thumbnail of the local image at mDstWidth × mDstHeight.
     * The default icon is used when decoding gives nothing.
     */
    private void showImageMessage(ChatContentModel contentModel, ChatItemImageHolder imageHolder) {
        Bitmap bitmap = null;
        if (imageCache.containsKey(contentModel.getAttachment())) {
            SoftReference<Bitmap> softReference = imageCache.get(contentModel.getAttachment());
            bitmap = softReference.get();
        }
        if (bitmap == null) {
            File imageFile = new File(contentModel.getAttachment());
            bitmap = FileHelper.readImageFile(imageFile, mDstWidth, mDstHeight);
            if (bitmap != null) {
                imageCache.put(contentModel.getAttachment(),
                        new SoftReference<>(bitmap));
            }
        }
        if (bitmap != null) {
            imageHolder.getIvImageIco().setImageBitmap(bitmap);
        } else {
            imageHolder.getIvImageIco().setImageResource(R.drawable.default_image_icon);
        }
    }

    /**
     * Download finished. The database and model are updated first, then a what=1 message is posted
     * so the row is refreshed on the handler's thread.
     */
    @Override
    public void onComplete(ChatContentModel chatContent) {
        // A received record that had failed (sendflag 100) is reset to 0 in memory and in ChatDAO,
        // so its retry icon disappears on the next bind.
        if (chatContent.getFromToFlag() == 1 && chatContent.getSendflag() == 100) {
            chatContent.setSendflag(0);
            chatDao.updateSendStatus(String.valueOf(chatContent.getId()), 0);
        }
        // Long texts are read line by line into content, each line followed by "\n", and saved to
        // ChatDAO together with the attachment path. The downloaded file is deleted in the finally
        // block even if reading failed.
        if (chatContent.getContenttype() == 7) {
            File file = new File(chatContent.getAttachment());
            FileReader input = null;
            BufferedReader bReader = null;
            StringBuffer longText = new StringBuffer();
            try {
                input = new FileReader(file);
                bReader = new BufferedReader(input);// 加入缓存
                String line;
                while ((line = bReader.readLine()) != null) {
                    longText.append(line);
                    longText.append("\n");
                }
                chatContent.setContent(longText.toString());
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
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Other content types only record the new local path; the last argument is 1 for
            // images and 2 for everything else.
            if (chatContent.getContenttype() == 1) {
                chatDao.updateAttachment(String.valueOf(chatContent.getId()), chatContent.getAttachment(), 1);
            } else {
                chatDao.updateAttachment(String.valueOf(chatContent.getId()), chatContent.getAttachment(), 2);
            }
        }
        Message downMsg = downloaderHandler.obtainMessage();
        downMsg.obj = chatContent;
        downMsg.what = 1;
        downloaderHandler.sendMessage(downMsg);
    }


    /**
     * Progress is passed as arg1 with what=2. DownloaderHandler only shows it for file and
     * cloud-file rows.
     */
    @Override
    public void onTransferred(int progress, ChatContentModel chatContent) {
        Message progressMsg = downloaderHandler.obtainMessage();
        progressMsg.obj = chatContent;
        progressMsg.arg1 = progress;
        progressMsg.what = 2;
        downloaderHandler.sendMessage(progressMsg);
    }

    /**
     * A received non-file record that fails to download is marked sendflag 100 in memory and
     * ChatDAO. getView then shows a retry icon and stops auto-queuing it. File downloads (type 4)
     * are left unmarked, so they can be started again by a click.
     */
    @Override
    public void onError(ChatContentModel chatContent) {
        if (chatContent.getFromToFlag() == 1 && chatContent.getContenttype() != 4) {
            chatContent.setSendflag(100);
            chatDao.updateSendStatus(String.valueOf(chatContent.getId()), 100);
        }

        Message errorMsg = downloaderHandler.obtainMessage();
        errorMsg.obj = chatContent;
        errorMsg.what = 3;
        downloaderHandler.sendMessage(errorMsg);
    }

    @Override
    public void onPause(ChatContentModel chatContent) {

    }

    /**
     * Audio mode is put back to normal before the row's icon is reset. The same happens in
     * onPlayError.
     */
    @Override
    public void onPlayCompletion(ChatContentModel contentMode) {
        am.setMode(AudioManager.MODE_NORMAL);
        stopVoicePlay();
    }

    @Override
    public void onPlayError(ChatContentModel contentMode) {
        am.setMode(AudioManager.MODE_NORMAL);
        stopVoicePlay();
    }

    /**
     * Stops the icon animation and sets the playing row's icon back to its static drawable for the
     * message's side. The row is found as the record's adapter position minus the first visible
     * position. If it has scrolled off, only the animation is stopped.
     */
    private void stopVoicePlay() {
        if (voiceContentMode != null) {
            if (animationDrawable != null && animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
            int firstvisiblePosition = listView.getFirstVisiblePosition();
            int voicePosition = getPosition(voiceContentMode);
            int index = voicePosition - firstvisiblePosition;
            View view = listView.getChildAt(index);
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
     * Swaps the playing row's icon for the side's animation and starts it. Left-side rows also
     * hide the unplayed dot. voiceContentMode must be set, and its row must be on screen, before
     * this runs.
     */
    private void startVoicePlay() {
        if (voiceContentMode != null) {
            int firstvisiblePosition = listView.getFirstVisiblePosition();
            int voicePosition = getPosition(voiceContentMode);
            int index = voicePosition - firstvisiblePosition;
            View view = listView.getChildAt(index);
            ImageView voiceAnimationView = (ImageView) view.findViewById(R.id.ivVoiceIco);
            if (voiceContentMode.getFromToFlag() == 2) {
                voiceAnimationView.setImageResource(R.drawable.chat_voice_right_anim);
            } else {
                voiceAnimationView.setImageResource(R.drawable.chat_voice_left_anim);
                ImageView ivNewFlag = (ImageView) view.findViewById(R.id.ivNewFlag);
                ivNewFlag.setVisibility(View.GONE);
            }
            // The animation drawable comes from the image view after setImageResource, and it is
            // kept so stopVoicePlay can stop it.
            animationDrawable = (AnimationDrawable) voiceAnimationView.getDrawable();
            animationDrawable.start();
        }
    }

    /**
     * Opens a link message in BrowserActivity. For the "sharelink" subtype a tokenised URL is
     * fetched on an io thread first, and a failure or empty URL shows the open-failed toast. In
     * debug builds the URL is only logged. An empty URL shows the no-link toast.
     */
    class ChatLinkMsgClickListener implements View.OnClickListener {

        private final LinksModel linksModel;

        public ChatLinkMsgClickListener(LinksModel linksModel) {
            this.linksModel = linksModel;
        }

        @Override
        public void onClick(View view) {
            if (!TextUtils.isEmpty(linksModel.getUrl())) {
                if (ValidUtils.isValid(linksModel.getSubtype()) && linksModel.getSubtype().equals("sharelink")) {
                    Observable.<String>create(e -> {
                        ShareUrlTokenRequest.getShareUrlToken(linksModel.getUrl(), new ShareUrlTokenRequest.OnShareUrlTokenRequestListener() {
                            @Override
                            public void onShareUrlTokeSuccess(String url) {
                                if (ValidUtils.isValid(url)) {
                                    e.onNext(url);
                                } else {
                                    e.onError(new Exception("ShareUrlTokeSuccess url null error!"));
                                }
                            }

                            @Override
                            public void onShareUrlTokenFailure(Exception error) {
                                e.onError(error);
                            }
                        });
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(url -> {
                        if (Const.is_debug) {
                            LogHelper.test("ChatLinkMsgClickListener---url=" + url);
                        } else {
                            Intent intent = new Intent(mContext, BrowserActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("url", url);
                            intent.putExtra("db_token_name", "not empty");
                            intent.putExtra("db_token", "not empty");
                            intent.putExtra("db_domain", "not empty");
                            mContext.startActivity(intent);
                        }
                    }, throwable -> T.show("链接打开失败！"));
                } else {
                    if (Const.is_debug) {
                        LogHelper.test("ChatLinkMsgClickListener---linksModel.getUrl()=" + linksModel.getUrl());
                    } else {
                        Intent intent = new Intent(mContext, BrowserActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("url", linksModel.getUrl());
                        intent.putExtra("db_token_name", "not empty");
                        intent.putExtra("db_token", "not empty");
                        intent.putExtra("db_domain", "not empty");
                        mContext.startActivity(intent);
                    }
                }
            } else {
                T.show("链接不存在！");
            }
        }
    }

    /**
     * Opens a platform link. "sharelink" links take the same token route as
     * ChatLinkMsgClickListener. Otherwise the H5 URL is preferred over the plain URL and launched
     * through BrowserActivity.launchPlatfrom.
     */
    class ChatPLLinkMsgClickListener implements View.OnClickListener {

        private final PlatformLinksModel platformLinksModel;

        public ChatPLLinkMsgClickListener(PlatformLinksModel platformLinksModel) {
            this.platformLinksModel = platformLinksModel;
        }

        @Override
        public void onClick(View v) {
            if (ValidUtils.isValid(platformLinksModel.getSubtype()) && platformLinksModel.getSubtype().equals("sharelink")) {
                Observable.<String>create(e -> {
                    ShareUrlTokenRequest.getShareUrlToken(platformLinksModel.getUrl(), new ShareUrlTokenRequest.OnShareUrlTokenRequestListener() {
                        @Override
                        public void onShareUrlTokeSuccess(String url) {
                            if (ValidUtils.isValid(url)) {
                                e.onNext(url);
                            } else {
                                e.onError(new Exception("ShareUrlTokeSuccess url null error!"));
                            }
                        }

                        @Override
                        public void onShareUrlTokenFailure(Exception error) {
                            e.onError(error);
                        }
                    });
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(murl -> {
                    if (Const.is_debug) {
                        LogHelper.test("ChatLinkMsgClickListener---url=" + murl);
                    } else {
                        Intent intent = new Intent(mContext, BrowserActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("url", murl);
                        intent.putExtra("db_token_name", "not empty");
                        intent.putExtra("db_token", "not empty");
                        intent.putExtra("db_domain", "not empty");
                        mContext.startActivity(intent);
                    }
                }, throwable -> T.show("链接打开失败！"));
            } else if (ValidUtils.isValid(platformLinksModel)) {
                String url = platformLinksModel.getUrl();
                // For H5 URLs that Api.isPlatformUrl accepts, the user id, platform credentials
                // from RequestFactory and user code are appended as query parameters after a
                // leading "&".
                if (ValidUtils.isValid(platformLinksModel.getH5url())) {
                    url = platformLinksModel.getH5url() + (Api.isPlatformUrl(platformLinksModel.getH5url()) ? String.format("&userid=%s&secret=%s&token=%s&usercode=%s",
                            String.valueOf(ECloudApp.i().getLoginInfo().getUserid()),
                            RequestFactory.platform_secret,
                            RequestFactory.platform_token,
                            ECloudApp.i().getLoginInfo().getUsercode()) : "");
                }

                // The URL is URL-decoded as UTF-8. If decoding throws, url keeps the undecoded
                // value and is still launched.
                try {
                    url = URLDecoder.decode(url, "utf-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
                BrowserActivity.launchPlatfrom(mContext, url, platformLinksModel.getTitle(), platformLinksModel);
            } else {
                T.show("链接不存在！");
            }
        }
    }

    class ConferenceClickListener implements View.OnClickListener {
        private String confId;

        public ConferenceClickListener(String confId) {
            this.confId = confId;
        }

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Toggles voice playback for a record. The file must exist and be non-empty. Clicking the
     * playing record stops it. Clicking another record stops the current one, sets the audio mode,
     * marks the record listened and starts it.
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
            if (!file.exists() || file.length() == 0) {
                Toast.makeText(getContext(), "音频文件不存在", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!TextUtils.isEmpty(model.getAttachment())) {
                // isPlaySelf tells whether the player's current clip is this record. If so the
                // click acts as stop.
                if (voicePlayer.isPlaySelf(model)) {
                    stopVoicePlay();
                    voicePlayer.stop();
                } else {
                    if (voicePlayer.isPlaying()) {
                        stopVoicePlay();
                        voicePlayer.stop();
                    }

                    // The "audioincall" preference routes playback through the in-call mode, which
                    // normally uses the earpiece. Otherwise the ringtone mode is used.
                    SharedPreferences sharedPreferences = getContext().getSharedPreferences(getContext().getResources().getString(R.string.packagename), Context.MODE_PRIVATE);
                    boolean ifincall = sharedPreferences.getBoolean("audioincall", false);
                    if (ifincall) {
                        am.setMode(AudioManager.MODE_IN_CALL);
                    } else {
                        am.setMode(AudioManager.MODE_RINGTONE);
                    }
                    // voiceContentMode must be assigned before startVoicePlay, which locates the
                    // row through it. The listen flag is written before play so a rebind hides the
                    // unplayed dot.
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
     * Handles taps on attachment and cloud-file rows. Without a local copy it starts a download,
     * subject to network checks. With a local copy it opens the file through openFile.
     */
    private class AttachmentClick implements View.OnClickListener {
        private ChatContentModel model;
        private ChatCloudFileModel cloudFileModel;

        public AttachmentClick(ChatContentModel model, ChatCloudFileModel cloudFileModel) {
            this.model = model;
            this.cloudFileModel = cloudFileModel;
        }

        @Override
        public void onClick(View v) {
            if (!FileHelper.isSDCardMounted()) {
                Toast.makeText(getContext(), "SD卡未装载", Toast.LENGTH_SHORT).show();
                return;
            }
            String url;
            long fileSize;
            // Cloud files use a fixed non-empty placeholder instead of a URL, so they also enter
            // the download branch when no local copy exists.
            if (cloudFileModel == null) {
                url = model.getAttachmentUrl();
                fileSize = model.getAttachmentSize();
            } else {
                url = "cloud file";
                fileSize = cloudFileModel.getFilesize();
            }
            // Integer division truncates to whole megabytes before the test. For example,
            // 6,000,000 bytes gives 5, so no prompt; 6,291,456 bytes gives 6, so mobile networks
            // ask for confirmation first.
            boolean downloadTip = fileSize / 1024 / 1024 > 5;
            if (TextUtils.isEmpty(model.getAttachment()) && !TextUtils.isEmpty(url)) {
                String networkState = NetworkUtil.isNetworkAvailable();
                if (networkState.equals("none")) {
                    Toast.makeText(getContext(), "无法下载附件,请检查网络配置", Toast.LENGTH_SHORT).show();
                } else if (downloadTip && networkState.equals("mobile")) {
                    // On a mobile network with a file over 5 MB, a confirm dialog names the file.
                    // Its action downloads only ordinary attachments; a cloud file is not
                    // downloaded.
                    CustomSubmitDialogUitl.showSubmitDialog(
                            mContext,
                            mContext.getResources().getString(R.string.download_file_hint),
                            String.format(mContext.getResources().getString(R.string.network_type_hint_1), cloudFileModel == null ? model.getAttachmentName() : cloudFileModel.getFilename()),
                            () -> {
                                if (cloudFileModel == null) {
                                    downloadChatContent(model);
                                }
                            });
                } else {
                    // Without the prompt, ordinary attachments are queued at once, while a cloud
                    // file only writes a DBLog entry.
                    if (cloudFileModel == null) {
                        downloadChatContent(model);
                    } else {
                        DBLog.lnLog("点击下载云盘文件：" + cloudFileModel.toString());
                    }
                }
            } else {
                if (!TextUtils.isEmpty(model.getAttachment())) {
                    openFile(model.getAttachment(), model.getId());
                }
            }
        }
    }

    /**
     * Retry action for a failed download. It shows the loading bar in the on-screen row it finds,
     * then re-queues the record. It does nothing if the record already has a local file or has no
     * URL, or if that row is not found.
     */
    private class ReLoadMsgListener implements View.OnClickListener {

        private ChatContentModel contentModel;

        public ReLoadMsgListener(ChatContentModel contentModel) {
            this.contentModel = contentModel;
        }

        @Override
        public void onClick(View v) {
            if (TextUtils.isEmpty(contentModel.getAttachment()) && !TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
                int position = getPosition(contentModel);
                int firstvisiblePosition = listView.getFirstVisiblePosition();
                View view = listView.getChildAt(position - firstvisiblePosition + 1);
                if (view == null) {
                    return;
                }
                ProgressBar ProgressBar1 = (ProgressBar) view.findViewById(R.id.ivloadingBar);
                if (ProgressBar1 != null) {
                    ProgressBar1.setVisibility(View.VISIBLE);
                }
                downloadChatContent(contentModel);
            }
        }
    }

    /**
     * Opens a push article's content URL in BrowserActivity. Articles without a URL open
     * To_DoNoUrlActivity with the title and the empty URL as its message.
     */
    private class ChatPlatformSingleClickListener implements View.OnClickListener {

        private PlatformContentModel model = null;

        public ChatPlatformSingleClickListener(PlatformContentModel model) {
            this.model = model;
        }

        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(model.getContentUrl())) {
                Intent intent = new Intent(mContext, BrowserActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("url", model.getContentUrl());
                intent.putExtra("db_token_name", "not empty");
                intent.putExtra("db_token", "not empty");
                intent.putExtra("db_domain", "not empty");
                mContext.startActivity(intent);
            } else {
                Intent intent = new Intent(mContext, To_DoNoUrlActivity.class);
                intent.putExtra("to_doTitle", model.getTitle());
                intent.putExtra("to_doMsg", model.getContentUrl());
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * Opens a notice's app URL in BrowserActivity, or its title and body in To_DoNoUrlActivity
     * when there is no URL. It then marks the notice read.
     */
    private class ChatOtherNoticeClickListener implements View.OnClickListener {

        private NoticeOtherModel model = null;
        private ChatContentModel contentModel = null;

        public ChatOtherNoticeClickListener(NoticeOtherModel model, ChatContentModel contentModel) {
            this.model = model;
            this.contentModel = contentModel;
        }

        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(model.getAppurl())) {
                Intent intent = new Intent(mContext, BrowserActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("url", model.getAppurl());
                intent.putExtra("db_token_name", "not empty");
                intent.putExtra("db_token", "not empty");
                intent.putExtra("db_domain", "not empty");
                mContext.startActivity(intent);
            } else {
                Intent intent = new Intent(mContext, To_DoNoUrlActivity.class);
                intent.putExtra("to_doTitle", model.getTitle());
                intent.putExtra("to_doMsg", model.getContent());
                mContext.startActivity(intent);
            }
            // The read state is changed only once, on the first open. It is set in memory and
            // stored in ChatDAO by msgid. notifyDataSetChanged rebinds the list so the icon
            // switches to read.
            if (contentModel.getYhbyReadTag() == 0) {//没点击之前，更改状态
                contentModel.setYhbyReadTag(1);
                chatDao.updateYhbyReadTag(String.valueOf(contentModel.getMsgid()), 1);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Applies download events to the row currently showing the record: what 1 is completion, 2 is
     * progress and 3 is failure. It runs on the looper of the thread that built the adapter, which
     * the constructor makes the UI thread.
     */
    static class DownloaderHandler extends Handler {
        private ChatContentHistoryAdapter adapter;
        private ListView listView;
        private TextureVideoView videoView;

        DownloaderHandler(ListView listView, ChatContentHistoryAdapter adapter) {
            this.listView = listView;
            this.adapter = adapter;
        }

        @Override
        public void handleMessage(Message msg) {
            // The record instance must still be in the adapter. getPosition compares by equality
            // and returns -1 otherwise.
            ChatContentModel model = (ChatContentModel) msg.obj;
            int conenttype = model.getContenttype();
            int position = adapter.getPosition(model);
            int firstvisiblePosition = listView.getFirstVisiblePosition();
            int index = position - firstvisiblePosition;
            View view = listView.getChildAt(index);
            // Rows scrolled off screen are skipped. getView rebuilds them later from the record
            // state set in onComplete/onError.
            if (view == null) {
                return;
            }
            switch (msg.what) {
                case 1: // completion
                    // Completion clears the retry icon on received rows, then refreshes the body
                    // by content type: 7 is long text, 1 image, 3 video, 2 voice, and 4 or 9 file.
                    if (model.getFromToFlag() == 1) {
                        ImageView ivDownloadStatus = (ImageView) view.findViewById(R.id.ivDownloadStatus);
                        if (ivDownloadStatus != null) {
                            ivDownloadStatus.setVisibility(View.GONE);
                        }
                    }
                    if (conenttype == 7) {
                        TextView textMessage = (TextView) view.findViewById(R.id.tvChatContent);
                        ProgressBar ProgressBar1 = (ProgressBar) view.findViewById(R.id.ivloadingBar);
                        ProgressBar1.setVisibility(View.GONE);
                        adapter.showLongTextMessage(model, textMessage);
                    } else if (conenttype == 1) {
                        // The completed image is decoded at the static thumbnail size and cached
                        // under its path, so later binds reuse it through showImageMessage.
                        ProgressBar ProgressBar1 = (ProgressBar) view.findViewById(R.id.ivloadingBar);
                        ProgressBar1.setVisibility(View.GONE);
                        ImageView imageView = (ImageView) view.findViewById(R.id.ivImageIco);
                        File imageFile = new File(model.getAttachment());
                        Bitmap bitmap = FileHelper.readImageFile(imageFile, mDstWidth, mDstHeight);
                        if (bitmap != null) {
                            adapter.imageCache.put(model.getAttachment(),
                                    new SoftReference<>(bitmap));
                        }
                        imageView.setImageBitmap(bitmap);
                    } else if (conenttype == 3) {
                        // A completed video is played inline and looping in the row's
                        // TextureVideoView, but only if the file exists.
                        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.ivloadingBar);
                        progressBar.setVisibility(View.GONE);
                        Uri.parse(model.getAttachment());
                        videoView = (TextureVideoView) view.findViewById(R.id.movieVideoView);
                        File file = new File(model.getAttachment());
                        if (file.exists()) {
                            videoView.setDataSource(model.getAttachment());
                            videoView.play();
                            videoView.setLooping(true);
                        }
                    } else if (conenttype == 2) {
                        // Voice rows get their click listener here because getView attached none
                        // while the clip had no local path.
                        ProgressBar ProgressBar1 = (ProgressBar) view.findViewById(R.id.ivloadingBar);
                        ProgressBar1.setVisibility(View.GONE);
                        FrameLayout voiceLayout = (FrameLayout) view.findViewById(R.id.voiceLayout);
                        voiceLayout.setOnClickListener(adapter.new VoiceClick(model));
                    } else if (conenttype == 4 || conenttype == 9) {
                        // Finished file and cloud-file rows hide the progress overlay and switch
                        // the icon to the completed-attachment drawable.
                        ImageView ivAttachmentTrans = (ImageView) view.findViewById(R.id.ivAttachmentTrans);
                        TextView tvAttachmentProgress = (TextView) view.findViewById(R.id.tvAttachmentProgress);
                        ImageView ivAttachmentIco = (ImageView) view.findViewById(R.id.ivAttachmentIco);
                        ivAttachmentTrans.setVisibility(View.GONE);
                        tvAttachmentProgress.setVisibility(View.GONE);
                        ivAttachmentIco.setImageResource(R.drawable.attachment_ok);
                    }
                    break;
                // Progress only appears on file and cloud-file rows, as the percentage passed in
                // arg1.
                case 2: // process
                    if (conenttype == 4 || conenttype == 9) {
                        ImageView ivAttachmentTrans = (ImageView) view.findViewById(R.id.ivAttachmentTrans);
                        TextView tvAttachmentProgress = (TextView) view.findViewById(R.id.tvAttachmentProgress);
                        ivAttachmentTrans.setVisibility(View.VISIBLE);
                        tvAttachmentProgress.setVisibility(View.VISIBLE);
                        tvAttachmentProgress.setText(String.valueOf(msg.arg1) + "%");
                    }
                    break;
                // Failed file downloads hide the progress overlay and show a toast with the file
                // name. Other failed rows hide the spinner. Received ones also get the retry icon
                // wired to ReLoadMsgListener, and for voice and long text the unplayed dot and
                // receipt icon are hidden.
                case 3: // error
                    if (conenttype == 4 || conenttype == 9) {
                        ImageView ivAttachmentTrans = (ImageView) view.findViewById(R.id.ivAttachmentTrans);
                        TextView tvAttachmentProgress = (TextView) view.findViewById(R.id.tvAttachmentProgress);
                        ivAttachmentTrans.setVisibility(View.GONE);
                        tvAttachmentProgress.setVisibility(View.GONE);
                        Toast.makeText(ECloudApp.i(), model.getAttachmentName() + "下载失败", Toast.LENGTH_SHORT).show();
                    } else {
                        ProgressBar ProgressBar1 = (ProgressBar) view.findViewById(R.id.ivloadingBar);
                        if (ProgressBar1 != null) {
                            ProgressBar1.setVisibility(View.GONE);
                        }
                        if (model.getFromToFlag() == 1) {
                            ImageView ivDownloadStatus = (ImageView) view.findViewById(R.id.ivDownloadStatus);
                            if (ivDownloadStatus != null) {
                                ivDownloadStatus.setVisibility(View.VISIBLE);
                                ivDownloadStatus.setOnClickListener(adapter.new ReLoadMsgListener(model));
                            }
                            if (conenttype == 2) {
                                //语音未播放标志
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

                    break;
            }

        }
    }

    /**
     * Creates and starts the helper thread on first use, with double-checked locking on
     * DBLog.class. onDestroy calls this too, so a thread may be started just to be quit.
     */
    private GetUserInfoHandlerThread getHandlerThread() {
        if (getUserInfoHandlerThread == null) {
            synchronized (DBLog.class) {
                if (getUserInfoHandlerThread == null) {
                    getUserInfoHandlerThread = new GetUserInfoHandlerThread();
                    getUserInfoHandlerThread.start();
                }
            }
        }
        return getUserInfoHandlerThread;
    }

    /**
     * HandlerThread whose handler calls notifyDataSetChanged after dispatching any message with
     * what == 1. Work is posted through post().
     */
    private class GetUserInfoHandlerThread extends HandlerThread {

        private Handler getUserInfoHandler;

        public GetUserInfoHandlerThread() {
            super("uploadLogFileHandlerThread");
        }

        private void post(Runnable runnable) {
            getHandler().post(runnable);
        }

        private Handler getHandler() {
            if (getUserInfoHandler == null) {
                // The handler is created lazily on the thread's looper. getLooper blocks until the
                // thread has started, so the thread must be started before post is called.
                getUserInfoHandler = new Handler(getLooper()) {
                    @Override
                    public void dispatchMessage(Message msg) {
                        super.dispatchMessage(msg);
                        if (msg.what == 1) {
                            notifyDataSetChanged();
                        }
                    }
                };
            }
            return getUserInfoHandler;
        }

        /**
         * Both quit variants drop pending callbacks and messages first, so queued work never runs
         * after shutdown begins. The same applies to quitSafely below.
         */
        @Override
        public boolean quit() {
            if (getUserInfoHandler != null) {
                getUserInfoHandler.removeCallbacksAndMessages(null);
            }
            return super.quit();
        }

        @Override
        public boolean quitSafely() {
            if (getUserInfoHandler != null) {
                getUserInfoHandler.removeCallbacksAndMessages(null);
            }
            return super.quitSafely();
        }
    }
}
