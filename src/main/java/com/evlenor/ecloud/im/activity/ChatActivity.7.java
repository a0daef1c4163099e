package com.evlenor.ecloud.im.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.component.ChatInputEditText;
import com.evlenor.ecloud.component.ChatRelativeLayout;
import com.evlenor.ecloud.component.PullToRefreshListView;
import com.evlenor.ecloud.controller.IMChatController;
import com.evlenor.ecloud.im.activity.adapter.ChatContentAdapter;
import com.evlenor.ecloud.im.video.ChatVideoSendDialog;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.service.ChatRecordLongVoice;
import com.evlenor.ecloud.ui.ChatScreen;
import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.ValidUtils;
import com.evlenor.ecloud.utils.VoiceRecorder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会话界面activity类
 * */
public class ChatActivity extends BaseActivity implements ChatScreen,
		ChatContentAdapter.IMessageSendCallBack,
		View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, ViewPager.OnPageChangeListener,
		PullToRefreshListView.OnRefreshListener, ChatInputEditText.IPasteMimeFileSend,
		ChatRecordLongVoice.SendVoiceCallback {

	private static final Handler handler = new Handler();

	private ChatRelativeLayout chatBottomLayout;

	private List<ChatContentModel> chatListData;

	private String chatid;

	private ChatInputEditText messageEdit;

	private Button sendButton;

	private int chattype;
	private int chatModel;// 0:为普通对话模式

	private VoiceRecorder voiceRecorder;
	private static final Handler timeHandler = new Handler();
	private LinearLayout chatTalkLayout;
	private ImageView iv_delete_talk;
	private ImageView iv_talk;
	private ImageView iv_voicemask;
	private TextView tv_voicetime;
	private PullToRefreshListView chatListView;
	private ImageView topCallButton;

	private TextView newMessaeHide;
	private TextView yhbyView;
	private ToggleButton voiceBtn;
	private ImageButton closeBtn;
	private FrameLayout bottomVoiceView;

	private PopupWindow voicePopup;

	private View voiceView;
	private TextView voiceTimeView;
	private AnimationDrawable animationDrawable;
	private ChatRecordLongVoice recordLongVoice;
	private ImageView playingView;

	private File audioFile;

	private int longVoiceTimes;
	private Handler longVoiceTimeHandler;
	private String voiceSavePath;
	private String imageSavePath;
	private String pasteimagepath;
	private String value;// 已发送的文件路径
	private int fileSize;// 已发送的文件大小
	private String name;
	private String url;
	// 自定义消息内容
	private String lightappcontent;
	private int contentType;
	private ArrayList<HashMap<String, Object>> batch_files;
	private List<ChatContentModel> forwardList;
	IMChatController controller;
	private Runnable LongVoiceRunnable;
	private boolean isRecording;// 是否正在录音
	private boolean cancelRecord;// 取消录音
	private int talktime;
	private boolean isSentVoice;
	/**
	 * Forwarding branches run only while this is below 2.
	 */
	private int revokNum;

	private boolean isShowSoftInput;
	private int msgType;
	private int receipt;
	private int newMessageNum;
	private boolean isOtherNotice;
	private Handler albumUpdateHandler;
	
	
	private void showSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		imm.showSoftInput(messageEdit, 0);
		messageEdit.requestFocus();
		isShowSoftInput = true;
	}

	/**
	 * The static talking image is restored even when no animation was running.
	 */
	private void stopAnimation() {
		if (null != animationDrawable && animationDrawable.isRunning()) {
			animationDrawable.stop();
		}
		iv_talk.setBackgroundResource(R.drawable.chat_talking);
	}



	private void startAnimation() {
		// Swaps in microphone_animation 50 ms later and casts the background. The cast only holds
		// while that drawable is an animation list.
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

	private Runnable talkRunnable;// 录音计时

	/**
	 * The first tick comes after one second, and talktime and isSentVoice are reset for the new
	 * recording.
	 */
	private void startTalkTiming() {
		timeHandler.postDelayed(talkRunnable, 1 * 1000);
		tv_voicetime.setVisibility(View.INVISIBLE);
		iv_voicemask.setVisibility(View.INVISIBLE);
		isSentVoice = false;
		talktime = 0;
	}

	/**
	 * Sends at most once per recording: isSentVoice stays true until startTalkTiming clears it.
	 * The method is synchronized so two stop paths cannot both pass the check. A cancelled
	 * recording, or one under 1 second, only deletes audioFile.
	 */
	private synchronized void sendVoice(int recordtime) {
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
			// Stops the one-second tick so talktime no longer grows after the recording ends.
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
		// The back text is set only when the screen is not an other-notice and the chat is not
		// public.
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
		controller.updateYhbySendTag(String.valueOf(chatModel.getMsgid()));
		albumUpdateHandler.sendEmptyMessageDelayed(222, 50);
	}

	@Override
	public void setSendButtonEnable() {
		sendButton.setEnabled(true);
	}

	@Override
	public void setFunctionButtonStatus(final boolean enableflag) {
		// Posted to the UI thread, because callers may run on other threads.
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
		// Request code 5 is for pasted images, 10 for videos and 6 for audio. The pasted path is
		// kept in pasteimagepath.
		startActivityForResult(intent, 5);
		pasteimagepath = filePath;
	}

	@Override
	public void onPasteVideo(String filePath) {
		Intent intent = new Intent(this, ChatVideoSendDialog.class);
		intent.putExtra("video", filePath);
		startActivityForResult(intent, 10);
		pasteimagepath = filePath;
	}

	@Override
	public void onPasteAudio(String filePath) {
		// filePath may hold several ';'-separated parts. Only the first part is checked for
		// existence, but the whole string goes to the dialog: for "a.amr;12", "a.amr" is checked.
		String[] paths = filePath.split(";");
		File file = new File(paths[0]);
		if (file.exists()) {
			Intent intent = new Intent(this, ChatAudioSendDialog.class);
			intent.putExtra("audio", filePath);
			startActivityForResult(intent, 6);
		} else {
			Toast.makeText(this, "语音源文件不存在", Toast.LENGTH_SHORT).show();
		}
	}

	private void showNetWarn() {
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
		int chattime = 0;
		if (chatListData.size() != 0) {
			chattime = chatListData.get(0).getChattime();
		}
		return chattime;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Counts the unread hint down while scrolling. With 20 items, last visible index 17 and
		// newMessageNum 3, the gap is 3, so the count becomes 2 and the hint shows "2". At 0 the
		// hint is no longer rewritten.
		int currentLastItemPosition = chatListView.getLastVisiblePosition();

		if ((totalItemCount - currentLastItemPosition) == newMessageNum) {
				--newMessageNum;
			if (newMessageNum != 0)
				seetingNewMessageHide(newMessageNum + "", chatListView, chatListData);
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Reaching the bottom hides the hint and clears the count.
		if (isLastItemVisible()) {
			newMessaeHide.setVisibility(View.GONE);
			newMessageNum = 0;
		}
	}

	@Override
	public void YhbyChangedBg(final int msgtype) {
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
		// The hint shows when either the message type or receipt is 1, and msgtype picks its text.
		// msgType is kept for later sends.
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

	/**
	 * The custom lightapp text goes out first and is cleared, even when chattype is 100 and
	 * nothing else is forwarded. Every file branch also needs revokNum below 2. Each send clears
	 * value, url or batch_files so a later call does not send the same item again.
	 */
	@Override
	public void sendForwardMessage() {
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
		if (contentType == 4
				&& revokNum < 2) {
			if (null != batch_files) {
				// Each batch entry is routed by its keys. "collectionContentType" loads the fields
				// and uses the collection path. "url" without "cloudfile" forwards a remote file.
				// "cloudfile" forwards as type 9. Neither key means a local "filepath" that is
				// uploaded.
				for (HashMap<String, Object> map : batch_files) {
					if (map.containsKey("collectionContentType")) {
						contentType = (Integer) map.get("collectionContentType");
						value = (String) map.get("value");
						// Collection entries carry "filesize" as a String, while the other
						// branches cast it to Integer. A missing or non-numeric value throws
						// NumberFormatException here.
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
	
	/**
	 * Reads the fields that sendForwardMessage has just set and does not clear them. The caller
	 * owns resetting them.
	 */
	public void sendForwardCollectionMessage() {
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
		// Built once and reused. It is focusable, and a background drawable is set so that
		// PopupWindow handles outside touches and back presses.
		if (voicePopup == null) {
			voicePopup = new PopupWindow(voiceView,
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, true);
			voicePopup.setBackgroundDrawable(new BitmapDrawable());
			voicePopup.setOutsideTouchable(false);
		}
		// Placed 80 px above the bottom-left corner.
		voicePopup.showAtLocation(findViewById(R.id.iv_chat_type),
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
		// This shares animationDrawable with the microphone animation, so stopping either one
		// stops whichever started last.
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
		// Long voice always goes out with message type 1, not the current msgType.
		controller.sendMediaFile(path,time,name,2,1,receipt,"");
		albumUpdateHandler.sendEmptyMessage(333);
	}

	/**
	 * 显示弹框信息
	 * */
	public void showNoticeMsg(String msg, final boolean isFinish) {
		// Cancel only closes the dialog. Confirming with isFinish stops recording and leaves.
		// Otherwise the long-voice mode is torn down first, with chatModel back to 0, the timer
		// stopped and the label reset, and then chat info opens.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getResources().getString(R.string.custom_hint));
		dialog.setMessage(msg);
		dialog.setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (isFinish) {
							recordLongVoice.stopRecodeVoice();
							finish();
							dialog.dismiss();
						} else {
							bottomVoiceView.setVisibility(View.GONE);
							chatBottomLayout.setVisibility(View.VISIBLE);
							chatModel = 0;
							voiceBtn.setChecked(false);
							recordLongVoice.stopRecodeVoice();
							stopRecordVoiceAnimation();
							recordLongVoice.destory();
							// The long-voice counter restarts at 1, not 0.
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
		// Only single chats (chattype 0) react, and only when this chat's id is in the map.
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
		// Type 4 forwards the attachment by reference. Types 3 and 1 are copied into the voice or
		// image folder first, and 0 and 7 forward the text content. Other types are skipped. The
		// list is cleared afterwards so it is not forwarded twice.
		if (chattype == 100) {
			return;
		}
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
		// Empty messages are ignored and only type 1 is shown. The toast is posted only while the
		// activity is neither finishing nor destroyed.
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

}
