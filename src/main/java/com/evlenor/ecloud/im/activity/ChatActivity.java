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
    private static final int n_facePageSize = 8;

    /**
     * These are blank finals, so every constructor must assign each of them exactly once.
     */
    public final int rela1, rela2;
    private final int CHAT_INFO_MENU;
    public static final int LOCATION = 11;
    private final int UPLOAD_PICTURE;
    private final int TAKE_PICTURE;
    private final int TAKE_CONFIRM;
    private final int PASTE_IMAGE;
    private final int PASTE_VIDEO;
    private final int PASTE_AUDIO;
    private final int REPLY;
    private final int UPLOAD_FILE;
    private final int TAKE_VIDEO;
    private final int CHAT_TEXT;
    private final int CHAT_VOICE;
    private final int COLLECTION;
    private final int CLOUD_FILE_NOTIC;
    private static final int PUBLIC_DETAIL = 35;
    /**
     * Static, so the value is shared across all instances and keeps its last value after the
     * activity is gone.
     */
    public static float clickPostionY = 0;
    /**
     * Static, like clickPostionY, so setting it in one instance is seen by every other instance.
     */
    public static boolean isToOther = false;
    /**
     * Being static, both handlers are shared by every instance and outlive any one activity.
     * Handler() binds to the looper of the thread that first initializes this class, and throws if
     * that thread has no looper.
     */
    private static final Handler handler = new Handler();
    private static final Handler timeHandler = new Handler();
    /**
     * SimpleDateFormat is not thread-safe, so this shared static instance must only be used from
     * one thread at a time.
     */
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
    private ChatContentAdapter chatListAdapter;
    private List<ChatContentModel> chatListData;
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

    private InputHandler inputHandler;
    private boolean isShowSoftInput = false;
    private boolean isChatDeletePopupWindow = false;
    private int chattype;// 对话的类型（群，单聊）
    private String msgContent;
    /**
     * Static and shared across instances. It starts as an empty string, not null.
     */
    public static String subject = "";
    private int unReadCount;
    private int chatModel;

    private boolean isAlready;
    private long send_log_time;
    /**
     * Blank final, so every constructor must assign it exactly once.
     */
    private final Handler UnReadMsgHandler;

    private boolean cancelRecord;
    private long startRecordtime;
    private long endRecordtime;

    private boolean isSentVoice;
    private boolean isShowFace;
    //是否有内容
    private boolean haveText;

    /**
     * Blank final, so every constructor must assign it exactly once.
     */
    private final AdapterView.OnItemClickListener faceGridOnclickListener;
    private String[] buttom_menus_array;
    private boolean isShowBottomMenu = false;
    // 声音和图片保存路径
    private String imageSavePath;
    private String voiceSavePath;
    // 获取到的历史聊天记录类型
    private int msgType;
    private int receipt;
    private Handler longVoiceTimeHandler;
    private boolean isRecording;
    private int contentType;
    private int firstNoReceipt;
    private int firstToOtherNoRead;
    private int jumpPointer;
    private int jumpUnreadPointer;
    private ArrayList<HashMap<String, Object>> batch_files;
    // 聊天记录中是否有草稿
    private boolean hasDraft;
    private int sendTimes;
    private boolean isRobot;
    private int revokNum;
    private int newMessageNum;
    private boolean isFirstComeIn;
    private int positionCash;
    private boolean isOtherNotice;
    private String lightappcontent;
    private long clickDown;
    private long clickUp;
    private boolean isOperating = false;
    private InviteGroupBean inviteGroupBean;
    private JoinGroupBean joinGroupBean;
    private boolean isGroupAssaint;
    private ChatRecordLongVoice recordLongVoice;// 长语音
    private AdapterView.OnItemClickListener onChatViewItemClick;
    private ChatRelativeLayout.OnSizeChangedListener chatBottomLayoutOnSizeChanged;
    // 表情数据list
    private ArrayList<EmoModel> chatemos;
    private int talktime;
    private BroadcastReceiver userStatusBroadCast;
    private BroadcastReceiver sendForwardMsgBroadCast;
    private int longVoiceTimes;
    private Runnable LongVoiceRunnable;
    private View.OnClickListener itemsOnClick;
    private BroadcastReceiver yunCodeBroadCast;
    private RedPacketSendCallback mRedPacketSendCallback;
    private RedPacketPullCallback mRedPacketPullCallback;
    private Handler albumUpdateHandler;
    private Runnable talkRunnable;
    private BroadcastReceiver fileUpdateToCloud;
    private boolean notInChat;
    private int update_type;
    private int loadChatTime;
    private boolean isSyncRefresh;
    private float clickPostionX;
    private Gson gson;
    private RxPermissions rxPermissions;
    private boolean isTouch;

    /**
     * Scrolls the chat list to its newest entry on every message. What 1 also closes the bottom
     * menu, but only if it is showing.
     */
    private class InputHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            // This runs for every msg.what, not only 1. If chatListData is empty, this passes -1.
            chatListView.setSelection(chatListData.size() - 1);
            // Checking isShowBottomMenu keeps hiddenBottomMen() from running when the menu is
            // already hidden.
            if (what == 1 && isShowBottomMenu) {
                hiddenBottomMen();
            }
        }
    }

    /**
     * Any message, whatever its what value, makes the bottom menu visible. Posting through this
     * handler delays the change until the handler's looper gets to it.
     */
    private class MenuHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what and the message payload are ignored here.
            bottom_menu_layout.setVisibility(View.VISIBLE);
        }
    }

    // 内容变化时通知 handler
    private final class WxChatListener extends ContentObserver {
        private Handler handler;

        /**
         * The same handler is given to super and kept here. onChange is then delivered on that
         * handler's looper, and its message goes to that same handler's queue.
         */
        public WxChatListener(Handler handler) {
            super(handler);
            this.handler = handler;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Every change becomes the same empty message with what 1. Repeated changes each queue
            // their own message, so the receiver may see several in a row.
            handler.sendEmptyMessage(1);
        }
    }

}
