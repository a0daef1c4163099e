/*
 * Hosts one chat conversation: a message list, a text or push-to-talk voice input bar, a paged
 * emoticon picker and a bottom menu for emoticons, gallery images and camera photos. onCreate
 * builds the views, then hands listData to YhwyChatController, which loads and sends messages and
 * calls back through notifyChangeData and onMessageSent. The activity and the adapter share
 * listData, so every change to it must be followed by an adapter refresh. A voice recording runs
 * from ACTION_DOWN to ACTION_UP on the talk layout, with a one-second timer and a guard flag so
 * each recording is sent or discarded exactly once.
 */
package com.evlenor.ecloud.im.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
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
import com.evlenor.ecloud.controller.YhwyChatController;
import com.evlenor.ecloud.im.activity.adapter.ChatMenuAdapter;
import com.evlenor.ecloud.im.activity.adapter.FaceImageAdapter;
import com.evlenor.ecloud.im.activity.adapter.FacePagerAdapter;
import com.evlenor.ecloud.im.activity.adapter.YhwyChatAdapter;
import com.evlenor.ecloud.im.multimage.GalleryActivity;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.model.ConstantModel;
import com.evlenor.ecloud.model.EmoModel;
import com.evlenor.ecloud.ui.YhwyChatScreen;
import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.VoiceRecorder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the screen callbacks used by the controller, the adapter's send callbacks, the touch
 * and click handling for the input bar, and paste handling for the input field.
 */
public class YhwyChatActivity extends BaseActivity implements YhwyChatScreen, YhwyChatAdapter.IMessageSendCallBack, View.OnClickListener, View.OnTouchListener,
		AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener, ChatInputEditText.IPasteMimeFileSend  {
	
	public static final String TAG = "YhwyChatActivity";
	private static final Handler handler = new Handler();
	private static final Handler timeHandler = new Handler();
	/**
	 * Emoticons per page for the second emoticon set; the first set uses facePageSize.
	 */
	private static final int n_facePageSize=8;
	
	
	// handle client event
	private final int UPLOAD_PICTURE = 2;
	private final int TAKE_PICTURE = 3;
	private final int TAKE_CONFIRM = 4;
	
	private final int PASTE_IMAGE = 5;
	private final int PASTE_AUDIO = 6;
	
	private LinearLayout chatTalkLayout;
	private ImageView chatTypeButton;
	private Button sendButton;
	private ChatInputEditText messageEdit;
	private GridView face_GridView;
	private View talkWinView;
	private TextView timerText;
	private FrameLayout bottom_menu_layout;
	private GridView menu_grid_view;
	private ImageView bottom_menu_option;
	private ImageView iv_talk;
	private ImageView iv_delete_talk;
	private ImageView iv_voicemask;
	private TextView tv_voicetime;
	private ChatRelativeLayout chatRelativeLayout;
	private ChatRelativeLayout chatBottomLayout;
	private ProgressBar contentLoadBar;

	private PopupWindow talkWinPopup;
	
	
	// handle chat model event
	private static final int CHAT_TEXT = 0;
	private static final int CHAT_VOICE = 1;
	private static final int facePageSize=25;

	
	private InputHandler inputHandler = new InputHandler();
	private ListView yhwyChatView;
	private YhwyChatAdapter yhwyAdapter;
	private GridView nface_grid_view;
	/**
	 * Input mode, either CHAT_TEXT or CHAT_VOICE; onClick and showFaceWindow flip it and swap the
	 * input widgets to match.
	 */
	private int chatModel=0;
	
	
	// handle talk event
	private boolean cancelRecord = false;
	private long startRecordtime = 0;
	private long endRecordtime = 0;
	private AnimationDrawable animationDrawable;
	private boolean isSentVoice = true;
	private Vibrator vibrator;
	private VoiceRecorder voiceRecorder;

	private File audioFile;
	
	// handle emo event
	private FrameLayout mFaceView;
	private ViewGroup faceViewGroup;
	private ViewGroup indicatorViewGroup;
	private ImageView[] mImageViews;
	private ImageView mImageView;

	private ViewPager faceViewPager;
	private ArrayList<View> mPageViews;
	/**
	 * Looks up the face name for the tapped emoticon's image resource id and inserts it as
	 * "[/name]" at the cursor. A name of "smile" would insert "[/smile]".
	 */
	private final AdapterView.OnItemClickListener faceGridOnclickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			FaceImageAdapter baseAdapter = (FaceImageAdapter) parent.getAdapter();
			int imagesrcid = Integer.valueOf(baseAdapter.getItem(position).toString());

			String facename = ConstantModel.face_name_mapping.get(imagesrcid);

			int index = messageEdit.getSelectionStart();
			messageEdit.getText().insert(index, String.format("[/%s]", facename));

		}
	};
	private String[] buttom_menus_array = null;
	private boolean isShowBottomMenu = false;
	
	private YhwyChatController controller;
	private String imageSavePath = "";
	private String voiceSavePath = "";
	private ArrayList<ChatContentModel> listData = new ArrayList<ChatContentModel>();
	private String pasteimageurl;
	private String pasteimagepath;
	private String chatid;

	/**
	 * Tapping an image row (content type 1) that has an attachment opens it full screen in
	 * ImageViewActivity as a file source. Every other row type ignores the tap.
	 */
	private AdapterView.OnItemClickListener onChatViewItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				final int position, long id) {
			ChatContentModel model = listData.get(position);
			if (model.getContenttype() == 1 && !TextUtils.isEmpty(model.getAttachment())) {
				Intent _Intent = new Intent(YhwyChatActivity.this,
						ImageViewActivity.class);
				_Intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE,
						ImageViewActivity.IMAGE_SOURCE_FILE);
				_Intent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE,
						model.getAttachment());
				_Intent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID,
						model.getId());
				startActivity(_Intent);
			}
		}
	};
	/**
	 * The same listener instance is attached to both layouts, so they share one height field
	 * holding the last nonzero old height. Example: the first call with oldh 0 is ignored; oldh
	 * 800 against stored 0 scrolls the list and hides the menu, then stores 800; a later oldh 500
	 * only scrolls.
	 */
	private ChatRelativeLayout.OnSizeChangedListener chatBottomLayoutOnSizeChanged = new ChatRelativeLayout.OnSizeChangedListener() {
		private int height = 0;

		@Override
		public void onSizeChanged(int w, int h, int oldw, int oldh) {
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


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_yhwy_chat);
		// When no chat id is passed in, the group chat of the current user is opened instead.
		chatid = getIntent().getStringExtra("chatid");
		if (TextUtils.isEmpty(chatid)) {
			chatid = ConstantModel.getGroupId(userid).trim();
		}
		
		initHeaderView();
		initChatView();
		initFaceView();
		initChatListView();
		
		// notifyChangeData dereferences yhwyAdapter and contentLoadBar, so the views and adapter
		// are created before the controller can report data.
		controller = new YhwyChatController(this, this, listData);
		controller.initialize(userid, chatid);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Marks this chat as the one in front; onDestroy sets an empty value in its place.
		app.setChatid(chatid);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		timeHandler.removeCallbacks(talkRunnable);
		if (!isSentVoice) {
			voiceRecorder.measureStop();
			isSentVoice = true;
		}
		app.setChatid("");
		controller.onDestory();
	}

	private void initChatListView() {
		  yhwyChatView = (ListView) findViewById(R.id.broadcast_chat_lv);
		  yhwyChatView.setOnItemClickListener(onChatViewItemClick);
		  yhwyChatView.setOnTouchListener(this);	
		  // The adapter gets the same listData list that the controller fills, so the two never
		  // hold separate copies.
		  yhwyAdapter = new YhwyChatAdapter(this, this, listData, yhwyChatView);
		  yhwyChatView.setAdapter(yhwyAdapter);
		  
		  // Long-pressing a row opens the menu built in onCreateContextMenu.
		  this.registerForContextMenu(yhwyChatView);
	      yhwyChatView.setBackgroundDrawable(ChatSettingActivity.getChatBackground()); 
	}

	private void initHeaderView() {
		initHeader();
		String title = getIntent().getStringExtra("subject");
		setTopTitle(title);
		hiddenFunctionButton();
	}

	private void initChatView() {
		// Voice recordings and pasted audio for this chat are stored under a folder named from the
		// user code and chat id.
		voiceSavePath = String.format(FileHelper.ECLOUD_VOICE, usercode, chatid);
        buttom_menus_array = this.getResources().getStringArray(R.array.arrays_menu_chat);
		ArrayList<String> buttomMenus = new ArrayList<String>();
		// Only the first three titles become grid items, so a grid position maps straight to the
		// same index in buttom_menus_array in onItemClick.
		for (int i = 0; i < 3; i++) {
			buttomMenus.add(buttom_menus_array[i]);
		}
		contentLoadBar = (ProgressBar) findViewById(R.id.chat_content_load_bar);
		chatRelativeLayout = (ChatRelativeLayout) findViewById(R.id.chatRelativeLayout);
		chatBottomLayout = (ChatRelativeLayout) findViewById(R.id.im_chat_bottom_layout);
		chatRelativeLayout.setOnSizeChangedListener(chatBottomLayoutOnSizeChanged);
		chatBottomLayout.setOnSizeChangedListener(chatBottomLayoutOnSizeChanged);
		chatTypeButton = (ImageView) findViewById(R.id.iv_chat_type);
		sendButton = (Button) findViewById(R.id.send_button);
		sendButton.setOnClickListener(this);
		messageEdit = (ChatInputEditText) findViewById(R.id.et_message);
		messageEdit.setPasteImageSend(this);
		chatTalkLayout = (LinearLayout) findViewById(R.id.chat_talk_layout);
		chatTypeButton.setOnClickListener(this);
		chatTalkLayout.setOnTouchListener(this);
		bottom_menu_option = (ImageView) findViewById(R.id.iv_bottom_menu_option);
		bottom_menu_layout = (FrameLayout) findViewById(R.id.bottom_menu_layout);
		menu_grid_view = (GridView) findViewById(R.id.menu_grid_view);
		bottom_menu_option.setOnClickListener(this);
		ChatMenuAdapter chatMenuAdapter = new ChatMenuAdapter(this, buttomMenus);
		menu_grid_view.setAdapter(chatMenuAdapter);
		menu_grid_view.setOnItemClickListener(this);
	}
	
	/**
	 * Splits each emoticon set into pages and stores one EmoModel per page, with emo type 0 or 1
	 * marking the set. The page count is rounded up: 60 faces at 25 per page gives 2 full pages
	 * plus a remainder of 10, so 3 pages covering 0-24, 25-49 and 50-59. An empty set gives no
	 * pages.
	 */
	private void initChatEmoData(){
		chatemos.clear();
		ArrayList<Integer> emos_f = new ArrayList<Integer>();
		for (int i = 0; i < ConstantModel.common_face_array.length; i++) {
			emos_f.add(ConstantModel.common_face_array[i]);
		}
		
		int n=emos_f.size()/facePageSize;
		int m=emos_f.size()%facePageSize;
		n=m>0?n+1:n;
		
		for(int j=0;j< n;j++){
			List<Integer> f=null;
			// The last page takes whatever is left, so a short remainder never overruns the list.
			if(j+1==n){
				// subList returns a view backed by emos_f, not a copy.
				f=emos_f.subList(j*facePageSize, emos_f.size());
			}else{
				f=emos_f.subList(j*facePageSize, (j+1)*facePageSize);
			}
			EmoModel emoModel=new EmoModel();
			emoModel.setEmos(f);
			emoModel.setEmoType(0);
			chatemos.add(emoModel);
		}
		
		ArrayList<Integer> emos_n = new ArrayList<Integer>();
		for (int i = 0; i < ConstantModel.niu_face_array.length; i++) {
			emos_n.add(ConstantModel.niu_face_array[i]);
		}
		
		n=emos_n.size()/n_facePageSize;
		m=emos_n.size()%n_facePageSize;
		n=m>0?n+1:n;
		for(int j=0;j< n;j++){
			List<Integer> f=null;
			if(j+1==n){
				f=emos_n.subList(j*n_facePageSize, emos_n.size());
			}else{
				f=emos_n.subList(j*n_facePageSize, (j+1)*n_facePageSize);
			}
			EmoModel emoModel=new EmoModel();
			emoModel.setEmos(f);
			emoModel.setEmoType(1);
			chatemos.add(emoModel);
		}
	}

	/**
	 * Inflates one grid page per EmoModel, using a different layout for each set, and adds one
	 * page indicator dot per page. The first dot starts focused, and onPageSelected moves the
	 * focus afterwards.
	 */
	private void initFaceView() {
		initChatEmoData();
		mFaceView = (FrameLayout) findViewById(R.id.face_view);
		faceViewPager = (ViewPager) findViewById(R.id.myviewpager);
		indicatorViewGroup = (ViewGroup) findViewById(R.id.mybottomviewgroup);
		mPageViews = new ArrayList<View>();
		for (int i = 0; i < this.chatemos.size(); i++) {
			EmoModel model=chatemos.get(i);
			if(model.getEmoType()==0){
				View item0 = LayoutInflater.from(getApplicationContext()).inflate(R.layout.im_chat_face_c, null);
				mPageViews.add(item0);
				GridView faceView = (GridView) item0.findViewById(R.id.face_grid_view);
				FaceImageAdapter faceImageAdapter = new FaceImageAdapter(getApplicationContext(), model.getEmos());
				faceView.setAdapter(faceImageAdapter);
				faceView.setOnItemClickListener(faceGridOnclickListener);
			}else{
				View item1 = LayoutInflater.from(getApplicationContext()).inflate(R.layout.im_chat_face_n, null);
				mPageViews.add(item1);
				GridView nface_grid_view = (GridView) item1.findViewById(R.id.nface_grid_view);
				FaceImageAdapter faceImageAdapter = new FaceImageAdapter(getApplicationContext(), model.getEmos());
				nface_grid_view.setAdapter(faceImageAdapter);
				nface_grid_view.setOnItemClickListener(faceGridOnclickListener);
			}
		}
		mImageViews = new ImageView[mPageViews.size()];
		for (int i = 0; i < mImageViews.length; i++) {
			mImageView = new ImageView(getApplicationContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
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
		faceViewPager.setOnPageChangeListener(this);
	}


	@Override
	protected void back() {
		super.back();
		hideSoftInput(messageEdit);
	}
	
	private void hiddenBottomMen() {
		bottom_menu_layout.setVisibility(View.GONE);
		isShowBottomMenu = false;
	}

	/**
	 * Showing emoticons needs the text field, so voice mode is switched back to text mode first.
	 */
	public void showFaceWindow() {
		mFaceView.setVisibility(View.VISIBLE);
		if (chatModel == CHAT_VOICE) {
			chatTypeButton.setImageResource(R.drawable.im_chat_talk_button_selector);
			messageEdit.setVisibility(View.VISIBLE);
			sendButton.setVisibility(View.VISIBLE);
			chatTalkLayout.setVisibility(View.GONE);
			chatModel = CHAT_TEXT;
		}
	}

	public void dismissFaceWindow() {
		mFaceView.setVisibility(View.GONE);
		// Resets to the first emoticon page, so the picker always opens there next time.
		faceViewPager.setCurrentItem(0);
	}

	/**
	 * The popup is built lazily on first use; inintTalkingWindow also fetches the vibrator, so it
	 * must run before vibrate is called.
	 */
	private void showTalkingWindow() {
		if (talkWinPopup == null) {
			inintTalkingWindow();
		}
		long[] pattern = { 100, 100 };
		// With repeat -1 the pattern plays once: a 100 ms pause, then a 100 ms vibration.
		vibrator.vibrate(pattern, -1);
		talkWinPopup.showAtLocation(yhwyChatView, Gravity.CENTER, 0, 0);// 设置layout在PopupWindow中显示的位置
	}

	private void dismissTalkingWindow() {
		if (talkWinPopup != null && talkWinPopup.isShowing()) {
			talkWinPopup.dismiss();
		}
	}

	private void inintTalkingWindow() {
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		talkWinView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.im_chat_talk_popup, null);
		// Measures with unspecified size specs, so the view has its natural size before being
		// wrapped in the popup.
		talkWinView.measure(0, 0);
		timerText = (TextView) talkWinView.findViewById(R.id.chat_timer_tv);
		iv_talk = (ImageView) talkWinView.findViewById(R.id.iv_talk);
		iv_delete_talk = (ImageView) talkWinView.findViewById(R.id.iv_delete_talk);
		iv_voicemask = (ImageView) talkWinView.findViewById(R.id.iv_voicemask);
		tv_voicetime = (TextView) talkWinView.findViewById(R.id.tv_voicetime);
		talkWinPopup = new PopupWindow(talkWinView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		// Setting a background drawable lets the popup react to outside touches.
		talkWinPopup.setBackgroundDrawable(new BitmapDrawable());
		talkWinPopup.setFocusable(true);
		talkWinPopup.setOutsideTouchable(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// The camera wrote to a fixed file; the path rebuilt here must match the one built in
			// onItemClick. The photo goes to PictureActivity for confirmation, which answers with
			// TAKE_CONFIRM.
			case TAKE_PICTURE:
				Uri uri_Camera = Uri.fromFile(new File(FileHelper.ecloud_root
						+ "/" + usercode + "/" + chatid
						+ "/images//mypicture.jpg"));
				String photoPath = uri_Camera.getPath();
				if (TextUtils.isEmpty(photoPath)) {
					Toast.makeText(this, "图片解析失败", Toast.LENGTH_SHORT).show();
				} else {
					Intent take_intent = new Intent(this, PictureActivity.class);
					take_intent.putExtra("photo_path", photoPath);
					startActivityForResult(take_intent, TAKE_CONFIRM);
				}
				break;
			// GalleryActivity returns a list of chosen paths. Each one is sent as type 1 (image),
			// with its length cast to int as the size.
			case UPLOAD_PICTURE:
				List<String> paths = intent.getStringArrayListExtra("paths");
				for(String path : paths) {
					File photo_file = new File(path);
					controller.sendMediaFile(path,
							(int) (photo_file.length()), photo_file.getName(),
							1);
				}
				break;
			case TAKE_CONFIRM:
				String path = intent.getStringExtra("path");
				File photo_file = new File(path);
				controller.sendMediaFile(path,
						(int) (photo_file.length()), photo_file.getName(),
						1);
				break;
			case PASTE_IMAGE:
				File paste_image = new File(pasteimagepath);
				break;
			// The extra has the "path;size" form produced by the copy branch of
			// onContextItemSelected. The file is copied into this chat's voice folder and sent as
			// type 2, with the second field passed as its length.
			case PASTE_AUDIO:
				String[] infos = intent.getStringExtra("audio").split(";");
				File audioFile = new File(infos[0]);
				
				String audioFilePath = FileHelper.copyAudioFile(audioFile, voiceSavePath);
				controller.sendMediaFile(audioFilePath, Integer.valueOf(infos[1]),
						audioFile.getName(), 2);
				
				break;
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open bottom menu; only a second press finishes the activity.
			// The key is consumed either way.
			if (isShowBottomMenu) {
				this.hiddenBottomMen();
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
		switch (viewid) {
		case R.id.send_button:
			// Returns early after sending, so the soft keyboard stays up; an empty field falls
			// through and hides it.
			if(this.messageEdit.length()>0){
				String msgContent = messageEdit.getText().toString();
				controller.sendTextMessage(msgContent);
				messageEdit.setText("");
				return;
			}
			break;
		// Toggles between text and voice input, closing the face picker and bottom menu first so
		// they never overlap the talk layout.
		case R.id.iv_chat_type:
			dismissFaceWindow();
			hiddenBottomMen();
			if (chatModel == CHAT_TEXT) {
				chatTypeButton.setImageResource(R.drawable.im_chat_text_button_selector);
				messageEdit.setVisibility(View.GONE);
				sendButton.setVisibility(View.GONE);
				chatTalkLayout.setVisibility(View.VISIBLE);
				chatModel = CHAT_VOICE;
			} else {
				chatTypeButton.setImageResource(R.drawable.im_chat_talk_button_selector);
				messageEdit.setVisibility(View.VISIBLE);
				sendButton.setVisibility(View.VISIBLE);
				chatTalkLayout.setVisibility(View.GONE);
				chatModel = CHAT_TEXT;
			}
			break;
		case R.id.iv_bottom_menu_option:
			dismissFaceWindow();
			if (isShowBottomMenu) {
				this.bottom_menu_layout.setVisibility(View.GONE);
				this.isShowBottomMenu = false;
			} else {
				this.bottom_menu_layout.setVisibility(View.VISIBLE);
				this.isShowBottomMenu = true;
			}
			break;
		}
		hideSoftInput(messageEdit);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The list and the input field only close overlays and return false, so their normal
		// scrolling and editing still run. Every other view reaching this point is treated as the
		// push-to-talk layout.
		if (v.getId() == R.id.broadcast_chat_lv) {
			hiddenBottomMen();
			dismissFaceWindow();
			return false;
		} else if (v.getId() == R.id.et_message) {
			dismissFaceWindow();
			return false;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!FileHelper.isSDCardMounted()) {
				displayToastLong("SD卡未准备");
				return false;
			} else {
				long size = FileHelper.getSDFreeSize();
				// Recording is refused when FileHelper reports a free size below 2.
				if (size < 2) {
					displayToastLong("SD卡空间不足");
					return false;
				}
			}
			try {
				chatTalkLayout.setBackgroundResource(R.drawable.talk_btn_pressed);
				showTalkingWindow();// 显示
				startAnimation();
				File iRecAudioDir = new File(voiceSavePath);
				if (!iRecAudioDir.exists()) {
					iRecAudioDir.mkdirs();
				}
				// Each recording gets a unique temp .amr file in the voice folder; sendVoice
				// deletes it when the recording is cancelled or too short.
				audioFile = File.createTempFile("record", ".amr",
						iRecAudioDir);
				voiceRecorder = new VoiceRecorder(audioFile.getAbsolutePath());
				voiceRecorder.measureStart();
				startRecordtime = System.currentTimeMillis();
				startTalkTiming();
			} catch (Exception ex) {
				ex.printStackTrace();
				timeHandler.removeCallbacks(talkRunnable);
				isSentVoice = true;
				dismissTalkingWindow();
				chatTalkLayout.setBackgroundResource(R.drawable.talk_btn_normal);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (FileHelper.isSDCardMounted()) {
				// 根据手指位置判断用户是否想要取消
				if (isSentVoice) {
					return false;
				}
				// getY is relative to the talk layout, so a value below -30 means the finger has
				// slid more than 30 pixels above its top edge; that marks the recording for
				// cancellation.
				if (event.getY() < -30) {// 手指上滑及移出控件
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
			if (FileHelper.isSDCardMounted()) {
				endRecordtime = System.currentTimeMillis();
				// Integer division truncates to whole seconds: a 1,900 ms press gives 1, and
				// anything under 1,000 ms gives 0, which sendVoice rejects as too short.
				int recordtime = (int) ((endRecordtime - startRecordtime) / 1000);
				sendVoice(recordtime);
			}
			break;
		}
		return false;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position;
		// Turns a list position into a listData index by stepping back one when the list has a
		// header row, except at position 0.
		if (position > 0 && yhwyChatView.getHeaderViewsCount() > 0) {
			position--;
		}
		ChatContentModel model = listData.get(position);
		// Text, image and type 7 rows can be copied; audio rows only when they have a local
		// attachment. Resend is offered only for send flags 1 and 2, and delete always.
		if (model.getContenttype() == 0
				|| model.getContenttype() == 7
				|| model.getContenttype() == 1) {
			menu.add(0, 0, 0, getResources().getString(R.string.copy));
		}
		if (model.getContenttype() == 2) {
			if (!TextUtils.isEmpty(model.getAttachment())) {
				menu.add(0, 0, 0, getResources().getString(R.string.copy));
			}
		}
		if (model.getSendflag() == 2 || model.getSendflag() == 1) {
			menu.add(0, 2, 2, getResources().getString(R.string.resend_full));
		}
		menu.add(0, 1, 1, getResources().getString(R.string.delete_lable));
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		if (info == null) {
			return super.onContextItemSelected(item);
		}
		int position = info.position;
		// Uses info.position directly as the listData index.
		ChatContentModel model = listData.get(position);
		switch (item.getItemId()) {
		case 0:// 复制聊天内容
			try {
				// API 11 and later use ClipData. Older versions have only a text clipboard, so
				// images and audio get a prefix that marks them. Audio is stored as "path;size",
				// the form that onPasteAudio and PASTE_AUDIO split on ";".
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					if (model.getContenttype() == 1) {
						pasteimageurl = model.getAttachmentUrl();
						pasteimagepath = model.getAttachment();
						cm.setPrimaryClip(ClipData.newPlainText("copy-image",
								model.getAttachment()));
					} else if(model.getContenttype() == 2){
						pasteimageurl = model.getAttachmentUrl();
						pasteimagepath = model.getAttachment();
						cm.setPrimaryClip(ClipData.newPlainText("copy-audio",
								model.getAttachment() + ";"
								+ model.getAttachmentSize()));
					} else {
						cm.setPrimaryClip(ClipData.newPlainText("Text",
								model.getContent()));
					}
				} else {
					android.text.ClipboardManager cm = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					if (model.getContenttype() == 1) {
						pasteimageurl = model.getAttachmentUrl();
						pasteimagepath = model.getAttachment();
						cm.setText("ecloud-copy-image:"
								+ model.getAttachment());
					} else if(model.getContenttype() == 2){
						pasteimageurl = model.getAttachmentUrl();
						pasteimagepath = model.getAttachment();
						cm.setText("ecloud-copy-audio:"
								+ model.getAttachment() + ";"
								+ model.getAttachmentSize());
					} else {
						cm.setText(model.getContent());
					}
				}
			} catch (Exception e) {
			}
			break;
		case 1:// 删除聊天内容
			controller.deleteChat(model);
			// When the deleted row carried a date header and is not the last row, the header moves
			// to the next row if that row has none, so the date stays visible.
			if(!TextUtils.isEmpty(model.getChatdate())
					&&position < listData.size()-1){
				ChatContentModel nextMode=listData.get(position+1);
				if(TextUtils.isEmpty(nextMode.getChatdate())){
					nextMode.setChatdate(model.getChatdate());
				}
			}
			// The row is removed locally after the controller delete, and the adapter is refreshed
			// because it shares listData.
			listData.remove(position);
			yhwyAdapter.notifyDataSetChanged();
			break;
		case 2:// 消息重发
			controller.retrySend(model);
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		hiddenBottomMen();
		String title = buttom_menus_array[position];
		// Dispatches on the title compared with R.array.arrays_menu_chat's own entries, as
		// ChatMenuAdapter does, so every language takes the same branch.
		if (title.equals("表情")) {
			showFaceWindow();
		} else if (title.equals(buttom_menus_array[0])) {
			if (!FileHelper.isSDCardMounted()) {
				displayToastLong("SD卡未准备");
			} else {
				long size = FileHelper.getSDFreeSize();
				if (size < 2) {
					displayToastLong("SD卡空间不足");
				} else {
					Intent intent = new Intent(this, GalleryActivity.class);
					intent.putExtra("chatid", chatid);
					startActivityForResult(intent, UPLOAD_PICTURE);
				}
			}
		} else if (title.equals(buttom_menus_array[1])) {
			if (!FileHelper.isSDCardMounted()) {
				displayToastLong("SD卡未准备");
			} else {
				long size = FileHelper.getSDFreeSize();
				if (size < 2) {
					displayToastLong("SD卡空间不足");
				} else {
					String imageFilePath = FileHelper.ecloud_root + "/"
							+ usercode + "/" + chatid + "/images"
							+ "//mypicture.jpg";
					File imageFile = new File(imageFilePath);
					Uri imageFileUri = Uri.fromFile(imageFile);
					Intent i = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera app writes the full-size photo to this fixed path; the
					// TAKE_PICTURE result reads it from there.
					i.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
					this.startActivityForResult(i, TAKE_PICTURE);
				}
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Highlights only the dot for the selected page; mImageViews has one entry per page view.
		for (int i = 0; i < mImageViews.length; i++) {
			if (i == position) {
				mImageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				mImageViews[i].setBackgroundResource(R.drawable.page_indicator);
			}
		}
	}

	private void hideSoftInput(View view) {
		InputMethodManager manager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	private void stopAnimation() {
		if (animationDrawable != null && animationDrawable.isRunning()) {
			animationDrawable.stop();
		}
		// Puts the static microphone image back in place of the animation.
		iv_talk.setBackgroundResource(R.drawable.chat_talking);
	}

	private void startAnimation() {
		// Starts the microphone animation 50 ms later, after the popup has been shown, and resets
		// the talk and cancel icons.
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
	
	private int talktime = 0;
	/**
	 * Arms the first tick in one second and resets the elapsed count, the sent and cancel flags
	 * and the countdown views for a new recording.
	 */
	private void startTalkTiming() {
		timeHandler.postDelayed(talkRunnable, 1000);
		cancelRecord = false;
		tv_voicetime.setVisibility(View.INVISIBLE);
		iv_voicemask.setVisibility(View.INVISIBLE);
		isSentVoice = false;
		talktime = 0;
	}

	/**
	 * The isSentVoice flag lets this body run once per recording, whether the finger lifts or the
	 * timer hits the limit first. It stops the recorder, deletes the file when cancelled or under
	 * one second, otherwise sends it as type 2, and then stops the timer.
	 */
	private synchronized void sendVoice(int recordingTime) {
		if (!isSentVoice) {
			chatTalkLayout.setBackgroundResource(R.drawable.talk_btn_normal);
			dismissTalkingWindow();
			voiceRecorder.measureStop();
			stopAnimation();
			if (cancelRecord) {
				audioFile.delete();
			} else if (recordingTime < 1) {
				audioFile.delete();
				displayToastShort("录音过短");
			} else {
				controller.sendMediaFile(audioFile.getAbsolutePath(), recordingTime,
						audioFile.getName(), 2);
			}
			timeHandler.removeCallbacks(talkRunnable);
			isSentVoice = true;
		}
	}
	
	private Runnable talkRunnable = new Runnable(){  
        @Override  
        public void run() {  
        	// Re-posts itself each second until sendVoice removes the callback.
        	timeHandler.postDelayed(talkRunnable, 1000);
            talktime++;
            // Recording is capped at 60 ticks: from 10 seconds left the remaining count is shown,
            // and at 0 the clip is sent with talktime 60.
            int timeleft=60-talktime;
            if(timeleft<=10){
            	tv_voicetime.setVisibility(View.VISIBLE);
        		iv_voicemask.setVisibility(View.VISIBLE);
        		tv_voicetime.setText(String.valueOf(timeleft));
            }
    		if(timeleft==0){
    			tv_voicetime.setVisibility(View.INVISIBLE);
        		iv_voicemask.setVisibility(View.INVISIBLE);
        		sendVoice(talktime);
            }
        }  
    };

	@Override
	public void onPasteImage(String filePath) {
		Intent intent = new Intent(this, ChatImageSendDialog.class);
		intent.putExtra("image", filePath);
		startActivityForResult(intent, PASTE_IMAGE);
		pasteimagepath = filePath;
	}
	
	@Override
	public void onPasteAudio(String filePath) {
		// filePath holds "path;size"; the dialog opens only if the file at the path part still
		// exists.
		String[] infos = filePath.split(";");
		File audioFile = new File(infos[0]);
		if(audioFile.exists()){
			Intent intent = new Intent(this, ChatAudioSendDialog.class);
			intent.putExtra("audio", filePath);
			startActivityForResult(intent, PASTE_AUDIO);
		} else {
			Toast.makeText(this, "语音源文件不存在", Toast.LENGTH_SHORT).show();
		}
	}

	private void showNetWarn(){
		// Warns only while disconnected, with a repeat-login message when app.isRepeatLogin
		// reports that case.
		if (!app.isConnect()) {
			if (app.isRepeatLogin()) {
				Toast.makeText(this, R.string.relogin_notify_title,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.disconnection_notify_title,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
	
	@Override
	public void fileMessageSend(ChatContentModel model) {
		controller.sendMediaMessage(model);
	}

	@Override
	public void sendReceipt(ChatContentModel model) {
		
	}

	@Override
	public void retrySendMessage(ChatContentModel model) {
		
	}

	@Override
	public Object getUiScreen() {
		return this;
	}

	@Override
	public void notifyChangeData() {
		// Also hides the load bar and scrolls to the last row after every data change.
		yhwyAdapter.notifyDataSetChanged();
		contentLoadBar.setVisibility(View.GONE);
		yhwyChatView.setSelection(yhwyAdapter.getCount() - 1);
	}

	@Override
	public int getFirstChatTime() {
		// Returns the chat time of the first row of listData, or 0 when the list is empty.
		int chattime=0;
		if(listData.size() != 0 ){
			chattime=this.listData.get(0).getChattime();
		}
		return chattime;
	}

	@Override
	public void onMessageSent(int result, int localmsgid) {
		int count = listData.size();
		// Scans from the newest row backwards for the local message id and stops at the first
		// match; an unknown id changes nothing.
		for (int i = count - 1; i >= 0; i--) {
			ChatContentModel model = listData.get(i);
			if (model.getId() != localmsgid) {
				continue;
			}
			// Result 0 and 9 are stored as the send flag unchanged; any other result becomes 2,
			// which onCreateContextMenu treats as resendable.
			if (result == 0) {
				model.setSendflag(0);
			} else if (result == 9) {
				model.setSendflag(9);
			} else {
				model.setSendflag(2);
			}
			final int position = yhwyAdapter.getPosition(model);
			// The adapter refresh is posted to the UI thread, so the result may arrive on any
			// thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					yhwyAdapter.notifyDataSetChanged();
					yhwyAdapter.notifyItemDataChanged(position);
				}
			});
			break;
		}
	}
	
	/**
	 * Handles messages from the size listener: every message scrolls the list, and what 1 also
	 * closes the bottom menu.
	 */
	private class InputHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			yhwyChatView.setSelection(yhwyAdapter.getCount() - 1);
			if (what == 1) {
				// 隐藏多媒体窗口
				if (isShowBottomMenu) {
					hiddenBottomMen();
				}
			}
		}
	}

	@Override
	public void onPasteVideo(String filePath) {
		
	}

}
