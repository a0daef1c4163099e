/*
 * Shows one saved favorite, loaded from the local database by the "id" extra, and reveals the
 * content cell that matches its message type: text or location, image, voice, file or cloud file,
 * or video. initData drives the setup and starts a CollectionContentDownLoad, whose completion and
 * progress callbacks are posted as DownloaderHandler messages (what 1 and 2) that update the
 * static view fields. Voice playback goes through the shared VoicePlayer with this activity as
 * callback, switching the AudioManager mode and the icon animation. The header button opens an
 * ActionSheet whose forward and delete choices land in onClick(int), and onDestroy recycles cached
 * frames and stops the player and downloader.
 */
package com.evlenor.ecloud.im.collection;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.ImageViewActivity;
import com.evlenor.ecloud.ImageViewPageActivity;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.communication.NetworkUtil;
import com.evlenor.ecloud.ec.brower.BrowserActivity;
import com.evlenor.ecloud.ec.brower.OpenFileUtil;
import com.evlenor.ecloud.function.FunctionConfig;
import com.evlenor.ecloud.function.FunctionModel;
import com.evlenor.ecloud.function.location.LocationConfig;
import com.evlenor.ecloud.function.location.LocationModel;
import com.evlenor.ecloud.function.location.result.LocationResultActivity;
import com.evlenor.ecloud.http.profile.ProfileManager;
import com.evlenor.ecloud.http.request.UserInfoRequest;
import com.evlenor.ecloud.im.activity.ContactViewActivity;
import com.evlenor.ecloud.im.activity.ForwardActivity;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemVideoHolder;
import com.evlenor.ecloud.im.activity.adapter.holder.LinkMovementClickMethod;
import com.evlenor.ecloud.im.collection.bean.ChatFavoriteModel;
import com.evlenor.ecloud.im.video.TextureVideoView;
import com.evlenor.ecloud.link.util.AvatarUtil;
import com.evlenor.ecloud.model.ChatCloudFileModel;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.model.ChatModel;
import com.evlenor.ecloud.model.ConstantModel;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.utils.ChatCloudFile2Json;
import com.evlenor.ecloud.utils.CustomSubmitDialogUitl;
import com.evlenor.ecloud.utils.EmoticonRegexp;
import com.evlenor.ecloud.utils.Encript;
import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.ImageUtil;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.OpenFiles;
import com.evlenor.ecloud.utils.ScreenshotRegexp;
import com.evlenor.ecloud.utils.SensitiveWordRegexp;
import com.evlenor.ecloud.utils.StringUtil;
import com.evlenor.ecloud.utils.ValidUtils;
import com.evlenor.ecloud.utils.VoicePlayer;
import com.bumptech.glide.Glide;
import com.rennorex.ecloud.utils.glide.GlideRoundTransform;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 收藏内容详情页
 */
public class ChatCollectionDetailsActivity extends BaseActivity
		implements CollectionContentDownLoad.CollectionDownloadListener, ActionSheet.OnActionSheetSelected,
		DialogInterface.OnCancelListener, VoicePlayer.VoiceCallback {

	/** TAG */
	public static final String TAG = "ChatCollectionDetailsActivity";
	/**
	 * Read by MyURLSpan.onClick; while it is true, tapping a link opens nothing.
	 */
	public boolean isLongClick = false;

	/**
	 * Not assigned anywhere in this class; the delete confirmation uses ChooseDialog instead.
	 */
	private AlertDialog dialog;
	private RelativeLayout collectionAttachContentCell; // 附件/文件内容
	private RelativeLayout collectionImageTextContentCell; // 图文内容
	private RelativeLayout collectionUrlCardCell; // 链接
	private FrameLayout collectionVideoContentCell; // 视频内容
	private LinearLayout collectionImageTextListCell;
	/**
	 * Static so the static DownloaderHandler can reach it without holding an activity; initView
	 * reassigns it each time the activity is created.
	 */
	private static LinearLayout voiceLayout; // 语音内容
	/**
	 * Static for the same reason as voiceLayout; DownloaderHandler passes it back to
	 * showTextMessage when a long text finishes downloading.
	 */
	private static LinearLayout lltextContent; // 文本内容

	private TextView tvAttachmentDesc, tvAttachmentSize, tvImageTextTitle, tvImageTextInfo;
	private TextView tvContent_text, tvVoiceSize, tvChatDate, tvCollectDate;
	/**
	 * Set in initData to the loaded record; onCollectionLongClick copies its message text to the
	 * clipboard.
	 */
	protected ChatFavoriteModel tempModel; // 长按复制的对象
	// 语音播放器
	private VoicePlayer voicePlayer;
	// 显示语音图标
	private ImageView ivVoiceIco;
	// 附件图标
	private ImageView ivAttachmentIco;
	// 显示视频图标
	private static ImageView videoPlayerIcon;

	// 链接标题
	private TextView urlCardTitle;
	// 链接图片
	private ImageView urlCardIcon;
	// 链接大小
	private TextView urlCardSise;

	private ImageView ivImageIco_nomal;

	// 附件下载状态
	private static TextView tvAttachmentProgress;
	/**
	 * Hidden while the first-frame preview is shown; only playVideoMessage makes it visible.
	 */
	private static TextureVideoView mPlayerView;

	/**
	 * ivImageIco is the image cell for type 1, and ivImageIcoNomal is the video preview frame;
	 * both are static so DownloaderHandler can update them.
	 */
	private static ImageView ivImageIco, ivImageIcoNomal;

	/**
	 * Both are set to the destination_320 dimension only on the image path of initData, and
	 * DownloaderHandler uses them to decode a downloaded image; they stay 0 until that path runs.
	 */
	private static int mDstHeight, mDstWidth;
	/**
	 * Attachment download bar; it becomes visible and takes the transferred count on each progress
	 * message.
	 */
	private static ProgressBar bar;
	private ProgressBar ivloadingBar;
	/**
	 * Kept so stopVoicePlay can stop the frame animation that startVoicePlay started.
	 */
	private AnimationDrawable animationDrawable;
	private ImageView ivUserAlbum;

	/**
	 * Maps a local file path to its decoded bitmap; soft references let the collector reclaim
	 * frames under memory pressure, in which case the lookup misses and the frame is extracted
	 * again. A new map is created in each onCreate.
	 */
	private static HashMap<String, SoftReference<Bitmap>> imageCache;

	// 显示语音内容
	private ChatFavoriteModel voiceContentMode;

	private TextView tvListUserName;

	/**
	 * One downloader per activity: created and started in initData, given jobs by
	 * downloadCollectionContent and stopped in onDestroy.
	 */
	private CollectionContentDownLoad contentDownLoad;
	private TextView tvUserName;
	/**
	 * albumOnClick checks this id against OrganizationDAO before it opens the contact page.
	 */
	protected int senderId = -1;// 被收藏内容的发送人id
	private TextView tvCollectResurse;
	/**
	 * Created in initData on the main thread, so download callbacks posted through it touch views
	 * on that thread.
	 */
	private Handler downloaderHandler;
	/**
	 * Its mode picks earpiece or speaker while a voice clip plays and is reset to MODE_NORMAL
	 * whenever playback stops.
	 */
	private AudioManager am;
	private FrameLayout locationLayout;
	private ImageView mapIv;
	private TextView locationTv;

	private String chatId = "";

	/**
	 * Database key of the favorite from the "id" extra (0 when absent); forward, delete and the
	 * action sheet all reuse it.
	 */
	private int _id = 0;
	/**
	 * Echoed back in the result when the item is deleted; -1 when the extra is absent.
	 */
	private int number = -1;

	/**
	 * 下载地址的签名参数
	 */
	public static String new_newUrlSuffix_down() {
		String userid = "" + ECloudApp.i().getLoginInfo().getUserid();
		// Server time plus the whole seconds elapsed since the app stored its elapsed-realtime
		// mark; for example, a stored server time of 1,000,000 and 5,500 ms elapsed gives t =
		// 1000005, because the integer division drops the 500 ms.
		String t = "" + (ECloudApp.i().getServerCurrentTime()
				+ (SystemClock.elapsedRealtime() - ECloudApp.i().getElapsedRealtime()) / 1000L);
		// A new GUID on every call, so two URLs built in the same second still get different mdkey
		// values.
		String guid = Encript.getGUID();
		String salt = "YOUR_URL_SIGN_SALT";
		// The digest covers userid, t, guid and the salt, concatenated in that order and
		// lowercased, so any change to a part or to the order changes mdkey.
		String md5_key = Encript.md5(userid + t + guid + salt).toLowerCase();

		// Each parameter starts with "&", so the suffix must follow a URL that already has a "?"
		// query, as the image URL in showTextMessage does.
		String url = "";
		url += "&userid=" + userid;
		url += "&t=" + t;
		url += "&guid=" + guid;
		url += "&mdkey=" + md5_key;
		return url;
	}

	/**
	 * Order matters: the layout must be set before initView finds views, and imageCache must exist
	 * before initData, which can call showVideoImage.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_chat_collect_details);
		Intent intent = getIntent();
		_id = intent.getIntExtra("id", 0);
		number = intent.getIntExtra("number", -1);
		imageCache = new HashMap<String, SoftReference<Bitmap>>();
		initHeaderView();
		initView();
		initData();

		// VoicePlayer is a shared instance, so this activity takes over its callback here, and
		// onDestroy clears it again.
		voicePlayer = VoicePlayer.getInstance();
		voicePlayer.setVoiceCallback(this);
		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

	}

	/**
	 * The right header button set here leads to call(), which shows the action sheet.
	 */
	private void initHeaderView() {
		initHeader();
		setTopTitle(R.string.collection_detail);
		hiddenFunctionText();
		setTitleRightButtonSrc(R.drawable.pulic_function_icon);

	}

	/**
	 * Binds every view field; it must run before initData, which reads all of them.
	 */
	private void initView() {
		ivUserAlbum = (ImageView) findViewById(R.id.ivUserAlbum);
		tvUserName = (TextView) findViewById(R.id.tvUserName);
		tvChatDate = (TextView) findViewById(R.id.tvChatDate);
		lltextContent = (LinearLayout) findViewById(R.id.ll_textContent);
		ivImageIco = (ImageView) findViewById(R.id.ivImageIco);
		voiceLayout = (LinearLayout) findViewById(R.id.voiceLayout);
		locationLayout = (FrameLayout) findViewById(R.id.collection_location_cell);
		tvCollectDate = (TextView) findViewById(R.id.tvCollectDate);
		collectionAttachContentCell = (RelativeLayout) findViewById(R.id.chatContentCell);
		collectionImageTextContentCell = (RelativeLayout) findViewById(R.id.collection_ContentCell);
		collectionVideoContentCell = (FrameLayout) findViewById(R.id.chatVideoContentCell);
		collectionImageTextListCell = (LinearLayout) findViewById(R.id.ll_collection_image_text_list);
		collectionUrlCardCell = (RelativeLayout) findViewById(R.id.rl_collection_card_list);
		tvVoiceSize = (TextView) findViewById(R.id.tvVoiceSize);
		ivAttachmentIco = (ImageView) findViewById(R.id.ivAttachmentIco);
		tvAttachmentDesc = (TextView) findViewById(R.id.tvAttachmentDesc);
		tvAttachmentSize = (TextView) findViewById(R.id.tvAttachmentSize);
		tvAttachmentProgress = (TextView) findViewById(R.id.tvAttachmentProgress);
		bar = (ProgressBar) findViewById(R.id.progressbar_chat_item_file);
		tvImageTextInfo = (TextView) findViewById(R.id.collection_image_text_info_tv);
		tvImageTextTitle = (TextView) findViewById(R.id.collection_image_text_title_tv);
		ivImageIco_nomal = (ImageView) findViewById(R.id.collection_ivImageIco_nomal);
		ivloadingBar = (ProgressBar) findViewById(R.id.ivloadingBar);
		mPlayerView = (TextureVideoView) findViewById(R.id.movieVideoView);
		ivImageIcoNomal = (ImageView) findViewById(R.id.ivImageIco_nomal);
		videoPlayerIcon = (ImageView) findViewById(R.id.ivVideoPlayerIcon);
		ivVoiceIco = (ImageView) findViewById(R.id.ivVoiceIco);
		tvListUserName = (TextView) findViewById(R.id.tvListName);
		urlCardIcon = (ImageView) findViewById(R.id.collection_url_card_icon);
		urlCardTitle = (TextView) findViewById(R.id.collection_url_card_title);
		urlCardSise = (TextView) findViewById(R.id.collection_url_card_size);

		mapIv = (ImageView) findViewById(R.id.chat_location);
		locationTv = (TextView) findViewById(R.id.chat_location_tv);
		tvCollectResurse = (TextView) findViewById(R.id.tvCollectResurse);
	}

	/**
	 * Shared formatter for the send and collect times; both are stored as second counts.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");

	private void initData() {
		// Every later step reads this record; the same _id is reloaded when forwarding.
		ChatFavoriteModel model = ChatDAO.getInstance().getCollectionContentModel(_id);
		tempModel = model;
		// The downloader is started before any content is shown, but jobs are only queued later by
		// downloadCollectionContent when an attachment is tapped.
		contentDownLoad = new CollectionContentDownLoad(this, ECloudApp.i().getLoginInfo());
		contentDownLoad.setDownloadListener(this);
		contentDownLoad.startDownload();

		// The handler keeps this activity as its context and casts it back to call showTextMessage
		// and getFirstFrame.
		downloaderHandler = new DownloaderHandler(model, this);

		// Type codes as handled below: 0 and 7 text (7 is long text filled in after download), 1
		// image, 2 voice, 3 video, 4 file, 9 cloud file. Any other value leaves every cell at its
		// layout default.
		int type = model.getMsg_type();

		if (type == 0 || 7 == type) {
			collectionUrlCardCell.setVisibility(View.GONE);
			ivImageIco.setVisibility(View.GONE);
			voiceLayout.setVisibility(View.GONE);
			collectionAttachContentCell.setVisibility(View.GONE);
			collectionImageTextContentCell.setVisibility(View.GONE);
			collectionVideoContentCell.setVisibility(View.GONE);
			collectionImageTextListCell.setVisibility(View.GONE);
			// A text-type message can carry function JSON; only a location function switches to
			// the map card, and anything else, including a null parse, is shown as text.
			FunctionModel functionModel = FunctionConfig.fromJson(model.getMessage());
			if (functionModel != null && functionModel.getFunctionType() == FunctionModel.LOCATION) {
				locationLayout.setVisibility(View.VISIBLE);
				lltextContent.setVisibility(View.GONE);
				showLocationContent(model);
			} else {
				locationLayout.setVisibility(View.GONE);
				lltextContent.setVisibility(View.VISIBLE);
				showTextMessage(model, lltextContent);
				lltextContent.setOnLongClickListener(new CollectionCellLongClickListener(model, 0));
			}
		} else if (1 == type) {
			collectionUrlCardCell.setVisibility(View.GONE);
			lltextContent.setVisibility(View.GONE);
			ivImageIco.setVisibility(View.VISIBLE);
			voiceLayout.setVisibility(View.GONE);
			collectionAttachContentCell.setVisibility(View.GONE);
			collectionImageTextContentCell.setVisibility(View.GONE);
			collectionVideoContentCell.setVisibility(View.GONE);
			collectionImageTextListCell.setVisibility(View.GONE);
			locationLayout.setVisibility(View.GONE);
			ivImageIco.setOnClickListener(new ChatCellClickListener(model));
			// Width and height come from the same dimension, so the decoded image is bounded by a
			// square.
			mDstWidth = getResources().getDimensionPixelSize(R.dimen.destination_320);
			mDstHeight = getResources().getDimensionPixelSize(R.dimen.destination_320);
			File imageFile = new File(model.getFileattachment());
			// Decodes the local file down to that bound; when this returns null the view keeps its
			// layout image until DownloaderHandler supplies one.
			Bitmap bitmap = FileHelper.readImageFile(imageFile, mDstWidth, mDstHeight);
			if (bitmap != null) {
				ivImageIco.setImageBitmap(bitmap);
			}
		} else if (2 == type) {
			collectionUrlCardCell.setVisibility(View.GONE);
			lltextContent.setVisibility(View.GONE);
			ivImageIco.setVisibility(View.GONE);
			voiceLayout.setVisibility(View.VISIBLE);
			collectionAttachContentCell.setVisibility(View.GONE);
			collectionImageTextContentCell.setVisibility(View.GONE);
			collectionVideoContentCell.setVisibility(View.GONE);
			collectionImageTextListCell.setVisibility(View.GONE);
			locationLayout.setVisibility(View.GONE);
			showVoiceMessage(model);
		} else if (4 == type || 9 == type) {
			collectionUrlCardCell.setVisibility(View.GONE);
			collectionVideoContentCell.setVisibility(View.GONE);
			collectionAttachContentCell.setVisibility(View.VISIBLE);
			lltextContent.setVisibility(View.GONE);
			ivImageIco.setVisibility(View.GONE);
			voiceLayout.setVisibility(View.GONE);
			collectionImageTextContentCell.setVisibility(View.GONE);
			collectionImageTextListCell.setVisibility(View.GONE);
			locationLayout.setVisibility(View.GONE);
			showActtachMessage(model);
		} else if (model.getMsg_type() == 3) {
			collectionUrlCardCell.setVisibility(View.GONE);
			collectionVideoContentCell.setVisibility(View.VISIBLE);
			collectionAttachContentCell.setVisibility(View.GONE);
			lltextContent.setVisibility(View.GONE);
			ivImageIco.setVisibility(View.GONE);
			voiceLayout.setVisibility(View.GONE);
			collectionImageTextContentCell.setVisibility(View.GONE);
			collectionImageTextListCell.setVisibility(View.GONE);
			locationLayout.setVisibility(View.GONE);
			showVideoMessage(model);
		}
		// Passes msgtype 0 to AvatarUtil for the sender's avatar.
		showUserAlbum(model, ivUserAlbum,0);

		senderId = model.getSerder();
		ivUserAlbum.setOnClickListener(albumOnClick);
		String groupId = model.getGroupid();
		String groupName = "";
		// A null, empty or "0" group id means the item did not come from a group, so no source
		// line is shown.
		if (groupId != null && !groupId.equals("") && !groupId.equals("0")) {
			ChatModel modelTmp = ChatDAO.getInstance().loadChat(ECloudApp.i().getLoginInfo().getUserid(), groupId);
			if (modelTmp != null) {
				groupName = modelTmp.getSubject();
			} else {
				groupName = ChatDAO.getInstance().getChatSubject(groupId, app.getLoginInfo().getUserid());
			}
		}
		// Name lookup order: the stored username, then getSunacUsername; only when both are
		// invalid is the name requested remotely.
		if (ValidUtils.isValid(model.getUsername())) {
			tvUserName.setText(model.getUsername());
		} else {
			String username = ECloudApp.i().getSunacUsername(model.getSerder());
			if (!ValidUtils.isValid(username)) {
				UserInfoRequest.getUserInfo(String.valueOf(model.getSerder()),
						new com.evlenor.ecloud.link.method.Callback<String>() {
					@Override
					public void callback(String object) {
						// runOnUiThread keeps the TextView update on the main thread, whichever
						// thread runs the callback.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (ValidUtils.isValid(object)) {
									tvUserName.setText(object);
								} else {
									tvUserName.setText("");
								}
							}
						});
					}
				});
			}
		}

		// Both times are second counts stored as strings, parsed with Integer.valueOf and scaled
		// by 1000L to milliseconds; for example, "1000" becomes 1,000,000 ms. A non-numeric or
		// null value throws.
		tvCollectDate.setText("收藏于" + sdf.format(new Date(Integer.valueOf(model.getUpdatetime()) * 1000L)));

		tvChatDate.setText(sdf.format(new Date(Integer.valueOf(model.getSendtime()) * 1000L)));

		if (groupName == null || groupName.equals("") || groupName.equals("0")) {
			tvCollectResurse.setText("");
		} else {
			// Group names of 14 or more characters are cut to their first 14 characters; for
			// example, a 20-character name keeps characters 0 to 13.
			if (groupName.length() >= 14) {
				groupName = groupName.substring(0, 14);
			}
			tvCollectResurse.setText("来源:" + groupName);
		}
	}

	/**
	 * Fills the map card from the location JSON: the address as text and a static map image with
	 * 3-radius rounded corners; tapping the map opens the result page with the same coordinates.
	 * If the JSON does not parse, the card stays empty.
	 */
	private void showLocationContent(ChatFavoriteModel model) {
		LocationModel locationModel = LocationConfig.fromJson(model.getMessage());
		if (locationModel != null) {
			final LocationModel.Location location = locationModel.getLocation();
			locationTv.setText(location.getAddress());
			Glide.with(this)
					.load(LocationConfig.getMapUrl(location.getLatitude(), location.getLongitude()))
					.bitmapTransform(new GlideRoundTransform(this, 3))
					.placeholder(new ColorDrawable(0xFFE9E9E9))
					.into(mapIv);
			mapIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LocationResultActivity.actionStart(ChatCollectionDetailsActivity.this, location.getLatitude(),
							location.getLongitude(), location.getAddress());
				}
			});
		}
	}

	private void showImageTextList(ChatFavoriteModel model) {

	}

	/**
	 * Hides the loading bar, shows the first-frame preview and opens the video externally on tap
	 * through ChatCellClickListener.
	 */
	private void showVideoMessage(ChatFavoriteModel model) {
		ivloadingBar.setVisibility(View.GONE);
		showVideoImage(model);
		collectionVideoContentCell.setOnClickListener(new ChatCellClickListener(model));
	}

	private void showImageTextMessage(ChatFavoriteModel contentModel) {
	}

	/**
	 * Size is shown in KB or MB from the byte count; for example, 3,145,728 bytes is 3072 KB,
	 * which shows as "3.00MB"; 2048 bytes shows as "2.00KB"; and 512 bytes is 0.5 KB, which "#.00"
	 * formats as ".50", so a leading "0" is added to give "0.50KB".
	 */
	private void showActtachMessage(ChatFavoriteModel contentModel) {
		ChatCloudFileModel cloudFileModel = null;
		String name = "";
		float fileSize = 0;
		// Cloud files (type 9) take their name and byte size from JSON in the message; plain files
		// use the stored name and filelen string.
		if (contentModel.getMsg_type() == 9) {
			cloudFileModel = ChatCloudFile2Json.getCloudFileModel(contentModel.getMessage());
			name = cloudFileModel.getFilename();
			fileSize = cloudFileModel.getFilesize() / 1024F; // KB
		} else {
			name = contentModel.getFileName();
			fileSize = Float.valueOf(contentModel.getFilelen()) / 1024F; // KB
		}
		LogHelper.test("ChatCollectionAdaptername=" + name);
		ivAttachmentIco.setImageResource(ImageUtil.getFileIcon(name, app));

		DecimalFormat df = new DecimalFormat("#.00");

		tvAttachmentDesc.setText(name);
		if (fileSize > 1024) {
			tvAttachmentSize.setText(df.format(fileSize / 1024F) + "MB");
		} else if (fileSize < 1.0F) {
			tvAttachmentSize.setText("0" + df.format(fileSize) + "KB");
		} else {
			tvAttachmentSize.setText(df.format(fileSize) + "KB");
		}

		// A non-empty local path means the file is already on the device, so the label offers to
		// open it instead of to download it.
		if (contentModel.getFileattachment() != null
				&& !TextUtils.isEmpty(contentModel.getFileattachment())) {
			tvAttachmentProgress.setText(R.string.check_file);
		} else {
			tvAttachmentProgress.setText(R.string.chat_content_file_undown);
		}
		// cloudFileModel stays null for type 4, and AttachmentClick relies on that to decide
		// whether to queue a download.
		collectionAttachContentCell.setOnClickListener(new AttachmentClick(contentModel, cloudFileModel));
	}

	/**
	 * filelen holds the clip length in seconds; left padding grows by 2 px per second from 30, so
	 * a 10-second clip gets 50 px.
	 */
	private void showVoiceMessage(ChatFavoriteModel contentModel) {
		tvVoiceSize.setText(contentModel.getFilelen() + "\"");
		tvVoiceSize.setPadding(30 + Integer.valueOf(contentModel.getFilelen()) * 2, tvVoiceSize.getPaddingTop(),
				tvVoiceSize.getPaddingRight(), tvVoiceSize.getPaddingBottom());
		// The outer test passes when a local file exists or no URL exists; playback is attached
		// only when a local file exists. When the file is absent but a URL exists, the layout
		// keeps whatever listener it had.
		if (!TextUtils.isEmpty(contentModel.getFileattachment()) || TextUtils.isEmpty(contentModel.getFileurl())) {
			if (!TextUtils.isEmpty(contentModel.getFileattachment())) {
				voiceLayout.setOnClickListener(new VoiceClick(contentModel));
			} else {
				voiceLayout.setOnClickListener(null);
			}
		}
	}

	/**
	 * Recycles each cached bitmap that is still alive and not yet recycled, and resets the audio
	 * mode only if a clip is playing. It then drops the player callback so the shared player stops
	 * calling into this activity, and stops the downloader.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Bitmap bitmap = null;
		for (SoftReference<Bitmap> softReference : imageCache.values()) {
			bitmap = softReference.get();
			if (null != bitmap && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		System.gc();
		imageCache.clear();

		if (voicePlayer != null) {
			if (voicePlayer.isPlaying()) {
				am.setMode(AudioManager.MODE_NORMAL);
			}
			voicePlayer.stop();
			voicePlayer.setVoiceCallback(null);
		}

		if (contentDownLoad != null) {
			contentDownLoad.stopDownload();
		}
	}

	/**
	 * Header right-button hook; this activity serves as both the selection and cancel listener for
	 * the sheet.
	 */
	@Override
	protected void call() {
		ActionSheet.showSheet(this, this, this, _id);
	}

	private View.OnClickListener albumOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Senders unknown to the organization store have no contact page, so the tap does
			// nothing.
			if (OrganizationDAO.getInstance().getUserShortInfo(Integer.valueOf(senderId)) == null)
				return;
			// Voice playback is stopped and the audio mode restored before leaving for the contact
			// page.
			if (voicePlayer != null) {
				voicePlayer.stop();
				stopVoicePlay();
				am.setMode(AudioManager.MODE_NORMAL);
			}
			Intent intent = new Intent(ChatCollectionDetailsActivity.this, ContactViewActivity.class);
			intent.putExtra("userid", senderId);
			startActivity(intent);
		}
	};

	private void showUserAlbum(final ChatFavoriteModel model, ImageView ivUserAlbum,int msgtype) {
		AvatarUtil.loadSingle(this, model.getSerder(), ivUserAlbum, msgtype);
	}

	private void showUrlCard(ChatFavoriteModel model) {

	}

	/**
	 * Builds HTML from the message, adds inline screenshot thumbnails to the layout, applies the
	 * configured font size and face, and swaps link spans for MyURLSpan when the message is a URL.
	 */
	private void showTextMessage(ChatFavoriteModel contentModel, LinearLayout lltextContent) {
		tvContent_text = (TextView) lltextContent.findViewById(R.id.textContent_tv);
		String message = contentModel.getMessage(); // 具体的文字内容
		if (!contentModel.getContent().contains("robotResponse")) {// 普通消息
			message = contentModel.getMessage();
			// Plain messages are escaped before emoticon markup is added, so user text such as
			// "a<b" renders literally as "a&lt;b"; "&" is replaced first so the entities added
			// afterwards are not escaped again, and "\r\n" is replaced before "\r" and "\n" so it
			// becomes one <br>, not two.
			message = EmoticonRegexp.findEmoticon(
					message.replace("&", "&amp;").replace(" ", "&nbsp;").replace("<", "&lt;").replace(">", "&gt;")
							.replace("\r\n", "<br>").replace("\r", "<br>").replace("\n", "<br>"));
		} else {
			// 去掉内容中的“[/wx]，”
			if (message.contains("[/wx]，")) {
				// Robot replies skip the escaping; only this separator is removed before emoticon
				// and atoNormal processing.
				message = message.replace("[/wx]，", "");
			}
			message = EmoticonRegexp.findEmoticon(message);// 机器人回复的消息
			message = EmoticonRegexp.atoNormal(message);// 含图片的消息
		}
		// 处理屏蔽词
		message = SensitiveWordRegexp.findSensitiveWord(message);
		// 处理截图
		HashMap<String, String> images = new HashMap<String, String>();
		// findImages fills the map and returns the changed message; each map value becomes a
		// 320x320 px ImageView appended to the text layout, loaded from the image download URL.
		message = ScreenshotRegexp.findImages(message, images);

		if (images.size() != 0) {
			Iterator<Map.Entry<String, String>> iter = images.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				final String imgSrc = entry.getValue();
				ImageView iv = new ImageView(this);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(320, 320);
				iv.setLayoutParams(layoutParams);
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(ChatCollectionDetailsActivity.this, ImageViewPageActivity.class);
						intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE, ImageViewActivity.IMAGE_SOURCE_FILE);
						intent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE, imgSrc);
						intent.putExtra(ImageViewActivity.IMAGE_SOURCE_COLLECTION, 1);
						intent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID, contentModel.getId());
						startActivity(intent);
					}
				});
				iv.setImageDrawable(ECloudApp.i().getResources().getDrawable(R.drawable.default_image_icon));
				// The token is the source name without its last extension, so "abc.png" gives
				// token "abc"; a source without a dot makes substring throw, because lastIndexOf
				// returns -1.
				String fileHttp = ProfileManager.profile().getImageDownloadUrl() + "/?token="
						+ imgSrc.substring(0, imgSrc.lastIndexOf("."))
						+ "&type=1"
						+ new_newUrlSuffix_down();
				Glide.with(this)
						.load(fileHttp)
						.placeholder(new ColorDrawable(0xFFE9E9E9))
						.into(iv);
				addView(lltextContent, iv);
			}
		}

		Log.i("", "message===>>>" + message);
		// 设置消息内文字的大小
		int fontSize = app.getConfigInfo().getFontSize();
		// Config values 1 to 4 map to 17, 21, 25 and 29 sp; 0, negative and other values keep the
		// layout's size.
		if (fontSize > 0) {
			if (fontSize == 1) {
				tvContent_text.setTextSize(17);
			} else if (fontSize == 2) {
				tvContent_text.setTextSize(21);
			} else if (fontSize == 3) {
				tvContent_text.setTextSize(25);
			} else if (fontSize == 4) {
				tvContent_text.setTextSize(29);
			}
		}
		// 设置消息字体
		int font = app.getConfigInfo().getFont();
		// Font 1 maps to serif and 2 to monospace; any other value keeps sans serif.
		Typeface tf = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);// 默认黑体
		if (font == 1) {
			tf = Typeface.create(Typeface.SERIF, Typeface.NORMAL);// 宋体
		} else if (font == 2) {
			tf = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);// 仿宋体
		}
		tvContent_text.setTypeface(tf);

		// imageGetter resolves the emoticon img tags that findEmoticon inserted.
		tvContent_text.setText(Html.fromHtml(message, imageGetter, null));
		/*** 处理链接点击事件 ***/
		if (StringUtil.isUrl(contentModel.getMessage())) {
			// Runs only when the raw message as a whole counts as a URL; each URLSpan is then
			// replaced by a MyURLSpan over the same range, so taps open the in-app browser.
			tvContent_text.setMovementMethod(new LinkMovementClickMethod());
			CharSequence text = tvContent_text.getText();
			if (text instanceof Spannable) {
				int end = text.length();
				Spannable sp = (Spannable) tvContent_text.getText();
				URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
				SpannableStringBuilder style = new SpannableStringBuilder(text);
				for (URLSpan url : urls) {
					style.removeSpan(url);
					MyURLSpan myURLSpan = new MyURLSpan(url.getURL(), contentModel);
					style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				}
				tvContent_text.setText(style);
			}
		}
	}

	/**
	 * 表情图片的加载
	 */
	private Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			// Unknown sources return null; bounds start at (5,5), so a 40x40 emoticon is drawn in
			// a 35x35 box.
			Drawable d = null;
			if (ConstantModel.name_face_mapping.containsKey(source)) {
				int sourceid = ConstantModel.name_face_mapping.get(source);
				d = getApplicationContext().getResources().getDrawable(sourceid);
				d.setBounds(5, 5, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			}
			return d;
		}
	};

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	public void onCancel(DialogInterface arg0) {
	}

	/**
	 * Handles the action-sheet result; CANCEL and unknown values do nothing.
	 */
	@Override
	public void onClick(int whichButton) {
		switch (whichButton) {
		case ActionSheet.DELETE:
			showDeleteDialog();
			break;
		case ActionSheet.CANCEL:
			break;
		case ActionSheet.FORWARD:
			// Reloaded from the database instead of reusing tempModel, so forwarding sees the
			// stored state, including a long text filled in after download.
			ChatFavoriteModel model = ChatDAO.getInstance().getCollectionContentModel(_id);

			Intent intent = new Intent(this, ForwardActivity.class);
			// Robot replies forward the whole content and are sent as type 0; only this in-memory
			// copy is changed. Text types forward the message, and every other type forwards the
			// local file path.
			if (model.getContent().contains("robotResponse")) {
				intent.putExtra("value", model.getContent());
				model.setMsg_type(0);
			} else if (model.getMsg_type() == 0 || model.getMsg_type() == 7) {
				intent.putExtra("value", model.getMessage());
			} else {
				intent.putExtra("value", model.getFileattachment());
			}
			intent.putExtra("contentType", model.getMsg_type());
			// The "filesize" extra is the String "0" when filelen is null and an Integer
			// otherwise, so the receiver sees either type.
			if (model.getFilelen() == null) {
				intent.putExtra("filesize", "0");
			} else {
				intent.putExtra("filesize", Integer.valueOf(model.getFilelen()));
			}
			intent.putExtra("name", model.getFileName());
			intent.putExtra("url", model.getFileurl());
			startActivity(intent);
			break;
		}
	}

	/**
	 * Deletes by _id only after the user confirms, then closes with a result.
	 */
	private void showDeleteDialog() {
		new ChooseDialog.Builder(this).setContent(R.string.confirm_collection_delete).setTitle(R.string.hint_position)
				.setPositiveBtn(R.string.delete_lable, new BaseDialog.BaseDialogClickListener.OnActiconListener() {
					@Override
					public void onClick() {
						ChatDAO.getInstance().deleteCollectionContent(_id);
						finishActivity();
					}
				}).setNegativeBtn(R.string.cancel, new BaseDialog.BaseDialogClickListener.OnCancelListener() {
					@Override
					public void onClick() {
					}
				}).build().show();
	}

	private void showToast(CharSequence charSequence) {
		Toast.makeText(this, charSequence, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns RESULT_OK with the list position from the launching intent.
	 */
	private void finishActivity() {
		Intent intent = new Intent();
		intent.putExtra("number", number);
		setResult(RESULT_OK, intent);

		finish();
	}

	/**
	 * Shows the cached or newly extracted first frame with the play icon, or the default image
	 * when no frame is available; the video view is hidden first.
	 */
	private synchronized void showVideoImage(final ChatFavoriteModel contentModel) {
		mPlayerView.setVisibility(View.GONE); // 视频播放控件
		Bitmap bitmap = null;
		// A cache hit can still yield null after the soft reference is cleared; the frame is then
		// extracted again and put back into the cache.
		if (imageCache.containsKey(contentModel.getFileattachment())) {
			SoftReference<Bitmap> softReference = imageCache.get(contentModel.getFileattachment());
			bitmap = softReference.get();
		}
		if (bitmap == null) {
			if (!TextUtils.isEmpty(contentModel.getFileattachment())) {
				bitmap = getFirstFrame(contentModel.getFileattachment());
			}
			if (null != bitmap) {
				imageCache.put(contentModel.getFileattachment(), new SoftReference<Bitmap>(bitmap));
			}
		}
		if (null != bitmap) {
			double length = bitmap.getHeight() / bitmap.getWidth();
			Log.i("wk", length + "");
			if (length > 3.0) {
				Log.i("wk", "biaozhun3");
				ivImageIcoNomal.setVisibility(View.VISIBLE);
				ivImageIcoNomal.setImageBitmap(bitmap);
			} else {
				ivImageIcoNomal.setVisibility(View.VISIBLE);
				ivImageIcoNomal.setImageBitmap(bitmap);
			}
		} else {
			ivImageIcoNomal.setImageResource(R.drawable.default_image_icon);
			ivImageIcoNomal.setVisibility(View.VISIBLE);
		}
		videoPlayerIcon.setVisibility(View.VISIBLE);
	}

	/**
	 * 获取视频文件截图
	 * 
	 * @param videoPath
	 *            视频文件的路径
	 * @return Bitmap 返回获取的Bitmap
	 */
	private Bitmap getFirstFrame(String videoPath) {
		// Returns null for a missing file without creating a retriever.
		if (!new File(videoPath).exists()) {
			return null;
		}
		MediaMetadataRetriever media = new MediaMetadataRetriever();
		try {
			media.setDataSource(videoPath);
			// The no-argument form lets the retriever choose the frame.
			return media.getFrameAtTime();
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				media.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Swaps the preview for the texture view, plays the local file and restores the preview
	 * through showVideoImage when playback ends.
	 */
	private synchronized void playVideoMessage(final ChatFavoriteModel contentModel) {
		Uri.parse(contentModel.getFileattachment());
		mPlayerView.setVisibility(View.VISIBLE);
		ivImageIcoNomal.setVisibility(View.GONE);
		videoPlayerIcon.setVisibility(View.GONE);
		mPlayerView.setDataSource(contentModel.getFileattachment());
		mPlayerView.play();
		mPlayerView.setListener(new TextureVideoView.MediaPlayerListener() {
			@Override
			public void onVideoPrepared() {

			}

			@Override
			public void onVideoEnd() {
				showVideoImage(contentModel);
			}
		});
	}

	/**
	 * Image taps open the pager with collection flag 2 (inline screenshots use 1), only when a
	 * local file exists; video taps need mounted storage and a local path, then hand the file to
	 * an external player intent.
	 */
	class ChatCellClickListener implements View.OnClickListener {

		private ChatFavoriteModel contentModel;
		private ChatItemVideoHolder holder;

		public ChatCellClickListener(ChatFavoriteModel contentModel) {
			this.contentModel = contentModel;
		}

		@Override
		public void onClick(View arg0) {
			if (contentModel.getMsg_type() == 1 && !TextUtils.isEmpty(contentModel.getFileattachment())) {
				Intent intent = new Intent(ChatCollectionDetailsActivity.this, ImageViewPageActivity.class);
				intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE, ImageViewActivity.IMAGE_SOURCE_FILE);
				intent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE, contentModel.getFileattachment());
				intent.putExtra(ImageViewActivity.IMAGE_SOURCE_COLLECTION, 2);
				intent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID, contentModel.getId());
				startActivity(intent);
			}
			if (contentModel.getMsg_type() == 3) {
				if (!FileHelper.isSDCardMounted()) {
					showToast("SD卡未装载");
					return;
				}
				if (!TextUtils.isEmpty(contentModel.getFileattachment())) {
					Intent intent = OpenFiles.getVideoFileIntent(new File(contentModel.getFileattachment()));
					startActivity(intent);
				}
			}

		}
	}

	/**
	 * Returning true consumes the long press, so no click is delivered after it; model and
	 * position are only stored.
	 */
	class CollectionCellLongClickListener implements View.OnLongClickListener {
		private ChatFavoriteModel model;
		private int position;

		public CollectionCellLongClickListener(ChatFavoriteModel model, int position) {
			this.model = model;
			this.position = position;
		}

		@Override
		public boolean onLongClick(View v) {
			return true;
		}
	}

	/**
	 * Toggles playback of this clip: tapping the clip that is playing stops it; otherwise any
	 * other clip is stopped before this one starts.
	 */
	private class VoiceClick implements View.OnClickListener {
		private ChatFavoriteModel model;

		public VoiceClick(ChatFavoriteModel model) {
			this.model = model;
		}

		@Override
		public void onClick(View v) {
			if (!FileHelper.isSDCardMounted()) {
				showToast("SD卡未装载");
				return;
			}

			// 判读音频文件是否存在
			File file = new File(model.getFileattachment());
			// A missing or zero-length file shows a toast and plays nothing.
			if (!file.exists() || file.length() == 0) {
				showToast("音频文件不存在");
			} else {
				if (!TextUtils.isEmpty(model.getFileattachment())) {
					// 如果当前正在播放的是自己，则停止播放
					if (voicePlayer.isPlaySelf(model)) {
						stopVoicePlay();
						voicePlayer.stop();
						am.setMode(AudioManager.MODE_NORMAL);
					} else {
						// 如果当前有其他消息正在播放，则先停止
						if (voicePlayer.isPlaying()) {
							stopVoicePlay();
							voicePlayer.stop();
						}
						// 判断使用听筒还是扬声器
						SharedPreferences mPreferences = getSharedPreferences(
								getResources().getString(R.string.packagename), Context.MODE_PRIVATE);
						// The "audioincall" preference, default false, selects MODE_IN_CALL;
						// otherwise MODE_RINGTONE is used.
						boolean audioincall = mPreferences.getBoolean("audioincall", false);
						if (audioincall) {
							am.setMode(AudioManager.MODE_IN_CALL);
						} else {
							am.setMode(AudioManager.MODE_RINGTONE);
						}
						// Must be set before startVoicePlay, which does nothing while
						// voiceContentMode is null; setListenflag changes only the in-memory
						// record.
						voiceContentMode = model;
						model.setListenflag(1);
						startVoicePlay();
						voicePlayer.play(model);
					}
				}
			}
		}
	}

	/**
	 * Player callbacks reset the audio mode and the icon the same way on completion and on error.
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
	 * Does nothing until a clip has been chosen; afterwards it stops the animation and restores
	 * the static icon.
	 */
	private void stopVoicePlay() {
		if (voiceContentMode != null) {
			if (animationDrawable != null && animationDrawable.isRunning()) {
				this.animationDrawable.stop();
			}
			ivVoiceIco.setImageResource(R.drawable.chat_voice_left_playing);
		}
	}

	/**
	 * The cast requires chat_voice_left_anim to be an animation-list drawable.
	 */
	private void startVoicePlay() {
		if (voiceContentMode != null) {
			// 使用AnimationDrawable加载语音图标动态
			ivVoiceIco.setImageResource(R.drawable.chat_voice_left_anim);
			animationDrawable = (AnimationDrawable) ivVoiceIco.getDrawable();
			animationDrawable.start();
		}
	}

	/**
	 * Link span drawn underlined, in gray while pressed and blue otherwise; a tap opens the URL in
	 * BrowserActivity.
	 */
	class MyURLSpan extends ClickableSpan {
		private boolean mIsPressed;
		private ChatFavoriteModel contentModel;
		private String url;
		private int mPressedBackgroundColor;
		private int mNormalTextColor;
		private int mPressedTextColor;

		MyURLSpan(String url, ChatFavoriteModel contentModel) {
			this.url = url;
			this.contentModel = contentModel;
		}

		public void setPressed(boolean isSelected) {
			mIsPressed = isSelected;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(mIsPressed ? Color.GRAY : Color.BLUE);
			ds.setUnderlineText(true);
		}

		/**
		 * The three db_* extras are always the literal "not empty"; any exception while building
		 * or starting the intent is printed and swallowed.
		 */
		@Override
		public void onClick(View widget) {
			try {
				if (isLongClick) {
					return;
				}
				Intent target = new Intent(ChatCollectionDetailsActivity.this, BrowserActivity.class);
				String content = url;
				new StringBuilder();
				new StringUtil();
				target.putExtra("url", content);
				target.putExtra("db_token_name", "not empty");
				target.putExtra("db_token", "not empty");
				target.putExtra("db_domain", "not empty");
				startActivity(target);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens a downloaded file, or decides whether to download it from the network type: none shows
	 * a toast, mobile asks first, anything else starts at once.
	 */
	private class AttachmentClick implements View.OnClickListener {
		private ChatFavoriteModel model;
		private ChatCloudFileModel cloudFileModel;

		public AttachmentClick(ChatFavoriteModel model, ChatCloudFileModel chatCloudFileModel) {
			this.model = model;
			this.cloudFileModel = chatCloudFileModel;
		}

		@Override
		public void onClick(View v) {
			if (!FileHelper.isSDCardMounted()) {
				showToast("SD卡未装载");
				return;
			}
			// NetworkUtil.isNetworkAvailable returns a type string; "none" and "mobile" are
			// matched here, and every other value takes the direct download branch.
			if (TextUtils.isEmpty(model.getFileattachment())) {
				// 判读网络情况
				if (NetworkUtil.isNetworkAvailable().equals("none")) {// 无网络不允许下载
					showToast("无法下载附件,请检查网络配置");
				} else if (NetworkUtil.isNetworkAvailable().equals("mobile")) {// 移动网络需要提醒
					// The mobile-network prompt appears only when there is a URL or a cloud model;
					// downloadCollectionContent is reached only while cloudFileModel is null.
					if (!TextUtils.isEmpty(model.getFileurl()) || cloudFileModel != null) {
						CustomSubmitDialogUitl.showSubmitDialog(ChatCollectionDetailsActivity.this,
								String.format(
										getResources().getString(R.string.network_type_hint),
										cloudFileModel == null ? model.getFileName()
												: cloudFileModel.getFilename()),
								() -> {
									if (cloudFileModel == null) {
										downloadCollectionContent(model);
									}
								});
					}
				} else {// Wifi网络直接下载
					if (cloudFileModel == null) {
						downloadCollectionContent(model);
					}
				}

			} else if (!TextUtils.isEmpty(model.getFileattachment())) {
				// With a local file present, OpenFileUtil opens it directly.
				OpenFileUtil.openFile(model.getFileattachment(), model.getId(), ChatCollectionDetailsActivity.this);
			}
		}
	}

	/**
	 * 下载收藏内容
	 * 
	 * @param model
	 */
	private void downloadCollectionContent(ChatFavoriteModel model) {
		// Refuses when storage is unmounted or getSDFreeSize reports less than 2.
		if (!FileHelper.isSDCardMounted()) {
			Toast.makeText(this, "SD卡未装载", Toast.LENGTH_SHORT).show();
			return;
		}

		if (FileHelper.getSDFreeSize() < 2) {
			Toast.makeText(this, "SD卡空间不足", Toast.LENGTH_SHORT).show();
			return;
		}
		// Queues when there is no local file or the record is marked as a thumbnail, and skips a
		// model the downloader already has in progress, so repeated taps do not add duplicates.
		if (TextUtils.isEmpty(model.getFileattachment()) || model.getIsthumbnail() != 0) {
			boolean isDownLoading = contentDownLoad.isDownLoading(model);
			System.out.println("isDownLoading:" + isDownLoading);
			if (!isDownLoading)
				contentDownLoad.addDownload(model);
		}
	}

	@Override
	public void onComplete(ChatFavoriteModel chatContent) {
		// 下载完成后，对于文本类型消息，需要将长文本消息回填到数据库中
		if (chatContent.getMsg_type() == 7) {
			// Long text (type 7): the downloaded file is read line by line with "\n" after each
			// line, stored into the message and the database, and the file is deleted in the
			// finally block whether or not reading worked.
			StringBuffer longText = new StringBuffer();
			File file = new File(chatContent.getFileattachment());
			FileReader input = null;
			BufferedReader bReader = null;
			try {
				input = new FileReader(file);
				bReader = new BufferedReader(input);
				String line = null;
				while ((line = bReader.readLine()) != null) {
					longText.append(line).append("\n");
				}
				// Updating the model lets the handler's showTextMessage render the full text.
				chatContent.setMessage(longText.toString());

				ChatDAO.getInstance().updateLongContentFilePath(String.valueOf(chatContent.getMsg_id()),
						chatContent.getFileattachment(), longText.toString());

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
		} else if (chatContent.getMsg_type() == 1) {
			// Images are stored with flag 0 and every other type with flag 2.
			ChatDAO.getInstance().updateFilePath(String.valueOf(chatContent.getMsg_id()),
					chatContent.getFileattachment(), 0);
		} else {
			ChatDAO.getInstance().updateFilePath(String.valueOf(chatContent.getMsg_id()),
					chatContent.getFileattachment(), 2);

			if (chatContent.getMsg_type() == 4) {
				ChatDAO.getInstance().updateFilePath(String.valueOf(chatContent.getMsg_id()),
						chatContent.getFileattachment(), 2);
			}
		}
		// The completed model goes to the handler as what 1, where the view for its type is
		// refreshed.
		Message message = downloaderHandler.obtainMessage();
		message.obj = chatContent;
		message.what = 1;
		downloaderHandler.sendMessage(message);
	}

	@Override
	public void onTransferred(int num, ChatFavoriteModel chatContent) {
		// The transferred count travels as arg1 and becomes the progress bar value under what 2.
		Message message = downloaderHandler.obtainMessage();
		message.obj = chatContent;
		message.arg1 = num;
		message.what = 2;
		downloaderHandler.sendMessage(message);
	}

	/**
	 * No message is posted, so the attachment row keeps its last label and progress state.
	 */
	@Override
	public void onError(ChatFavoriteModel chatContent) {
	}

	/**
	 * Copies tempModel's message only when the chosen label equals the copy string; Honeycomb and
	 * later use ClipData, older versions the text clipboard, and failures are ignored.
	 */
	@SuppressWarnings("deprecation")
	private void onCollectionLongClick(String order, int position) {
		if (getResources().getString(R.string.copy).equals(order)) {
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

					ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					cm.setPrimaryClip(ClipData.newPlainText("Text", tempModel.getMessage()));
				} else {
					android.text.ClipboardManager cm = (android.text.ClipboardManager) getSystemService(
							Context.CLIPBOARD_SERVICE);
					cm.setText(tempModel.getMessage());
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Adds the view only when both arguments are non-null.
	 */
	private void addView(ViewGroup vp, View view) {
		if (vp != null && view != null) {
			vp.addView(view);
		} else {
			return;
		}
	}

	/**
	 * Static handler that updates the activity's static views; the model passed to the constructor
	 * is not used, because each message carries its own model in obj. context must be a
	 * ChatCollectionDetailsActivity, because it is cast back to one.
	 */
	static class DownloaderHandler extends Handler {
		private ChatFavoriteModel model;
		private Context context;

		DownloaderHandler(ChatFavoriteModel model, Context context) {
			this.model = model;
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			// what 1 is download complete, 2 is progress and 3 is failure; each branch acts only
			// for the types it handles.
			ChatFavoriteModel model = (ChatFavoriteModel) msg.obj;
			int conenttype = model.getMsg_type();
			switch (msg.what) {
			case 1:
				if (conenttype == 7) {
					((ChatCollectionDetailsActivity) context).showTextMessage(model, lltextContent);
				} else if (conenttype == 1) {
					// Uses the bounds set on the image path of initData; a null decode is still
					// passed to setImageBitmap, which clears the view.
					File imageFile = new File(model.getFileattachment());
					Bitmap bitmap = FileHelper.readImageFile(imageFile, mDstWidth, mDstHeight);
					if (bitmap != null) {
						imageCache.put(model.getFileattachment(), new SoftReference<Bitmap>(bitmap));
					}
					if (null != ivImageIco)
						ivImageIco.setImageBitmap(bitmap);
				} else if (conenttype == 3) {
					// Extracts the first frame again from the new file and caches it before
					// showing the preview and play icon.
					mPlayerView.setVisibility(View.GONE); // 视频播放控件
					Bitmap bitmap = ((ChatCollectionDetailsActivity) context)
							.getFirstFrame(model.getFileattachment());
					if (null != bitmap) {
						imageCache.put(model.getFileattachment(), new SoftReference<Bitmap>(bitmap));
					}
					ivImageIcoNomal.setImageBitmap(bitmap);
					ivImageIcoNomal.setVisibility(View.VISIBLE);
					videoPlayerIcon.setVisibility(View.VISIBLE);
				} else if (conenttype == 2) {

				} else if (conenttype == 4
						|| conenttype == 9) {
					// The file row switches to "check file", hides the bar and toasts the file
					// name with a success message.
					tvAttachmentProgress.setText(R.string.check_file);
					bar.setVisibility(View.GONE);
					Toast.makeText(ECloudApp.i(),
							model.getFileName() + ECloudApp.i().getResources()
									.getString(R.string.chat_content_file_down_scuess),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				if (conenttype == 4
						|| conenttype == 9) {
					// arg1 is applied directly as the bar's progress, so the downloader's count
					// must use the bar's scale.
					tvAttachmentProgress.setText(R.string.chat_content_file_downing);
					bar.setVisibility(View.VISIBLE);
					bar.setProgress(msg.arg1);
				}
				break;
			case 3:
				if (conenttype == 4
						|| conenttype == 9) {
					// Failure resets the row to "not downloaded", hides the bar and toasts the
					// attachment path with a failure message.
					tvAttachmentProgress.setText(R.string.chat_content_file_undown);
					bar.setVisibility(View.GONE);
					Toast.makeText(ECloudApp.i(),
							model.getFileattachment()
									+ ECloudApp.i().getResources()
											.getString(R.string.chat_content_file_down_fail),
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}
}
