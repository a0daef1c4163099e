/*
 * Runs one conversation screen: it builds the message list, the text and voice input bar, the
 * paged face picker, the bottom function grid and the long-voice panel, and hands loading and
 * sending to IMChatController. The controller reports back through the ChatScreen callbacks, which
 * mostly post coded messages to RefreshViewHandler. That handler edits chatListData, the same list
 * object the adapter renders, and ends by asking albumUpdateHandler to repaint and recompute the
 * receipt and unread banners. Broadcast receivers, content observers and Bus subscriptions set up
 * in onCreate feed the same handlers and are released in onDestroy. Platform chats, marked by
 * plattype 6, load and page through PlatformChatModel instead of the controller's content loader,
 * while mode flags such as msgType, receipt, chatModel, isRecording and isChatDeletePopupWindow
 * decide how clicks, the back key and sends behave.
 */
package com.evlenor.ecloud.im.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.component.ChatInputEditText;
import com.evlenor.ecloud.component.ChatRelativeLayout;
import com.evlenor.ecloud.component.PullToRefreshListView;
import com.evlenor.ecloud.component.menupop.PopMenus;
import com.evlenor.ecloud.controller.IMChatController;
import com.evlenor.ecloud.expand.platform.MenuSubModel;
import com.evlenor.ecloud.function.groupmanagement.bean.InviteGroupBean;
import com.evlenor.ecloud.function.groupmanagement.bean.JoinGroupBean;
import com.evlenor.ecloud.function.groupmanagement.model.GroupAuditModel;
import com.evlenor.ecloud.function.redpacket.callback.RedPacketPullCallback;
import com.evlenor.ecloud.function.redpacket.callback.RedPacketSendCallback;
import com.evlenor.ecloud.im.activity.adapter.ChatContentAdapter;
import com.evlenor.ecloud.im.activity.platform.PlatformChatModel;
import com.evlenor.ecloud.manager.IMManager;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.model.EmoModel;
import com.evlenor.ecloud.service.AlbumContentObserver;
import com.evlenor.ecloud.service.ChatRecordLongVoice;
import com.evlenor.ecloud.ui.ChatScreen;
import com.evlenor.ecloud.utils.VoiceRecorder;
import com.google.gson.Gson;
import com.tbruyelle.rxpermissions2.RxPermissions;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;
import com.evlenor.ecloud.ImageViewActivity;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.function.redpacket.RedPacketConfig;
import com.evlenor.ecloud.im.activity.adapter.FaceImageAdapter;
import com.evlenor.ecloud.model.ConstantModel;
import com.evlenor.ecloud.utils.CustomConfirmDialogUitl;
import com.evlenor.ecloud.utils.CustomSubmitDialogUitl;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.ProgressDialogUtils;
import com.evlenor.ecloud.utils.ValidUtils;
import java.util.Map;
import android.content.ContentResolver;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import com.evlenor.ecloud.ChatSettingActivity;
import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.ec.activity.WaterMarkerUtil;
import com.evlenor.ecloud.expand.ExpandConfig;
import com.evlenor.ecloud.expand.platform.PlatformModel;
import com.evlenor.ecloud.im.data.Contact;
import com.evlenor.ecloud.im.rcsync.RcSyncMsgUtil;
import com.evlenor.ecloud.link.LinkManager;
import com.evlenor.ecloud.model.ChatTitleBean;
import com.evlenor.ecloud.model.RobotUser;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.expand.bean.PlatformContent;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.StringUtil;
import com.evlenor.ecloud.utils.Utils;
import com.evlenor.ecloud.utils.bus.Bus;
import io.reactivex.android.schedulers.AndroidSchedulers;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import com.evlenor.ecloud.im.activity.adapter.ChatMenuAdapter;
import com.evlenor.ecloud.im.activity.adapter.FacePagerAdapter;
import com.evlenor.ecloud.utils.LogUtil;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.net.Uri;
import android.os.Build;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.ViewGroup.LayoutParams;
import com.evlenor.ecloud.im.activity.platform.PlatInfoActivity;
import com.evlenor.ecloud.model.SelectYunpanResultModel;
import com.evlenor.ecloud.utils.SensitiveWordRegexp;
import org.json.JSONException;
import org.json.JSONObject;
import android.Manifest;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import com.evlenor.ecloud.function.location.list.LocationActivity;
import com.evlenor.ecloud.im.collection.ChatCollectionActivity;
import com.evlenor.ecloud.im.multimage.GalleryActivity;
import com.evlenor.ecloud.im.video.VideoActivity;
import com.rennorex.ecloud.utils.permission.OnPermissionResultListener;
import com.rennorex.ecloud.utils.permission.PermissionsUtil;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.AbsListView;
import com.evlenor.ecloud.im.video.ChatVideoSendDialog;
import com.evlenor.ecloud.expand.platformlink.PlatformLinksConfig;
import com.evlenor.ecloud.expand.platformlink.PlatformLinksModel;
import com.evlenor.ecloud.function.FunctionModel;
import com.evlenor.ecloud.function.groupmanagement.bean.AuditConfirmationBean;
import com.evlenor.ecloud.store.expand.TDPlatformContent;
import com.rennorex.ecloud.utils.T;
import android.text.Html;
import com.evlenor.ecloud.expand.platform.MenuModel;
import com.evlenor.ecloud.http.request.Net;
import com.evlenor.ecloud.http.request.RequestFactory;
import com.evlenor.ecloud.http.request.UserInfoRequest;
import com.evlenor.ecloud.store.YhbyDAO;
import com.evlenor.ecloud.utils.EmoticonRegexp;
import io.reactivex.disposables.Disposable;
import java.net.URLDecoder;

/**
 * 聊天内容页面
 */
public class ChatActivity extends BaseActivity implements ChatScreen, ChatContentAdapter.IMessageSendCallBack,
        View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, ViewPager.OnPageChangeListener,
        PullToRefreshListView.OnRefreshListener, ChatInputEditText.IPasteMimeFileSend, ChatRecordLongVoice.SendVoiceCallback {
    public static final String TAG = "ChatActivity";
    //表情一页表情数
    private static final int facePageSize = 25;
    /**
     * Page size for the second face set, which is paged the same way as the common set.
     */
    private static final int n_facePageSize = 8;
    /**
     * Request codes from here on are matched in onActivityResult. CHAT_VOICE below shares the
     * value 1 with CHAT_INFO_MENU, but chatModel values and request codes are compared in separate
     * places.
     */
    private final int CHAT_INFO_MENU = 1; // 聊天设置菜单
    public static final int LOCATION = 11;
    private final int UPLOAD_PICTURE = 2; // 上传图片
    private final int TAKE_PICTURE = 3; // 拍照
    private final int TAKE_CONFIRM = 4; // 拍照确认
    private final int PASTE_IMAGE = 5;// 粘贴到输入框 图片
    private final int PASTE_VIDEO = 10;// 粘贴到输入框 视频
    private final int PASTE_AUDIO = 6;// 粘贴到输入框 语音
    private final int REPLY = 7;// 回复文本消息
    private final int UPLOAD_FILE = 8;// 上传文件
    private final int TAKE_VIDEO = 9;// 拍摄视频
    /**
     * Values of chatModel: CHAT_TEXT shows the edit box, CHAT_VOICE shows the press-to-talk bar or
     * the long-voice panel.
     */
    private final int CHAT_TEXT = 0; // 文本模式
    private final int CHAT_VOICE = 1; // 录音模式
    private final int COLLECTION = 13; // 收藏
    private final int CLOUD_FILE_NOTIC = 12;// 云文件提醒
    private static final int PUBLIC_DETAIL = 35;
    /**
     * Raw touch coordinates written by the list's touch listener on press and release; static, so
     * the value is shared by every instance.
     */
    public static float clickPostionY = 0;
    public static boolean isToOther = false;
    /**
     * Static handlers shared by all instances: handler delays the microphone animation and posts
     * notifyResult messages, timeHandler drives talkRunnable once a second during press-to-talk
     * recording.
     */
    private static final Handler handler = new Handler();
    private static final Handler timeHandler = new Handler();
    private static final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");

    private String action;
    private AlbumContentObserver albumDownListener;
    private AnimationDrawable animationDrawable;
    private File audioFile;
    private FrameLayout bottomVoiceView;
    private FrameLayout bottom_menu_layout;
    private ImageView bottom_menu_option;
    private ImageView btn_delete;
    private ImageView btn_forward;
    private ChatRelativeLayout chatBottomLayout;
    private ChatContentAdapter chatListAdapter = null;

    // 聊天最近记录listview
    private List<ChatContentModel> chatListData = null;
    private PullToRefreshListView chatListView;
    private ChatRelativeLayout chatRelativeLayout;
    private LinearLayout chatTalkLayout;
    private TextView chatTalkText;
    private ImageView chatTypeButton;
    private FrameLayout chat_frameLayout;
    private String chatid;
    private int chattypeid;
    private ImageButton closeBtn;
    private ProgressBar contentLoadBar;
    /**
     * Created in onCreate after the views exist; nearly every load, send, delete and status update
     * goes through it, and it answers through the ChatScreen callbacks.
     */
    IMChatController controller;
    private ImageView faceButton;
    private ViewPager faceViewPager;
    private int fileSize;
    private List<ChatContentModel> forwardList;
    private ChatContentModel groupModel;
    private ViewGroup indicatorViewGroup;
    private ImageView iv_delete_talk;
    private ImageView iv_receipt_image;
    private ImageView iv_talk;
    private ImageView iv_voicemask;
    private LinearLayout layout_custommenu;
    private LinearLayout ll_receipt_content_view;
    private PopupWindow mFacePopup;
    private FrameLayout mFaceView;
    private ImageView mImageView;
    private ImageView[] mImageViews;
    private ArrayList<View> mPageViews;
    private PlatformChatModel mPlatViewModel;
    private SharedPreferences mPrefs;
    private GroupAuditModel mViewModel;
    private MenuHandler menuHandler;
    private List<MenuSubModel> menuSubModels;
    private GridView menu_grid_view;
    private ChatInputEditText messageEdit;
    private TextView messageNewCount;
    private String msgId;
    private String name;
    private TextView newMessaeHide;
    private String pasteimagepath;
    private String pasteimageurl;
    /**
     * The value 6 marks a platform chat: menus, titles, loading and paging switch to
     * PlatformChatModel and the platform menu bar.
     */
    private int plattype;
    private ImageView playingView;
    PopMenus popupWindow_custommenu;
    private ProgressDialog progressDialog;
    private boolean publicDetailHide;
    private boolean publicDetailTop;
    private TextView receiptNumberView;
    private RefreshViewHandler refreshViewHandler;
    private Animation scale;
    private Animation scalegone;
    private Button sendButton;
    private ArrayList<String> sharePaths;
    private PopupWindow talkWinPopup;
    private View talkWinView;
    private List<MenuSubModel> tempMenuSubModels;
    private TextView timerText;
    private ImageView topCallButton;
    private TextView tv_voicetime;
    /**
     * Filled by fileUpdateToCloud and consumed later by the 444 case of albumUpdateHandler.
     */
    private long updateFileToCloudMsgId;
    private String updateFileToCloudcontent;
    private String url;
    private String value;
    private Vibrator vibrator;
    private View view_more_option;
    private ToggleButton voiceBtn;
    private PopupWindow voicePopup;
    private VoiceRecorder voiceRecorder;
    private TextView voiceTimeView;
    private View voiceView;
    private WxChatListener wxChatListener;
    private TextView yhbyView;
    private InputHandler inputHandler = new InputHandler(); // 监听软键盘
    /**
     * Tracked from layout height changes and the show/hide helpers; back() reads it to close the
     * keyboard instead of finishing.
     */
    private boolean isShowSoftInput = false;
    /**
     * True while multi-select is open; back(), onKeyDown and the delete/forward bar check it
     * before anything else.
     */
    private boolean isChatDeletePopupWindow = false;
    /**
     * 0 is a single chat, 1 and 2 are the group kinds that @ mentions, member refresh and group
     * red packets use, and 100 is treated as the work assistant, which disables input and
     * forwarding.
     */
    private int chattype = 0;
    private String msgContent = "";
    public static String subject = "";
    /**
     * Unread count captured when the chat loads; it sizes the new-message chip and is cleared when
     * the user jumps to the first unread or the chip hides.
     */
    private int unReadCount = 0;
    private int chatModel = CHAT_TEXT;
    /**
     * Guards UnReadMsgHandler so only one full reload runs at a time; it turns false when a reload
     * starts and true again only when RefreshViewHandler receives a pull-refresh result (what 1).
     */
    private boolean isAlready = true;
    private long send_log_time = 0L;

    /**
     * Runs for each change on the revoke URI reported by WxChatListener and reloads the
     * conversation with the same steps as initChat: clear the list, initialize the controller,
     * read the unread count and load that many messages.
     */
    private final Handler UnReadMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isAlready) {
                isAlready = false;
                chatListData.clear();
                chatListAdapter.notifyDataSetChanged();
                controller.initialize(userid, chatid, chattype);
                controller.initChat();
                unReadCount = controller.getUnReadCount();
                refreshViewHandler.setNewCount(unReadCount);
                controller.loadChatContent(unReadCount);
            }
        }
    };

    /**
     * 长按向上移动时的状态，true代表取消录音，false代表继续录音
     */
    private boolean cancelRecord = false;

    /**
     * 开始录音时间
     */
    private long startRecordtime = 0L;

    /**
     * 结束录音时间
     */
    private long endRecordtime = 0L;

    /**
     * 是否已发送语音
     */
    private boolean isSentVoice = true;

    /**
     * 是否显示表情
     */
    private boolean isShowFace = false;

    /**
     * 是否用户已输入文字
     */
    private boolean haveText = false;

    /**
     * 表情显示GRID的单击事件
     */
    private final AdapterView.OnItemClickListener faceGridOnclickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Each grid item is a drawable id; ConstantModel maps it to a face name and the tag is
            // inserted at the caret, so a face named smile becomes [/smile] wherever the cursor
            // sits, not at the end.
            FaceImageAdapter baseAdapter = (FaceImageAdapter) parent.getAdapter();
            int imagesrcid = Integer.valueOf(baseAdapter.getItem(position).toString());
            String facename = ConstantModel.face_name_mapping.get(imagesrcid);
            int index = messageEdit.getSelectionStart();
            messageEdit.getText().insert(index, String.format("[/%s]", facename));
        }
    };

    /**
     * Labels of the bottom function grid; onItemClick relies on their order: 0 album, 1 camera, 2
     * video, 3 receipt mode, 4 location, 5 file, 6 collection.
     */
    private String buttom_menus_array[] = null;
    private boolean isShowBottomMenu = false;

    /**
     * Per-chat attachment folders formatted from usercode and chatid in initChat; forwarded images
     * and voices are copied into them and press-to-talk recordings are created in the voice
     * folder.
     */
    private String imageSavePath = "";
    private String voiceSavePath = "";

    /**
     * Send modes applied to every outgoing message: msgType is set by setYhbyView and receipt by
     * the receipt toggle; both go back to 0 after a send through the 333 case of
     * albumUpdateHandler.
     */
    private int msgType = 0;

    private int receipt = 0;

    private Handler longVoiceTimeHandler = new Handler();

    private boolean isRecording = false;

    private int contentType = 0;

    /**
     * Data indices of the nearest unacknowledged receipt message and the nearest unread mention
     * above the visible rows, -1 meaning none; the scans only move them to a larger index and the
     * receipt bar click resets both.
     */
    private int firstNoReceipt = -1;

    private int firstToOtherNoRead = -1;

    private int jumpPointer = -1;      // 回复跳转的位置
    private int jumpUnreadPointer = -1;  // 未读消息跳转的位置

    /**
     * Batch forward entries taken from the intent; sendForwardMessage consumes them once and nulls
     * the field.
     */
    private ArrayList<HashMap<String, Object>> batch_files = null;


    /**
     * True when initChat restored a saved draft; together with sendTimes it changes how back()
     * treats the keyboard.
     */
    private boolean hasDraft = false;

    /**
     * Counts text sends; back() stops treating the draft specially after two sends.
     */
    private int sendTimes = 0;

    private boolean isRobot = false;


    /**
     * Starts at 1 and grows with each revoke; the forward helpers send the intent's payload only
     * while it is below 2, so after the first revoke on this screen they stop.
     */
    private int revokNum = 1;

    /**
     * Count shown on the new-message chip: raised per loaded or incoming batch, lowered by
     * onScroll as the newest rows come into view, and reset once the bottom is visible.
     */
    private int newMessageNum = 0;

    /**
     * True until the first load result; while set, seetingNewMessageHide hides the chip and
     * RefreshViewHandler scrolls to the last message.
     */
    private boolean isFirstComeIn = false;

    /**
     * Index into chatListData (not a message id) of the message whose cloud save or preview is
     * pending; yunCodeBroadCast and notifyCloudSaveSuccess read it later.
     */
    private int positionCash = -1;

    private boolean isOtherNotice = false;

    /**
     * Custom content passed in the intent; sendForwardMessage sends it once as text and nulls it.
     */
    private String lightappcontent = null;

    private long clickDown = 0;

    private long clickUp = 0;
    /**
     * Single-flight flag for group audit requests: set before subscribing and cleared by both
     * result handlers.
     */
    private boolean isOperating = false;

    private InviteGroupBean inviteGroupBean = null;

    private JoinGroupBean joinGroupBean = null;

    private boolean isGroupAssaint = false;
    private ChatRecordLongVoice recordLongVoice;// 长语音

    private AdapterView.OnItemClickListener onChatViewItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // If isToOther is still set, this click only clears it.
            if(isToOther){
                isToOther = false;
                return;
            }

            // List positions are one ahead of chatListData indices, so row 3 shows element 2; only
            // images with a local attachment open the viewer.
            int index = position - 1;
            ChatContentModel model = chatListData.get(index);
            if (model.getContenttype() == 1 && !TextUtils.isEmpty(model.getAttachment())) {
                Intent _Intent = new Intent(ChatActivity.this, ImageViewActivity.class);
                _Intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE, ImageViewActivity.IMAGE_SOURCE_FILE);
                _Intent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE, model.getAttachment());
                _Intent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID, model.getId());
                startActivity(_Intent);
            }
        }
    };

    private ChatRelativeLayout.OnSizeChangedListener chatBottomLayoutOnSizeChanged = new ChatRelativeLayout.OnSizeChangedListener() {
        private int height = 0;

        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
            Log.i("ChatActivity", "h=" + h + "-----oldh=" + oldh);
            // A shrinking height is read as the keyboard opening.
            isShowSoftInput = h < oldh;
            // height remembers the previous oldh. Message 0 (scroll to the end) goes out whenever
            // oldh differs from it, message 1 (also close the bottom menu) only when oldh grew
            // past it. Example: oldh 1000 after 0 sends both; then h 600 with oldh 1000 sends
            // none; then h 1000 with oldh 600 sends only 0.
            if (oldh != 0) {
                if (oldh != height) {
                    inputHandler.sendEmptyMessage(0);
                }
                if (oldh > height) {
                    inputHandler.sendEmptyMessage(1);
                }
                height = oldh;
            }
        }
    };


    private ArrayList<EmoModel> chatemos = new ArrayList<EmoModel>();

    private int talktime = 0;

    private BroadcastReceiver userStatusBroadCast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any connection-state change repaints the list and warns if the app is now offline.
            if (intent != null && (intent.getAction().equals("com.evlenor.ecloud.im.disconnect") || intent.getAction().equals("com.evlenor.ecloud.im.online")
                    || intent.getAction().equals("com.evlenor.ecloud.im.connect"))) {
                albumUpdateHandler.sendEmptyMessage(0);
                showNetWarn();
            }
        }
    };

    private BroadcastReceiver sendForwardMsgBroadCast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogHelper.test("sendForwardMsgBroadCast---IMManager.SEND_FORWARD_MSG-1");
            if (intent != null && intent.getAction().equals("send_forward_msg")) {
                int id = intent.getIntExtra("msg_id", 0);
                String tempChatid = intent.getStringExtra("chatid");
                LogHelper.test("sendForwardMsgBroadCast---IMManager.SEND_FORWARD_MSG-2,id=" + id);
                // The forwarded message is added only when it belongs to this chat; a missing
                // msg_id reads as 0 and is ignored.
                if (id > 0 && ValidUtils.isValid(tempChatid) && ValidUtils.isValid(chatid))
                    if (chatid.equals(tempChatid))
                        controller.addForwardMsg(id);
            }
        }
    };

    private int longVoiceTimes = 1;

    private Runnable LongVoiceRunnable = new Runnable() {

        @Override
        public void run() {
            // Shows the elapsed seconds and then reschedules itself; longVoiceTimes starts at 1,
            // so the first tick, one second after the start, shows 1''. Stopping removes the
            // callback and resets the counter to 1.
            voiceTimeView.setText(String.valueOf(longVoiceTimes) + "''");
            longVoiceTimes++;
            longVoiceTimeHandler.postDelayed(LongVoiceRunnable, 1000);
        }
    };


    /**
     * view_more_option底部菜单click
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.popupwindow_delete_btn) {//删除
                Map<String, String> map = new HashMap<>();
                // Keys are list positions as strings and values message ids; with nothing selected
                // the click does nothing.
                map = chatListAdapter.getItemAndMsdId();
                if (map.size() == 0 || map.isEmpty()) {
                    return;
                }
                // The dialog text includes the selected count; the delete work runs only when the
                // user confirms.
                CustomSubmitDialogUitl.showSubmitDialog(ChatActivity.this, "\u662f\u5426\u5220\u9664\u9009\u4e2d\u7684" + map.size() + "\u9879\uff1f", () -> {
                    ProgressDialog progressDialog = ProgressDialogUtils.showProgressDialog(ChatActivity.this, "\u6b63\u5728\u5220\u9664\uff0c\u901f\u5ea6\u5f88\u5feb\uff0c\u7a0d\u5b89\u52ff\u8e81...");
                    try {
                        isShowBottomMenu = false;
                        isChatDeletePopupWindow = true;
                        disableForDeleted();
                        progressDialog.show();
                        Map<String, String> colock = new HashMap<>();
                        colock = chatListAdapter.getItemAndMsdId();
                        List<Integer> itemkey = new ArrayList<>();
                        for (Map.Entry<String, String> entry : colock.entrySet()) {
                            itemkey.add(Integer.valueOf((entry.getKey())));
                        }
                        // Sorted largest first (sortList with "<" sorts descending) so removing
                        // one row never shifts a position still waiting: selected keys 2 and 5
                        // delete 5 first, then 2.
                        sortList(itemkey, "<");
                        for (int position : itemkey) {
                            // Positions beyond the current list size are skipped.
                            if (position < chatListData.size()) {
                                ChatContentModel model = chatListData.get(position);
                                controller.deleteChat(model);

                                // 同步下一条消息的日期字段
                                if (!TextUtils.isEmpty(model.getChatdate()) && position < chatListData.size() - 1) {
                                    ChatContentModel nextMode = chatListData.get(position + 1);
                                    if (TextUtils.isEmpty(nextMode.getChatdate())) {
                                        nextMode.setChatdate(model.getChatdate());
                                    }
                                }


                                chatListData.remove(position);
                                updateListView();
                            }
                        }
                        progressDialog.dismiss();
                        chatListAdapter.removeAllItemAndMsgIdData();
                        // isChatDeletePopupWindow was set true before the loop, so a delete that
                        // finishes without an exception always leaves multi-select here.
                        if (isChatDeletePopupWindow) {
                            view_more_option.setVisibility(View.GONE);
                            isChatDeletePopupWindow = false;
                            setBackButtonText(getResources().getString(R.string.back));
                            showFunctionButton();
                            chatListAdapter.setCheckBoxState(0);
                            cancelDisable();
                        }

                    } catch (Exception e) {
                        // On failure the progress dialog closes and a toast appears, while
                        // multi-select stays open.
                        e.printStackTrace();
                        progressDialog.dismiss();
                        Toast.makeText(ChatActivity.this, "\u5220\u9664\u5931\u8d25\u54df", Toast.LENGTH_SHORT).show();
                    }
                });


            } else if (id == R.id.popupwindow_forwarding_btn) {//转发
                ChatContentModel model = null;
                isChatDeletePopupWindow = true;
                Map<String, String> colock = new HashMap<>();
                colock = chatListAdapter.getItemAndMsdId();
                if (colock.size() == 0 || colock.isEmpty()) {
                    return;
                }
                ChatContentModel modelTemp = null;
                ArrayList<ChatContentModel> forwardData = new ArrayList<>();
                // Messages are gathered in the map's iteration order; a single voice message (type
                // 2) among them stops the whole forward with a dialog and leaves multi-select
                // open.
                for (Map.Entry<String, String> entry : colock.entrySet()) {
                    model = new ChatContentModel();
                    modelTemp = chatListData.get(Integer.valueOf((entry.getKey())));
                    if (modelTemp.getContenttype() == 2) {
                        CustomConfirmDialogUitl.showConfirmDialog(ChatActivity.this, "\u9009\u62e9\u7684\u6d88\u606f\u4e2d\uff0c\u8bed\u97f3\u7c7b\u6d88\u606f\u4e0d\u80fd\u8f6c\u53d1");
                        return;
                    }
                    forwardData.add(modelTemp);
                }

                isChatDeletePopupWindow = false;
                view_more_option.setVisibility(View.GONE);
                setBackButtonText(getResources().getString(R.string.back));
                showFunctionButton();
                cancelDisable();
                chatListAdapter.removeAllItemAndMsgIdData();
                chatListAdapter.setCheckBoxState(0);
                // A pending multi-forward list from the intent is emptied, so sendMsgsForward has
                // nothing left to send from it.
                if (forwardList != null) {
                    forwardList.clear();
                }
                Intent intent = new Intent(ChatActivity.this, ForwardActivity.class);
                intent.putExtra("chatid", chatid);
                intent.putExtra("msgs_batch_forward", forwardData);
                intent.putExtra("forward_type", 1);
                startActivity(intent);
            }
        }

    };

    private BroadcastReceiver yunCodeBroadCast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("com.evlenor.ecloud.im.yuncode")) {
                // Repeats the cloud operation in mode 2 for the message recorded in positionCash;
                // a save or preview must have set that index first.
                ChatContentModel model = chatListData.get(positionCash);
                controller.yunOperator("", 2, model);
            }
        }
    };



    private RedPacketSendCallback mRedPacketSendCallback = new RedPacketSendCallback() {

    };

    private RedPacketPullCallback mRedPacketPullCallback = new RedPacketPullCallback() {
        @Override
        public void onSuccess(String userId, String userName, String money, String redPacketId) {
            LogHelper.e(String.format("userId : %s\nuserName : %s\nmoney : %s", userId, userName, money));
            String message = RedPacketConfig.toActionJson(ChatActivity.this.userid, userId, redPacketId);
            LogHelper.e(message);
            controller.sendTextMessage(message, 0, 0);
        }

        @Override
        public void showLoading() {
            // isRPPulling mirrors the loading state; onDestroy clears it again.
            RedPacketConfig.isRPPulling = true;
        }

        @Override
        public void hideLoading() {
            RedPacketConfig.isRPPulling = false;
        }

        @Override
        public void onError(String code, String errorMessage) {

        }
    };

    private Handler albumUpdateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes: 222 recomputes the receipt and unread banners, 333 leaves receipt or yhby
            // mode after a send, 444 marks one message as a cloud file (type 9) from the fields
            // set by fileUpdateToCloud; 0 and any other code only repaint. Every code ends with
            // notifyDataSetChanged.
            if (msg.what == 222) {
                showReceiptContentView();
            } else if (msg.what == 333) {
                // Resets only while the mode hint is on screen, and tells the controller so the
                // stored mode is off as well.
                if (yhbyView.isShown()) {
                    msgType = 0;
                    receipt = 0;
                    controller.updateChatMsgTypeStatus(msgType);
                    yhbyView.setVisibility(View.GONE);
                }
            } else if (msg.what == 444) {
                chatListAdapter.updateSingleItem(chatListView, updateFileToCloudMsgId, updateFileToCloudcontent, 9);
            }

            chatListAdapter.notifyDataSetChanged();
        }
    };

    private Runnable talkRunnable = new Runnable() {

        @Override
        public void run() {
            // Reposts first, then counts; sendVoice removes the callback, so the repost made on
            // the final tick is cancelled. From talktime 50 the remaining seconds show, e.g. 55
            // shows 5, and at 60 the recording is sent as 60 seconds.
            timeHandler.postDelayed(talkRunnable, 1000);
            talktime++;
            if ((60 - talktime) <= 10) {
                tv_voicetime.setVisibility(View.VISIBLE);
                iv_voicemask.setVisibility(View.VISIBLE);
                tv_voicetime.setText(String.valueOf(60 - talktime));
            }
            if ((60 - talktime) == 0) {
                tv_voicetime.setVisibility(View.INVISIBLE);
                iv_voicemask.setVisibility(View.INVISIBLE);
                sendVoice(talktime);
            }
        }
    };

    private BroadcastReceiver fileUpdateToCloud = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("com.evlenor.ecloud.im.action_file_update_to_cloud")) {
                // The values wait in fields until the 444 case runs on albumUpdateHandler.
                updateFileToCloudMsgId = intent.getLongExtra("updatemsgid", 0);
                updateFileToCloudcontent = intent.getStringExtra("updatecontnt");
                albumUpdateHandler.sendEmptyMessage(444);
            }
        }
    };

    private boolean notInChat = false;

    private int update_type = 0;

    private int loadChatTime = -1;

    private boolean isSyncRefresh = false;

    private float clickPostionX = 0;

    private Gson gson = new Gson();
    private RxPermissions rxPermissions;

    private boolean isTouch = false;

    private class InputHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            // Any keyboard-driven resize scrolls to the last message; message 1 also closes the
            // bottom menu when it is open.
            chatListView.setSelection(chatListData.size() - 1);
            if (what == 1 && isShowBottomMenu) {
                hiddenBottomMen();
            }
        }
    }

    private class MenuHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Shows the bottom function menu for any message it receives.
            bottom_menu_layout.setVisibility(View.VISIBLE);
        }
    }

    // 内容变化时通知 handler
    private final class WxChatListener extends ContentObserver {
        private Handler handler;

        public WxChatListener(Handler handler) {
            super(handler);
            this.handler = handler;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Every change becomes message 1; UnReadMsgHandler does not read the code.
            handler.sendEmptyMessage(1);
        }
    }
    public final int rela1 = 1;
    public final int rela2 = 2;

	/**
	 * Bubble sort in place: ">" sorts ascending, any other value descending. Elements are parsed
	 * from toString, so numeric strings work as well, and swapped slots are written back as
	 * Integers. Example with "<": [3, 1, 2] becomes [3, 2, 1].
	 */
	public static void sortList(List list, String orderBy) {
		int i, j;
		for (i = 0; i < list.size(); i++) {
			for (j = 0; j < list.size() - i - 1; j++) {
				int a = Integer.parseInt(list.get(j).toString());
				int b = Integer.parseInt(list.get(j + 1).toString());
				if (">".equals(orderBy)) {
					if (a > b) {
						list.set(j, b);
						list.set(j + 1, a);
					}
				} else {
					if (a < b) {
						list.set(j, b);
						list.set(j + 1, a);
					}
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("chattype", chattype);
		outState.putString("chatid", chatid);
		// Besides the bundle, sets ischat and the chatid in shared preferences; onDestroy removes
		// both. commit writes synchronously.
		mPrefs.edit().putBoolean("ischat", true).commit();
		mPrefs.edit().putString("chatid", chatid).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_chat);

		WaterMarkerUtil.init(this);

		rxPermissions = new RxPermissions(this);

		isFirstComeIn = true;
		// finish() only schedules the close; the rest of onCreate still runs with userid 0.
		if (userid == 0) {

			finish();
		}

		// mPrefs is the preferences file named by the packagename string resource, also read by
		// onDestroy and the cloud save check.
		mPrefs = getSharedPreferences(ECloudApp.i().getResources().getString(R.string.packagename),
				Context.MODE_PRIVATE);

		Intent intent = getIntent();
		chatid = intent.getStringExtra("chatid");
		chattype = intent.getIntExtra("chattype", 0);
		contentType = intent.getIntExtra("contentType", 0);
		chattypeid = intent.getIntExtra("chattypeid", 0);
		subject = intent.getStringExtra("subject");
		isOtherNotice = intent.getBooleanExtra("isothernotice",false);
		lightappcontent = intent.getStringExtra("lightappcontent");
		plattype = intent.getIntExtra("plattype", 0);
		// A batch forward fills batch_files; otherwise the single-item fields value, fileSize,
		// name and url are read. sendForwardMessage uses whichever set is present.
		if (getIntent().hasExtra("batch_forward")){
			batch_files = (ArrayList<HashMap<String,Object>>) getIntent().getSerializableExtra("batch_forward");
		}else {
			value = intent.getStringExtra("value");
			fileSize = intent.getIntExtra("filesize", 0);
			name = intent.getStringExtra("name");
			url = intent.getStringExtra("url");
		}

		LogHelper.test("ChatActivity--chatid=" + chatid + ",chattype=" + chattype + ",subject=" + subject + ",userid="
				+ userid);
		DBLog.writeLoseMesage("ChatActivity--chatid=" + chatid + ",chattype=" + chattype + ",subject=" + subject
				+ ",userid=" + userid);

		// 头部布局初始化
		initHeader();
		// 初始化聊天内容View
		initChatView();
		// 初始化语音底部View
		initVoiceBottomView();

		// 初始化表情View
		initFaceView();

		// 初始化语音View
		initVoiceView();

		// 初始化控制器
		controller = new IMChatController(this, this);
		controller.setPlatType(plattype);

		// 初始化聊天刷新组件
		refreshViewHandler = new RefreshViewHandler();
		// Views and the controller exist before the handler is wired, because initChat below
		// clears chatListData and the handler needs the adapter, list, spinner, controller and
		// bottom bar.
		refreshViewHandler.setAdapter(chatListAdapter);
		refreshViewHandler.setListData(chatListData);
		refreshViewHandler.setProgressBar(contentLoadBar);
		refreshViewHandler.setListView(chatListView);
		refreshViewHandler.setController(controller);
		refreshViewHandler.setBottomBar(chatBottomLayout);

		// 初始化聊天
		initChat(true);

		menuHandler = new MenuHandler();

		// 多选的消息列表，来这里转发此消息
		if (getIntent().hasExtra("msgs_batch_forward")) {
			// A multi-message forward passed in the intent is kept here; sendMsgsForward sends it,
			// and sendForwardMessage returns early while it is held.
			forwardList  = (List<ChatContentModel>) getIntent().getSerializableExtra("msgs_batch_forward");
		}
		addDisposable(Bus.register(this, "chat_title_notify", ChatTitleBean.class)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(bean -> {
					// Availability is rechecked on every title event, even one for another chat.
					LogHelper.test("EventConstant.CHAT_TITLE_NOTIFY----");
					// 更新聊天页面的用户信息
					if (ValidUtils.isValid(bean) && ValidUtils.isValid(bean.getTitle()) &&
							!TextUtils.isEmpty(bean.getChatid()) && bean.getChatid().equals(chatid)) {
						String title = bean.getTitle();
						// Group kind 1 shows the member count, so title Team with 12 members
						// becomes Team(12).
						if (bean.getChatType() == 1) {
							title = title + "(" + bean.getUserCount() + ")";
						}
						setSubject(title);
					}
					// 更新状态
					checkIsChatAvailable();
				}));

		addDisposable(Bus.register(this, "chat_refresh", String.class)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(chatidPost -> {
					// Loads only while this chat has no messages; isSyncRefresh is never cleared,
					// so this fallback load runs at most once per screen.
					if (ValidUtils.isValid(chatidPost) && chatidPost.equals(chatid) && chatListData.size() == 0 && !isSyncRefresh) {
						isSyncRefresh = true;
						LogHelper.test("ChatActivity-EventConstant.CHAT_REFRESH-- controller.loadChatContent(0)");
						DBLog.writeLoseMesage("ChatActivity-EventConstant.CHAT_REFRESH-- controller.loadChatContent(0)");
						controller.loadChatContent(0);
					}
				}));

		IntentFilter intentfilter = new IntentFilter("com.evlenor.ecloud.im.online");
		intentfilter.addAction("com.evlenor.ecloud.im.disconnect");
		intentfilter.addAction("com.evlenor.ecloud.im.connect");

		IntentFilter sendForwordintentfilter = new IntentFilter();
		sendForwordintentfilter.addAction("send_forward_msg");

		// These two receivers accept broadcasts only from senders holding IMManager's permission;
		// the yuncode and file-to-cloud receivers below accept any sender.
		registerReceiver(sendForwardMsgBroadCast, sendForwordintentfilter, IMManager.IM_BROADCAST_PERMISSION, null);
		registerReceiver(userStatusBroadCast, intentfilter, IMManager.IM_BROADCAST_PERMISSION, null);

		IntentFilter yunCodeFilter = new IntentFilter("com.evlenor.ecloud.im.yuncode");
		registerReceiver(yunCodeBroadCast, yunCodeFilter);

		// voiceSavePath was set by initChat above, so long recordings go to this chat's voice
		// folder.
		recordLongVoice = new ChatRecordLongVoice(voiceSavePath, this);

		IntentFilter fileToCloudFilter = new IntentFilter("com.evlenor.ecloud.im.action_file_update_to_cloud");
		registerReceiver(fileUpdateToCloud,fileToCloudFilter);

		// albumDownListener drives albumUpdateHandler on album URI changes; wxChatListener drives
		// a full reload on the revoke URI.
		albumDownListener = new AlbumContentObserver(albumUpdateHandler);
		getContentResolver().registerContentObserver(Contact.Contacts.CONTENT_URI_ALBUM, true, albumDownListener);
		wxChatListener = new WxChatListener(UnReadMsgHandler);
		getContentResolver().registerContentObserver(Contact.Contacts.CONTENT_URI_REVOKE_ALBUM, true, wxChatListener);



		if (getIntent().hasExtra("sharePaths")){
			sharePaths = intent.getStringArrayListExtra("sharePaths");
			// Only the first shared path is sent.
			if (sharePaths != null && !sharePaths.isEmpty()){
				sendShareInfo();
			}
		}
		// Single chats check the robot list; the label lets the first matching robot end the
		// search. Group chats refresh their member info instead.
		loop:
		if (chattype == 0){

			for (RobotUser robot:ECloudApp.i().robotList){

				if (chatid.equals(robot.getUserId()+"")){

					ChatContentModel ccm = new ChatContentModel();
					// The greeting exists only in memory; its time is server time plus the time
					// elapsed since the app recorded it, e.g. server 1000 s and 2500 ms elapsed
					// give 1002500 ms, stored as 1002 seconds.
					long serverOrLocalTime = app.getServerCurrentTime() * 1000L
							+ (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
					ccm.setChatid(chatid);
					ccm.setSelfid(userid);
					ccm.setContenttype(0);
					ccm.setReadflag(1);
					ccm.setChattime((int) (serverOrLocalTime / 1000L));
					ccm.setChatdate("");
					ccm.setUserid(robot.getUserId());
					ccm.setFromToFlag(1);
					ccm.setContent(robot.getGreetingStr());
					ccm.setMsgType(0);
					if (chatid.equals("3")) {
						ccm.setUsername("文件助手");
					}
					chatListData.add(ccm);

					isRobot = true;

					break loop;
				}
			}

		}else {

			refreshChatMember();
		}

		mPlatViewModel = new PlatformChatModel();
		mPlatViewModel.bindService(this);
		// Platform chat: history comes from PlatformChatModel rather than the controller, the list
		// allows pull refresh for older pages, and the input bar and function menu are hidden.
		if (plattype == 6) {

			queryPlatMenu();

			chatListView.setRefreshable(true);

			setTitleRightButtonSrc(R.drawable.title_btn_contact);
			disableForDeleted();

			// The platform id is the numeric form of chatid; a non-numeric chatid throws here.
			int platformID = Integer.valueOf(chatid);

			//加载公众号title
			mPlatViewModel.getPlatformInfo(platformID)
					.subscribe(user -> setTopTitle(user.getUserName()));

			// 已读第一次请求：进来聊天后去掉小红点
			mPlatViewModel.onPlatformRead(platformID, userid);
			// Marking the platform read and clearing the counter on entry removes the badge for
			// this chat.
			controller.clearNewMessageCount();

			// Cleared so onChatLoaded prepends into an empty list.
			chatListData.clear();
			//加载会话
			mPlatViewModel.queryContent(platformID, userid).subscribe(this::onChatLoaded);

			//设置会话监听
			LogHelper.test("ChatActivityregister--BusEvent.NEW_PLATFORM_MESSAGE");
			Bus.post("conversation_data_notify", "");
			// This subscription is not passed to addDisposable; onDestroy unregisters the
			// new_platform_msg topic.
			Bus.register(this, "new_platform_msg", PlatformContent.class)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(platformContent ->{
						LogHelper.test("onNewMsgArrived--公众号内容：platformContent" +
								",app.getChatid()="+app.getChatid()+",chatid="+chatid);
						onNewPlatformMsgArrived(platformContent);

						// Messages for this platform are marked read at once because this chat is
						// open.
						if (ValidUtils.isValid(chatid)
								&& chatid.equals(String.valueOf(platformContent.getPlatformID()))) {
							controller.clearNewMessageCount();
							mPlatViewModel.onPlatformRead(platformID, userid);
						}

						// 刷新会话列表数据
						Bus.post("conversation_data_notify", "");
					});

			bottom_menu_layout.setVisibility(View.GONE);
		}

		initEvent();

		// Seconds since the epoch; once set, the layout listener from initEvent no longer
		// schedules its scrolls.
		loadChatTime = (int) (System.currentTimeMillis() / 1000);

		checkReadStoragePermission();
	}

	void onNewPlatformMsgArrived(PlatformContent content) {

		// Only messages for this chat's platform are added; each is appended at the end and the
		// list redrawn.
		if (ValidUtils.isValid(content) &&
				String.valueOf(content.getPlatformID()).equals(chatid)) {

			LogHelper.test("onNewMsgArrived--公众号内容：" + content.getContent());

			ChatContentModel chatContentModel = new ChatContentModel();
			chatContentModel.setChatid(String.valueOf(content.getPlatformID()));
			chatContentModel.setContent(content.getContent());
			chatContentModel.setMsgid(content.getMsgID());
			chatContentModel.setUserSex(1);
			chatContentModel.setChattime(content.getTime());

			// The sender id comes from preferences keyed by chatid and is 0 when nothing is
			// stored.
			int mChatid = ECloudApp.i().getSharedPreferences(ECloudApp.i().getResources()
					.getString(R.string.packagename), Context.MODE_PRIVATE).getInt(chatid, 0);
			chatContentModel.setUserid(mChatid);
			chatContentModel.setChatdate(StringUtil.formatTime(content.getTime()));

			// Content that parses as a platform model becomes an article card: 105 when the first
			// article has a thumbnail, 104 otherwise. Unparsable content keeps the model's default
			// type, and in both cases the message shows as incoming.
			PlatformModel model = ExpandConfig.fromJson(content.getContent(), PlatformModel.class);
			if (model != null) {

				chatContentModel.setUsername(model.getName());

				// A parsed model is expected to carry at least one article.
				PlatformModel.Article article = model.getArticles().get(0);
				if (ValidUtils.isValid(article.getThumbMediaId())) {

					chatContentModel.setContenttype(105);
				} else {

					chatContentModel.setContenttype(104);
				}

				chatContentModel.setFromToFlag(1);
			}else {

				chatContentModel.setFromToFlag(1);
			}

			chatListData.add(chatContentModel);
			chatListAdapter.notifyDataSetChanged();
		}
	}

	void onChatLoaded(List<PlatformContent> contents) {

		// Converts a platform page the same way as onNewPlatformMsgArrived but prepends the batch,
		// since both the first load and pull refresh deliver older messages; then it hides the
		// spinner, ends the refresh and scrolls to the newest message.
		ArrayList<ChatContentModel> chatContentModelsTemp = new ArrayList<ChatContentModel>();

		for (PlatformContent content : contents) {

			ChatContentModel chatContentModel = new ChatContentModel();
			chatContentModel.setChatid(String.valueOf(content.getPlatformID()));
			chatContentModel.setContent(content.getContent());
			chatContentModel.setMsgid(content.getMsgID());
			chatContentModel.setUserSex(1);
			chatContentModel.setChattime(content.getTime());

			int mChatid = ECloudApp.i().getSharedPreferences(ECloudApp.i().getResources()
					.getString(R.string.packagename), Context.MODE_PRIVATE).getInt(chatid, 0);
			chatContentModel.setUserid(mChatid);
			chatContentModel.setChatdate(StringUtil.formatTime(content.getTime()));

			PlatformModel model = ExpandConfig.fromJson(content.getContent(), PlatformModel.class);
			if (model != null) {
				chatContentModel.setUsername(model.getName());

				PlatformModel.Article article = model.getArticles().get(0);
				if (ValidUtils.isValid(article.getThumbMediaId())) {

					chatContentModel.setContenttype(105);
				} else {

					chatContentModel.setContenttype(104);
				}

				chatContentModel.setFromToFlag(1);
			}else {

				chatContentModel.setFromToFlag(1);
			}

			LogHelper.test("公众号内容：" + content.getContent());

			chatContentModelsTemp.add(chatContentModel);
		}

		chatListData.addAll(0, chatContentModelsTemp);

		// 更新一下页面数据
		contentLoadBar.setVisibility(View.GONE);
		chatListAdapter.notifyDataSetChanged();
		chatListView.onRefreshComplete();
		if (chatListData.size() > 0) {
			chatListView.setSelection(chatListData.size() - 1);
		}

		LogHelper.test("公众号---chatListData.size()=" + chatListData.size());

	}

	private void sendShareInfo() {
		try {
			// Sends only the first path: a copy made by Utils goes out as a type 4 file with the
			// current modes, failures are logged, and the 333 message then leaves receipt mode
			// whether or not sending worked.
			File photo_file =  new File(sharePaths.get(0));

			File f = Utils.copyFileToSumimc(photo_file);
			int fileSize =(int) FileHelper.getFileSize(f);
			String filePath = f.getAbsolutePath();
			String fileName = f.getPath();
			LogHelper.test("ln======>>>>>>>>>>>filePath:"+url+"   fileSize:"+fileSize+"   fileName:"+name + " msgType"+msgType+" receipt"+receipt);
			controller.sendMediaFile(f.getAbsolutePath(), fileSize, f.getName(), 4, msgType,receipt,null);
		} catch (Exception e) {
			LogHelper.test("ln文件分享失败！！！"+e);
			DBLog.writeLoseMesage("ChatActivity: 文件分享失败！！！"+e);
		}

		albumUpdateHandler.sendEmptyMessage(333);
	}

	@Override
	protected void initHeader() {
		super.initHeader();

		// A configured background proxy may replace the title bar background.
		if (ValidUtils.isValid(LinkManager.getDefaultBgProxy())) {
			BitmapDrawable defaultBgBD = LinkManager.getDefaultBgProxy().getDefaultChatTitleBg(this);
			if (ValidUtils.isValid(defaultBgBD)) {
				title_bar_rl.setBackground(defaultBgBD);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// chattype is taken from every new intent, but the chat is rebuilt only when chatid
		// changes: the controller is destroyed and initChat(true) initializes it for the new id.
		// Other extras such as subject and plattype are not reread.
		chattype = intent.getIntExtra("chattype", 0);
		final String mChatid = intent.getStringExtra("chatid");
		if (!mChatid.equals(chatid)) {
			controller.destroy();
			chatid = mChatid;
			chatListAdapter.initChattype(chattype);
			initChat(true);
		}
	}

	private void checkIsChatAvailable() {
		// update_type 12 or 14, chattype 100, or an other-notice chat disable the input bar; only
		// non-notice chats also lose the title button, get a toast and set notInChat.
		update_type = ChatDAO.getInstance().getChatUpdateType(chatid, userid);
		LogHelper.test("ChatActivity-检测群组是否可用-checkIsChatAvailable---chattype=" + chattype
				+ ",update_type=" + update_type+",chatid="+chatid+",subject="+subject);
		// update_type 为 12 或 14 时群组不可用
		if (chattype == 100 || isOtherNotice ||
				update_type == 12
				|| update_type == 14) {
			disableForDeleted();
			if(!isOtherNotice ) {
				// 群组不可用，隐藏功能按钮并提示
				hiddenFunctionButton();
				Toast.makeText(ECloudApp.i(),
						ECloudApp.i().getResources().getString(R.string.chat_deleted),
						Toast.LENGTH_SHORT).show();
				notInChat = true;
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		controller.initTopCall();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Volume keys adjust the voice-call stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		// Marks this chat as the open one; onPause clears it again.
		app.setChatid(chatid);

		checkIsChatAvailable();

		// 未读数
		controller.setUnReadCount(unReadCount);

		// 清除新消息计数
		controller.clearNewMessageCount();

		chatListAdapter.notifyDataSetChanged();

		Drawable tempDrawable = ChatSettingActivity.getChatBackground();
		if (tempDrawable == null) {
			tempDrawable = ECloudApp.i().getResources().getDrawable(R.drawable.chat_bg_default);
		}
		chatListView.setBackgroundDrawable(tempDrawable);

		// The BACKGROUND action goes to CommunicationService whenever any activity is tracked;
		// onStop sends FOREGROUND when none are or the app is in background.
		if (ECloudApp.activitys.size() > 0) {
			Intent i = new Intent(getApplicationContext(), CommunicationService.class);
			i.setAction("com.evlenor.ecloud.communication.BACKGROUND");
			startService(i);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		app.setChatid("");

		// The unsent text is saved per chat in app.contentMap; initChat restores it as a draft.
		app.contentMap.put(chatid, messageEdit.getText().toString());

		if (chatListAdapter != null) {
			chatListAdapter.onStop();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (ECloudApp.activitys.size() == 0 || ECloudApp.i().isAppBackground) {
			Intent i = new Intent(getApplicationContext(), CommunicationService.class);
			i.setAction("com.evlenor.ecloud.communication.FOREGROUND");
			startService(i);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 停止未结束的录音
		timeHandler.removeCallbacks(talkRunnable);
		if (!isSentVoice) {
			voiceRecorder.measureStop();
			isSentVoice = true;
		}

		// Clears the flags written by onSaveInstanceState.
		mPrefs.edit().remove("ischat").apply();
		mPrefs.edit().remove("chatid").apply();

		// chatid is blanked before the controller is destroyed.
		ECloudApp.i().setChatid("");
		chatid = "";

		// 销毁控制器
		controller.destroy();

		// 销毁适配器(提前停止语音)
		chatListAdapter.onDestroy();

		// 取消广播
		unregisterReceiver(userStatusBroadCast);
		// Together with the call above, unregisters all four receivers registered in onCreate.
		unregisterReceiver(sendForwardMsgBroadCast);
		unregisterReceiver(yunCodeBroadCast);
		unregisterReceiver(fileUpdateToCloud);

		// 销毁录音实例
		recordLongVoice.close();
		recordLongVoice.destory();

		// 取消监听
		getContentResolver().unregisterContentObserver(albumDownListener);
		// Both content observers from onCreate are removed.
		ContentResolver resolver = getContentResolver();
		resolver.unregisterContentObserver(wxChatListener);

		// 清空红包相关
		RedPacketConfig.isRPPulling = false;

		// Bus topics are released by name, including new_platform_msg; the RcSyncMsgUtil request
		// and response maps are cleared as well.
		Bus.unregister(this, "chat_title_notify");
		Bus.unregister(this, "chat_refresh");
		Bus.unregister(this, "new_platform_msg");
		RcSyncMsgUtil.mapReq.clear();
		RcSyncMsgUtil.mapRsp.clear();

	}

    private void initHeaderView() {
        // The title's right button shows platform info for platform chats and group or contact
        // info otherwise; call() routes its click.
        if (plattype == 6) {
            setTitleRightButtonSrc(R.drawable.platform_info);
        } else {
            // 群信息和个人信息按钮
            setTitleRightButtonSrc(R.drawable.title_btn_groupcontact_normal);
        }
    }

    private void initChatView() {

        // scale slides the new-message chip in from its parent's right edge, scalegone slides it
        // back out; both take 300 ms.
        scale = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT,
                1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
        scale.setDuration(300);
        scalegone = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT,
                0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
        scalegone.setDuration(300);
        hiddenFunctionText();
        /**
         * 聊天底部按钮
         */
        buttom_menus_array = getResources().getStringArray(
                R.array.arrays_menu_chat); // 加载 聊天底部文本数组
        contentLoadBar = (ProgressBar) findViewById(R.id.chat_content_load_bar);
        view_more_option = findViewById(R.id.view_more_option);
        btn_delete = (ImageView) findViewById(R.id.popupwindow_delete_btn);
        btn_forward = (ImageView) findViewById(R.id.popupwindow_forwarding_btn);
        btn_delete.setOnClickListener(itemsOnClick);

        btn_forward.setOnClickListener(itemsOnClick);

        chatRelativeLayout = (ChatRelativeLayout) findViewById(R.id.chatRelativeLayout);
        chatRelativeLayout.setOnSizeChangedListener(chatBottomLayoutOnSizeChanged);
        chatBottomLayout = (ChatRelativeLayout) findViewById(R.id.im_chat_bottom_layout); // 聊天底部布局
        newMessaeHide = (TextView) findViewById(R.id.new_message_hide);
        chatTypeButton = (ImageView) findViewById(R.id.iv_chat_type);
        faceButton = (ImageView) findViewById(R.id.iv_chat_face);

        sendButton = (Button) findViewById(R.id.send_button); //发送按钮
        sendButton.setOnClickListener(this);
        // Stays disabled until the controller calls setSendButtonEnable.
        sendButton.setEnabled(false);// 默认发送按钮不可用

        /**
         * 已发送 的回执布局
         */
        ll_receipt_content_view = (LinearLayout) findViewById(R.id.ll_receipt_content_view);
        ll_receipt_content_view.setOnClickListener(this);
        iv_receipt_image = (ImageView) findViewById(R.id.iv_receipt_image);
        receiptNumberView = (TextView) findViewById(R.id.tv_recepirt_number);

        topCallButton = (ImageView) findViewById(R.id.top_call_button);
        topCallButton.setOnClickListener(this);
        messageEdit = (ChatInputEditText) findViewById(R.id.et_message);
        messageEdit.setPasteImageSend(this);
        messageEdit.setOnTouchListener(this);
        reply();
        chatTalkLayout = (LinearLayout) findViewById(R.id.chat_talk_layout);
        chatTalkText = (TextView) findViewById(R.id.chat_talk_layout_text);

        chatTypeButton.setOnClickListener(this);
        faceButton.setOnClickListener(this);
        chatTalkLayout.setOnTouchListener(this);
        bottom_menu_option = (ImageView) findViewById(R.id.iv_bottom_menu_option);
        bottom_menu_layout = (FrameLayout) findViewById(R.id.bottom_menu_layout);
        menu_grid_view = (GridView) findViewById(R.id.menu_grid_view);
        bottom_menu_option.setOnClickListener(this);
        ArrayList<String> buttomMenus = new ArrayList<String>();
        for (int i = 0; i < buttom_menus_array.length; i++) {
            buttomMenus.add(buttom_menus_array[i]);
        }
        ChatMenuAdapter chatMenuAdapter = new ChatMenuAdapter(this,
                buttomMenus);
        menu_grid_view.setAdapter(chatMenuAdapter);
        menu_grid_view.setOnItemClickListener(this);
        menu_grid_view.setOnItemLongClickListener(this);

        // The adapter, RefreshViewHandler and every list method share this one list object; edits
        // appear after a notify.
        chatListData = new ArrayList<ChatContentModel>();
        chatListView = (PullToRefreshListView) findViewById(R.id.listview);// 聊天内容显示区域
        chat_frameLayout = (FrameLayout) findViewById(R.id.chat_frameLayout);

        chatListAdapter = new ChatContentAdapter(this, this, chatListData,
                chatListView, null, chatBottomLayout, function_button);
        chatListAdapter.initChattype(chattype);
        chatListAdapter.initPlatformtype(plattype);
        chatListAdapter.setRedPacketPullCallback(mRedPacketPullCallback);
        chatListView.setListViewAdapter(chatListAdapter); // 设置聊天列表 展示数据
        chatListView
                .setHeadUpdatedText(getResources().getString(
                        R.string.load_latest_messages)); // 下拉刷新滚动显示加载文字
        chatListView.setonRefreshListener(this); // 设置下拉刷新监听器

        Drawable tempDrawable = ChatSettingActivity.getChatBackground();// 加载 聊天背景
        if (tempDrawable == null) {
            tempDrawable = ECloudApp.i().getResources()
                    .getDrawable(R.drawable.chat_bg_default);
        }
        chatRelativeLayout.setBackgroundDrawable(tempDrawable); // 设置聊天背景

        yhbyView = (TextView) findViewById(R.id.yhby_view);
        yhbyView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        chatListView.setFocusable(false);
                        break;

                    // Releasing on the mode hint ends any long recording, discards its file and
                    // returns to text mode with msgType and receipt off.
                    case MotionEvent.ACTION_UP:
                        chatListView.setFocusable(true);
                        isRecording = false;
                        recordLongVoice.stopRecodeVoice();
                        voiceBtn.setChecked(false);
                        stopRecordVoiceAnimation();
                        recordLongVoice.destory(); // 销毁本次录音文件
                        longVoiceTimes = 1;
                        longVoiceTimeHandler.removeCallbacks(LongVoiceRunnable);
                        voiceTimeView.setText("0''");
                        msgType = 0;
                        receipt = 0;
                        controller.updateChatMsgTypeStatus(msgType);
                        yhbyView.setVisibility(View.GONE);
                        bottomVoiceView.setVisibility(View.GONE);
                        chatBottomLayout.setVisibility(View.VISIBLE);
                        chatModel = CHAT_TEXT;
                        break;
                }
                return true;
            }
        });
        // Records press and release positions into the fields; returning false lets the list keep
        // its own scrolling and clicks.
        this.chatListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        clickDown = System.currentTimeMillis();
                        clickPostionY = event.getRawY();
                        clickPostionX = event.getRawX();
                        LogHelper.test("ACTION_DOWN-clickPostionY="
                                + clickPostionY + ",clickPostionX="
                                + clickPostionX);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        clickUp = System.currentTimeMillis();
                        long downUpTimeInterval = clickUp - clickDown;
                        clickPostionY = event.getRawY();
                        clickPostionX = event.getRawX();
                        LogHelper.test("ACTION_UP-clickPostionY="
                                + clickPostionY + ",clickPostionX="
                                + clickPostionX);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        messageNewCount = (TextView) findViewById(R.id.new_message_count);
        messageNewCount.setOnClickListener(this);
    }

    /**
     * 初始化回复
     */
    private void reply() {
        messageEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence inputword, int start,
                                      int before, int count) {
                LogHelper.test("reply--inputword=" + inputword + ",arg1=" + start
                        + ",arg2=" + before + ",arg3=" + count);
                // 有文本时显示发送按钮，无文本时显示底部功能菜单按钮
                if (inputword.toString().trim().length() > 0) {
                    sendButton.setVisibility(View.VISIBLE);
                    bottom_menu_option.setVisibility(View.INVISIBLE);
                    haveText = true;
                    // Only warns at 5000 trimmed characters; the text is not cut.
                    if (inputword.toString().trim().length() >= 5000) {
                        Toast.makeText(
                                ECloudApp.i(),
                                ECloudApp.i().getResources()
                                        .getString(R.string.max_input),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    haveText = false;
                    sendButton.setVisibility(View.GONE);
                    bottom_menu_option.setVisibility(View.VISIBLE);
                }

                // start is where the change starts and count how many characters were inserted;
                // inserts of more than two characters skip the "@" check.
                if (count > 2) {
                    return;
                }

                // @ handling applies to group kinds 1 and 2 only; an isToOther flag set by
                // sendReply marks the edit as its own append and is consumed without opening the
                // picker.
                if (chattype == 1
                        || chattype == 2) {
                    if (isToOther) {
                        isToOther = false;
                        return;
                    }
                    String inputStr = inputword.toString();

                    // startsWith("@", start) checks that the changed position holds '@'. Example:
                    // typing @ after "hi " gives start 3 and count 1; the text is "hi @", the
                    // character before the last is a space, so the member picker opens. A lone "@"
                    // takes the shorter branch.
                    if (inputStr.length() > 1) {
                        String tempStr = inputStr.substring(inputStr.length()
                                - 2, inputStr.length() - 1);
                        LogHelper.test("reply---tempStr=" + tempStr);
                        if ((ValidUtils.isValid(tempStr) || tempStr.equals(" "))
                                && inputStr.startsWith("@", start)) {
                            Intent intent = new Intent(ChatActivity.this,
                                    ChatReplyActivity.class);
                            intent.putExtra("chattype", chattype);
                            intent.putExtra("chatid", chatid);
                            startActivityForResult(intent, REPLY);
                        }
                    } else {
                        if (inputStr.startsWith("@", start)) {
                            Intent intent = new Intent(ChatActivity.this,
                                    ChatReplyActivity.class);
                            intent.putExtra("chattype", chattype);
                            intent.putExtra("chatid", chatid);
                            startActivityForResult(intent, REPLY);
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });

    }

    private void initChatEmoData() {
        // Splits each face array into pages with ceiling division: 60 common faces give 60/25 = 2
        // full pages plus a remainder of 10, so three pages cover 0-25, 25-50 and 50-60. An empty
        // array gives no pages, and each page is a subList view of the local list.
        chatemos.clear();
        // 普通表情
        ArrayList<Integer> emos_f = new ArrayList<Integer>();
        for (int i = 0; i < ConstantModel.common_face_array.length; i++) {
            emos_f.add(ConstantModel.common_face_array[i]);
        }
        int n = emos_f.size() / facePageSize;
        int m = emos_f.size() % facePageSize;
        if (m > 0) {
            n += 1;
        }
        for (int j = 0; j < n; j++) {
            List<Integer> f = null;
            if (j + 1 == n) {
                f = emos_f.subList(j * facePageSize, emos_f.size());
            } else {
                f = emos_f.subList(j * facePageSize, (j + 1) * facePageSize);
            }
            EmoModel emoModel = new EmoModel();
            emoModel.setEmos(f);
            emoModel.setEmoType(0);

            chatemos.add(emoModel);
        }

        // 牛表情
        ArrayList<Integer> emos_n = new ArrayList<Integer>();
        // Second set, tagged type 1, paged by n_facePageSize.
        for (int i = 0; i < ConstantModel.niu_face_array.length; i++) {
            emos_n.add(ConstantModel.niu_face_array[i]);
        }
        int n1 = emos_n.size() / n_facePageSize;
        int m1 = emos_n.size() % n_facePageSize;
        if (m1 > 0) {
            n1 += 1;
        }
        for (int j = 0; j < n1; j++) {
            List<Integer> f = null;
            if (j + 1 == n1) {
                f = emos_n.subList(j * n_facePageSize, emos_n.size());
            } else {
                f = emos_n.subList(j * n_facePageSize, (j + 1) * n_facePageSize);
            }
            EmoModel emoModel = new EmoModel();
            emoModel.setEmos(f);
            emoModel.setEmoType(1);
            chatemos.add(emoModel);
        }
    }

    /**
     * 初始化表情布局
     */
    private void initFaceView() {
        // 加载表情包
        initChatEmoData();

        mFaceView = (FrameLayout) findViewById(R.id.face_view);
        faceViewPager = (ViewPager) findViewById(R.id.myviewpager);
        indicatorViewGroup = (ViewGroup) findViewById(R.id.mybottomviewgroup);

        // 定义一个ArrayList来存放View
        mPageViews = new ArrayList<View>();
        // One page view per EmoModel: type 0 uses the common grid layout and other types the
        // second layout, both wired to the same click listener.
        for (int i = 0; i < chatemos.size(); i++) {
            EmoModel model = chatemos.get(i);
            if (model.getEmoType() == 0) {
                View item0 = LayoutInflater.from(getApplicationContext())
                        .inflate(R.layout.im_chat_face_c, null);
                mPageViews.add(item0);
                GridView faceView = (GridView) item0
                        .findViewById(R.id.face_grid_view);
                FaceImageAdapter faceImageAdapter = new FaceImageAdapter(
                        getApplicationContext(), model.getEmos());
                faceView.setAdapter(faceImageAdapter);
                faceView.setOnItemClickListener(faceGridOnclickListener);
            } else {
                View item1 = LayoutInflater.from(getApplicationContext())
                        .inflate(R.layout.im_chat_face_n, null);
                mPageViews.add(item1);
                GridView nface_grid_view = (GridView) item1
                        .findViewById(R.id.nface_grid_view);
                FaceImageAdapter faceImageAdapter = new FaceImageAdapter(
                        getApplicationContext(), model.getEmos());
                nface_grid_view.setAdapter(faceImageAdapter);
                nface_grid_view
                        .setOnItemClickListener(faceGridOnclickListener);
            }
        }

        // One indicator dot per page with the first focused; onPageSelected moves the focus.
        mImageViews = new ImageView[mPageViews.size()];

        // 小圆点
        for (int i = 0; i < mImageViews.length; i++) {
            mImageView = new ImageView(getApplicationContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 5;
            params.rightMargin = 5;
            params.topMargin = 5;
            mImageView.setLayoutParams(params);
            if (i == 0) {
                mImageView
                        .setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                mImageView.setBackgroundResource(R.drawable.page_indicator);
            }
            mImageViews[i] = mImageView;
            indicatorViewGroup.addView(mImageViews[i]);
        }
        faceViewPager.setAdapter(new FacePagerAdapter(mPageViews));
        faceViewPager.setOnPageChangeListener(this);
    }

    private void initChat(boolean isCreate) {
        // Creates this chat's image and voice folders, restores any draft, resets the title button
        // and clears the list, then loads: the controller's unread count sets the handler's
        // newcount and how many messages loadChatContent fetches. isCreate false reuses the
        // controller's current chat without calling initialize.
        imageSavePath = String.format(FileHelper.ECLOUD_IMAGE, usercode,
                chatid);
        // 初始化创建图片附件保存路径
        File file = new File(imageSavePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        voiceSavePath = String.format(FileHelper.ECLOUD_VOICE, usercode,
                chatid);
        // 初始化创建语音附件保存路径
        file = new File(voiceSavePath);
        if (!file.exists()) {
            file.mkdirs();
        }

        String content = ECloudApp.i().contentMap.get(chatid);
        if (!TextUtils.isEmpty(content)) {

            messageEdit.setText(content);
            messageEdit.setSelection(content.length());
            hasDraft = true;
        }
        initHeaderView();
        chatListData.clear();
        updateListView();
        if (isCreate) {
            controller.initialize(userid, chatid, chattype);
        }
        controller.initChat();
        unReadCount = controller.getUnReadCount();
        refreshViewHandler.setNewCount(unReadCount);
        controller.loadChatContent(unReadCount);
    }

    @Override
    protected void back() {
        ECloudApp.i().showTestTime("ChatAcitvity---back");
        // Order of checks: leave multi-select; confirm before dropping a long recording; otherwise
        // close an open keyboard or face panel, and finish only when neither was open.
        if (isChatDeletePopupWindow) {
            isChatDeletePopupWindow = false;
            view_more_option.setVisibility(View.GONE);
            chatListAdapter.removeAllItemAndMsgIdData();
            chatListAdapter.setCheckBoxState(0);
            setBackButtonText(getResources().getString(R.string.back));
            showFunctionButton();
            cancelDisable();
        } else {
            if (isRecording) {
                showNoticeMsg("是否终止录音？", true);
            } else {
                // A draft restored less than two sends ago: keyboard and face panel are closed,
                // then the flow falls through and the screen finishes anyway.
                if (hasDraft && sendTimes < 2) {
                    dismissFaceWindow();
                    hideSoftInput(messageEdit);
                    isShowFace = false;
                } else {
                    // Otherwise an open keyboard or face panel is closed and this back press ends
                    // here.
                    if (isShowSoftInput) {
                        dismissFaceWindow();
                        hideSoftInput(messageEdit);
                        isShowFace = false;
                        return;
                    } else {
                        if (isShowFace) {
                            dismissFaceWindow();
                            hideSoftInput(messageEdit);
                            isShowFace = false;
                            return;
                        }
                    }
                }
                InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (im != null) {
                    im.hideSoftInputFromWindow(getWindow().getDecorView()
                            .getWindowToken(), 0);
                }
                // The intent is returned as the result carrying the hide and top flags from
                // PublicDetailActivity and this chatid.
                Intent intent = getIntent();
                if (intent != null) {

                    intent.putExtra("hideStatus", publicDetailHide);
                    intent.putExtra("topStatus", publicDetailTop);
                    intent.putExtra("chatid", chatid);
                    LogUtil.d("ChatActivity", "data to publi list activity");
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
            // The status thread is paused whenever multi-select was not open, including right
            // after the recording dialog is shown.
            if (app.GetStatusThread() != null) {
                app.GetStatusThread().Pause();
            }
        }

    }

    @Override
    protected void titleCall() {
        super.titleCall();
        // Jumps to the last row when the title is tapped.
        chatListView.setSelection(chatListAdapter.getCount());
    }

    @Override
    public void refreshListView(int type, ArrayList<ChatContentModel> result) {
        // type becomes what; RefreshViewHandler handles 0 as the initial load, 1 as a pull-refresh
        // page, 2 as incoming messages, 3 as append and scroll down, 4 as marking stuck sends
        // failed and 20 as scroll down.
        Message message = refreshViewHandler.obtainMessage();
        message.what = type;
        message.obj = result;
        refreshViewHandler.sendMessage(message);
    }

    @Override
    public void messageSent(int msgid, int result) {
        // what 5 carries the local message id in arg1 and the send result in arg2.
        Message message = refreshViewHandler.obtainMessage();
        message.what = 5;
        message.arg1 = msgid;
        message.arg2 = result;
        refreshViewHandler.sendMessage(message);
    }

    /**
     * 已读
     *
     * @param msgid 底层通信层识别id
     * @param count 已读数量
     */
    @Override
    public void onReadNotice(long msgid, String count) {
        // what 6 carries the server msgid and the read count text in a Bundle, since a long does
        // not fit in arg1.
        Message message = refreshViewHandler.obtainMessage();
        message.what = 6;
        Bundle data = new Bundle();
        data.putLong("msgid", msgid);
        data.putString("count", count);
        message.setData(data);
        refreshViewHandler.sendMessage(message);
    }

    /**
     * 未读转已读
     *
     * @param msgid 底层通信层识别id
     */
    @Override
    public void onReadNoticeForSingle(long msgid) {
        // what 7 boxes the msgid in obj.
        Message message = refreshViewHandler.obtainMessage();
        message.what = 7;
        message.obj = msgid;
        refreshViewHandler.sendMessage(message);
    }

	private void seetingNewMessageHide(String num, final PullToRefreshListView listView,
			final List<ChatContentModel> listdata) {
		// The chip shows only when the user is scrolled up and this is not the first load; tapping
		// it scrolls to the end, hands newMessageNum to the controller as unread and sends the
		// unread notice. A count of "0", a visible bottom or the first load hide it and reset
		// newMessageNum; the first load also clears isFirstComeIn.
		if (!isLastItemVisible() && !isFirstComeIn) {
			if (!num.equals("0")) {
				newMessaeHide.setVisibility(View.VISIBLE);
				newMessaeHide.setText(num);
				newMessaeHide.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						listView.setSelection(listdata.size() - 1);
						newMessaeHide.setVisibility(View.GONE);
						controller.setUnReadCount(newMessageNum);
						newMessageNum = 0;
						controller.sendUnReadNotice();
					}
				});
			} else {
				newMessaeHide.setVisibility(View.GONE);
				newMessageNum = 0;
			}
		} else {
			newMessaeHide.setVisibility(View.GONE);
			newMessageNum = 0;
			isFirstComeIn = false;
		}

	}

	/**
	 * 判断聊天列表是否在内容的最下面
	 *
	 * @return
	 */
	protected boolean isLastItemVisible() {
		// An empty or missing adapter counts as at the bottom. Otherwise the last or
		// second-to-last row must be the last visible one and that child's bottom must not pass
		// the list's bottom. Example: 20 rows, last visible 18, first visible 10 give child index
		// 8, clamped to childCount - 1 before it is measured.
		final ChatContentAdapter adapter = chatListAdapter;

		if (null == adapter || adapter.isEmpty()) {
			return true;
		}

		final int lastItemPosition = adapter.getCount() - 1;
		final int lastVisiblePosition = chatListView.getLastVisiblePosition();

		/**
		 * Also accept the second to last item as the last visible one; the
		 * bottom edge of the last visible child then decides.
		 */
		if (lastVisiblePosition >= lastItemPosition - 1) {
			final int childIndex = lastVisiblePosition - chatListView.getFirstVisiblePosition();
			final int childCount = chatListView.getChildCount();
			final int index = Math.min(childIndex, childCount - 1);
			final View lastVisibleChild = chatListView.getChildAt(index);
			if (lastVisibleChild != null) {
				return lastVisibleChild.getBottom() <= chatListView.getBottom();
			}
		}

		return false;
	}

	private void hiddenBottomMen() {
		bottom_menu_layout.setVisibility(View.GONE);
		isShowBottomMenu = false;

	}

	/**
	 * show face selection window
	 */
	public void showFaceWindow() {
		// Opening faces also leaves voice mode so the input box is visible.
		mFaceView.setVisibility(View.VISIBLE);
		faceButton.setImageResource(R.drawable.im_chat_text_button_selector);

		if (chatModel == CHAT_VOICE) {
			chatTypeButton.setImageResource(R.drawable.chat_record_normal);
			messageEdit.setVisibility(View.VISIBLE);
			faceButton.setVisibility(View.VISIBLE);
			chatTalkLayout.setVisibility(View.GONE);
			chatModel = CHAT_TEXT;
		}
	}

	/**
	 * dismiss face selection window
	 */
	public void dismissFaceWindow() {
		faceButton.setImageResource(R.drawable.chat_emoji_icon);
		mFaceView.setVisibility(View.GONE);
		faceViewPager.setCurrentItem(0);
		isShowFace = false;
	}

	private void showTalkingWindow() {
		if (talkWinPopup == null) {
			inintTalkingWindow();
		}
		// Pattern {100, 100} waits 100 ms then vibrates 100 ms; -1 plays it once.
		long[] pattern = {100l, 100l};
		vibrator.vibrate(pattern, -1);
		talkWinPopup.showAtLocation(chatListView, Gravity.CENTER, 0, 0);
	}

	private void dismissTalkingWindow() {
		if (talkWinPopup != null && talkWinPopup.isShowing()) {
			talkWinPopup.dismiss();
		}
	}

	/**
	 * init talking window
	 */
	private void inintTalkingWindow() {
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		talkWinView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.im_chat_talk_popup, null);
		// measure(0, 0) measures with unspecified sizes so the popup can wrap its content.
		talkWinView.measure(0, 0);

		timerText = (TextView) talkWinView.findViewById(R.id.chat_timer_tv);
		iv_talk = (ImageView) talkWinView.findViewById(R.id.iv_talk);
		iv_delete_talk = (ImageView) talkWinView.findViewById(R.id.iv_delete_talk);
		iv_voicemask = (ImageView) talkWinView.findViewById(R.id.iv_voicemask);
		tv_voicetime = (TextView) talkWinView.findViewById(R.id.tv_voicetime);
		talkWinPopup = new PopupWindow(talkWinView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
		talkWinPopup.setBackgroundDrawable(new BitmapDrawable());
		talkWinPopup.setFocusable(true);
		talkWinPopup.setOutsideTouchable(true);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position;
		// Rows 0 and 1 both map to the first message; later rows map to position - 1.
		if (position > 0) {
			position--;
		}

		if (position < chatListData.size()) {
			ChatContentModel model = chatListData.get(position);

			// Item ids used by onContextItemSelected: 0 copy (text, long text, image, or a voice
			// with a local file), 1 delete, 2 resend for send flags 1 and 2, 3 forward for text,
			// long text and image.
			if (model.getContenttype() == 0 || model.getContenttype() == 7 || model.getContenttype() == 1) {
				menu.add(0, 0, 0, getResources().getString(R.string.copy));
			}
			if (model.getContenttype() == 2 && !TextUtils.isEmpty(model.getAttachment())) {
				menu.add(0, 0, 0, getResources().getString(R.string.copy));
			}
			if (model.getSendflag() == 2 || model.getSendflag() == 1) {
				menu.add(0, 2, 2, getResources().getString(R.string.resend_full));
			}
			menu.add(0, 1, 1, getResources().getString(R.string.delete_lable));
			if (model.getContenttype() == 0 || model.getContenttype() == 7 || model
					.getContenttype() == 1) {
				menu.add(0, 3, 3, getResources().getString(R.string.forwarding));
			}

		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		if (info == null) {
			return super.onContextItemSelected(item);
		}
		int position = info.position;
		// Same position mapping as onCreateContextMenu.
		if (position > 0) {
			position--;
		}

		if (position > chatListData.size() - 1) {
			return super.onContextItemSelected(item);
		} else {
			final ChatContentModel model = chatListData.get(position);
			switch (item.getItemId()) {
				case 0:
					try {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							ClipboardManager cm = ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE));
							// Image and voice copies put the local path in the clipboard and
							// remember path and url in the pasteimage fields; voice adds ';' and
							// the size. Text passes through SensitiveWordRegexp first.
							if (model.getContenttype() == 1) {
								pasteimageurl = model.getAttachmentUrl();
								pasteimagepath = model.getAttachment();
								cm.setPrimaryClip(ClipData.newPlainText("copy-image", model.getAttachment()));
							} else if (model.getContenttype() == 2) {
								pasteimageurl = model.getAttachmentUrl();
								pasteimagepath = model.getAttachment();
								cm.setPrimaryClip(ClipData.newPlainText("copy-audio", model.getAttachment()
										+ ";" + model.getAttachmentSize()));
							} else {
								String content = SensitiveWordRegexp.findSensitiveWord(model.getContent());
								cm.setPrimaryClip(ClipData.newPlainText("Text", content));
							}
						} else {
							// Older platforms use the text clipboard with prefixed strings instead
							// of clip labels.
							android.text.ClipboardManager cm = ((android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE));
							if (model.getContenttype() == 1) {
								pasteimageurl = model.getAttachmentUrl();
								pasteimagepath = model.getAttachment();
								cm.setText("ecloud-copy-image:" + model.getAttachment());
							} else if (model.getContenttype() == 2) {
								pasteimageurl = model.getAttachmentUrl();
								pasteimagepath = model.getAttachment();
								cm.setText("ecloud-copy-audio:" + model.getAttachment()
										+ ";" + model.getAttachmentSize());
							} else {
								String content = SensitiveWordRegexp.findSensitiveWord(model.getContent());
								cm.setText(content);
							}
						}
					} catch (Exception e) {
					}

					break;
				case 1:
					// Deletes from storage, carries the date header to the next message, then
					// drops the row.
					controller.deleteChat(model);
					if (!TextUtils.isEmpty(model.getChatdate())) {
						// 删除的消息带有时间时，把时间转给下一条消息
						if (position < chatListData.size() - 1) {

							ChatContentModel nextMode = chatListData.get(position + 1);
							if (TextUtils.isEmpty(nextMode.getChatdate())) {
								nextMode.setChatdate(model.getChatdate());
							}
						}
					}

					chatListData.remove(position);
					updateListView();
					break;
				case 2:
					controller.retrySend(model);
					break;
				case 3:
					// 转发
					int contentType = model.getContenttype();
					// Thumbnail images open the viewer with tag 1 instead of ForwardActivity;
					// other messages pass their text (types 0 and 7) or their attachment path and
					// size.
					if (contentType == 1 && model.getIsthumbnail() == 1) {
						Intent intent = new Intent(this, ImageViewActivity.class);
						intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE, ImageViewActivity.IMAGE_SOURCE_FILE);
						intent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE, model.getAttachment());
						intent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID, model.getId());
						intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TAG, 1);
						startActivity(intent);
					} else {
						Intent intent = new Intent(this, ForwardActivity.class);
						intent.putExtra("contentType", model.getContenttype());
						intent.putExtra("chatid", chatid);
						if (model.getContenttype() != 0 && model.getContenttype() != 7) {
							intent.putExtra("value", model.getAttachment());
							intent.putExtra("filesize", model.getAttachmentSize());
						} else {
							intent.putExtra("value", model.getContent());
						}
						startActivity(intent);
					}
					break;
			}
		}

		return super.onContextItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// PUBLIC_DETAIL results are read whatever the result code; the other request codes need
		// RESULT_OK.
		if (data != null && requestCode == PUBLIC_DETAIL) {
			publicDetailTop = data.getBooleanExtra("topStatus", false);
			publicDetailHide = data.getBooleanExtra("hideStatus", false);
		} else if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case CHAT_INFO_MENU:
					// finish from chat settings closes this screen; needRefrehChat reloads it
					// without reinitializing the controller.
					boolean isFinish = data.getBooleanExtra("finish", false);
					if (isFinish) {
						this.finish();
					} else {
						boolean needRefreshChat = data.getBooleanExtra("needRefrehChat", false);
						if (needRefreshChat) {
							initChat(false);
						}
					}
					break;
				case UPLOAD_PICTURE:
					// Each picked path is sent as type 1 with the current modes; sizes come from
					// File.length cast to int.
					List<String> paths = data.getStringArrayListExtra("paths");
					for (String path : paths) {
						File photo_file = new File(path);
						controller.sendMediaFile(path, (int) photo_file.length(), photo_file.getName(), 1, msgType,
								receipt, null);
					}
					// 333 turns receipt mode off once the batch is queued.
					albumUpdateHandler.sendEmptyMessage(333);
					break;
				case TAKE_PICTURE:
					// Rebuilds the fixed capture path the camera was given and sends it to
					// PictureActivity, whose answer arrives as TAKE_CONFIRM before anything is
					// sent.
					Uri uri_Camera = Uri.fromFile(new File(FileHelper.ecloud_root + "/" + usercode + "/" + chatid
							+ "/images//mypicture.jpg"));
					String photoPath = uri_Camera.getPath();
					if (TextUtils.isEmpty(photoPath)) {
						Toast.makeText(
								this,
								ECloudApp.i().getResources().getString(R.string.picture_analysize_fail),
								Toast.LENGTH_SHORT).show();
					} else {
						Intent take_intent = new Intent(this, PictureActivity.class);
						take_intent.putExtra("photo_path", photoPath);
						startActivityForResult(take_intent, TAKE_CONFIRM);
					}
					break;
				case TAKE_CONFIRM:
					String path = data.getStringExtra("path");
					File photo_file = new File(path);
					controller
							.sendMediaFile(path, (int) photo_file.length(), photo_file.getName(), 1, msgType, receipt, "");
					albumUpdateHandler.sendEmptyMessage(333);
					break;
				case PASTE_IMAGE:
					// pasteimagepath was stored by onPasteImage; pasteimageurl still holds the url
					// remembered by the last image copy.
					File pasteimage = new File(pasteimagepath);
					controller.sendPasteImage(pasteimagepath, (int) pasteimage.length(), pasteimage.getName(), 1,
							pasteimageurl, msgType, receipt);
					albumUpdateHandler.sendEmptyMessage(333);
					break;
				case PASTE_AUDIO:
					// audio holds path;size, so a.amr;12 sends a copy of a.amr made in this chat's
					// voice folder with 12 in the size slot.
					String[] infos = data.getStringExtra("audio").split(";");
					File audioFile = new File(infos[0]);
					String audioFilePath = FileHelper.copyAudioFile(audioFile, voiceSavePath);
					controller.sendMediaFile(audioFilePath, Integer.valueOf(infos[1]), audioFile.getName(), 2, msgType,
							receipt, "");
					albumUpdateHandler.sendEmptyMessage(333);
					break;
				case REPLY: // 群聊at
					// The picked member's name plus a space goes in at the cursor and the keyboard
					// opens.
					String username = data.getStringExtra("username");
					int index = messageEdit.getSelectionStart();
					messageEdit.getText().insert(index, username + " ");
					showSoftInput();
					break;
				case UPLOAD_FILE: // 发送明文文件与云盘文件
					// Local files arrive as models and are sent as type 4 with their url; cloud
					// picks become JSON with is_save_to_cloud 1 and an empty token, sent one per
					// file with the receipt mode.
					if (data.hasExtra("paths")) {
						ArrayList<ChatContentModel> selectedFiles = (ArrayList<ChatContentModel>) data
								.getSerializableExtra("paths");
						for (ChatContentModel chatContentModel : selectedFiles) {
							controller.sendMediaFile(chatContentModel.getAttachment(), chatContentModel.getAttachmentSize(),
									chatContentModel.getAttachmentName(), 4, msgType, receipt,
									chatContentModel.getAttachmentUrl());
						}
					} else if (data.hasExtra("cloudFileInfo")) {
						List<SelectYunpanResultModel> list = (List<SelectYunpanResultModel>) data.getSerializableExtra("cloudFileInfo");

						for (SelectYunpanResultModel model : list) {
							JSONObject json = new JSONObject();
							String cloudFileJson = "";
							try {
								json.put("filetype", 0);// 0表示文件
								json.put("filehash", model.getFilehash());
								json.put("filesize", model.getFilesize());
								json.put("filename", model.getFilename());
								json.put("fullpath", model.getFullPath());
								json.put("mount_id", model.getMount_id());
								json.put("filelink", model.getFilelink());
								json.put("is_save_to_cloud", 1);// save
								json.put("token", "");
								cloudFileJson = json.toString();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							controller.sendCloudFile(cloudFileJson, receipt);
						}

					}
					albumUpdateHandler.sendEmptyMessage(333);
					break;
				case TAKE_VIDEO:
					String saveVideoPath = data.getStringExtra("videopath");
					// An empty path means nothing was recorded.
					if (!saveVideoPath.equals("")) {
						File video_file = new File(saveVideoPath);
						controller.sendMediaFile(saveVideoPath, (int) video_file.length(), video_file.getName(), 3,
								msgType, receipt, null);
						albumUpdateHandler.sendEmptyMessage(333);
					}
					break;
				case PASTE_VIDEO:
					File pastevideo = new File(pasteimagepath);
					controller.sendMediaFile(pasteimagepath, (int) pastevideo.length(), pastevideo.getName(), 3,
							msgType, receipt, null);
					albumUpdateHandler.sendEmptyMessage(333);
					break;
				case LOCATION:
					LogHelper.e(data.getStringExtra("location"));
					// The location is sent as a text message with both modes off.
					controller.sendTextMessage(data.getStringExtra("location"), 0, 0);
					break;
				case CLOUD_FILE_NOTIC: {
					long msgId = data.getLongExtra("msgId", 0);
					String content = data.getStringExtra("noticContent");
					DBLog.lnLog("准备发送云盘文件同步指令===>>> msgId:" + msgId + "   content:" + content);
					// A zero msgId sends nothing.
					if (msgId != 0) {
						controller.sendCloudFileNotice(msgId, content);
					}
				}
					break;
				case COLLECTION:
					// Returning from collections reloads this chat.
					initChat(false);

					break;
			}
		}
	}

	@Override
	protected void call() {

		// Title button routing: public chats open their detail for a result, other-notice chats
		// and chatid "3" open notification settings, platform chats open platform info, and the
		// rest stop voice playback and open chat info, asking first while a long recording runs.
		if (controller.isPublic(chatid)) {

			Intent intent = new Intent(this, PublicDetailActivity.class);
			intent.putExtra("chatid", chatid);
			intent.putExtra("subject", subject);
			startActivityForResult(intent, PUBLIC_DETAIL);
		} else if (isOtherNotice || (!TextUtils.isEmpty(chatid) && chatid.equals("3"))) {
			// chatid 为 3 或其他提醒时，打开通知信息页
			if (isOtherNotice) {
				// The static subject is overwritten with the settings title.
				subject = getResources().getString(R.string.drawer_menu_work_setting);
			} else {
				subject = getResources().getString(R.string.drawer_menu_file_helper_setting);
			}
			ThirdNotificationInfoActivity.startActivity(this, subject, chattype, chatid);
		} else {

			if (plattype == 6) {
				Intent intent = new Intent(this, PlatInfoActivity.class);
				intent.putExtra("chatid", chatid);
				intent.putExtra("subject", subject);
				intent.putExtra("plattype", plattype);
				startActivity(intent);
			} else {
				chatListAdapter.stopVoicePlayWhenVoiceRecorder();// 停止播放语音
				if (isRecording) {
					showNoticeMsg("是否终止录音？", false);
				} else {
					controller.openChatInfoActivity();

				}
				dismissFaceWindow();
			}
		}
	}

	@Override
	public Object getUiScreen() {
		return this;
	}

	@Override
	public void updateListView() {
		// Code 0 only repaints.
		albumUpdateHandler.sendEmptyMessage(0);
	}

	@Override
	public void fileMessageSend(ChatContentModel model) {
		controller.sendMediaMessage(model);
	}

	@Override
	public void retrySendMessage(ChatContentModel model) {
		controller.retrySend(model);
	}

	/**
	 * 重写按键，控制回退行为
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key: close multi-select, else close the bottom menu, else return the result and
		// finish; unlike back(), keyboard and face panel are not checked. The event is always
		// consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isChatDeletePopupWindow) {
				isChatDeletePopupWindow = false;
				view_more_option.setVisibility(View.GONE);
				chatListAdapter.removeAllItemAndMsgIdData();
				chatListAdapter.setCheckBoxState(0);
				setBackButtonText(getResources().getString(R.string.back));
				showFunctionButton();
				cancelDisable();
			} else if (isShowBottomMenu) {
				hiddenBottomMen();
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					intent.putExtra("hideStatus", publicDetailHide);
					intent.putExtra("topStatus", publicDetailTop);
					intent.putExtra("chatid", chatid);
					LogUtil.d("ChatActivity", "data to publi list activity");
					setResult(RESULT_OK, intent);
				}
				this.finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


    @Override
    public void onClick(View v) {

        int viewid = v.getId();
        if (viewid == R.id.send_button) {// 点击发送按钮时触发
            // A message that is just a /storage/ path to an existing image or mp4 goes through the
            // paste confirm dialog instead of being sent as text; a missing file falls through and
            // is sent as text.
            if (messageEdit.length() > 0) {
                msgContent = messageEdit.getText().toString();

                //Android SD卡的根目录 /storage/emulated/0/
                // /storage/5943-0B00/
                if (msgContent.startsWith("/storage/") &&
                        (msgContent.toLowerCase().endsWith(".png")
                                || msgContent.toLowerCase().endsWith(".jpg")
                                || msgContent.toLowerCase().endsWith(".jpeg")
                                || msgContent.toLowerCase().endsWith(".bmp")
                                || msgContent.toLowerCase().endsWith(".gif"))) {
                    DBLog.writeLoseMesage("onClick 0");
                    DBLog.writeLoseMesage("test:" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/WX_DEMOCORP/");
                    DBLog.writeLoseMesage("msgContent:" + msgContent);
                    File f = new File(msgContent);

                    if (f.exists()) {
                        DBLog.writeLoseMesage("onClick 1");
                        onPasteImage(msgContent);
                        messageEdit.setText("");
                        return;
                    }
                } else if (msgContent.startsWith("/storage/") && msgContent.toLowerCase().endsWith(".mp4")) {
                    File f = new File(msgContent);
                    if (f.exists()) {
                        messageEdit.setText("");
                        onPasteVideo(msgContent);
                        messageEdit.setText("");
                        return;
                    }
                }

                // 发送信息
                LogHelper.test("send_button-----msgContent=" + msgContent);


                controller.sendTextMessage(msgContent, msgType, receipt);
                // 发送后清空文本
                messageEdit.setText("");
                // sendTimes feeds the draft rule in back(); an on-screen mode hint is reset after
                // each text send.
                sendTimes++;
                if (yhbyView.isShown()) {
                    msgType = 0;
                    receipt = 0;
                    controller.updateChatMsgTypeStatus(msgType);
                    yhbyView.setVisibility(View.GONE);
                }
            }

        } else if (viewid == R.id.iv_chat_type) {//转入语音按钮

            hiddenBottomMen();//关闭底部菜单动画
            dismissFaceWindow();
            // Text to voice shows the press-to-talk bar and hides the box; voice to text shows the
            // box, opens the keyboard and picks the send or menu button by haveText.
            if (chatModel == CHAT_TEXT) {//转入语音模式
                System.out.println("转入语音模式");
                chatTypeButton.setImageResource(R.drawable.im_chat_text_button_selector);
                messageEdit.setVisibility(View.GONE);
                sendButton.setVisibility(View.GONE);
                faceButton.setVisibility(View.GONE);
                bottom_menu_option.setVisibility(View.VISIBLE);
                chatTalkLayout.setVisibility(View.VISIBLE);
                chatTalkLayout.setBackgroundResource(R.drawable.talk_btn_normal);
                chatTalkText.setText(getResources().getString(R.string.press_and_speak));
                chatModel = CHAT_VOICE;
                //收起软键盘条件
                hideSoftInput(messageEdit);

            } else if (chatModel == CHAT_VOICE) {//文字模式

                chatTypeButton.setImageResource(R.drawable.chat_record_normal);
                //直接显示如键盘显示文字编辑界面
                messageEdit.setVisibility(View.VISIBLE);
                messageEdit.requestFocus();
                //显示软键盘
                showSoftInput();
                if (haveText) {
                    sendButton.setVisibility(View.VISIBLE);
                    bottom_menu_option.setVisibility(View.INVISIBLE);
                } else {
                    sendButton.setVisibility(View.GONE);
                    bottom_menu_option.setVisibility(View.VISIBLE);
                }
                faceButton.setVisibility(View.VISIBLE);
                chatTalkLayout.setVisibility(View.GONE);
                chatModel = CHAT_TEXT;

            }
        } else if (viewid == R.id.iv_bottom_menu_option) {//底部扩展菜单按钮
            //收起软键盘
            hideSoftInput(messageEdit);

            // Toggles the function grid, reopening the keyboard when it closes; faces close, and
            // voice mode switches back to text without opening the keyboard.
            if (isShowBottomMenu) {//如果底部菜单显示
                bottom_menu_layout.setVisibility(View.GONE);
                showSoftInput();
                isShowBottomMenu = false;
            } else {//如果底部菜单没有显示
                bottom_menu_layout.setVisibility(View.VISIBLE);
                isShowBottomMenu = true;
            }
            if (isShowFace) {
                dismissFaceWindow();
                isShowFace = false;
            }
            if (chatModel == CHAT_VOICE) {//转入文字编辑
                //直接显示如键盘显示文字编辑界面
                chatTypeButton.setImageResource(R.drawable.chat_record_normal);
                messageEdit.setVisibility(View.VISIBLE);
                messageEdit.requestFocus();
                if (haveText) {
                    sendButton.setVisibility(View.VISIBLE);
                    bottom_menu_option.setVisibility(View.INVISIBLE);
                } else {
                    sendButton.setVisibility(View.GONE);
                    bottom_menu_option.setVisibility(View.VISIBLE);
                }
                faceButton.setVisibility(View.VISIBLE);
                chatTalkLayout.setVisibility(View.GONE);
                chatModel = CHAT_TEXT;
            }

        } else if (viewid == R.id.voice_short_tv) {//录制短语音
            chatTypeButton.setImageResource(R.drawable.im_chat_text_button_selector);
            messageEdit.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
            faceButton.setVisibility(View.GONE);
            bottom_menu_option.setVisibility(View.VISIBLE);
            chatTalkLayout.setVisibility(View.VISIBLE);
            chatTalkLayout.setBackgroundResource(R.drawable.talk_btn_normal);
            chatTalkText.setText(getResources().getString(R.string.press_and_speak));
            chatModel = CHAT_VOICE;
            dismissVoicePopup();
            hideSoftInput(messageEdit);
        } else if (viewid == R.id.voice_long_tv) {//录制长语音

            // Long voice swaps the input bar for the long-voice panel; recording starts from its
            // toggle.
            bottomVoiceView.setVisibility(View.VISIBLE);
            chatBottomLayout.setVisibility(View.GONE);
            chatModel = CHAT_VOICE;
            dismissVoicePopup();
        } else if (viewid == R.id.voice_btn) {
            // Checked starts a long recording when storage is mounted with at least 2 free as
            // reported by getSDFreeSize, ticking LongVoiceRunnable; unchecked stops and destroys
            // the recording.
            if (voiceBtn.isChecked()) {//开始录制语音
                if (!FileHelper.isSDCardMounted()) {//没有SDCard
                    displayToastLong("SD卡未准备");
                    return;
                }

                // 判断录音的时候 空闲容量 是否大于 2M
                if (FileHelper.getSDFreeSize() < 2) {
                    displayToastLong("SD卡空间不足");
                } else {
                    isRecording = true;
                    longVoiceTimeHandler.postDelayed(LongVoiceRunnable, 1000);
                    recordLongVoice.startRecordVoice();
                    startRecordVoiceAnimation();
                    voiceTimeView.setText("0''");
                }
            } else {
                isRecording = false;
                recordLongVoice.stopRecodeVoice();
                stopRecordVoiceAnimation();
                recordLongVoice.destory();
                longVoiceTimes = 1;
                longVoiceTimeHandler.removeCallbacks(LongVoiceRunnable);
            }

        } else if (viewid == R.id.close_btn) {
            // Closing the panel returns to text mode and destroys any long recording.
            bottomVoiceView.setVisibility(View.GONE);
            chatBottomLayout.setVisibility(View.VISIBLE);
            chatModel = CHAT_TEXT;
            voiceBtn.setChecked(false);

            // 停止 录音的
            recordLongVoice.stopRecodeVoice();
            stopRecordVoiceAnimation();
            recordLongVoice.destory();
            longVoiceTimes = 1;
            longVoiceTimeHandler.removeCallbacks(LongVoiceRunnable);
            voiceTimeView.setText("0''");
            isRecording = false;

        } else if (viewid == R.id.top_call_button) {// 转人工 通话
            controller.startTopCall();
        } else if (viewid == R.id.iv_chat_face) {//表情
            // Toggles faces against the keyboard and always closes the function grid.
            if (isShowFace) {//表情是否显示
                dismissFaceWindow();
                showSoftInput();
                isShowFace = false;
            } else {
                hideSoftInput(messageEdit);
                showFaceWindow();
                isShowFace = true;
            }
            if (isShowBottomMenu) {//底部扩展菜单是否显示
                bottom_menu_layout.setVisibility(View.GONE);
                isShowBottomMenu = false;
            }

        } else if (viewid == R.id.ll_receipt_content_view) {
            // The banner is recomputed 200 ms after the jump so the new scroll position counts.
            albumUpdateHandler.sendEmptyMessageDelayed(222, 200);
            chatListView.setSelection(jumpPointer);

            // 跳转到最顶部或最后一条时 清除未读计数
            if (jumpPointer == 0 || jumpPointer == (chatListData.size() - 1 - unReadCount)) {
                // With 30 messages and unReadCount 5, only a jump to index 0 or 24 clears the
                // count.
                unReadCount = 0;
            }
            // 当前位置置为-1
            jumpPointer = -1;
            firstNoReceipt = -1;
            firstToOtherNoRead = -1;
        } else if (viewid == R.id.new_message_count) {// 跳转到未读消息的条目
            albumUpdateHandler.sendEmptyMessageDelayed(222, 200);


            // 自动滚动到 指定条目
            chatListView.setSelection(jumpUnreadPointer);
            // 跳转到 最顶部 和 跳转到 最后一条都能 清除按钮
            if (jumpUnreadPointer == 0 || jumpUnreadPointer == (chatListData.size() - 1 - unReadCount)) {
                unReadCount = 0;
            }
            // 当前位置置为-1
            jumpUnreadPointer = -1;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Touching the box closes faces and the grid; returning false lets the edit text take
        // focus and place the cursor.
        if (v.getId() == R.id.et_message) {//输入框
            if (isShowFace) {
                dismissFaceWindow();
                isShowFace = false;
            }
            if (isShowBottomMenu) {
                hiddenBottomMen();
                isShowBottomMenu = false;
            }
        } else {
            // Any other touch here is the press-to-talk bar; each event asks for record and
            // storage permission and is handled in the result callback, so a refusal records
            // nothing and calls T.show with a hint.
            addDisposable(rxPermissions.request(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe(granted -> {
                        if (granted) {
                            int action = event.getAction();
                            switch (action) {
                                case MotionEvent.ACTION_DOWN:
                                    // 判断录音的时候 是否存在 sd卡 和 空闲容量 大于 2M
                                    if (!FileHelper.isSDCardMounted()) {
                                        displayToastLong("SD卡未准备");
                                    } else {
                                        if (FileHelper.getSDFreeSize() < 2) {
                                            displayToastLong("SD卡空间不足");
                                        } else {
                                            try {
                                                // 停止 聊天界面 语音播放
                                                chatListAdapter.stopVoicePlayWhenVoiceRecorder();
                                                // 开启 录音
                                                chatTalkLayout.setBackgroundResource(R.drawable.talk_btn_pressed);
                                                chatTalkText.setText(getResources().getString(R.string.release_to_finish));
                                                showTalkingWindow();
                                                startAnimation();
                                                File iRecAudioDir = new File(voiceSavePath);
                                                if (!iRecAudioDir.exists()) {
                                                    iRecAudioDir.mkdirs();
                                                }
                                                // Each recording is a new temp .amr in this chat's
                                                // voice folder; startTalkTiming sets isSentVoice
                                                // false so sendVoice acts once.
                                                audioFile = File.createTempFile("record", ".amr", iRecAudioDir);
                                                voiceRecorder = new VoiceRecorder(audioFile.getAbsolutePath());
                                                voiceRecorder.measureStart();
                                                // 记录语音开始时间保存 开始的时间
                                                startRecordtime = System.currentTimeMillis();
                                                // 执行读秒线程
                                                startTalkTiming();
                                            } catch (Exception ex) {
                                                // A failed start restores the bar and closes the
                                                // popup.
                                                ex.printStackTrace();
                                                chatTalkLayout.setBackgroundResource(R.drawable.talk_btn_normal);
                                                dismissTalkingWindow();
                                            }
                                        }
                                    }
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    // 判断SD卡 是否存在
                                    if (FileHelper.isSDCardMounted() && !isSentVoice) {
                                        // Sliding more than 30 pixels above the bar's top edge
                                        // arms cancel; sliding back disarms it.
                                        if (event.getY() < -30) {
                                            timerText.setText(getResources().getString(R.string.slide_and_cancel));
                                            iv_talk.setVisibility(View.GONE);
                                            iv_delete_talk.setVisibility(View.VISIBLE);
                                            cancelRecord = true;
                                        } else {
                                            timerText.setText(getResources().getString(R.string.speak));
                                            iv_talk.setVisibility(View.VISIBLE);
                                            iv_delete_talk.setVisibility(View.GONE);
                                            cancelRecord = false;
                                        }
                                    }

                                    break;
                                case MotionEvent.ACTION_UP:
                                    chatTalkText.setText(getResources().getString(R.string.press_and_speak));
                                    endRecordtime = System.currentTimeMillis();// 记录语音结束时间
                                    if (0 != startRecordtime) {
                                        // Whole seconds, truncated: 1900 ms sends 1 s, while 800
                                        // ms gives 0 and sendVoice deletes the file as too short.
                                        int recordtime = (int) ((endRecordtime - startRecordtime) / 1000);
                                        sendVoice(recordtime);//发送语音消息
                                    }
                                    break;
                                case MotionEvent.ACTION_CANCEL:
                                    if (FileHelper.isSDCardMounted() && !isSentVoice) {
                                        chatTalkText.setText(getResources().getString(R.string.press_and_speak));
                                        endRecordtime = System.currentTimeMillis();// 记录语音结束时间
                                        // cancelRecord is set before sendVoice runs, so a system
                                        // cancel takes the delete branch and nothing is sent.
                                        if (!cancelRecord) {
                                            int recordtime = (int) ((endRecordtime - startRecordtime) / 1000);
                                            cancelRecord = true;
                                            sendVoice(recordtime);//发送语音消息
                                        }
                                    }
                                    break;

                            }
                        } else {
                            com.rennorex.ecloud.utils.T.show(this, "您需要打开录音权限和读取手机存储权限", 0);
                        }
                    }));
        }

        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        String s = buttom_menus_array[position];

        //相册
        if (position == 0) {
            // Album: needs storage permission, mounted storage and 2 free; GalleryActivity returns
            // paths as UPLOAD_PICTURE.
            hiddenBottomMen();
            rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe(granted -> {
                        if (granted) {
                            if (!FileHelper.isSDCardMounted()) {
                                displayToastLong("SD卡未准备");
                            } else {
                                if (FileHelper.getSDFreeSize() < 2) {
                                    displayToastLong("SD卡空间不足");
                                } else {
                                    Intent galleryIntent = new Intent(ChatActivity.this, GalleryActivity.class);
                                    galleryIntent.putExtra("chatid", chatid);
                                    startActivityForResult(galleryIntent, UPLOAD_PICTURE);
                                }
                            }
                        } else {
                            com.rennorex.ecloud.utils.T.show(this, "您需要打开手机存储权限", 0);
                        }
                    });
        } else if (position == 1) {  //点击项目拍照
            PermissionsUtil.requestPermissions(this, new OnPermissionResultListener() {
                        @Override
                        public void onRequestPermissionsResult(String[] granted, String[] denied) {

                        }

                        @Override
                        public void onAllGranted() {
                            hiddenBottomMen();
                            if (!FileHelper.isSDCardMounted()) {
                                displayToastLong("SD卡未准备");
                            } else {
                                if (FileHelper.getSDFreeSize() < 2) {
                                    displayToastLong("SD卡空间不足");
                                } else {
                                    // The photo goes to a fixed images/mypicture.jpg under this
                                    // chat, which TAKE_PICTURE rebuilds; from Android N a
                                    // FileProvider uri with a read grant is passed instead of a
                                    // file uri.
                                    String imgDir = FileHelper.ecloud_root + "/" + usercode + "/" + chatid + "/" + "images";
                                    File dir = new File(imgDir);
                                    if (!dir.exists()) {
                                        dir.mkdirs();
                                    }

                                    String imageFilePath = imgDir + "/" + "mypicture.jpg";
                                    File imageFile = new File(imageFilePath);
                                    //调用系统相机拍照
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                                    //调用系统相机的uri
                                    Uri uri;

                                    // 根据系统版本 修改uri 的路径
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        uri = FileProvider.getUriForFile(ECloudApp.i(), ECloudApp.i().getPackageName() + ".fileprovider", imageFile);
                                        //对目标应用临时授权该Uri所代表的文件
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    } else {
                                        uri = Uri.fromFile(imageFile);
                                    }

                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                    startActivityForResult(intent, TAKE_PICTURE);
                                }
                            }
                        }
                    }, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO
            );
        } else if (position == 2) {  //录制小视频
            PermissionsUtil.requestPermissions(this, new OnPermissionResultListener() {
                        @Override
                        public void onRequestPermissionsResult(String[] granted, String[] denied) {
                            com.rennorex.ecloud.utils.T.show(ChatActivity.this, "您需要打开相机权限", 0);
                        }

                        @Override
                        public void onAllGranted() {
                            // Voice playback stops before VideoActivity records into this chat's
                            // videos folder.
                            chatListAdapter.stopVoicePlayWhenVoiceRecorder();
                            String videoFilePath = FileHelper.ecloud_root + "/" + usercode + "/" + chatid + "/" + "videos" + "/";
                            hiddenBottomMen();
                            Intent intent = new Intent(ChatActivity.this, VideoActivity.class);
                            intent.putExtra("videosFilePath", videoFilePath);
                            startActivityForResult(intent, TAKE_VIDEO);
                        }
                    }, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO
            );
        } else if (position == 5) {
            // 文件 按钮 实现跳转文件 选择
            chatListAdapter.stopVoicePlayWhenVoiceRecorder();
            hiddenBottomMen();
            Intent intent = new Intent(ChatActivity.this, FileSelectActivity.class);
            startActivityForResult(intent, UPLOAD_FILE);
        } else if (position == 3) {
            // Receipt toggle: an active msgType or receipt mode is turned off and the controller
            // told; otherwise receipt mode turns on with its hint.
            if (msgType == 1 || receipt == 1) {
                msgType = 0;
                receipt = 0;
                controller.updateChatMsgTypeStatus(msgType);
                yhbyView.setVisibility(View.GONE);
            } else {
                receipt = 1;
                yhbyView.setText(getResources().getString(R.string.touch_switch_receipt));
                yhbyView.setVisibility(View.VISIBLE);
            }
        } else if (position == 4) {
            PermissionsUtil.requestPermissions(this, new OnPermissionResultListener() {
                        @Override
                        public void onRequestPermissionsResult(String[] granted, String[] denied) {
                            com.rennorex.ecloud.utils.T.show(ChatActivity.this, "您需要打开对应权限", 0);
                        }

                        @Override
                        public void onAllGranted() {
                            // The pick comes back as LOCATION and is sent as text.
                            LocationActivity.actionStartForResult(ChatActivity.this, LOCATION);
                        }
                    }, Manifest.permission.ACCESS_COARSE_LOCATION
            );
        } else if (position == 6) {//收藏
            chatListAdapter.stopVoicePlayWhenVoiceRecorder();
            hiddenBottomMen();//关闭底部菜单动画
            Intent intent = new Intent(this, ChatCollectionActivity.class);
            intent.putExtra("collection_type", 1);
            intent.putExtra("chattype", chattype);
            intent.putExtra("subject", subject);
            intent.putExtra("chatid", chatid);
            startActivityForResult(intent, COLLECTION);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // Focuses the dot of the shown page and clears the rest.
        for (int i = 0; i < mImageViews.length; i++) {
            if (i == position) {
                mImageViews[position].setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                mImageViews[i].setBackgroundResource(R.drawable.page_indicator);
            }
        }
    }

    @Override
    public void sendReply(String username) {
        // 单聊 以及 update_type 为 14、12 时不处理
        if (chattype != 0 && update_type != 14 && update_type != 12) {
            if (chattype == 100) {// 工作助手
                chatListAdapter.initChattype(chattype);
                return;
            }
            // Set before appending so the text watcher treats the @ as its own and does not reopen
            // the picker.
            isToOther = true;

            messageEdit.append("@" + username + " ");

            showSoftInput();
        }
    }

    @Override
    public void onRefresh() {
        try {
            // Normal chats load an older page, which returns as what 1; platform chats page from
            // the oldest loaded msgid into onChatLoaded. An empty list makes get(0) throw, which
            // is caught and logged.
            if (plattype != 6) {
                controller.loadChatContent(0);
            } else {
                mPlatViewModel.queryContentOffset(Integer.valueOf(chatid), userid, chatListData.get(0).getMsgid())
                        .subscribe(this::onChatLoaded);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onListViewTouch() {
        //收起键盘
        dismissFaceWindow();
        hiddenBottomMen();
        hideSoftInput(messageEdit);
    }

    private void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        // Only the flag changes; the face panel is left as it is.
        isShowSoftInput = false;
    }

    @Override
    public void setSubject(String subject) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Platform chats keep the title loaded from platform info; the parameter hides the
                // static subject, which is not updated.
                if (plattype != 6) {
                    setTopTitle(subject);
                }
            }
        });
    }
	
	
	private void showSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Toggles and then explicitly shows the keyboard for the box.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		imm.showSoftInput(messageEdit, 0);
		messageEdit.requestFocus();
		isShowSoftInput = true;
	}

	private void stopAnimation() {
		if (null != animationDrawable && animationDrawable.isRunning()) {
			animationDrawable.stop();
		}
		iv_talk.setBackgroundResource(R.drawable.chat_talking);
	}



	private void startAnimation() {
		// The microphone animation starts 50 ms later on the static handler, showing the talk icon
		// and hiding the delete icon.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				iv_talk.setVisibility(View.VISIBLE);
				iv_delete_talk.setVisibility(View.GONE);
				iv_talk.setBackgroundResource(R.drawable.microphone_animation);
				animationDrawable = (AnimationDrawable) iv_talk.getBackground();
				animationDrawable.start();
			}
		}, 50);
	}

	/**
	 * The first tick comes after one second, and talktime, isSentVoice and cancelRecord are reset
	 * for the new recording.
	 */
	private void startTalkTiming() {
		timeHandler.postDelayed(talkRunnable, 1 * 1000);
		tv_voicetime.setVisibility(View.INVISIBLE);
		iv_voicemask.setVisibility(View.INVISIBLE);
		isSentVoice = false;
		cancelRecord = false;
		talktime = 0;
	}

	private synchronized void sendVoice(int recordtime) {
		// Runs once per recording: isSentVoice, cleared by startTalkTiming, stops finger-up,
		// cancel and the 60-second tick from sending twice. Cancelled or under-one-second files
		// are deleted; others go out as type 2 with the duration in the size slot, and the timer
		// removal and 333 mode reset follow either way.
		if (!isSentVoice) {
			chatTalkLayout.setBackgroundResource(R.drawable.talk_btn_normal);
			dismissTalkingWindow();
			voiceRecorder.measureStop();
			stopAnimation();

			if (cancelRecord) {
				audioFile.delete();
			} else {
				if (recordtime < 1) {
					audioFile.delete();
					displayToastShort("录音过短");
				} else {
					controller.sendMediaFile(audioFile.getAbsolutePath(),
							recordtime,
							audioFile.getName(),2,msgType,receipt,"");
				}
			}
			timeHandler.removeCallbacks(talkRunnable);
			albumUpdateHandler.sendEmptyMessage(333);
			isSentVoice = true;
		}
	}

	/**
	 * set the Name of Back Button
	 *
	 * @param name
	 *            String
	 */
	@Override
	public void setBackButtonTitle(final String name) {		
		// Other-notice and public chats keep their back text.
		if (!isOtherNotice && !controller.isPublic(chatid)) {
			setBackButtonText(name);
		}
	}

	/**
	 * 发送已读回执
	 */
	@Override
	public void sendReceipt(ChatContentModel chatModel) {

		// 如果回执为支持
		if (chatModel.getReceipt() == 1) {
			// 发送已读回执
			controller.sendReceipt(chatModel);
			Toast.makeText(this, "已读回执已发送", Toast.LENGTH_SHORT).show();
		}
		// 未阅已回状态置1
		chatModel.setYhbyReadTag(1);
		// The yhby tag is set in memory and storage whether or not a receipt was sent, and the
		// banner recomputes 50 ms later.
		controller.updateYhbySendTag(String.valueOf(chatModel.getMsgid()));
		albumUpdateHandler.sendEmptyMessageDelayed(222, 50);
	}

	@Override
	public void setSendButtonEnable() {
		sendButton.setEnabled(true);
	}

	@Override
	public void setFunctionButtonStatus(final boolean enableflag) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!enableflag) {
					setTitleRightButtonSrc(R.drawable.title_btn_groupcontact_disable);
				} else {
					setTitleRightButtonSrc(R.drawable.title_btn_groupcontact);
				}
			}
		});

	}

	@Override
	public void onPasteImage(String filePath) {
		LogHelper.test("onPasteImage---filePath=" + filePath);
		Intent intent = new Intent(this, ChatImageSendDialog.class);
		intent.putExtra("image", filePath);
		startActivityForResult(intent, PASTE_IMAGE);
		// The path is read only when the dialog answers, so storing it after the start is in time.
		pasteimagepath = filePath;
	}

	@Override
	public void onPasteVideo(String filePath) {
		Intent intent = new Intent(this, ChatVideoSendDialog.class);
		intent.putExtra("video", filePath);
		startActivityForResult(intent, PASTE_VIDEO);
		pasteimagepath = filePath;
	}

	@Override
	public void onPasteAudio(String filePath) {
		// filePath is path;size; a missing source file shows a toast instead of the dialog.
		String[] paths = filePath.split(";");
		File file = new File(paths[0]);
		if (file.exists()) {
			Intent intent = new Intent(this, ChatAudioSendDialog.class);
			intent.putExtra("audio", filePath);
			startActivityForResult(intent, PASTE_AUDIO);
		} else {
			Toast.makeText(this, "语音源文件不存在", Toast.LENGTH_SHORT).show();
		}
	}

	private void showNetWarn() {
		// Warns only while offline: the repeat-login text when the app flags it, otherwise a
		// disconnect notice.
		if (!app.isConnect()) {
			if (app.isRepeatLogin()) {
				Toast.makeText(this, R.string.relogin_notify_title, Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(this, R.string.disconnection_notify_title,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public int getFirstChatTime() {
		// Time of the oldest loaded message, 0 when none is loaded.
		int chattime = 0;
		if (chatListData.size() != 0) {
			chattime = chatListData.get(0).getChattime();
		}
		return chattime;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int currentLastItemPosition = chatListView.getLastVisiblePosition();

		// Counts the chip down as the newest rows appear: 50 rows, last visible 47 and
		// newMessageNum 3 match, so it drops to 2 and the chip shows 2; at 0 the chip is left for
		// onScrollStateChanged.
		if ((totalItemCount - currentLastItemPosition) == newMessageNum) {
				--newMessageNum;
			if (newMessageNum != 0)
				seetingNewMessageHide(newMessageNum + "", chatListView, chatListData);
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Reaching the bottom after a scroll hides the chip and resets the count.
		if (isLastItemVisible()) {
			newMessaeHide.setVisibility(View.GONE);
			newMessageNum = 0;
		}
	}

	@Override
	public void YhbyChangedBg(final int msgtype) {
		// Only msgtype 1 keeps the hint visible; the banner recomputes either way.
		if (msgtype == 1
				|| msgtype == 1) {
			yhbyView.setBackgroundResource(R.drawable.yhby_bg);
		} else {
			yhbyView.setBackgroundResource(R.drawable.yhby_bg);
			yhbyView.setVisibility(View.GONE);
		}
		albumUpdateHandler.sendEmptyMessage(222);
	}

	@Override
	public void setYhbyView(int msgtype) {
		// The hint shows for yhby mode (msgtype 1) or active receipt mode, with matching text;
		// msgType takes the new value afterwards.
		if (msgtype == 1 || receipt == 1) {
			yhbyView.setVisibility(View.VISIBLE);

			if (msgtype == 1) {
				yhbyView.setText(R.string.touch_switch);
			} else {
				yhbyView.setText(R.string.touch_switch_receipt);
			}
		} else {
			yhbyView.setVisibility(View.GONE);
		}
		msgType = msgtype;
	}

	@Override
	public void sendYhbyRead(ChatContentModel chatModel) {
		controller.sendYhbyReadNotice(chatModel);
		controller.updateYhbySendTag(String.valueOf(chatModel.getMsgid()));
	}

	@Override
	protected String getTAG() {
		return "ChatActivity";
	}

	@Override
	public void sendForwardMessage() {
		// Multi-forward lists are sent by sendMsgsForward, so this returns while one is held;
		// light-app content goes once as text, and work assistant chats (100) forward nothing
		// more.
		if(forwardList!=null){
			return;
		}
		// 自定义类型转发
		if (lightappcontent != null && lightappcontent.length() > 0) {
			controller.sendTextMessage(lightappcontent, 0, 0);
			lightappcontent = null;
		}
		if (chattype == 100) {
			return;
		}
		// Files (type 4): batch entries pick a route by their keys; single items send a local
		// value as a file or forward by url. Fields are nulled after use so a later call finds
		// nothing.
		if (contentType == 4
				&& revokNum < 2) {
			if (null != batch_files) {
				for (HashMap<String, Object> map : batch_files) {
					// collectionContentType entries load the shared fields and defer to
					// sendForwardCollectionMessage; a url without cloudfile forwards a remote
					// file; cloudfile forwards as type 9 with the fileSize field; neither key
					// sends the local filepath.
					if (map.containsKey("collectionContentType")) {
						contentType = (Integer) map.get("collectionContentType");
						value = (String) map.get("value");
						fileSize = Integer.valueOf((String) map.get("filesize"));
						name = (String) map.get("name");
						url = (String) map.get("url");
						sendForwardCollectionMessage();
					} else if (map.containsKey("url")&&!map.containsKey("cloudfile")) {
						controller.forwardFile(chattype,contentType,
								(String) map.get("value"),(Integer) map.get("filesize"),
								(String) map.get("name"),(String) map.get("url"));

					} else if(map.containsKey("cloudfile")){
						value = (String) map.get("value");
						controller.forwardMessage(chattype, 9, value,fileSize);
					}else if (!map.containsKey("url") && !map.containsKey("cloudfile")){
						controller.sendMediaFile((String) map.get("filepath"),
								(Integer) map.get("filesize"),
								(String) map.get("name"),4,msgType,receipt,null);
					}
				}
				batch_files =null;
			} else if (null != value && value.length() != 0) {
				controller.sendMediaFile(value, fileSize,name,4,msgType,receipt,url);
				value =null;
				url =null;
			} else {
				if(ValidUtils.isValid(url)){
					controller.forwardFile(chattype,contentType,value,fileSize,name,url);
					value =null;
					url =null;
				}
			}
		} else if(contentType == 1||(contentType == 3 
				&&revokNum < 2)){
			if(null != batch_files){
				for (HashMap<String, Object> map : batch_files) {
					value = (String) map.get("value");
					fileSize = (Integer)map.get("filesize");
					name = (String) map.get("name");
					url = (String) map.get("url");
					controller.forwardMessage(chattype,contentType,value, fileSize);
				}
				batch_files =null;
			}else if (null != value && value.length() != 0) {
				controller.sendMediaFile(value, fileSize,name,contentType,msgType,receipt,url);
				value =null;
				url =null;
			} else {
				if(ValidUtils.isValid(url)){
					controller.forwardFile(chattype,contentType,value,fileSize,name,url);
					value =null;
					url =null;
				}				
			}
		} else if (!TextUtils.isEmpty(value) && revokNum < 2) {
			// Other types with a value: a voice is copied into this chat's voice folder before
			// forwarding.
			if (contentType == 2) {
				File file = new File(value);
				value = FileHelper.copyAudioFile(file, voiceSavePath);
			} else if (contentType == 1) {
				File file = new File(value);
				value = FileHelper.copyImageFile(file, imageSavePath);
			}
			controller.forwardMessage(chattype,contentType,value, fileSize);
			value = null;
		}
	}
	
	public void sendForwardCollectionMessage() {
		// Works from the fields set by the caller: a file with a local value is sent, otherwise
		// forwarded by url; voices and images are copied into this chat's folders before
		// forwarding.
		if (contentType == 4
				&& revokNum < 2) {
			if(null != value && value.length()!=0) {
				controller.sendMediaFile(value, fileSize,name,4,msgType,receipt,url);
			} else {
				controller.forwardFile(chattype,contentType,value, fileSize, name,url);
			}
		} else if (!TextUtils.isEmpty(value) && revokNum < 2) {
			if (contentType == 2) {
				File file = new File(value);
				value = FileHelper.copyAudioFile(file, voiceSavePath);
			} else if (contentType == 1) {
				File file = new File(value);
				value = FileHelper.copyImageFile(file, imageSavePath);
			}
			controller.forwardMessage(chattype,contentType, value, fileSize);
		}
	}

	private void initVoiceBottomView() {
		// 时间显示
		voiceTimeView = (TextView) findViewById(R.id.long_voice_time_tv);
		bottomVoiceView = (FrameLayout) findViewById(R.id.bottom_voice_layout);

		// 录制
		voiceBtn = (ToggleButton) findViewById(R.id.voice_btn);
		// 声音api录制动画
		playingView = (ImageView) findViewById(R.id.playing_view);
		// 关闭语音录制
		closeBtn = (ImageButton) findViewById(R.id.close_btn);

		voiceBtn.setOnClickListener(this);
		closeBtn.setOnClickListener(this);

	}

	/**
	 * 短语音和长语音按钮
	 * */
	private void initVoiceView() {
		// The voice choice popup content is inflated once; both entries report to onClick.
		voiceView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.recode_voice_item, null);
		TextView shortVoiceView = (TextView) voiceView
				.findViewById(R.id.voice_short_tv);
		TextView longVoiceView = (TextView) voiceView
				.findViewById(R.id.voice_long_tv);
		shortVoiceView.setOnClickListener(this);
		longVoiceView.setOnClickListener(this);
	}

	/**
	 * 显示语音选项
	 * */
	private void showVoicePopup() {
		// Created on first use; showing at bottom-left with y 80 lifts it 80 pixels above the
		// bottom edge.
		if (voicePopup == null) {
			voicePopup = new PopupWindow(voiceView,
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, true);
			voicePopup.setBackgroundDrawable(new BitmapDrawable());
			voicePopup.setOutsideTouchable(false);
		}
		voicePopup.showAtLocation((View) findViewById(R.id.iv_chat_type),
				Gravity.BOTTOM | Gravity.LEFT, 0,
				80); // 设置layout在PopupWindow中显示的位置
		voicePopup.update();
	}

	/**
	 * 取消语音选项
	 * */
	private void dismissVoicePopup() {
		if (voicePopup != null && voicePopup.isShowing()) {
			voicePopup.dismiss();
		}
	}

	/**
	 * 开始语音录制动画
	 * */
	private void startRecordVoiceAnimation() {
		// Uses the same animationDrawable field as the microphone animation; each stop helper
		// stops whichever animation it holds.
		playingView.setImageResource(R.drawable.record_voice_anim);
		animationDrawable = (AnimationDrawable) playingView.getDrawable();
		animationDrawable.start();
	}

	/**
	 * 取消语音录制动画
	 * */
	private void stopRecordVoiceAnimation() {
		if (null != animationDrawable && animationDrawable.isRunning()) {
			animationDrawable.stop();
		}
		playingView.setImageResource(R.drawable.recording_icon);
	}

	/**
	 * 发送录制的语音
	 * */
	@Override
	public void sendVoice(String path, int time, String name) {
		// Long recordings arrive finished; the fifth argument is the constant 1 where other sends
		// pass msgType, then 333 resets the modes.
		controller.sendMediaFile(path,time,name,2,1,receipt,"");
		albumUpdateHandler.sendEmptyMessage(333);
	}

	/**
	 * 显示弹框信息
	 * */
	public void showNoticeMsg(String msg, final boolean isFinish) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getResources().getString(R.string.custom_hint));
		dialog.setMessage(msg);
		dialog.setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// isFinish true, from back(), stops the long recording and closes; false,
						// from call(), fully resets the long-voice panel and then opens chat info.
						// Cancel does nothing.
						if (isFinish) {
							recordLongVoice.stopRecodeVoice();
							longVoiceTimeHandler.removeCallbacks(LongVoiceRunnable);
							finish();
							dialog.dismiss();
						} else {
							bottomVoiceView.setVisibility(View.GONE);
							chatBottomLayout.setVisibility(View.VISIBLE);
							chatModel = CHAT_TEXT;
							voiceBtn.setChecked(false);
							recordLongVoice.stopRecodeVoice();
							stopRecordVoiceAnimation();
							recordLongVoice.destory();
							longVoiceTimes = 1;
							longVoiceTimeHandler.removeCallbacks(LongVoiceRunnable);
							voiceTimeView.setText(0 + "''");
							isRecording = false;
							controller.openChatInfoActivity();
							dialog.dismiss();
						}
					}
				});
		dialog.setNegativeButton(getResources().getString(R.string.cancel),
				null);
		dialog.show();
	}

	@Override
	public void setTopCallValid(boolean isValid) {
		if (isValid) {
			topCallButton.setVisibility(View.GONE);
		} else {
			topCallButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void notifyUserStatus(Map users) {
		// Only single chats react, repainting when the peer's status is in the map.
		if (chattype == 0) {
			if (users.containsKey(chatid)) {
				albumUpdateHandler.sendEmptyMessage(0);
			} else {
				return;
			}
		}
	}

	@Override
	public void sendMsgsForward() {
		if (chattype == 100) {
			return;
		}
		// Each held message goes by type: files forward by url, types 3 and 1 are copied into this
		// chat's folders then forwarded, text and long text forward their content; the list is
		// then dropped so it sends once.
		if (forwardList != null && controller != null) {
			for (ChatContentModel chatModel : forwardList) {
				if (chatModel.getContenttype() == 4) {
					controller.forwardFile(chattype,chatModel.getContenttype(),chatModel.getAttachment(), chatModel.getAttachmentSize(),
							chatModel.getAttachmentName(),chatModel.getAttachmentUrl());
				} else if (chatModel.getContenttype() == 3
						|| chatModel.getContenttype() == 1) {
					if (chatModel.getContenttype() == 3) {
						File file = new File(chatModel.getAttachment());
						value = FileHelper.copyAudioFile(file, voiceSavePath);
					} else if (chatModel.getContenttype() == 1) {
						File file = new File(chatModel.getAttachment());
						value = FileHelper.copyImageFile(file, imageSavePath);
					}
					controller.forwardMessage(chattype,chatModel.getContenttype(),value, chatModel.getAttachmentSize());
				} else if (chatModel.getContenttype() == 0
						|| chatModel.getContenttype() == 7) {
					Log.i("lnLog","多消息转发的文本发送方法执行了==》》》"+chatModel.toString());
					controller.forwardMessage(chattype, chatModel.getContenttype(), chatModel.getContent(), fileSize);
				}
 			}
			forwardList = null;
		}

	}

	@Override
	public boolean getIsOtherNotice() {
		return isOtherNotice;
	}

	@Override
	public void notifyResult(final int type, final String message) {
		// Only type 1 with a message is shown, posted through the static handler and skipped once
		// the screen is closing.
		if (TextUtils.isEmpty(message)) {
			return;
		}
		if (type == 1) {
			if (!isDestroyed() && !isFinishing()) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						com.rennorex.ecloud.utils.T.show(message);
					}
				});
			}
		}
	}

    @Override
    public void onLongClick(String order, int position) {
        // position is a chatListData index and out-of-range positions do nothing; order is the
        // chosen label, matched against string resources.
        if (position < 0 || position > chatListData.size() - 1)
            return;
        final ChatContentModel model = chatListData.get(position);
        //多选
        if (getResources().getString(R.string.dialog_more_item).equals(order)) {
            // Multi-select: stops playback, shows the delete/forward bar with checkboxes, and
            // hides the title button and input bar until back or a finished action restores them.
            isShowBottomMenu = false;
            chatListAdapter.stopVoicePlayWhenVoiceRecorder();
            isShowBottomMenu = true;
            isChatDeletePopupWindow = true;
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
                    // Same as the context menu copy, with videos (type 3) added.
                    if (model.getContenttype() == 1) {
                        LogHelper.test("model.getContenttype() == ConstantModel.MessageType.IMAGE");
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
                        ClipData clip = ClipData.newPlainText("copy-audio", model.getAttachment() + ";" + model.getAttachmentSize());
                        cm.setPrimaryClip(clip);
                    } else {
                        String content = SensitiveWordRegexp.findSensitiveWord(model.getContent());
                        ClipData clip = ClipData.newPlainText("Text", content);
                        cm.setPrimaryClip(clip);
                    }
                } else {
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
            // revokNum rises before the revoke so pending forwards stop; the row is removed with
            // its date header carried forward.
            revokNum++;
            controller.revokeSend(model);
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
            //分享
        } else if (getResources().getString(R.string.share).equals(order)) {
            try {
                System.out.println("getAttachment=========>>>" + model.getAttachment());
                DBLog.writeV10Mesage("share file getAttachment=========>>>" + model.getAttachment());
                // Only messages with a local attachment can be shared; from Android N a content
                // uri with a read grant is used.
                if (model.getAttachment().length() > 0) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    File file = new File(model.getAttachment());
                    Uri uri;
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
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
                ChatDAO.getInstance().deleteMsg(String.valueOf(model.getMsgid()));
                TDPlatformContent.deletePlatformContent(String.valueOf(model.getMsgid()), userid);
            } else {
                controller.deleteChat(model);
            }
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
            // The toast shows before the check; an already collected message is not saved again.
            boolean isExist = controller.isExistCollectMsgId(model.getMsgid(), ECloudApp.getInstance().getLoginInfo().getUserid());
            if (!isExist) {
                controller.saveCollectionChat(model, ECloudApp.getInstance().getLoginInfo().getUserid());
                controller.collectionModNotice(model);
            }
        } else if (getResources().getString(R.string.forwarding).equals(order)) {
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
                // Text-like types (0, 7, 9, 104, 105) that parse as a platform model or platform
                // link are sent as type 0 carrying link JSON; otherwise the raw content goes.
                if (model.getContenttype() == 0
                        || model.getContenttype() == 7
                        || model.getContenttype() == 9
                        || model.getContenttype() == 105
                        || model.getContenttype() == 104) {
                    //如于该消息为分享链接，则有头部为PlatformLinksModel,请进行区分,否则icon将不会加载
                    PlatformModel platformModel = ExpandConfig.fromJson(model.getContent(),
                            PlatformModel.class);
                    if (ValidUtils.isValid(platformModel)) {
                        // The first article supplies url, title, digest and thumbnail; subtype
                        // keeps only sharelink and is blank otherwise.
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
                        if (ValidUtils.isValid(platformModel.getSubtype())
                                && platformModel.getSubtype().equals("sharelink")) {
                            platformLinksModel.setSubtype("sharelink");
                        } else {
                            platformLinksModel.setSubtype("");
                        }
                        String platform_info = gson.toJson(platformLinksModel);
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
            // Cloud save needs an attachment url and a stored token; then a blocking progress
            // dialog shows, positionCash records the row and yunOperator runs in mode 0. Preview
            // below uses mode 1, and notifyCloudSaveSuccess closes the dialog.
            if (TextUtils.isEmpty(model.getAttachmentUrl())) {
                Toast.makeText(this, "该文件已失效!", Toast.LENGTH_SHORT).show();
                return;
            }
            //在保存到云盘的时候判断是否有企业云盘权限，如果没有，则不保存
            String key = app.getResources().getString(R.string.packagename);
            SharedPreferences sharedPreferences = app.getSharedPreferences(key, Context.MODE_PRIVATE);
            String company_token = sharedPreferences.getString("token", "");
            if (TextUtils.isEmpty(company_token)) {
                Toast.makeText(this, "对不起!您没有云盘权限!", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(this, "保存到云盘!", Toast.LENGTH_SHORT).show();
            progressDialog = ProgressDialog.show(this, null,
                    getResources().getString(R.string.uploading), true, false);
            positionCash = position;
            app.setBackName("ChatActivity");
            controller.yunOperator("", 0, model);
        } else if (order.equals(getResources().getString(R.string.dialog_preview))) {
            // 预览
            Toast.makeText(this, "预览!", Toast.LENGTH_SHORT).show();
            progressDialog = ProgressDialog.show(this, null,
                    getResources().getString(R.string.generating_preview), true, false);
            positionCash = position;
            controller.yunOperator("", 1, model);
        } else if (getResources().getString(R.string.voicetotext).equals(order)) {
            String voicePath = model.getAttachment();
            String secretkey = String.valueOf(model.getUserid());
            String voicename = model.getAttachmentName();
            long msgid = model.getMsgid();
        } else if (order.equals(getResources().getString(R.string.scan_qrcode))) {
            String qrcontent = model.getQrcodeContent();
            // The QR content is resolved by the controller.
            controller.getQrResult(qrcontent);

        }
    }

    private void disableForDeleted() {
        // Hides and disables the input bar; cancelDisable restores it.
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
        // Only one audit request runs at a time; a second tap meanwhile is ignored.
        if (isOperating) {
            return;
        }
        this.action = action;
        this.msgId = msgId;
        groupModel = model;
        mViewModel = new GroupAuditModel();
        AuditConfirmationBean auditConfirmationBean = new AuditConfirmationBean();
        // Invite and join beans map onto the same confirmation, join having no inviter (0 and an
        // empty name); the current user fills the admin fields.
        if (groupAssistantBean.getFunctionType() == FunctionModel.INVITE_GROUP) {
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
            auditConfirmationBean.setAdminid(userid);
            auditConfirmationBean.setAdmincode(usercode);
        } else if (groupAssistantBean.getFunctionType() == FunctionModel.JOIN_GROUP) {
            joinGroupBean = (JoinGroupBean) groupAssistantBean;
            auditConfirmationBean.setGroupid(joinGroupBean.getGroupid());
            auditConfirmationBean.setGroupname(joinGroupBean.getGroupname());
            auditConfirmationBean.setType(joinGroupBean.getType());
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
        if (!isOperating) {
            isOperating = true;
            // Both outcomes clear isOperating; a failure does nothing else.
            addDisposable(mViewModel.groupAuditConfirmationReq(auditConfirmationBean)
                    .subscribe(integer -> onConfirmReady(integer), throwable -> onConfirmFailure(throwable)));
        }
    }

    private void onConfirmFailure(Throwable throwable) {
        isOperating = false;
    }

    private void onConfirmReady(Integer status) {
        isOperating = false;
        // Status 0: the chosen action goes into the bean, the bean's JSON into the message, and
        // the message is deleted from storage and from the list, found from the newest end by
        // msgid; joinGroupBean is checked first.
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
            for (int i = size - 1; i >= 0; i--) {
                if (chatListData.get(i).getMsgid() == Long.valueOf(msgId)) {
                    chatListData.remove(i);
                    break;
                }
            }
            albumUpdateHandler.sendEmptyMessage(0);
        }

    }

    /**
     * 长按第4项时发送本地日志文件
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Long press on item 4 sends every existing log file as a type 4 file, at most once per 10
        // seconds: a second press 4 s after the first calls T.show and returns.
        if (position == 4) {
            hiddenBottomMen();
            if (!FileHelper.isSDCardMounted()) {
                displayToastLong("SD卡未准备");
            } else if (FileHelper.getSDFreeSize() < 2) {
                displayToastLong("SD卡空间不足");
            } else {
                if ((System.currentTimeMillis() - send_log_time) < 10000) {//10秒内不能重复发送日志
                    T.show(this, "请勿重复发送");
                    return false;
                }
                send_log_time = System.currentTimeMillis();
                DBLog.writeLoseMesage("ChatActivityonItemLongClick-----getLogFilePaths---");
                ArrayList<String> list = new ArrayList<>();
                FileHelper.getLogFilePaths(usercode, list);
                for (String str : list) {
                    File photo_file = new File(str);
                    if (photo_file.exists()) {
                        // 发送日志文件
                        controller.sendMediaFile(str, (int) photo_file.length(),
                                photo_file.getName(), 4, msgType, receipt, null);
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void notifyCloudSaveSuccess(final String fileName, final long file_id) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // file_id 0 is a failure and anything else success; fileName "3" marks the preview
                // flow, which only closes the dialog on success. A successful save stores the file
                // id on the positionCash message.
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

	private void checkReadStoragePermission() {
		// Only hints on refusal; nothing waits for the answer.
		addDisposable(rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE)
						.subscribe(granted -> {
					if (!granted) {
						com.rennorex.ecloud.utils.T.show(ChatActivity.this,"您需要打开手机存储权限",0);
					}
				})
		);
	}

	/**
	 * Applies controller results to the shared list on the main thread; every setter is called in
	 * onCreate before initChat because handleMessage uses all the fields. Platform chats only take
	 * appends from what 3.
	 */
	public class RefreshViewHandler extends Handler {
		private List<ChatContentModel> listdata;
		private int newcount;
		private ProgressBar loadingBar;
		private PullToRefreshListView listView;
		private ChatRelativeLayout chatBottomLayout;
		private ChatContentAdapter viewAdapter;
		private IMChatController controller;

		public void setController(IMChatController controller) {
			this.controller = controller;
		}

		public void setBottomBar(ChatRelativeLayout bottomLayout) {
			this.chatBottomLayout = bottomLayout;
		}

		public void setListData(List<ChatContentModel> listdata) {
			this.listdata = listdata;
		}

		public void setProgressBar(ProgressBar bar) {
			this.loadingBar = bar;
		}

		public void setListView(PullToRefreshListView listView) {
			this.listView = listView;
		}

		public void setAdapter(ChatContentAdapter adapter) {
			this.viewAdapter = adapter;
		}

		public void setNewCount(int count) {
			this.newcount = count;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			LogHelper.test("RefreshViewHandler----what=" + what);
			// Every message first ends any pull-refresh spinner.
			listView.onRefreshComplete();
			if (plattype == 6) {
				if (what == 3) {
                    List<ChatContentModel> list = (List<ChatContentModel>) msg.obj;
                    if (ValidUtils.isValid(list)) {
                        listdata.addAll(list);
                    }
					viewAdapter.notifyDataSetChanged();
				}
				return;
			}
			// Marks up to three sending messages (flag 1), newest first, as failed (2) in memory
			// and storage: count goes 0, 1, 2 and the return after the third mark stops the scan.
			if(what == 4){
				/**从末尾起把发送中的消息改为失败,最多三条*/
				int length = listdata.size();
				int count = 0;
				for (int i = length-1; i >= 0; i--) {
					ChatContentModel temp = listdata.get(i);
					if(temp.getSendflag() == 1){
						temp.setSendflag(2);
						ChatDAO.getInstance().updateSendStatus(String.valueOf(temp.getId()),2);//修改发送状态为失败
						int indexInList = viewAdapter.getPosition(temp);
						viewAdapter.notifyItemDataChanged(indexInList);
						if(count>1){
							return;
						}
						count++;//用来记录刷新次数
					}
				}
				return;
			}else if(what == 5){
				int length = listdata.size();
				int localmsgid = msg.arg1;// arg1
				int type = msg.arg2;// arg2
				for (int i = length - 1; i >= 0; i--) {
					ChatContentModel temp = listdata.get(i);
					if (temp.getId() == localmsgid) {//找到对应message修改发送状态的显示
						// Results 0 and 9 are kept as flags, any other result, 8 included, becomes
						// failed (2); yhby or receipt messages reset their read tag and take the
						// count from the controller.
						if (type == 0) {
							temp.setSendflag(0);
						} else if (type == 9) {
							temp.setSendflag(9);
						} else if (type == 8) {
							temp.setSendflag(2);
						} else {
							temp.setSendflag(2);
						}
						if (temp.getMsgType() == 1||
								temp.getReceipt() == 1) {
							temp.setYhbyReadTag(0);
							temp.setYhbyCount(this.controller.getYhbyCount(String.valueOf(temp.getMsgid())));
						}
						int indexInList = viewAdapter.getPosition(temp);
						viewAdapter.notifyItemDataChanged(indexInList);
						break;
					}
				}
				return;//方法返回
			}else if (what == 6) {
				int length = listdata.size();
				Bundle data = msg.getData();
				long msgid = data.getLong("msgid");
				String yhbyCount = data.getString("count");
				for (int i = length - 1; i >= 0; i--) {
					ChatContentModel temp = listdata.get(i);
					// A read report sets the count text, the read tag and flag 0, then stores the
					// tag and refreshes the banner through setReceipt.
					if (temp.getMsgid() == msgid) {
						LogHelper.test("   model.setYhbyCount(yhbyCount)----yhbyCount="+yhbyCount);
						temp.setYhbyCount(yhbyCount);
						temp.setYhbyReadTag(1);
						temp.setSendflag(0);
                        setReceipt(temp);
						int indexInList = viewAdapter.getPosition(temp);
						viewAdapter.notifyItemDataChanged(indexInList);
						break;
					}
				}
				return;
			} else if (what == 7) {
				int length = listdata.size();
				long msgid = (Long) msg.obj;
				for (int i = length - 1; i >= 0; i--) {
					ChatContentModel temp = listdata.get(i);
					if (temp.getMsgid() == msgid) {
						temp.setYhbyReadTag(1);
						// Single read: the read time comes from YhbyDAO for this msgid and sender.
						temp.setReadtime(YhbyDAO.getInstance().getYhbyReadTime(String.valueOf(msgid),temp.getUserid()));
                        setReceipt(temp);
						int indexInList = viewAdapter.getPosition(temp);
						viewAdapter.notifyItemDataChanged(indexInList);
						break;
					}
				}
				return;
			}
			List<ChatContentModel> list = (List<ChatContentModel>) msg.obj;
			// Pull-refresh pages are prepended and release isAlready and the controller's refresh
			// state; all other codes append.
			if (what == 1) {// 下拉刷新
				listdata.addAll(0, list);
				isAlready = true;
				controller.resetRefreshStatus();
			} else {
				listdata.addAll(list);
			}
			if (list.size() > 0) {// 更新聊天列表
				listView.setVisibility(View.GONE);
				viewAdapter.notifyDataSetChanged();
				listView.setVisibility(View.VISIBLE);
				loadingBar.setVisibility(View.GONE);
			} else {
				listdata.size();
			}

			if (what == 0) {
				controller.resetRefreshStatus();
				int newMessage = list.size() - newcount;
				// The first load scrolls to the newest message; each load or incoming batch raises
				// newMessageNum, which seetingNewMessageHide shows only when scrolled up.
				if (isFirstComeIn) {
					listView.setSelection(this.listdata.size() - 1);
				}
				newMessageNum++;
				seetingNewMessageHide(newMessageNum + "", listView, listdata);
			} else if (what == 1) {// 下拉刷新
				if (list.size() == 0) {
					loadingBar.setVisibility(View.GONE);
				} else {
					// Keeps the old top message in place: with 20 older rows prepended, row 21
					// (row 0 not being a message) is set 90 pixels below the top.
					listView.setSelectionFromTop(list.size() + 1, 90);
				}
			} else if (what == 2) {
				// 接收新消息,显示是否翻页，与新消息的条数
				newMessageNum++;
				seetingNewMessageHide(newMessageNum + "", listView, listdata);

			} else if (what == 3) {
				LogHelper
						.test("ChatActivitychatListData.size()=" + listdata.size());
				listView.setSelection(this.listdata.size() - 1);
			} else if(what == 20){
				LogHelper.test("ChatActivity----what == 20----");
				chatListView.setSelection(chatListView.getBottom());
			}
			// A last message of type 100 triggers a new availability check; every list code ends
			// by recomputing the banner.
			if (listdata.size() > 0
					&& (listdata.get(listdata.size()-1)
							.getContenttype() == 100)) {
				checkIsChatAvailable();
			}
			albumUpdateHandler.sendEmptyMessage(222);
		}
	}

	public void setReceipt(final ChatContentModel chat) {
		// Stores the yhby tag and recomputes the banner 50 ms later.
		controller.updateYhbySendTag(String.valueOf(chat.getMsgid()));
        albumUpdateHandler.sendEmptyMessageDelayed(222,50);
	}

	private int getToOtherCount() {
		// Counts unread mentions at and above the top visible row, walking up to index 0: '@' plus
		// the user's name counts in any direction, the all-members text only on incoming messages,
		// both only with readflag 0 and msgType not 50. firstToOtherNoRead keeps the largest index
		// found, the closest to the view.
		int toOtherCount = 0;
		if (chatListData.size() == 0
				|| chatListView.getFirstVisiblePosition()==-1
				|| chatListView.getLastVisiblePosition()==-1) {
			return toOtherCount;
		}
		for (int i = chatListView.getFirstVisiblePosition()-1; i >=0 ; i--) {
			if (i < chatListData.size()) {
				if ((chatListData.get(i).getContent()
						.contains("@" + app.getLoginInfo().getUsername()) ||
						chatListData.get(i).getContent()
								.contains(getResources().getString(R.string.to_other_all)) &&
								chatListData.get(i).getFromToFlag() == 1) &&
						chatListData.get(i).getReadflag() == 0 &&
						chatListData.get(i).getMsgType() != 50) {//@我或@所有人
					toOtherCount++;
					if(firstToOtherNoRead == -1 || firstToOtherNoRead < i){
						firstToOtherNoRead = i;
					}
				}
			}
		}
		return toOtherCount;
	}

	private int getReceiptCount() {
		// Same walk for incoming receipt messages not yet acknowledged (yhby tag not 1, msgType
		// not 50); firstNoReceipt keeps the largest index found.
		int receiptCount = 0;
		if (chatListData.size() == 0
				|| chatListView.getFirstVisiblePosition()==-1
				|| chatListView.getLastVisiblePosition()==-1) {
			return receiptCount;
		}
		for (int i = chatListView.getFirstVisiblePosition()-1; i >=0; i--) {
			if (i < chatListData.size()) {
				if (chatListData.get(i).getReceipt() == 1
						&& chatListData.get(i).getYhbyReadTag() != 1
						&& chatListData.get(i).getFromToFlag() == 1
						&& chatListData.get(i).getMsgType() != 50) {
					receiptCount++;
					if(firstNoReceipt==-1||firstNoReceipt<i){
						firstNoReceipt = i;
					}
				}
			}
		}
		return receiptCount;
	}

	private void showReceiptContentView() {
		// The receipt bar shows while any receipt message waits above and jumps to the later of
		// the two pointers: firstNoReceipt 12 with no mention pointer (-1) sets jumpPointer 12 and
		// shows the receipt icon.
		if(getReceiptCount()!=0){
			if (!ll_receipt_content_view.isShown()) {//接收反馈view
				ll_receipt_content_view.setVisibility(View.VISIBLE);
			}
			//当一条通知消息既需要反馈，有是@的，就显示反馈消息
			if ((firstNoReceipt > firstToOtherNoRead &&
					firstNoReceipt != -1)||(firstToOtherNoRead==-1&&firstNoReceipt!=-1)) {
				jumpPointer = firstNoReceipt;
				showYhbyContent(jumpPointer, 1);
			} else if ((firstNoReceipt < firstToOtherNoRead
					&& firstToOtherNoRead != -1)||(firstToOtherNoRead!=-1&&firstNoReceipt==-1)) {
				jumpPointer = firstToOtherNoRead;
				showYhbyContent(firstNoReceipt, 6);
			}
		}else{
			if (ll_receipt_content_view.isShown()) {//接收反馈view
				ll_receipt_content_view.setVisibility(View.GONE);
			}
		}
		if (unReadCount != 0) {
			// The chip targets the first unread: 40 messages and 10 unread give 30, clamped at 0.
			// It slides in when that row is above the first visible one and slides out, clearing
			// unReadCount, once it is not.
			jumpUnreadPointer = chatListData.size() - unReadCount;
			if(jumpUnreadPointer<0){
				jumpUnreadPointer = 0;
			}
			// 显示最新消息
			if (chatListView.getFirstVisiblePosition()!=-1
					&&chatListView.getFirstVisiblePosition()>jumpUnreadPointer) {
				if (!messageNewCount.isShown()) {
					messageNewCount.startAnimation(scale);
					messageNewCount.setText(unReadCount
							+ getResources().getString(R.string.new_message_count));
					messageNewCount.setVisibility(View.VISIBLE);
				}
			} else {
				if (messageNewCount.isShown()) {
					messageNewCount.startAnimation(scalegone);
					messageNewCount.setVisibility(View.GONE);
					unReadCount = 0;
				}
			}
		} else {
			if (messageNewCount.isShown()) {
				messageNewCount.startAnimation(scalegone);
				messageNewCount.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 在反馈提示条中显示指定消息的发送人与内容摘要
	 */
	private void showYhbyContent(int position, int type) {
		try {
			// The sender name falls back from the message to the app's cache; if still missing, a
			// user info request is posted 100 ms later, the cache is read again at once, and the
			// unknown label is the last resort.
			String username = chatListData.get(position).getUsername();
			if (!ValidUtils.isValid(username) || getResources().getString(R.string.unkown_user).equals(username)) {
				username = ECloudApp.i().getSunacUsername(
						chatListData.get(position).getUserid());
				final int userid = chatListData.get(position).getUserid();
				if (!ValidUtils.isValid(username)) {
					controller.getUserInfoHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							UserInfoRequest.getUserInfo(String.valueOf(userid));
						}
					}, 100);
					username = ECloudApp.i().getSunacUsername(
							userid);
					if (!ValidUtils.isValid(username)) {
						username = getResources().getString(R.string.unkown_user);
					}
				}
			}
			String content = null;
			// Summary by type: text with emoticons and sensitive words filtered, fixed labels for
			// image, voice and long text, and a file label for every other type.
			switch (chatListData.get(position).getContenttype()) {
				case 0:// 文本
					content = chatListData.get(position).getContent();
					content = EmoticonRegexp.findNotifictionEmoticon(content);
					content = SensitiveWordRegexp.findSensitiveWord(content);
					break;
				case 1:// 图片
					content = getResources().getString(R.string.picture_mark);
					break;
				case 2:// 语音
					content = getResources().getString(R.string.voice_mark);
					break;
				case 7:// 长文本
					content = getResources().getString(R.string.long_text_mark);
					break;
				default:
					content = getResources().getString(R.string.file_mark);
					break;
			}
			// type 1 shows the receipt icon; type 3 shows a fixed new-message text instead of name
			// and summary.
			if (type != 1) {
				iv_receipt_image.setVisibility(View.GONE);
			} else {
				iv_receipt_image.setVisibility(View.VISIBLE);
			}
			if (3 == type) {
				receiptNumberView.setText(getResources().getString(
						R.string.new_message_conut));
			} else {
				receiptNumberView.setText(Html.fromHtml("<font color ="
						+ "#4A90E2" + ">" + username + "<br>" + "</font>"
						+ content));
			}
		} catch (Exception e) {
			// A bad position, such as -1, is caught and logged.
			e.printStackTrace();
		}
	}

	private void sendRedPacket() {
		// Groups (1, 2) pass their member count, single chats (0) send directly, and other chat
		// types call T.show instead.
		switch (chattype) {
			case 1://普通群
			case 2:
				//群id、群成员数量
				int count = controller.getMemberCount(chatid);
				RedPacketConfig.sendGroupRedPacket(this, this.chatid,  count, mRedPacketSendCallback);
				break;
			case 0://单聊
				RedPacketConfig.sendSingleRedPacket(this, this.chatid, mRedPacketSendCallback);
				break;
			default:
				com.rennorex.ecloud.utils.T.show("该聊天类型暂不支持发红包哦");
				break;
		}
	}

	private void initEvent() {
		// 首次布局完成且未触摸时，延时滚动到底部
		chatListView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
			// The scrolls to the bottom at 600 ms and 2 s are scheduled only while loadChatTime is
			// -1 and no earlier layout pass set isTouch.
			if (!isTouch && loadChatTime == -1) {
				refreshViewHandler.sendEmptyMessageDelayed(20, 600);
				refreshViewHandler.sendEmptyMessageDelayed(20, 2000);
				isTouch = true;
			}
		});
	}

	private void refreshChatMember() {
		// update_type 12 or 14: group kind 2 asks for a member refresh and kind 1 for chat info;
		// update_type 11 makes the same requests only when fewer than 3 members are stored.
		update_type = ChatDAO.getInstance().getChatUpdateType(chatid, userid);
		if (update_type == 12
				|| update_type == 14) {
			if (chattype == 2) {
				Bus.post("chat_refresh_fgroup", chatid);
			} else if (chattype == 1) {
				Bus.post("chat_get_info", chatid);
			}
		} else if (update_type == 11) {
			if (chattype == 2) {// 群组成员数小于3时，请求接口刷新群成员
				int count = 0;
				count = ChatDAO.getInstance().getFGroupMemberCount(chatid);
				if (update_type == 11 && count < 3) {// 当前群成员小于3人,查询群成员详情
					Bus.post("chat_refresh_fgroup", chatid);
				}
			} else if (chattype == 1) {
				int count = 0;
				count = ChatDAO.getInstance().getChatMemberCount(chatid);
				if (update_type == 11 && count < 3) {
					Bus.post("chat_get_info", chatid);
				}
			}
		}
	}

	private void queryPlatMenu() {//查询公众号菜单
		// Builds the platform menu bar once; entries with state 0 become equal-width items with
		// weight 1.
		layout_custommenu = (LinearLayout) findViewById(R.id.layout_custommenu);


		// The one-slot array lets the callbacks dispose their own subscription; it is null-checked
		// because a callback that runs before subscribe returns finds it unset.
		final Disposable[] disposables = new Disposable[1];
		disposables[0] = Net.enqueue(RequestFactory.queryPlatMenu(Integer.valueOf(chatid)),
				MenuModel.class)
				.subscribe(menuModel -> {

					if (menuModel != null && menuModel.getFathermenu() != null) {
						tempMenuSubModels = new ArrayList<MenuSubModel>();
						menuSubModels = menuModel.getFathermenu();
						for (MenuSubModel menuSubModel : menuSubModels) {
							if (menuSubModel.getState() == 0) {//只显示state为0的菜单
								tempMenuSubModels.add(menuSubModel);
							}
						}
						LogHelper.test("获取公众号菜单成功：menuSubModels========>>>" + tempMenuSubModels.size()
								+ ",tempMenuSubModels="
								+ new Gson().toJson(tempMenuSubModels));
						final int menuSubSize = tempMenuSubModels.size();
						if (menuSubSize > 0) {
							layout_custommenu.setVisibility(View.VISIBLE);
						} else {
							layout_custommenu.setVisibility(View.GONE);
						}
						for (int i = 0; i < menuSubSize; i++) {
							final MenuSubModel menuSubModel = tempMenuSubModels.get(i);
							final int position = i;
							final LinearLayout itemLayout = (LinearLayout) (
									(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_custommenu, null);
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
							itemLayout.setLayoutParams(lp);
							TextView tv_custommenu_name = (TextView) itemLayout.findViewById(R.id.tv_custommenu_name);
							tv_custommenu_name.setText(menuSubModel.getName());
							// Entries with children open the sub-menu popup with their position
							// and the menu count; channel 1 opens the trimmed url; other entries
							// route by their decoded keyword when type contains the checked
							// marker, with shopping going to a fixed route. Anything else calls
							// T.show.
							itemLayout.setOnClickListener(view -> {
								if (menuSubModel.getChildmenu() != null && menuSubModel.getChildmenu().size() > 0) {//有子菜单：弹出子菜单
									new MenuSubModelClickListener(ChatActivity.this, menuSubModel, position, menuSubSize).onClick(view);
								} else if (menuSubModel.getChannel() == 1) {//跳转到外链
									String url = menuSubModel.getAction();
									if (ValidUtils.isValid(url)) {
										url = url.trim();
										RouterUtil.router(ChatActivity.this,null,null,url,null);
									} else {
										com.rennorex.ecloud.utils.T.show("无效链接地址");
									}
								} else {//跳转到SDK
									String type = menuSubModel.getType();
									if (ValidUtils.isValid(type)) {
										if (type.contains("NS_ECLOUD")) {
											String keyword = menuSubModel.getKeyword();
											if (ValidUtils.isValid(keyword)) {
												if (keyword.contains("lawyer")) {
													RouterUtil.router(ChatActivity.this,null,new RouterUrlModel(URLDecoder.decode(keyword),null,-1),null,null);
												} else if (keyword.contains("shopping")) {//包含商超
													com.sunacwy.ctd.ARouter.Router.INSTANCE
															.build("/business/business_home_activity")
															.navigation();
												} else {
													keyword = URLDecoder.decode(keyword);
													LogHelper.test("keyword=" + keyword);
													RouterUtil.router(ChatActivity.this,null,null,keyword,null);
												}
											} else {
												com.rennorex.ecloud.utils.T.show("此功能暂未开放");
											}
										} else {
											com.rennorex.ecloud.utils.T.show("此功能暂未开放");
										}
									}
								}
							});
							layout_custommenu.addView(itemLayout);
						}
					}
					if(disposables[0] != null){
						disposables[0].dispose();
					}
				}, e -> {
					try {
						LogHelper.test("获取公众号菜单失败>");
					} catch (Exception e1) {
					}
					// Errors are logged and the subscription disposed; the menu bar stays as it
					// was.
					e.printStackTrace();
					if(disposables[0] != null){
						disposables[0].dispose();
					}
				});
	}
}
