/*
 * Backs a list of saved chat messages: each item's message type picks one of several row layouts,
 * and a matching holder binds the sender name, date, select checkbox and type-specific content.
 * Rows whose attachment is not on disk are queued on CollectionContentDownLoad. Its complete,
 * progress and error callbacks become Messages for DownloaderHandler, which patches the row if it
 * is still visible. Tapping a row toggles selection in select mode, forwards the item to the chat
 * given at construction when collection_type is 1, or otherwise opens the detail screen. The owner
 * must call onDestroy to recycle cached bitmaps, quit the name-lookup thread and stop voice
 * playback.
 */
package com.evlenor.ecloud.im.collection;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.communication.NetworkUtil;
import com.evlenor.ecloud.ec.brower.BrowserActivity;
import com.evlenor.ecloud.ec.brower.OpenFileUtil;
import com.evlenor.ecloud.function.FunctionConfig;
import com.evlenor.ecloud.function.FunctionModel;
import com.evlenor.ecloud.function.links.LinksConfig;
import com.evlenor.ecloud.function.links.LinksModel;
import com.evlenor.ecloud.function.location.LocationConfig;
import com.evlenor.ecloud.function.location.LocationModel;
import com.evlenor.ecloud.http.request.UserInfoRequest;
import com.evlenor.ecloud.im.activity.ContactViewActivity;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemNoticeHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.LinkMovementClickMethod;
import com.evlenor.ecloud.im.collection.bean.ChatFavoriteModel;
import com.evlenor.ecloud.im.video.TextureVideoView;
import com.evlenor.ecloud.link.method.Callback;
import com.evlenor.ecloud.link.util.AvatarUtil;
import com.evlenor.ecloud.model.ChatCloudFileModel;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.model.ConstantModel;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.utils.ChatCloudFile2Json;
import com.evlenor.ecloud.utils.CustomConfirmDialogUitl;
import com.evlenor.ecloud.utils.CustomSubmitDialogUitl;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.DateFormatUtil;
import com.evlenor.ecloud.utils.EmoticonRegexp;
import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.ScreenshotRegexp;
import com.evlenor.ecloud.utils.SensitiveWordRegexp;
import com.evlenor.ecloud.utils.StringUtil;
import com.evlenor.ecloud.utils.ValidUtils;
import com.evlenor.ecloud.utils.VoicePlayer;
import com.evlenor.ecloud.utils.bus.Bus;
import com.bumptech.glide.Glide;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements both download and voice callbacks, so one instance both starts the shared downloader
 * and receives its results.
 */
public class ChatCollectionAdapter extends ArrayAdapter<ChatFavoriteModel> implements
        CollectionContentDownLoad.CollectionDownloadListener, VoicePlayer.VoiceCallback {

    /**
     * Request code used when opening the detail screen; results come back to the hosting activity
     * under this code.
     */
    protected static final int DETAILS = 1;
    /**
     * View type for messages that parse as a location function; link functions use the bare value
     * 9.
     */
    private final static int LOCATION_TO = 8;
    private final static int TYPE_MERGE = 10;
    /**
     * 1 makes a row tap send the item into the chat given by chatid and chattype; any other value
     * opens the detail screen.
     */
    private int collection_type = 0;


    /**
     * Read by MyURLSpan.onClick so that a long press on a link does not also open the browser;
     * this class never sets it.
     */
    public boolean isLongClick = false;

    private LayoutInflater mInflater;
    private Context context;
    private ChatDAO chatDao;
    private OrganizationDAO dao;

    private ListView listView;

    /**
     * Item whose voice clip is playing; stopVoicePlay and startVoicePlay use it to find the
     * on-screen row that shows the animation.
     */
    private ChatFavoriteModel voiceContentMode;
    private VoicePlayer voicePlayer;
    private AnimationDrawable animationDrawable;
    private AudioManager am;

    /**
     * Static, so each new adapter replaces the list seen by every instance, and the static
     * DownloaderHandler reads it without an adapter reference.
     */
    private static List<ChatFavoriteModel> listData;
    private CollectionItemSelected collectionItemSelected;

    private String showMenuTag;

    /**
     * Bitmaps keyed by local file path. Soft references let the VM drop them under memory
     * pressure, and onDestroy recycles whatever is still held.
     */
    private HashMap<String, SoftReference<Bitmap>> imageCache;
    /**
     * Static so the static DownloaderHandler can decode images at the same target size; each
     * constructor reloads both values from dimension resources.
     */
    private static int mDstWidth = 0;
    private static int mDstHeight = 0;

    /**
     * Row position mapped to the swipe layout last bound there, so showMainLayout can close every
     * swipe menu that may be open.
     */
    private Map<Integer, SwipeLayout> mapView;
    private Context mContext;
    private ECloudApp app;
    private String usercode;
    private ProgressDialog progressDialog;
    /**
     * Built with Handler's default constructor on the constructing thread, so download callbacks
     * touch views on that thread's looper.
     */
    private Handler downloaderHandler;
    private CollectionContentDownLoad contentDownLoad;

    private IMChatCollectionController imChatCollectionController;

    private String imageSavePath;
    private String voiceSavePath;

    /**
     * The chat type, subject and chat id of the forwarding target are set only by the first
     * constructor.
     */
    private int chattype;
    private String subject;
    private String chatid;

    /**
     * True while the list is in multi-select mode: a tap toggles the item's selection, and each
     * row shows its checkbox.
     */
    private boolean checkFlag = false;
    private boolean mTouch = false;
    private GetUserInfoHandlerThread getUserInfoHandlerThread;

    /**
     * The view's tag must hold a numeric user id as text, or Integer.valueOf throws. The contact
     * page opens only when OrganizationDAO knows that user.
     */
    private View.OnClickListener albumOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (OrganizationDAO.getInstance().getUserShortInfo(Integer.valueOf(v.getTag().toString())) == null) {
                return;
            }
            Intent intent = new Intent(getContext(), ContactViewActivity.class);
            intent.putExtra("userid", Integer.valueOf(v.getTag().toString()));
            getContext().startActivity(intent);
        }
    };


    /**
     * Rows pick up the new mode only when getView binds them again, so the caller has to refresh
     * the list after this.
     */
    public void setCheckFlag(boolean checkFlag) {
        this.checkFlag = checkFlag;
    }

    /**
     * Reads the usercode from the login info, which initSavePath needs for forwarding. It also
     * registers as the process-wide VoicePlayer callback and starts the downloader right away.
     */
    public ChatCollectionAdapter(Context context, IMChatCollectionController imChatCollectionController, List<ChatFavoriteModel> listData, ListView listView, int collection_type, int chattype, String subject, String chatid) {
        super(context, 0, listData);
        this.listData = listData;
        this.collection_type = collection_type;
        this.chattype = chattype;
        this.subject = subject;
        this.chatid = chatid;

        this.imChatCollectionController = imChatCollectionController;

        mInflater = LayoutInflater.from(context);
        this.context = context;
        chatDao = ChatDAO.getInstance();
        dao = OrganizationDAO.getInstance();
        this.listView = listView;
        voicePlayer = VoicePlayer.getInstance();
        voicePlayer.setVoiceCallback(this);
        am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        imageCache = new HashMap<String, SoftReference<Bitmap>>();
        mDstWidth = context.getResources().getDimensionPixelSize(R.dimen.destination_width);
        mDstHeight = context.getResources().getDimensionPixelSize(R.dimen.destination_height);
        mapView = new HashMap<Integer, SwipeLayout>();
        mContext = context;
        app = (ECloudApp) context.getApplicationContext();
        usercode = app.getLoginInfo().getUsercode();
        downloaderHandler = new DownloaderHandler(listView, this);
        contentDownLoad = new CollectionContentDownLoad(context, ECloudApp.i().getLoginInfo());
        contentDownLoad.setDownloadListener(this);
        contentDownLoad.startDownload();
    }

    /**
     * Leaves the controller, the chat target and the usercode unset. Those fields are used only on
     * the forwarding path taken when collection_type is 1.
     */
    public ChatCollectionAdapter(Context context, List<ChatFavoriteModel> listData, ListView listView, int collection_type) {
        super(context, 0, listData);
        this.listData = listData;
        this.collection_type = collection_type;
        mInflater = LayoutInflater.from(context);
        this.context = context;
        chatDao = ChatDAO.getInstance();
        dao = OrganizationDAO.getInstance();
        this.listView = listView;
        voicePlayer = VoicePlayer.getInstance();
        voicePlayer.setVoiceCallback(this);
        am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        imageCache = new HashMap<String, SoftReference<Bitmap>>();
        mDstWidth = context.getResources().getDimensionPixelSize(R.dimen.destination_width);
        mDstHeight = context.getResources().getDimensionPixelSize(R.dimen.destination_height);
        mapView = new HashMap<Integer, SwipeLayout>();
        mContext = context;
        app = (ECloudApp) context.getApplicationContext();
        downloaderHandler = new DownloaderHandler(listView, this);
        contentDownLoad = new CollectionContentDownLoad(context, ECloudApp.i().getLoginInfo());
        contentDownLoad.setDownloadListener(this);
        contentDownLoad.startDownload();
    }

    /**
     * Recycles every cached bitmap the VM has not yet cleared and then empties the cache. The
     * lookup thread is quit and set to null so getHandlerThread would start a fresh one.
     */
    public void onDestroy() {
        for (SoftReference<Bitmap> softReference : imageCache.values()) {
            Bitmap bitmap = softReference.get();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        System.gc();
        imageCache.clear();

        if (getUserInfoHandlerThread != null) {
            getUserInfoHandlerThread.quit();
            getUserInfoHandlerThread = null;
        }

        if (voicePlayer != null) {
            voicePlayer.stop();
        }
    }

    /**
     * Maps message type to view type: 0 or 7 give 8 for a location function, 9 for a link function
     * and 1 otherwise; 1→2, 2→3, 4→5, 3→6, 9→7, and anything else→0. Example: msg_type 0 whose
     * message parses to a LINKMSG function gives 9, so getView inflates the link layout.
     */
    @Override
    public int getItemViewType(int position) {
        ChatFavoriteModel model = getItem(position);
        if (model.getMsg_type() == 0 || model.getMsg_type() == 7) {
            // A message that does not parse to a function yields null and falls through to plain
            // text, view type 1.
            FunctionModel function = FunctionConfig.fromJson(model.getMessage());
            if (function != null) {
                if (function.getFunctionType() == FunctionModel.LOCATION) {
                    return LOCATION_TO;
                } else if (function.getFunctionType() == FunctionModel.LINKMSG) {
                    return 9;
                }
            }
            return 1;
        } else if (model.getMsg_type() == 1) {
            return 2;
        } else if (model.getMsg_type() == 2) {
            return 3;
        } else if (model.getMsg_type() == 4) {
            return 5;
        } else if (model.getMsg_type() == 3) {
            return 6;
        } else if (model.getMsg_type() == 9) {
            return 7;
        } else {
            return 0;
        }
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires each value from getItemViewType to be below this count; the highest
        // value returned is 9.
        return 11;
    }

    public void setCollectionItemSelected(CollectionItemSelected collectionItemSelected) {
        this.collectionItemSelected = collectionItemSelected;
    }

    /**
     * Inflates or reuses the row for the item's view type, binds the shared header (name, date,
     * swipe, click, checkbox) and then the type-specific body. Missing media is queued for
     * download here, and the row is patched later by DownloaderHandler.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int msgtype = getItemViewType(position);

        // Type 0 rows get no layout and no binding. Whatever view was passed in is returned as is,
        // or an empty view when none was passed in.
        if (msgtype == 0) {
            return convertView != null ? convertView : new View(context);
        }

        ChatItemCollectionHolder chatItemCollectionHolder = null;
        ChatItemNoticeHolder noticeHolder = null;
        // A fresh row gets a layout and holder for its view type, and the holder is stored as the
        // tag; text, voice and view type 4 share the text layout, and 5 and 7 share the attachment
        // layout.
        if (convertView == null) {
            if (msgtype == 1 || msgtype == 3 || msgtype == 4) {
                convertView = mInflater.inflate(R.layout.im_chat_item_collection_text, null);
            } else if (msgtype == 2) {
                convertView = mInflater
                        .inflate(R.layout.im_chat_item_collection_image, null);
            } else if (msgtype == 5 || msgtype == 7) {
                convertView = mInflater
                        .inflate(R.layout.im_chat_item_collection_attach, null);
            } else if (msgtype == 6) {
                convertView = mInflater
                        .inflate(R.layout.im_chat_item_collection_video,null);
            } else if (msgtype == 8) {
                convertView = mInflater
                        .inflate(R.layout.im_chat_item_collection_location, null);
            } else if (msgtype == 9) {
                // Passing the parent with attach set to false gives the row its layout params
                // without adding it to the list.
                convertView = mInflater
                        .inflate(R.layout.im_chat_item_collection_link, parent, false);
            }

            if (msgtype == 1 || msgtype == 3 || msgtype == 4) {
                chatItemCollectionHolder = new ChatItemCollectionTextHolder(convertView);
                convertView.setTag(chatItemCollectionHolder);
            } else if (msgtype == 2) {
                chatItemCollectionHolder = new ChatItemCollectionImageHolder(convertView);
                convertView.setTag(chatItemCollectionHolder);
            } else if (msgtype == 5 || msgtype == 7) {
                chatItemCollectionHolder = new ChatItemCollectionAttachHolder(convertView);
                convertView.setTag(chatItemCollectionHolder);
            } else if (msgtype == 6) {
                chatItemCollectionHolder = new ChatItemCollectionVideoHolder(convertView);
                convertView.setTag(chatItemCollectionHolder);
            } else if (msgtype == 8) {
                chatItemCollectionHolder = new ChatItemCollectionLocationHolder(convertView);
                convertView.setTag(chatItemCollectionHolder);
            } else if (msgtype == 9) {
                chatItemCollectionHolder = new ChatItemCollectionLinkHolder(convertView);
                convertView.setTag(chatItemCollectionHolder);
            }
        } else {
            // ListView recycles views per view type, so the tag here is a holder of the same kind
            // that was created for this type.
            chatItemCollectionHolder = (ChatItemCollectionHolder) convertView.getTag();
        }

        final ChatFavoriteModel contentModel = getItem(position);

        if (msgtype != 11) {
            // Name order: the item's own username unless it is empty or equals the unknown-user
            // string, then the organization database, and otherwise a delayed server lookup.
            if (ValidUtils.isValid(contentModel.getUsername()) && !context.getResources().getString(R.string.unkown_user).equals(contentModel.getUsername())) {
                chatItemCollectionHolder.getTvUserName().setText(contentModel.getUsername());
            } else {
                String username = OrganizationDAO.getInstance().getEmployeeName(contentModel.getSerder());
                if (ValidUtils.isValid(username)) {
                    chatItemCollectionHolder.getTvUserName().setText(username);
                } else {
                    // The lookup runs on a background HandlerThread after 100 ms. On success it
                    // only posts a bus event, and the row keeps its recycled name text until it is
                    // bound again.
                    getHandlerThread().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            UserInfoRequest.getUserInfo(String.valueOf(contentModel.getSerder()), new Callback<String>() {
                                @Override
                                public void callback(String msg) {
                                    if (ValidUtils.isValid(msg)) {
                                        Bus.post("chat_collecetion_data_notify", "");
                                    }
                                }
                            });
                        }
                    }, 100);
                }

            }

            String date = DateFormatUtil.formatDateTime(contentModel.getUpdatetime());
            chatItemCollectionHolder.getTvChatDate().setText(date);


            RelativeLayout swl = chatItemCollectionHolder.getCollectionLayout();
            // Entries are keyed by position, so a recycled row is recorded again under its new
            // position each time it is bound.
            mapView.put(position, chatItemCollectionHolder.getSwipeLayout());
            final int finalPosition = position;
            swl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In select mode the tap only flips the item's flag, redraws the list and
                    // tells ChatCollectionActivity to refresh its count, then stops.
                    if (checkFlag) {
                        contentModel.setSelect(!contentModel.isSelect());
                        notifyDataSetChanged();
                        if (context instanceof ChatCollectionActivity) {
                            ((ChatCollectionActivity) context).updateSelectNum();
                        }
                        return;
                    }

                    // Voice items (msg_type 2) cannot be sent this way, and the user gets an
                    // explanation dialog instead.
                    if (collection_type == 1) {
                        if (contentModel.getMsg_type() == 2) {
                            CustomConfirmDialogUitl.showConfirmDialogText(mContext, mContext.getResources().getString(R.string.collection_audio_not_send), mContext.getResources().getString(R.string.know_hint));
                            return;
                        }
                        String title = "";
                        // The send dialog hands back the extra text the user typed, and
                        // showSendDialog decides whether to send one message or two from it.
                        CustomSubmitDialogUitl.showCollectionSendDialog(context, title, contentModel, null, () -> {
                        }, true, new Callback<String>() {
                            @Override
                            public void callback(String inputStr) {
                                showSendDialog(contentModel, inputStr);
                            }
                        });
                    } else {
                        // Open swipe menus are closed first. The detail screen receives the
                        // position and item id, and its result returns under the DETAILS code.
                        showMainLayout();
                        ChatFavoriteModel chatCollectionModel = listData.get(finalPosition);
                        Intent it = new Intent(mContext.getApplicationContext(),
                                ChatCollectionDetailsActivity.class);
                        it.putExtra("number", finalPosition);
                        it.putExtra("id", chatCollectionModel.getId());
                        ((Activity) mContext).startActivityForResult(it, DETAILS);
                    }
                }
            });
            chatItemCollectionHolder.getTvCollectionCancel().setTag(position);
            chatItemCollectionHolder.getTvCollectionCancel().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMainLayout();
                    // The listener from setCollectionItemSelected must be set before a delete tap;
                    // it gets the position captured when this row was bound.
                    collectionItemSelected.onCollectionDelete(position);
                }
            });
            // Both states are set on every bind because a recycled row keeps the checkbox state of
            // its previous item.
            if (checkFlag) {
                if (contentModel.isSelect()) {
                    chatItemCollectionHolder.getCbItem().setChecked(true);
                } else {
                    chatItemCollectionHolder.getCbItem().setChecked(false);
                }
                chatItemCollectionHolder.getCbItem().setVisibility(View.VISIBLE);
            } else {
                chatItemCollectionHolder.getCbItem().setVisibility(View.GONE);
            }
        }


        if (msgtype == 1) {
            //文本
            ChatItemCollectionTextHolder textHolder = (ChatItemCollectionTextHolder) chatItemCollectionHolder;
            // Long text (msg_type 7) shows its current message at once. When the backing file is
            // missing, a download is queued, and onComplete later replaces the message with the
            // file's text. An empty path names no existing file, so it also queues.
            if (contentModel.getMsg_type() == 7) {
                if ((TextUtils.isEmpty(contentModel.getFileattachment())
                        && !TextUtils.isEmpty(contentModel.getFileurl()))
                        || !new File(contentModel.getFileattachment()).exists()) {
                    showTextMessage(contentModel, textHolder.getTvChatContent());
                    downloadCollectionContent(contentModel);
                } else {
                    showTextMessage(contentModel, textHolder.getTvChatContent());
                }

            } else {
                showTextMessage(contentModel, textHolder.getTvChatContent());
            }
        } else if (msgtype == 2) {
            //图片
            ChatItemCollectionImageHolder imageHolder = (ChatItemCollectionImageHolder) chatItemCollectionHolder;
            // A download is needed when there is no local path but a URL, when the thumbnail flag
            // is nonzero, or when the file is gone. The placeholder stays until DownloaderHandler
            // sets the decoded bitmap.
            if ((TextUtils.isEmpty(contentModel.getFileattachment())
                    && !TextUtils.isEmpty(contentModel.getFileurl()))
                    || contentModel.getIsthumbnail() != 0
                    || !new File(contentModel.getFileattachment()).exists()) {
                imageHolder.getIvImageIco().setImageResource(R.drawable.default_image_icon);
                downloadCollectionContent(contentModel);
            } else {
                showImageMessage(contentModel, imageHolder);
            }
        } else if (msgtype == 3) {
            //语音
            ChatItemCollectionTextHolder textHolder = (ChatItemCollectionTextHolder) chatItemCollectionHolder;
            // Voice rows show only a fixed label; the clip is fetched in the background when its
            // local file is missing.
            textHolder.getTvChatContent().setText("[语音]");
            if ((TextUtils.isEmpty(contentModel.getFileattachment())
                    && !TextUtils.isEmpty(contentModel.getFileurl()))
                    || !new File(contentModel.getFileattachment()).exists()) {
                downloadCollectionContent(contentModel);
            }
        } else if (msgtype == 4) {
            //图文
            ChatItemCollectionTextHolder textHolder = (ChatItemCollectionTextHolder) chatItemCollectionHolder;
            textHolder.getTvChatContent().setText("[图文消息]");
        } else if (msgtype == 5 || msgtype == 7) {
            //附件
            ChatCloudFileModel cloudFileModel = null;
            // Cloud-file items (view type 7) keep their file name in JSON inside the message.
            // Other attachments use the item's own file name, including when that JSON does not
            // parse.
            if (msgtype == 7) {
                cloudFileModel = ChatCloudFile2Json.getCloudFileModel(contentModel.getMessage());
            }

            ChatItemCollectionAttachHolder attachHolder = (ChatItemCollectionAttachHolder) chatItemCollectionHolder;
            String filename = null;
            if (cloudFileModel == null) {
                filename = contentModel.getFileName();
            } else {
                filename = cloudFileModel.getFilename();
            }
            LogHelper.test("ChatCollectionAdaptername=" + filename);
            attachHolder.getTvAttachmentDesc().setText(String.format("[文件:%s]", filename));
        } else if (msgtype == 6) {
            //小视频
            final ChatItemCollectionVideoHolder videoHolder = (ChatItemCollectionVideoHolder) chatItemCollectionHolder;
            // The spinner is hidden first so a recycled row does not keep one; it is shown again
            // only while this item's video is being fetched.
            videoHolder.getIvloadingBar().setVisibility(View.GONE);

            if ((TextUtils.isEmpty(contentModel.getFileattachment())
                    && !TextUtils.isEmpty(contentModel.getFileurl()))
                    || !new File(contentModel.getFileattachment()).exists()) {

                videoHolder.getIvImageIcoNomal().setImageResource(R.drawable.default_image_icon);
                videoHolder.getIvloadingBar().setVisibility(View.VISIBLE);
                downloadCollectionContent(contentModel);
            } else {
                showVideoImage(contentModel, videoHolder);
            }
        } else if (msgtype == 8) {
            //位置解析
            ChatItemCollectionLocationHolder holder = (ChatItemCollectionLocationHolder) chatItemCollectionHolder;

            // The address comes from the location JSON, prefixed with a fixed label.
            LocationModel locationModel = LocationConfig.fromJson(contentModel.getMessage());
            if (locationModel != null) {
                LocationModel.Location location = locationModel.getLocation();
                holder.getLocationTv().setText("[位置]" + location.getAddress());
            }
        } else if (msgtype == 11) {
            noticeHolder.getTvChatNotice().setText(contentModel.getMessage());
        } else if (msgtype == 9) {
            ChatItemCollectionLinkHolder holder = (ChatItemCollectionLinkHolder) chatItemCollectionHolder;
            // Missing link fields become empty text rather than leaving the recycled row's old
            // text.
            if (contentModel.getMsg_type() != 50) {
                final LinksModel linksModel = LinksConfig.fromJson(contentModel.getMessage());
                if (linksModel != null) {
                    holder.getTvLinkTitle().setText(TextUtils.isEmpty(linksModel.getTitle()) ? "" : linksModel.getTitle());
                    holder.getTvLinkContent().setText(TextUtils.isEmpty(linksModel.getUrl()) ? "" : linksModel.getUrl());

                    // Link rows set the sender name a second time, using ECloudApp's name lookup
                    // in place of the organization database.
                    if (ValidUtils.isValid(contentModel.getUsername())) {
                        chatItemCollectionHolder.getTvUserName().setText(contentModel.getUsername());
                    } else {
                        String username = ECloudApp.i().getSunacUsername(contentModel.getSerder());
                        if (!ValidUtils.isValid(username)) {
                            UserInfoRequest.getUserInfo(String.valueOf(contentModel.getSerder()), new Callback<String>() {
                                @Override
                                public void callback(String msg) {
                                    if (ValidUtils.isValid(msg)) {
                                        // The callback may arrive off the UI thread, so the
                                        // refresh is posted to the list, because adapter changes
                                        // must be announced on the UI thread.
                                        listView.post(() -> notifyDataSetChanged());
                                    }
                                }
                            });
                        } else {
                            chatItemCollectionHolder.getTvUserName().setText(username);
                        }
                    }
                    // The grey colour shows while the icon loads, and msg_link_icon is shown if
                    // loading fails.
                    Glide.with(mContext).load(TextUtils.isEmpty(linksModel.getIcon()) ? "" : linksModel.getIcon())
                            .placeholder(new ColorDrawable(0xffe9e9e9))
                            .error(R.drawable.msg_link_icon)
                            .into(holder.getIvLink());

                    // Only the URL text is clickable. It opens the in-app browser with the link
                    // and its title.
                    holder.getTvLinkContent().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent target = new Intent(mContext, BrowserActivity.class);
                            target.putExtra("url", linksModel.getUrl());
                            target.putExtra("db_token_name", linksModel.getTitle());
                            mContext.startActivity(target);
                        }
                    });
                }

            }


        }

        return convertView;
    }

    //显示用户头像
    private void showUserAlbum(ChatFavoriteModel model, ChatItemCollectionHolder holder, int msgtype) {
        AvatarUtil.loadSingle(mContext.getApplicationContext(), model.getSerder(), holder.getIvUserAlbum(), model.getUserSex());
    }

    /**
     * 显示文本数据
     *
     * @param contentModel
     */
    private void showTextMessage(ChatFavoriteModel contentModel, TextView view) {
        String message = contentModel.getMessage();

        // Plain messages are HTML-escaped before Html.fromHtml. Escaping & first keeps the later
        // entities from being escaped twice. \r\n is replaced before \r and \n so one CRLF gives
        // one <br>, and spaces become &nbsp; so runs of spaces survive. Example: "a<b\r\nc"
        // becomes "a&lt;b<br>c". Content marked robotResponse skips the escaping, so its markup
        // reaches Html.fromHtml unchanged.
        if (!contentModel.getContent().contains("robotResponse")) {
            message = contentModel.getMessage().replace("&", "&amp;")
                    .replace(" ", "&nbsp;").replace("<", "&lt;")
                    .replace(">", "&gt;")
                    .replace("\r\n", "<br>").replace("\r", "<br>")
                    .replace("\n", "<br>");
            message = EmoticonRegexp.findEmoticon(message);
        } else {
            // Robot content skips HTML escaping but has this marker removed, and its emoticon and
            // at-mention text is normalised.
            if (message.contains("[/wx]，")) {
                message = message.replace("[/wx]，", "");
            }
            message = EmoticonRegexp.findEmoticon(message);
            message = EmoticonRegexp.atoNormal(message);
        }
        message = SensitiveWordRegexp.findSensitiveWord(message);

        HashMap<String, String> images = new HashMap<String, String>();
        // The images map is filled by ScreenshotRegexp while it rewrites the message.
        message = ScreenshotRegexp.findCollectionImages(message, images);

        LogHelper.test("message===>>>" + message);

        // 设置字体

        int size = app.getConfigInfo().getFontSize();
        if (size > 0) {

            if (size == 1) {
                view.setTextSize(17);
            } else if (size == 2) {
                view.setTextSize(21);
            } else if (size == 3) {
                view.setTextSize(25);
            } else if (size == 4) {
                view.setTextSize(29);
            }
        }
        // Font 1 selects serif, 2 selects monospace, and anything else selects sans serif.
        int font = app.getConfigInfo().getFont();
        Typeface tf = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        if (font == 1) {
            tf = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
        } else if (font == 2) {
            tf = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
        }
        view.setTypeface(tf);

        // While the activity has a search term, each exact occurrence in the already-escaped HTML
        // is wrapped in a green font tag. Example: term "ab" in "xaby" becomes "x<font color
        // =#63AA40>ab</font>y". The trim affects only the literal closing tag.
        if (mContext instanceof ChatCollectionActivity) {
            ChatCollectionActivity activity = (ChatCollectionActivity) mContext;
            if (!TextUtils.isEmpty(activity.getSearchContent())) {
                String newContent = "<font color =#63AA40>" + activity.getSearchContent() + "</font> ".trim();
                view.setText(Html.fromHtml(message.replace(activity.getSearchContent(), newContent), imageGetter, null));
            } else {
                view.setText(Html.fromHtml(message,
                        imageGetter, null));
            }
        } else {
            view.setText(Html.fromHtml(message,
                    imageGetter, null));
        }

        // Checks the raw message, not the rewritten HTML, to decide whether to install the custom
        // movement method and replace link spans.
        if (StringUtil.isUrl(contentModel.getMessage())) {
            view.setMovementMethod(new LinkMovementClickMethod());
            CharSequence text = view.getText();

            if (text instanceof Spannable) {
                int end = text.length();
                Spannable sp = (Spannable) view.getText();
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);

                SpannableStringBuilder style = new SpannableStringBuilder(text);
                style.removeSpan(sp);

                // Each URLSpan is swapped for a MyURLSpan over the same range, so taps go to this
                // adapter's browser launch and not the default link handler.
                for (URLSpan url : urls) {
                    MyURLSpan myURLSpan = new MyURLSpan(url.getURL(), contentModel);
                    style.removeSpan(url);
                    style.setSpan(myURLSpan, sp.getSpanStart(url),
                            sp.getSpanEnd(url),
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }

                view.setText(style);
            }


        }
    }

    /**
     * 文本表情加载
     */
    private Html.ImageGetter imageGetter = new Html.ImageGetter() {
        public Drawable getDrawable(String source) {
            Drawable d = null;
            if (ConstantModel.name_face_mapping.containsKey(source)) {
                int sourceid = ConstantModel.name_face_mapping.get(source);
                d = context.getResources().getDrawable(sourceid);
                // Each face is drawn 10 px smaller than its intrinsic size in both directions; a
                // 48×48 face is drawn at 38×38.
                d.setBounds(0, 0, d.getIntrinsicWidth() - 10,
                        d.getIntrinsicHeight() - 10);// 规定表情大小
            }

            return d;
        }
    };

    /**
     * Link span that draws blue, or grey while pressed, always underlined, and opens the URL in
     * the in-app browser.
     */
    class MyURLSpan extends ClickableSpan {

        private ChatFavoriteModel contentModel;
        private String url;

        private boolean mIsPressed;
        private int mPressedBackgroundColor;
        private int mNormalTextColor;
        private int mPressedTextColor;

        MyURLSpan(String url, ChatFavoriteModel contentModel) {
            this.url = url;
            this.contentModel = contentModel;
        }

        /**
         * Changes the colour used on the next draw state update; this class does not call it.
         */
        public void setPressed(boolean isSelected) {
            mIsPressed = isSelected;
        }

        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(mIsPressed ? 0xff888888 : 0xff0000ff);
            ds.setUnderlineText(true);

        }

        /**
         * Does nothing while a long press is in progress. Otherwise it opens the browser with the
         * URL and three fixed extras. Failures to start it are printed and swallowed.
         */
        @Override
        public void onClick(View widget) {
            try {
                if (isLongClick) {
                    return;
                }
                Intent target = new Intent(mContext, BrowserActivity.class);
                target.putExtra("url", url);

                target.putExtra("db_token_name", "not empty");
                target.putExtra("db_token", "not empty");
                target.putExtra("db_domain", "not empty");

                mContext.startActivity(target);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示图片信息
     *
     * @param model
     * @param holder
     */
    private void showImageMessage(ChatFavoriteModel model, ChatItemCollectionImageHolder holder) {
        Bitmap bitmap = null;
        if (imageCache.containsKey(model.getFileattachment())) {
            SoftReference<Bitmap> softReference = imageCache.get(model.getFileattachment());
            bitmap = softReference.get();
        }

        if (bitmap == null) {
            File imageFile = new File(model.getFileattachment());
            bitmap = FileHelper.readImageFile(imageFile, mDstWidth, mDstHeight);
            if (bitmap != null) {
                imageCache.put(model.getFileattachment(), new SoftReference<Bitmap>(bitmap));
            }
        }

        if (bitmap != null) {
            holder.getIvImageIco().setImageBitmap(bitmap);
        } else {
            holder.getIvImageIco().setImageResource(R.drawable.default_image_icon);
        }
    }

    /**
     * Stops the playing animation and puts the static voice icon back on the row of the current
     * voice item, if that row is on screen.
     */
    private void stopVoicePlay() {
        if (voiceContentMode != null) {
            if (animationDrawable != null && animationDrawable.isRunning()) {
                animationDrawable.stop();
            }

            int firstvisiblePosition = listView.getFirstVisiblePosition();
            int voicePosition = getPosition(voiceContentMode);
            // The list child index is the item position minus the first visible position plus one;
            // item 5 with the first visible position at 3 reads child 3.
            View view = listView.getChildAt(voicePosition - firstvisiblePosition + 1);
            if (view != null) {
                ImageView voiceAnimationView = (ImageView) view.findViewById(R.id.ivVoiceIco);
                voiceAnimationView.setImageResource(R.drawable.chat_voice_left_playing);
            }
        }
    }


    /**
     * 开始播放声音，显示播放动画
     */
    private void startVoicePlay() {
        if (voiceContentMode != null) {
            int firstvisiblePosition = listView.getFirstVisiblePosition();
            int voicePosition = getPosition(voiceContentMode);
            View view = listView.getChildAt(voicePosition - firstvisiblePosition + 1);
            ImageView voiceAnimationView = (ImageView) view.findViewById(R.id.ivVoiceIco);
            voiceAnimationView.setImageResource(R.drawable.chat_voice_left_anim);

            // The cast works only while chat_voice_left_anim is an animation-list drawable.
            animationDrawable = (AnimationDrawable) voiceAnimationView.getDrawable();
            animationDrawable.start();
        }
    }

    /**
     * 播放完成后执行的操作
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
     * Closes every swipe layout recorded by getView, including any that has since been recycled to
     * another position.
     */
    public void showMainLayout() {
        for (int key : mapView.keySet()) {
            mapView.get(key).close();
        }
    }

    /**
     * Needs an Activity context with a focused view, because the window token is taken from the
     * current focus.
     */
    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }


    /**
     * Runs download events on the adapter's thread: what 1 is complete, 2 is progress with the
     * percentage in arg1, and 3 is error. Each case patches only the visible row of the item,
     * using raw message types (7 long text, 1 image, 3 video, 4 and 9 files).
     */
    static class DownloaderHandler extends Handler {

        private ListView listView;
        private ChatCollectionAdapter adapter;
        private TextureVideoView videoView;

        DownloaderHandler(ListView listView, ChatCollectionAdapter adapter) {
            this.listView = listView;
            this.adapter = adapter;
        }

        @Override
        public void handleMessage(Message msg) {
            ChatFavoriteModel model = (ChatFavoriteModel) msg.obj;
            int conenttype = model.getMsg_type();
            // An item no longer in the adapter gives -1, which is treated as position 0, so the
            // first row's view may be the one updated.
            int position = adapter.getPosition(model);
            if (position == -1) {
                position = 0;
            }
            int firstvisiblePosition = listView.getFirstVisiblePosition();
            // When the row is off screen nothing is done, and the finished file is picked up the
            // next time getView binds it.
            View view = listView.getChildAt(position - firstvisiblePosition + 1);
            if (view == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    if (conenttype == 7) {
                        TextView textMessage = (TextView) view.findViewById(R.id.tvChatContent);
                        adapter.showTextMessage(model, textMessage);
                    } else if (conenttype == 1) {
                        ImageView imageView = (ImageView) view.findViewById(R.id.ivImageIco);
                        File imageFile = new File(model.getFileattachment());
                        // Decodes once more at the shared target size and caches the bitmap, so
                        // the next getView finds it without reading the file.
                        Bitmap bitmap = FileHelper.readImageFile(imageFile, mDstWidth, mDstHeight);
                        if (bitmap != null) {
                            adapter.imageCache.put(model.getFileattachment(), new SoftReference<Bitmap>(bitmap));
                        }
                        if (imageView != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                    } else if (conenttype == 3) {
                        // For video, the spinner and player are hidden, and the first frame is
                        // shown with the play icon over it.
                        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.ivloadingBar);
                        progressBar.setVisibility(View.GONE);
                        videoView = (TextureVideoView) view.findViewById(R.id.movieVideoView);
                        videoView.setVisibility(View.GONE);
                        ImageView ivImageIconNomal = (ImageView) view.findViewById(R.id.ivImageIco_nomal);
                        ivImageIconNomal.setVisibility(View.GONE);
                        ImageView ivImageNormal = (ImageView) view.findViewById(R.id.ivImageIco_nomal);
                        Bitmap bitmap = adapter.getFirstFrame(model.getFileattachment());
                        if (bitmap != null) {
                            adapter.imageCache.put(model.getFileattachment(), new SoftReference<Bitmap>(bitmap));
                        }
                        ivImageNormal.setImageBitmap(bitmap);
                        ivImageNormal.setVisibility(View.VISIBLE);
                        ImageView ivVideoPlayerIcon = (ImageView) view.findViewById(R.id.ivVideoPlayerIcon);
                        ivVideoPlayerIcon.setVisibility(View.VISIBLE);
                    } else if (conenttype == 2) {

                    } else if (conenttype == 4
                            || conenttype == 9) {
                        TextView tvAttachmentProgress = (TextView) view.findViewById(R.id.tvAttachmentProgress);
                        tvAttachmentProgress.setText(R.string.chat_content_file_down);
                        ProgressBar bar = (ProgressBar) view.findViewById(R.id.progressbar_chat_item_file);
                        bar.setVisibility(View.GONE);

                        try {
                            // Writes the model back at its own index in the shared static list;
                            // indexOf matches by equals.
                            int index = listData.indexOf(model);
                            if (index != -1) {
                                listData.set(index, model);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Announces success with the file name followed by the localized
                        // downloaded text.
                        Toast.makeText(ECloudApp.i(),
                                model.getFileName() + ECloudApp.i().getResources().getString(R.string.chat_content_file_down_scuess), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    if (conenttype == 4
                            || conenttype == 9) {
                        TextView tvAttachmentProgress = (TextView) view.findViewById(R.id.tvAttachmentProgress);
                        // Progress shows the downloading label and sets the bar to the percentage
                        // passed in arg1.
                        tvAttachmentProgress.setText(R.string.chat_content_file_downing);
                        ProgressBar bar = (ProgressBar) view.findViewById(R.id.progressbar_chat_item_file);
                        bar.setVisibility(View.VISIBLE);
                        bar.setProgress(msg.arg1);
                    }
                    break;
                case 3:
                    if (conenttype == 4
                            || conenttype == 9) {
                        // A failed file download puts back the not-downloaded label and names the
                        // local path in the toast.
                        TextView tvAttachmentProgress = (TextView) view.findViewById(R.id.tvAttachmentProgress);
                        tvAttachmentProgress.setText(R.string.chat_content_file_undown);
                        ProgressBar bar = (ProgressBar) view.findViewById(R.id.progressbar_chat_item_file);
                        bar.setVisibility(View.GONE);
                        Toast.makeText(ECloudApp.i(), model.getFileattachment()
                                + ECloudApp.i().getResources().getString(R.string.chat_content_file_down_fail), Toast.LENGTH_SHORT).show();
                    } else {
                        // For other types with from-to flag 1, the download-status icon is shown,
                        // and the new flag (voice) or receipt icon (long text) is hidden. Each
                        // view is null-checked because not every layout contains it.
                        if (model.getFromToFlag() == 1) {
                            ImageView ivDownloadStatus = (ImageView) view.findViewById(R.id.ivDownloadStatus);
                            if (ivDownloadStatus != null) {
                                ivDownloadStatus.setVisibility(View.VISIBLE);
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
                    break;
            }
        }
    }

    @Override
    public void onComplete(ChatFavoriteModel chatContent) {
        // For long text, the file is read line by line with a newline after each line, so a file
        // holding "a\nb" becomes "a\nb\n". That text replaces the message both on the item and in
        // the database.
        if (chatContent.getMsg_type() == 7) {
            StringBuffer longText = new StringBuffer();
            File file = new File(chatContent.getFileattachment());
            FileReader input = null;
            BufferedReader bReader = null;
            try {
                input = new FileReader(file);
                bReader = new BufferedReader(input);
                String line = "";
                while ((line = bReader.readLine()) != null) {
                    longText.append(line);
                    longText.append("\n");
                }
                chatContent.setMessage(longText.toString());
                chatDao.updateLongContentFilePath(String.valueOf(chatContent.getMsg_id()),
                        chatContent.getFileattachment(), longText.toString());
            } catch (FileNotFoundException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (input != null) {
                        input.close();
                    }
                    if (bReader != null) {
                        bReader.close();
                    }

                    // The temporary text file is deleted in the finally block after the readers
                    // are closed, so it is removed even when reading failed.
                    file.delete();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {

            // The local path is saved with a third argument of 0 for images (msg_type 1) and 2 for
            // every other type.
            if (chatContent.getMsg_type() == 1) {
                chatDao.updateFilePath(String.valueOf(chatContent.getMsg_id()), chatContent.getFileattachment(), 0);
            } else {
                chatDao.updateFilePath(String.valueOf(chatContent.getMsg_id()), chatContent.getFileattachment(), 2);

                if (chatContent.getMsg_type() == 4) {
                    chatDao.updateFilePath(String.valueOf(chatContent.getMsg_id()), chatContent.getFileattachment(), 2);
                }
            }
        }

        Message message = downloaderHandler.obtainMessage();
        message.obj = chatContent;
        message.what = 1;
        downloaderHandler.sendMessage(message);
    }

    @Override
    public void onTransferred(int num, ChatFavoriteModel chatContent) {
        Message message = downloaderHandler.obtainMessage();
        message.obj = chatContent;
        message.arg1 = num;
        message.what = 2;
        downloaderHandler.sendMessage(message);
    }

    @Override
    public void onError(ChatFavoriteModel chatContent) {
        Message message = downloaderHandler.obtainMessage();
        message.what = 3;
        message.obj = chatContent;
        downloaderHandler.sendMessage(message);
    }

    /**
     * 显示视频第一帧以及播放小图标
     */
    private synchronized void showVideoImage(ChatFavoriteModel contentModel, final ChatItemCollectionVideoHolder videoHolder) {
        //隐藏播放器
        videoHolder.getChatPlayerView().setVisibility(View.GONE);
        Bitmap bitmap = null;
        if (imageCache.containsKey(contentModel.getFileattachment())) {
            SoftReference<Bitmap> softReference = imageCache.get(contentModel.getFileattachment());
            bitmap = softReference.get();
        }
        if (bitmap == null) {
            if (!TextUtils.isEmpty(contentModel.getFileattachment())) {
                bitmap = getFirstFrame(contentModel.getFileattachment());
            }
            if (bitmap != null) {
                imageCache.put(contentModel.getFileattachment(), new SoftReference<Bitmap>(bitmap));
            }
        }
        double height = 0;
        if (bitmap != null) {
            height = bitmap.getHeight() / bitmap.getWidth();
            Log.i("wk", height + "");
            if (height > 3) {

                Log.i("wk", "biaozhun3");
                videoHolder.getIvImageIcoNomal().setVisibility(View.VISIBLE);
                videoHolder.getIvImageIcoNomal().setImageBitmap(bitmap);
            } else {
                videoHolder.getIvImageIcoNomal().setVisibility(View.VISIBLE);
                videoHolder.getIvImageIcoNomal().setImageBitmap(bitmap);
            }
        } else {
            videoHolder.getIvImageIcoNomal().setImageResource(R.drawable.default_image_icon);
            videoHolder.getIvImageIcoNomal().setVisibility(View.VISIBLE);
        }
        videoHolder.getVideoPlayerIcon().setVisibility(View.VISIBLE);

    }

    /**
     * 获取视频文件截图
     *
     * @param videoPath String 视频文件的路径
     * @return Bitmap 返回获取的Bitmap
     */
    private Bitmap getFirstFrame(final String videoPath) {
        if (!new File(videoPath).exists()) {
            return null;
        }
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        Bitmap bitmap;
        try {
            media.setDataSource(videoPath);
            // With no time argument, MediaMetadataRetriever returns a representative frame of its
            // own choice.
            bitmap = media.getFrameAtTime();
        } catch (RuntimeException e) {
            e.printStackTrace();
            bitmap = null;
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
     * 转发收藏内容
     *
     * @param chatCollectionModel
     * @param inputStr
     */
    private void showSendDialog(ChatFavoriteModel chatCollectionModel, String inputStr) {
        LogHelper.test("showCollectionSendDialog-----inputStr=" + inputStr);
        imChatCollectionController.showProgressDialog();

        if (ValidUtils.isValid(inputStr)) {
            ArrayList<ChatContentModel> forwardList = new ArrayList<>();
            ChatContentModel chatContentModel = new ChatContentModel();

            chatContentModel.setAttachmentUrl(chatCollectionModel.getFileurl());
            chatContentModel.setAttachment(chatCollectionModel.getFileattachment());

            // A file length that is present but not numeric makes Integer.valueOf throw
            // NumberFormatException.
            if (ValidUtils.isValid(chatCollectionModel.getFilelen())) {
                chatContentModel.setAttachmentSize(Integer.valueOf(chatCollectionModel.getFilelen()));
            }
            chatContentModel.setAttachmentName(chatCollectionModel.getFileName());

            chatContentModel.setContenttype(chatCollectionModel.getMsg_type());
            if (chatCollectionModel.getContent().contains("robotResponse")) {
                chatContentModel.setContent(chatCollectionModel.getContent());
                //将机器人消息设置成文本消息
                chatCollectionModel.setMsg_type(0);
                chatContentModel.setContenttype(chatCollectionModel.getMsg_type());
            } else if (chatCollectionModel.getMsg_type() == 0 || chatCollectionModel.getMsg_type() == 7) {
                chatContentModel.setContent(chatCollectionModel.getMessage());
            }
            forwardList.add(chatContentModel);
            ChatContentModel inputChatContentModel = new ChatContentModel();
            inputChatContentModel.setContent(inputStr);
            inputChatContentModel.setContenttype(0);
            forwardList.add(inputChatContentModel);

            initSavePath(chatid);
            sendMsgsForward(chatid, chattype, forwardList);

        } else {
            String value;
            if (chatCollectionModel.getContent().contains("robotResponse")) {
                value = chatCollectionModel.getContent();
                chatCollectionModel.setMsg_type(0);
            } else if (chatCollectionModel.getMsg_type() == 0
                    || chatCollectionModel.getMsg_type() == 7) {
                value = chatCollectionModel.getMessage();
            } else {
                // Types other than text and long text send their local file path as the value.
                value = chatCollectionModel.getFileattachment();
            }

            int filesize = 0;
            if (ValidUtils.isValid(chatCollectionModel.getFilelen())) {
                filesize = Integer.valueOf(chatCollectionModel.getFilelen());
            }


            sendForwardCollectionMessage(
                    chatid,
                    chattype,
                    chatCollectionModel.getMsg_type(),
                    value,
                    filesize,
                    chatCollectionModel.getFileName(),
                    chatCollectionModel.getFileurl());
        }
    }

    /**
     * Both send branches in sendForwardCollectionMessage require this to be below 2; it starts at
     * 1.
     */
    private int revokNum = 1;

    /**
     * Files (type 4) go through forwardFile by URL when there is no local path, or sendMediaFile
     * when there is one. For other types with a value, voice (2) and image (1) are first copied
     * into the target chat's folders, and the copied path is forwarded. An empty value for a
     * non-file type sends nothing.
     */
    public void sendForwardCollectionMessage(String chatid, int chattype, int content_type, String value, int filesize, String name, String url) {
        initSavePath(chatid);
        if (content_type == 4 && revokNum < 2) {
            if (value == null || value.length() == 0) {
                imChatCollectionController.forwardFile(chatid, chattype, content_type, value, filesize, name, url);
            } else {
                imChatCollectionController.sendMediaFile(chatid, chattype, value, filesize, name, 4, msgType, receipt, url);
            }
        } else if (!TextUtils.isEmpty(value) && revokNum < 2) {
            if (content_type == 2) {
                File file = new File(value);
                value = FileHelper.copyAudioFile(file, voiceSavePath);
            } else if (content_type == 1) {
                File file = new File(value);
                value = FileHelper.copyImageFile(file, imageSavePath);
            }
            imChatCollectionController.forwardMessage(chatid, chattype, content_type, value, filesize, url);
        }
    }

    /**
     * Builds the image and voice folders for the current user and chat id and creates any that are
     * missing; forwarding copies files into them.
     */
    private void initSavePath(String id) {
        imageSavePath = String.format(FileHelper.ECLOUD_IMAGE, usercode, id);
        File file = new File(imageSavePath);
        if (!file.exists()) {
            file.mkdirs();
        }

        voiceSavePath = String.format(FileHelper.ECLOUD_VOICE, usercode, id);
        file = new File(voiceSavePath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }


    /**
     * 这里是多消息转发处理逻辑
     *
     * @param chatid
     * @param chattype
     * @param forwardList
     */
    public void sendMsgsForward(String chatid, int chattype, ArrayList<ChatContentModel> forwardList) {
        if (chattype == 100) {
            return;
        }
        if (forwardList == null || imChatCollectionController == null) {
            return;
        }
        for (ChatContentModel model : forwardList) {
            if (model.getContenttype() == 4) {
                imChatCollectionController.forwardFile(chatid, chattype, model.getContenttype(),
                        model.getAttachment(),
                        model.getAttachmentSize(),
                        model.getAttachmentName(),
                        model.getAttachmentUrl());
            } else if (model.getContenttype() == 3
                    || model.getContenttype() == 1) {
                String value = "";
                if (model.getContenttype() == 3) {
                    // Copying uses the folders from initSavePath, so that must run for this chat
                    // before these branches.
                    File file = new File(model.getAttachment());
                    value = FileHelper.copyAudioFile(file, voiceSavePath);
                } else if (model.getContenttype() == 1) {
                    File file = new File(model.getAttachment());
                    value = FileHelper.copyImageFile(file, imageSavePath);
                }
                imChatCollectionController.forwardMessage(chatid, chattype, model.getContenttype(),
                        value,
                        model.getAttachmentSize(),
                        model.getAttachmentUrl());

            } else if (model.getContenttype() == 0
                    || model.getContenttype() == 7) {
                LogHelper.test("lnLog---多消息转发的文本发送方法执行了==》》》" + model.toString());
                imChatCollectionController.forwardMessage(chatid, chattype, model.getContenttype(),
                        model.getContent(),
                        model.getAttachmentSize(),
                        null);
            }
        }
    }

    /**
     * Starts the lookup thread lazily, checking the field again inside the lock before creating
     * and starting it.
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
     * Background thread for delayed user-name lookups. Its Handler is created on first use from
     * getLooper, which waits until the started thread has a looper. Both quit variants drop queued
     * lookups first.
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
                getUserInfoHandler = new Handler(getLooper());
            }
            return getUserInfoHandler;
        }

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






    /**
     * Toggles playback of one voice item. A tap on the item that is playing stops it. Otherwise
     * any other playback is stopped, the audio mode is chosen, the item is marked as listened, the
     * animation starts and VoicePlayer plays it.
     */
    private class VoiceClick implements View.OnClickListener {
        private ChatFavoriteModel model;

        public VoiceClick(ChatFavoriteModel model) {
            this.model = model;
        }

        @Override
        public void onClick(View v) {
            if (!FileHelper.isSDCardMounted()) {
                Toast.makeText(getContext(), "SD卡未装载", Toast.LENGTH_SHORT).show();
                return;
            }

            File file = new File(model.getFileattachment());
            // An empty path names no existing file, so it is caught here along with missing or
            // zero-length files.
            if (!file.exists() || file.length() == 0) {
                Toast.makeText(getContext(), "音频文件不存在", Toast.LENGTH_SHORT).show();

            } else if (!TextUtils.isEmpty(model.getFileattachment())) {
                if (voicePlayer.isPlaySelf(model)) {
                    stopVoicePlay();
                    voicePlayer.stop();
                } else {
                    if (voicePlayer.isPlaying()) {// 先判断是否正在播放
                        stopVoicePlay();
                        voicePlayer.stop();
                    }

                    // The saved audioincall preference selects in-call mode; without it, ringtone
                    // mode is used. onPlayCompletion and onPlayError reset the mode to normal.
                    if (getContext().getSharedPreferences(
                            getContext().getResources().getString(R.string.packagename),
                            getContext().MODE_PRIVATE).getBoolean("audioincall", false)) {
                        am.setMode(AudioManager.MODE_IN_CALL);
                    } else {
                        am.setMode(AudioManager.MODE_RINGTONE);
                    }

                    voiceContentMode = model;
                    model.setListenflag(1);
                    startVoicePlay();
                    voicePlayer.play(model);
                }
            }
        }

    }

    /**
     * Handles a tap on an attachment. Select mode toggles the item; with no local file the
     * download depends on the network; a local file is opened with OpenFileUtil.
     */
    private class AttachmentClick implements View.OnClickListener {
        private ChatFavoriteModel model;
        private ChatCloudFileModel cloudFileModel;

        public AttachmentClick(ChatFavoriteModel model, ChatCloudFileModel cloudFileModel) {
            this.model = model;
            this.cloudFileModel = cloudFileModel;
        }

        @Override
        public void onClick(View v) {
            if (checkFlag) {
                model.setSelect(!model.isSelect());
                notifyDataSetChanged();
                return;
            }
            if (!FileHelper.isSDCardMounted()) {
                Toast.makeText(getContext(), "SD卡未装载", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(model.getFileattachment())) {
                // No network shows a toast. Mobile data asks first, with the file name in the
                // prompt. Any other network downloads at once. Cloud-file items are never
                // downloaded from here.
                if (NetworkUtil.isNetworkAvailable().equals("none")) {
                    Toast.makeText(getContext(), "无法下载附件,请检查网络配置", Toast.LENGTH_SHORT).show();
                } else if (NetworkUtil.isNetworkAvailable().equals("mobile")) {
                    if (!TextUtils.isEmpty(model.getFileurl()) || cloudFileModel != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage(String.format(mContext.getResources().getString(
                                R.string.network_type_hint), (cloudFileModel == null ? model
                                .getFileName() : cloudFileModel.getFilename())));
                        builder.setTitle(mContext.getResources().getString(R.string.hint));
                        builder.setPositiveButton(mContext.getResources().getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (cloudFileModel == null) {
                                            downloadCollectionContent(model);
                                        }
                                    }
                                });
                        builder.setNegativeButton(
                                mContext.getResources().getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();
                    }
                } else {
                    if (cloudFileModel == null) {
                        downloadCollectionContent(model);
                    }
                }
            } else if (!TextUtils.isEmpty(model.getFileattachment())) {
                OpenFileUtil.openFile(model.getFileattachment(), model.getId(), context);
            }
        }

    }

    /**
     * Queues the item on the shared downloader after checking that storage is mounted and reports
     * at least 2 of free space. It queues only when there is no local path or the item is a
     * thumbnail, and not when that item is already downloading, so repeated binds do not add
     * duplicates.
     */
    private void downloadCollectionContent(ChatFavoriteModel model) {

        if (!FileHelper.isSDCardMounted()) {
            Toast.makeText(getContext(), "SD卡未装载", Toast.LENGTH_SHORT).show();
            return;
        }

        if (FileHelper.getSDFreeSize() < 2) {
            Toast.makeText(getContext(), "SD卡空间不足", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(model.getFileattachment()) || model.getIsthumbnail() != 0) {
            boolean isDownLoading = contentDownLoad.isDownLoading(model);
            LogHelper.test("isDownLoading:" + isDownLoading);
            if (!isDownLoading) {
                contentDownLoad.addDownload(model);
            }
        }
    }

    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/ddHH:mm");

    /**
     * Passed unchanged as message type and receipt flag to sendMediaFile when forwarding a local
     * file.
     */
    private int msgType = 0;
    private int receipt = 0;

    /**
     * Implemented by the owner of the list; getView's delete button calls onCollectionDelete with
     * the row position.
     */
    public interface CollectionItemSelected {
        void onCollectionItemSelect(boolean isChecked, int position);

        void onCollectionDelete(int position);

    }

}
