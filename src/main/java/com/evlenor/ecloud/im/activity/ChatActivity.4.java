package com.evlenor.ecloud.im.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.ChatSettingActivity;
import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.component.ChatInputEditText;
import com.evlenor.ecloud.component.ChatRelativeLayout;
import com.evlenor.ecloud.component.PullToRefreshListView;
import com.evlenor.ecloud.controller.IMChatController;
import com.evlenor.ecloud.function.redpacket.callback.RedPacketPullCallback;
import com.evlenor.ecloud.im.activity.adapter.ChatContentAdapter;
import com.evlenor.ecloud.im.activity.adapter.ChatMenuAdapter;
import com.evlenor.ecloud.im.activity.adapter.FaceImageAdapter;
import com.evlenor.ecloud.im.activity.adapter.FacePagerAdapter;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.model.ConstantModel;
import com.evlenor.ecloud.model.EmoModel;
import com.evlenor.ecloud.service.ChatRecordLongVoice;
import com.evlenor.ecloud.ui.ChatScreen;
import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.LogUtil;
import com.evlenor.ecloud.utils.ValidUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends BaseActivity implements ChatScreen,
        ChatContentAdapter.IMessageSendCallBack,
        View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, ViewPager.OnPageChangeListener,
        PullToRefreshListView.OnRefreshListener,
        ChatInputEditText.IPasteMimeFileSend,
        ChatRecordLongVoice.SendVoiceCallback {
    /**
     * Static, so it is shared by every chat screen; when set, the text watcher skips exactly one
     * "@" check and clears the flag.
     */
    public static boolean isToOther = false;
    /**
     * Static and overwritten on every press and release in the message list, so it holds the raw
     * screen Y of the latest touch in any chat screen.
     */
    public static float clickPostionY = 0.0f;
    private String chatid;
    private int chattype;
    private PullToRefreshListView chatListView;// 聊天内容的Listview
    private TextView chatTalkText;// 聊天说话面板
    private ImageView chatTypeButton;// 语音或文字切换的按钮
    private ImageView faceButton;// 表情按钮
    private Button sendButton;// 发送按钮
    private ChatInputEditText messageEdit;// 聊天编辑框
    private LinearLayout chatTalkLayout;// 长按录音的布局
    private List<ChatContentModel> chatListData;// 聊天内容数据
    private ChatContentAdapter chatListAdapter;// 聊天内容适配器
    private ChatRelativeLayout chatBottomLayout;
    private FrameLayout chat_frameLayout;
    private FrameLayout mFaceView;
    private boolean hasDraft;
    private int sendTimes;
    private String[] buttom_menus_array; // 聊天底部导航按钮 点击响应文本
    private ImageView bottom_menu_option; // 聊天底部功能按钮
    private FrameLayout bottom_menu_layout; // 聊天底部功能列表按钮
    private GridView menu_grid_view;

    private LinearLayout ll_receipt_content_view; // 已发送 的回执内容布局
    private ImageView iv_receipt_image; // 已发送 的回执小图标
    private TextView receiptNumberView; // 已发送 的回执数值

    private boolean isShowSoftInput;
    private boolean isShowFace;
    private ProgressBar contentLoadBar;
    private View view_more_option;
    private ImageView btn_delete;
    private ImageView btn_forward;
    private boolean isChatDeletePopupWindow;
    private int unReadCount;

    private ImageView mImageView;
    private ImageView[] mImageViews;// 小圆点图片的集合

    private ArrayList<View> mPageViews;
    private ChatRelativeLayout chatRelativeLayout;

    private TextView messageNewCount;

    private TextView newMessaeHide;

    private ViewPager faceViewPager;
    private ViewGroup indicatorViewGroup;

    IMChatController controller;
    private Animation scale;
    private Animation scalegone;

    private ToggleButton voiceBtn;// 长按录音按钮
    private TextView voiceTimeView;
    private FrameLayout bottomVoiceView;// 录音Button布局

    private ImageView topCallButton;
    private boolean haveText;
    private String action;
    private ChatRecordLongVoice recordLongVoice;
    private RefreshViewHandler refreshViewHandler;
    private int msgType;
    private int receipt;
    private Handler longVoiceTimeHandler;
    private Runnable LongVoiceRunnable;
    private int longVoiceTimes;
    private boolean isRecording;
    private long clickDown, clickUp;
    private float clickPostionX;

    private TextView yhbyView;

    private int chatModel;// 信息模式：0 文字 1 语音

    private ArrayList<EmoModel> chatemos;

    private int plattype;

    private String imageSavePath;
    private String voiceSavePath;

    private final AdapterView.OnItemClickListener faceGridOnclickListener;

    private boolean publicDetailHide;
    private boolean publicDetailTop;

    private View.OnClickListener itemsOnClick;

    private RedPacketPullCallback mRedPacketPullCallback;

    /**
     * Platform type 6 gets the platform info icon; every other type gets the group/contact icon.
     */
    private void initHeaderView() {
        if (plattype == 6) {
            setTitleRightButtonSrc(R.drawable.platform_info);
        } else {
            // 群信息和个人信息按钮
            setTitleRightButtonSrc(R.drawable.title_btn_groupcontact_normal);
        }
    }

    private void initChatView() {

        // Slides in from the right: X starts one parent width away and ends at the view's own
        // position, over 300 ms.
        scale = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT,
                1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
        scale.setDuration(300);
        // The reverse of scale: slides from the resting position out one parent width to the
        // right.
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
        chatBottomLayout = (ChatRelativeLayout) findViewById(R.id.im_chat_bottom_layout); // 聊天底部布局
        newMessaeHide = (TextView) findViewById(R.id.new_message_hide);
        chatTypeButton = (ImageView) findViewById(R.id.iv_chat_type);
        faceButton = (ImageView) findViewById(R.id.iv_chat_face);

        sendButton = (Button) findViewById(R.id.send_button); //发送按钮
        sendButton.setOnClickListener(this);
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
        // Copies the string array into a list for the menu adapter; item positions in the grid
        // match the array's indexes.
        ArrayList<String> buttomMenus = new ArrayList<String>();
        for (int i = 0; i < buttom_menus_array.length; i++) {
            buttomMenus.add(buttom_menus_array[i]);
        }
        ChatMenuAdapter chatMenuAdapter = new ChatMenuAdapter(this,
                buttomMenus);
        menu_grid_view.setAdapter(chatMenuAdapter);
        menu_grid_view.setOnItemClickListener(this);
        menu_grid_view.setOnItemLongClickListener(this);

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

        // Falls back to the bundled default background when no custom chat background is set.
        Drawable tempDrawable = ChatSettingActivity.getChatBackground();// 加载 聊天背景
        if (tempDrawable == null) {
            tempDrawable = ECloudApp.i().getResources()
                    .getDrawable(R.drawable.chat_bg_default);
        }
        chatRelativeLayout.setBackgroundDrawable(tempDrawable); // 设置聊天背景

        yhbyView = (TextView) findViewById(R.id.yhby_view);
        // Touch handler for the recording cancel area; it returns true, so this view consumes
        // every event it receives.
        yhbyView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Focus is taken off the message list while a finger is down here and
                        // given back on release.
                        chatListView.setFocusable(false);
                        break;

                    // Release here discards the recording: it stops the recorder, deletes the
                    // recorded file, resets the timer to 1 and removes its pending runnable.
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
                        // Message type and receipt both go back to 0, and the controller is told
                        // the type, so the next send is not treated as voice.
                        msgType = 0;
                        receipt = 0;
                        controller.updateChatMsgTypeStatus(msgType);
                        yhbyView.setVisibility(View.GONE);
                        bottomVoiceView.setVisibility(View.GONE);
                        chatBottomLayout.setVisibility(View.VISIBLE);
                        // Back to text mode (0 text, 1 voice), with the normal input bar shown
                        // again.
                        chatModel = 0;
                        break;
                }
                return true;
            }
        });
        // Records when and where the message list was pressed and released.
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
                // Returning false lets the list still handle scrolling and pull-to-refresh.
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
            public void onTextChanged(CharSequence inputword, int arg1,
                                      int arg2, int arg3) {
                LogHelper.test("reply--inputword=" + inputword + ",arg1=" + arg1
                        + ",arg2=" + arg2 + ",arg3=" + arg3);
                // 有文本时显示发送按钮，无文本时显示底部功能菜单按钮
                if (inputword.toString().trim().length() > 0) {
                    sendButton.setVisibility(View.VISIBLE);
                    bottom_menu_option.setVisibility(View.INVISIBLE);
                    haveText = true;
                    // Only shows a warning at 5000 trimmed characters or more; the text itself is
                    // not cut.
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

                // arg1 is where the change starts and arg3 how many characters were inserted;
                // inserts of more than two characters skip the "@" check.
                if (arg3 > 2) {
                    return;
                }

                // The mention picker only runs for chat types 1 and 2.
                if (chattype == 1
                        || chattype == 2) {
                    // A flag set elsewhere cancels one check, so text inserted by that code does
                    // not reopen the picker.
                    if (isToOther) {
                        isToOther = false;
                        return;
                    }
                    String inputStr = inputword.toString();

                    // tempStr is the character just before the last one; for "ab@" it is "b". The
                    // picker opens only if that character passes ValidUtils.isValid or is a space,
                    // and the inserted text starts with "@".
                    if (inputStr.length() > 1) {
                        String tempStr = inputStr.substring(inputStr.length()
                                - 2, inputStr.length() - 1);
                        LogHelper.test("reply---tempStr=" + tempStr);
                        if ((ValidUtils.isValid(tempStr) || tempStr.equals(" "))
                                && inputStr.startsWith("@", arg1)) {
                            Intent intent = new Intent(ChatActivity.this,
                                    ChatReplyActivity.class);
                            intent.putExtra("chattype", chattype);
                            intent.putExtra("chatid", chatid);
                            // The result comes back in onActivityResult with request code 7.
                            startActivityForResult(intent, 7);
                        }
                    } else {
                        // With at most one character, a typed "@" always opens the picker.
                        if (inputStr.startsWith("@", arg1)) {
                            Intent intent = new Intent(ChatActivity.this,
                                    ChatReplyActivity.class);
                            intent.putExtra("chattype", chattype);
                            intent.putExtra("chatid", chatid);
                            startActivityForResult(intent, 7);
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
        // Cleared first so each call rebuilds the page list instead of appending duplicate pages.
        chatemos.clear();
        // 普通表情
        ArrayList<Integer> emos_f = new ArrayList<Integer>();
        for (int i = 0; i < ConstantModel.common_face_array.length; i++) {
            emos_f.add(ConstantModel.common_face_array[i]);
        }
        // Common faces are split into pages of 25, plus one more page for any remainder. Example:
        // 60 faces gives 2 full pages plus a page of 10 (0-24, 25-49, 50-59). An empty array gives
        // no pages.
        int n = emos_f.size() / 25;
        int m = emos_f.size() % 25;
        if (m > 0) {
            n += 1;
        }
        for (int j = 0; j < n; j++) {
            List<Integer> f = null;
            // The last page runs to the end of the list, so it may hold fewer than 25.
            if (j + 1 == n) {
                f = emos_f.subList(j * 25, emos_f.size());
            } else {
                f = emos_f.subList(j * 25, (j + 1) * 25);
            }
            EmoModel emoModel = new EmoModel();
            emoModel.setEmos(f);
            emoModel.setEmoType(0);

            chatemos.add(emoModel);
        }

        // 牛表情
        ArrayList<Integer> emos_n = new ArrayList<Integer>();
        for (int i = 0; i < ConstantModel.niu_face_array.length; i++) {
            emos_n.add(ConstantModel.niu_face_array[i]);
        }
        // Same paging for the second face set, with 8 per page; its pages come after all
        // common-face pages.
        int n1 = emos_n.size() / 8;
        int m1 = emos_n.size() % 8;
        if (m1 > 0) {
            n1 += 1;
        }
        for (int j = 0; j < n1; j++) {
            List<Integer> f = null;
            if (j + 1 == n1) {
                f = emos_n.subList(j * 8, emos_n.size());
            } else {
                f = emos_n.subList(j * 8, (j + 1) * 8);
            }
            EmoModel emoModel = new EmoModel();
            emoModel.setEmos(f);
            // Type 1 makes initFaceView use the second face layout and grid.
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
        for (int i = 0; i < chatemos.size(); i++) {
            EmoModel model = chatemos.get(i);
            // Each face page gets its own GridView, and all grids share one click listener.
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

        // One indicator dot per face page; the first dot starts focused to match the pager's first
        // page.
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
            // Dots are appended to the group and none are removed first.
            indicatorViewGroup.addView(mImageViews[i]);
        }
        faceViewPager.setAdapter(new FacePagerAdapter(mPageViews));
        faceViewPager.setOnPageChangeListener(this);
    }

    /**
     * isCreate is true only on first setup; it decides whether the controller is initialized with
     * user, chat id and type.
     */
    private void initChat(boolean isCreate) {
        // Image and voice attachment folders are per user and per chat and are created before any
        // message is loaded.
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

        // Restores any saved draft for this chat and puts the cursor at its end; hasDraft changes
        // how back() behaves.
        String content = ECloudApp.i().contentMap.get(chatid);
        if (!TextUtils.isEmpty(content)) {

            messageEdit.setText(content);
            messageEdit.setSelection(content.length());
            hasDraft = true;
        }
        initHeaderView();
        // The list is emptied and redrawn before the controller loads, so messages from an earlier
        // chat are not shown.
        chatListData.clear();
        updateListView();
        if (isCreate) {
            controller.initialize(userid, chatid, chattype);
        }
        controller.initChat();
        // The unread count must reach the handler before loadChatContent, which loads that many
        // messages.
        unReadCount = controller.getUnReadCount();
        refreshViewHandler.setNewCount(unReadCount);
        controller.loadChatContent(unReadCount);
    }

    /**
     * Handles one back press in stages: leave multi-select, ask about an active recording, close
     * the input or face panel, and only then finish.
     */
    @Override
    protected void back() {
        ECloudApp.i().showTestTime("ChatAcitvity---back");
        // In multi-select mode, back clears the selection, hides the delete/forward bar and
        // restores the title buttons without leaving.
        if (isChatDeletePopupWindow) {
            isChatDeletePopupWindow = false;
            view_more_option.setVisibility(View.GONE);
            chatListAdapter.removeAllItemAndMsgIdData();
            chatListAdapter.setCheckBoxState(0);
            setBackButtonText(getResources().getString(R.string.back));
            showFunctionButton();
            cancelDisable();
        } else {
            // Finishing is left to the confirmation prompt; the status thread is still paused
            // below.
            if (isRecording) {
                showNoticeMsg("是否终止录音？", true);
            } else {
                // With a draft and fewer than two sends, panels are closed and the screen also
                // finishes on the same press, with no return here.
                if (hasDraft && sendTimes < 2) {
                    dismissFaceWindow();
                    hideSoftInput(messageEdit);
                    isShowFace = false;
                } else {
                    // Otherwise an open keyboard or face panel is closed first, and the screen
                    // stays open.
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
                // Sends the hide and top states and the chat id back to the caller as RESULT_OK.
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
            // Not reached in multi-select mode; runs on both recording and non-recording paths.
            if (app.GetStatusThread() != null) {
                app.GetStatusThread().Pause();
            }
        }

    }

    @Override
    protected void titleCall() {
        super.titleCall();
        // Selecting the count, one past the last index, scrolls the list to its end.
        chatListView.setSelection(chatListAdapter.getCount());
    }

    /**
     * The controller's callbacks only post messages to refreshViewHandler, so views are changed on
     * the handler's thread. type becomes message.what.
     */
    @Override
    public void refreshListView(int type, ArrayList<ChatContentModel> result) {
        Message message = refreshViewHandler.obtainMessage();
        message.what = type;
        message.obj = result;
        refreshViewHandler.sendMessage(message);
    }

    @Override
    public void messageSent(int msgid, int result) {
        Message message = refreshViewHandler.obtainMessage();
        // what 5 means sent; arg1 carries the int message id and arg2 the result.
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
        // what 6 means read notice. The id is a long and cannot fit the int arg1, so it goes in a
        // Bundle with the count string.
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
        // what 7 means one message changed from unread to read; the long id is boxed into obj.
        Message message = refreshViewHandler.obtainMessage();
        message.what = 7;
        message.obj = msgid;
        refreshViewHandler.sendMessage(message);
    }

}
