/*
 * Binds ChatContentModel messages to chat rows in a ListView: getItemViewType turns each message's
 * direction flag, content type and parsed function payload into one of 46 view type ids, and
 * getView inflates the matching layout, wraps it in a holder and fills it. Attachment transfers
 * run through a ChatContentDownLoad queue and per-message Uploader objects, whose callbacks post
 * Messages to DownloaderHandler and UploaderHandler, which patch the visible row. Shared state
 * covers a soft-reference bitmap cache, a static list of downloading message ids and the
 * multi-select map. Row actions go back to the host through IMessageSendCallBack, and the host
 * calls onStop and onDestroy to halt playback and downloads.
 */
package com.evlenor.ecloud.im.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.component.ChatRelativeLayout;
import com.evlenor.ecloud.expand.platform.PlatformModel;
import com.evlenor.ecloud.function.FunctionConfig;
import com.evlenor.ecloud.function.FunctionModel;
import com.evlenor.ecloud.function.redpacket.callback.RedPacketPullCallback;
import com.evlenor.ecloud.im.activity.ContactViewActivity;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemAttachHolder;
import com.evlenor.ecloud.im.video.TextureVideoView;
import com.evlenor.ecloud.link.util.AvatarUtil;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.model.ConstantModel;
import com.evlenor.ecloud.schedule.activity.ChatDeletePopupWindow;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.utils.ChatContentDownLoad;
import com.evlenor.ecloud.utils.VoicePlayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.evlenor.ecloud.communication.NetworkUtil;
import com.evlenor.ecloud.component.RecyclerViewDivider;
import com.evlenor.ecloud.ec.brower.BrowserActivity;
import com.evlenor.ecloud.expand.ExpandConfig;
import com.evlenor.ecloud.expand.platformlink.PlatformLinksConfig;
import com.evlenor.ecloud.expand.platformlink.PlatformLinksModel;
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
import com.evlenor.ecloud.function.redpacket.RedPacketConfig;
import com.evlenor.ecloud.function.redpacket.model.RedPacketModel;
import com.evlenor.ecloud.http.request.UserInfoRequest;
import com.evlenor.ecloud.im.activity.ChatReceiverListActivity;
import com.evlenor.ecloud.im.activity.ChatUpdataActivity;
import com.evlenor.ecloud.im.activity.OtherTextContentActivity;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemConferenceModifyHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemGroupAssistantHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemImageHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemLinkHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemLocationHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemMailHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemNoticeHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemOtherImageHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemOtherNoticeHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemOtherTextHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemOtherTextImageHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemPlatformMultHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemPlatformSingleHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemRedPacketHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemTextHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemTodoHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemVideoHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemVoiceHolder;
import com.evlenor.ecloud.link.LinkManager;
import com.evlenor.ecloud.model.ChatCloudFileModel;
import com.evlenor.ecloud.model.ChatModel;
import com.evlenor.ecloud.utils.ChatCloudFile2Json;
import com.evlenor.ecloud.utils.ImageUtil;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.TimeUtil;
import com.evlenor.ecloud.utils.Utils;
import com.evlenor.ecloud.utils.ValidUtils;
import com.bumptech.glide.Glide;
import com.rennorex.ecloud.utils.glide.GlideRoundTransform;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import java.text.DecimalFormat;
import java.util.Date;
import org.json.JSONException;
import org.json.JSONObject;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.evlenor.ecloud.im.activity.adapter.holder.LinkMovementClickMethod;
import com.evlenor.ecloud.model.ChatFileModel;
import com.evlenor.ecloud.utils.CustomSubmitDialogUitl;
import com.evlenor.ecloud.utils.EmoticonRegexp;
import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.HtmlRegexpUtil;
import com.evlenor.ecloud.utils.ScreenshotRegexp;
import com.evlenor.ecloud.utils.SensitiveWordRegexp;
import com.evlenor.ecloud.utils.StringUtil;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import android.support.v4.widget.PopupWindowCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import com.evlenor.ecloud.ShowBigContentActivity;
import com.evlenor.ecloud.ec.home.HorizontalListView;
import com.evlenor.ecloud.im.activity.ChatActivity;
import com.evlenor.ecloud.utils.DimensUtil;
import com.evlenor.ecloud.utils.NotifyUtil;
import java.util.Calendar;
import com.evlenor.ecloud.Const;
import com.evlenor.ecloud.http.Api;
import com.evlenor.ecloud.http.request.RequestFactory;
import com.evlenor.ecloud.http.request.ShareUrlTokenRequest;
import com.evlenor.ecloud.im.activity.To_DoNoUrlActivity;
import com.evlenor.ecloud.utils.DateFormatUtil;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import com.evlenor.ecloud.ec.brower.OpenFileUtil;
import com.evlenor.ecloud.scancode.camera.PlanarYUVLuminanceSource;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import java.util.Collections;
import java.util.Hashtable;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Layout;
import android.text.Selection;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import com.evlenor.ecloud.ImageViewPageActivity;
import com.evlenor.ecloud.im.video.VideoPlayerActivity;
import com.evlenor.ecloud.link.model.UserInfo;
import com.evlenor.ecloud.utils.FileUploader;
import com.rennorex.ecloud.utils.T;
import android.widget.FrameLayout;

public class ChatContentAdapter extends ArrayAdapter<ChatContentModel> implements
		ChatContentDownLoad.ContentDownloadListener,VoicePlayer.VoiceCallback{

	private static final String TAG=ChatContentAdapter.class.getSimpleName();
	

	/** 文件大小: [1KB, 1MB) 按K显示 */
	private static final long KB_SIZE = 1024;
	/** 文件大小: [1MB, 1GB) 按M显示 */
	private static final long MB_SIZE = KB_SIZE * KB_SIZE;
	/** 文件大小: >= 1GB 按G显示 */
	private static final long GB_SIZE = MB_SIZE * KB_SIZE;

	/**
	 * Target decode size for chat images, read from dimens in the constructor. They are static so
	 * DownloaderHandler, a static nested class, can pass them to FileHelper.readImageFile without
	 * an adapter field; every new adapter overwrites both values.
	 */
	private static int mDstWidth;
	private static int mDstHeight;

	/**
	 * View type ids returned by getItemViewType; each must stay below getViewTypeCount (46).
	 * RED_PACKET_TO is returned for a red packet payload on a sent message, RED_PACKET_FROM for
	 * one on a received message, and getView gives them the right and left red packet layouts.
	 */
	private static final int RED_PACKET_TO = 21;

	private static final int RED_PACKET_FROM = 20;

	/**
	 * Same value that getItemViewType returns as the literal 12 for content type 52 in either
	 * direction; getView draws that row with the notice layout and fills it from a check field in
	 * the JSON content.
	 */
	private static final int AUDIT_MSG_NOTICE = 12;
	
	/**
	 * Message ids, as strings, of attachments currently downloading. Being static, the list is
	 * shared by every adapter instance; getView shows a progress bar for any id found here, while
	 * removeFileDwonloadId, onPause and DownloaderHandler take ids out on completion, failure or
	 * pause, and onDestroy empties it.
	 */
	private static List<String> fileDownLoadCache=new ArrayList<String>();
	
	/**
	 * getItemViewType returns the literal 18 for a reply-to payload on a received message and 19
	 * for one on a sent message, instead of these names.
	 */
	private static final int REPLY_TO_FROM = 18;
	
	/**
	 * Returned for a red packet action payload in either direction; getView renders it as a
	 * centered notice built from RedPacketConfig.translateAction and returns before any avatar or
	 * status binding.
	 */
	private static final int RED_PACKET_ACTION = 22;
	
	/**
	 * 发送给其他人的位置消息
	 */
	private static final int LOCATION_TO = 24;
	/**
	 * 同事给我发送的位置消息
	 */
	private static final int LOCATION_FROM = 25;
	
	/**
	 * Received content types 104 and 105 map to these ids; getView binds both with
	 * ChatItemPlatformSingleHolder and the expand PlatformModel, using different layouts for text
	 * and picture-with-text.
	 */
	private static final int PLATFORM_TEXT = 42;
	
	private static final int PLATFORM_IMAGE_TEXT =43;
	
	private static final int REPLY_TO_TO = 19;
	
	/**
	 * Received notice payload, drawn with the left notice layout; getYhbyReadTag picks the read or
	 * unread icon and a tap opens the notice and marks it read.
	 */
	private static final int NOTICE_OTHER_FROM=33;
	
	/**
	 * Both group assistant ids share one layout and holder; 41 parses an InviteGroupBean, 23 a
	 * JoinGroupBean, and the action string in each decides whether the group creator sees agree,
	 * refuse and ignore buttons or a result text.
	 */
	private static final int GROUP_CHAT_JOIN=23;
	
	private static final int GROUP_CHAT_INVITE=41;
	
	/**
	 * 平台号-多图 回复收
	 */
	private static final int PLATFORM_MULT_FROM=35;
	
	/**
	 * 平台号-单图 回复收
	 */
	private static final int PLATFORM_SINGLE_FROM=34;
	
	/**
	 * 发送给其他人的朋友圈链接消息
	 */
	private static final int LINK_MSG_TO = 36;
	
	/**
	 * 别人发送给我的朋友圈链接消息
	 */
	private static final int LINK_MSG_FROM = 37;
	
	/**
	 * 发送给其他人的平台链接消息
	 */
	private static final int PL_LINK_MSG_TO = 44;
	
	/**
	 * 别人发送给我的平台链接消息
	 */
	private static final int PL_LINK_MSG_FROM = 45;
	
	public static final int COLOR_RECEIPTED = 0xffa3a3a3;// 已回执
	public static final int COLOR_UNRECEIPTED = 0xff589ffd;// 未回执
	
	private static String receiptStr = "<br/><font color='red'>(%s要求发送已读回执)</font>";
	
	/**
	 * Cleared the first time a type 11 notice qualifies for the rename link, so only that first
	 * qualifying bind turns the link visible.
	 */
	private boolean temp = true;
	
	/** 语音播放器 */
	private VoicePlayer voicePlayer;
	/**
	 * Span under the finger while LinkTouchMovementMethod tracks a press; null when nothing is
	 * pressed.
	 */
	private MyURLSpan mPressedSpan;
	private int curVolume;
	private AudioManager am;
	/**
	 * Number of ACTION_DOWN events seen inside the current double-tap window. It is shared by
	 * every ChatCellOnTouchListener and set back to 0 by the delayed check each one posts.
	 */
	private int count;
	/**
	 * Set by initChattype. Value 0 hides sender names and uses the single red packet pull; 1 and 2
	 * show names on sent messages, use the group red packet pull, and turn receipts into read
	 * counts with a receiver list.
	 */
	private int chatType;
	/**
	 * Holder of the most recently bound file or cloud-file row; reassigned whenever such a row
	 * binds, so it does not identify any particular message afterwards.
	 */
	private ChatItemAttachHolder attachHolder = null;
	private Context mContext;
	private ECloudApp app;
	private LayoutInflater mInflater;
	/**
	 * Its pending callbacks are removed and the field set to null in onDestroy.
	 */
	private Handler getUserInfoHandler = new Handler();
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private OrganizationDAO dao;
    private ChatDAO chatDao = null;
	/**
	 * Host callback for the work the adapter does not do itself: resending, menu commands, sending
	 * after upload, replies, receipts, read reports and group audits.
	 */
	private IMessageSendCallBack messageSend;
	private AnimationDrawable animationDrawable;
	private final ListView listView;
	/** 是否为长按 */
	public boolean isLongClick = false;
    /**
     * Decoded bitmaps keyed by attachment path. Soft references let the VM reclaim them under
     * memory pressure, so each read checks get() for null and decodes the file again; onDestroy
     * recycles whatever is still reachable.
     */
    private HashMap<String, SoftReference<Bitmap>> imageCache = null;

	private ImageButton function_button;
	
	private ChatRelativeLayout messageEdit;
	
	
	/**
	 * Both handlers are created in the constructor and so use the looper of the thread that built
	 * the adapter; transfer callbacks post to them to touch views on that thread.
	 */
	private UploaderHandler uploaderHandler;
	private DownloaderHandler downloaderHandler;
    /**
     * Download queue started in the constructor with this adapter as listener; onDestroy stops it
     * and sets the field to null.
     */
    private ChatContentDownLoad contentDownLoad = null;
	/**
	 * 0 is normal mode, 1 is multi-select; setCheckBoxState changes it and rebinds every row so
	 * listeners and checkboxes follow the mode.
	 */
	private int checkBoxState = 0;
	 
	/**
	 * Ids of image messages whose first download did not decode and were queued again; onComplete
	 * uses membership to tell that second completion from the first.
	 */
	private Set<Integer> originalImageId=new HashSet<Integer>();
    
    /**
     * Double-tap window in milliseconds used by ChatCellOnTouchListener.
     */
    private int timeout=400;
	
    /**
     * Opens the contact page for the user id stored as the view's tag, and does nothing when the
     * organization data has no short info for that id. The tag must be a numeric string or
     * Integer.valueOf throws.
     */
    private View.OnClickListener albumOnClick =new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if(OrganizationDAO.getInstance().getUserShortInfo(Integer.valueOf(v.getTag().toString()))==null)
				return;
			Intent intent = new Intent(getContext(), ContactViewActivity.class);
			intent.putExtra("userid", Integer.valueOf(v.getTag().toString()));
			getContext().startActivity(intent);
		}
	};
	
	
	/**
	 * Bottom action window for multi-select; setPopupWindowImageState enables it while at least
	 * one row is selected. It may be null, which that method tolerates.
	 */
	private ChatDeletePopupWindow deletePopupWindow;
	private SimpleDateFormat mNoticeSdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
	
	/**
	 * Resolves emoticon names in the HTML rendered by showTextMessage to drawables through
	 * ConstantModel.name_face_mapping. Names not in the mapping return null.
	 */
	private Html.ImageGetter imageGetter = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			Drawable d = null;
			if (ConstantModel.name_face_mapping.containsKey(source)) {
				int sourceid = ConstantModel.name_face_mapping.get(source);
				// The drawable is loaded by resource id and given bounds 10 pixels smaller than
				// its own size on each axis, so a 48x48 face is drawn 38x38; without bounds it
				// would not appear.
				d = getContext().getResources().getDrawable(sourceid);
				// 一定要设定，否则输入框不显示图片
				d.setBounds(0, 0, d.getIntrinsicWidth() - 10,
						d.getIntrinsicHeight() - 10);
			}
			return d;
		}
	};
	
	/**
	 * Image loader options built in the constructor: memory and disk caching, EXACTLY scaling,
	 * ARGB_8888 and a 300 ms fade-in.
	 */
	private DisplayImageOptions options;
	
	/**
	 * Raw screen coordinates of the last touch down or up on a text cell, written by
	 * ChatCellOnTouchListener.
	 */
	private float clickPostionY=0;
	
	private float clickPostionX=0;

	/**
	 * Passed to each OnRedPacketClickListener when a red packet row binds; it must be set before
	 * those rows bind, since each listener keeps the value it was built with.
	 */
	private RedPacketPullCallback mRedPacketPullCallback;

	/**
	 * Last inline player started by showVideoMessage; onStop and onDestroy stop it.
	 */
	private TextureVideoView videoView;

	/**
	 * Voice message last started by VoiceClick; stopVoicePlay, startVoicePlay and
	 * stopVoicePlayWhenVoiceRecorder use it to find its row and animate or reset the speaker icon.
	 */
	private ChatContentModel voiceContentMode;
	
	private Map<Integer, String> mSaveMap;
	
	/**
	 * Selected rows in multi-select mode, mapping item position to message id, both as strings. It
	 * is a TreeMap built in the constructor with a reversed string comparator, and getItemAndMsdId
	 * hands out this same map.
	 */
	private Map<String,String> itemAndMsgId;
	
	/**
	 * Set by initPlatformtype; the value 6 removes the resend and more entries from the menu built
	 * by ChatCellLongClickListener.
	 */
	private int platType=0;
	
	/**
	 * Picks the largest unit the size reaches and prints two decimals: 500 gives 500B, 1536 gives
	 * 1.50K, 5242880 gives 5.00M, 3221225472 gives 3.00G. Negative sizes fall into the byte
	 * branch.
	 */
	public static String displayFileSize(long size) {
		if (size >= GB_SIZE) {
			// Multiplying by 1.0f makes the division floating point before formatting, so
			// fractions of a gigabyte survive.
			return String.format("%.2fG", 1.0f * size / GB_SIZE);
		} else if (size >= MB_SIZE) {
			float f = (float) size / MB_SIZE;
			return String.format((f > 100 ? "%.2fM" : "%.2fM"), f);
		} else if (size >= KB_SIZE) {
			float f = (float) size / KB_SIZE;
			return String.format((f > 100 ? "%.2fK" : "%.2fK"), f);
		} else
			return String.format("%dB", size);
	}
	
	
	/**
	 * Drops one id from the shared downloading list; static so DownloaderHandler can call it
	 * without holding an adapter.
	 */
	public static void removeFileDwonloadId(String primarykey) {
		fileDownLoadCache.remove(primarykey);
	}
	
	/**
	 * Call before rows bind; getView reads chatType for name visibility, red packet routing and
	 * the receipt layout, and YhbyListener forwards it.
	 */
	public  void initChattype(int chatType){
		this.chatType = chatType;
	}
	
	
	/**
	 * ChatCellLongClickListener reads this when it builds its menu, so set it before long presses.
	 */
	public void initPlatformtype(int platType){
		this.platType = platType;
	}
	
	
	/**
	 * Stops voice and inline video but keeps downloads, caches and selection, unlike onDestroy.
	 */
	public void onStop(){
		if(voicePlayer != null){
			voicePlayer.stop();
		}
		if(videoView != null){
			videoView.stop();
		}
	}
	
	/**
	 * Tears the adapter down: recycles cached bitmaps, stops the download queue, drops pending
	 * user-info callbacks, empties the shared downloading list and originalImageId, and stops
	 * media. Rows must not bind afterwards, since downloadChatContent needs contentDownLoad.
	 */
	public void onDestroy() {
		
		Iterator<SoftReference<Bitmap>> iterator = imageCache.values().iterator();
		SoftReference<Bitmap> soft = null;

		for (; iterator.hasNext();) {
			soft = iterator.next();
			Bitmap bitmap = soft.get();
			// Bitmaps whose soft reference was already cleared return null and are skipped; only
			// live, not yet recycled ones are recycled.
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		System.gc();
		imageCache.clear();

		if (contentDownLoad != null) {
			contentDownLoad.stopDownload();
		}
		// Removing callbacks before nulling the handler keeps posted work from running after
		// teardown.
		if (getUserInfoHandler != null) {
			getUserInfoHandler.removeCallbacksAndMessages(null);
			getUserInfoHandler = null;
		}
		contentDownLoad = null;
		// The list is static, so clearing it here also empties it for any other adapter instance
		// still alive.
		fileDownLoadCache.clear();
		if(voicePlayer != null){
			voicePlayer.stop();
		}
		if(videoView != null){
			videoView.stop();
		}
		originalImageId.clear();
		AvatarUtil.clear(this.getContext());
		
	}
	
	
	/**
	 * Implemented by the host screen. The adapter calls retrySendMessage from the resend dialog,
	 * onLongClick with a chosen menu label, fileMessageSend once an attachment has a URL,
	 * sendReply with a user name on avatar long press, sendReceipt and sendYhbyRead for read
	 * tracking, and onGroupAuditOperator with an action string from the group assistant buttons.
	 */
	public interface IMessageSendCallBack {
		public void retrySendMessage(ChatContentModel contentModel);

		/**
		 * Call sites pass the menu label text as the first argument and the row position as the
		 * second, so implementations dispatch on the localized label.
		 */
		public void onLongClick(String content, int message_id);
		
		public void fileMessageSend(ChatContentModel contentModel);
		
		public void sendReply(String jsonContent);

		public void sendReceipt(ChatContentModel chatContentModel);
		
		public void sendYhbyRead(ChatContentModel chatContentModel);
		
		public void onGroupAuditOperator(FunctionModel curMod,String content,String crmId,ChatContentModel contentModel);
	}

	
	
	/**
	 * Captures host views and services and starts the download queue at once. Both Handler fields
	 * bind to the constructing thread's looper, so the adapter must be built on a thread that has
	 * one, normally the UI thread.
	 */
	public ChatContentAdapter(Context context,
			IMessageSendCallBack imessageSendCallBack,
			List<ChatContentModel> chat_list,ListView listView,ChatDeletePopupWindow deletePopupWindow,
			ChatRelativeLayout chatBottomLayout ,ImageButton function_button) {
		// Resource id 0 because getView inflates its own layouts; ArrayAdapter keeps the passed
		// list as its backing list, so the host's changes appear after notifyDataSetChanged.
		super(context, 0, chat_list);
		
		this.messageEdit = chatBottomLayout;
		this.function_button = function_button;
		this.mContext = context;
		// The application object supplies the configured font and font size and the login info
		// used across binding.
		this.app = (ECloudApp) context.getApplicationContext();
		this.mInflater = LayoutInflater.from(context);
	    this.deletePopupWindow = deletePopupWindow;
	    // Reversed string comparison: keys sort descending as text, so "9" comes before "10" and
	    // "10" before "1", which is the order getItemAndMsdIdSort returns.
	    itemAndMsgId=new TreeMap<String, String>(new Comparator<String>() {
			public int compare(String obj1, String obj2) {
				return obj2.compareTo(obj1);// 降序排序
			}
		});
		
		this.chatDao = ChatDAO.getInstance();
		this.dao = OrganizationDAO.getInstance();
		this.listView = listView;
		this.messageSend = imessageSendCallBack;
		// The player comes from VoicePlayer.getInstance; registering this adapter as its callback
		// routes completion and errors to onPlayCompletion and onPlayError here.
		voicePlayer = VoicePlayer.getInstance();
		voicePlayer.setVoiceCallback(this);
		am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		imageCache = new HashMap<String, SoftReference<Bitmap>>();
		// These static sizes are rewritten by every adapter constructed.
		mDstWidth = context.getResources().getDimensionPixelSize(R.dimen.destination_width);
		mDstHeight = context.getResources().getDimensionPixelSize(R.dimen.destination_height);
		this.uploaderHandler = new UploaderHandler(listView,this);
		this.downloaderHandler = new DownloaderHandler(listView,this);
	
		// The queue starts serving immediately with the current login info; this adapter receives
		// onComplete, onTransferred, onError and onPause.
		contentDownLoad = new ChatContentDownLoad(context,
				ECloudApp.i().getLoginInfo());
		contentDownLoad.setDownloadListener(this);
		contentDownLoad.startDownload();
	
		mSaveMap = new HashMap<Integer, String>();

		// Configures the universal image loader: cached in memory and on disk, EXACTLY scale type,
		// ARGB_8888 and a 300 ms fade-in.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
				.cacheOnDisc(true).cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.ARGB_8888).displayer(new FadeInBitmapDisplayer(300))
				.build();
		
	}

	/**
	 * Chooses the layout id for a row. Sent messages (fromToFlag 2) and received ones (1) have
	 * separate tables; content types 0 and 7 are first parsed with FunctionConfig.fromJson and a
	 * recognized function type wins over the plain id. Anything unmatched, including other flag
	 * values, returns 0, which getView shows as an empty row. For example a received content type
	 * 2 message returns 6 and gets the left voice layout.
	 */
	@Override
	 public int getItemViewType(int position) {
		 ChatContentModel ccm = getItem(position);
			if (ccm.getFromToFlag() == 2) {
				// Text (0) and long text (7) may carry a function payload. When parsing yields
				// null or an unlisted function type, type 0 falls back to 1, while type 7 drops to
				// the checks below and becomes 9.
				if(ccm.getContenttype()==0||ccm.getContenttype()==7){
	       		  // A null result means the content is not a recognized function payload, and the
	       		  // plain content type decides.
	       		  FunctionModel curMod=FunctionConfig.fromJson(ccm.getContent());
					if(curMod!=null){
						if(curMod.getFunctionType()==FunctionModel.REPLY_TO)
		    		    	return 19;
		    		    if(curMod.getFunctionType()==FunctionModel.RED_PACKET)
		    		    	return 21;
		    		    if(curMod.getFunctionType()==FunctionModel.RED_PACKET_ACTION){
		    		    	return RED_PACKET_ACTION;
		    		    }
		    		    if(curMod.getFunctionType()==FunctionModel.LOCATION){
		    		    	return LOCATION_TO;
		    		    }
		    		    if(curMod.getFunctionType()==FunctionModel.LINKMSG){
		    		    	return LINK_MSG_TO;
		    		    }
						if (curMod.getFunctionType() == FunctionModel.PLATFORM_LINK) {
							return PL_LINK_MSG_TO;
						}
					}
					if(ccm.getContenttype()==0)
    		    	return 1;
				}
				if(ccm.getContenttype()==1)
					return 3;
				if(ccm.getContenttype()==2)
					return 5;
				if(ccm.getContenttype()==4)
					return 7;
				if(ccm.getContenttype()==7)
					return 9;
				if(ccm.getContenttype()==3)
					return 13;
				if(ccm.getContenttype()==9)
					return 28;
				// Content type 52 maps to the same id in both directions.
				if(ccm.getContenttype()==52){
					return 12;
				}
				return 0;
			}else if (ccm.getFromToFlag() == 1) {
				// Received function payloads. When nothing matches, type 0 becomes 2 and type 7
				// falls through to 10.
				if(ccm.getContenttype()==0||ccm.getContenttype()==7){
					FunctionModel curMod=FunctionConfig.fromJson(ccm.getContent());
    			  if(curMod!=null){
	    		    if(curMod.getFunctionType()==FunctionModel.REPLY_TO){  	
	    		    	return 18;
	    		    }else if(curMod.getFunctionType()==FunctionModel.RED_PACKET){
	    		    	return RED_PACKET_FROM;
	    		    }else if(curMod.getFunctionType()==FunctionModel.RED_PACKET_ACTION){
	    		    	return RED_PACKET_ACTION;
	    		    }else if(curMod.getFunctionType()==FunctionModel.LOCATION){
	    		    	return LOCATION_FROM;
	    		    }else if(curMod.getFunctionType()==FunctionModel.NOTICE){
	    		    	return NOTICE_OTHER_FROM;
	    		    }else if(curMod.getFunctionType()==FunctionModel.PLATFORM){
	    		    	// Function type 10 comes back from FunctionConfig.fromJson as the function
	    		    	// PlatformModel. More than one article picks the multi-image layout; zero or
	    		    	// one article picks the single layout.
	    		    	if(((com.evlenor.ecloud.function.platform.PlatformModel) curMod).getArticles().size()>1){
	    		    		return PLATFORM_MULT_FROM;
	    		    	}else{
	    		    		return PLATFORM_SINGLE_FROM;
	    		    	}
	    		    }else if(curMod.getFunctionType() == FunctionModel.LINKMSG){
	    		    	return LINK_MSG_FROM;
	    		    }else if(curMod.getFunctionType() == FunctionModel.PLATFORM_LINK){
							return PL_LINK_MSG_FROM;
	    		    }else if(curMod.getFunctionType() == FunctionModel.INVITE_GROUP){
	    		    	return GROUP_CHAT_INVITE;
	    		    }else if(curMod.getFunctionType() == FunctionModel.JOIN_GROUP){
	    		    	return GROUP_CHAT_JOIN;
	    		    }
    			  }
					if(ccm.getContenttype()==0)
    					return 2;
				}
				if (ccm.getContenttype() == 1) {
					return 4;
				}
				if (ccm.getContenttype() == 2) {
					return 6;
				}
				if (ccm.getContenttype() == 4) {
					return 8;
				}
				if (ccm.getContenttype() == 7) {
					return 10;
				}
				
				if (ccm.getContenttype() == 100) {
					return 11;
				}
				
				if (ccm.getContenttype() == 3) {
					return 14;
				}
				
				if (ccm.getContenttype() == 101) {
					return 15;
				}
				if (ccm.getContenttype() == 102) {
					return 16;
				}
				
				if (ccm.getContenttype() == 103) {
					return 17;
				}
				
				// Content types 201, 203, 204, 205 and 206 map to 27, 31, 32, 26 and 30; getView
				// inflates conference layouts for them and binds no content beyond avatar, name
				// and date.
				if(ccm.getContenttype()==205){
					return 26;
				}
				
				if(ccm.getContenttype()==201){
	    			return 27;
	    		}
				if(ccm.getContenttype()==204){
					return 32;
				}
				if(ccm.getContenttype()==206){
					return 30;
				}
				
				if(ccm.getContenttype()==203){
					return 31;
				}
				
				if(ccm.getContenttype()==9){
					return 29;
				}
				
				// Content types 305, 306 and 307 map to 38, 39 and 40: a text notice, an image
				// notice and a text-and-image notice, all parsed with NoticeConfig.
				if(ccm.getContenttype()==305){
					return 38;
				}
				if(ccm.getContenttype()==306){
					return 39;
				}
				if(ccm.getContenttype()==307){
					return 40;
				}
				if(ccm.getContenttype()==52){
					return 12;
				}
				if(ccm.getContenttype()==104){
					return PLATFORM_TEXT;
				}
				if(ccm.getContenttype()==105){
					return PLATFORM_IMAGE_TEXT;
				}
				return 0;
			}
			return 0; // 以上情况都不是，返回0（0至45）
		}
	/**
	 * ListView keeps a recycle bin per type, so this must exceed every id getItemViewType can
	 * return; the largest is 45 (PL_LINK_MSG_FROM), and any new id of 46 or more needs this count
	 * raised.
	 */
	@Override
	 public int getViewTypeCount() {
            return 46;
	 }

    /**
     * Button handler for group invite and join requests; it carries the parsed payload, one action
     * string (adminAgree, adminRefuse or adminIgnore), the message id and the model to the host.
     */
    private class GroupOperationClick implements View.OnClickListener {
        private FunctionModel groupAssistantBean;
        private String operatorAction;
        private String msgId;
        private ChatContentModel model;

        public GroupOperationClick(FunctionModel groupAssistantBean, String operatorAction, String msgId,
                ChatContentModel model) {
            this.groupAssistantBean = groupAssistantBean;
            this.operatorAction = operatorAction;
            this.msgId = msgId;
            this.model = model;
        }

        @Override
        public void onClick(View v) {
            // With no network the click ends at a toast and nothing reaches the host.
            if (NetworkUtil.isNetworkAvailable().equals("none")) {
                Toast.makeText(getContext(), "无法下载附件,请检查网络配置", Toast.LENGTH_SHORT).show();
                return;
            }
            messageSend.onGroupAuditOperator(groupAssistantBean, operatorAction, msgId, model);
        }
    }

    /**
     * Builds or reuses the row for one message in four stages: inflate and wrap the layout in a
     * holder when convertView is null, bind the avatar, name, date and send status shared by
     * bubble rows, bind the content by view type, then lay out read and receipt indicators.
     * ListView hands back a convertView of the same view type, so its tag already holds the
     * matching holder class.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatItemHolder chatItemHolder = null;
        ChatItemNoticeHolder chatItemNoticeHolder = null;

        // The type is computed again here, so it matches the type ListView used when it chose
        // convertView.
        int msgtype = getItemViewType(position);
        // Id 0 is an empty row inflated fresh each time and never tagged with a holder.
        if (msgtype == 0) {
            return mInflater.inflate(R.layout.im_chat_empty_row, null);
        }
        // Layouts inflated with a null parent ignore their root layout params from XML; the calls
        // passing parent with attachToRoot false keep them.
        if (convertView == null) {
            if (msgtype == 1) {
                convertView = mInflater.inflate(R.layout.im_chat_item_right_text, null);
            } else if (msgtype == 3) {
                convertView = mInflater.inflate(R.layout.im_chat_item_right_image, null);
            } else if (msgtype == 5) {
                convertView = mInflater.inflate(R.layout.im_chat_item_right_voice, null);
            } else if (msgtype == 7 || msgtype == 28) {
                convertView = mInflater.inflate(R.layout.im_chat_item_right_attach, null);
            } else if (msgtype == 9) {
                convertView = mInflater.inflate(R.layout.im_chat_item_right_longtext, null);
            } else if (msgtype == 11 || msgtype == 12) {
                convertView = mInflater.inflate(R.layout.im_chat_item_notice, null);
            } else if (msgtype == 13) {
                convertView = mInflater.inflate(R.layout.im_chat_item_right_video, null);
            } else if (msgtype == 2) {
                convertView = mInflater.inflate(R.layout.im_chat_item_left_text, null);
            } else if (msgtype == 4) {
                convertView = mInflater.inflate(R.layout.im_chat_item_left_image, null);
            } else if (msgtype == 6) {
                convertView = mInflater.inflate(R.layout.im_chat_item_left_voice, null);
            } else if (msgtype == 8 || msgtype == 29) {
                convertView = mInflater.inflate(R.layout.im_chat_item_left_attach, null);
            } else if (msgtype == 10) {
                convertView = mInflater.inflate(R.layout.im_chat_item_left_longtext, null);
            } else if (msgtype == 14) {
                convertView = mInflater.inflate(R.layout.im_chat_item_left_video, null);
            } else if (msgtype == 15) {
                convertView = mInflater.inflate(R.layout.mail_detail_item, null);
            } else if (msgtype == 16) {
                convertView = mInflater.inflate(R.layout.dbsp_detail_item, null);
            } else if (msgtype == 17) {
                convertView = mInflater.inflate(R.layout.mail_detail_item, null);
            } else if (msgtype == 26) {
                convertView = mInflater.inflate(R.layout.im_chat_item_left_conference, null);
            } else if (msgtype == 27
                    || msgtype == 32
                    || msgtype == 30
                    || msgtype == 31) {
                convertView = mInflater.inflate(R.layout.im_chat_item_left_conferencemodify, null);
            } else if (msgtype == 21) {
                convertView = mInflater.inflate(R.layout.im_chat_item_right_red_packet, parent, false);
            } else if (msgtype == 20) {
                convertView = mInflater.inflate(R.layout.im_chat_item_left_red_packet, parent, false);
            } else if (msgtype == 22) {
                convertView = mInflater.inflate(R.layout.im_chat_item_notice, parent, false);
            } else if (msgtype == 24) { //地图位置
                convertView = mInflater.inflate(R.layout.im_chat_item_right_location, parent, false);
            } else if (msgtype == 25) {//地图位置
                convertView = mInflater.inflate(R.layout.im_chat_item_left_location, parent, false);
            } else if (msgtype == 33) {
                convertView = mInflater.inflate(R.layout.im_chat_item_left_notice, parent, false);
            } else if (msgtype == 34){
                convertView = mInflater.inflate(R.layout.im_chat_item_left_platform_single, parent, false);
            } else if (msgtype == 35) {
                convertView = mInflater.inflate(R.layout.im_chat_item_left_platform_mult, parent, false);
            } else if (msgtype == 37 || msgtype == 45) {
                convertView = mInflater.inflate(R.layout.im_chat_item_left_link, parent, false);
            } else if (msgtype == 36 || msgtype == 44) {
                convertView = mInflater.inflate(R.layout.im_chat_item_right_link, parent, false);
            } else if (msgtype == 38) {
                convertView = mInflater.inflate(R.layout.im_chat_item_left_other_text, parent, false);
            } else if (msgtype == 39) {
                convertView = mInflater.inflate(R.layout.im_chat_item_left_other_image, parent, false);
            } else if (msgtype == 40) {
                convertView = mInflater.inflate(R.layout.im_chat_item_left_other_textimage, parent, false);
            } else if (msgtype == 41 || msgtype == 23) {
                convertView = mInflater.inflate(R.layout.im_chat_item_left_group_assistant, parent, false);
            } else if (msgtype == 42) {
                convertView = mInflater.inflate(R.layout.holder_platform_chat_text, null);
            } else if (msgtype == 43) {
                convertView = mInflater.inflate(R.layout.holder_platform_chat_pic_text, null);
            }

            // Each layout gets the holder class that knows its child views; types 11, 12, 22 and
            // any id not listed get ChatItemNoticeHolder, which the reuse branch below reads back
            // for 11, 12 and 22.
            if (msgtype == 1
                    || msgtype == 2
                    || msgtype == 9
                    || msgtype == 10) {//文本类型
                chatItemHolder = new ChatItemTextHolder(convertView);
                convertView.setTag(chatItemHolder);
            } else if (msgtype == 3 || msgtype == 4) { //图片类型
                chatItemHolder = new ChatItemImageHolder(convertView);
                convertView.setTag(chatItemHolder);
            } else if (msgtype == 5 || msgtype == 6) { //语音类型
                chatItemHolder = new ChatItemVoiceHolder(convertView);
                convertView.setTag(chatItemHolder);
            } else if (msgtype == 13 || msgtype == 14) { //视频类型
                chatItemHolder = new ChatItemVideoHolder(convertView);
                convertView.setTag(chatItemHolder);
            } else if (msgtype == 7 || msgtype == 8) {//文件类型
                chatItemHolder = new ChatItemAttachHolder(convertView);
                convertView.setTag(chatItemHolder);
            } else if (msgtype == 26
                    || msgtype == 27
                    || msgtype == 30
                    || msgtype == 31
                    || msgtype == 32) {
                chatItemHolder = new ChatItemConferenceModifyHolder(convertView);
                convertView.setTag(chatItemHolder);
            } else if (msgtype == 15) {
                messageEdit.setVisibility(View.GONE);
                function_button.setVisibility(View.GONE);
                chatItemHolder = new ChatItemMailHolder(convertView);
                convertView.setTag(chatItemHolder);
            } else if (msgtype == 16) {
                messageEdit.setVisibility(View.GONE);
                function_button.setVisibility(View.GONE);
                chatItemHolder = new ChatItemTodoHolder(convertView);
                convertView.setTag(chatItemHolder);
            } else if (msgtype == 17) {
                messageEdit.setVisibility(View.GONE);
                function_button.setVisibility(View.GONE);
                chatItemHolder = new ChatItemMailHolder(convertView);
                convertView.setTag(chatItemHolder);
            } else if (msgtype == 34) {
                chatItemHolder = new ChatItemPlatformSingleHolder(convertView);
                convertView.setTag(chatItemHolder);
            } else if (msgtype == 35) {
                chatItemHolder = new ChatItemPlatformMultHolder(convertView);
                convertView.setTag(chatItemHolder);
            } else if (msgtype == 36
                    || msgtype == 37
                    || msgtype == 44
                    || msgtype == 45) {
                chatItemHolder = new ChatItemLinkHolder(convertView);
                convertView.setTag(chatItemHolder);
            } else if (msgtype == 20 || msgtype == 21) {
                chatItemHolder = new ChatItemRedPacketHolder(convertView);
                convertView.setTag(chatItemHolder);
            } else if (msgtype == 24 || msgtype == 25) {
                chatItemHolder = new ChatItemLocationHolder(convertView);
                convertView.setTag(chatItemHolder);
            } else if (msgtype == 28 || msgtype == 29) {
                chatItemHolder = new ChatItemAttachHolder(convertView);
                convertView.setTag(chatItemHolder);
            } else if (msgtype == 38) {
                chatItemHolder = new ChatItemOtherTextHolder(convertView);
                convertView.setTag(chatItemHolder);
            } else if (msgtype == 39) {
                chatItemHolder = new ChatItemOtherImageHolder(convertView);
                convertView.setTag(chatItemHolder);
            } else if (msgtype == 40) {
                chatItemHolder = new ChatItemOtherTextImageHolder(convertView);
                convertView.setTag(chatItemHolder);
            } else if (msgtype == 41 || msgtype == 23) {
                chatItemHolder = new ChatItemGroupAssistantHolder(convertView);
                convertView.setTag(chatItemHolder);
            } else if (msgtype == 33) {
                chatItemHolder = new ChatItemOtherNoticeHolder(convertView);
                convertView.setTag(chatItemHolder);
            } else if (msgtype == 42 || msgtype == 43) {
                chatItemHolder = new ChatItemPlatformSingleHolder(convertView);
                convertView.setTag(chatItemHolder);
            } else {
                chatItemNoticeHolder = new ChatItemNoticeHolder(convertView);
                convertView.setTag(chatItemNoticeHolder);
            }

        } else {
            // Notice-style types carry a ChatItemNoticeHolder in the tag and every other type a
            // ChatItemHolder subclass; a new notice-style id must be added here or the cast fails.
            if (msgtype == 11 || msgtype == 22 || msgtype == 12) {
                chatItemNoticeHolder = (ChatItemNoticeHolder) convertView.getTag();
            } else {
                chatItemHolder = (ChatItemHolder) convertView.getTag();
            }
        }
        ChatContentModel contentModel = getItem(position);

        // Red packet action rows show only the translated text and return early, skipping avatar,
        // name, date and status binding.
        if (msgtype == 22) {
            String resultContent = RedPacketConfig.translateAction(ECloudApp.i().getLoginInfo().getUserid(), contentModel.getContent());
            // An empty or null translation hides the notice line.
            if (TextUtils.isEmpty(resultContent)) {
                chatItemNoticeHolder.getTvChatNotice().setVisibility(View.GONE);
            } else {
                chatItemNoticeHolder.getTvChatNotice().setVisibility(View.VISIBLE);
                // Wrapping each 红包 in a font tag before Html.fromHtml colors that word in the
                // rendered notice.
                resultContent = resultContent.replaceAll("红包", "<font color=#EC524B>红包</font>");
                chatItemNoticeHolder.getTvChatNotice().setText(Html.fromHtml(resultContent));
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.red_packet_action_icon);
                // setCompoundDrawables draws a drawable only inside its bounds, so they are set to
                // its minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                chatItemNoticeHolder.getTvChatNotice().setCompoundDrawables(drawable, null, null, null);
            }
            // The date line is hidden for action notices.
            chatItemNoticeHolder.getTvChatDate().setVisibility(View.GONE);
            return convertView;
        } else if (msgtype == 12) {
            // Group check notice: the content is JSON with a check field, where 1 shows the
            // enabled text and any other number the disabled text. Content without that key leaves
            // the text view as it was, and invalid JSON is only logged.
            String resultContent = contentModel.getContent();
            if (TextUtils.isEmpty(resultContent)) {
                chatItemNoticeHolder.getTvChatNotice().setVisibility(View.GONE);
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(resultContent);
                    if (jsonObject.has("check"))  {
                        int groupCheckState = jsonObject.getInt("check");
                        chatItemNoticeHolder.getTvChatNotice().setVisibility(View.VISIBLE);
                        if(1 == groupCheckState) {
                            chatItemNoticeHolder.getTvChatNotice().setText(R.string.group_check_enable_tips);
                        } else {
                            chatItemNoticeHolder.getTvChatNotice().setText(R.string.group_check_disable_tips);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            chatItemNoticeHolder.getTvChatDate().setVisibility(View.GONE);
            return convertView;
        }

        if (msgtype != 22 && chatItemNoticeHolder != null && chatItemNoticeHolder.getTvChatNotice() != null) {
            chatItemNoticeHolder.getTvChatNotice().setCompoundDrawables(null, null, null, null);
        }
        // Every type outside this list gets avatar, name and date here; type 11 gets only its date
        // in the branch below, and the others listed get no shared binding.
        if (msgtype != 11
                && msgtype != 15
                && msgtype != 16
                && msgtype != 17
                && msgtype != 38
                && msgtype != 39
                && msgtype != 40
                && msgtype != 33) {
            showUserAlbum(contentModel, chatItemHolder, msgtype);
            // In normal mode the avatar opens a user detail page, your own for sent messages and
            // the sender's for received ones; a long press sends the sender's name as a reply.
            if (checkBoxState == 0) {
                chatItemHolder.getIvUserAlbum().setOnClickListener(v -> {
                    if (contentModel.getFromToFlag() == 2) {
                        LinkManager.getUserProxy().toUserDetail(getContext(), app.getLoginInfo().getUserid());
                    } else {
                        LinkManager.getUserProxy().toUserDetail(getContext(), contentModel.getUserid());
                    }
                });
                chatItemHolder.getIvUserAlbum().setOnLongClickListener(new AlbumOnLongClick(contentModel.getUserid()));
            } else if (checkBoxState == 1) {
                // In multi-select mode the avatar toggles the row's selection instead, and its
                // long press is removed.
                chatItemHolder.getIvUserAlbum().setOnClickListener(new moreClickListener(contentModel, position));
                // Cloud files with mount id 0 or -1 use the big-file layout, and their avatar gets
                // no selection click.
                if (msgtype == 28 || msgtype == 29) {
                    ChatCloudFileModel chatCloudFileModel = ChatCloudFile2Json.getCloudFileModel(contentModel.getContent());
                    if (chatCloudFileModel != null && (chatCloudFileModel.getMount_id() == 0 || chatCloudFileModel.getMount_id() == -1)) {
                        chatItemHolder.getIvUserAlbum().setOnClickListener(null);
                    }
                }
                chatItemHolder.getIvUserAlbum().setOnLongClickListener(null);
            }
            // Tagging the name view with the model lets the asynchronous lookup below check that
            // the row still shows this message before writing the name.
            chatItemHolder.getTvUserName().setTag(contentModel);
            // A missing name or the unknown-user placeholder string is replaced, first from local
            // organization data, then through a network lookup.
            if (!ValidUtils.isValid(contentModel.getUsername()) || mContext.getResources().getString(R.string.unkown_user).equals(contentModel.getUsername())) {
                String  employeeNmae = OrganizationDAO.getInstance().getEmployeeName( contentModel.getUserid());
                if(ValidUtils.isValid(employeeNmae))
                {
                    chatItemHolder.getTvUserName().setText("" + employeeNmae);
                } else {
                    final ChatItemHolder finalChatItemHolder = chatItemHolder;
                    // UserInfoRequest runs on an io thread and the name is applied on the main
                    // thread; the tag comparison drops results for rows ListView has since reused
                    // for another message.
                    Observable.<String>create(emitter -> UserInfoRequest.getUserInfo(String.valueOf(contentModel.getUserid()),
                            new UserInfoRequest.UserInforequestCallback() {
                                @Override
                                public void onUserInfoSuccess(String username) {
                                    emitter.onNext(username);
                                }
                            }))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(username -> {
                                if (ValidUtils.isValid(finalChatItemHolder) && finalChatItemHolder.getTvUserName().getTag() == contentModel) {
                                    finalChatItemHolder.getTvUserName().setText("" + username);
                                }
                            });
                }
            } else {
                chatItemHolder.getTvUserName().setText(contentModel.getUsername());
            }
            // Sent messages in chat types 1 and 2 show the sender name, chat type 0 hides it, and
            // other combinations keep the view's current visibility.
            if (!((chatType == 2 || chatType == 1) && contentModel.getFromToFlag() == 2)) {
                if (chatType == 0) {
                    chatItemHolder.getTvUserName().setVisibility(View.GONE);
                }
            } else {
                chatItemHolder.getTvUserName().setVisibility(View.VISIBLE);
            }
            // A time shows only when the chat date string is present; chattime is in seconds,
            // hence the multiplication by 1000.
            if (TextUtils.isEmpty(contentModel.getChatdate())) {
                chatItemHolder.getTvChatDate().setVisibility(View.GONE);
            } else {
                chatItemHolder.getTvChatDate().setVisibility(View.VISIBLE);
                Date ddate = new Date(contentModel.getChattime() * 1000L);
                chatItemHolder.getTvChatDate().setText(" " + TimeUtil.getTimeStringFromBmob(ddate) + " ");
            }
        } else if (msgtype == 11) {
            if (TextUtils.isEmpty(contentModel.getChatdate())) {
                chatItemNoticeHolder.getTvChatDate().setVisibility(View.GONE);
            } else {
                chatItemNoticeHolder.getTvChatDate().setVisibility(View.VISIBLE);
                Date date = new Date(contentModel.getChattime() * 1000L);
                chatItemNoticeHolder.getTvChatDate().setText(" " + TimeUtil.getTimeStringFromBmob(date) + " ");
            }
        }
        // Send status belongs to sent-side rows only. Both indicators start hidden; sendflag 1 or
        // 4 then shows the spinner (except on plain text, type 1), and 2 shows the failure icon
        // that opens the resend dialog.
        if (msgtype == 1
                || msgtype == 3
                || msgtype == 5
                || msgtype == 7
                || msgtype == 9
                || msgtype == 13
                || msgtype == 21
                || msgtype == 24
                || msgtype == 28
                || msgtype == 36
                || msgtype == 44) {
            // 发送状态
            chatItemHolder.getSendProgress().setVisibility(View.GONE);
            chatItemHolder.getIvSendStatus().setVisibility(View.GONE);
            // Sendflag 4 is what getView sets just before starting an upload, so it shows the same
            // spinner as 1.
            if (contentModel.getSendflag() == 1 || contentModel.getSendflag() == 4) {
                if (msgtype == 1) {
                    LogHelper.test("msgtype == 1&& contentModel.getSendflag() == ConstantModel.SendFlag.UPLOADING");
                    chatItemHolder.getSendProgress().setVisibility(View.GONE);
                } else {
                    LogHelper.test("chatItemHolder.getSendProgress().setVisibility(View.VISIBLE)");
                    chatItemHolder.getSendProgress().setVisibility(View.VISIBLE);
                }
            } else if (contentModel.getSendflag() == 2) {

                chatItemHolder.getIvSendStatus().setVisibility(View.VISIBLE);
                chatItemHolder.getIvSendStatus().setOnClickListener(new ResendMsgListener(contentModel));

            }
        }

        // Text notice: content longer than 30 characters shows its first 30 and a more marker, and
        // the cell opens the full text in OtherTextContentActivity; a 45-character notice shows
        // characters 0 to 29.
        if (msgtype == 38) {
            ChatItemOtherTextHolder chatItemOtherTextHolder = (ChatItemOtherTextHolder) chatItemHolder;
            final NoticeOtherModel model = NoticeConfig.fromJson(contentModel.getContent());
            if (model.getContent().length()>30){
                chatItemOtherTextHolder.getContent().setText(model.getContent().substring(0,30));
                chatItemOtherTextHolder.getGetMoreData().setVisibility(View.VISIBLE);
                chatItemOtherTextHolder.getFlayoutChatContentCell().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(ECloudApp.i(), OtherTextContentActivity.class);
                        intent.putExtra("content",model.getContent());
                        mContext.startActivity(intent);
                    }
                });
            }else {
                chatItemOtherTextHolder.getGetMoreData().setVisibility(View.GONE);
                chatItemOtherTextHolder.getContent().setText(model.getContent());
            }
            Date date = new Date(contentModel.getChattime() * 1000L);
            chatItemOtherTextHolder.getTvChatDate().setText(" " + TimeUtil.getTimeStringFromBmob(date) + " ");


        } else if (msgtype == 39) {
            // Image notice: the thumbnail URL loads with GlideRoundTransform(mContext, 3) and a
            // light gray placeholder.
            ChatItemOtherImageHolder chatItemOtherImageHolder = (ChatItemOtherImageHolder) chatItemHolder;
            final NoticeOtherModel model = NoticeConfig.fromJson(contentModel.getContent());
            Glide.with(mContext)
                    .load(model.getThumbnailUrl())
                    .bitmapTransform(new GlideRoundTransform(mContext, 3))
                    .placeholder(new ColorDrawable(0xffe9e9e9))
                    .into(chatItemOtherImageHolder.getmThumbnailurl());
            Date date = new Date(contentModel.getChattime() * 1000L);
            chatItemOtherImageHolder.getTvChatDate().setText(" " + TimeUtil.getTimeStringFromBmob(date) + " ");
        } else if (msgtype == 40) {
            // Text-and-image notice: title, summary and thumbnail, with a tap opening the notice's
            // appurl in BrowserActivity.
            ChatItemOtherTextImageHolder chatItemOtherTextImageHolder = (ChatItemOtherTextImageHolder) chatItemHolder;
            final NoticeOtherModel model = NoticeConfig.fromJson(contentModel.getContent());
            chatItemOtherTextImageHolder.getSummary().setText(model.getSummary());
            chatItemOtherTextImageHolder.getTitle().setText(model.getTitle());
            Glide.with(mContext)
                    .load(model.getThumbnailUrl())
                    .bitmapTransform(new GlideRoundTransform(mContext, 3))
                    .placeholder(new ColorDrawable(0xffe9e9e9))
                    .into(chatItemOtherTextImageHolder.getmThumbnailurl());
            Date date = new Date(contentModel.getChattime() * 1000L);
            chatItemOtherTextImageHolder.getTvChatDate().setText(" " + TimeUtil.getTimeStringFromBmob(date) + " ");
            chatItemOtherTextImageHolder.getLlayoutChatContentCell().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(ECloudApp.i(), BrowserActivity.class);
                    intent.putExtra("url", model.getAppurl());
                    intent.putExtra("db_token_name", "not empty");
                    intent.putExtra("db_token", "not empty");
                    intent.putExtra("db_domain", "not empty");
                    mContext.startActivity(intent);
                }
            });
        }

        if (msgtype == 26
                || msgtype == 27
                || msgtype == 32
                || msgtype == 31) {
            // nothing to bind for these types
        } else if (msgtype == 1 || msgtype == 2) {//文本类型
            // Plain text bubbles. msgType 50 replaces the bubble with the content in the revoke
            // line, on the side given by fromToFlag, and hides the checkbox; other messages
            // restore both bubble containers, render the text and attach the listeners for the
            // current mode.
            ChatItemTextHolder chatItemTextHolder = (ChatItemTextHolder) chatItemHolder;
            if (contentModel.getMsgType() != 50) {
                // setItemCheckBoxState both shows and hides: it makes the box visible in
                // multi-select and gone in normal mode.
                setItemCheckBoxState(chatItemTextHolder.getmCheckBox(), position);
            } else if (chatItemTextHolder.getmCheckBox() != null) {
                chatItemTextHolder.getmCheckBox().setVisibility(View.GONE);
            }
            boolean isAutoSendHttp = false;
            if (msgtype == 2) {
                chatItemTextHolder.getIvReceipt().setVisibility(View.GONE);
            }
            if (contentModel.getMsgType() != 50) {
                if (chatItemTextHolder.getChatitemly() != null) {
                    chatItemTextHolder.getChatitemly().setVisibility(View.VISIBLE);
                }
                if (chatItemTextHolder.getChatitemrl() != null) {
                    chatItemTextHolder.getChatitemrl().setVisibility(View.VISIBLE);
                }
                chatItemTextHolder.getTvChatRevoke().setVisibility(View.GONE);
                showTextMessage(contentModel, chatItemTextHolder.getTvChatContent(), isAutoSendHttp);
                checkSelectItem(chatItemTextHolder, contentModel, position);
                // Normal mode wires tap, long press and double-tap detection on the text;
                // multi-select removes long press and makes every part of the row toggle
                // selection.
                if (checkBoxState == 0) {
                    chatItemTextHolder.getChatContentCell().setOnClickListener(new ChatCellClickListener(contentModel));
                    chatItemTextHolder.getChatContentCell().setOnLongClickListener(new ChatCellLongClickListener(contentModel, position));
                    chatItemTextHolder.getTvChatContent().setOnLongClickListener(new ChatCellLongClickListener(contentModel, position));
                    chatItemTextHolder.getTvChatContent().setOnTouchListener(new ChatCellOnTouchListener(contentModel,position));
                } else if (checkBoxState == 1) {
                    chatItemTextHolder.getChatContentCell().setOnLongClickListener(null);
                    chatItemTextHolder.getTvChatContent().setOnLongClickListener(null);
                    chatItemTextHolder.getmCheckBox().setOnClickListener(new moreClickListener(contentModel,position));
                    chatItemTextHolder.getChatContentCell().setOnClickListener(new moreClickListener(contentModel,position));
                    chatItemTextHolder.getTvChatContent().setOnClickListener(new moreClickListener(contentModel,position));
                }
            } else {
                if (chatItemTextHolder.getmCheckBox() != null) {
                    chatItemTextHolder.getmCheckBox().setVisibility(View.GONE);
                }
                if (contentModel.getFromToFlag() == 1) {
                    chatItemTextHolder.getChatitemly().setVisibility(View.GONE);
                    chatItemTextHolder.getTvChatRevoke().setText(contentModel.getContent());
                    chatItemTextHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
                } else if (contentModel.getFromToFlag() == 2) {
                    chatItemTextHolder.getChatitemrl().setVisibility(View.GONE);
                    chatItemTextHolder.getTvChatRevoke().setText(contentModel.getContent());
                    chatItemTextHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
                }
            }

        } else if (msgtype == 9 || msgtype == 10) {//长文本类型
            // Long text is carried as a file. A sent item still at sendflag 1 is uploaded with
            // file type 2 when it has no URL yet, or handed to fileMessageSend when it already has
            // one; a received item at sendflag 100 shows the retry icon.
            ChatItemTextHolder chatItemTextHolder = (ChatItemTextHolder) chatItemHolder;
            // The spinner starts hidden and is shown only when a download is queued below.
            chatItemTextHolder.getIvloadingBar().setVisibility(View.GONE);
            if (contentModel.getMsgType() != 50) {
                setItemCheckBoxState(chatItemTextHolder.getmCheckBox(), position);
            } else if (chatItemTextHolder.getmCheckBox() != null) {
                chatItemTextHolder.getmCheckBox().setVisibility(View.GONE);
            }
            boolean isAutoSendHttp = false;
            if (msgtype == 9) {
                // 发送状态
                if (contentModel.getSendflag() == 1) {
                    if (TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
                        // Moving to 4 before the upload starts means the next bind of this row
                        // does not start a second upload, since uploads begin only at sendflag 1.
                        contentModel.setSendflag(4);
                        Uploader uploader = new Uploader(contentModel, 2);
                        uploader.upload();
                    } else {
                        if (contentModel.getMsgType() == 50) {
                            contentModel.setMsgType(0);
                        }
                        messageSend.fileMessageSend(contentModel);
                    }
                }
            } else if (msgtype == 10) {
                chatItemTextHolder.getIvReceipt().setVisibility(View.GONE);
                chatItemTextHolder.getIvDownloadStatus().setVisibility(View.GONE);
                if (contentModel.getSendflag() == 100) {
                    chatItemTextHolder.getIvDownloadStatus().setVisibility(View.VISIBLE);
                    chatItemTextHolder.getIvDownloadStatus().setOnClickListener(new ReLoadMsgListener(contentModel));
                }
            }
            chatItemTextHolder.getTvChatContent().setText("");
            // With no local copy but a server URL, the text is fetched: the current content shows
            // if the server file is still valid, otherwise an expiry message, and a download is
            // queued unless an earlier one failed (sendflag 100).
            if (TextUtils.isEmpty(contentModel.getAttachment())
                    && !TextUtils.isEmpty(contentModel.getAttachmentUrl())) {// 长消息文件需要下载
                if (ChatContentDownLoad.isFileValidInServer(contentModel.getAttachmentUrl())) {
                    showLongTextMessage(contentModel, chatItemTextHolder.getTvChatContent(), isAutoSendHttp);
                }else{
                    chatItemTextHolder.getTvChatContent().setText("长消息文件已过期!");
                }
                if (contentModel.getSendflag() != 100) {
                    chatItemTextHolder.getIvloadingBar().setVisibility(View.VISIBLE);
                    downloadChatContent(contentModel);
                }
            } else {
                showLongTextMessage(contentModel, chatItemTextHolder.getTvChatContent(), isAutoSendHttp);
            }

            // Revoke handling runs after rendering, so for msgType 50 the revoke line replaces the
            // bubble; otherwise the bubble is shown and the revoke line hidden.
            if (contentModel.getMsgType() == 50) {
                if (contentModel.getFromToFlag() == 1) {

                    chatItemTextHolder.getChatitemly().setVisibility(View.GONE);
                    chatItemTextHolder.getTvChatRevoke().setText(contentModel.getContent());
                    LogHelper.test("contentModel.getContent()");
                    chatItemTextHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
                } else if (contentModel.getFromToFlag() == 2) {
                    chatItemTextHolder.getChatitemrl().setVisibility(View.GONE);
                    chatItemTextHolder.getIvSendStatus().setVisibility(View.GONE);
                    chatItemTextHolder.getTvChatRevoke().setText(contentModel.getContent());
                    chatItemTextHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
                }
            } else {
                if (contentModel.getFromToFlag() == 1) {
                    chatItemTextHolder.getChatitemly().setVisibility(View.VISIBLE);
                    chatItemTextHolder.getTvChatRevoke().setVisibility(View.GONE);
                } else if (contentModel.getFromToFlag() == 2) {
                    chatItemTextHolder.getChatitemrl().setVisibility(View.VISIBLE);
                    chatItemTextHolder.getTvChatRevoke().setVisibility(View.GONE);
                }
            }
            checkSelectItem(chatItemTextHolder, contentModel, position);
            if (checkBoxState == 0) {
                chatItemTextHolder.getChatContentCell().setOnClickListener(new ChatCellClickListener(contentModel));
                chatItemTextHolder.getChatContentCell().setOnLongClickListener(new ChatCellLongClickListener(contentModel, position));
                chatItemTextHolder.getTvChatContent().setOnLongClickListener(new ChatCellLongClickListener(contentModel, position));
                chatItemTextHolder.getTvChatContent().setOnTouchListener(new ChatCellOnTouchListener(contentModel,position));
            }else  if (checkBoxState == 1){
                chatItemTextHolder.getmCheckBox().setOnClickListener(new moreClickListener(contentModel,position));
                chatItemTextHolder.getChatContentCell().setOnClickListener(new moreClickListener(contentModel,position));
                chatItemTextHolder.getTvChatContent().setOnClickListener(new moreClickListener(contentModel,position));
            }

        } else if (msgtype == 3 || msgtype == 4) {//图片类型
            // Image rows. Sent images at sendflag 1 upload or go straight to fileMessageSend; a
            // missing local file with a known URL shows the default icon and queues a download;
            // otherwise the cached or decoded bitmap is shown.
            ChatItemImageHolder chatItemImageHolder = (ChatItemImageHolder) chatItemHolder;
            chatItemImageHolder.getIvloadingBar().setVisibility(View.GONE);
            if (contentModel.getMsgType() != 50) {
                setItemCheckBoxState(chatItemImageHolder.getCheckBoxImage(), position);
            } else if (chatItemImageHolder.getCheckBoxImage() != null) {
                chatItemImageHolder.getCheckBoxImage().setVisibility(View.GONE);
            }
            if (contentModel.getMsgType() != 50) {
                if (msgtype == 3) {
                    chatItemImageHolder.getIvImageTrans().setVisibility(View.GONE);
                    chatItemImageHolder.getTvImageProgress().setVisibility(View.GONE);
                    // Same upload-or-send rule as long text, but images upload with file type 0.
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
                    chatItemImageHolder.getIvDownloadStatus().setVisibility(View.GONE);
                    if (contentModel.getSendflag() == 100) {
                        chatItemImageHolder.getIvDownloadStatus().setVisibility(View.VISIBLE);
                        chatItemImageHolder.getIvDownloadStatus().setOnClickListener(new ReLoadMsgListener(contentModel));
                    }
                }

                if (TextUtils.isEmpty(contentModel.getAttachment())
                        && !TextUtils.isEmpty(contentModel.getAttachmentUrl())) {

                    chatItemImageHolder.getIvImageIco().setImageResource(R.drawable.default_image_icon);
                    contentModel.setIsthumbnail(1);
                    if (contentModel.getSendflag() != 100) {
                        chatItemImageHolder.getIvloadingBar().setVisibility(View.VISIBLE);
                        downloadChatContent(contentModel);
                    }
                } else {// 正常显示图片
                    showImageMessage(contentModel, chatItemImageHolder);
                }
                checkSelectItem(chatItemImageHolder, contentModel, position);
                if (checkBoxState == 0) {
                    chatItemImageHolder.getChatContentCell().setOnClickListener(new ChatCellClickListener(contentModel));
                    chatItemImageHolder.getChatContentCell().setOnLongClickListener(new ChatCellLongClickListener(contentModel, position));
                } else if (checkBoxState == 1) {
                    chatItemImageHolder.getChatContentCell().setOnClickListener(new moreClickListener(contentModel, position));
                    chatItemImageHolder.getCheckBoxImage().setOnClickListener(new moreClickListener(contentModel, position));
                }
                if (chatItemImageHolder.getChatitemly() != null) {
                    chatItemImageHolder.getChatitemly().setVisibility(View.VISIBLE);
                }
                if (chatItemImageHolder.getChatitemrl() != null) {
                    chatItemImageHolder.getChatitemrl().setVisibility(View.VISIBLE);
                }
                if (chatItemImageHolder.getTvChatRevoke() != null) {
                    chatItemImageHolder.getTvChatRevoke().setVisibility(View.GONE);
                }
            } else {
                if (contentModel.getFromToFlag() == 1) {
                    chatItemImageHolder.getChatitemly().setVisibility(View.GONE);
                    chatItemImageHolder.getTvChatRevoke().setText(contentModel.getContent());
                    chatItemImageHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
                } else if (contentModel.getFromToFlag() == 2) {
                    chatItemImageHolder.getChatitemrl().setVisibility(View.GONE);
                    chatItemImageHolder.getTvChatRevoke().setText(contentModel.getContent());
                    chatItemImageHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
                }
            }

        } else if (msgtype == 13 || msgtype == 14) { //视频类型
            // Video rows follow the image pattern: file type 2 for upload, showVideoImage for the
            // first-frame preview, and a click listener that also receives the holder.
            ChatItemVideoHolder chatItemVideoHolder = (ChatItemVideoHolder) chatItemHolder;
            chatItemVideoHolder.getIvloadingBar().setVisibility(View.GONE);
            LogHelper.test("contentModel.getMsgType()==========>>>" + contentModel.getMsgType());
            LogHelper.test("contentModel.getMsgType()　msgtype ==========>>>" + msgtype);
            if (contentModel.getMsgType() != 50) {
                setItemCheckBoxState(chatItemVideoHolder.getCheckBoxVideo(), position);
            } else if (chatItemVideoHolder.getCheckBoxVideo() != null) {
                chatItemVideoHolder.getCheckBoxVideo().setVisibility(View.GONE);
            }
            if (contentModel.getMsgType() != 50) {
                if (msgtype == 13) {
                    chatItemVideoHolder.getIvImageTrans().setVisibility(View.GONE);
                    chatItemVideoHolder.getTvImageProgress().setVisibility(View.GONE);

                    if (contentModel.getSendflag() == 1) {
                        if (TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
                            contentModel.setSendflag(4);
                            Uploader uploader = new Uploader(contentModel, 2);
                            uploader.upload();
                        } else {
                            messageSend.fileMessageSend(contentModel);
                        }
                    }
                } else if (msgtype == 14) {
                    chatItemVideoHolder.getIvDownloadStatus().setVisibility(View.GONE);
                    if (contentModel.getSendflag() == 100) {
                        chatItemVideoHolder.getIvDownloadStatus().setVisibility(View.VISIBLE);
                        chatItemVideoHolder.getIvDownloadStatus().setOnClickListener(new ReLoadMsgListener(contentModel));
                    }
                }
                if (TextUtils.isEmpty(contentModel.getAttachment())
                        && !TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
                    LogHelper.test("shipin------------" + contentModel.getAttachment());
                    LogHelper.test("shipin------------" + contentModel.getAttachmentUrl());
                    if (contentModel.getSendflag() != 100) {
                        chatItemVideoHolder.getIvloadingBar().setVisibility(View.VISIBLE);
                        downloadChatContent(contentModel);
                    }
                } else {// 正常显示图片

                    LogHelper.test("shipin------------" + contentModel.getAttachment());

                    showVideoImage(contentModel, chatItemVideoHolder);
                }
                checkSelectItem(chatItemVideoHolder, contentModel, position);
                if (checkBoxState == 0) {
                    chatItemVideoHolder.getChatContentCell().setOnClickListener(new ChatCellClickListener(contentModel, chatItemVideoHolder));

                    chatItemVideoHolder.getChatContentCell().setOnLongClickListener(new ChatCellLongClickListener(contentModel, position));

                } else if (checkBoxState == 1) {
                    chatItemVideoHolder.getChatContentCell().setOnClickListener(new moreClickListener(contentModel, position));
                    chatItemVideoHolder.getCheckBoxVideo().setOnClickListener(new moreClickListener(contentModel, position));
                }
                if (chatItemVideoHolder.getChatitemly() != null) {
                    chatItemVideoHolder.getChatitemly().setVisibility(View.VISIBLE);
                }
                if (chatItemVideoHolder.getChatitemrl() != null) {
                    chatItemVideoHolder.getChatitemrl().setVisibility(View.VISIBLE);
                }
                if (chatItemVideoHolder.getTvChatRevoke() != null) {
                    chatItemVideoHolder.getTvChatRevoke().setVisibility(View.GONE);
                }
            } else {
                if (chatItemVideoHolder.getCheckBoxVideo()!=null){
                    chatItemVideoHolder.getCheckBoxVideo().setVisibility(View.GONE);
                }
                if (contentModel.getFromToFlag() == 1) {
                    chatItemVideoHolder.getChatitemly().setVisibility(View.GONE);
                    chatItemVideoHolder.getTvChatRevoke().setText(contentModel.getContent());
                    chatItemVideoHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
                } else if (contentModel.getFromToFlag() == 2) {
                    chatItemVideoHolder.getChatitemrl().setVisibility(View.GONE);
                    chatItemVideoHolder.getTvChatRevoke().setText(contentModel.getContent());
                    chatItemVideoHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
                }
            }

        } else if (msgtype == 5 || msgtype == 6) { //语音类型
            // Voice rows: the length label, bubble padding, upload or download, unheard marker and
            // playback click.
            ChatItemVoiceHolder chatItemVoiceHolder = (ChatItemVoiceHolder) chatItemHolder;
            // The attachment size is shown followed by a double quote mark, e.g. 12".
            chatItemVoiceHolder.getTvVoiceSize().setText(contentModel.getAttachmentSize() + "\"");
            if (contentModel.getMsgType() != 50) {
                setItemCheckBoxState(chatItemVoiceHolder.getCheckBoxVoice(), position);
            } else if (chatItemVoiceHolder.getCheckBoxVoice() != null) {
                chatItemVoiceHolder.getCheckBoxVoice().setVisibility(View.GONE);
            }
            // the padding grows with the voice length, with a minimum
            TextView voiceSize = chatItemVoiceHolder.getTvVoiceSize();
            if (contentModel.getMsgType() != 50) {
                if (msgtype == 5) {
                    // Bubble width grows linearly: padding is attachmentSize times destination_3,
                    // with destination_30 as the floor, so n units of size give n times
                    // destination_3 once that exceeds the floor. Sent clips pad on the right,
                    // received ones on the left.
                    int width = (int) (contentModel.getAttachmentSize() * getContext().getResources().getDimension(R.dimen.destination_3));
                    if (width > getContext().getResources().getDimension(R.dimen.destination_30)) {
                        voiceSize.setPadding(voiceSize.getPaddingLeft(), voiceSize.getPaddingTop(), width, voiceSize.getPaddingBottom());
                    } else {
                        int minFlag = (int) getContext().getResources().getDimension(R.dimen.destination_30);
                        voiceSize.setPadding(voiceSize.getPaddingLeft(), voiceSize.getPaddingTop(), minFlag, voiceSize.getPaddingBottom());
                    }

                    if (contentModel.getSendflag() == 1) {
                        if (TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
                            contentModel.setSendflag(4);
                            Uploader uploader = new Uploader(contentModel, 2);
                            uploader.upload();
                        } else {
                            messageSend.fileMessageSend(contentModel);
                        }
                    }
                    // Sent voice notes can also be missing locally; they download like received
                    // ones when a URL exists and no earlier download failed.
                    if (contentModel.getSendflag() != 100
                            && TextUtils.isEmpty(contentModel.getAttachment())
                            && !TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
                        downloadChatContent(contentModel);
                    }
                } else if (msgtype == 6) {
                    chatItemVoiceHolder.getIvDownloadStatus().setVisibility(View.GONE);
                    chatItemVoiceHolder.getIvloadingBar().setVisibility(View.GONE);
                    int width = (int) (contentModel.getAttachmentSize() * getContext().getResources().getDimension(R.dimen.destination_3));
                    if (width > getContext().getResources().getDimension(R.dimen.destination_30)) {
                        voiceSize.setPadding(width, voiceSize.getPaddingTop(), voiceSize.getPaddingRight(), voiceSize.getPaddingBottom());
                    } else {
                        int minFlag = (int) getContext().getResources().getDimension(R.dimen.destination_30);
                        voiceSize.setPadding(minFlag, voiceSize.getPaddingTop(), voiceSize.getPaddingRight(), voiceSize.getPaddingBottom());
                    }
                    // A failed download (100) shows the retry icon and hides the unheard dot;
                    // otherwise the dot shows until listenflag is 1.
                    if (contentModel.getSendflag() == 100) {
                        chatItemVoiceHolder.getIvDownloadStatus().setVisibility(View.VISIBLE);
                        chatItemVoiceHolder.getIvNewFlag().setVisibility(View.GONE);
                        chatItemVoiceHolder.getIvDownloadStatus().setOnClickListener(new ReLoadMsgListener(contentModel));
                    } else {
                        int listenflag = contentModel.getListenflag();
                        chatItemVoiceHolder.getIvNewFlag().setVisibility(listenflag == 1 ? View.GONE : View.VISIBLE);
                    }

                    if (contentModel.getSendflag() != 100
                            && TextUtils.isEmpty(contentModel.getAttachment())
                            && !TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
                        chatItemVoiceHolder.getIvloadingBar().setVisibility(View.VISIBLE);
                        downloadChatContent(contentModel);
                    }
                }
                // Playback is wired only when the file is local; otherwise the click is cleared
                // and DownloaderHandler attaches VoiceClick when the download completes.
                if (checkBoxState == 0) {
                    if (!TextUtils.isEmpty(contentModel.getAttachment())) {
                        chatItemVoiceHolder.getVoiceLayout().setOnClickListener(new VoiceClick(contentModel));
                    } else {
                        chatItemVoiceHolder.getVoiceLayout().setOnClickListener(null);
                    }
                }
                checkSelectItem(chatItemVoiceHolder, contentModel, position);
                if (checkBoxState == 0) {
                    chatItemVoiceHolder.getVoiceLayout().setOnLongClickListener(new ChatVoiceCellLongClickListener(contentModel, position));
                } else if (checkBoxState == 1) {
                    chatItemVoiceHolder.getVoiceLayout().setOnClickListener(new moreClickListener(contentModel, position));
                    chatItemVoiceHolder.getCheckBoxVoice().setOnClickListener(new moreClickListener(contentModel, position));
                }
                if (chatItemVoiceHolder.getChatitemly() != null) {
                    chatItemVoiceHolder.getChatitemly().setVisibility(View.VISIBLE);
                }
                if (chatItemVoiceHolder.getChatitemrl() != null) {
                    chatItemVoiceHolder.getChatitemrl().setVisibility(View.VISIBLE);
                }
                if (chatItemVoiceHolder.getTvChatRevoke() != null) {
                    chatItemVoiceHolder.getTvChatRevoke().setVisibility(View.GONE);
                }
            } else {
                if (chatItemVoiceHolder.getCheckBoxVoice()!=null){
                    chatItemVoiceHolder.getCheckBoxVoice().setVisibility(View.GONE);
                }
                if (contentModel.getFromToFlag() == 1) {
                    chatItemVoiceHolder.getChatitemly().setVisibility(View.GONE);
                    chatItemVoiceHolder.getTvChatRevoke().setText(contentModel.getContent());
                    chatItemVoiceHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
                } else if (contentModel.getFromToFlag() == 2) {
                    chatItemVoiceHolder.getChatitemrl().setVisibility(View.GONE);
                    chatItemVoiceHolder.getTvChatRevoke().setText(contentModel.getContent());
                    chatItemVoiceHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
                }
            }

        } else if (msgtype == 7 || msgtype == 8) {// 文件类型
            // File attachments. Sent files at sendflag 1 go to Uploader with file type 2; the
            // shared downloading list drives the progress bar, and a stored download status of 2
            // shows the re-download icon.
            attachHolder = (ChatItemAttachHolder) chatItemHolder;
            attachHolder.getCloudFlag().setVisibility(View.GONE);
            if (contentModel.getMsgType() != 50) {
                setItemCheckBoxState(attachHolder.getCheckBoxAttach(), position);
            } else if (attachHolder.getCheckBoxAttach() != null) {
                attachHolder.getCheckBoxAttach().setVisibility(View.GONE);
            }
            if (contentModel.getMsgType() != 50) {
                if (msgtype == 7) {
                    if (contentModel.getSendflag() == 1) {
                        contentModel.setSendflag(4);
                        Uploader uploader = new Uploader(contentModel, 2);
                        uploader.upload();
                    }
                    attachHolder.getTvAttachmentProgress().setVisibility(View.GONE);
                }
                // 正在下载
                if (fileDownLoadCache.contains("" + contentModel.getMsgid())) {
                    attachHolder.getProgress().setVisibility(View.VISIBLE);
                } else {
                    attachHolder.getProgress().setVisibility(View.GONE);
                }
                if (chatDao.getFileDownloadStatus("" + contentModel.getMsgid()) == 2) { // 下载失败
                    attachHolder.getIvFileDowloadStatus().setVisibility(View.VISIBLE);
                    attachHolder.getIvFileDowloadStatus().setImageResource(R.drawable.re_download_btn);
                } else {
                    attachHolder.getIvFileDowloadStatus().setVisibility(View.GONE);
                }

                String attachmentName = contentModel.getAttachmentName();// 文件名显示
                // ImageUtil.getFileIcon picks the icon from the file name.
                attachHolder.getIvAttachmentIco().setImageResource(ImageUtil.getFileIcon(attachmentName, app));

                DecimalFormat df = new DecimalFormat("#.00");
                // Size shows in KB below 1024 KB and in MB above it, two decimals each. Because
                // "#.00" prints 0.5 as ".50", a leading 0 is added below 1 KB: 512 bytes gives
                // 0.50KB, 2097152 bytes gives 2.00MB, 10240 bytes gives 10.00KB.
                float interger = (Float.valueOf(contentModel.getAttachmentSize())) / 1024;// 小于1M的单位为KB，大于1M为M
                attachHolder.getTvAttachmentDesc().setText(attachmentName);
                if (interger > 1024) {
                    attachHolder.getTvAttachmentSize().setText(df.format(interger / 1024) + "MB");
                } else if (interger < 1) {

                    attachHolder.getTvAttachmentSize().setText("0" + df.format(interger) + "KB");
                } else {
                    attachHolder.getTvAttachmentSize().setText(df.format(interger) + "KB");
                }
                // A non-empty attachment path means the file is on the device, so the label offers
                // to open it rather than download it.
                if (contentModel.getAttachment() != null && !TextUtils.isEmpty(contentModel.getAttachment())) {// 文件已下载
                    attachHolder.getTvAttachmentProgress().setText(R.string.check_file);
                } else {
                    attachHolder.getTvAttachmentProgress().setText(R.string.chat_content_file_undown);
                }
                attachHolder.getIvFileDowloadStatus().setOnClickListener(new AttachmentStatusClick(contentModel));
                checkSelectItem(attachHolder, contentModel, position);
                if (checkBoxState == 0) {
                    attachHolder.getChatContentCell().setOnClickListener(new AttachmentClick(contentModel, null));
                    attachHolder.getChatContentCell().setOnLongClickListener(new ChatFileCellLongClickListener(contentModel, position));
                } else if (checkBoxState == 1) {
                    attachHolder.getChatContentCell().setOnClickListener(new moreClickListener(contentModel, position));
                    attachHolder.getCheckBoxAttach().setOnClickListener(new moreClickListener(contentModel, position));
                }
                if (attachHolder.getChatitemly() != null) {
                    attachHolder.getChatitemly().setVisibility(View.VISIBLE);
                }
                if (attachHolder.getChatitemrl() != null) {
                    attachHolder.getChatitemrl().setVisibility(View.VISIBLE);
                }
                if (attachHolder.getTvChatRevoke() != null) {
                    attachHolder.getTvChatRevoke().setVisibility(View.GONE);
                }
            } else {
                if (attachHolder.getCheckBoxAttach()!=null){
                    attachHolder.getCheckBoxAttach().setVisibility(View.GONE);
                }
                if (contentModel.getFromToFlag() == 1) {
                    attachHolder.getChatitemly().setVisibility(View.GONE);
                    attachHolder.getTvChatRevoke().setText(contentModel.getContent());
                    attachHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
                } else if (contentModel.getFromToFlag() == 2) {
                    attachHolder.getChatitemrl().setVisibility(View.GONE);
                    attachHolder.getTvChatRevoke().setText(contentModel.getContent());
                    attachHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
                }
            }

        } else if (msgtype == 11) {
            // Group notice: hidden when the text contains the sender name followed by the
            // invite_group_name string, otherwise rendered as HTML. The rename link applies when
            // the current user created this group, the group's creation time equals this message's
            // time, and the notice is not itself a rename.
            if (!contentModel.getContent().contains(contentModel.getUsername().toString() + mContext.getResources().getString(R.string.invite_group_name))) {
                chatItemNoticeHolder.getTvChatNotice().setVisibility(View.VISIBLE);
                chatItemNoticeHolder.getTvChatNotice().setText(Html.fromHtml(contentModel.getContent()));
                int userid = ECloudApp.i().getLoginInfo().getUserid();
                ChatModel chatModel = ChatDAO.getInstance().loadChat(userid, contentModel.getChatid());
                if (chatModel != null
                        && chatModel.getCreateTime() == contentModel.getChattime()
                        && chatModel.getCreatorid() == userid
                        && !contentModel.getContent().contains(mContext.getResources().getString(R.string.change_group_name).toString())) {
                    // Only the first qualifying bind in this adapter's life turns the link
                    // visible, since temp stays false afterwards; every qualifying row still gets
                    // the click that opens ChatUpdataActivity.
                    if (temp) {
                        temp = false;
                        chatItemNoticeHolder.getRlChangeName().setVisibility(View.VISIBLE);
                    }
                    chatItemNoticeHolder.getRlChangeName().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Intent intent = new Intent(mContext, ChatUpdataActivity.class);
                            intent.putExtra("groupid", contentModel.getChatid());
                            intent.putExtra("subject", chatModel.getSubject());
                            mContext.startActivity(intent);
                        }
                    });
                } else {
                    chatItemNoticeHolder.getRlChangeName().setVisibility(View.GONE);
                }
            } else {
                chatItemNoticeHolder.getTvChatNotice().setVisibility(View.GONE);
            }

        } else if (msgtype == 15) { // 邮件
            // Mail item parsed from JSON. apptype and subtype are read and discarded, so a missing
            // key throws and the catch leaves the row unbound; the time shown is the message's
            // chattime rather than the JSON sendtime.
            try {
                ChatItemMailHolder chatItemMailHolder = (ChatItemMailHolder)chatItemHolder;
                String mailString = contentModel.getContent();
                JSONObject jo = new JSONObject(mailString);
                jo.getInt("apptype");
                jo.getString("subtype");
                String title = jo.getString("title");
                String content = jo.getString("content");
                String url = jo.getString("url");
                String sendName = jo.getString("sender");
                long val = jo.getInt("sendtime") * 1000L;
                long sendTime = contentModel.getChattime() * 1000L;
                chatItemMailHolder.getTvChatTime().setText(sdf.format(new Date(sendTime)));
                chatItemMailHolder.getTvContent().setText(content);
                chatItemMailHolder.getTvSendName().setText(sendName);
                chatItemMailHolder.getTvSubject().setText(title);
                chatItemMailHolder.getNoticeDetailLyout().setOnClickListener(new MailClickListener(url, position));
                this.notifyItemDataChanged(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (msgtype == 17) {
            // Schedule item: title goes in the sender slot, location in the content slot, and the
            // start time, given in seconds, in the subject slot after 开始时间.
            try {
                ChatItemMailHolder chatItemMailHolder = (ChatItemMailHolder)chatItemHolder;

                final String mailString = contentModel.getContent();
                final JSONObject jo = new JSONObject(mailString);
                String title = jo.getString("title");
                String place_string = jo.getString("location");
                long s_times = jo.getInt("starttime") * 1000L;

                long sendTime = contentModel.getChattime() * 1000L;
                chatItemMailHolder.getTvChatTime().setText(sdf.format(new Date(sendTime)));
                chatItemMailHolder.getTvContent().setText(place_string);
                chatItemMailHolder.getTvSubject().setText("开始时间：" + sdf.format(new Date(s_times)));
                chatItemMailHolder.getTvSendName().setText(title);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (msgtype == 16) { // 代办
            try {
                ChatItemTodoHolder chatItemTodoHolder = (ChatItemTodoHolder)chatItemHolder;
                String dbsp = contentModel.getContent();
                JSONObject jo = new JSONObject(dbsp);
                jo.getInt("apptype");
                jo.getString("subtype");
                String title = jo.getString("title");
                String content = jo.getString("content");
                String url = jo.getString("url");
                String sendName = jo.getString("sender");
                long time = jo.getInt("sendtime") * 1000L;
                long sendTime = contentModel.getChattime() * 1000L;
                chatItemTodoHolder.getTvChatTime().setText(sdf.format(new Date(sendTime)));
                chatItemTodoHolder.getTvSendName().setText(sendName);
                chatItemTodoHolder.getTvSubject().setText(content);
                chatItemTodoHolder.getTvSendTime().setText(sdf.format(new Date(time)));
                chatItemTodoHolder.getTvTitle().setText(title);
                chatItemTodoHolder.getDetailRel().setOnClickListener(new MailClickListener(url, position));
                chatItemTodoHolder.getDbspLinearlayout().setOnClickListener(new MailClickListener(url, position));
                System.out.println("==============notifyDataSetChanged");
                this.notifyItemDataChanged(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (msgtype == 20 || msgtype == 21) {
            // Red packet: the greeting comes from the parsed model, or a fixed phrase when parsing
            // returns null.
            ChatItemRedPacketHolder chatItemRedPacketHolder = (ChatItemRedPacketHolder) chatItemHolder;
            RedPacketModel redPacketModel = RedPacketConfig.fromJson(contentModel.getContent());
            String greeting;
            if (redPacketModel != null) {
                greeting = redPacketModel.getGreeting();
            } else {
                greeting = "恭喜发财，大吉大利！";
            }
            chatItemRedPacketHolder.getGreetingTv().setText(greeting);
            // mContext is cast to FragmentActivity on every bind, so this adapter needs a
            // FragmentActivity context; the listener keeps the current mRedPacketPullCallback and
            // chatType.
            OnRedPacketClickListener listener = new OnRedPacketClickListener(
                    (FragmentActivity) mContext, redPacketModel, mRedPacketPullCallback, chatType);
            chatItemRedPacketHolder.getRedPacketContainer().setOnClickListener(listener);
        } else if (msgtype == 24 || msgtype == 25) {
            // Location: address text, a static map image from LocationConfig.getMapUrl, and a tap
            // on the map that opens LocationResultActivity with the coordinates.
            ChatItemLocationHolder chatItemLocationHolder = (ChatItemLocationHolder)chatItemHolder;
            final LocationModel locationModel = LocationConfig.fromJson(contentModel.getContent());
            if (locationModel != null) {
                final LocationModel.Location location = locationModel.getLocation();
                chatItemLocationHolder.getLocationTv().setText(location.getAddress());
                Glide.with(mContext)
                        .load(LocationConfig.getMapUrl(location.getLatitude(), location.getLongitude()))
                        .bitmapTransform(new GlideRoundTransform(mContext, 3))
                        .placeholder(new ColorDrawable(0xffe9e9e9))
                        .into(chatItemLocationHolder.getMapIv());
                chatItemLocationHolder.getMapIv().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LocationResultActivity.actionStart(mContext, location.getLatitude(), location.getLongitude(), location.getAddress());
                    }
                });
                if (contentModel.getMsgType() != 50) {
                    setItemCheckBoxState(chatItemLocationHolder.getLocationCb(), position);
                } else {
                    if (chatItemLocationHolder.getLocationCb()!=null) {
                        chatItemLocationHolder.getLocationCb().setVisibility(View.GONE);
                    }
                }

                checkSelectItem(chatItemLocationHolder, contentModel, position);
                if (checkBoxState == 0) {
                    chatItemLocationHolder.getMapIv().setOnLongClickListener(new ChatLocationLongClickListener(contentModel, position));
                } else if (checkBoxState == 1) {
                    // In multi-select the map's click is replaced by selection toggling; in normal
                    // mode it keeps the open-map click set above and gains a long-press menu.
                    chatItemLocationHolder.getMapIv().setOnClickListener(new moreClickListener(contentModel, position));
                    chatItemLocationHolder.getLocationCb().setOnClickListener(new moreClickListener(contentModel, position));
                }
            }
        } else if (msgtype == 33) {
            // Other notice: read flag 1 shows the read icon and any other value the unread one;
            // the cell opens the notice and marks it read.
            ChatItemOtherNoticeHolder chatItemOtherNoticeHolder = (ChatItemOtherNoticeHolder)chatItemHolder;
            int readFlag = contentModel.getYhbyReadTag();
            chatItemOtherNoticeHolder.getTvTime().setText(mNoticeSdf.format(new Date(contentModel.getChattime() * 1000L)));
            if (readFlag == 1) { // 已读
                chatItemOtherNoticeHolder.getUnreadNoticeIcon().setImageResource(R.drawable.icon_notice_read);

            } else { // 未读
                chatItemOtherNoticeHolder.getUnreadNoticeIcon().setImageResource(R.drawable.icon_notice_unread);
            }
            final NoticeOtherModel otherNoticeModel = NoticeConfig.fromJson(contentModel.getContent());
            if (otherNoticeModel != null) {
                chatItemOtherNoticeHolder.getTvTitle().setText(otherNoticeModel.getTitle());
                chatItemOtherNoticeHolder.getTvContent().setText(otherNoticeModel.getContent());
                chatItemOtherNoticeHolder.getChatContentCell().setOnClickListener(new ChatOtherNoticeClickListener(otherNoticeModel, contentModel));

            }

        }else if (msgtype == 34){//单图文
            // Single-article platform message: the first article's title, digest and thumbnail,
            // with the image area hidden when thumbMediaId is empty. A null model or empty article
            // list leaves the row unbound.
            ChatItemPlatformSingleHolder chatItemPlatformSingleHolder = (ChatItemPlatformSingleHolder)chatItemHolder;
            final com.evlenor.ecloud.function.platform.PlatformModel platformModel = PlatformConfig.fromJson(contentModel.getContent());
            if (platformModel != null && !platformModel.getArticles().isEmpty()){
                PlatformContentModel contentModelPlatform = platformModel.getArticles().get(0);
                if (contentModelPlatform!=null){
                    chatItemPlatformSingleHolder.getTvTitle().setText(contentModelPlatform.getTitle());
                    chatItemPlatformSingleHolder.getTvContent().setText(contentModelPlatform.getDigest());
                    if (!TextUtils.isEmpty(contentModelPlatform.getThumbMediaId())){
                        chatItemPlatformSingleHolder.getPlatformBigLayoutImage().setVisibility(View.VISIBLE);
                        Glide.with(mContext).load(!TextUtils.isEmpty(contentModelPlatform.getThumbMediaId()) ? contentModelPlatform.getThumbMediaId() : R.drawable.default_image_icon)
                                .bitmapTransform(new GlideRoundTransform(mContext, 3))
                                .placeholder(new ColorDrawable(0xffe9e9e9))
                                .error(R.drawable.default_image_icon)
                                .into( chatItemPlatformSingleHolder.getIvPlatformSingleImage());
                    }else{
                        chatItemPlatformSingleHolder.getPlatformBigLayoutImage().setVisibility(View.GONE);
                    }
                    chatItemPlatformSingleHolder.getChatContentCell().setOnClickListener(new ChatPlatformSingleClickListener(contentModelPlatform));
                }
            }
        }else if (msgtype == 35){//多图文
            // Multi-article message: the first article fills the large header, and with two or
            // more articles a RecyclerView lists them through PlatformMultiAdapter.
            ChatItemPlatformMultHolder chatItemPlatformMultHolder = (ChatItemPlatformMultHolder)chatItemHolder;
            final com.evlenor.ecloud.function.platform.PlatformModel platformModel = PlatformConfig.fromJson(contentModel.getContent());
            if (platformModel != null){
                List<PlatformContentModel> contentModelPlatforms = platformModel.getArticles();
                if ( contentModelPlatforms != null && contentModelPlatforms.size()>0){
                    if (contentModelPlatforms.size()>1){
                        //调用adapter处理item
                        PlatformMultiAdapter adapter = new PlatformMultiAdapter(mContext,contentModelPlatforms);
                        chatItemPlatformMultHolder.getPlatformMultirv().setLayoutManager(new LinearLayoutManager(mContext));
                        // 设置分隔线
                        if (chatItemPlatformMultHolder.getPlatformMultirv().getTag() == null) {
                            // The tag records that the divider is already attached, so a reused
                            // row does not stack one more decoration on each bind.
                            chatItemPlatformMultHolder.getPlatformMultirv().addItemDecoration(new RecyclerViewDivider(mContext, LinearLayoutManager.HORIZONTAL, 1, R.color.search_tag_bg));
                            chatItemPlatformMultHolder.getPlatformMultirv().setTag(Boolean.TRUE);
                        }
                        // 设置数据
                        chatItemPlatformMultHolder.getPlatformMultirv().setAdapter(adapter);
                    }
                    PlatformContentModel contentModelPlatform = contentModelPlatforms.get(0);
                    if (contentModelPlatform!=null){
                        chatItemPlatformMultHolder.getTvTitle().setText(contentModelPlatform.getTitle());
                        if (!TextUtils.isEmpty(contentModelPlatform.getThumbMediaId())){
                            chatItemPlatformMultHolder.getPlatformBigLayoutImage().setVisibility(View.VISIBLE);
                            Glide.with(mContext).load(!TextUtils.isEmpty(contentModelPlatform.getThumbMediaId()) ? contentModelPlatform.getThumbMediaId() : R.drawable.default_image_icon)
                                    .bitmapTransform(new GlideRoundTransform(mContext, 3))
                                    .placeholder(new ColorDrawable(0xffe9e9e9))
                                    .error(R.drawable.default_image_icon)
                                    .into( chatItemPlatformMultHolder.getIvPlatformBigImage());
                        }else{
                            chatItemPlatformMultHolder.getPlatformBigLayoutImage().setVisibility(View.GONE);
                        }
                        chatItemPlatformMultHolder.getPlatformBigItemLayout().setOnClickListener(new ChatPlatformSingleClickListener(contentModelPlatform));
                    }

                }

            }
        } else if (msgtype == 42 || msgtype == 43) {
            // Platform messages of content types 104 and 105 use the expand PlatformModel: its
            // first article is shown, a tap opens it through ChatPlatformSingleNewClickListener,
            // and long press offers forward and delete.
            ChatItemPlatformSingleHolder chatItemPlatformSingleHolder = (ChatItemPlatformSingleHolder)chatItemHolder;
            final PlatformModel platformModel = ExpandConfig.fromJson(contentModel.getContent(), PlatformModel.class);
            if (platformModel != null) {
                PlatformModel.Article contentModelPlatform = platformModel.getArticles().get(0);
                if (contentModelPlatform != null) {
                    chatItemPlatformSingleHolder.getTvTitle().setText(contentModelPlatform.getTitle());
                    chatItemPlatformSingleHolder.getTvContent().setText(contentModelPlatform.getDigest());
                    if (!TextUtils.isEmpty(contentModelPlatform.getThumbMediaId())) {
                        // The null-tolerant setVisibility helper lets the layout lack that
                        // container.
                        setVisibility(chatItemPlatformSingleHolder.getPlatformBigLayoutImage(), View.VISIBLE);
                        Glide.with(mContext).load(!TextUtils.isEmpty(contentModelPlatform.getThumbMediaId()) ? contentModelPlatform.getThumbMediaId() : R.drawable.default_image_icon)
                                .bitmapTransform(new GlideRoundTransform(mContext, 3))
                                .placeholder(new ColorDrawable(0xffe9e9e9))
                                .error(R.drawable.default_image_icon)
                                .into(chatItemPlatformSingleHolder.getIvPlatformSingleImage());
                    } else {
                        setVisibility(chatItemPlatformSingleHolder.getPlatformBigLayoutImage(), View.GONE);
                    }
                    chatItemPlatformSingleHolder.getChatContentCell().setOnClickListener(new ChatPlatformSingleNewClickListener(contentModel, platformModel));
                    chatItemPlatformSingleHolder.getChatContentCell().setOnLongClickListener(new ChatPlatformLongClickListener(contentModel, platformModel, position));
                }
            }

        } else if (msgtype == 36
                || msgtype == 37
                || msgtype == 44
                || msgtype == 45) {//link
            // Link rows: 36 and 37 parse a LinksModel (title, detail, icon), 44 and 45 a
            // PlatformLinksModel; msgType 50 shows the revoke line instead.
            ChatItemLinkHolder chatItemLinkHolder = (ChatItemLinkHolder)chatItemHolder;
            if (contentModel.getMsgType() != 50) {
                setItemCheckBoxState(chatItemLinkHolder.getMCheckBox(), position);
            } else {
                if (chatItemLinkHolder.getMCheckBox()!=null){
                    chatItemLinkHolder.getMCheckBox().setVisibility(View.GONE);
                }
            }
            if (contentModel.getMsgType() != 50) {
                if (chatItemLinkHolder.getChatitemly() != null) {
                    chatItemLinkHolder.getChatitemly().setVisibility(View.VISIBLE);
                }
                if (chatItemLinkHolder.getChatitemrl() != null) {
                    chatItemLinkHolder.getChatitemrl().setVisibility(View.VISIBLE);
                }
                chatItemLinkHolder.getTvChatRevoke().setVisibility(View.GONE);
                if (msgtype == 36 || msgtype == 37) {
                    final LinksModel linkMsg = LinksConfig.fromJson(contentModel.getContent());
                    if (linkMsg != null) {
                        chatItemLinkHolder.getTvLinkTitle().setText(TextUtils.isEmpty(linkMsg.getTitle()) ? "" : linkMsg.getTitle());
                        chatItemLinkHolder.getTvLinkContent().setText(TextUtils.isEmpty(linkMsg.getDetail()) ? "" : linkMsg.getDetail());
                        Glide.with(mContext)
                                .load(!TextUtils.isEmpty(linkMsg.getIcon()) ? linkMsg.getIcon() : "")
                                .placeholder(new ColorDrawable(0xffe9e9e9))
                                .error(R.drawable.msg_link_icon)
                                .into(chatItemLinkHolder.getIvLink());
                    }
                    checkSelectItem(chatItemLinkHolder, contentModel, position);
                    if (checkBoxState == 0) {
                        chatItemLinkHolder.getChatContentCell().setOnClickListener(new ChatLinkMsgClickListener(linkMsg));
                        chatItemLinkHolder.getChatContentCell().setOnLongClickListener(new ChatCellLongClickListener(contentModel, position));
                    } else if (checkBoxState == 1) {
                        chatItemLinkHolder.getMCheckBox().setOnClickListener(new moreClickListener(contentModel, position));
                        chatItemLinkHolder.getChatContentCell().setOnClickListener(new moreClickListener(contentModel, position));
                        chatItemLinkHolder.getTvLinkContent().setOnClickListener(new moreClickListener(contentModel, position));
                    }
                } else if (msgtype == 44 || msgtype == 45) {
                    final PlatformLinksModel platformLinksModel = PlatformLinksConfig.fromJson(contentModel.getContent());
                    if (platformLinksModel != null) {

                        chatItemLinkHolder.getTvLinkTitle().setText(TextUtils.isEmpty(platformLinksModel.getTitle()) ? "" : platformLinksModel.getTitle());

                        // Platform links without a description take it from the articledes query
                        // parameter of h5url, and the model keeps that value.
                        if (!ValidUtils.isValid(platformLinksModel.getDes())) {
                            String webTitle = Utils.getQueryString(platformLinksModel.getH5url(), "articledes");
                            platformLinksModel.setDes(webTitle);
                        }

                        chatItemLinkHolder.getTvLinkContent().setText(TextUtils.isEmpty(platformLinksModel.getDes()) ? "" : platformLinksModel.getDes());
                        Glide.with(mContext)
                                .load(!TextUtils.isEmpty(platformLinksModel.getIcon()) ? platformLinksModel.getIcon() : "")
                                .placeholder(new ColorDrawable(0xffe9e9e9))
                                .error(R.drawable.msg_link_icon)
                                .into(chatItemLinkHolder.getIvLink());
                    }
                    checkSelectItem(chatItemLinkHolder, contentModel, position);
                    if (checkBoxState == 0) {
                        chatItemLinkHolder.getChatContentCell().setOnClickListener(new ChatPLLinkMsgClickListener(platformLinksModel));
                        chatItemLinkHolder.getChatContentCell().setOnLongClickListener(new ChatCellLongClickListener(contentModel, position));
                    } else if (checkBoxState == 1) {
                        chatItemLinkHolder.getMCheckBox().setOnClickListener(new moreClickListener(contentModel, position));
                        chatItemLinkHolder.getChatContentCell().setOnClickListener(new moreClickListener(contentModel, position));
                        chatItemLinkHolder.getTvLinkContent().setOnClickListener(new moreClickListener(contentModel, position));
                    }
                }

            } else {
                if (chatItemLinkHolder.getMCheckBox()!=null) {
                    chatItemLinkHolder.getMCheckBox().setVisibility(View.GONE);
                }
                if (contentModel.getFromToFlag() == 1) {
                    chatItemLinkHolder.getChatitemly().setVisibility(View.GONE);
                    chatItemLinkHolder.getTvChatRevoke().setText(contentModel.getContent());
                    chatItemLinkHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
                } else if (contentModel.getFromToFlag() == 2) {
                    chatItemLinkHolder.getChatitemrl().setVisibility(View.GONE);
                    chatItemLinkHolder.getTvChatRevoke().setText(contentModel.getContent());
                    chatItemLinkHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
                }
            }

        } else if (msgtype == 41 || msgtype == 23) {
            // Group assistant rows. The logged-in user is the creator when ChatDAO's creator id
            // matches; the creator sees the three buttons while the action is userRqeust, others
            // see a waiting text, and finished actions show a result phrased for creator or
            // others.
            ChatItemGroupAssistantHolder chatItemGroupAssistantHolder = (ChatItemGroupAssistantHolder)chatItemHolder;

            if (contentModel.getMsgType() != 50) {
                if (chatItemGroupAssistantHolder.getChatitemly()!=null)
                    chatItemGroupAssistantHolder.getChatitemly().setVisibility(View.VISIBLE);
                if(chatItemGroupAssistantHolder.getChatitemrl()!=null)
                    chatItemGroupAssistantHolder.getChatitemrl().setVisibility(View.VISIBLE);
                chatItemGroupAssistantHolder.getTvChatRevoke().setVisibility(View.GONE);

                if (msgtype == 41) {
                    final InviteGroupBean groupAssistantBean = InviteGroupConfig.fromJson(contentModel.getContent());
                    if (groupAssistantBean != null) {
                        chatItemGroupAssistantHolder.getInviteTitle().setText(mContext.getResources().getString(R.string.invite_in_group_title));
                        chatItemGroupAssistantHolder.getGroupNameTv().setText(groupAssistantBean.getGroupname());
                        // Names pass through htmlText so characters such as < or & in user data
                        // stay text inside the Html.fromHtml markup.
                        chatItemGroupAssistantHolder.getInviterTv().setText(Html.fromHtml(mContext.getResources().getString(R.string.inviter_label) + "  <font color =#0E74D9>" +
                                htmlText(OrganizationDAO.getInstance().getEmployeeName(groupAssistantBean.getInviterid())) + "/" + htmlText(groupAssistantBean.getInvitername()) + "</font>"));


                        chatItemGroupAssistantHolder.getInviteeTv().setText(Html.fromHtml(mContext.getResources().getString(R.string.beinvite_label) + "  <font color =#0E74D9>" +
                                htmlText(OrganizationDAO.getInstance().getEmployeeName(groupAssistantBean.getBeinviterid())) + "/" + htmlText(groupAssistantBean.getBeinvitername()) + "</font>"));
                        chatItemGroupAssistantHolder.getInvitingReasonsTv().setText(Html.fromHtml(mContext.getResources().getString(R.string.invite_reasons_label) + htmlText(groupAssistantBean.getReasons())));
                        int creatorId = ChatDAO.getInstance().getCreatorId(groupAssistantBean.getGroupid());
                        boolean isCreatorFlag = false;
                        if (creatorId == ECloudApp.i().getLoginInfo().getUserid()) {
                            isCreatorFlag = true;
                        }
                        // The action string decides the state; an action not listed here changes
                        // none of the operation views.
                        if (groupAssistantBean.getAction().equals("adminAgree")) {
                            chatItemGroupAssistantHolder.getGroupOperationLl().setVisibility(View.GONE);
                            chatItemGroupAssistantHolder.getOperationResultText().setVisibility(View.VISIBLE);
                            chatItemGroupAssistantHolder.getOperationResultText().setText(Html.fromHtml(isCreatorFlag ? mContext.getResources().getString(R.string.group_audit_sure) : mContext.getResources().getString(R.string.group_creator_sure)));
                        } else if (groupAssistantBean.getAction().equals("userRqeust")) {
                            if (isCreatorFlag) {
                                chatItemGroupAssistantHolder.getGroupOperationLl().setVisibility(View.VISIBLE);
                                chatItemGroupAssistantHolder.getOperationResultText().setVisibility(View.GONE);
                                // Each button passes its own action string; the host receives the
                                // same payload, message id and model for all three.
                                chatItemGroupAssistantHolder.getOperationAgreeBtn().setOnClickListener(new GroupOperationClick(groupAssistantBean, "adminAgree", String.valueOf(contentModel.getMsgid()), contentModel));
                                chatItemGroupAssistantHolder.getOperationRefuseBtn().setOnClickListener(new GroupOperationClick(groupAssistantBean, "adminRefuse", String.valueOf(contentModel.getMsgid()), contentModel));
                                chatItemGroupAssistantHolder.getOperationIgnoreBtn().setOnClickListener(new GroupOperationClick(groupAssistantBean, "adminIgnore", String.valueOf(contentModel.getMsgid()), contentModel));
                            } else {
                                chatItemGroupAssistantHolder.getGroupOperationLl().setVisibility(View.GONE);
                                chatItemGroupAssistantHolder.getOperationResultText().setVisibility(View.VISIBLE);
                                chatItemGroupAssistantHolder.getOperationResultText().setText(Html.fromHtml(mContext.getResources().getString(R.string.wait_approval)));

                            }
                        } else if (groupAssistantBean.getAction().equals("adminRefuse")) {
                            chatItemGroupAssistantHolder.getGroupOperationLl().setVisibility(View.GONE);
                            chatItemGroupAssistantHolder.getOperationResultText().setVisibility(View.VISIBLE);
                            chatItemGroupAssistantHolder.getOperationResultText().setText(Html.fromHtml(isCreatorFlag ? mContext.getResources().getString(R.string.group_audit_refuse) : mContext.getResources().getString(R.string.gourp_creator_refuse)));

                        } else if (groupAssistantBean.getAction().equals("adminIgnore")) {
                            chatItemGroupAssistantHolder.getGroupOperationLl().setVisibility(View.GONE);
                            chatItemGroupAssistantHolder.getOperationResultText().setVisibility(View.VISIBLE);
                            chatItemGroupAssistantHolder.getOperationResultText().setText(Html.fromHtml(mContext.getResources().getString(R.string.group_audit_ingrone)));
                        }


                    }
                } else if (msgtype == 23) {
                    final JoinGroupBean joinGroupBean = JoinGroupConfig.fromJson(contentModel.getContent());
                    if (joinGroupBean != null) {
                        int creatorId = ChatDAO.getInstance().getCreatorId(joinGroupBean.getGroupid());
                        boolean isCreatorFlag = false;
                        if (creatorId == ECloudApp.i().getLoginInfo().getUserid()) {
                            isCreatorFlag = true;
                        }

                        chatItemGroupAssistantHolder.getInviteTitle().setText(mContext.getResources().getString(R.string.scan_invite_tips));
                        chatItemGroupAssistantHolder.getGroupNameTv().setText(joinGroupBean.getGroupname());
                        chatItemGroupAssistantHolder.getInviterTv().setText(Html.fromHtml(mContext.getResources().getString(R.string.apply_label) + "  <font color =#0E74D9>" +
                                htmlText(OrganizationDAO.getInstance().getEmployeeName(joinGroupBean.getApplicantid())) + "/" + htmlText(joinGroupBean.getApplicant()) + "</font>"));
                        // Join requests name no invitee, so that line is hidden.
                        chatItemGroupAssistantHolder.getInviteeTv().setVisibility(View.GONE);
                        chatItemGroupAssistantHolder.getInvitingReasonsTv().setText(Html.fromHtml(mContext.getResources().getString(R.string.apply_reason_label) + "  " + htmlText(joinGroupBean.getReasons())));


                        if (joinGroupBean.getAction().equals("adminAgree")) {
                            chatItemGroupAssistantHolder.getGroupOperationLl().setVisibility(View.GONE);
                            chatItemGroupAssistantHolder.getOperationResultText().setVisibility(View.VISIBLE);
                            chatItemGroupAssistantHolder.getOperationResultText().setText(Html.fromHtml(isCreatorFlag ? mContext.getResources().getString(R.string.group_audit_sure) : mContext.getResources().getString(R.string.group_creator_sure)));

                        } else if (joinGroupBean.getAction().equals("userRqeust")) {
                            if (isCreatorFlag) {
                                chatItemGroupAssistantHolder.getGroupOperationLl().setVisibility(View.VISIBLE);
                                chatItemGroupAssistantHolder.getOperationResultText().setVisibility(View.GONE);
                                chatItemGroupAssistantHolder.getOperationAgreeBtn().setOnClickListener(new GroupOperationClick(joinGroupBean, "adminAgree", String.valueOf(contentModel.getMsgid()), contentModel));
                                chatItemGroupAssistantHolder.getOperationRefuseBtn().setOnClickListener(new GroupOperationClick(joinGroupBean, "adminRefuse", String.valueOf(contentModel.getMsgid()), contentModel));
                                chatItemGroupAssistantHolder.getOperationIgnoreBtn().setOnClickListener(new GroupOperationClick(joinGroupBean, "adminIgnore", String.valueOf(contentModel.getMsgid()), contentModel));
                            } else {
                                chatItemGroupAssistantHolder.getGroupOperationLl().setVisibility(View.GONE);
                                chatItemGroupAssistantHolder.getOperationResultText().setVisibility(View.VISIBLE);
                                chatItemGroupAssistantHolder.getOperationResultText().setText(Html.fromHtml(mContext.getResources().getString(R.string.wait_approval)));

                            }
                        } else if (joinGroupBean.getAction().equals("adminRefuse")) {
                            chatItemGroupAssistantHolder.getGroupOperationLl().setVisibility(View.GONE);
                            chatItemGroupAssistantHolder.getOperationResultText().setVisibility(View.VISIBLE);
                            chatItemGroupAssistantHolder.getOperationResultText().setText(Html.fromHtml(isCreatorFlag ? mContext.getResources().getString(R.string.group_audit_refuse) : mContext.getResources().getString(R.string.gourp_creator_refuse)));

                        } else if (joinGroupBean.getAction().equals("adminIgnore")) {
                            chatItemGroupAssistantHolder.getGroupOperationLl().setVisibility(View.GONE);
                            chatItemGroupAssistantHolder.getOperationResultText().setVisibility(View.VISIBLE);
                            chatItemGroupAssistantHolder.getOperationResultText().setText(Html.fromHtml(mContext.getResources().getString(R.string.group_audit_ingrone)));
                        }


                    }
                }


            } else {
                if (contentModel.getFromToFlag() == 1) {
                    chatItemGroupAssistantHolder.getChatitemly().setVisibility(View.GONE);
                    chatItemGroupAssistantHolder.getTvChatRevoke().setText(contentModel.getContent());
                    chatItemGroupAssistantHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
                } else if (contentModel.getFromToFlag() == 2) {
                    chatItemGroupAssistantHolder.getChatitemrl().setVisibility(View.GONE);
                    chatItemGroupAssistantHolder.getTvChatRevoke().setText(contentModel.getContent());
                    chatItemGroupAssistantHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
                }
            }

        } else if (msgtype == 28 || msgtype == 29) {// 云盘文件
            // Cloud files: ChatCloudFileModel supplies the name, size through displayFileSize, and
            // a cloud badge when is_save_to_cloud is 1. Mount id 0 or -1 swaps the normal cell for
            // the big-file layout with a send or receive label. While downloading, the status icon
            // shows the cancel image.
            attachHolder = (ChatItemAttachHolder) chatItemHolder;
            ChatCloudFileModel chatCloudFileModel = ChatCloudFile2Json.getCloudFileModel(contentModel.getContent());
            if (contentModel.getMsgType() != 50) {
                setItemCheckBoxState(attachHolder.getCheckBoxAttach(), position);
                // 正在下载
                if (fileDownLoadCache.contains("" + contentModel.getMsgid())) {
                    attachHolder.getProgress().setVisibility(View.VISIBLE);
                    attachHolder.getIvFileDowloadStatus().setImageResource(R.drawable.file_cancel_download);
                    attachHolder.getIvFileDowloadStatus().setVisibility(View.VISIBLE);
                } else {
                    attachHolder.getProgress().setVisibility(View.GONE);
                    attachHolder.getIvFileDowloadStatus().setVisibility(View.GONE);
                }
                if (chatCloudFileModel != null && chatCloudFileModel.getIs_save_to_cloud() == 1) {
                    attachHolder.getCloudFlag().setVisibility(View.VISIBLE);
                } else {
                    attachHolder.getCloudFlag().setVisibility(View.GONE);
                }
                if (chatCloudFileModel != null) {
                    if (chatCloudFileModel.getMount_id() != 0 && chatCloudFileModel.getMount_id() != -1) {
                        attachHolder.getBigFileLayout().setVisibility(View.GONE);
                        attachHolder.getChatContentCell().setVisibility(View.VISIBLE);
                    } else {
                        attachHolder.getBigFileLayout().setVisibility(View.VISIBLE);
                        attachHolder.getChatContentCell().setVisibility(View.GONE);
                        if (msgtype == 29) {
                            attachHolder.getBigFileAttachmentDesc().setText(mContext.getResources().getText(R.string.big_yunpan_file_receive));
                        } else {
                            attachHolder.getBigFileAttachmentDesc().setText(mContext.getResources().getText(R.string.big_yunpan_file_send));
                        }
                    }
                }
                // A null cloud model shows an empty name and size but still gets listeners.
                String filename = chatCloudFileModel != null ? chatCloudFileModel.getFilename() : "";
                attachHolder.getTvAttachmentDesc().setText(filename);
                attachHolder.getIvAttachmentIco().setImageResource(ImageUtil.getFileIcon(filename, app));
                attachHolder.getTvAttachmentSize().setText(chatCloudFileModel != null ? displayFileSize(chatCloudFileModel.getFilesize()) : "");
                if (contentModel.getAttachment() != null && !TextUtils.isEmpty(contentModel.getAttachment())) {// 文件已下载
                    attachHolder.getTvAttachmentProgress().setText(R.string.check_file);
                } else {
                    attachHolder.getTvAttachmentProgress().setText(R.string.chat_content_file_undown);
                }
                // Status 3, which AttachmentStatusClick stores when a cloud download is cancelled,
                // overrides the label.
                if (chatDao.getFileDownloadStatus("" + contentModel.getMsgid()) == 3) {
                    attachHolder.getTvAttachmentProgress().setText(R.string.file_download_cancel);
                }
                attachHolder.getIvFileDowloadStatus().setOnClickListener(new AttachmentStatusClick(contentModel));
                checkSelectItem(attachHolder, contentModel, position);
                if (checkBoxState == 0) {
                    attachHolder.getChatContentCell().setOnClickListener(new AttachmentClick(contentModel, chatCloudFileModel));
                    attachHolder.getChatContentCell().setOnLongClickListener(new ChatCloudFileLongClickListener(contentModel, chatCloudFileModel, position));
                } else if (checkBoxState == 1) {
                    attachHolder.getChatContentCell().setOnClickListener(new moreClickListener(contentModel, position));
                    attachHolder.getCheckBoxAttach().setOnClickListener(new moreClickListener(contentModel, position));
                }
                if (attachHolder.getChatitemly() != null) {
                    attachHolder.getChatitemly().setVisibility(View.VISIBLE);
                }
                if (attachHolder.getChatitemrl() != null) {
                    attachHolder.getChatitemrl().setVisibility(View.VISIBLE);
                }
                if (attachHolder.getTvChatRevoke() != null) {
                    attachHolder.getTvChatRevoke().setVisibility(View.GONE);
                }
            } else {
                if (attachHolder.getCheckBoxAttach() != null) {
                    attachHolder.getCheckBoxAttach().setVisibility(View.GONE);
                }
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
            }
        }

        // Read indicators. Messages that are neither msgType 1 nor receipt 1 only toggle the ding
        // view: receipt 2 shows it, while a sent message or receipt 0 hides it. Otherwise, except
        // for notices (11), the ding view ends up visible and is filled by side and chat type.
        if (contentModel.getMsgType() != 1 && contentModel.getReceipt() != 1) {
            if (msgtype != 11 && chatItemHolder.getYhbyView() != null) {
                // A received message with receipt 2 stays shown; for a sent one the next check
                // hides it again.
                if (contentModel.getReceipt() == 2) {
                    chatItemHolder.getDingView().setVisibility(View.VISIBLE);
                }
                if ((contentModel.getFromToFlag() == 2 || contentModel.getReceipt() == 0)
                        && chatItemHolder.getDingView() != null) { // 自己发送的,无阅回按钮
                    chatItemHolder.getDingView().setVisibility(View.GONE);
                }
            }
        } else if (msgtype != 11) {// 阅回
            // Sent side. For chat types other than 1 and 2 the label reports read or unread; for 1
            // and 2 the button opens ChatReceiverListActivity and shows counts.
            if (contentModel.getFromToFlag() == 2) {
                if (chatType != 1 && chatType != 2) {
                    if (contentModel.getYhbyReadTag() == 1) { // 已阅读
                        contentModel.getReadtime();
                        if (contentModel.getMsgType() == 1) {
                            chatItemHolder.getYhbyView().setText(mContext.getResources().getString(R.string.read_yhby));
                        } else if (contentModel.getReceipt() == 1) {
                            chatItemHolder.getDingView().setBackgroundResource(R.drawable.btn_comm_gray_bg);
                            chatItemHolder.getYhbyView().setTextColor(mContext.getResources().getColor(R.color.gray_dark));
                            chatItemHolder.getDingImageView().setImageResource(R.drawable.icon_ding_disabled);
                            chatItemHolder.getYhbyView().setText(mContext.getResources().getString(R.string.read_receipt));
                        }
                    } else if (contentModel.getMsgType() == 1) { // 未阅读
                        chatItemHolder.getYhbyView().setText(mContext.getResources().getString(R.string.unread_yhby));
                    } else if (contentModel.getReceipt() == 1) {
                        chatItemHolder.getDingView().setBackgroundResource(R.drawable.btn_comm_bule_bg);
                        chatItemHolder.getYhbyView().setTextColor(mContext.getResources().getColor(R.color.white));
                        chatItemHolder.getDingImageView().setImageResource(R.drawable.icon_ding_normal);
                        chatItemHolder.getYhbyView().setText(mContext.getResources().getString(R.string.unread_receipt));
                    }
                } else {
                    // The receiver list opens from this button on sent messages in chat types 1
                    // and 2.
                    chatItemHolder.getDingView().setOnClickListener(new YhbyListener(contentModel));
                    if (contentModel.getMsgType() == 1) {
                        chatItemHolder.getYhbyView().setText(mContext.getResources().getString(R.string.yhby) + "   " + contentModel.getYhbyCount());
                    } else if (contentModel.getReceipt() == 1) {
                        String readCountTemp = contentModel.getYhbyCount();
                        LogHelper.test("contentModel.getReceipt() == ConstantModel.ReceiptFlag.RECEIP----readCountTemp=" + readCountTemp + ",contentModel.getMsgid()=" + contentModel.getMsgid());
                        if (!TextUtils.isEmpty(readCountTemp)) {
                            // yhbyCount holds two numbers split by "/". When the first is 0 and
                            // the second is not, the button turns gray with all_read; otherwise it
                            // stays blue with the raw count, so "0/5" gives all_read and "2/5"
                            // gives "2/5" plus unread_receipt.
                            String[] readArray = readCountTemp.split("/");
                            String readTemp = readArray[0];
                            String unReadTemp = readArray[1];
                            if (readTemp.equals("0") && !unReadTemp.equals("0")) {
                                chatItemHolder.getDingView().setBackgroundResource(R.drawable.btn_comm_gray_bg);
                                chatItemHolder.getYhbyView().setTextColor(mContext.getResources().getColor(R.color.gray_dark));
                                chatItemHolder.getDingImageView().setImageResource(R.drawable.icon_ding_disabled);
                                chatItemHolder.getYhbyView().setText(mContext.getResources().getString(R.string.all_read));
                            } else {
                                chatItemHolder.getDingView().setBackgroundResource(R.drawable.btn_comm_bule_bg);
                                chatItemHolder.getYhbyView().setTextColor(mContext.getResources().getColor(R.color.white));
                                chatItemHolder.getDingImageView().setImageResource(R.drawable.icon_ding_normal);
                                chatItemHolder.getYhbyView().setText(contentModel.getYhbyCount() + " " + mContext.getResources().getString(R.string.unread_receipt));
                            }
                        }
                    }
                }
            } else if (contentModel.getYhbyReadTag() == 0) {
                // Received side: unread (0) with receipt 1 shows a blue button that calls
                // sendReceipt; read (1) grays the button and removes its click.
                if (contentModel.getReceipt() == 1) {
                    chatItemHolder.getDingView().setBackgroundResource(R.drawable.btn_comm_bule_bg);
                    chatItemHolder.getYhbyView().setTextColor(mContext.getResources().getColor(R.color.white));
                    chatItemHolder.getDingImageView().setImageResource(R.drawable.icon_ding_normal);
                    chatItemHolder.getYhbyView().setText(mContext.getResources().getString(R.string.unread_receipt));
                    chatItemHolder.getDingView().setOnClickListener(new ReceiptClickListener(contentModel));
                } else if (contentModel.getMsgType() == 1) {
                    chatItemHolder.getYhbyView().setText(mContext.getResources().getString(R.string.yhby));
                }
            } else if (contentModel.getYhbyReadTag() == 1) { // 已阅读
                if (contentModel.getReceipt() == 1) {
                    chatItemHolder.getDingView().setOnClickListener(null);
                    chatItemHolder.getDingView().setBackgroundResource(R.drawable.btn_comm_gray_bg);
                    chatItemHolder.getYhbyView().setTextColor(mContext.getResources().getColor(R.color.gray_dark));
                    chatItemHolder.getDingImageView().setImageResource(R.drawable.icon_ding_disabled);
                    chatItemHolder.getYhbyView().setText(mContext.getResources().getString(R.string.read_receipt));
                } else if (contentModel.getMsgType() == 1) {
                    chatItemHolder.getYhbyView().setText(mContext.getResources().getString(R.string.yhby));
                }
            }
            chatItemHolder.getDingView().setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Escapes a value for embedding in HTML; null becomes the text "null" through String.valueOf.
     */
    private static String htmlText(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * Opens the item's url in BrowserActivity with an empty title.
     */
    class MailClickListener implements View.OnClickListener { // 点击跳转URL

        public MailClickListener(String url, int mPosition) {
            this.url = url;
            position = mPosition;
        }

        private String url;
        private int position;

        @Override
        public void onClick(View v) {
            new StringBuilder();
            Intent intent = new Intent(mContext, BrowserActivity.class);
            intent.putExtra("titlename", "");
            intent.putExtra("url", url);
            mContext.startActivity(intent);
        }

    }
    /**
     * Selection toggle for multi-select: adds the row's position with its message id, or removes
     * the position if present, then refreshes the delete window and rebinds every row so
     * checkboxes update. Keys are positions, so they refer to rows rather than messages if the
     * list changes meanwhile.
     */
    class moreClickListener implements View.OnClickListener {
        private ChatContentModel contentModel;
        private int position;

        public moreClickListener(ChatContentModel contentModel, int position) {
            this.contentModel = contentModel;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Selecting rows 3 and 12 stores keys "3" and "12"; tapping row 3 again removes "3".
            if (itemAndMsgId.containsKey(String.valueOf(position))) {
                itemAndMsgId.remove(String.valueOf(position));
            } else {
                itemAndMsgId.put(String.valueOf(position), String.valueOf(contentModel.getMsgid()));
            }
            setPopupWindowImageState();
            notifyDataSetChanged();

        }
    }


    /**
     * Opens the read-status list for one message, passing chat id, row id, message id, chat type
     * and chat date.
     */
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
    /**
     * Retry for a failed download: acts only when the file is still missing and a URL exists,
     * shows the spinner on the visible row, and queues the download again. A row off screen
     * returns before queuing.
     */
    private class ReLoadMsgListener implements View.OnClickListener {
        private ChatContentModel contentModel;

        public ReLoadMsgListener(ChatContentModel contentModel) {
            this.contentModel = contentModel;

        }

        @Override
        public void onClick(View v) {
            if (TextUtils.isEmpty(contentModel.getAttachment())
                    && !TextUtils.isEmpty(contentModel.getAttachmentUrl())) {// 未下载时显示下载中并重新下载
                int position = getPosition(contentModel);
                int firstvisiblePosition = listView.getFirstVisiblePosition();
                // Adapter positions become child indexes by subtracting the first visible position
                // and adding one; every row lookup in this class uses the same offset, so list
                // positions are taken to run one ahead of adapter positions.
                View view = listView.getChildAt(position - firstvisiblePosition + 1);
                if (null == view) {
                    return;
                }
                ProgressBar ivloadingBar = (ProgressBar) view.findViewById(R.id.ivloadingBar);
                if (null != ivloadingBar) {
                    ivloadingBar.setVisibility(View.VISIBLE);
                }
                downloadChatContent(contentModel);
            }


        }

    }

    // 重发消息监听
    private class ResendMsgListener implements View.OnClickListener {
        private ChatContentModel model;

        public ResendMsgListener(ChatContentModel model) {
            this.model = model;
        }

        /**
         * Confirms through a dialog before asking the host to resend.
         */
        @Override
        public void onClick(View v) {
            ChatContentAdapter.this.showResendDialog(model);
        }
    }


    /**
     * Returns one frame of the video file, or null when the file is missing or the retriever
     * throws; the retriever is released in both cases.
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
            // With no time argument, MediaMetadataRetriever chooses a representative frame.
            bitmap = media.getFrameAtTime();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (media != null) {
                try {
                    media.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Shows the static preview of a video row: hides the inline player, reuses the cached frame if
     * its soft reference is alive, otherwise extracts and caches a new one, and falls back to the
     * default icon.
     */
    private void showVideoImage(final ChatContentModel contentModel, final ChatItemVideoHolder videoHolder) {

        videoHolder.getChatPlayerView().setVisibility(View.GONE);
        Bitmap bitmap = null;
        if (imageCache.containsKey(contentModel.getAttachment())) {
            SoftReference<Bitmap> softReference = imageCache.get(contentModel.getAttachment());
            bitmap = softReference.get();
        }
        if (bitmap == null) {
            // Extraction errors are swallowed so a bad file leaves bitmap null and the default
            // icon shows.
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

    /**
     * Plays the video inline in the row's TextureVideoView and returns to the preview when it
     * ends; the view is kept in videoView so onStop and onDestroy can stop it.
     */
    private void showVideoMessage(final ChatContentModel contentModel, final ChatItemVideoHolder videoHolder) {
        Uri videoUri = Uri.parse(contentModel.getAttachment());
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

    /**
     * Refreshes send status and read indicators of one visible sent row directly, without
     * rebinding it through getView. Received rows and rows off screen are left as they are.
     * Sendflag 2 shows the resend icon, 1 the spinner.
     */
    public void notifyItemDataChanged(int position) {
        int firstvisiblePosition = listView.getFirstVisiblePosition();
        View view = listView.getChildAt(position - firstvisiblePosition + 1);
        ChatContentModel model = this.getItem(position);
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
                    // Chat type 0 shows read or unread text; other chat types show counts as
                    // getView does.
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

    /**
     * Loads the avatar from name, id and sex, and on received layouts also hides the leave icon.
     * Holders without an avatar view return early.
     */
    private void showUserAlbum(final ChatContentModel model, ChatItemHolder holder, int msgtype) {
        if (!ValidUtils.isValid(holder) || !ValidUtils.isValid(holder.getIvUserAlbum())) {
            return;
        }
        AvatarUtil.loadSingle(getContext().getApplicationContext(),model.getUsername(), model.getUserid(), holder.getIvUserAlbum(),model.getUserSex());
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


    /**
     * Renders message text as HTML: escapes it, turns line breaks into <br>, expands emoticons,
     * sensitive words and screenshot references, applies the configured font size and face, and
     * wraps links in MyURLSpan when the whole content is a URL.
     */
    private void showTextMessage(final ChatContentModel contentModel, final TextView view, boolean showReceipt) {

        // & is escaped first; done later, it would also escape the &nbsp;, &lt; and &gt; produced
        // by the following lines.
        String message = contentModel.getContent().replace("&", "&amp;");
        message = message.replace(" ", "&nbsp;");
        message = message.replace(" ", "&nbsp;");
        message = message.replace("<", "&lt;");
        message = message.replace(">", "&gt;");
        // CRLF is replaced before lone CR and LF, so one Windows line end becomes one <br> rather
        // than two.
        message = message.replace("\r\n", "<br>");
        message = message.replace("\r", "<br>");
        message = message.replace("\n", "<br>");
        //表情
        message = EmoticonRegexp.findEmoticon(message);

        //敏感词
        message = SensitiveWordRegexp.findSensitiveWord(message);
        // Filled by findCollectionImages with the screenshot references it finds in the text.
        HashMap<String, String> images = new HashMap<String, String>();
        // 文字中是否包含图片的信息
        message = ScreenshotRegexp.findCollectionImages(message, images);
        // Settings 1 to 4 map to 17, 21, 25 and 29 sp; 0 or any other value keeps the layout's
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

        // Font 1 selects serif, 2 monospace, and anything else sans serif.
        int font = app.getConfigInfo().getFont();
        Typeface type = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        if (font == 1) {
            type = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
        } else if (font == 2) {
            type = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);

        }
        view.setTypeface(type);
        // Text containing @ goes through HtmlRegexpUtil.replaceHtmlToTag before rendering.
        if (ValidUtils.isValid(message) && message.contains("@")) {
            message = HtmlRegexpUtil.replaceHtmlToTag(message);
        }
        // imageGetter turns emoticon image tags into drawables during parsing.
        view.setText(Html.fromHtml(message, imageGetter, null));
        // Multi-select drops the movement method so taps reach the row's selection click instead
        // of links.
        if (isMultiCheck()) {
            view.setMovementMethod(null);
        } else {
            view.setMovementMethod(new LinkMovementClickMethod());
        }
        // When the original content is a URL, each URLSpan in the rendered text is replaced by a
        // MyURLSpan over the same range, so the link opens in BrowserActivity with blue,
        // non-underlined text.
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

    /**
     * Long text renders through the same path once its content holds the downloaded text.
     */
    private void showLongTextMessage(final ChatContentModel contentModel, final TextView view, boolean showReceipt) {

        showTextMessage(contentModel, view, showReceipt);

    }

    /**
     * true routes sound to the speaker in normal mode; false turns the speaker off and sets
     * MODE_IN_CALL, the earpiece route. AudioManager errors are only logged.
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
     * True when the lower-cased string ends with one of the entries; entries must be lower case to
     * match.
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
     * Queues a model for download after checking external storage: not mounted, or FileHelper free
     * size below 2, stops with a toast. A model the queue reports as downloading is not added
     * again.
     */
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
        boolean isDownLoading = contentDownLoad.isDownLoading(model);

        System.out.println("isDownLoading:" + isDownLoading);

        if (!isDownLoading) {
            contentDownLoad.addDownload(model);
        }
    }

    /**
     * Shows an image from the cache or by decoding the file to mDstWidth by mDstHeight. Images
     * more than three times taller than wide go to the IvImageIcoNomal view, others to IvImageIco:
     * 300x1200 has ratio 4 and uses the former, 800x600 the latter.
     */
    private void showImageMessage(final ChatContentModel model, final ChatItemImageHolder holder) {

        Bitmap bitmap = null;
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
            // Height over width as a double, so 1200/300 gives 4.0.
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


    /**
     * Download-finished callback. It resets a failed flag (100) on received messages, stores the
     * result in the database by content type, and posts what 1 to DownloaderHandler to update the
     * row; for images the first completion may instead start a second download and return without
     * posting.
     */
    @Override
    public void onComplete(ChatContentModel chatContent) {

        // A received item that had failed is reset to 0 once a download succeeds, so the retry
        // icon disappears on the next bind.
        if (chatContent.getFromToFlag() == 1 &&
                chatContent.getSendflag() == 100) {

            chatContent.setSendflag(0);
            chatDao.updateSendStatus(String.valueOf(chatContent.getId()), 0);
        }
        // Long text: the downloaded file's lines are joined with a line feed each and written into
        // the model and the database, and the file is then deleted; items with msgType 50 skip
        // this.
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
            // Image: the first completion stores the path with state 1; if that file does not
            // decode, the id goes into originalImageId and the download runs once more. On that
            // second completion the path is stored with state 2 when it decodes.
            Bitmap bitmap = null;
            try {
                File file = new File(chatContent.getAttachment());
                bitmap = FileHelper.readImageFile(file, mDstWidth, mDstHeight);
            } catch (Exception e) {
                e.printStackTrace();
            }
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
                    return;
                }
            }
        } else {
            // Other types store state 2; files (type 4) are also marked downloaded in the chat
            // file table with the current user as owner.
            chatDao.updateAttachment(String.valueOf(chatContent.getId()), chatContent.getAttachment(), 2);
            if (4 == chatContent.getContenttype()) {
                ChatFileModel chatFile = chatContent.toChatFileModel();
                chatFile.setDownload(true);
                chatFile.setOwnerid(app.getLoginInfo().getUserid());
                chatDao.updateChateFile(chatFile);
            }
        }
        // Posting through downloaderHandler moves the view work onto the handler's looper,
        // whichever thread the queue calls back on.
        Message message = downloaderHandler.obtainMessage();
        message.obj = chatContent;
        message.what = 1;
        downloaderHandler.sendMessage(message);
    }

    /**
     * Progress: num travels in arg1, and DownloaderHandler sets it on the file progress bar.
     */
    @Override
    public void onTransferred(int num, ChatContentModel chatContent) {
        Message message = downloaderHandler.obtainMessage();
        message.obj = chatContent;
        message.arg1 = num;
        message.what = 2;
        downloaderHandler.sendMessage(message);
    }

    /**
     * Failure callback: posts what 3 so the row shows its failure state.
     */
    @Override
    public void onError(ChatContentModel chatContent) {
        // 更新发送失败状态
        if (chatContent.getFromToFlag() == 1 &&
                chatContent.getContenttype() != 4) {
            // Received non-file messages are marked 100 in memory and in the database, so getView
            // shows the retry icon instead of queuing a download on every bind.
            chatContent.setSendflag(100);
            chatDao.updateSendStatus(String.valueOf(chatContent.getId()), 100);
        }
        Message message = downloaderHandler.obtainMessage();
        message.obj = chatContent;
        message.what = 3;
        downloaderHandler.sendMessage(message);
    }

    /**
     * Removes the id from the downloading list and posts what 5, which shows the re-download icon
     * and 已暂停.
     */
    @Override
    public void onPause(ChatContentModel chatContent) {
        removeFileDwonloadId("" + chatContent.getMsgid());
        Message message = downloaderHandler.obtainMessage();
        message.obj = chatContent;
        message.what = 5;
        downloaderHandler.sendMessage(message);
    }


    /**
     * Completion and error both restore MODE_NORMAL, undoing MODE_IN_CALL from earpiece playback,
     * and reset the speaker icon.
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
     * Stops the speaker animation and resets the playing row's icon to the static image for its
     * side; it leaves the player alone and does nothing when no voice has been started.
     */
    private void stopVoicePlay() {
        if (voiceContentMode != null) {
            if (this.animationDrawable != null && this.animationDrawable.isRunning()) {
                this.animationDrawable.stop();
            }
            int firstvisiblePosition = listView.getFirstVisiblePosition();
            int voicePosition = this.getPosition(voiceContentMode);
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

	/**
	 * Marks an id as downloading, so getView shows progress and AttachmentClick does not start it
	 * twice.
	 */
	public void setFileDwonloadId(String id){
		fileDownLoadCache.add(id);
	}

	public boolean isFileDownloading(String id) {
		return fileDownLoadCache.contains(id);
	}

	/**
	 * Recycles and forgets one cached bitmap. When its soft reference is already cleared the entry
	 * stays in the map and only the gc request runs.
	 */
	public void clearImageCache(String path) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		SoftReference<Bitmap> softReference = imageCache.get(path);
		Bitmap bitmap = softReference != null ? softReference.get() : null;
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			imageCache.remove(path);
		}

		System.gc();

	}

	/**
	 * A row is enabled exactly when its position is inside the adapter's range.
	 */
	@Override
	public boolean isEnabled(int position) {
		return position >= 0 && position < getCount();
	}

	/**
	 * Detects a double tap on a text cell from the shared count and a delay of timeout
	 * milliseconds, then opens the full-screen content view. Returning false lets click and
	 * long-press listeners still receive the events.
	 */
	class ChatCellOnTouchListener implements View.OnTouchListener {

		private int position;
		private ChatContentModel model;
		private final Handler handler;

		// 构造函数
		public ChatCellOnTouchListener(ChatContentModel model, int position) {
			this.model = model;
			this.position = position;
			handler = new Handler();
		}

		@Override
		public boolean onTouch(final View arg0, MotionEvent motionEvent) {
			// In multi-select the touch is ignored, so the tap only toggles selection.
			if (isMultiCheck()) {
				return false;
			}
			// Each touch down raises count and schedules a check. With taps at 0 ms and 200 ms,
			// the first check runs at 400 ms, sees count 2, opens the view, removes the second
			// pending check and resets count; a single tap leaves count 1 and the check only
			// resets it.
			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				count++;
				clickPostionY = motionEvent.getRawY();
				clickPostionX = motionEvent.getRawX();

				LogHelper.test("ACTION_DOWN--clickPostionY="+clickPostionY+",clickPostionX="+clickPostionX+",arg0.getTop()="+arg0.getTop());

				LogHelper.test("ChatContentAdapter----onTouch  3:" + count);
				// a second tap within the timeout opens the content in full view
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (count == 2) {
							try {
								LogHelper.test("ChatContentAdapter----onTouch  4:");
								if (ValidUtils.isValid(model.getContent())) {
									Intent _Intent = new Intent(
											arg0.getContext(),
											ShowBigContentActivity.class);
									_Intent.putExtra("chattype", chatType);
									_Intent.putExtra("content_model", model);
									arg0.getContext().startActivity(_Intent);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						handler.removeCallbacksAndMessages(null);
						count = 0;
					}
				}, timeout);
			}else if(motionEvent.getAction() == MotionEvent.ACTION_UP){
				// Touch up only records the coordinates.
				clickPostionY = motionEvent.getRawY();
				clickPostionX = motionEvent.getRawX();
				
				LogHelper.test("ACTION_UP--clickPostionY="+clickPostionY+",clickPostionX="+clickPostionX+",arg0.getTop()="+arg0.getTop());
			}
			
			return false;
		}

	}

	/**
	 * Decides whether the revoke item appears. It needs purview 11; the allowed age is the
	 * ranktimestamp preference in seconds, or 300 when that is 0. With no setting, a message 200
	 * seconds old can be revoked and one 400 seconds old cannot.
	 */
	private boolean isRevoke(ChatContentModel model) {

		long beforeSecond = NotifyUtil.getBeforeSecond(model.getChattime());// 获取当前时间与创建的时间差
		LogHelper.test("isRevoke", "beforeSecond===>>>"+beforeSecond);
		
		if (app.getLoginInfo().containsPurview(11)) {
			int rankRevoke = getContext().getSharedPreferences(getContext().getResources().getString(R.string.packagename), 0).getInt("ranktimestamp", 0);
			if (rankRevoke == 0) {
				if (beforeSecond <= 300) {
					return true;
				}
			} else {
				if (beforeSecond <= rankRevoke) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Resets the playing row's icon and stops the player; ChatCellClickListener calls it on each
	 * handled tap as well.
	 */
	public void stopVoicePlayWhenVoiceRecorder() {
		if (null != voiceContentMode) {
			if (animationDrawable != null && animationDrawable.isRunning()) {
				animationDrawable.stop();
			}

			int firstvisiblePosition = listView.getFirstVisiblePosition();
			int voicePosition = getPosition(voiceContentMode);
			View view = listView
					.getChildAt(voicePosition - firstvisiblePosition + 1);

			if (null != view) {
				ImageView ivVoiceIco = (ImageView) view
						.findViewById(R.id.ivVoiceIco);
				if (voiceContentMode.getFromToFlag() == 2) {

					ivVoiceIco.setImageResource(R.drawable.chat_voice_right_playing);
				} else {
					ivVoiceIco.setImageResource(R.drawable.chat_voice_left_playing);
				}
			}
		}

		voicePlayer.stop();
	}

	/**
	 * Switches the playing row's icon to its animated drawable and starts it, and on received rows
	 * hides the unheard dot. VoiceClick calls it right after a tap on that row, while the row is
	 * on screen, and the animated resources must be AnimationDrawable for the cast.
	 */
	private void startVoicePlay() {

		if (null == voiceContentMode)
			return;

		int firstvisiblePosition = listView.getFirstVisiblePosition();
		int voicePosition = getPosition(voiceContentMode);
		View view = listView.getChildAt(voicePosition - firstvisiblePosition
				+ 1);

		ImageView ivVoiceIco = (ImageView) view.findViewById(R.id.ivVoiceIco);
		if (voiceContentMode.getFromToFlag() == 2) {

			ivVoiceIco.setImageResource(R.drawable.chat_voice_right_anim);
		} else {

			ivVoiceIco.setImageResource(R.drawable.chat_voice_left_anim);
			ImageView ivNewFlag = (ImageView) view.findViewById(R.id.ivNewFlag);
			ivNewFlag.setVisibility(View.GONE);
		}
		animationDrawable = (AnimationDrawable) ivVoiceIco.getDrawable();
		animationDrawable.start();
	}

	/**
	 * Formats a time in seconds relative to today: the same day gives HH:mm, the same year MM/dd
	 * HH:mm, otherwise the year as well. Zero or negative input returns an empty string. Year,
	 * month and day are read back by splitting the formatted text at its spaces and slash.
	 */
	private String formatTime(int readTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy MM/dd HH:mm");

		String date = "";
		if (readTime > 0) {
			date = sdf.format(new Date(readTime * 1000l));
		}
		String resultTime = "";
		if (date.indexOf(" ") != -1 && date.indexOf("/") != -1) {
			Calendar instance = Calendar.getInstance();
			int tYear = instance.get(Calendar.YEAR);
			int tMonth = instance.get(Calendar.MONTH) + 1;
			int tDay = instance.get(Calendar.DAY_OF_MONTH);

			int year = Integer.valueOf(date.substring(0, date.indexOf(" ")));
			int month = Integer.valueOf(date.substring(date.indexOf(" ") + 1,
					date.indexOf("/")));
			int day = Integer.valueOf(date.substring(date.indexOf("/") + 1,
					date.lastIndexOf(" ")));

			if (tYear == year && tMonth == month && tDay == day) {
				resultTime = date.substring(date.lastIndexOf(" ") + 1);
			} else if (tYear == year) {
				resultTime = date.substring(date.indexOf(" ") + 1);
			} else {
				resultTime = date;
			}
			return resultTime;
		} else {
			return resultTime;
		}
	}

	public void removeAllItemAndMsgIdData() {
		itemAndMsgId.clear();
	}

	/**
	 * 0 leaves multi-select and 1 enters it; rebinding every row swaps listeners and checkbox
	 * visibility.
	 */
	public void setCheckBoxState(int state) {
		this.checkBoxState = state;
		notifyDataSetChanged();
	}

	/**
	 * Shows the checkbox in multi-select, checked when this position is a key of itemAndMsgId and
	 * unchecked otherwise; in normal mode it hides the box. A null checkbox is ignored.
	 */
	public void setItemCheckBoxState(CheckBox cBox, int position) {
		if (cBox == null) {
			return;
		}
		if (checkBoxState == 1) {
			cBox.setVisibility(View.VISIBLE);
			
			Set<Map.Entry<String,String>> set = itemAndMsgId.entrySet();
			Iterator<Map.Entry<String,String>> i = set.iterator();
			
			while(i.hasNext()){
				Map.Entry<String,String> entry1  = i.next();
				String itemposition = entry1.getKey();
				if(Integer.valueOf(itemposition) == position){
					cBox.setChecked(true);
				}
			}
			
			if(!itemAndMsgId.containsKey(String.valueOf(position))){
				cBox.setChecked(false);
			}
		} else {
			cBox.setVisibility(View.GONE);
		}
	}

	/**
	 * Enables the delete window exactly while at least one row is selected.
	 */
	public void setPopupWindowImageState() {
		if (this.deletePopupWindow == null) {
			return;
		}
		if(itemAndMsgId.size()>0){
			deletePopupWindow.setCanClick(true);
		}else{
			deletePopupWindow.setCanClick(false);
		}
	}

	/**
	 * Returns the live selection map, not a copy, so changes through it affect the adapter.
	 */
	public Map<String, String> getItemAndMsdId() {
		return itemAndMsgId;
	}

	/**
	 * Same map as getItemAndMsdId, already ordered by the TreeMap's reversed string order.
	 */
	public Map<String, String> getItemAndMsdIdSort() {
		
		return itemAndMsgId;
	}

	/**
	 * True when the last item is visible and its bottom edge lies within the list's height,
	 * meaning the list is scrolled to the end.
	 */
	public boolean isListViewBottom(ListView listView) {
		boolean result = false;
		if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
			View bottomChildView = listView.getChildAt(listView
					.getLastVisiblePosition()
					- listView.getFirstVisiblePosition());
			result = (listView.getHeight() < bottomChildView.getBottom()) ? false
					: true;
		}
		return result;
	}

	/**
	 * Visibility setter that ignores null, for views a layout may lack.
	 */
	private void setVisibility(View v, int visibility) {
		if (v != null) {
			v.setVisibility(visibility);
		}
	}

	public void setRedPacketPullCallback(RedPacketPullCallback redPacketPullCallback) {
		mRedPacketPullCallback = redPacketPullCallback;
	}

	/**
	 * Replaces content and content type of the visible message with this id and rebinds its row in
	 * place. Id 0 is ignored, the scan stops past the adapter's last item, and messages off screen
	 * are not touched.
	 */
	public void updateSingleItem(ListView listView, long id, String content,
			int msgType) {
		if (listView == null || id == 0) {
			return;
		}
		int start = listView.getFirstVisiblePosition();
		int j = listView.getLastVisiblePosition();
		for (int i = start; i <= j; i++) {
			if (i > getCount() - 1) {
				return;
			}
			ChatContentModel contentModel = getItem(i);
			long msgid = contentModel != null ? contentModel.getMsgid() : 0;
			if (id == msgid) {
				getItem(i).setContent(content);
				getItem(i).setContenttype(msgType);
				// getView with the existing child rebinds it in place; the returned view is the
				// same child, so it is not used.
				View view = listView.getChildAt(i - start + 1);
				getView(i, view, listView);
				break;
			}
		}
	}
	
	/**
	 * In multi-select the whole row toggles selection; in normal mode the row's own click is
	 * removed.
	 */
	public void checkSelectItem(ChatItemHolder chatItemHolder,
			ChatContentModel chatContentModel,int position) {
		if (checkBoxState == 0) {
			chatItemHolder.getView().setOnClickListener(null);
		} else if (checkBoxState == 1) {
			chatItemHolder.getView().setOnClickListener(new moreClickListener(chatContentModel,position));
		}
	}

	public boolean isMultiCheck() {
		return checkBoxState == 1;
	}

	/**
	 * Long-press menu for platform messages with forward and delete, placed centered above the
	 * pressed view; choosing an item sends its label and the row position to the host.
	 */
	private class ChatPlatformLongClickListener implements View.OnLongClickListener {

		private PlatformModel platformContentModel = null;

		private ChatContentModel chatContentModel = null;
		private int position;

		public ChatPlatformLongClickListener(
				ChatContentModel chatContentModel,
				PlatformModel platformContentModel,int position) {
			this.platformContentModel = platformContentModel;
			this.chatContentModel = chatContentModel;
			this.position = position;
		}

		@Override
		public boolean onLongClick(View view) {
			// Multi-select consumes the long press without a menu.
			if (isMultiCheck()) {
				return true;
			}
			
			View viewDialog = View.inflate(mContext,
					R.layout.im_dialog_list, null);
			TextView title = (TextView) viewDialog.findViewById(R.id.dialog_title);
			title.setText(ChatActivity.subject);
			final HorizontalListView listview = (HorizontalListView) viewDialog
					.findViewById(R.id.dialog_content_listview);
			final ArrayList<String> menuList = new ArrayList<String>();
			menuList.add(mContext.getResources().getString(R.string.forwarding));
			menuList.add(mContext.getResources().getString(R.string.delete_lable));
			final ChatLongClickMenuAdapter chatLongClickMenuAdapter = new ChatLongClickMenuAdapter(
					mContext,menuList);
			listview.setAdapter(chatLongClickMenuAdapter);

			// Width is 55 dp per item, so two items give 110 dp; the height is fixed at 150
			// pixels.
			int width = DimensUtil.dip2px(menuList.size()*55);
			final PopupWindow foldmenu = new PopupWindow(viewDialog, width, 150);
			foldmenu.getContentView().measure(View.MeasureSpec.UNSPECIFIED,
					View.MeasureSpec.UNSPECIFIED);
			ColorDrawable cd = new ColorDrawable();
			foldmenu.setBackgroundDrawable(cd);
			foldmenu.setAnimationStyle(R.style.PopupAnimation);
			foldmenu.update();
			foldmenu.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			foldmenu.setTouchable(true);
			foldmenu.setOutsideTouchable(true);
			foldmenu.setFocusable(true);

			WindowManager winMgr = (WindowManager) com.rennorex.ecloud.utils.Utils
					.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics metric = new DisplayMetrics();
			winMgr.getDefaultDisplay().getMetrics(metric);
			if (checkBoxState == 0) {
				// offsetX centers the menu over the view, and offsetY lifts it by its own height
				// plus the view's, so it sits above the view.
				int offsetX = Math.abs(foldmenu.getContentView()
						.getMeasuredWidth() - view.getWidth()) / 2;
				int offsetY = -(foldmenu.getContentView().getMeasuredHeight() + view
						.getHeight());
				PopupWindowCompat.showAsDropDown(foldmenu, view, offsetX,
						offsetY,Gravity.START );
			}
			// Touches outside close the window; its dismiss listener clears isLongClick.
			foldmenu.setTouchInterceptor(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						foldmenu.dismiss();
						return true;
					}
					return false;
				}
			});
			foldmenu.setOnDismissListener(()->isLongClick = false);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int orderid, long id) {

					String order = menuList.get(orderid);
					messageSend.onLongClick(order,position);
					foldmenu.dismiss();
				}
			});

			return true;
		}

	}

	/**
	 * Handles the small status button on file rows. For content type 4 it pauses a running
	 * download (status 2, what 5) or restarts a paused one (what 6, queued again); for other
	 * types, such as cloud files, it cancels a running download (status 3, what 4).
	 */
	public class AttachmentStatusClick implements View.OnClickListener {

		private ChatContentModel model;

		public AttachmentStatusClick(ChatContentModel model) {
			this.model = model;
		}

		@Override
		public void onClick(View arg0) {
			if (model.getContenttype() == 4) {

				// Pausing stops the queue's work for this model, removes it from the downloading
				// list and stores status 2, the same value getView reads to show the re-download
				// icon.
				if (isFileDownloading("" + model.getMsgid())) {
					contentDownLoad.stopDownload(true, model);
					removeFileDwonloadId("" + model.getMsgid());
					chatDao.updateFileDownloadStatus(model.getMsgid() + "", 2);

					Message m = downloaderHandler.obtainMessage();
					m.obj = model;
					m.what = 5;
					downloaderHandler.sendMessage(m);

				} else {
					// Only a stored status of 2 restarts; other idle states ignore the tap.
					if (chatDao.getFileDownloadStatus(model.getMsgid() + "") == 2) {

						Message m = downloaderHandler.obtainMessage();
						m.obj = model;
						m.what = 6;
						downloaderHandler.sendMessage(m);

						setFileDwonloadId("" + model.getMsgid());
						contentDownLoad.addDownload(model);
					}
				}
			} else {

				if (isFileDownloading("" + model.getMsgid())) {

					removeFileDwonloadId("" + model.getMsgid());

					ChatCloudFile2Json.getCloudFileModel(model.getContent());
					chatDao.updateFileDownloadStatus(model.getMsgid() + "", 3);

					Message m = downloaderHandler.obtainMessage();
					m.obj = model;
					m.what = 4;
					downloaderHandler.sendMessage(m);
				}
			}
		}
	}

    /**
     * Opens an article's contentUrl in BrowserActivity, or shows its title and digest in
     * To_DoNoUrlActivity when there is no URL.
     */
    private class ChatPlatformSingleClickListener implements View.OnClickListener {
        private PlatformContentModel platformContentModel = null;

        public ChatPlatformSingleClickListener(PlatformContentModel platformContentModel) {
            this.platformContentModel = platformContentModel;
        }

        @Override
        public void onClick(View v) {
            if (ValidUtils.isValid(platformContentModel) && ValidUtils.isValid(platformContentModel.getContentUrl())) {
                Intent intent = new Intent(mContext, BrowserActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("url", platformContentModel.getContentUrl());
                intent.putExtra("thumb_url", platformContentModel.getThumbMediaId());
                intent.putExtra("db_token_name", "not empty");
                intent.putExtra("db_token", "not empty");
                intent.putExtra("db_domain", "not empty");
                mContext.startActivity(intent);
            } else {
                Intent intent = new Intent(mContext, To_DoNoUrlActivity.class);// 无url，跳到空白详细信息页面
                intent.putExtra("to_doTitle", platformContentModel.getTitle());
                intent.putExtra("to_doMsg", platformContentModel.getDigest());
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * Opens the first article of an expand PlatformModel. Share links get a tokenized URL from
     * ShareUrlTokenRequest, or keep the plain URL when that request fails. Other articles build a
     * URL from h5url or contentUrl with account name, digest, title and time appended, URL-decode
     * it, and open it through BrowserActivity.launchPlatfrom with a PlatformLinksModel copy of the
     * article.
     */
    class ChatPlatformSingleNewClickListener implements View.OnClickListener {

        private PlatformModel platformContentModel = null;
        private ChatContentModel chatContentModel = null;

        public ChatPlatformSingleNewClickListener(ChatContentModel chatContentModel, PlatformModel platformContentModel) {
            this.platformContentModel = platformContentModel;
            this.chatContentModel = chatContentModel;
        }

        @Override
        public void onClick(View v) {
            // A model without articles does nothing.
            if (ValidUtils.isValid(platformContentModel) && ValidUtils.isValid(platformContentModel.getArticles())) {
                PlatformModel.Article article = platformContentModel.getArticles().get(0);
                PlatformLinksModel platformLinksModel = new PlatformLinksModel();
                platformLinksModel.setDes(article.getDigest());
                platformLinksModel.setIcon(article.getThumbMediaId());
                platformLinksModel.setUrl(article.getContentUrl());
                platformLinksModel.setTitle(article.getTitle());
                // The copy carries type linkPLMsg and the account id alongside the article's text,
                // icon and URL.
                platformLinksModel.setType("linkPLMsg");
                platformLinksModel.setAccount_id(String.valueOf(platformContentModel.getAcoountId()));

                if (ValidUtils.isValid(platformContentModel.getSubtype()) && platformContentModel.getSubtype().equals("sharelink")) {//分享链接处理

                    // The request runs on an io thread and the browser opens on the main thread;
                    // with Const.is_debug set the URL is only logged and nothing opens.
                    Observable.<String>create(subscribe -> ShareUrlTokenRequest.getShareUrlToken(platformLinksModel.getUrl(), new ShareUrlTokenRequest.ShareListener() {
                                @Override
                                public void onSuccess(String murl) {
                                    subscribe.onNext(murl);
                                    subscribe.onComplete();
                                }

                                @Override
                                public void onFail(int code, String msg) {
                                    // On failure the original URL is emitted, so the browser still
                                    // opens with it.
                                    subscribe.onNext(platformLinksModel.getUrl());
                                    subscribe.onComplete();
                                }
                            }))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(murl -> {
                                if (Const.is_debug) {
                                    LogHelper.test("ChatPlatformSingleNewClickListener---url=" + murl);
                                } else {
                                    Intent intent = new Intent(mContext, BrowserActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    intent.putExtra("url", murl);
                                    intent.putExtra("db_token_name", "not empty");
                                    intent.putExtra("db_token", "not empty");
                                    intent.putExtra("db_domain", "not empty");
                                    mContext.startActivity(intent);
                                }
                            });
                } else {
                    String url;
                    if (ValidUtils.isValid(article.getH5url())) {
                        // h5url gets account name, digest, title and formatted chat time as query
                        // parameters, and that version is stored on the copied model.
                        String h5url = article.getH5url() +
                                String.format("&accountname=%s&articledes=%s&articletitle=%s&articletime=%s",
                                        platformContentModel.getName(),//accountname=%s
                                        article.getDigest(),//articledes=%s
                                        article.getTitle(),//articletitle=%s
                                        DateFormatUtil.getDateMillon(chatContentModel.getChattime()));//articletime=%s
                        platformLinksModel.setH5url(h5url);

                        // The URL actually opened also carries the user id, the platform secret
                        // and token from RequestFactory, and the user code.
                        url = h5url +
                                String.format("&userid=%s&secret=%s&token=%s&usercode=%s",
                                        String.valueOf(ECloudApp.i().getLoginInfo().getUserid()),//userid=%s
                                        RequestFactory.platform_secret,//secret=%s
                                        RequestFactory.platform_token,//token=%s
                                        ECloudApp.i().getLoginInfo().getUsercode());//usercode=%s
                        try {
                            // Decoding runs once over the whole URL; an invalid escape throws
                            // IllegalArgumentException, which is caught and leaves the URL
                            // undecoded.
                            url = URLDecoder.decode(url, "utf-8");
                        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Without h5url or contentUrl the article opens in the blank detail page
                        // with its title and digest.
                        if (!ValidUtils.isValid(article.getContentUrl())) {
                            Intent intent = new Intent(mContext, To_DoNoUrlActivity.class);// 无url，跳到空白详细信息页面
                            intent.putExtra("to_doTitle", article.getTitle());
                            intent.putExtra("to_doMsg", article.getDigest());
                            mContext.startActivity(intent);
                            return;
                        }

                        url = article.getContentUrl() +
                                String.format("&accountname=%s&articledes=%s&articletitle=%s&articletime=%s",
                                        platformContentModel.getName(),//accountname=%s
                                        article.getDigest(),//articledes=%s
                                        article.getTitle(),//articletitle=%s
                                        DateFormatUtil.getDateMillon(chatContentModel.getChattime()));//articletime=%s
                        try {
                            url = URLDecoder.decode(url, "utf-8");
                        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        platformLinksModel.setUrl(url);
                    }
                    BrowserActivity.launchPlatfrom(getContext(), url, article.getTitle(), platformLinksModel);
                }
            }
        }
    }

    /**
     * Opens the notice's appurl, or its title and content in To_DoNoUrlActivity, then marks an
     * unread notice read in memory and in the database and rebinds the list so its icon changes.
     */
    private class ChatOtherNoticeClickListener implements View.OnClickListener {
        private NoticeOtherModel model = null;
        private ChatContentModel contentModel = null;

        public ChatOtherNoticeClickListener(NoticeOtherModel otherNoticeModel, ChatContentModel contentModel) {
            model = otherNoticeModel;
            this.contentModel = contentModel;
        }

        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(model.getAppurl())) {
                Intent intent = new Intent(mContext, BrowserActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("url", model.getAppurl());
                intent.putExtra("new_title", false);
                intent.putExtra("db_token_name", "not empty");
                intent.putExtra("db_token", "not empty");
                intent.putExtra("db_domain", "not empty");
                mContext.startActivity(intent);
            } else {
                Intent intent = new Intent(mContext, To_DoNoUrlActivity.class);// 无url，跳到空白详细信息页面
                intent.putExtra("to_doTitle", model.getTitle());
                intent.putExtra("to_doMsg", model.getContent());
                mContext.startActivity(intent);
            }
            // 置消息为已读状态
            if (contentModel.getYhbyReadTag() == 0) {
                contentModel.setYhbyReadTag(1);
                chatDao.updateYhbyReadTag(String.valueOf(contentModel.getMsgid()), 1);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Opens a platform link. Share links are tokenized as in ChatPlatformSingleNewClickListener;
     * otherwise h5url is used, with user credentials appended when Api.isPlatformUrl accepts it,
     * or url when there is no h5url. A null model passes 链接不存在 to T.show.
     */
    class ChatPLLinkMsgClickListener implements View.OnClickListener {
        private final PlatformLinksModel platformLinksModel;

        public ChatPLLinkMsgClickListener(PlatformLinksModel platformLinksModel) {
            this.platformLinksModel = platformLinksModel;
        }

        @Override
        public void onClick(View v) {
            if (ValidUtils.isValid(platformLinksModel)) {
                if (ValidUtils.isValid(platformLinksModel.getSubtype()) && platformLinksModel.getSubtype().equals("sharelink")) {//分享链接处理

                    Observable.<String>create(subscribe -> ShareUrlTokenRequest.getShareUrlToken(platformLinksModel.getUrl(), new ShareUrlTokenRequest.ShareListener() {
                                @Override
                                public void onSuccess(String murl) {
                                    subscribe.onNext(murl);
                                    subscribe.onComplete();
                                }

                                @Override
                                public void onFail(int code, String msg) {
                                    subscribe.onNext(platformLinksModel.getUrl());
                                    subscribe.onComplete();
                                }
                            }))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(murl -> {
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
                            });
                } else {
                    String url;
                    if (ValidUtils.isValid(platformLinksModel.getH5url())) {
                        // Credentials are appended only for URLs Api.isPlatformUrl accepts; any
                        // other h5url opens unchanged.
                        url = platformLinksModel.getH5url() + (Api.isPlatformUrl(platformLinksModel.getH5url()) ?
                                String.format("&userid=%s&secret=%s&token=%s&usercode=%s",
                                        String.valueOf(ECloudApp.i().getLoginInfo().getUserid()),//userid=%s
                                        RequestFactory.platform_secret,//secret=%s
                                        RequestFactory.platform_token,//token=%s
                                        ECloudApp.i().getLoginInfo().getUsercode()) : "");//usercode=%s
                    } else {
                        url = platformLinksModel.getUrl();
                    }
                    BrowserActivity.launchPlatfrom(mContext, url, platformLinksModel.getTitle(), platformLinksModel);
                }
            } else {
                com.rennorex.ecloud.utils.T.show("链接不存在！");
            }
        }
    }

    /**
     * Opens a link message's URL in BrowserActivity, tokenizing share links first; an empty URL
     * passes 链接不存在 to T.show. With Const.is_debug set, both paths log the URL and open nothing.
     */
    class ChatLinkMsgClickListener implements View.OnClickListener {

        private final LinksModel linksModel;

        public ChatLinkMsgClickListener(LinksModel linksModel) {
            this.linksModel = linksModel;
        }

        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(linksModel.getUrl())) {
                if (ValidUtils.isValid(linksModel.getSubtype()) && linksModel.getSubtype().equals("sharelink")) {//分享链接处理

                    Observable.<String>create(subscribe -> ShareUrlTokenRequest.getShareUrlToken(linksModel.getUrl(), new ShareUrlTokenRequest.ShareListener() {
                                @Override
                                public void onSuccess(String murl) {
                                    subscribe.onNext(murl);
                                    subscribe.onComplete();
                                }

                                @Override
                                public void onFail(int code, String msg) {
                                    subscribe.onNext(linksModel.getUrl());
                                    subscribe.onComplete();
                                }
                            }))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(url -> {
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
                            });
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
                com.rennorex.ecloud.utils.T.show("链接不存在！");
            }
        }
    }

    /**
     * Consumes the long press and does nothing else.
     */
    class ConerenceOnLongClickListener implements View.OnLongClickListener {
        private boolean isCreator;
        private String confId;
        private int user_id;
        private int accept;
        private int confType;
        private int userId = ECloudApp.i().getLoginInfo().getUserid();

        public ConerenceOnLongClickListener(int confType, int accept, boolean isCreator, String confId,
                                            int user_id) {
            this.accept = accept;
            this.isCreator = isCreator;
            this.confId = confId;
            this.user_id = user_id;
            this.confType = confType;
        }

        @Override
        public boolean onLongClick(View v) {
            return true;
        }

    }

    /**
     * Marks an unread conference message read in memory and in the database and rebinds the list.
     */
    class ConferenceClickListener implements View.OnClickListener {
        private int type = 0;
        private String confId;
        private ChatContentModel contentModel;

        public ConferenceClickListener(int type, String confId, ChatContentModel contentModel) {
            this.type = type;
            this.confId = confId;
            this.contentModel = contentModel;
        }

        @Override
        public void onClick(View v) {
            // 置消息为已读状态
            if (contentModel.getYhbyReadTag() == 0) {
                contentModel.setYhbyReadTag(1);
                chatDao.updateYhbyReadTag(String.valueOf(contentModel.getMsgid()), 1);
                notifyDataSetChanged();
            }
            int type = this.type;
        }
    }

    /**
     * Long-press menu for cloud files: delete, forward, collection, revoke for your own messages
     * inside the revoke window, and more. Labels for cloud preview and save-to-cloud are not
     * forwarded; any other label goes to the host with the position.
     */
    class ChatCloudFileLongClickListener implements View.OnLongClickListener {
        private ChatContentModel model;
        private ChatCloudFileModel cloudFileModel;
        private int position;

        public ChatCloudFileLongClickListener(ChatContentModel model, ChatCloudFileModel cloudFileModel, int position) {
            this.model = model;
            this.cloudFileModel = cloudFileModel;
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            if (isMultiCheck()) {
                return true;
            }
            View viewDialog = View.inflate(mContext, R.layout.im_dialog_list, null);
            TextView title = (TextView) viewDialog.findViewById(R.id.dialog_title);
            title.setText(ChatActivity.subject);
            HorizontalListView listview = (HorizontalListView) viewDialog
                    .findViewById(R.id.dialog_content_listview);
            ArrayList<String> menuList = new ArrayList<String>();
            menuList.add(mContext.getResources().getString(R.string.delete_lable));
            menuList.add(mContext.getResources().getString(R.string.forwarding));
            menuList.add(mContext.getResources().getString(R.string.collection));
            if (model.getFromToFlag() == 2 && isRevoke(model)) {
                menuList.add(mContext.getResources().getString(R.string.revoke));
            }
            menuList.add(mContext.getResources().getString(R.string.dialog_more_item));
            ChatLongClickMenuAdapter chatLongClickMenuAdapter = new ChatLongClickMenuAdapter(mContext,
                    menuList);
            listview.setAdapter(chatLongClickMenuAdapter);
            int width = DimensUtil.dip2px(menuList.size() * 55);
            final PopupWindow foldmenu = new PopupWindow(viewDialog, width, 150);
            foldmenu.getContentView().measure(0, 0);
            ColorDrawable drawable = new ColorDrawable();
            foldmenu.setBackgroundDrawable(drawable);
            foldmenu.setAnimationStyle(R.style.PopupAnimation);
            foldmenu.update();
            foldmenu.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            foldmenu.setTouchable(true);
            foldmenu.setOutsideTouchable(true);
            foldmenu.setFocusable(true);

            WindowManager winMgr = (WindowManager) com.rennorex.ecloud.utils.Utils
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metric = new DisplayMetrics();
            winMgr.getDefaultDisplay().getMetrics(metric);

            if (checkBoxState == 0) {
                // Shown above the pressed view: the y offset lifts it by the view's height plus
                // 200 pixels.
                foldmenu.showAsDropDown(v, 0, -(v.getHeight() + 200));
            }

            foldmenu.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        foldmenu.dismiss();

                        return true;
                    }
                    return false;
                }
            });
            foldmenu.setOnDismissListener(() -> isLongClick = false);

            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int orderid,
                                        long id) {
                    String st = ((String) parent.getAdapter().getItem(orderid));
                    if (cloudFileModel.getFilesize() / 1024L / 1024L > 5L) {// m为单位

                    }
                    // Preview and save-to-cloud labels stop here without reaching the host.
                    if (st.equals(mContext.getResources().getString(R.string.preview_in_cloud))) {

                    } else if (st.equals(mContext.getResources()
                            .getString(R.string.save_to_cloud))) {

                    } else {
                        String order = menuList.get(orderid);
                        messageSend.onLongClick(order, position);
                    }
                    foldmenu.dismiss();
                }
            });
            return true;
        }

    }

    /**
     * Long-press menu for text, image, video and link rows. Before building it, the attachment is
     * tried as a QR code image, and a hit stores the decoded text on the model and adds the scan
     * item.
     */
    class ChatCellLongClickListener implements View.OnLongClickListener {
        private ChatContentModel model;
        private int position;

        public ChatCellLongClickListener(ChatContentModel path, int mPosition) {
            this.model = path;
            this.position = mPosition;
        }

        public boolean onLongClick(final View v) {
            if (isMultiCheck()) {
                return true;
            }
            boolean isQrcode = false;
            try {
                if (model != null && model.getAttachment() != null) {
                    // Hints limit decoding to QR codes, read text as UTF-8 and use TRY_HARDER for
                    // a slower, more thorough search.
                    Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
                    hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
                    hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
                    hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
                    Bitmap obmp = ImageUtil.decodeImage(model.getAttachment());
                    int width = obmp.getWidth();
                    int height = obmp.getHeight();
                    // The bitmap is converted to YUV so PlanarYUVLuminanceSource can supply
                    // luminance; HybridBinarizer then thresholds it for the reader.
                    LuminanceSource source = new PlanarYUVLuminanceSource(ImageUtil.rgb2YUV(obmp),
                            width, height, 0, 0, width, height);
                    BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
                    MultiFormatReader reader = new MultiFormatReader();
                    Result re = null;
                    try {
                        // NotFoundException means no QR code: the bitmap is recycled and re stays
                        // null. Other failures land in the outer catch, and the menu is built
                        // without the scan item.
                        re = reader.decode(bitmap, hints);
                    } catch (NotFoundException e) {
                        e.printStackTrace();
                        if (obmp != null && !obmp.isRecycled()) {
                            obmp.recycle();
                            obmp = null;
                        }
                    }
                    if (re == null) {
                        isQrcode = false;
                    } else {
                        isQrcode = true;
                        model.setQrcodeContent(re.getText());
                    }
                    if (obmp != null && !obmp.isRecycled()) {
                        obmp.recycle();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Set before the menu opens so a link click from the same gesture is ignored.
            isLongClick = true;
            View viewDialog = View.inflate(mContext, R.layout.im_dialog_list, null);
            TextView title = (TextView) viewDialog.findViewById(R.id.dialog_title);
            title.setText(ChatActivity.subject);
            HorizontalListView listview = (HorizontalListView) viewDialog.findViewById(R.id.dialog_content_listview);
            final ArrayList<String> menuList = new ArrayList<>();
            PlatformLinksModel platformLinksModel = null;
            // Menu order follows these checks. For your own recent text message that has not
            // failed, with purview 11 and platType not 6, the menu is copy, delete, forward,
            // collection, revoke, more, 330 dp wide. Copy and collection are left out when the
            // text parses as a platform link.
            if (model.getContenttype() == 0
                    || model.getContenttype() == 7
                    || model.getContenttype() == 1
                    || model.getContenttype() == 3) {
                if (model.getContenttype() == 0
                        || model.getContenttype() == 7) {
                    platformLinksModel = PlatformLinksConfig.fromJson(model.getContent());
                }
                if (!ValidUtils.isValid(platformLinksModel)) {
                    menuList.add(mContext.getResources().getString(R.string.copy));
                }
            }
            // Resend appears for sendflag 1 or 2, except when platType is 6.
            if ((model.getSendflag() == 2 || model.getSendflag() == 1) && platType != 6) {
                menuList.add(mContext.getResources().getString(R.string.resend_full));
            }
            menuList.add(mContext.getResources().getString(R.string.delete_lable));
            if (model.getContenttype() == 0
                    || model.getContenttype() == 7
                    || model.getContenttype() == 1
                    || model.getContenttype() == 3) {
                menuList.add(mContext.getResources().getString(R.string.forwarding));
            }
            if (!ValidUtils.isValid(platformLinksModel)) {
                menuList.add(mContext.getResources().getString(R.string.collection));
            }
            // Save is offered for video (content type 3) only.
            if (model.getContenttype() == 3) {
                menuList.add(mContext.getResources().getString(R.string.save));
            }
            if (model.getFromToFlag() == 2
                    && (model.getContenttype() == 0
                    || model.getContenttype() == 7
                    || model.getContenttype() == 1
                    || model.getContenttype() == 3)) {
                if (isRevoke(model)) {
                    menuList.add(mContext.getResources().getString(R.string.revoke));
                }
            }
            if (isQrcode) {
                menuList.add(mContext.getResources().getString(R.string.scan_qrcode));
            }
            if (platType != 6) {
                menuList.add(mContext.getResources().getString(R.string.dialog_more_item));
            }
            final ChatLongClickMenuAdapter chatLongClickMenuAdapter = new ChatLongClickMenuAdapter(mContext, menuList);
            listview.setAdapter(chatLongClickMenuAdapter);

            // Width is 55 dp per menu item.
            int width = DimensUtil.dip2px(menuList.size() * 55);

            final PopupWindow foldmenu = new PopupWindow(viewDialog, width, 150);
            foldmenu.getContentView().measure(0, 0);
            ColorDrawable cd = new ColorDrawable();
            foldmenu.setBackgroundDrawable(cd);
            foldmenu.setAnimationStyle(R.style.PopupAnimation);// 设置动画
            foldmenu.update();
            foldmenu.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            foldmenu.setTouchable(true);
            foldmenu.setOutsideTouchable(true);
            foldmenu.setFocusable(true);

            WindowManager winMgr = (WindowManager) com.rennorex.ecloud.utils.Utils.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metric = new DisplayMetrics();
            winMgr.getDefaultDisplay().getMetrics(metric);
            // Same placement as the other menus: above the pressed view by its height plus 200
            // pixels.
            if (checkBoxState == 0) {
                foldmenu.showAsDropDown(v, 0, -(v.getHeight() + 200));
            }
            foldmenu.setTouchInterceptor(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        foldmenu.dismiss();
                        return true;
                    }
                    return false;
                }
            });

            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int orderid, long id) {
                    String order = menuList.get(orderid);
                    messageSend.onLongClick(order, position);
                    foldmenu.dismiss();
                }
            });
            foldmenu.setOnDismissListener(() -> isLongClick = false);
            return true;

        }
    }


    /**
     * Long-press menu for file rows: delete, forward, collection, revoke for your own messages
     * inside the revoke window, share, more. A chosen label other than save_to_cloud goes to the
     * host with the position.
     */
    class ChatFileCellLongClickListener implements View.OnLongClickListener {
        private ChatContentModel model;
        private int position;

        public ChatFileCellLongClickListener(ChatContentModel path, int mPosition) {
            this.model = path;
            this.position = mPosition;
        }

        public boolean onLongClick(final View v) {
            if (isMultiCheck()) {
                return true;
            }
            View viewDialog = View.inflate(mContext, R.layout.im_dialog_list, null);
            TextView title = (TextView) viewDialog.findViewById(R.id.dialog_title);
            title.setText(ChatActivity.subject);
            HorizontalListView listview = (HorizontalListView) viewDialog.findViewById(R.id.dialog_content_listview);
            final ArrayList<String> menuList = new ArrayList<>();
            menuList.add(mContext.getResources().getString(R.string.delete_lable));
            menuList.add(mContext.getResources().getString(R.string.forwarding));
            menuList.add(mContext.getResources().getString(R.string.collection));

            if (model.getFromToFlag() == 2) {
                if (isRevoke(model)) {
                    menuList.add(mContext.getResources().getString(R.string.revoke));
                }
            }
            menuList.add(mContext.getResources().getString(R.string.share));
            menuList.add(mContext.getResources().getString(R.string.dialog_more_item));
            final ChatLongClickMenuAdapter chatLongClickMenuAdapter = new ChatLongClickMenuAdapter(mContext, menuList);
            listview.setAdapter(chatLongClickMenuAdapter);

            int width = DimensUtil.dip2px(menuList.size() * 55);

            final PopupWindow foldmenu = new PopupWindow(viewDialog, width, 150);
            foldmenu.getContentView().measure(0, 0);
            ColorDrawable cd = new ColorDrawable();
            foldmenu.setBackgroundDrawable(cd);
            foldmenu.setAnimationStyle(R.style.PopupAnimation);// 设置动画
            foldmenu.update();
            foldmenu.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            foldmenu.setTouchable(true);
            foldmenu.setOutsideTouchable(true);
            foldmenu.setFocusable(true);

            WindowManager winMgr = (WindowManager) com.rennorex.ecloud.utils.Utils.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metric = new DisplayMetrics();
            winMgr.getDefaultDisplay().getMetrics(metric);
            if (checkBoxState == 0) {
                foldmenu.showAsDropDown(v, 0, -(v.getHeight() + 200));
            }
            foldmenu.setTouchInterceptor(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        foldmenu.dismiss();
                        return true;
                    }
                    return false;
                }
            });

            foldmenu.setOnDismissListener(() -> isLongClick = false);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int orderid, long id) {
                    String order = menuList.get(orderid);

                    if (order.equals(mContext.getResources().getString(R.string.open))) {
                        if (!FileHelper.isSDCardMounted()) {
                            Toast.makeText(getContext(), "SD卡未装载", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (TextUtils.isEmpty(model.getAttachment())
                                && !TextUtils.isEmpty(model.getAttachmentUrl())) {
                            if (NetworkUtil.isNetworkAvailable().equals("none")) {
                                Toast.makeText(getContext(), "无法下载附件,请检查网络配置", Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                if (NetworkUtil.isNetworkAvailable().equals("mobile")) {
                                    CustomSubmitDialogUitl.showSubmitDialog(mContext, mContext.getResources().getString(R.string.download_file_hint), String.format(mContext.getResources().getString(R.string.network_type_hint_1), model.getAttachmentName()), () -> downloadChatContent(model));
                                } else {
                                    downloadChatContent(model);
                                }
                            }
                        } else if (!TextUtils.isEmpty(model.getAttachment())) {
                            OpenFileUtil.openFile(model.getAttachment(), model.getId(), getContext());
                        }
                    } else if (!order.equals(mContext.getResources().getString(R.string.save_to_cloud))) {
                        messageSend.onLongClick(order, position);
                    }
                    foldmenu.dismiss();
                }
            });
            return true;

        }
    }

    /**
     * Long-press menu for voice rows: delete, collection, revoke for your own messages inside the
     * revoke window, and more.
     */
    class ChatVoiceCellLongClickListener implements View.OnLongClickListener {
        private ChatContentModel model;
        private int position;

        public ChatVoiceCellLongClickListener(ChatContentModel path, int mPosition) {
            this.model = path;
            this.position = mPosition;
        }

        public boolean onLongClick(final View v) {
            if (isMultiCheck()) {
                return true;
            }
            View viewDialog = View.inflate(mContext, R.layout.im_dialog_list, null);
            TextView title = (TextView) viewDialog.findViewById(R.id.dialog_title);
            title.setText(ChatActivity.subject);
            HorizontalListView listview = (HorizontalListView) viewDialog.findViewById(R.id.dialog_content_listview);
            final ArrayList<String> menuList = new ArrayList<>();
            menuList.add(mContext.getResources().getString(R.string.delete_lable));
            menuList.add(mContext.getResources().getString(R.string.collection));

            if (model.getFromToFlag() == 2) {
                if (isRevoke(model)) {
                    menuList.add(mContext.getResources().getString(R.string.revoke));
                }
            }
            menuList.add(mContext.getResources().getString(R.string.dialog_more_item));
            final ChatLongClickMenuAdapter chatLongClickMenuAdapter = new ChatLongClickMenuAdapter(mContext, menuList);
            listview.setAdapter(chatLongClickMenuAdapter);

            int width = DimensUtil.dip2px(menuList.size() * 55);

            final PopupWindow foldmenu = new PopupWindow(viewDialog, width, 150);
            foldmenu.getContentView().measure(0, 0);
            ColorDrawable cd = new ColorDrawable();
            foldmenu.setBackgroundDrawable(cd);
            foldmenu.setAnimationStyle(R.style.PopupAnimation);// 设置动画
            foldmenu.update();
            foldmenu.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            foldmenu.setTouchable(true);
            foldmenu.setOutsideTouchable(true);
            foldmenu.setFocusable(true);

            WindowManager winMgr = (WindowManager) com.rennorex.ecloud.utils.Utils.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metric = new DisplayMetrics();
            winMgr.getDefaultDisplay().getMetrics(metric);
            if (checkBoxState == 0) {
                foldmenu.showAsDropDown(v, 0, -(v.getHeight() + 200));
            }
            foldmenu.setTouchInterceptor(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        foldmenu.dismiss();
                        return true;
                    }
                    return false;
                }
            });

            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int orderid, long id) {
                    String order = menuList.get(orderid);
                    messageSend.onLongClick(order, position);
                    foldmenu.dismiss();
                }
            });
            foldmenu.setOnDismissListener(() -> isLongClick = false);
            return true;

        }
    }

    /**
     * Long-press menu for location rows: resend for sendflag 1 or 2, delete, forward, revoke for
     * your own messages of text, long text, image or video content type inside the window,
     * collection, more.
     */
    class ChatLocationLongClickListener implements View.OnLongClickListener {
        private ChatContentModel model;
        private int position;

        public ChatLocationLongClickListener(ChatContentModel path, int mPosition) {
            this.model = path;
            this.position = mPosition;
        }

        public boolean onLongClick(final View v) {
            if (isMultiCheck()) {
                return true;
            }
            isLongClick = true;
            View viewDialog = View.inflate(mContext, R.layout.im_dialog_list, null);
            TextView title = (TextView) viewDialog.findViewById(R.id.dialog_title);
            title.setText(ChatActivity.subject);
            HorizontalListView listview = (HorizontalListView) viewDialog.findViewById(R.id.dialog_content_listview);
            final ArrayList<String> menuList = new ArrayList<>();
            if (model.getSendflag() == 2
                    || model.getSendflag() == 1) {
                menuList.add(mContext.getResources().getString(R.string.resend_full));
            }
            menuList.add(mContext.getResources().getString(R.string.delete_lable));
            menuList.add(mContext.getResources().getString(R.string.forwarding));

            if (model.getFromToFlag() == 2
                    && (model.getContenttype() == 0
                    || model.getContenttype() == 7
                    || model.getContenttype() == 1
                    || model.getContenttype() == 3)) {
                if (isRevoke(model)) {
                    menuList.add(mContext.getResources().getString(R.string.revoke));
                }
            }
            menuList.add(mContext.getResources().getString(R.string.collection));
            menuList.add(mContext.getResources().getString(R.string.dialog_more_item));
            final ChatLongClickMenuAdapter chatLongClickMenuAdapter = new ChatLongClickMenuAdapter(mContext, menuList);
            listview.setAdapter(chatLongClickMenuAdapter);

            int width = DimensUtil.dip2px(menuList.size() * 55);

            final PopupWindow foldmenu = new PopupWindow(viewDialog, width, 150);
            foldmenu.getContentView().measure(0, 0);
            ColorDrawable cd = new ColorDrawable();
            foldmenu.setBackgroundDrawable(cd);
            foldmenu.setAnimationStyle(R.style.PopupAnimation);// 设置动画
            foldmenu.update();
            foldmenu.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            foldmenu.setTouchable(true);
            foldmenu.setOutsideTouchable(true);
            foldmenu.setFocusable(true);

            WindowManager winMgr = (WindowManager) com.rennorex.ecloud.utils.Utils.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metric = new DisplayMetrics();
            winMgr.getDefaultDisplay().getMetrics(metric);
            if (checkBoxState == 0) {
                foldmenu.showAsDropDown(v, 0, -(v.getHeight() + 200));
            }
            foldmenu.setTouchInterceptor(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        foldmenu.dismiss();
                        return true;
                    }
                    return false;
                }
            });
            foldmenu.setOnDismissListener(() -> isLongClick = false);

            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int orderid, long id) {
                    String order = menuList.get(orderid);
                    messageSend.onLongClick(order, position);
                    foldmenu.dismiss();
                }
            });
            return true;

        }
    }


    /**
     * Tap on an image or video cell. Images open ImageViewPageActivity after their cached bitmap
     * is dropped; videos open VideoPlayerActivity when a path exists, then the list is kept at the
     * end if it was already there.
     */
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
            // Reset first so the flag does not block the next link tap.
            isLongClick = false;
            if (checkBoxState == 1) {
                return;
            }
            // Any playing voice note stops before the tap is handled.
            stopVoicePlayWhenVoiceRecorder();
            // A pending ChatActivity.isToOther flag is consumed by this one tap, which then does
            // nothing else.
            if (ChatActivity.isToOther) {
                ChatActivity.isToOther = false;
                return;//长按时不执行点击事件
            }

            if (contentModel.getContenttype() == 1 && !TextUtils.isEmpty(contentModel.getAttachment())) {
                // The cached bitmap for this path is recycled and removed before the viewer opens.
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
                // Keeps the list at its last item when it was scrolled fully down before the
                // player opened.
                if (isListViewBottom(listView)) {
                    listView.setSelection(listView.getAdapter().getCount() - 1);
                }

            }

        }
    }



    /**
     * Uploads one message's attachment through FileUploader. Progress posts what 0 with the
     * percent in arg1; success stores and persists the URL, asks the host to send the message,
     * posts what 2 and deletes the local long-text file; failure sets sendflag 2 in memory and in
     * the database and posts what 1.
     */
    private class Uploader {
        private final ChatContentModel model;
        /**
         * getView passes 0 for images and 2 for long text, video, voice and files; the constructor
         * replaces the initial 1.
         */
        private int fileType = 1;

        public Uploader(ChatContentModel model, int filetype) {
            this.model = model;
            this.fileType= filetype;
        }

        public void upload() {

            FileUploader fileupload = new FileUploader(new FileUploader.UploadListener() {
                @Override
                public void onTransferred(int num) {
                    // obtainMessage(0, num, num) sets what 0 and puts the percent in both arg1 and
                    // arg2.
                    Message msg = uploaderHandler.obtainMessage(0, num, num);
                    msg.obj = model;
                    uploaderHandler.sendMessage(msg);
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onSuccess(String resultUrl) {
                    // The URL is kept on the model and in the database before fileMessageSend, so
                    // a later bind sees it and sends instead of uploading again.
                    model.setAttachmentUrl(resultUrl);
                    chatDao.updateAttachmentUrl(model.getId(), resultUrl);

                    messageSend.fileMessageSend(model);


                    Message msg = uploaderHandler.obtainMessage();
                    msg.obj = model;
                    msg.what = 2;
                    uploaderHandler.sendMessage(msg);

                    // The local long-text file is removed once its URL is known.
                    if (model.getContenttype() == 7) {

                        File file = new File(model.getAttachment());
                        if (file.exists()) file.delete();
                    }


                }

                @Override
                public void onError() {

                    // Sendflag 2 is the failure state getView and notifyItemDataChanged show as
                    // the resend icon.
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
                Map<String, String> map = new HashMap<String, String>();
                map.put("filetype", "" + model.getContenttype());
                map.put("url", model.getAttachmentUrl());
                fileupload.upload(map, model.getAttachment());
            } else {
                fileupload.upload(null, model.getAttachment());
            }


        }

    }

    /**
     * Tap on a file or cloud-file cell. A local file opens with OpenFileUtil. A missing file with
     * a URL downloads unless it is already downloading or marked failed (status 2): no network
     * shows a toast, and files over 5 MB on mobile data ask first. Cloud files use the literal
     * "cloud file" as URL so the emptiness check passes, but they are not downloaded here.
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
                Toast.makeText(ChatContentAdapter.this.getContext(), "SD卡未装载", Toast.LENGTH_SHORT).show();
                return;
            }
            String attachmentUrl;
            long fileSize;
            if (cloudFileModel == null) {
                attachmentUrl = model.getAttachmentUrl();
                fileSize = model.getAttachmentSize();
            } else {
                attachmentUrl = "cloud file";
                fileSize = cloudFileModel.getFilesize();
            }
            // Integer division truncates: 6,000,000 bytes gives 5 and no prompt, 7,340,032 bytes
            // gives 7 and a prompt on mobile data.
            boolean show = (fileSize / 1024 / 1024) > 5;
            if (TextUtils.isEmpty(model.getAttachment()) && !TextUtils.isEmpty(attachmentUrl)) {
                // A running download or a failed one (status 2) ignores the tap; the status button
                // restarts failed ones.
                if (isFileDownloading("" + model.getMsgid()) || chatDao.getFileDownloadStatus("" + model.getMsgid()) == 2)
                    return; //File is downloading

                if (NetworkUtil.isNetworkAvailable().equals("none")) {
                    Toast.makeText(ChatContentAdapter.this.getContext(), "无法下载附件,请检查网络配置", Toast.LENGTH_SHORT).show();
                } else {
                    if (show && NetworkUtil.isNetworkAvailable().equals("mobile")) {

                        CustomSubmitDialogUitl.showSubmitDialog(ChatContentAdapter.this.mContext, mContext.getResources().getString(R.string.download_file_hint),
                                String.format(mContext.getResources().getString(R.string.network_type_hint_1),
                                        cloudFileModel == null ? model.getAttachmentName() : cloudFileModel.getFilename()),
                                () -> {
                                    // The confirmed download marks the id as downloading before
                                    // queuing it, so getView shows progress at once.
                                    if (cloudFileModel == null) {
                                        ChatContentAdapter.this.setFileDwonloadId("" + model.getMsgid());
                                        ChatContentAdapter.this.downloadChatContent(model);
                                    }
                                });

                    } else if (cloudFileModel == null) {
                        ChatContentAdapter.this.setFileDwonloadId("" + model.getMsgid());
                        ChatContentAdapter.this.downloadChatContent(model);
                    }
                }
            } else if (!TextUtils.isEmpty(model.getAttachment())) {
                OpenFileUtil.openFile(model.getAttachment(), model.getId(), ChatContentAdapter.this.getContext());
            }
        }
    }

    /**
     * Toggles playback of a voice message. Tapping the playing one stops it; tapping another stops
     * current playback, chooses speaker or earpiece from the audioincall preference, marks the
     * message listened in the database and model, starts the icon animation and plays. A received
     * msgType 1 message sends its yhby read on first play.
     */
    private class VoiceClick implements View.OnClickListener {

        private ChatContentModel model;

        public VoiceClick(ChatContentModel model) {
            this.model = model;
        }

        @Override
        public void onClick(View v) {

            if (checkBoxState == 1) {
                return;
            }
            if (!FileHelper.isSDCardMounted()) {
                Toast.makeText(ChatContentAdapter.this.getContext(), "SD卡未装载", Toast.LENGTH_SHORT).show();
                return;
            }
            File file = new File(model.getAttachment());
            // A missing or empty file gets a toast instead of playback.
            if (file.exists() && file.length() != 0) {
                if (!TextUtils.isEmpty(model.getAttachment())) {
                    // 判断是否为正在播放的这条语音
                    if (voicePlayer.isPlaySelf(model)) {
                        stopVoicePlay();
                        voicePlayer.stop();
                    } else {
                        if (voicePlayer.isPlaying()) {
                            stopVoicePlay();
                            voicePlayer.stop();
                        }

                        // audioincall true means earpiece playback, so the speaker is turned on
                        // only when it is false.
                        SharedPreferences preferences = ChatContentAdapter.this.getContext().getSharedPreferences(ChatContentAdapter.this.getContext().getResources().getString(R.string.packagename), Context.MODE_PRIVATE);
                        boolean inCallSpeaker = preferences.getBoolean("audioincall", false);
                        setSpeakerphoneOn(!inCallSpeaker);
                        // voiceContentMode must be set before startVoicePlay, which finds the row
                        // through it.
                        voiceContentMode = model;
                        ChatContentAdapter.this.chatDao.updateListenFlag(model.getId());
                        voiceContentMode.setListenflag(1);
                        startVoicePlay();
                        voicePlayer.play(model);


                        // The read report is sent once: the tag moves to 1 right after.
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
     * Movement method that tracks which MyURLSpan is under the finger: down presses and selects
     * it, moving off it releases the press, and up or cancel passes the event to
     * LinkMovementMethod only when a span is still pressed, which fires its click. It returns
     * true, consuming every touch on the text.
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
            return true;
        }

        /**
         * Maps a touch to a character offset: subtract padding, add scroll, find the line for y
         * and the offset for x, then return the first MyURLSpan at that offset, or null.
         */
        private MyURLSpan getPressedSpan(TextView widget, Spannable buffer, MotionEvent event) {

            int x = (int) event.getX();
            int y = (int) event.getY();

            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            MyURLSpan[] link = buffer.getSpans(off, off, MyURLSpan.class);

            MyURLSpan touchedSpan = null;
            if (link.length > 0) {
                touchedSpan = link[0];
            }
            return touchedSpan;
        }
    }

    /**
     * Clickable link that opens its URL in BrowserActivity, drawn blue without underline.
     */
    class MyURLSpan extends ClickableSpan {

        private int mPressedBackgroundColor;
        private int mNormalTextColor;
        private int mPressedTextColor;
        private boolean mIsPressed;
        private String url;
        private ChatContentModel contentModel;

        MyURLSpan(String url, ChatContentModel model) {
            this.url = url;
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
                // Clicks are ignored in multi-select and while a long-press menu is open.
                if (!ChatContentAdapter.this.isMultiCheck() && !ChatContentAdapter.this.isLongClick) {

                    Intent intent = new Intent(mContext, BrowserActivity.class);
                    String content = url;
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

    /**
     * Asks the host to send a read receipt for this message.
     */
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

    /**
     * Long press on an avatar sends that user's name to the host as a reply target; lookup
     * failures are logged and an empty name is sent. Ignored in multi-select.
     */
    private class AlbumOnLongClick implements View.OnLongClickListener {

        private int userid;

        public AlbumOnLongClick(int userid) {
            this.userid = userid;
        }

        @Override
        public boolean onLongClick(View v) {

            if (isMultiCheck()) return true;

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

    /**
     * Opens a red packet: chat type 0 uses the single pull, 1 and 2 the group pull, and any other
     * chat type does nothing.
     */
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

	// 发送消息加载Handler
	static class UploaderHandler extends Handler {
		/**
		 * Handler for upload events, holding the list and adapter to find the row of the posted
		 * model.
		 */
		private ChatContentModel model;
		private ListView listView;
		private ChatContentAdapter adapter;

		UploaderHandler(ListView listView, ChatContentAdapter adapter) {
			this.listView = listView;
			this.adapter = adapter;
		}

		/**
		 * what 0 shows the percent overlay on image and video rows, 1 hides it and shows the
		 * resend icon, 2 hides it. Rows off screen are skipped; getView sets the status again from
		 * sendflag when they return.
		 */
		@Override
		public void handleMessage(Message msg) {
			model = (ChatContentModel) msg.obj;
			// getPosition looks the model up with indexOf, so the posted model must be the one
			// still in the adapter's list, or equal to it.
			int posId = adapter.getPosition(model);
			int conenttype = model.getContenttype();
			int what = msg.what;
			int firstVisiblePosition = listView.getFirstVisiblePosition();
			View childAt = listView.getChildAt(posId + 1 - firstVisiblePosition);
			if (childAt == null) {
				return;
			}

			// 显示进度
			if ((conenttype == 1 || conenttype == 3)) {
				ImageView ivImageTrans = (ImageView) childAt
						.findViewById(R.id.ivImageTrans);
				TextView tvImageProgress = (TextView) childAt
						.findViewById(R.id.tvImageProgress);
				if (tvImageProgress != null) {
					if (what == 0) {
						ivImageTrans.setVisibility(View.VISIBLE);
						tvImageProgress.setVisibility(View.VISIBLE);
						tvImageProgress.setText(msg.arg1 + "%");
					} else if (what == 1) {
						ivImageTrans.setVisibility(View.INVISIBLE);
						tvImageProgress.setVisibility(View.INVISIBLE);
					} else if (what == 2) {
						ivImageTrans.setVisibility(View.INVISIBLE);
						tvImageProgress.setVisibility(View.INVISIBLE);
					}
				}
			}

			// 显示错误图标
			if (what == 1) {
				ImageView status = (ImageView) childAt
						.findViewById(R.id.ivSendStatus);
				if (status != null) {
					status.setVisibility(View.VISIBLE);
					status.setOnClickListener(adapter.new ResendMsgListener(model));
				}
				ProgressBar progressBar = (ProgressBar) childAt
						.findViewById(R.id.sendProgress);
				if (progressBar != null)
					progressBar.setVisibility(View.GONE);
			}
		}
	}

	// 下载附件Handler
	static class DownloaderHandler extends Handler {
		/**
		 * Handler for download events, holding the list and adapter to find the row of the posted
		 * model.
		 */
		private TextureVideoView videoView;
		private ListView listView;
		private ChatContentAdapter adapter;

		DownloaderHandler(ListView listView, ChatContentAdapter adapter) {
			this.listView = listView;
			this.adapter = adapter;
		}

		/**
		 * what 1 is completed, 2 progress, 3 failed, 4 cancelled, 5 paused, 6 resumed. Rows off
		 * screen are skipped, and the content type decides which views change.
		 */
		@Override
		public void handleMessage(Message msg) {
			ChatContentModel model = (ChatContentModel) msg.obj;
			int conenttype = model.getContenttype();
			int posId = adapter.getPosition(model);
			int firstVisiblePosition = listView.getFirstVisiblePosition();
			View childAt = listView.getChildAt(posId + 1 - firstVisiblePosition);
			if (childAt == null) {
				return;
			}
			File file = null;
			Bitmap bitmap = null;
			// Completion: received rows lose the retry icon; long text is rendered, images decoded
			// and cached, videos show their first frame, voice gets its click handler, and files
			// switch to the open label with a toast.
			int what = msg.what;
			// 下载完成
			if (what == 1) {
				// 清除未读标示
				if (model.getFromToFlag() == 1) {
					ImageView ivDownloadStatus = (ImageView) childAt
							.findViewById(R.id.ivDownloadStatus);
					if (ivDownloadStatus != null) {
						ivDownloadStatus.setVisibility(View.GONE);
					}
				}
				// 文本消息
				if (conenttype == 7) {
					TextView tvChatContent = (TextView) childAt
							.findViewById(R.id.tvChatContent);
					ProgressBar progress = (ProgressBar) childAt
							.findViewById(R.id.ivloadingBar);
					progress.setVisibility(View.GONE);
					boolean isLongText = model.getReceipt() == 1 ? true
							: false;
					adapter.showLongTextMessage(model, tvChatContent, isLongText);
				}
				// 图片消息
				if (conenttype == 1) {
					// 取消加载状态
					ProgressBar progress = (ProgressBar) childAt
							.findViewById(R.id.ivloadingBar);
					if (ValidUtils.isValid(progress)) {
						progress.setVisibility(View.GONE);
					}
					// 显示下载成功图片
					ImageView ivImageIco = (ImageView) childAt
							.findViewById(R.id.ivImageIco);
					file = new File(model.getAttachment());
					// 设置图
					bitmap = FileHelper.readImageFile(file, mDstWidth, mDstHeight);
					// 放到缓存
					if (bitmap != null) {
						adapter.imageCache.put(model.getAttachment(),
								new SoftReference<Bitmap>(bitmap));
					}
					if (ValidUtils.isValid(ivImageIco)) {
						if (bitmap != null) {
							ivImageIco.setImageBitmap(bitmap);
						}
					}
				} else if (conenttype == 3) {
					// 显示视频截图
					ProgressBar progress = (ProgressBar) childAt
							.findViewById(R.id.ivloadingBar);
					progress.setVisibility(View.GONE);
					videoView = (TextureVideoView) childAt
							.findViewById(R.id.movieVideoView);
					videoView.setVisibility(View.GONE);
					ImageView ivImageIco_nomal = (ImageView) childAt
							.findViewById(R.id.ivImageIco_nomal);
					bitmap = adapter.getFirstFrame(model.getAttachment());// 获取第一帧
					if (bitmap != null) {
						adapter.imageCache.put(model.getAttachment(),
								new SoftReference<Bitmap>(bitmap));// 放到缓存
					}
					// The frame is set even when null, which clears the image view.
					ivImageIco_nomal.setImageBitmap(bitmap);
					ivImageIco_nomal.setVisibility(View.VISIBLE);
					ImageView playIcon = (ImageView) childAt
							.findViewById(R.id.ivVideoPlayerIcon);
					playIcon.setVisibility(View.VISIBLE);
				}
				// 语音消息
				else if (conenttype == 2) {
					// 取消加载状态
					ProgressBar progress = (ProgressBar) childAt
							.findViewById(R.id.ivloadingBar);
					if (ValidUtils.isValid(progress)) {
						progress.setVisibility(View.GONE);
					}
					if (model.getFromToFlag() == 1) {
						ImageView ivNewFlag = (ImageView) childAt
								.findViewById(R.id.ivNewFlag);
						if (ivNewFlag != null) {
							int listenflag = model.getListenflag();
							ivNewFlag.setVisibility(listenflag == 1 ? View.GONE
									: View.VISIBLE);
						}
					}
					FrameLayout voiceLayout = (FrameLayout) childAt
							.findViewById(R.id.voiceLayout);
					// VoiceClick is attached here because getView cleared the click while the file
					// was missing.
					voiceLayout.setOnClickListener(adapter.new VoiceClick(model));
				}

				// 文件，下载完成
				else if (conenttype == 4
						|| conenttype == 9) {
					TextView tvAttachmentProgress = (TextView) childAt
							.findViewById(R.id.tvAttachmentProgress);
					// The id leaves the shared downloading list so later binds stop showing
					// progress.
					ChatContentAdapter.removeFileDwonloadId("" + model.getMsgid());
					tvAttachmentProgress.setText(R.string.check_file);
					ProgressBar progress = (ProgressBar) childAt
							.findViewById(R.id.progressbar_chat_item_file);
					progress.setVisibility(View.GONE);
					Toast.makeText(
							ECloudApp.i(),
							model.getAttachmentName()
									+ ECloudApp.i().getResources()
											.getString(R.string.chat_content_file_down_scuess),
							Toast.LENGTH_SHORT).show();
					ImageView ivFileDownloadStatus = (ImageView) childAt
							.findViewById(R.id.ivFileDownloadStatus);
					ivFileDownloadStatus.setVisibility(View.GONE);
				}

			}
			// 下载加载中
			else if (what == 2) {
				// 文件消息
				if (conenttype == 4
						|| conenttype == 9) {
					// Progress for files (4) and cloud files (9) sets the bar to arg1; the status
					// icon shows stop for files and cancel for cloud files.
					TextView tvAttachmentProgress = (TextView) childAt
							.findViewById(R.id.tvAttachmentProgress);
					tvAttachmentProgress
							.setText(R.string.chat_content_file_downing);
					ProgressBar progress = (ProgressBar) childAt
							.findViewById(R.id.progressbar_chat_item_file);
					progress.setVisibility(View.VISIBLE);
					progress.setProgress(msg.arg1);
					ImageView ivFileDownloadStatus = (ImageView) childAt
							.findViewById(R.id.ivFileDownloadStatus);
					ivFileDownloadStatus.setVisibility(View.VISIBLE);
					if (conenttype == 4)
						ivFileDownloadStatus.setImageResource(R.drawable.file_stop_btn);
					else
						ivFileDownloadStatus.setImageResource(R.drawable.file_cancel_download);
				}
			}
			// 下载失败,显示下载按钮
			else if (what == 3) {
				// 文件消息
				if (conenttype == 4
						|| conenttype == 9) {
					// Failure for files shows re-download, while cloud files hide the icon; both
					// reset the label and bar and show a failure toast.
					ChatContentAdapter.removeFileDwonloadId("" + model.getMsgid());
					ImageView ivFileDownloadStatus = (ImageView) childAt
							.findViewById(R.id.ivFileDownloadStatus);
					if (conenttype == 4) {
						ivFileDownloadStatus.setVisibility(View.VISIBLE);
						ivFileDownloadStatus.setImageResource(R.drawable.re_download_btn);
					} else {
						ivFileDownloadStatus.setVisibility(View.GONE);
					}
					TextView tvAttachmentProgress = (TextView) childAt
							.findViewById(R.id.tvAttachmentProgress);
					tvAttachmentProgress
							.setText(R.string.chat_content_file_undown);
					ProgressBar progress = (ProgressBar) childAt
							.findViewById(R.id.progressbar_chat_item_file);
					progress.setVisibility(View.GONE);
					Toast.makeText(
							ECloudApp.i(),
							model.getAttachmentName() + ""
									+ ECloudApp.i().getResources()
											.getString(R.string.chat_content_file_down_fail),
							Toast.LENGTH_SHORT).show();
				} else {
					// 取消同步加载状态
					ProgressBar progress = (ProgressBar) childAt
							.findViewById(R.id.ivloadingBar);
					// Other failed types drop the spinner, and received ones show the retry icon,
					// hide the voice unheard dot and the long-text receipt icon.
					if (progress != null) {
						progress.setVisibility(View.GONE);
					}
					// 加载失败，语音或者图片未读状态
					if (model.getFromToFlag() == 1) {
						ImageView ivDownloadStatus = (ImageView) childAt
								.findViewById(R.id.ivDownloadStatus);
						if (ivDownloadStatus != null) {
							ivDownloadStatus.setVisibility(View.VISIBLE);
							ivDownloadStatus.setOnClickListener(adapter.new ReLoadMsgListener(model));
						}
						if (conenttype == 2) {
							ImageView ivNewFlag = (ImageView) childAt
									.findViewById(R.id.ivNewFlag);
							if (ivNewFlag != null) {
								ivNewFlag.setVisibility(View.GONE);
							}
						}
						if (conenttype == 7) {
							ImageView imgReceipt = (ImageView) childAt
									.findViewById(R.id.ivReceipt);
							if (imgReceipt != null) {
								imgReceipt.setVisibility(View.GONE);
							}

						}
					}
				}
			}
			// 取消下载
			else if (what == 4) {
				// Cancel resets the bar to 0 and shows the cancelled label.
				ImageView ivFileDownloadStatus = (ImageView) childAt
						.findViewById(R.id.ivFileDownloadStatus);
				ivFileDownloadStatus.setVisibility(View.GONE);
				ProgressBar progress = (ProgressBar) childAt
						.findViewById(R.id.progressbar_chat_item_file);
				TextView tvAttachmentProgress = (TextView) childAt
						.findViewById(R.id.tvAttachmentProgress);
				tvAttachmentProgress.setText(R.string.file_download_cancel);
				progress.setProgress(0);
				progress.setVisibility(View.GONE);
			}
			// 暂停下载
			else if (what == 5) {
				// Pause keeps the bar where it is, shows the re-download image and the 已暂停 label.
				ImageView ivFileDownloadStatus = (ImageView) childAt
						.findViewById(R.id.ivFileDownloadStatus);
				ivFileDownloadStatus.setVisibility(View.VISIBLE);
				ivFileDownloadStatus.setImageResource(R.drawable.re_download_btn);
				TextView tvAttachmentProgress = (TextView) childAt
						.findViewById(R.id.tvAttachmentProgress);
				tvAttachmentProgress.setText("已暂停");
			}
			// 恢复下载
			else if (what == 6) {
				// Resume shows the stop image and the 正在下载 label until progress messages arrive.
				ImageView ivFileDownloadStatus = (ImageView) childAt
						.findViewById(R.id.ivFileDownloadStatus);
				ivFileDownloadStatus.setVisibility(View.VISIBLE);
				ivFileDownloadStatus.setImageResource(R.drawable.file_stop_btn);
				TextView tvAttachmentProgress = (TextView) childAt
						.findViewById(R.id.tvAttachmentProgress);
				tvAttachmentProgress.setText("正在下载");
			}
		}
	}
}
