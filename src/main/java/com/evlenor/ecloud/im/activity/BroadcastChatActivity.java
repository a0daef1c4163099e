/*
 * Runs the broadcast compose screen, where the user sends text with emoji tokens, gallery or
 * camera photos, pasted images and audio, and voice clips recorded while holding a button. Every
 * outgoing item goes to BroadcastChatController. The controller also shares the listData list that
 * ChatBroadcastAdapter renders, and it calls notifyChangeData whenever that list changes. onCreate
 * builds the header, input bar, face pager and list first, then creates and initializes the
 * controller. Voice recording starts on ACTION_DOWN and ends through sendVoice, called either on
 * ACTION_UP or by the 60-second timer; the isSentVoice flag lets only one of those two paths stop
 * and send each clip. Picker, camera and paste dialogs report back through onActivityResult, keyed
 * by the private request codes.
 */
package com.evlenor.ecloud.im.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.ChatSettingActivity;
import com.evlenor.ecloud.ImageViewActivity;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.component.ChatInputEditText;
import com.evlenor.ecloud.component.ChatRelativeLayout;
import com.evlenor.ecloud.controller.BroadcastChatController;
import com.evlenor.ecloud.im.activity.adapter.ChatBroadcastAdapter;
import com.evlenor.ecloud.im.activity.adapter.ChatMenuAdapter;
import com.evlenor.ecloud.im.activity.adapter.FaceImageAdapter;
import com.evlenor.ecloud.im.activity.adapter.FacePagerAdapter;
import com.evlenor.ecloud.im.multimage.GalleryActivity;
import com.evlenor.ecloud.model.BroadcastContentModel;
import com.evlenor.ecloud.model.ConstantModel;
import com.evlenor.ecloud.model.EmoModel;
import com.evlenor.ecloud.ui.BroadcastChatScreen;
import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.VoiceRecorder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the screen interface the controller calls back, as the adapter's send and retry
 * callback, and as the listener for button clicks, touches, menu grid items, face pager pages and
 * pasted files.
 */
public class BroadcastChatActivity extends BaseActivity implements
        BroadcastChatScreen, ChatBroadcastAdapter.IMessageSendCallBack, View.OnClickListener,
        View.OnTouchListener, AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener, com.evlenor.ecloud.component.ChatInputEditText.IPasteMimeFileSend {
    public static final String TAG = "BroadcastChatActivity";


    private ImageView bottom_menu_option;

    /**
     * Number of common faces per pager page. For example, 60 faces give pages of 25, 25 and 10.
     */
    private static final int facePageSize = 25;
    /**
     * Number of faces per page for the second face set (emoType 1). For example, 20 faces give
     * pages of 8, 8 and 4.
     */
    private static final int n_facePageSize = 8;

    /**
     * Holds the whole arrays_menu_chat resource. The grid shows only its first three entries, in
     * the same order, so a grid position can index this array directly in onItemClick.
     */
    private String[] buttom_menus_array = null;
    private FrameLayout bottom_menu_layout;
    private GridView menu_grid_view;
    private GridView face_GridView;
    private GridView nface_grid_view;
    private FrameLayout mFaceView;

    private ViewPager faceViewPager;
    private ViewGroup faceViewGroup;
    private ViewGroup indicatorViewGroup;
    private ImageView mImageView;
    private ImageView[] mImageViews;
    private ArrayList<View> mPageViews;

    private ImageView chatTypeButton;
    private ImageView iv_talk;
    private ImageView iv_delete_talk; // 删除录制语音的按钮
    private LinearLayout chatTalkLayout;
    private ChatInputEditText messageEdit;
    private ChatRelativeLayout chatRelativeLayout;
    private ChatRelativeLayout chatBottomLayout;

    private ListView broadcastChatView;
    private ChatBroadcastAdapter broadcastAdapter;
    private Button sendButton;
    private VoiceRecorder voiceRecorder;

    private AnimationDrawable animationDrawable;

    /**
     * Mirrors whether bottom_menu_layout is visible. The back key, InputHandler and the menu
     * toggle read it to decide whether to hide the menu.
     */
    private boolean isShowBottomMenu;

    /**
     * Taken from the "data" intent extra and handed unchanged to controller.initialize.
     */
    private String reciverData;
    private String chatid;
    private Vibrator vibrator;

    /**
     * Temporary file of the recording in progress; sendVoice later deletes it or sends its path.
     */
    private File audioFile;

    private ProgressBar contentLoadBar;
    /**
     * Remembered in onPasteImage because the PASTE_IMAGE result reads no extras and sends this
     * path instead.
     */
    private String pasteimagepath;
    private String pasteimageurl;
    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on them, and only when
     * the result is RESULT_OK.
     */
    private final int UPLOAD_PICTURE = 2;
    private final int TAKE_PICTURE = 3;
    private final int TAKE_CONFIRM = 4;
    private final int PASTE_IMAGE = 5;
    private final int PASTE_AUDIO = 6;

    /**
     * 底部事件view
     */
    private View talkWinView;
    private TextView timerText;
    private ImageView iv_voicemask;  //录音时界面剩余秒数提示的底图；
    private TextView tv_voicetime;  //录音时界面剩余秒数提示；
    private PopupWindow talkWinPopup;
    /**
     * Static main-thread handler used only to delay the microphone animation by 50 ms.
     */
    private static final Handler handler = new Handler();

    /**
     * 底部消息模式推荐
     */
    private final int CHAT_TEXT = 0;
    /**
     * The two values chatModel takes; showFaceWindow and the chat-type button switch between them.
     */
    private final int CHAT_VOICE = 1;


    /**
     * Receives messages from the size-changed listener and scrolls the list to its last item.
     */
    private InputHandler inputHandler = new InputHandler();
    private int chatModel = CHAT_TEXT; // 底部设置消息发送模式，文字，语音

    private BroadcastChatController controller;

    /**
     * Set by ACTION_MOVE when the finger slides above the talk button. sendVoice reads it to
     * delete the clip instead of sending it.
     */
    private boolean cancelRecord = false;
    /**
     * Wall-clock start and end of the press. Their difference, in whole seconds, becomes the clip
     * duration on ACTION_UP.
     */
    private long startRecordtime = 0;
    private long endRecordtime = 0;
    /**
     * Static main-thread handler that drives talkRunnable once per second while recording.
     */
    private static final Handler timeHandler = new Handler();
    private boolean isSentVoice = true;  //录制完成之后，计时到了之后，自动发送，也会调用发送语音，这里防止发送两次

    // 表情点击事件
    private final AdapterView.OnItemClickListener faceGridOnclickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                                                                  long id) {
            // Each face adapter item is a drawable resource id. face_name_mapping turns that id
            // into the face name, and the name is inserted as "[/name]".
            FaceImageAdapter baseAdapter = (FaceImageAdapter) parent.getAdapter();
            int imagesrcid = Integer.valueOf(baseAdapter.getItem(position).toString());
            String facename = ConstantModel.face_name_mapping.get(imagesrcid);
            // Inserts at the cursor instead of appending, so a face can go in the middle of typed
            // text.
            int index = messageEdit.getSelectionStart();
            messageEdit.getText().insert(index, String.format("[/%s]", facename));
        }
    };

    /**
     * Filled in onCreate from usercode and chatid; voice clips and pasted audio copies are written
     * under voiceSavePath.
     */
    private String imageSavePath = "";
    private String voiceSavePath = "";
    /**
     * Shared list: the adapter renders it, the controller adds to and updates it, and list item
     * clicks index it by position.
     */
    private ArrayList<BroadcastContentModel> listData = new ArrayList<BroadcastContentModel>();

    /**
     * One EmoModel per face pager page, built by initChatEmoData before initFaceView inflates the
     * pages.
     */
    private ArrayList<EmoModel> chatemos = new ArrayList<EmoModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_broadcast_chat);
        reciverData = getIntent().getStringExtra("data");
        chatid = getIntent().getStringExtra("chatid");

        // With no chatid extra, the group id derived from userid is used, trimmed of surrounding
        // spaces.
        if (TextUtils.isEmpty(chatid)) {
            chatid = ConstantModel.getGroupId(userid).trim();
        }
        // Views are set up before the controller exists, so contentLoadBar and broadcastAdapter
        // are already assigned if the controller calls notifyChangeData.
        initHeaderView();
        initChatView();
        initFaceView();
        initChatListView();

        this.controller = new BroadcastChatController(this, this, listData);
        this.controller.initialize(this.userid, chatid, reciverData);
        // Image and voice directories are per user and per chat; each is created if it is missing,
        // so later file writes have a parent folder.
        imageSavePath = String.format(FileHelper.ECLOUD_IMAGE, usercode, chatid);
        File file = new File(imageSavePath);
        if (!file.exists()) {
            file.mkdirs();
        }

        voiceSavePath = String.format(FileHelper.ECLOUD_VOICE, usercode, chatid);
        file = new File(voiceSavePath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending tick first, so talkRunnable cannot call sendVoice after the screen
        // is gone.
        timeHandler.removeCallbacks(talkRunnable);
        // A recording still running when the screen is destroyed is stopped without being sent,
        // and isSentVoice is set so it counts as finished.
        if (!isSentVoice) {
            voiceRecorder.measureStop();
            isSentVoice = true;
        }
        // Closes the recording popup if it is showing before the controller is torn down.
        dismissTalkingWindow();
        this.controller.onDestory();
    }

    private void initChatListView() {
        broadcastChatView = (ListView) findViewById(R.id.broadcast_chat_lv);
        // Touching the list hides the menu and face panel; onTouch returns false here so scrolling
        // and item clicks still work.
        broadcastChatView.setOnTouchListener(this);
        broadcastAdapter = new ChatBroadcastAdapter(this, listData, broadcastChatView, this);
        broadcastChatView.setAdapter(broadcastAdapter);
        broadcastChatView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Content type 1 is the same code that image sends use. Tapping an image row that
                // has an attachment opens it full screen from that file path.
                BroadcastContentModel model = listData.get(position);
                if (model.getContentType() == 1) {
                    if (!TextUtils.isEmpty(model.getAttachment())) {
                        Intent intent = new Intent(BroadcastChatActivity.this, ImageViewActivity.class);
                        intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE,
                                ImageViewActivity.IMAGE_SOURCE_FILE);
                        intent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE, model.getAttachment());
                        intent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID, 0);
                        startActivity(intent);
                    }
                }
            }
        });
        broadcastChatView.setBackgroundDrawable(ChatSettingActivity.getChatBackground());
    }

    private void initHeaderView() {
        initHeader();
        setTopTitle("一呼万应");
        hiddenFunctionButton();
    }

    private void initChatView() {
        // Uses chatid, so it depends on onCreate having resolved chatid before initChatView runs.
        voiceSavePath = String.format(FileHelper.ECLOUD_VOICE, usercode, chatid);
        buttom_menus_array = getResources().getStringArray(R.array.arrays_menu_chat);
        ArrayList<String> buttomMenus = new ArrayList<String>();


        // Copies exactly the first three menu titles, so the resource array must have at least
        // three entries.
        for (int i = 0; i < 3; i++) {
            buttomMenus.add(buttom_menus_array[i]);
        }
        contentLoadBar = (ProgressBar) findViewById(R.id.chat_content_load_bar);
        chatRelativeLayout = (ChatRelativeLayout) findViewById(R.id.chatRelativeLayout);
        chatBottomLayout = (ChatRelativeLayout) findViewById(R.id.im_chat_bottom_layout);
        // Both layouts share one listener instance, so its single height field is updated by
        // whichever layout resized last.
        chatRelativeLayout.setOnSizeChangedListener(chatBottomLayoutOnSizeChanged);
        chatBottomLayout.setOnSizeChangedListener(chatBottomLayoutOnSizeChanged);

        chatTypeButton = (ImageView) findViewById(R.id.iv_chat_type);
        sendButton = (Button) findViewById(R.id.send_button);
        sendButton.setOnClickListener(this);
        messageEdit = (ChatInputEditText) findViewById(R.id.et_message);
        // Registers this activity to receive onPasteImage, onPasteAudio and onPasteVideo from the
        // input field.
        messageEdit.setPasteImageSend(this);
        chatTalkLayout = (LinearLayout) findViewById(R.id.chat_talk_layout);

        chatTypeButton.setOnClickListener(this);
        // A touch on the talk layout reaches the default branch of onTouch, which runs the
        // press-to-record flow.
        chatTalkLayout.setOnTouchListener(this);

        bottom_menu_option = (ImageView) findViewById(R.id.iv_bottom_menu_option);
        bottom_menu_layout = (FrameLayout) findViewById(R.id.bottom_menu_layout);
        menu_grid_view = (GridView) findViewById(R.id.menu_grid_view);
        bottom_menu_option.setOnClickListener(this);

        ChatMenuAdapter chatMenuAdapter = new ChatMenuAdapter(this, buttomMenus);
        menu_grid_view.setAdapter(chatMenuAdapter);
        menu_grid_view.setOnItemClickListener(this);

    }

    private void initChatEmoData() {
        chatemos.clear();

        ArrayList<Integer> emos_f = new ArrayList<Integer>();
        for (int i = 0; i < ConstantModel.common_face_array.length; i++) {
            emos_f.add(ConstantModel.common_face_array[i]);
        }

        // Ceiling division into pages. For example, 60 faces give n = 2 and m = 10, so n becomes
        // 3. With an empty array n stays 0 and no page is made.
        int n = emos_f.size() / facePageSize;
        int m = emos_f.size() % facePageSize;

        if (m > 0) {
            n++;
        }

        for (int j = 0; j < n; j++) {
            List<Integer> f = null;
            // The last page takes whatever remains. With 60 faces, pages cover indices [0,25),
            // [25,50) and [50,60); when m is 0 the last page is a full 25.
            if (j + 1 == n) {
                f = emos_f.subList(j * facePageSize, emos_f.size());
            } else {
                f = emos_f.subList(j * facePageSize, (j + 1) * facePageSize);
            }

            EmoModel emoModel = new EmoModel();
            emoModel.setEmos(f);
            // emoType 0 selects the im_chat_face_c page layout in initFaceView; the second set
            // below uses type 1 and the im_chat_face_n layout.
            emoModel.setEmoType(0);
            chatemos.add(emoModel);
        }

        ArrayList<Integer> emos_n = new ArrayList<Integer>();
        for (int i = 0; i < ConstantModel.niu_face_array.length; i++) {
            emos_n.add(ConstantModel.niu_face_array[i]);
        }

        // Same paging for the second set with 8 per page. For example, 20 faces give n2 = 2 with
        // remainder 4, so 3 pages.
        int n2 = emos_n.size() / n_facePageSize;
        int m2 = emos_n.size() % n_facePageSize;

        if (m2 > 0) {
            n2++;
        }

        for (int j = 0; j < n2; j++) {
            List<Integer> f = null;
            if (j + 1 == n2) {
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

    private void initFaceView() {
        initChatEmoData();
        mFaceView = (FrameLayout) findViewById(R.id.face_view);
        faceViewPager = (ViewPager) findViewById(R.id.myviewpager);
        indicatorViewGroup = (ViewGroup) findViewById(R.id.mybottomviewgroup);
        mPageViews = new ArrayList<View>();

        // Builds one pager page per EmoModel. Every page's grid uses faceGridOnclickListener, so
        // both face sets insert tokens the same way.
        for (int i = 0; i < chatemos.size(); i++) {
            EmoModel model = chatemos.get(i);
            if (model.getEmoType() == 0) {
                View item0 = LayoutInflater.from(getApplicationContext()).inflate(R.layout.im_chat_face_c, null);
                mPageViews.add(item0);
                GridView face_GridView = (GridView) item0.findViewById(R.id.face_grid_view);

                FaceImageAdapter faceImageAdapter = new FaceImageAdapter(
                        getApplicationContext(), model.getEmos());
                face_GridView.setAdapter(faceImageAdapter);
                face_GridView.setOnItemClickListener(faceGridOnclickListener);
            } else {
                View item1 = LayoutInflater.from(getApplicationContext()).inflate(R.layout.im_chat_face_n, null);
                mPageViews.add(item1);

                GridView nface_grid_view = (GridView) item1.findViewById(R.id.nface_grid_view);
                FaceImageAdapter faceImageAdapter = new FaceImageAdapter(
                        getApplicationContext(), model.getEmos());
                nface_grid_view.setAdapter(faceImageAdapter);
                nface_grid_view.setOnItemClickListener(faceGridOnclickListener);
            }
        }

        // 创建小圆点图片
        mImageViews = new ImageView[mPageViews.size()];
        // Creates one indicator dot per page. The first dot is highlighted because the pager opens
        // on page 0; onPageSelected moves the highlight later.
        for (int i = 0; i < mImageViews.length; i++) {
            mImageView = new ImageView(getApplicationContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins set on LayoutParams are raw pixels, not density-scaled values.
            params.leftMargin = 5;
            params.rightMargin = 5;
            params.topMargin = 5;
            mImageView.setLayoutParams(params);
            if (i == 0) {
                mImageView.setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                mImageView.setBackgroundResource(R.drawable.page_indicator);
            }
            mImageViews[i] = mImageView;
            indicatorViewGroup.addView(mImageViews[i]);
        }

        faceViewPager.setAdapter(new FacePagerAdapter(mPageViews));
        // Page changes are reported to onPageSelected, which keeps the dots in step with the
        // pager.
        faceViewPager.setOnPageChangeListener(this);
    }

    @Override
    protected void back() {
        super.back();
        // The keyboard is hidden after the base back handling runs.
        hideSoftInput(messageEdit);
    }

    private void hiddenBottomMen() {

        bottom_menu_layout.setVisibility(View.GONE);
        // Resets the flag together with the visibility, so the next toggle shows the menu again.
        isShowBottomMenu = false;

    }

    public void showFaceWindow() {

        mFaceView.setVisibility(View.VISIBLE);
        // Faces are inserted into messageEdit, so voice mode is switched back to text mode to make
        // the field visible.
        if (this.chatModel == this.CHAT_VOICE) {
            this.chatTypeButton.setImageResource(R.drawable.im_chat_talk_button_selector);
            this.messageEdit.setVisibility(View.VISIBLE);
            this.sendButton.setVisibility(View.VISIBLE);
            this.chatTalkLayout.setVisibility(View.GONE);
            this.chatModel = CHAT_TEXT;
        }

    }

    public void dismissFaceWindow() {
        mFaceView.setVisibility(View.GONE);
        // Resets to page 0, so the panel reopens on the first page and matches the dot that is
        // highlighted first.
        this.faceViewPager.setCurrentItem(0);
    }

    private void showTalkingWindow() {
        // The popup and the vibrator are created lazily on the first press. vibrator is assigned
        // inside inintTalkingWindow, so that call must come before vibrate.
        if (talkWinPopup == null) {
            inintTalkingWindow();
        }

        // Vibrator ：震动系统服务
        long[] pattern = {100, 100}; // 停止 开启

        // Repeat index -1 plays the pattern once instead of looping.
        vibrator.vibrate(pattern, -1);

        // The list serves only as the window anchor; the popup is centred on screen.
        talkWinPopup.showAtLocation(this.broadcastChatView, Gravity.CENTER, 0, 0);
    }

    private void dismissTalkingWindow() {
        if (this.talkWinPopup != null && this.talkWinPopup.isShowing()) {
            this.talkWinPopup.dismiss();
        }
    }

    private void inintTalkingWindow() {
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        talkWinView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.im_chat_talk_popup, null);
        talkWinView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        timerText = (TextView) talkWinView.findViewById(R.id.chat_timer_tv);
        iv_talk = (ImageView) talkWinView.findViewById(R.id.iv_talk); // 录制时的喇叭
        iv_delete_talk = (ImageView) talkWinView.findViewById(R.id.iv_delete_talk);// 语音停止录制时的按钮的背景
        iv_voicemask = (ImageView) talkWinView.findViewById(R.id.iv_voicemask);
        tv_voicetime = (TextView) talkWinView.findViewById(R.id.tv_voicetime);
        talkWinPopup = new PopupWindow(talkWinView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // An empty background drawable is set so that outside-touch handling takes effect on older
        // Android versions, where a PopupWindow needs a background for it.
        talkWinPopup.setBackgroundDrawable(new BitmapDrawable());
        talkWinPopup.setFocusable(true);
        talkWinPopup.setOutsideTouchable(true);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case UPLOAD_PICTURE:
                    // Each path returned by the gallery is sent as a type 1 file. Its byte length
                    // is cast to int for the size argument.
                    List<String> paths = intent.getStringArrayListExtra("paths");
                    for (String path : paths) {
                        File photo_file = new File(path);
                        this.controller.sendMediaFile(path, (int) photo_file.length(),
                                photo_file.getName(), 1);
                    }
                    break;
                case TAKE_PICTURE:
                    // Rebuilds the same fixed path that onItemClick passed to the camera as
                    // EXTRA_OUTPUT. The two strings must stay identical, or the photo will not be
                    // found.
                    Uri uri_Camera = Uri.fromFile(new File(FileHelper.ecloud_root + "/" + this.usercode + "/" + this.chatid
                            + "/images//mypicture.jpg"));
                    String path = uri_Camera.getPath();
                    if (TextUtils.isEmpty(path)) {
                        Toast.makeText(this, "图片解析失败", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent take_intent = new Intent(
                                BroadcastChatActivity.this, PictureActivity.class);
                        take_intent.putExtra("photo_path", path);
                        // The photo is not sent yet; PictureActivity shows it and returns the
                        // chosen file under "path" with the TAKE_CONFIRM code.
                        startActivityForResult(take_intent, TAKE_CONFIRM);
                    }
                    break;
                case TAKE_CONFIRM:
                    path = intent.getStringExtra("path");
                    File photo_file = new File(path);
                    this.controller.sendMediaFile(path, (int) photo_file.length(), photo_file.getName(),
                            1);
                    break;
                case PASTE_IMAGE:
                    // The dialog's result carries no path, so the image path saved in onPasteImage
                    // is sent.
                    File pasteimage = new File(this.pasteimagepath);
                    this.controller.sendMediaFile(this.pasteimagepath, (int) pasteimage.length(), pasteimage.getName(),
                            1);
                    break;
                case PASTE_AUDIO:
                    // The "audio" result is split on ';'. Part 0 is the file path and part 1 an
                    // integer duration; for example "a.amr;5" gives the path a.amr and the
                    // duration 5. The file is copied into voiceSavePath and the copy is sent as
                    // type 2 under the original name.
                    String value = intent.getStringExtra("audio");
                    String infos[] = value.split(";");
                    File audioFile = new File(infos[0]);
                    String audioData = FileHelper.copyAudioFile(audioFile, voiceSavePath);
                    controller.sendMediaFile(audioData, Integer.valueOf(infos[1]), audioFile.getName(), 2);
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Back first closes an open bottom menu and only finishes the screen when the menu is
            // hidden. The key is always consumed.
            if (isShowBottomMenu) {
                hiddenBottomMen();
            } else {
                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onClick(View v) {
        int viewid = v.getId();
        if (viewid == R.id.send_button) {
            // A non-empty message is sent, the field is cleared, and the method returns early so
            // the keyboard stays up. A tap with an empty field falls through and hides the
            // keyboard.
            if (messageEdit.length() > 0) {
                String msgContent = messageEdit.getText().toString();
                this.controller.sendTextMessage(msgContent);
                messageEdit.setText("");
                return;
            }
        } else if (viewid == R.id.iv_chat_type) {
            dismissFaceWindow();

            hiddenBottomMen();

            // Toggles between text input and the hold-to-talk bar, keeping the icon, the visible
            // views and chatModel in step.
            if (this.chatModel == this.CHAT_TEXT) {
                this.chatTypeButton.setImageResource(R.drawable.im_chat_text_button_selector);
                this.messageEdit.setVisibility(View.GONE);
                this.sendButton.setVisibility(View.GONE);
                this.chatTalkLayout.setVisibility(View.VISIBLE);
                this.chatModel = CHAT_VOICE;
            } else {
                this.chatTypeButton.setImageResource(R.drawable.im_chat_talk_button_selector);
                this.messageEdit.setVisibility(View.VISIBLE);
                this.sendButton.setVisibility(View.VISIBLE);
                this.chatTalkLayout.setVisibility(View.GONE);
                this.chatModel = CHAT_TEXT;
            }

        } else if (viewid == R.id.iv_bottom_menu_option) {

            dismissFaceWindow();

            // Toggles the menu and its flag together; the face panel is always closed first so
            // only one panel shows.
            if (isShowBottomMenu) {
                bottom_menu_layout.setVisibility(View.GONE);
                isShowBottomMenu = false;
            } else {
                bottom_menu_layout.setVisibility(View.VISIBLE);
                isShowBottomMenu = true;
            }

        }

        hideSoftInput(messageEdit);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.broadcast_chat_lv) {
            hiddenBottomMen();
            dismissFaceWindow();
            return false;
        } else if (v.getId() == R.id.et_message) {
            dismissFaceWindow();
        } else {
            switch (event.getAction()) {

                // 用户按下了话筒的ACTION_DOWN，
                case MotionEvent.ACTION_DOWN:

                    // Recording starts only if external storage is mounted and getSDFreeSize
                    // reports at least 2. Otherwise only a toast is shown.
                    if (!FileHelper.isSDCardMounted()) {

                        displayToastLong("SD卡未准备");
                    } else if (FileHelper.getSDFreeSize() < 2) {

                        displayToastLong("SD卡空间不足");
                    } else {
                        try {
                            // Order of the start steps: pressed look, popup with vibration,
                            // delayed animation, a new temp file, then the recorder, the start
                            // time and the one-second timer. If any step throws, the button and
                            // popup are reset.
                            this.chatTalkLayout.setBackgroundResource(R.drawable.talk_btn_pressed);
// 录制界面弹起来
                            showTalkingWindow();
//录制时的动画
                            startAnimation();
// 下面录制时调用
                            File iRecAudioDir = new File(voiceSavePath);
                            if (!iRecAudioDir.exists()) {
                                iRecAudioDir.mkdirs();
                            }
                            // createTempFile gives each press a unique record*.amr name in the
                            // voice folder, so clips never overwrite each other.
                            audioFile = File.createTempFile("record", ".amr", iRecAudioDir);
                            voiceRecorder = new VoiceRecorder(audioFile.getAbsolutePath());
                            voiceRecorder.measureStart();
                            startRecordtime = System.currentTimeMillis();
                            startTalkTiming();
                        } catch (Exception e) {
                            e.printStackTrace();
                            this.chatTalkLayout.setBackgroundResource(R.drawable.talk_btn_normal);
                            dismissTalkingWindow();
                        }
                    }
                    break;

                // 结束录制语音，
                case MotionEvent.ACTION_UP:

                    // 对话框消失
                    if (FileHelper.isSDCardMounted()) {
                        endRecordtime = System.currentTimeMillis();
                        // Duration is truncated to whole seconds. For example, 1999 ms gives 1 and
                        // is sent, while 900 ms gives 0 and sendVoice deletes the clip as too
                        // short.
                        int recordtime = (int) ((endRecordtime - startRecordtime) / 1000);
                        sendVoice(recordtime);
                    }

                    break;
                case MotionEvent.ACTION_MOVE:
                    if (FileHelper.isSDCardMounted() && !isSentVoice) {
                        // getY is relative to the talk layout, so a negative value means the
                        // finger is above it. More than 30 px above marks the clip as cancelled,
                        // and sliding back down clears the mark; the state at release decides.
                        if (event.getY() < -30) {

                            timerText.setText(getResources().getString(R.string.slide_and_cancel));
                            iv_talk.setVisibility(View.GONE);
                            iv_delete_talk.setVisibility(View.VISIBLE);

                            cancelRecord = true;
                        } else {
                            timerText.setText("请开始说话");
                            iv_talk.setVisibility(View.VISIBLE);
                            iv_delete_talk.setVisibility(View.GONE);

                            cancelRecord = false;
                        }
                    }

                    break;
            }
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The menu is hidden before any action, so it is closed both when a picker opens and when
        // the face panel opens.
        hiddenBottomMen();

        // Menu actions are chosen by comparing the title with the string array's own entries, as
        // ChatMenuAdapter does, so every language takes the same branch.
        String title = buttom_menus_array[position];

        if (title.equals("表情")) {
            showFaceWindow();
        } else if (title.equals(buttom_menus_array[0])) {
            if (!FileHelper.isSDCardMounted()) {
                displayToastLong("SD卡未准备");
            } else if (FileHelper.getSDFreeSize() < 2) {
                displayToastLong("SD卡空间不足");
            } else {
                Intent intent = new Intent(this, GalleryActivity.class);
                intent.putExtra("chatid", chatid);
                startActivityForResult(intent, UPLOAD_PICTURE);
            }
        } else if (title.equals(buttom_menus_array[1])) {
            if (!FileHelper.isSDCardMounted()) {
                displayToastLong("SD卡未准备");
            } else if (FileHelper.getSDFreeSize() < 2) {
                displayToastLong("SD卡空间不足");
            } else {


                File file;
                Uri mUri;
                // Every capture goes to the same mypicture.jpg, so each new photo replaces the
                // previous one before it is confirmed and sent.
                String path = FileHelper.ecloud_root + "/" + usercode + "/" + chatid + "/images//mypicture.jpg";
                file = new File(path);
                mUri = Uri.fromFile(file);

                Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                i.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
                i.putExtra("orientation", 0);
                startActivityForResult(i, TAKE_PICTURE);

            }
        }
    }


    @Override
    public void onPageScrollStateChanged(int arg0) {
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }


    @Override
    public void onPageSelected(int position) {
        // Highlights only the dot whose index matches the selected page and resets all others.
        for (int i = 0; i < mImageViews.length; i++) {
            if (i == position) {
                mImageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                mImageViews[i].setBackgroundResource(R.drawable.page_indicator);
            }
        }
    }

    private class InputHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            // Every message scrolls the list to its last row. Message 1 also closes an open bottom
            // menu.
            broadcastChatView.setSelection(broadcastAdapter.getCount() - 1);

            if (what == 1) {
                if (isShowBottomMenu) {
                    hiddenBottomMen();
                }
            }
        }
    }


    private void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the window token of the given view; hiding is a no-op when no keyboard is shown.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * 结束动画提示
     */
    private void stopAnimation() {
        // Stops the running microphone animation and puts the static talking icon back.
        if (this.animationDrawable != null && this.animationDrawable.isRunning()) {
            this.animationDrawable.stop();
        }
        this.iv_talk.setBackgroundResource(R.drawable.chat_talking);
    }

    /**
     * 开始录制提示动画
     */
    private void startAnimation() {
        // After 50 ms on the main thread, the talk icon is shown, the delete icon hidden, and the
        // animation-list background started. The started instance is kept in animationDrawable so
        // stopAnimation can stop it.
        handler.postDelayed(new Runnable() {
            public void run() {
                iv_talk.setVisibility(View.VISIBLE);
                iv_delete_talk.setVisibility(View.GONE);
                iv_talk.setBackgroundResource(R.drawable.microphone_animation);
                BroadcastChatActivity.this.animationDrawable = (AnimationDrawable) iv_talk.getBackground();
                BroadcastChatActivity.this.animationDrawable.start();

            }
        }, 50);
    }


    /**
     * Seconds elapsed in the current recording; startTalkTiming resets it to 0.
     */
    private int talktime = 0;
    // 每秒计时一次，最后10秒显示倒计时，满60秒自动发送
    private Runnable talkRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposts itself before doing work, so ticks keep coming every second until sendVoice
            // or onDestroy removes the callback.
            timeHandler.postDelayed(talkRunnable, 1000);
            talktime += 1;
            int timeleft = 60 - talktime;
            // The countdown appears in the last 10 seconds. For example, tick 50 gives timeleft 10
            // and shows "10"; tick 60 gives 0, hides it and sends a 60-second clip.
            if (timeleft <= 10) {
                tv_voicetime.setVisibility(View.VISIBLE);
                iv_voicemask.setVisibility(View.VISIBLE);
                tv_voicetime.setText(String.valueOf(timeleft));
            }
            if (timeleft == 0) {
                tv_voicetime.setVisibility(View.INVISIBLE);
                iv_voicemask.setVisibility(View.INVISIBLE);
                sendVoice(talktime);
            }
        }
    };

    private void startTalkTiming() {
        // The first tick comes one second later. The resets that follow run before it because both
        // run on the main thread.
        timeHandler.postDelayed(talkRunnable, 1000);
        tv_voicetime.setVisibility(View.INVISIBLE);
        iv_voicemask.setVisibility(View.INVISIBLE);
        isSentVoice = false;
        cancelRecord = false;
        talktime = 0;
    }

    /**
     * Both ACTION_UP and the timer reach this method. isSentVoice makes only the first call per
     * recording stop the recorder and send; for example, after the timer sends at 60 s, the later
     * finger lift does nothing.
     */
    private synchronized void sendVoice(int recordtime) {
        if (!isSentVoice) {
            this.chatTalkLayout.setBackgroundResource(R.drawable.talk_btn_normal);
            dismissTalkingWindow();
            voiceRecorder.measureStop(); // 录制结束
            stopAnimation();
            // A cancelled clip or one shorter than a second is deleted. Otherwise its path,
            // whole-second duration and file name are sent as type 2.
            if (cancelRecord) {
                audioFile.delete();
            } else {
                if (recordtime < 1) {
                    audioFile.delete();
                    displayToastShort("录音过短");
                } else {
                    this.controller.sendMediaFile(audioFile.getAbsolutePath(), recordtime,
                            audioFile.getName(), 2);
                }
            }
            // Pending ticks are removed and the flag is set even when the clip was deleted, so the
            // next press starts clean.
            timeHandler.removeCallbacks(talkRunnable);
            isSentVoice = true;
        }

    }

    @Override
    public Object getUiScreen() {
        // The controller gets this activity as its screen object.
        return this;
    }

    @Override
    protected String getTAG() {
        return BroadcastChatActivity.TAG;
    }

    private ChatRelativeLayout.OnSizeChangedListener chatBottomLayoutOnSizeChanged = new ChatRelativeLayout.OnSizeChangedListener() {
        // Holds the oldh reported by the previous resize, not the current height.
        private int height = 0;

        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
            // The first layout pass (oldh 0) is ignored. Trace: 0→800 is skipped; 800→500 sends 0
            // and 1 and stores 800; 500→800 sends only 0, since 500 < 800, and stores 500.
            if (oldh != 0) {
                if (oldh != height) {
                    // Posting through inputHandler moves the scroll to a later main-loop turn
                    // instead of running it inside the size callback.
                    inputHandler.sendEmptyMessage(0);
                }
                if (oldh > height) {
                    inputHandler.sendEmptyMessage(1);
                }
                height = oldh;
            }
        }
    };


    @Override
    public void notifyChangeData() {

        // runOnUiThread lets the controller call this from any thread. It hides the load bar,
        // refreshes the adapter while the list is hidden, then shows the list again.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                contentLoadBar.setVisibility(View.GONE);
                broadcastChatView.setVisibility(View.GONE);
                broadcastAdapter.notifyDataSetChanged();
                broadcastChatView.setVisibility(View.VISIBLE);

                // Jumps to the newest row only when there are at least two rows.
                if (broadcastAdapter.getCount() > 1) {
                    broadcastChatView.setSelection(broadcastAdapter.getCount() - 1);
                }
            }
        });

    }

    @Override
    public void fileMessageSend(BroadcastContentModel model) {
        // The adapter asks for a file row to be uploaded; the controller does the sending.
        this.controller.sendMediaMessage(model);
    }

    @Override
    public void retrySendMessage(BroadcastContentModel model) {
        // A failed row is handed back to the controller to send again.
        this.controller.retrySend(model);
    }

    @Override
    public void onPasteImage(String filePath) {
        Intent intent = new Intent(this, ChatImageSendDialog.class);
        intent.putExtra("image", filePath);
        // The path is stored right after the dialog starts; the PASTE_IMAGE result arrives later
        // and reads it from the field.
        startActivityForResult(intent, PASTE_IMAGE);
        this.pasteimagepath = filePath;
    }

    @Override
    public void onPasteAudio(String filePath) {
        // The pasted value is "path;duration". Only part 0 is checked for existence here, and the
        // whole string goes to the dialog; onActivityResult splits the "audio" result the same
        // way.
        String infos[] = filePath.split(";");
        File audioFile = new File(infos[0]);
        if(audioFile.exists()){
            Intent intent = new Intent(this, ChatAudioSendDialog.class);
            intent.putExtra("audio", filePath);
            startActivityForResult(intent, PASTE_AUDIO);
        }else{
            Toast.makeText(this, "语音源文件不存在", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPasteVideo(String filePath) {
    }

    private void showNetWarn() {
        // Shows a toast only when the app is disconnected: the re-login notice for a repeated
        // login, otherwise the disconnection notice.
        if (!this.app.isConnect()) {
            if (this.app.isRepeatLogin()) {
                Toast.makeText(this, R.string.relogin_notify_title, Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(this, R.string.disconnection_notify_title, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
