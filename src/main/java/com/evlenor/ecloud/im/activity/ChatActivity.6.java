package com.evlenor.ecloud.im.activity;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.component.ChatInputEditText;
import com.evlenor.ecloud.component.ChatRelativeLayout;
import com.evlenor.ecloud.component.PullToRefreshListView;
import com.evlenor.ecloud.controller.IMChatController;
import com.evlenor.ecloud.function.location.list.LocationActivity;
import com.evlenor.ecloud.im.activity.adapter.ChatContentAdapter;
import com.evlenor.ecloud.im.activity.platform.PlatformChatModel;
import com.evlenor.ecloud.im.collection.ChatCollectionActivity;
import com.evlenor.ecloud.im.multimage.GalleryActivity;
import com.evlenor.ecloud.im.video.VideoActivity;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.service.ChatRecordLongVoice;
import com.evlenor.ecloud.ui.ChatScreen;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.VoiceRecorder;
import com.rennorex.ecloud.utils.permission.OnPermissionResultListener;
import com.rennorex.ecloud.utils.permission.PermissionsUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.util.List;

public class ChatActivity extends BaseActivity implements ChatScreen, ChatContentAdapter.IMessageSendCallBack, View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ViewPager.OnPageChangeListener, PullToRefreshListView.OnRefreshListener, ChatInputEditText.IPasteMimeFileSend, ChatRecordLongVoice.SendVoiceCallback {


    // 聊天类型
    private int chattype;


    public static String subject = "";

    private Button sendButton;

    private ImageView bottom_menu_option;

    private PullToRefreshListView chatListView;

    private ImageView chatTypeButton;

    private ImageView faceButton;

    private ToggleButton voiceBtn;

    // 文本 信息 内容
    private ChatInputEditText messageEdit;


    // 信息的 内容的数据
    private List<ChatContentModel> chatListData;

    // ListView 的适配器
    private ChatContentAdapter chatListAdapter;

    private int update_type;


    private int chatModel;//0,自带键盘，1,语音键盘

    // 按说录音
    private LinearLayout chatTalkLayout;

    private TextView chatTalkText;

    private FrameLayout bottomVoiceView;

    private ChatRelativeLayout chatBottomLayout;

    // 录音控件
    private VoiceRecorder voiceRecorder;

    // 录音文件
    private File audioFile;

    // 开始录音的时间
    private long startRecordtime;

    // 结束录音的时间
    private long endRecordtime;

    private boolean isSentVoice;

    // 判断键盘是否弹出
    private boolean isShowSoftInput;

    // 表情窗口 是否显示
    private boolean isShowFace;

    // 底部菜单是否显示
    private boolean isShowBottomMenu;

    // 是否取消录音
    private boolean cancelRecord;

    // 输入框是否有文字
    private boolean haveText;

    // 接收到的 新消息的 计数
    private int unReadCount;

    public static boolean isToOther = false;

    private RxPermissions rxPermissions;

    //表行键盘和扩展角标控件,发语音时录音及计时时动画显示
    private TextView timerText;
    private ImageView iv_talk;
    private ImageView iv_delete_talk;

    private ChatRecordLongVoice recordLongVoice;
    // 保存录音的 地址
    private String voiceSavePath;

    IMChatController controller;
    //表情指针
    private ImageView[] mImageViews;

    // 底部扩展菜单
    private FrameLayout bottom_menu_layout;
    // 底部扩展菜单的按钮
    private String[] buttom_menus_array;
    // 底部消息类型 与回执的status
    private TextView yhbyView;

    //录音的时间
    private TextView voiceTimeView;
    private String action;
    // 聊天拷贝文本 的内容
    private String msgContent;
    // 记录最后一条已读消息的位置
    private int jumpPointer;

    private Handler albumUpdateHandler;

    // 记录最后一条未读消息的位置
    private int jumpUnreadPointer;

    private boolean isRecording;

    private Handler longVoiceTimeHandler;

    private int longVoiceTimes;
    // 发送信息  是否有特殊需求  0 普通  1 已读回执
    private int msgType;
    private int receipt;

    private Runnable LongVoiceRunnable;

    private PlatformChatModel mPlatViewModel;

    private int plattype;

    /**
     * 标题栏 关闭 保存条目 位置
     **/
    private int firstNoReceipt;
    /**
     * 标题栏未读关闭位置
     **/
    private int firstToOtherNoRead;

    /**
     * 记录发送消息的数量
     */
    private int sendTimes;

    private String chatid;


    @Override
    public void onClick(View v) {

        int viewid = v.getId();
        if (viewid == R.id.send_button) {// 点击发送按钮时触发
            // Empty input does nothing. Only a non-empty box is checked for pasted paths or sent
            // as text.
            if (messageEdit.length() > 0) {
                msgContent = messageEdit.getText().toString();

                //Android SD卡的根目录 /storage/emulated/0/
                // /storage/5943-0B00/
                if (msgContent.startsWith("/storage/") &&
                        (msgContent.toLowerCase().endsWith(".png")
                                || msgContent.toLowerCase().endsWith(".jpg")
                                || msgContent.toLowerCase().endsWith(".jpng")
                                || msgContent.toLowerCase().endsWith(".bmp")
                                || msgContent.toLowerCase().endsWith(".gif"))) {
                    DBLog.writeLoseMesage("onClick 0");
                    DBLog.writeLoseMesage("test:" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/WX_DEMOCORP/");
                    DBLog.writeLoseMesage("msgContent:" + msgContent);
                    // A box holding only a path under /storage/ with an image extension is sent as
                    // an image, not text. This happens only when that file exists. For example,
                    // "/storage/emulated/0/a.JPG" matches because the extension test is
                    // lower-cased. If the file is missing, the same string goes out as plain text
                    // below.
                    File f = new File(msgContent);

                    if (f.exists()) {
                        DBLog.writeLoseMesage("onClick 1");
                        onPasteImage(msgContent);
                        messageEdit.setText("");
                        return;
                    }
                } else if (msgContent.startsWith("/storage/") && msgContent.toLowerCase().endsWith(".mp4")) {
                    // Same rule for .mp4 paths: an existing file is sent as a video and the box is
                    // cleared. Otherwise the path is sent as text.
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


                // msgType and receipt travel with this message, so a receipt request set from the
                // bottom menu applies here.
                controller.sendTextMessage(msgContent, msgType, receipt);
                // 发送后清空文本
                messageEdit.setText("");
                sendTimes++;
                // The receipt mode is one-shot. Once a message is sent while the receipt banner is
                // visible, both flags drop back to 0 and the banner hides.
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
            // chatModel is 0 for keyboard/text input and 1 for hold-to-talk. Each branch flips the
            // visible controls and the flag together.
            if (chatModel == 0) {//转入语音模式
                System.out.println("转入语音模式");
                chatTypeButton.setImageResource(R.drawable.im_chat_text_button_selector);
                messageEdit.setVisibility(View.GONE);
                sendButton.setVisibility(View.GONE);
                faceButton.setVisibility(View.GONE);
                bottom_menu_option.setVisibility(View.VISIBLE);
                chatTalkLayout.setVisibility(View.VISIBLE);
                chatTalkLayout.setBackgroundResource(R.drawable.talk_btn_normal);
                chatTalkText.setText(getResources().getString(R.string.press_and_speak));
                chatModel = 1;
                //收起软键盘条件
                hideSoftInput(messageEdit);

            } else if (chatModel == 1) {//文字模式

                chatTypeButton.setImageResource(R.drawable.chat_record_normal);
                //直接显示如键盘显示文字编辑界面
                messageEdit.setVisibility(View.VISIBLE);
                messageEdit.requestFocus();
                //显示软键盘
                showSoftInput();
                // In text mode, the send button and the menu button take turns in the same spot,
                // depending on whether the box has text.
                if (haveText) {
                    sendButton.setVisibility(View.VISIBLE);
                    bottom_menu_option.setVisibility(View.INVISIBLE);
                } else {
                    sendButton.setVisibility(View.GONE);
                    bottom_menu_option.setVisibility(View.VISIBLE);
                }
                faceButton.setVisibility(View.VISIBLE);
                chatTalkLayout.setVisibility(View.GONE);
                chatModel = 0;

            }
        } else if (viewid == R.id.iv_bottom_menu_option) {//底部扩展菜单按钮
            //收起软键盘
            hideSoftInput(messageEdit);

            // The bottom menu toggles. Closing it brings the keyboard back, and opening it always
            // closes the face panel.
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
            // Opening the menu from voice mode switches the bar back to text mode, so the menu
            // sits under the text box.
            if (chatModel == 1) {//转入文字编辑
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
                chatModel = 0;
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
            chatModel = 1;
            dismissVoicePopup();
            hideSoftInput(messageEdit);
        } else if (viewid == R.id.voice_long_tv) {//录制长语音

            // The long-voice panel replaces the whole bottom bar until close_btn restores it.
            bottomVoiceView.setVisibility(View.VISIBLE);
            chatBottomLayout.setVisibility(View.GONE);
            chatModel = 1;
            dismissVoicePopup();
        } else if (viewid == R.id.voice_btn) {
            if (voiceBtn.isChecked()) {//开始录制语音
                if (!FileHelper.isSDCardMounted()) {//没有SDCard
                    displayToastLong("SD卡未准备");
                    return;
                }

                // 判断录音的时候 空闲容量 是否大于 2M
                if (FileHelper.getSDFreeSize() < 2) {
                    displayToastLong("SD卡空间不足");
                } else {
                    // The elapsed-time counter ticks through LongVoiceRunnable, first after 1000
                    // ms. It must be removed when recording stops, or it keeps firing.
                    isRecording = true;
                    longVoiceTimeHandler.postDelayed(LongVoiceRunnable, 1000);
                    recordLongVoice.startRecordVoice();
                    startRecordVoiceAnimation();
                    voiceTimeView.setText("0''");
                }
            } else {
                // Unchecking the toggle stops recording, stops the animation, releases the
                // recorder and resets the counter to 1.
                isRecording = false;
                recordLongVoice.stopRecodeVoice();
                stopRecordVoiceAnimation();
                recordLongVoice.destory();
                longVoiceTimes = 1;
                longVoiceTimeHandler.removeCallbacks(LongVoiceRunnable);
            }

        } else if (viewid == R.id.close_btn) {
            // Closing the panel performs the same teardown as unchecking the toggle. It also
            // restores the bottom bar, returns to text mode and resets the time label.
            bottomVoiceView.setVisibility(View.GONE);
            chatBottomLayout.setVisibility(View.VISIBLE);
            chatModel = 0;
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
            // Scrolls to the saved last-read position, then clears all saved jump positions to -1
            // so this jump is used only once.
            albumUpdateHandler.sendEmptyMessageDelayed(222, 200);
            chatListView.setSelection(jumpPointer);

            // 跳转到最顶部或最后一条时 清除未读计数
            if (jumpPointer == 0 || jumpPointer == (chatListData.size() - 1 - unReadCount)) {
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

        // Touching the input box closes the face and menu panels. Any other view handled here is
        // the hold-to-talk area.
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
            // Permissions are requested on every touch event. The event is handled only after the
            // grant arrives, and addDisposable ties the subscription to this screen.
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
                                                // The save folder is created on first use.
                                                // createTempFile then gives each recording a unique
                                                // "record…amr" name.
                                                File iRecAudioDir = new File(voiceSavePath);
                                                if (!iRecAudioDir.exists()) {
                                                    iRecAudioDir.mkdirs();
                                                }
                                                audioFile = File.createTempFile("record", ".amr", iRecAudioDir);
                                                voiceRecorder = new VoiceRecorder(audioFile.getAbsolutePath());
                                                voiceRecorder.measureStart();
                                                // 记录语音开始时间保存 开始的时间
                                                startRecordtime = System.currentTimeMillis();
                                                // 执行读秒线程
                                                startTalkTiming();
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    }
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    // 判断SD卡 是否存在
                                    if (FileHelper.isSDCardMounted() && !isSentVoice) {
                                        // getY is relative to the touched view. Dragging more than
                                        // 30 px above its top edge arms cancel, and moving back
                                        // disarms it.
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
                                    // startRecordtime stays 0 when recording never started, so a
                                    // release without a recording sends nothing. The duration is
                                    // truncated to whole seconds, so 2.9 s becomes 2.
                                    if (0 != startRecordtime) {
                                        int recordtime = (int) ((endRecordtime - startRecordtime) / 1000);
                                        sendVoice(recordtime);//发送语音消息
                                    }
                                    break;
                                case MotionEvent.ACTION_CANCEL:
                                    if (FileHelper.isSDCardMounted() && !isSentVoice) {
                                        chatTalkText.setText(getResources().getString(R.string.press_and_speak));
                                        endRecordtime = System.currentTimeMillis();// 记录语音结束时间
                                        // A system cancel sends the recording only if the user had
                                        // not slid to cancel. cancelRecord is then set to true so
                                        // the same recording is not sent twice.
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

        // Returning false leaves the touch unconsumed, so the view's own handling still runs.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        String s = buttom_menus_array[position];

        //相册
        if (position == 0) {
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
                                    Intent intent5 = new Intent(ChatActivity.this, GalleryActivity.class);
                                    intent5.putExtra("chatid", chatid);
                                    startActivityForResult(intent5, 2);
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
                                    // Photos go to a per-user, per-chat images folder, which is
                                    // created if missing.
                                    String imgDir = FileHelper.ecloud_root + "/" + usercode + "/" + chatid + "/" + "images";
                                    File dir = new File(imgDir);
                                    if (!dir.exists()) {
                                        dir.mkdirs();
                                    }

                                    // Every capture uses the same file name, so a new photo
                                    // overwrites the previous one.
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
                                    startActivityForResult(intent, 3);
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
                            // Any voice message that is playing is stopped before recording video.
                            chatListAdapter.stopVoicePlayWhenVoiceRecorder();
                            String videoFilePath = FileHelper.ecloud_root + "/" + usercode + "/" + chatid + "/" + "videos" + "/";
                            hiddenBottomMen();
                            Intent intent = new Intent(ChatActivity.this, VideoActivity.class);
                            intent.putExtra("videosFilePath", videoFilePath);
                            startActivityForResult(intent, 9);
                        }
                    }, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO
            );
        } else if (position == 5) {
            // 文件 按钮 实现跳转文件 选择
            chatListAdapter.stopVoicePlayWhenVoiceRecorder();
            hiddenBottomMen();
            Intent intent = new Intent(ChatActivity.this, FileSelectActivity.class);
            startActivityForResult(intent, 8);
        } else if (position == 3) {
            // The receipt toggle is on whenever either flag is 1. Turning it off clears both flags
            // and the stored status.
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
                            LocationActivity.actionStartForResult(ChatActivity.this, 11);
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
            startActivityForResult(intent, 13);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // Highlights only the dot for the selected face page, so the dot count must equal the page
        // count.
        for (int i = 0; i < mImageViews.length; i++) {
            if (i == arg0) {
                mImageViews[arg0].setBackgroundResource(R.drawable.page_indicator_focused);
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
            isToOther = true;

            // The trailing space separates the mention from the text typed after it.
            messageEdit.append("@" + username + " ");

            showSoftInput();
        }
    }

    @Override
    public void onRefresh() {
        try {
            // Platform chats (plattype 6) page backwards from the oldest loaded msgid. This needs
            // a non-empty list and a numeric chatid, and any failure is only logged.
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
        isShowSoftInput = false;
    }

    @Override
    public void setSubject(String subject) {
        // This may be called off the main thread, so the title is set on the UI thread. Platform
        // chats keep their own title.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (plattype != 6) {
                    setTopTitle(subject);
                }
            }
        });
    }
}
