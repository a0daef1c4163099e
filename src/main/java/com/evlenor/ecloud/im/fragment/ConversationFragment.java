package com.evlenor.ecloud.im.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.evlenor.ecloud.ChatSettingActivity;
import com.evlenor.ecloud.Const;
import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.UpgradeActivity;
import com.evlenor.ecloud.communication.NetworkUtil;
import com.evlenor.ecloud.component.TouchListView;
import com.evlenor.ecloud.controller.ConversationController;
import com.evlenor.ecloud.controller.ReLoginController;
import com.evlenor.ecloud.ec.activity.PlatformChatActivity;
import com.evlenor.ecloud.ec.activity.PlatformChatListActivity;
import com.evlenor.ecloud.ec.activity.PlatformGroupActivity;
import com.evlenor.ecloud.ec.activity.WaterMarkerUtil;
import com.evlenor.ecloud.ec.model.Platform;
import com.evlenor.ecloud.function.FunctionConfig;
import com.evlenor.ecloud.function.FunctionModel;
import com.evlenor.ecloud.im.activity.BroadcastActivity;
import com.evlenor.ecloud.im.activity.ChatActivity;
import com.evlenor.ecloud.im.activity.ChatSyncConversationsActivity;
import com.evlenor.ecloud.im.activity.OfficeLoginActivity;
import com.evlenor.ecloud.im.activity.PublicListActivity;
import com.evlenor.ecloud.im.activity.YhwyChatActivity;
import com.evlenor.ecloud.im.activity.adapter.ConversationAdapter;
import com.evlenor.ecloud.im.activity.platform.conversation.PlatformConversationActivity;
import com.evlenor.ecloud.im.activity.search.SearchExpandableListViewAdapter;
import com.evlenor.ecloud.im.data.Chat;
import com.evlenor.ecloud.link.LinkManager;
import com.evlenor.ecloud.manager.IMManager;
import com.evlenor.ecloud.model.Broadcast;
import com.evlenor.ecloud.model.ChatModel;
import com.evlenor.ecloud.schedule.activity.ScheduleListActivity;
import com.evlenor.ecloud.service.MessageContentObserver;
import com.evlenor.ecloud.service.ScreenObserver;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.PlatFormDao;
import com.evlenor.ecloud.ui.ConversationScreen;
import com.evlenor.ecloud.ui.Screen;
import com.evlenor.ecloud.utils.AnimationUtil;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.DimensUtil;
import com.evlenor.ecloud.utils.DoubleClick;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.ValidUtils;
import com.evlenor.ecloud.utils.bus.Bus;
import com.google.gson.Gson;
import com.rennorex.ecloud.utils.Utils;
import com.rennorex.ecloud.utils.permission.OnPermissionResultListener;
import com.rennorex.ecloud.utils.permission.PermissionsUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Conversation list screen. Every change to listData goes through LoadChatHandler, which is
 * created on the thread that runs onActivityCreated and so runs on that thread's looper. The
 * handler's message codes are: 1 replaces the list, 2 refreshes it and trims it to 100 rows, 3
 * updates one chat's unread count, 4 reloads after a delete, 5 clears the list, 6 updates a group
 * title, 7 reloads after leaving a group, 8 pins or unpins a row, 9 updates the broadcast row, 10
 * means no network and does nothing, and 11 sets the unread badge.
 */
@SuppressWarnings("deprecation")
public class ConversationFragment extends BaseFragment implements ConversationScreen, AdapterView.OnItemClickListener,
        TouchListView.TouchEventListener, ConversationAdapter.chatItemSelectListener,
        AdapterView.OnItemLongClickListener, Screen, View.OnLayoutChangeListener {

    /**
     * Context menu item ids. All of them are added under menu group 1, and onContextItemSelected
     * handles only that group.
     */
    private static final int REMOVE_CHAT = 0;
    private static final int ADD_CONTACT = 2;
    private static final int AUTO_READ = 3;
    private static final int ADD_GROUP = 4;
    public static final String EXTRA_RESULT = "intent.extra.RESULT";
    private View view;
    private ConversationController controller;
    private ConversationAdapter contactListAdapter;
    private TouchListView lvConversation;
    private LinearLayout ll_notice;
    private RelativeLayout computerLoginLayout;
    private ImageView iv_notice_cancel;
    /**
     * Rows backing contactListAdapter. The list view has a header row, so list position p maps to
     * listData index p - 1 in the click handlers.
     */
    private List<ChatModel> listData = new ArrayList<>();
    /**
     * Holds the checked state across reloads. When message 1 arrives, the checked flags stored
     * here are applied again to the new rows by chat id.
     */
    private List<ChatModel> cashListData = new ArrayList<ChatModel>();
    private String searchParam = "";
    private LoadChatHandler loadChatHandler;
    private View im_header;
    private ListenerChatRead listenerChat;
    private ChatChangeListener chatChangeListener;
    private ScreenObserver mScreenObserver;
    private TextView notifytitle;
    private RelativeLayout netwarnlayout;
    private Button loginButton;
    private TextView computerStatusTv;
    /**
     * The key is the JSON of the id list that was pulled, and the value is the pull time in epoch
     * seconds. It is used to throttle status pulls.
     */
    private Map<String, Integer> pullStatusMap = new HashMap<String, Integer>();
    /**
     * Set to 0 by a grouptype 7 row and to 1 by the db bar. The value -1 means neither has
     * happened yet.
     */
    private int openType = -1;
    private RelativeLayout rl_search;
    private TextView tv_db_unread, tv_db_time;
    private SimpleAdapter listAdapter;
    private ListView foldListView;
    private ArrayList<Map<String, Object>> foldData;
    private View listLayout;
    private ViewGroup contentView;

    private PopupWindow foldmenu;
    private ArrayList<ChatModel> platsData = new ArrayList<ChatModel>();

    // a layout growth larger than this is taken as the soft keyboard closing
    private int keyHeight = 0;

    private int delKeyEventCount = 0;

    /**
     * Millisecond time of the last bus refresh that was accepted. A value of 0 means no refresh
     * has been accepted yet.
     */
    private long refresh_conversation_time = 0L;

    private String TAG = ConversationFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userid = ECloudApp.i().getLoginInfo().getUserid();
        usercode = ECloudApp.i().getLoginInfo().getUsercode();
        // The login info can hold userid 0 while the usercode is valid. In that case the id is
        // looked up from the usercode.
        if (userid == 0 && ValidUtils.isValid(usercode)) {
            userid = ECloudApp.i().getCurrentUserid(usercode);
        }
        LogHelper.test(TAG + "----onCreate--userid=" + userid + ",usercode=" + usercode);
        // Created here and destroyed in onDestroy. The reconnect button uses it through login_app.
        reloginController = new ReLoginController(context);
        reloginController.initialize(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.im_conversation_main, container, false);
        contentView = view.findViewById(R.id.content_rl);
        // This draws the watermark over the content. onResume updates it again each time the
        // screen returns.
        WaterMarkerUtil.init(getActivity(), contentView);

        int screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        // This is the threshold onLayoutChange uses. For example, a 1920 px tall display gives
        // keyHeight 640.
        keyHeight = screenHeight / 3;

        LogHelper.test(TAG + "----onCreateView--userid=" + userid + ",usercode=" + usercode);
        return view;
    }

    private List<String> searchFatherList = new ArrayList<>();
    private ExpandableListView listView_search;
    private SearchExpandableListViewAdapter expandableListViewAdapter;
    private ArrayList<ArrayList<ArrayList<ChatModel>>> searchChildList = new ArrayList<>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The userid is read again from the current usercode. This overrides the value set in
        // onCreate before any view or controller uses it.
        userid = ECloudApp.i().getCurrentUserid(ECloudApp.i().getLoginInfo().getUsercode());
        initHeaderView();
        initSearchView();
        try {
            String username = ChatDAO.getInstance().getUsername(userid);
            LogHelper.test("ConversationFragment username:" + username);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        LogHelper.test(TAG + "----onActivityCreated--userid=" + userid + ",usercode=" + usercode);
        // The controller must exist before initContactListView, because the adapter receives it.
        // initContactListView also creates loadChatHandler, which showNetWarn and the observers
        // below depend on.
        controller = new ConversationController(context, this);
        initContactListView();
        controller.initialize(userid, usercode);

        showNetWarn();
        showOverloadWarn();

        // Connection and computer-login actions. This receiver is unregistered in onDestroy.
        IntentFilter intentfilter = new IntentFilter("com.evlenor.ecloud.im.online");
        intentfilter.addAction("com.evlenor.ecloud.im.disconnect");
        intentfilter.addAction("com.evlenor.ecloud.im.reconnect");
        intentfilter.addAction("com.evlenor.ecloud.im.connect");
        intentfilter.addAction("com.evlenor.ecloud.im.upgrader");

        intentfilter.addAction("com.evlenor.ecloud.im.computer.disconnect");
        intentfilter.addAction("com.evlenor.ecloud.im.computer.online");

        context.registerReceiver(userStatusBroadCast, intentfilter);

        IntentFilter refreshFilter = new IntentFilter("com.evlenor.ecloud.im.home.refresh");
        refreshFilter.addAction("com.evlenor.ecloud.im.home.refresh");
        getContext().registerReceiver(refreshBroadCast, refreshFilter);
        // From API 16, ContentObserver.onChange(boolean, Uri) delivers the changed URI, which both
        // listeners parse. On older releases the app's own message resolver delivers it instead.
        if (Build.VERSION.SDK_INT >= 16) {
            listenerChat = new ListenerChatRead(loadChatHandler);
            context.getContentResolver().registerContentObserver(Chat.CONTENT_URI, true, listenerChat);
        } else {
            chatChangeListener = new ChatChangeListener(loadChatHandler);
            app.getMessageContentResolver().registerContentObserver(Chat.CONTENT_URI, chatChangeListener);
        }
        // The per-user background file is stored under the key "<userid>chat_bg". An empty string
        // is the default when none is stored.
        String customChatBGFile = app.getSharedPreferences(app.getResources().getString(R.string.packagename), Activity.MODE_PRIVATE).getString(app.getLoginInfo().getUserid() + "chat_bg", "");
        ChatSettingActivity.setChatBackground(customChatBGFile);
        app.getConfigInfo().setBackground(customChatBGFile);

        mScreenObserver = new ScreenObserver(ECloudApp.i());
        mScreenObserver.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {

            @Override
            public void onScreenOn() {
                // the first screen-on after start does not trigger a time check
                if (ECloudApp.i().bFirstChechTime) {
                    ECloudApp.i().bFirstChechTime = false;
                    return;
                }
                if (ValidUtils.isValid(controller)) {
                    controller.checkTime();
                }
            }

            @Override
            public void onScreenOff() {
                ECloudApp app = ECloudApp.i();
                // The status thread is paused while the screen is off. It is never resumed from
                // here.
                if (app.GetStatusThread() != null) {
                    app.GetStatusThread().Pause();
                }
            }
        });
        // While the organisation data is still downloading, the bus subscriptions and the first
        // loadData are skipped.
        if (ECloudApp.i().isLoginAndWait) {
            int dbcopyStep = app.dbcopyStep;
            return;
        }

        // The subscription is bound to the host activity and removed by Bus.unregister in
        // onDestroy.
        Bus.register(getActivity(), "conversation_data_notify", String.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(__ -> {

                    // refresh at most once per second
                    if (refresh_conversation_time == 0) {

                        refresh_conversation_time = System.currentTimeMillis();

                    } else {

                        // Example: events at 0, 400 and 1200 ms. The first and third are accepted
                        // and the second is dropped. Each accepted event refreshes the list 1 s
                        // later.
                        if ((System.currentTimeMillis() - refresh_conversation_time) < 1000) {
                            return;
                        }

                        refresh_conversation_time = System.currentTimeMillis();
                    }
                    // The task runs on loadChatHandler. It holds a strong reference to this
                    // fragment until it runs.
                    loadChatHandler.postDelayed(new RefreshConversationTask(this), 1000);
                });


        Bus.register(getActivity(), "chat_notice_status_notify", String.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(__ -> {

                    LogHelper.test("bus--刷新通知状态");
                    refreshNoticeStatus();
                });


        controller.loadData(searchParam);
    }

    private void initDBView() {
        rl_db = (RelativeLayout) view.findViewById(R.id.db_rl);
        tv_db_unread = (TextView) view.findViewById(R.id.db_unread_tv);
        tv_db_time = (TextView) view.findViewById(R.id.db_time_tv);
        rl_db.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openType = 1;
                // The network check returns the string "none" when there is no network. Message 10
                // is ignored by the handler.
                if (!NetworkUtil.isNetworkAvailable().equals("none")) {
                    getToken();
                } else {
                    loadChatHandler.sendEmptyMessage(10);
                }
            }
        });
    }

    private static final int REQUEST_HMS_RESOLVE_ERROR = 1000;

    private void getToken() {
    }

    private void getTokenAsyn() {
    }

    @Override
    public void onResume() {
        super.onResume();
        showNetWarn();
        showOverloadWarn();
        // Only the user's own status is requested on each resume, with no throttle.
        pullMineStatus();

        // The list is not loaded while the organisation data is still downloading. Otherwise it
        // reloads with the current search text.
        if (!ECloudApp.i().isLoginAndWait) {
            controller.loadData(searchParam);
        }

        showComputerStatus();
        refreshNoticeStatus();

        // This watches the root view's layout so that a closing soft keyboard can hide the search
        // mask.
        view.addOnLayoutChangeListener(this);
        if (getContext() != null) {
            WaterMarkerUtil.update(getContext(), contentView);
        }
    }

    /**
     * Shows the notification hint bar unless it was dismissed or all notification settings are on.
     */
    private void refreshNoticeStatus() {
        // isShowNoticeHint is cleared when the user closes the bar. It lives in the IMManager
        // singleton, so the dismissal outlasts this fragment.
        if (!IMManager.getInstance().isShowNoticeHint) {
            LogHelper.test("刷新通知提示---ll_notice.setVisibility(View.GONE)");
            if (ValidUtils.isValid(ll_notice)) {
                ll_notice.setVisibility(View.GONE);
            }
        } else {
            // The bar stays hidden only while all four notification settings (online, offline,
            // sound, vibrate) are on.
            if (IMManager.getInstance().getOnlineStatus() && IMManager.getInstance().getOfflineStatus() && IMManager.getInstance().getOnlineSoundStatus() && IMManager.getInstance().getOnlineViberateStatus()) {
                LogHelper.test("刷新通知提示---ll_notice.setVisibility(View.GONE)");
                if (ValidUtils.isValid(ll_notice)) {
                    ll_notice.setVisibility(View.GONE);
                }
            } else {
                LogHelper.test("刷新通知提示---ll_notice.setVisibility(View.VISIBLE)");
                if (ValidUtils.isValid(ll_notice)) {
                    ll_notice.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Sets the title button icon from the notification settings.
     */
    private void refreshNoticeSetting() {

        // The "off" icon is used only when both the online and the offline notifications are off.
        if (!IMManager.getInstance().getOfflineStatus() && !IMManager.getInstance().getOnlineStatus()) {
            setTitleRightButtonSrc(R.drawable.im_notice_off);
        } else {
            setTitleRightButtonSrc(R.drawable.im_notice_on);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The controller is set to null so that the ValidUtils checks in refresh and the screen-on
        // callback skip it after destruction.
        if (controller != null) {
            controller.destroy();
            controller = null;
        }
        if (ValidUtils.isValid(listData)) {
            listData.clear();
        }

        contactListAdapter.notifyDataSetChanged();
        contactListAdapter.onDestroy();
        reloginController.destroy();
        context.unregisterReceiver(userStatusBroadCast);
        context.unregisterReceiver(refreshBroadCast);
        mScreenObserver.stopScreenStateUpdate();
        if (Build.VERSION.SDK_INT >= 16) {
            context.getContentResolver().unregisterContentObserver(listenerChat);
        } else {
            ECloudApp.i().getMessageContentResolver().unregisterContentObserver(Chat.CONTENT_URI);
        }
        if (ECloudApp.i().GetStatusThread() != null) {
            ECloudApp.i().GetStatusThread().Pause();
        }
        // Both this fragment's userid and the shared login info userid are set to 0.
        userid = 0;
        ECloudApp.i().getLoginInfo().setUserid(0);
        Bus.unregister(getActivity(), "conversation_data_notify");
        Bus.unregister(getActivity(), "chat_notice_status_notify");

        DBLog.writeLoseMesage(TAG + "----onDestroy --userid=" + userid);
        LogHelper.test(TAG + "----onDestroy --userid=" + userid);
    }

    private void initHeaderView() {
        initHeader(view);
        im_header = view.findViewById(R.id.im_header);
        // The default background proxy and its bitmap may both be absent. In that case the title
        // bar keeps its own background.
        if (ValidUtils.isValid(LinkManager.getDefaultBgProxy())) {
            BitmapDrawable defaultBgBD = LinkManager.getDefaultBgProxy().getDefaultChatTitleBg(getActivity());
            if (ValidUtils.isValid(defaultBgBD)) {
                title_bar_rl.setBackground(defaultBgBD);
            }
        }
        setTopTitle(getResources().getString(R.string.main_lable_conversation_message));
        hiddenBackButton();
        refreshNoticeStatus();
        hiddenHintText();
        setTitleRightButtonSrc(R.drawable.toolbar_function);
        hiddenFunctionText();
        lvConversation = (TouchListView) view.findViewById(R.id.lv_conversation);
        ll_notice = (LinearLayout) view.findViewById(R.id.ll_notice);
        iv_notice_cancel = (ImageView) view.findViewById(R.id.iv_notice_cancel);

        // The header holds the network warning and the computer-login bar. Adding it shifts every
        // adapter position by one.
        listHeadView = View.inflate(getActivity(), R.layout.item_conversation_top, null);
        netwarnlayout = (RelativeLayout) listHeadView.findViewById(R.id.net_warn_layout);
        notifytitle = (TextView) listHeadView.findViewById(R.id.notify_title);
        loginButton = (Button) listHeadView.findViewById(R.id.button_login);
        computerStatusTv = (TextView) listHeadView.findViewById(R.id.computer_status_tv);
        computerLoginLayout = (RelativeLayout) listHeadView.findViewById(R.id.computer_login_rl);
        lvConversation.addHeaderView(listHeadView);

        iv_notice_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This dismisses the hint for the rest of the process, not just for this fragment.
                IMManager.getInstance().isShowNoticeHint = false;
                refreshNoticeStatus();
            }
        });
        lvConversation.setOnItemClickListener(this);
        lvConversation.setOnItemLongClickListener(this);
        lvConversation.setTouchEventListener(this);
        computerLoginLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ECloudApp.i(), OfficeLoginActivity.class);
                // The office login screen is opened with logStatusType 1.
                intent.putExtra("logStatusType", 1);
                startActivity(intent);
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                login_app(view);
            }
        });

    }

    private ImageView ivSearchMask;

    private void initSearchView() {
        search_layout = (LinearLayout) view.findViewById(R.id.search_layout);
        rl_search = (RelativeLayout) view.findViewById(R.id.rl_search);
        searchText = (EditText) view.findViewById(R.id.et_search);
        tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_nodata = (TextView) view.findViewById(R.id.tv_nodata);
        ll_search = (LinearLayout) view.findViewById(R.id.ll_search);
        search_icon = (ImageView) view.findViewById(R.id.search_icon);
        clearButton = (ImageView) view.findViewById(R.id.iv_clear_input);
        ivSearchMask = view.findViewById(R.id.ivSearchMask);
        // The mask starts hidden. showSearchMask and hiddenSearchMask have empty bodies, so the
        // mask is shown or hidden only through direct setVisibility calls.
        ivSearchMask.setVisibility(View.GONE);
        initSearchListView();

        ll_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                showSearchView();
                showSearchMask();

            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Cancel closes the search, empties the query and reloads the full list. It also
                // swaps the search results view back for the conversation list.
                hideSearchView();
                hiddenSearchMask();
                searchText.setText("");
                searchParam = "";
                controller.loadData(searchParam);
                listView_search.setVisibility(View.GONE);
                lvConversation.setVisibility(View.VISIBLE);
            }
        });

        // The touch is consumed so it does not reach the views under the mask.
        ivSearchMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSearchView();
                hiddenSearchMask();
                return true;
            }
        });

        // Returning false lets the EditText still handle the touch for focus and cursor placement.
        searchText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showSearchMask();
                return false;
            }
        });

        searchText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            // Edits are ignored while the organisation data is still downloading.
            @Override
            public void afterTextChanged(Editable arg0) {
                if (ECloudApp.i().isLoginAndWait) {
                    return;
                }
                String searchStr = arg0.toString().trim();
                // Emptied text clears the result groups and the highlight key. searchParam keeps
                // its previous value here.
                if (TextUtils.isEmpty(searchStr)) {
                    clearButton.setVisibility(View.GONE);

                    searchFatherList.clear();
                    searchChildList.clear();
                    expandableListViewAdapter.setKeyParam("");
                    expandableListViewAdapter.notifyDataSetChanged();

                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    ivSearchMask.setVisibility(View.GONE);
                    // The old rows are dropped before the reload. The handler then rebuilds the
                    // search groups because searchParam is not empty.
                    listData.clear();
                    searchParam = searchStr;

                    expandableListViewAdapter.setKeyParam(searchParam);
                    controller.loadData(searchParam);
                }

            }
        });
        searchText.setOnEditorActionListener(new EditText.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (ECloudApp.i().isLoginAndWait) {
                        return true;
                    }
                    String searchStr = v.getText().toString().trim();

                    // An empty query rebuilds the adapter and loadChatHandler over the same
                    // listData instead of reloading.
                    if (TextUtils.isEmpty(searchStr)) {
                        clearButton.setVisibility(View.GONE);

                        initContactListView();
                    } else {
                        clearButton.setVisibility(View.VISIBLE);
                        ivSearchMask.setVisibility(View.GONE);

                        listData.clear();
                        searchParam = searchStr;
                        controller.loadData(searchParam);
                    }

                    return true;
                }
                return false;
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchText.setText("");
                searchParam = "";
                tv_nodata.setVisibility(View.GONE);
                controller.loadData(searchParam);
            }
        });

        searchText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // DEL is consumed (returns true) and the last character is removed by hand. Other
                // keys fall through to the EditText.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    // the key arrives twice (down and up); act only on every other event
                    delKeyEventCount++;
                    // Example: the first DEL event brings the count to 1, which is odd, so a character
                    // is deleted. The second event brings the count to 2 and is skipped.
                    if (delKeyEventCount % 2 != 0) {
                        String s = searchText.getText().toString();
                        if (!TextUtils.isEmpty(s)) {
                            // This drops one trailing character and moves the cursor to the end of
                            // the text.
                            searchText.setText(s.substring(0, s.length() - 1) + "");
                            searchText.setSelection(searchText.getText().length());
                        }
                        // Deleting the last character resets the search and reloads the full list.
                        if (TextUtils.isEmpty(searchText.getText().toString())) {

                            searchText.setText("");
                            searchParam = "";
                            showSearchMask();
                            controller.loadData(searchParam);
                        }
                    }

                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    private RelativeLayout rl_db;
    private boolean isSyncMsgFirst = true;

    private void initContactListView() {
        // The adapter shares listData by reference. Handler edits appear once notifyDataSetChanged
        // runs.
        contactListAdapter = new ConversationAdapter(context, listData, controller, userid);
        lvConversation.setAdapter(contactListAdapter);

        contactListAdapter.setItemSelectListener(this);
        // A new handler is made on each call. Listeners created earlier keep the handler they were
        // given.
        loadChatHandler = new LoadChatHandler();
    }

    private void initSearchListView() {
        listView_search = (ExpandableListView) view.findViewById(R.id.listView_search);
        listView_search.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                // Group clicks are consumed so groups cannot collapse. The handler expands every
                // group after each search.
                return true;
            }
        });
        listView_search.setGroupIndicator(null);
        expandableListViewAdapter = new SearchExpandableListViewAdapter(context, searchFatherList, searchChildList, searchParam);
        listView_search.setAdapter(expandableListViewAdapter);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        if (info != null) {
            // info.position is used directly as the listData index, with no header offset.
            ChatModel chatModel = listData.get(info.position);
            menu.add(1, REMOVE_CHAT, 0, getString(R.string.chat_remove_lable));
            menu.add(1, AUTO_READ, 0, getString(R.string.chat_auto_read_lable));
            // Chat types 0 and 7 offer "add contact". Type 1 with grouptype 3 offers "add group".
            if (chatModel.getChattype() == 0 || chatModel.getChattype() == 7) {
                menu.add(1, ADD_CONTACT, 0, getString(R.string.add_contact_lable));
            } else if (chatModel.getChattype() == 1 && chatModel.getGrouptype() == 3) {
                menu.add(1, ADD_GROUP, 0, getString(R.string.add_group_lable));
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == 1) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            ChatModel chatModel = listData.get(info.position);
            switch (item.getItemId()) {
                case REMOVE_CHAT:
                    controller.removeChat(chatModel);
                    // The row is removed locally first so it disappears before the reload
                    // finishes.
                    listData.remove(chatModel);
                    controller.loadData(searchParam);
                    break;

                case ADD_CONTACT:
                    // For chat type 7 the contact to add is the creator id, not the chat id.
                    if (chatModel.getChattype() == 7) {
                        controller.addContact(String.valueOf(chatModel.getCreatorid()));
                    } else {
                        controller.addContact(chatModel.getChatid());
                    }
                    break;
                case AUTO_READ:
                    // This asks for confirmation and then marks every chat in listData as read.
                    updateUnReadChat(listData);

                    break;
                case ADD_GROUP:
                    controller.addGroup(chatModel.getChatid(), chatModel.getSubject());
                default:
            }
        }
        return super.onContextItemSelected(item);
    }

    private void updateUnReadChat(final List<ChatModel> listData) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.hint));
        builder.setMessage(context.getResources().getString(R.string.markAllReaded));

        builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The controller receives the whole list captured when the dialog was built.
                controller.updateMessageRead(listData);
                contactListAdapter.notifyDataSetChanged();
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), null);
        builder.show();
    }

    @Override
    protected void call() {
        showCall();
    }

    private void showCall() {
        // The function button toggles the popup: a second tap dismisses it.
        if (foldmenu != null && foldmenu.isShowing()) {
            foldmenu.dismiss();
        } else {
            // The item order here must match the switch in onItemClick: 0 scan, 1 new chat, 2
            // sync.
            foldData = new ArrayList<Map<String, Object>>();

            Map<String, Object> map = new HashMap<String, Object>();

            map = new HashMap<String, Object>();
            map.put("itemImage", R.drawable.conversation_scan_qr_code_icon);
            map.put("itemText", getResources().getString(R.string.scan));
            foldData.add(map);

            map = new HashMap<String, Object>();
            map.put("itemImage", R.drawable.conversation_group_chat_icon);
            map.put("itemText", getResources().getString(R.string.new_chat));
            foldData.add(map);

            map = new HashMap<String, Object>();
            map.put("itemImage", R.drawable.conversation_sync_icon);
            map.put("itemText", getResources().getString(R.string.sync_chat));
            foldData.add(map);

            LayoutInflater inflater = LayoutInflater.from(context);
            listLayout = inflater.inflate(R.layout.pop_menulist2, null);
            foldListView = (ListView) listLayout.findViewById(R.id.pmenulist);

            listAdapter = new SimpleAdapter(context, foldData, R.layout.fold_menuitem,
                    new String[]{
                            "itemImage", "itemText"
                    }, new int[]{
                    R.id.itemimage, R.id.itemtext
            });
            foldListView.setAdapter(listAdapter);
            foldListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    // the organisation data is still being downloaded
                    if (app.isLoginAndWait) {
                        Toast.makeText(context, getString(R.string.wait_download_org), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    switch (position) {
                        case 0: {

                            // The QR scanner opens only after the camera permission is granted.
                            // Any other result shows a toast.
                            PermissionsUtil.requestPermissions(ConversationFragment.this.getActivity(), new OnPermissionResultListener() {
                                @Override
                                public void onRequestPermissionsResult(String[] permissions, String[] grantResults) {
                                    Toast.makeText(getContext(), "您需要打开摄像头权限", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onAllGranted() {

                                    IMManager.getInstance().openQrScan(getActivity());
                                }
                            }, Manifest.permission.CAMERA);

                            break;
                        }
                        case 1: {

                            // Starting a chat requires IM rights. The contact book gets the group
                            // member limit and a list holding only the current user's id.
                            if(IMManager.getInstance().isHasIM()){
                                LinkManager.getUserProxy().toContactBook(getActivity(), ECloudApp.i().getConfigInfo().getGroupMaxMemberNum(), false, new ArrayList<Integer>(Collections.singletonList(ECloudApp.i().getLoginInfo().getUserid())));
                            }else{
                                Toast.makeText(getContext(),"您没有发起会话的权限", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        }
                        case 2: {
                            ChatSyncConversationsActivity.lanuch(getActivity());
                            break;
                        }
                    }

                    if (foldmenu != null && foldmenu.isShowing()) {
                        foldmenu.dismiss();
                    }
                }
            });

            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            final int width = DimensUtil.dip2px(180);
            // The popup is 180 dp wide. A height of -2 is ViewGroup.LayoutParams.WRAP_CONTENT.
            foldmenu = new PopupWindow(listLayout, width, -2);
            foldmenu.getContentView().measure(0, 0);
            // PopupWindow needs a background drawable for outside touches and back-key dismissal
            // to work.
            ColorDrawable cd = new ColorDrawable();
            foldmenu.setBackgroundDrawable(cd);
            foldmenu.setAnimationStyle(R.style.PopupAnimation);
            foldmenu.update();
            foldmenu.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            foldmenu.setTouchable(true);
            foldmenu.setOutsideTouchable(true);
            foldmenu.setFocusable(true);
            int[] location = new int[2];
            function_button.getLocationInWindow(location);

            WindowManager winMgr = (WindowManager) Utils.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metric = new DisplayMetrics();
            winMgr.getDefaultDisplay().getMetrics(metric);

            // The popup is anchored to the top right, 16 px from the right edge, just below the
            // function button.
            foldmenu.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.TOP | Gravity.RIGHT, 16, location[1] + function_button.getHeight());
            foldmenu.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A touch outside the popup closes it and is consumed.
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        foldmenu.dismiss();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    protected void titleCall() {
        super.titleCall();
        // Tapping the title scrolls back to the first row, which is the header.
        lvConversation.setSelection(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any OK result opens ChatActivity with the returned chattype, chatid and subject.
        // chattype defaults to 0 when missing.
        if (resultCode == Activity.RESULT_OK) {

            int chattype = intent.getIntExtra("chattype", 0);
            String chatid = intent.getStringExtra("chatid");
            String subject = intent.getStringExtra("subject");
            Intent chatIntent = new Intent(context.getApplicationContext(), ChatActivity.class);
            chatIntent.putExtra("subject", subject);
            chatIntent.putExtra("chatid", chatid);
            chatIntent.putExtra("chattype", chattype);
            startActivity(chatIntent);

        } else if (requestCode == REQUEST_HMS_RESOLVE_ERROR) {
            if (resultCode == Activity.RESULT_OK) {
                intent.getIntExtra(EXTRA_RESULT, 0);
            } else {
                LogHelper.test(TAG + "调用解决方案发生错误");
                DBLog.writeLoseMesage("调用解决方案发生错误");
            }
        }
    }

    @Override
    public Object getUiScreen() {
        return context;
    }

    private BroadcastReceiver userStatusBroadCast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // These connection changes redraw the rows and recheck the network warning. A
                // disconnect also rechecks the overload, forbidden and repeat-login warnings.
                if (intent.getAction().equals("com.evlenor.ecloud.im.disconnect") || intent.getAction().equals("com.evlenor.ecloud.im.reconnect") || intent.getAction().equals("com.evlenor.ecloud.im.online")
                        || intent.getAction().equals("com.evlenor.ecloud.im.connect") || intent.getAction().equals("com.evlenor.ecloud.im.upgrader")) {
                    contactListAdapter.notifyDataSetChanged();
                    showNetWarn();
                    if (intent.getAction().equals("com.evlenor.ecloud.im.disconnect")) {
                        DBLog.writeLoseMesage("onReceive() 收到断开广播");
                        LogHelper.test("onReceive() 收到断开广播");
                        showOverloadWarn();
                    }
                } else if (intent.getAction().equals("com.evlenor.ecloud.im.computer.disconnect") || intent.getAction().equals("com.evlenor.ecloud.im.computer.online")) {
                    showComputerStatus();

                    DBLog.writeLoseMesage("ConversationFragment---userStatusBroadCast---: ");
                }
            }

        }
    };

    private BroadcastReceiver refreshBroadCast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equals("com.evlenor.ecloud.im.home.refresh")) {
                    LogHelper.test("刷新首页------refreshBroadCast----ACTION_HOME_REFRESH");
                    refresh();
                }

            }

        }
    };


    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int postion, long arg3) {

        // Fast repeated taps are ignored so the target screen is not opened twice.
        if (DoubleClick.isFastClick()) {
            LogHelper.test(TAG + "onItemClick double click......");
            return;
        }

        // position 0 is the list header
        if (postion == 0) {
            return;
        }
        ChatModel chatModel = listData.get(postion - 1);
        // The branches are checked in order, so a row that matches several conditions goes to the
        // first match. For example, chattype 6 wins over any grouptype.
        if (chatModel.getChattype() == 6) {

            PlatformConversationActivity.launch(getActivity());

        } else if (chatModel.getChattype() == 5) {
            Intent intent = new Intent(context.getApplicationContext(), ScheduleListActivity.class);
            startActivity(intent);
        } else if (chatModel.getGrouptype() == 1) {

            Intent intent = new Intent(context, PlatformGroupActivity.class);
            // This needs a chat id of at least 11 characters. The 10 characters after the first
            // one are passed as the platform id.
            intent.putExtra("pid", chatModel.getChatid().substring(1, 11));
            startActivity(intent);
        } else if (chatModel.getGrouptype() == 0) {

            Intent intent = new Intent(context, PlatformChatListActivity.class);

            startActivity(intent);
        } else if (chatModel.getGrouptype() == 5) {
            // For grouptype 5 the chat id must parse as an int. It is used to look up the platform
            // service.
            Platform platform = PlatFormDao.getInstance().getServivce(Integer.parseInt(chatModel.getChatid()));
            Intent intent = new Intent(context.getApplicationContext(), PlatformChatActivity.class);
            intent.putExtra("pid", platform.getPid());
            intent.putExtra("subject", platform.getTitle());
            intent.putExtra("desc", platform.getDesc());
            intent.putExtra("imagePath", platform.getImgpath());
            startActivity(intent);
        } else if (chatModel.getChattype() == 7) {
            // If migration succeeds, the row opens as a single chat (chattype 0) keyed by the
            // creator id, and the list reloads. Otherwise it opens in YhwyChatActivity.
            boolean flag = controller.migrateYHWY(chatModel.getChatid());
            if (flag) {
                // The status is updated only when the user lacks purview 6.
                if (!app.getLoginInfo().containsPurview(6)) {
                    controller.updateYhbyStatus(String.valueOf(chatModel.getCreatorid()));
                }
                controller.loadData(searchParam);
                Intent intent = new Intent(context.getApplicationContext(), ChatActivity.class);
                intent.putExtra("subject", chatModel.getSubject());
                intent.putExtra("chatid", String.valueOf(chatModel.getCreatorid()));
                intent.putExtra("chattype", 0);
                startActivity(intent);
            } else {
                Intent intent = new Intent(context.getApplicationContext(), YhwyChatActivity.class);
                intent.putExtra("subject", chatModel.getSubject());
                intent.putExtra("chatid", chatModel.getChatid());
                startActivity(intent);
            }
        } else if (chatModel.getChattype() == 8) {
            Intent _Intent = new Intent(context, BroadcastActivity.class);

            startActivity(_Intent);
        } else if (chatModel.getGrouptype() == 6) {
            Intent _intent = new Intent(context, BroadcastActivity.class);
            _intent.putExtra("apptype", 102);

            startActivity(_intent);
        } else if (chatModel.getGrouptype() == 7) {

            openType = 0;
            if (!NetworkUtil.isNetworkAvailable().equals("none")) {
                getToken();
            } else {
                loadChatHandler.sendEmptyMessage(10);
            }
        } else if (chatModel.getChatid().equals("110100")) {
            Intent intent = new Intent(context.getApplicationContext(), PublicListActivity.class);
            intent.putExtra("chatModel", platsData);
            startActivity(intent);
        } else {
            Intent intent = new Intent(context.getApplicationContext(), ChatActivity.class);
            intent.putExtra("subject", chatModel.getSubject());
            intent.putExtra("chatid", chatModel.getChatid());
            intent.putExtra("chattype", chatModel.getChattype());
            String content = chatModel.getContent();
            // Content that parses as a function of type 9 opens the chat with the isothernotice
            // flag set.
            FunctionModel function = FunctionConfig.fromJson(content);
            if (function != null) {
                if (function.getFunctionType() == FunctionModel.NOTICE) {
                    intent.putExtra("isothernotice", true);
                }
            }
            startActivity(intent);
        }
    }

    @Override
    public void notifyUserStatus(Map changeUserStatus) {
        // Only single chats (type 0) are checked, and their chat ids must parse as integers. One
        // reload message is enough, so the loop stops at the first match.
        int count = listData.size();

        for (int i = 0; i < count; i++) {
            ChatModel chat = listData.get(i);
            if (chat.getChattype() == 0) {
                if (changeUserStatus.containsKey(Integer.valueOf(chat.getChatid()))) {
                    loadChatHandler.sendEmptyMessage(0);
                    break;
                }
            }
        }
        // the current user's own status changed
        if (changeUserStatus.containsKey(userid)) {

            // Posting runs the bar update on the handler's thread, whichever thread delivered the
            // status.
            loadChatHandler.post(new Runnable() {
                @Override
                public void run() {
                    showComputerStatus();
                }
            });
        }
    }

    @Override
    public void notifyDataSetChanged(List<ChatModel> newList) {
        // The new list is handed over as message 1, so replacing the rows happens on the handler's
        // thread.
        Message message = loadChatHandler.obtainMessage();
        message.what = 1;
        message.obj = newList;
        loadChatHandler.sendMessage(message);
    }

    @Override
    public void notifyDataSetChanged() {
        if (ValidUtils.isValid(contactListAdapter)) {
            contactListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setPlatsData(List<ChatModel> platsData) {
        // The list is copied into this fragment's own list, so later changes to the caller's list
        // do not affect it.
        this.platsData.clear();
        this.platsData.addAll(platsData);
    }

    @Override
    public void onChatArrived(String chatid, String content, int chattime, int contenttype, int groupTimespan) {
        LogHelper.test("onChatArrived---chatid=" + chatid + ",content=" + content);
        // The handler's case 2 refreshes the list and trims it to 100 rows; a group that the store
        // holds no members of is asked for its info there, with its timespan.
        Message message = loadChatHandler.obtainMessage();
        message.what = 2;
        message.getData().putString("chatid", chatid);
        message.getData().putString("content", content);
        message.getData().putInt("chattime", chattime);
        message.getData().putInt("contenttype", contenttype);
        message.getData().putInt("grouptimespan", groupTimespan);
        loadChatHandler.sendMessage(message);
    }

    @Override
    public void onUpdateGroupTitle(String groupid, String title, String content, int chattime, int contenttype) {
        Message message = loadChatHandler.obtainMessage();
        message.what = 6;
        message.getData().putString("chatid", groupid);
        message.getData().putString("content", content);
        message.getData().putInt("chattime", chattime);
        message.getData().putInt("contenttype", contenttype);
        message.getData().putString("title", title);
        loadChatHandler.sendMessage(message);
    }

    @Override
    public void onGroupQuit(String groupid) {
        Message message = loadChatHandler.obtainMessage();
        message.what = 7;
        message.getData().putString("chatid", groupid);
        loadChatHandler.sendMessage(message);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
            int oldBottom) {
        // the soft keyboard was closed
        if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) {
            ivSearchMask.setVisibility(View.GONE);
        }
    }

    private class LoadChatHandler extends Handler {

        @Override
        public synchronized void handleMessage(Message msg) {

            int what = msg.what;
            LogHelper.test("LoadChatHandler------what=" + what);
            // sent when there is no network; nothing to do
            if (what == 10) {
                return;
            }
            if (what == 11) {
                int count = (int) msg.obj;
                if (count > 0) {
                    tv_db_unread.setVisibility(View.VISIBLE);
                    // The badge is capped at "99+", so 150 unread shows as "99+". A count of 0 or
                    // less hides it.
                    if (count > 99) {
                        tv_db_unread.setText("99+");
                    } else {
                        tv_db_unread.setText("" + count);
                    }
                } else {
                    tv_db_unread.setVisibility(View.GONE);
                }
                return;
            }
            if (what == 1) {
                listData.clear();
                List<ChatModel> result = (List<ChatModel>) msg.obj;
                listData.addAll(result);
                // Rows whose chat id was checked in the cache stay checked after the reload.
                if (cashListData.size() > 0) {
                    for (ChatModel model : cashListData) {
                        if (model.isChecked()) {
                            for (ChatModel loadedModel : listData) {
                                if (loadedModel.getChatid().equals(model.getChatid())) {
                                    loadedModel.setChecked(true);

                                }
                            }
                        }
                    }
                }
            } else if (what == 2) {
                String chatid = msg.getData().getString("chatid");
                ChatModel chat = chatid == null ? null : ChatDAO.getInstance().getChat(chatid, userid);
                if (chat != null && chat.getChattype() == 1 && ChatDAO.getInstance().getChatMemberCount(chatid) == 0) {
                    controller.getGroupInfo(chatid, msg.getData().getInt("grouptimespan"));
                }
                refresh();
                // Rows with index 100 and above are removed, leaving the first 100.
                if (listData.size() > 100) {
                    for (int i = listData.size() - 1; i > 99; i--) {
                        listData.remove(i);
                    }
                }
            } else if (what == 3) {

                String chatid = msg.obj.toString();
                // Chat ids starting with "g" are skipped. Public chats are counted on the shared
                // "110100" row.
                if (!chatid.startsWith("g")) {
                    if (controller.isPublic(chatid)) {
                        chatid = "110100";
                    }
                    for (int i = 0; i < listData.size(); i++) {
                        ChatModel chatItem = listData.get(i);
                        if (chatItem.getChatid().equals(chatid)) {
                            // This one chat id takes its unread count from getWXGroupNewsCount
                            // instead of the per-chat count.
                            if (chatid.equals("1000000000000000000")) {
                                int unReadCount = controller.getWXGroupNewsCount();
                                chatItem.setUnReadCount(unReadCount);
                            } else {
                                int unReadCount = controller.getChatNewMessageCount(chatid);
                                chatItem.setUnReadCount(unReadCount);
                            }

                            break;
                        }
                    }
                }
            } else if (what == 4) {
                String chatid = msg.obj.toString();
                // The list reloads only if the deleted chat is currently listed.
                for (int i = 0; i < listData.size(); i++) {
                    ChatModel chatItem = listData.get(i);
                    if (chatItem.getChatid().equals(chatid)) {
                        controller.loadData(searchParam);
                        break;
                    }
                }
            } else if (what == 5) {
                listData.clear();
            } else if (what == 6) {
                String chatid = msg.getData().getString("chatid");
                String content = msg.getData().getString("content");
                int chattime = msg.getData().getInt("chattime");
                int contenttype = msg.getData().getInt("contenttype");
                String title = msg.getData().getString("title");
                for (int i = 0; i < listData.size(); i++) {
                    ChatModel chatItem = listData.get(i);
                    if (chatItem.getChatid().equals(chatid)) {
                        // A chattime of 0 means only the title changed. The last message fields
                        // stay as they are.
                        if (chattime != 0) {
                            chatItem.setChattime(chattime);
                            chatItem.setContent(content);
                            chatItem.setContenttype(contenttype);
                        }
                        chatItem.setSubject(title);
                        break;
                    }
                }
            } else if (what == 7) {
                controller.loadData(searchParam);
            } else if (what == 8) {
                String chatid = msg.getData().getString("chatid");
                int top = msg.getData().getInt("top");
                for (int i = 0; i < listData.size(); i++) {
                    ChatModel chatItem = listData.get(i);
                    if (chatItem.getChatid().equals(chatid)) {
                        chatItem.setIsTop(top);
                        // Pinning moves the row to index 0. Unpinning puts it back in front of the
                        // first row that is not pinned.
                        if (top == 1) {
                            listData.remove(chatItem);
                            listData.add(0, chatItem);
                        } else {
                            listData.remove(chatItem);
                            for (int j = 0; j < listData.size(); j++) {
                                if (listData.get(j).getIsTop() == 0) {
                                    listData.add(j, chatItem);
                                    break;
                                }
                            }
                        }
                        break;
                    }
                }

            } else if (what == 9) {
                ArrayList<Broadcast> broadcastList = new ArrayList<Broadcast>();
                ChatDAO.getInstance().loadBroadcasts(ECloudApp.i().getLoginInfo().getUserid(), "104", 1, 0, broadcastList);
                // Nothing changes when no broadcast is stored. Only the first loaded entry is
                // used.
                if (broadcastList.size() == 0) {
                    return;
                }
                Broadcast broadcast = broadcastList.get(0);
                boolean isDBNotice = false;
                int newCount = 0;
                // A sender id of "104" is shown as the grouptype 6 notice row. Any other sender is
                // shown as the chattype 8 broadcast row, with chat id "99999997".
                if ("104".equals(broadcast.senderid)) {
                    isDBNotice = true;
                    newCount = ChatDAO.getInstance().getNewDBNoticeCount(ECloudApp.i().getLoginInfo().getUserid());
                } else {
                    newCount = ChatDAO.getInstance().getNewBroadcastCount(ECloudApp.i().getLoginInfo().getUserid());
                }
                boolean isExist = false;
                ChatModel chatItem = null;
                for (int i = 0; i < listData.size(); i++) {
                    chatItem = listData.get(i);
                    if (!isDBNotice) {
                        if (chatItem.getChattype() == 8) {
                            chatItem.setChattime(broadcast.SendTime);
                            chatItem.setContent(broadcast.Title);
                            chatItem.setChatid("99999997");
                            chatItem.setUnReadCount(newCount);
                            // A matching row is removed here so it can be inserted again below
                            // according to its new time.
                            listData.remove(chatItem);
                            isExist = true;
                            break;
                        }
                    } else {
                        if (chatItem.getGrouptype() == 6) {
                            chatItem.setChattime(broadcast.SendTime);
                            chatItem.setContent(broadcast.Title);
                            chatItem.setChatid(String.valueOf(broadcast.senderid));
                            chatItem.setUnReadCount(newCount);
                            listData.remove(chatItem);
                            isExist = true;
                            break;
                        }
                    }

                }
                if (!isExist) {
                    chatItem = new ChatModel();
                    chatItem.setChattime(broadcast.SendTime);
                    chatItem.setContent(broadcast.Title);
                    chatItem.setContenttype(0);
                    chatItem.setChatid("99999997");
                    chatItem.setUnReadCount(newCount);
                    if (isDBNotice) {
                        chatItem.setSubject(ECloudApp.i().getResources().getString(R.string.db_notice_label));
                        chatItem.setGrouptype(6);
                    } else {
                        chatItem.setSubject(ECloudApp.i().getResources().getString(R.string.broadcast_lable));
                        chatItem.setChattype(8);
                    }
                }

                // insert before the first non-top item that is older
                int i = 0;
                for (i = 0; i < listData.size(); i++) {
                    if (listData.get(i).getIsTop() == 0 && listData.get(i).getChattime() < chatItem.getChattime()) {

                        listData.add(i, chatItem);
                        break;
                    }
                }
                // If no unpinned row is older, the row goes to the end of the list.
                if (i == listData.size())
                    listData.add(chatItem);

            }
            // With a non-empty query, results are sorted into three groups: conversations matched
            // by title, records matched by content, and content matches from the two helper ids,
            // which go under the message center group. Matching is case-insensitive after
            // trimming, and a title match takes precedence over a content match for the same row.
            if (ValidUtils.isValid(searchParam)) {
                LogHelper.test("-----------ConversationFragment>>>>>>>>>>>>ChatModel>");
                List<ChatModel> data = listData;
                List<String> stringSet = new ArrayList<>();
                ArrayList<ArrayList<ArrayList<ChatModel>>> childSet = new ArrayList<>();
                ArrayList<ArrayList<ChatModel>> subjectModels = new ArrayList<>();
                ArrayList<ArrayList<ChatModel>> chatModels = new ArrayList<>();
                ArrayList<ArrayList<ChatModel>> noticeModels = new ArrayList<>();
                List<ChatModel> chats = new ArrayList<>();

                Set<String> userIds = new HashSet<>();
                if (data != null && data.size() > 0) {

                    for (int i = 0; i < data.size(); i++) {
                        LogHelper.test("-----------ConversationFragment>>>>>>>>>>>>ChatModel>" + data.get(i).toString());
                        String subject = data.get(i).getSubject();
                        String content = data.get(i).getContent();
                        if (subject != null && subject.trim().toLowerCase().contains(searchParam.trim().toLowerCase())) {
                            // matched by conversation title, once per chat
                            boolean isNewChat = true;
                            for (List<ChatModel> list : subjectModels) {
                                if (TextUtils.equals(data.get(i).getChatid(), list.get(0).getChatid())) {
                                    isNewChat = false;
                                }
                            }
                            if (isNewChat) {
                                ArrayList<ChatModel> models = new ArrayList<>();
                                models.add(data.get(i));

                                subjectModels.add(models);
                            }

                        } else if (content != null && content.trim().toLowerCase().contains(searchParam.trim().toLowerCase())) {
                            // matched by message content
                            chats.add(data.get(i));

                        }
                    }

                    if (chats.size() > 0) {

                        // group content matches by chat id
                        while (chats.size() > 0) {
                            // Each pass gathers every row with the first row's chat id and then
                            // removes them all. The loop ends because every pass removes at least
                            // chats.get(0).
                            String chatId = chats.get(0).getChatid();
                            ArrayList<ChatModel> temp_models = new ArrayList<>();

                            for (ChatModel chat : chats) {
                                if (TextUtils.equals(chatId, chat.getChatid())) {
                                    temp_models.add(chat);
                                }
                            }

                            if (chats.get(0).getChattype() == 0) {
                                // Content matches in single chats need a numeric chat id, which is
                                // compared with the two helper ids.
                                if (Integer.valueOf(chatId) == Const.CKECK_HELPER_ID || Integer.valueOf(chatId) == Const.NOTOICE_HELPER_ID) {
                                    noticeModels.add(temp_models);
                                } else {
                                    chatModels.add(temp_models);
                                }
                            } else {
                                chatModels.add(temp_models);
                            }
                            chats.removeAll(temp_models);
                        }
                    }

                    // Headers are added in a fixed order (conversations, records, message center),
                    // and only for groups that have rows.
                    if (subjectModels.size() > 0) {
                        stringSet.add(getResources().getString(R.string.main_lable_conversation));
                        childSet.add(subjectModels);
                    }
                    if (chatModels.size() > 0) {
                        stringSet.add(getResources().getString(R.string.txt_setting_record_title_1));
                        childSet.add(chatModels);
                    }
                    if (noticeModels.size() > 0) {
                        stringSet.add(getResources().getString(R.string.msg_center));
                        childSet.add(noticeModels);
                    }

                    searchFatherList.clear();
                    searchFatherList.addAll(stringSet);
                    searchChildList.clear();
                    searchChildList.addAll(childSet);
                    lvConversation.setVisibility(View.GONE);
                    tv_nodata.setVisibility(View.GONE);
                    listView_search.setVisibility(View.VISIBLE);
                    // Every group is expanded, because group clicks are consumed and cannot expand
                    // them.
                    for (int i = 0; i < searchFatherList.size(); i++) {
                        listView_search.expandGroup(i);
                    }
                } else {
                    // When listData is empty, only the no-data text is shown.
                    tv_nodata.setVisibility(View.VISIBLE);
                    listView_search.setVisibility(View.GONE);
                    lvConversation.setVisibility(View.GONE);
                }

                expandableListViewAdapter.notifyDataSetChanged();

            }

            // The adapter is notified after every message except 10 and 11. A full list
            // replacement (message 1) also pulls user statuses.
            setConversationNotify();
            if (what == 1) {
                pullStatus(true, true);
            }
        }

    }

    private LinearLayout search_layout;
    private View listHeadView;

    private EditText searchText;
    private TextView tv_cancel;
    private TextView tv_nodata;
    private LinearLayout ll_search;

    private ImageView search_icon;
    private ImageView clearButton;
    private ReLoginController reloginController;

    public void hiddenSearchMask() {

    }

    private void showSearchMask() {

    }

    /**
     * Entering search hides the header bars, empties the query and the rows, and opens the soft
     * keyboard.
     */
    private void showSearchView() {
        search_layout.setBackgroundColor(Utils.getColor(R.color.white));
        rl_search.setBackgroundResource(R.drawable.background_search_top);
        computerLoginLayout.setVisibility(View.GONE);
        im_header.setVisibility(View.GONE);
        ll_search.setVisibility(View.GONE);
        ll_notice.setVisibility(View.GONE);
        tv_cancel.setVisibility(View.VISIBLE);
        searchText.setVisibility(View.VISIBLE);
        search_icon.setVisibility(View.VISIBLE);
        searchText.setText("");
        showInput();
        listData.clear();
        contactListAdapter.notifyDataSetChanged();

    }

    /**
     * Leaving search restores the header bars. The computer bar shows again only if it is still
     * applicable.
     */
    private void hideSearchView() {

        search_layout.setBackgroundColor(Utils.getColor(R.color.to_top_bg));
        rl_search.setBackgroundResource(R.drawable.background_search_top_white);
        im_header.setVisibility(View.VISIBLE);
        ll_search.setVisibility(View.VISIBLE);
        showComputerStatus();
        tv_nodata.setVisibility(View.GONE);
        tv_cancel.setVisibility(View.GONE);
        searchText.setVisibility(View.GONE);
        search_icon.setVisibility(View.GONE);
        clearButton.setVisibility(View.GONE);
    }

    private void showInput() {
        searchText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) Utils.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(searchText, 0);
    }

    /** Hides the soft keyboard. */
    public void hideSoftInputFromWindow() {
        InputMethodManager immgr = (InputMethodManager) Utils.getSystemService(Context.INPUT_METHOD_SERVICE);
        // This needs a focused view in the activity to get the window token.
        immgr.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);

    }

    /**
     * Maps changed chat URIs to handler messages. The path is tested for "read", "delete", "clear"
     * and "broadcast" in that order, and the first match wins. For read and delete, the last path
     * segment is the chat id. Passing the handler to super also delivers onChange on that
     * handler's thread.
     */
    private static class ListenerChatRead extends ContentObserver {

        private Handler handler;

        public ListenerChatRead(Handler handler) {
            super(handler);
            this.handler = handler;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            String path = uri.getEncodedPath();
            if (!TextUtils.isEmpty(path)) {
                if (path.contains("read")) {
                    String chatid = uri.getLastPathSegment();

                    Message message = handler.obtainMessage();
                    message.what = 3;
                    message.obj = chatid;
                    handler.sendMessage(message);
                } else if (path.contains("delete")) {
                    String chatid = uri.getLastPathSegment();

                    Message message = handler.obtainMessage();
                    message.what = 4;
                    message.obj = chatid;
                    handler.sendMessage(message);
                } else if (path.contains("clear")) {

                    Message message = handler.obtainMessage();
                    message.what = 5;

                    handler.sendMessage(message);
                } else if (path.contains("broadcast")) {
                    Message message = handler.obtainMessage();
                    message.what = 9;
                    handler.sendMessage(message);
                }

            }
        }
    }

    /**
     * Same URI-to-message mapping as ListenerChatRead, used through the app's own resolver before
     * API 16.
     */
    private static class ChatChangeListener implements MessageContentObserver {

        private Handler handler;

        public ChatChangeListener(Handler handler) {

            this.handler = handler;
        }

        @Override
        public void onMessageChange(Uri uri) {
            String path = uri.getEncodedPath();
            if (!TextUtils.isEmpty(path)) {
                if (path.contains("read")) {
                    String chatid = uri.getLastPathSegment();

                    Message message = handler.obtainMessage();
                    message.what = 3;
                    message.obj = chatid;
                    handler.sendMessage(message);
                } else if (path.contains("delete")) {
                    String chatid = uri.getLastPathSegment();

                    Message message = handler.obtainMessage();
                    message.what = 4;
                    message.obj = chatid;
                    handler.sendMessage(message);
                } else if (path.contains("clear")) {

                    Message message = handler.obtainMessage();
                    message.what = 5;

                    handler.sendMessage(message);
                } else if (path.contains("broadcast")) {
                    Message message = handler.obtainMessage();
                    message.what = 9;
                    handler.sendMessage(message);
                }

            }
        }
    }

    /**
     * Builds the list of single-chat ids plus the user's own id, then asks for their statuses.
     */
    public void pullStatus(boolean bPull, boolean bLoop) {
        LogHelper.test("pullStatus---bPull=" + bPull);
        Observable.create(subsrcribe -> {

                    List<String> idList = new ArrayList<String>();
                    for (int i = 0; i < listData.size(); i++) {
                        if (listData.get(i).getChattype() == 0) {
                            idList.add(listData.get(i).getChatid());
                        }
                    }
                    idList.add(String.valueOf(userid));
                    if (bPull) {
                        // the same id list is pulled at most once every 60 seconds
                        int current_time = (int) (System.currentTimeMillis() / 1000);
                        String idListString = new Gson().toJson(idList);
                        LogHelper.test("idListString=" + idListString);
                        if (pullStatusMap.containsKey(idListString)) {
                            int pull_time = pullStatusMap.get(idListString);
                            int mTime = (current_time - pull_time);
                            LogHelper.test("小于60s不拉取，current_time=" + current_time + ",pull_time=" + pull_time + ",current_time - pull_time=" + mTime);
                            if ((current_time - pull_time) < 60) {
                                LogHelper.test("小于60s不拉取");
                                return;
                            }
                        }

                        pullStatusMap.put(idListString, current_time);
                        controller.pullStatus(3, idList);
                    }
                    // The status thread receives the same id list even when the direct pull is
                    // throttled.
                    if (app.GetStatusThread() != null) {
                        app.GetStatusThread().SetPullStatus(3, idList);
                    }
        }).subscribeOn(Schedulers.io());

    }

    public void pullMineStatus() {
        List<String> idList = new ArrayList<String>();
        idList.add(String.valueOf(userid));
        controller.pullStatus(3, idList);
        if (app.GetStatusThread() != null) {
            app.GetStatusThread().SetPullStatus(3, idList);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // position 0 is the list header
        if (position == 0) {
            // Returning false on the header lets the long press fall through without a menu.
            return false;
        }
        ChatModel chatModel = listData.get(position - 1);
        controller.showContextDialog(chatModel, platsData);
        return true;
    }

    @Override
    public void onListViewTouch() {
        hiddenSearchMask();
    }

    @Override
    public void refresh() {
        LogHelper.test(TAG + "----refresh");
        // The total unread count is pushed out before the list reloads.
        LinkManager.getExtraProxy().sendUnread(getActivity(), ChatDAO.getInstance().getUnreaderMessageCount(String.valueOf(ECloudApp.i().getLoginInfo().getUserid())));

        if (ValidUtils.isValid(controller)) {
            controller.loadData(searchParam);
        }
    }

    private void notifyLogin() {
        LinkManager.getLoginProxy().notifyLogin(getActivity());
    }

    public void login_app(View v) {
        // Reconnecting goes to the upgrade screen first when an upgrade is required.
        if (ECloudApp.i().isNeedUpgrade()) {
            AnimationUtil.setLayout(R.anim.in_from_right, R.anim.out_to_left);
            Intent i = new Intent(context, UpgradeActivity.class);
            startActivity(i);
        } else {
            reloginController.login(true);
        }
    }

    private void showNetWarn() {

        // Not connected: if an upgrade is needed, UpgradeActivity is opened with request code 100.
        // If the network is up, the connection is checked again after 5 s before the disconnection
        // bar appears. If there is no network at all, the bar shows at once.
        if (!app.isConnect()) {
            if (app.isNeedUpgrade()) {
                Intent i = new Intent(getActivity(), UpgradeActivity.class);
                startActivityForResult(i, 100);
            } else if (!app.isConnect()) {
                if (!app.isNoNetwork()) {
                    // re-check after a delay before showing the disconnection warning
                    loadChatHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!app.isConnect()) {
                                if (!app.isNoNetwork()) {
                                    netwarnlayout.setVisibility(View.VISIBLE);
                                    notifytitle.setText(R.string.disconnection_notify_title);
                                    // While a reconnect is in progress, the bar stays hidden.
                                    if (!app.isConnecting()) {
                                        loginButton.setText(R.string.relogin);
                                    } else {
                                        netwarnlayout.setVisibility(View.GONE);
                                    }
                                } else {
                                    netwarnlayout.setVisibility(View.VISIBLE);
                                    notifytitle.setText(R.string.no_network_notify_title);
                                }
                            } else {
                                netwarnlayout.setVisibility(View.GONE);
                            }
                        }
                    }, 5000);

                } else {
                    netwarnlayout.setVisibility(View.VISIBLE);
                    notifytitle.setText(R.string.no_network_notify_title);
                }
            } else {
                netwarnlayout.setVisibility(View.GONE);
            }
        } else {
            netwarnlayout.setVisibility(View.GONE);
        }
    }

    private void showComputerStatus() {
        // A login type above 2 shows the computer-login bar. Its text changes when the user has
        // turned off all notifications.
        if (app.getUserLogintype(userid) > 2) {
            computerLoginLayout.setVisibility(View.VISIBLE);
            if (app.isHideAll()) {
                computerStatusTv.setText(R.string.pc_alredy_login_and_stop_notify);
            } else {
                computerStatusTv.setText(R.string.pc_alredy_login);
            }
        } else {
            computerLoginLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void markAllRead() {
        for (ChatModel chatModel : listData) {
            chatModel.setUnReadCount(0);
        }
        LinkManager.getExtraProxy().sendUnread(getActivity(), 0);
        contactListAdapter.notifyDataSetChanged();
    }

    /** Shows the server overload, forbidden or repeat login warning. */
    private void showOverloadWarn() {
        // The checks run in order, so when several hold, the last one's title is shown. A repeat
        // login shows even without network.
        if (ECloudApp.i().isServerOverload()) {
            if (!NetworkUtil.isNetworkAvailable().equals("none")) {
                netwarnlayout.setVisibility(View.VISIBLE);
                notifytitle.setText(R.string.server_overload_hint);
                loginButton.setText(R.string.relogin);
            }
        }
        if (ECloudApp.i().isForbidden()) {
            if (!NetworkUtil.isNetworkAvailable().equals("none")) {
                netwarnlayout.setVisibility(View.VISIBLE);
                notifytitle.setText(R.string.forbidden_notify_title);
                loginButton.setText(R.string.relogin);
            }
        }
        if (ECloudApp.i().isRepeatLogin()) {
            netwarnlayout.setVisibility(View.VISIBLE);
            notifytitle.setText(R.string.relogin_notify_title);
        }
    }

    @Override
    public void showOtherUnread(int count, int type) {
        Message message = loadChatHandler.obtainMessage();
        // Type 1 updates the unread badge (message 11). Other types send message 2, which
        // refreshes the list. The mail user's id goes in the extras.
        if (1 == type) {
            message.what = 11;
            message.obj = count;
        } else {
            message.what = 2;
            long _chattime = System.currentTimeMillis();
            String emailid = ChatDAO.getInstance().getUserIdForUserCode("bgy_mail");
            message.getData().putString("chatid", emailid);
            message.getData().putString("content", "");
            // Times are passed as epoch seconds cast to int.
            message.getData().putInt("chattime", (int) (_chattime / 1000));
            message.getData().putInt("contenttype", 0);
            message.getData().putInt("grouptimespan", (int) (_chattime / 1000));
        }
        loadChatHandler.sendMessage(message);
    }

    @Override
    protected void back() {
        showCall();
    }

    @Override
    public void onItemSelect(boolean isSelected, int position) {

        if (listData.size() > 0) {
            // position here indexes listData directly, with no header offset. The same flag is
            // copied to the cached row with the same chat id.
            listData.get(position).setChecked(isSelected);
            for (ChatModel model : cashListData) {
                if (model.getChatid().equals(listData.get(position).getChatid())) {
                    model.setChecked(isSelected);
                    break;
                }

            }
        }

    }

    public void selectAllChat() {

        if (listData.size() > 0) {
            for (ChatModel model : listData) {
                model.setChecked(true);
            }
            // The cache becomes a snapshot of the fully checked list, so the checks survive a
            // reload.
            cashListData.clear();
            cashListData.addAll(listData);
            contactListAdapter.notifyDataSetChanged();
        }
    }

    public void deleteFormChatList() {

        if (listData.size() > 0) {
            List<ChatModel> tempListData = new ArrayList<ChatModel>();
            // Checked rows are deleted through the controller and then removed locally. The cache
            // is reset to the remaining rows.
            for (ChatModel model : listData) {
                if (model.isChecked()) {
                    tempListData.add(model);
                    controller.removeChat(model);
                }
            }
            listData.removeAll(tempListData);
            cashListData.clear();
            cashListData.addAll(listData);
            contactListAdapter.notifyDataSetChanged();
        }
    }

    public boolean isSearch() {
        // The fragment counts as searching whenever searchParam is not empty.
        return !(TextUtils.isEmpty(searchParam));
    }

    public void goBack() {
        if (!TextUtils.isEmpty(searchParam)) {
            searchText.setText("");
            searchParam = "";
            controller.loadData(searchParam);
        } else {
            hiddenSearchMask();
        }

    }

    private void setConversationNotify() {
        if (ValidUtils.isValid(contactListAdapter)) {
            LogHelper.test("setConversationNotify---刷新列表");
            contactListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void update(int userID, String userCode) {
        userid = userID;
        usercode = userCode;
    }

    private void setReceiveNormalMsg(boolean flag) {
    }

}
