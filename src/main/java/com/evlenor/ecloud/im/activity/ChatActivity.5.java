package com.evlenor.ecloud.im.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.ImageViewActivity;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.component.ChatInputEditText;
import com.evlenor.ecloud.component.PullToRefreshListView;
import com.evlenor.ecloud.controller.IMChatController;
import com.evlenor.ecloud.im.activity.adapter.ChatContentAdapter;
import com.evlenor.ecloud.im.activity.platform.PlatInfoActivity;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.model.SelectYunpanResultModel;
import com.evlenor.ecloud.service.ChatRecordLongVoice;
import com.evlenor.ecloud.ui.ChatScreen;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.LogUtil;
import com.evlenor.ecloud.utils.SensitiveWordRegexp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends BaseActivity implements ChatScreen, ChatContentAdapter.IMessageSendCallBack,
		View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, ViewPager.OnPageChangeListener, PullToRefreshListView.OnRefreshListener,
		ChatInputEditText.IPasteMimeFileSend, ChatRecordLongVoice.SendVoiceCallback {

	public static String subject = "";
	private PullToRefreshListView chatListView;
	private ChatInputEditText messageEdit;
	private TextView newMessaeHide;
	private TextView timerText;

	private Vibrator vibrator;
	private PopupWindow talkWinPopup;
	private ImageView iv_talk;
	private ImageView iv_delete_talk;
	private ImageView iv_voicemask;
	private TextView tv_voicetime;

	private ImageView chatTypeButton;
	private ImageView faceButton;
	private View talkWinView;
	private FrameLayout mFaceView;
	private LinearLayout chatTalkLayout;
	private ChatContentAdapter chatListAdapter;
	private ViewPager faceViewPager;
	private List<ChatContentModel> chatListData;
	private String chatid;
	private String msgId;
	private int chattype;
	private int chatModel;
	private String voiceSavePath;
	private boolean isShowFace;
	private boolean isRecording;
	private int msgType;
	private int receipt;
	private boolean isOtherNotice;
	private FrameLayout bottom_menu_layout;
	private boolean isShowBottomMenu;
	private boolean isChatDeletePopupWindow;
	private View view_more_option;
	private File audioFile;

	private String pasteimagepath;
	private String pasteimageurl;
	IMChatController controller;
	private Handler albumUpdateHandler;
	private boolean publicDetailTop;
	private boolean publicDetailHide;

	private int newMessageNum;
	private boolean isFirstComeIn;
	private int plattype;

	private void seetingNewMessageHide(String num, final PullToRefreshListView listView,
			final List<ChatContentModel> listdata) {
		// The badge appears only when the list is scrolled away from the bottom and this is not
		// the first load; the first call always hides it and clears isFirstComeIn.
		if (!isLastItemVisible() && !isFirstComeIn) {
			if (!num.equals("0")) {
				newMessaeHide.setVisibility(View.VISIBLE);
				newMessaeHide.setText(num);
				newMessaeHide.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						listView.setSelection(listdata.size() - 1);
						newMessaeHide.setVisibility(View.GONE);
						// The unread count is handed to the controller before newMessageNum is
						// reset, so this order must stay.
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
		final ChatContentAdapter adapter = chatListAdapter;

		// An empty or missing adapter counts as scrolled to the bottom, which keeps the
		// new-message badge hidden.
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
			// Clamped to the last child so getChildAt stays in range when the visible positions
			// and the child count disagree.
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
		mFaceView.setVisibility(View.VISIBLE);
		faceButton.setImageResource(R.drawable.im_chat_text_button_selector);

		// chatModel 1 shows the hold-to-talk layout; opening faces switches back to text input and
		// sets chatModel to 0.
		if (chatModel == 1) {
			chatTypeButton.setImageResource(R.drawable.chat_record_normal);
			messageEdit.setVisibility(View.VISIBLE);
			faceButton.setVisibility(View.VISIBLE);
			chatTalkLayout.setVisibility(View.GONE);
			chatModel = 0;
		}
	}

	/**
	 * dismiss face selection window
	 */
	public void dismissFaceWindow() {
		faceButton.setImageResource(R.drawable.chat_emoji_icon);
		mFaceView.setVisibility(View.GONE);
		// Reopening the face window always starts from the first page.
		faceViewPager.setCurrentItem(0);
		isShowFace = false;
	}

	private void showTalkingWindow() {
		// The vibrator is created inside inintTalkingWindow, so this lazy init must run before
		// vibrate.
		if (talkWinPopup == null) {
			inintTalkingWindow();
		}
		// Wait 100 ms, vibrate 100 ms; repeat index -1 plays the pattern once.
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
		// Measuring with 0 specs (unspecified) gives the view a size before the popup is first
		// shown.
		talkWinView.measure(0, 0);

		timerText = (TextView) talkWinView.findViewById(R.id.chat_timer_tv);
		iv_talk = (ImageView) talkWinView.findViewById(R.id.iv_talk);
		iv_delete_talk = (ImageView) talkWinView.findViewById(R.id.iv_delete_talk);
		iv_voicemask = (ImageView) talkWinView.findViewById(R.id.iv_voicemask);
		tv_voicetime = (TextView) talkWinView.findViewById(R.id.tv_voicetime);
		talkWinPopup = new PopupWindow(talkWinView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
		// A non-null background lets the popup close on outside touches and on back, together with
		// the two flags below.
		talkWinPopup.setBackgroundDrawable(new BitmapDrawable());
		talkWinPopup.setFocusable(true);
		talkWinPopup.setOutsideTouchable(true);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position;
		// Adapter positions are one past chatListData indices because of the list's refresh row,
		// but position 0 also maps to index 0, so the first two rows resolve to the same message.
		if (position > 0) {
			position--;
		}

		if (position < chatListData.size()) {
			ChatContentModel model = chatListData.get(position);

			// Menu item ids are the switch cases in onContextItemSelected: 0 copy, 1 delete, 2
			// resend, 3 forward. Voice (type 2) gets copy only when it has a local attachment.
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
		// Same position shift as in onCreateContextMenu; both must stay in step or the menu and
		// the action refer to different messages.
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
						// ClipData and android.content.ClipboardManager exist from API 11; older
						// devices fall back to the text clipboard, so the image and audio clips
						// become plain strings with an "ecloud-copy-" prefix.
						if (Build.VERSION.SDK_INT >= 11) {
							ClipboardManager cm = ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE));
							if (model.getContenttype() == 1) {
								// The copied attachment's path and url are kept in fields because
								// request codes 5 and 10 later send from pasteimagepath and
								// pasteimageurl rather than from the result intent.
								pasteimageurl = model.getAttachmentUrl();
								pasteimagepath = model.getAttachment();
								cm.setPrimaryClip(ClipData.newPlainText("copy-image", model.getAttachment()));
							} else if (model.getContenttype() == 2) {
								pasteimageurl = model.getAttachmentUrl();
								pasteimagepath = model.getAttachment();
								// Clip text is "attachment;size", the same layout that case 6
								// splits on ";".
								cm.setPrimaryClip(ClipData.newPlainText("copy-audio", model.getAttachment()
										+ ";" + model.getAttachmentSize()));
							} else {
								// What reaches the clipboard is the result of
								// SensitiveWordRegexp.findSensitiveWord, not the raw message
								// content.
								String content = SensitiveWordRegexp.findSensitiveWord(model.getContent());
								cm.setPrimaryClip(ClipData.newPlainText("Text", content));
							}
						} else {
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
					controller.deleteChat(model);
					// The date header must move to the next message before remove(position), since
					// afterwards position + 1 points to a different item. An existing date on the
					// next message is kept.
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
					// Full-size images (isthumbnail 1) open in ImageViewActivity with tag 1
					// instead of going straight to ForwardActivity.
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
						// Types other than 0 and 7 forward the attachment path and size; types 0
						// and 7 forward the message text.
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

		// Reached after every handled item as well, so the result is always the superclass's.
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 35 is handled whatever the result code, so the public-detail top and hide flags
		// update even when that screen returns without RESULT_OK.
		if (data != null && requestCode == 35) {
			publicDetailTop = data.getBooleanExtra("topStatus", false);
			publicDetailHide = data.getBooleanExtra("hideStatus", false);
		} else if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1:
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
				case 2:
					List<String> paths = data.getStringArrayListExtra("paths");
					for (String path : paths) {
						File photo_file = new File(path);
						controller.sendMediaFile(path, (int) photo_file.length(), photo_file.getName(), 1, msgType,
								receipt, null);
					}
					// Every send path posts 333 to albumUpdateHandler after queuing its files.
					albumUpdateHandler.sendEmptyMessage(333);
					break;
				case 3:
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
						startActivityForResult(take_intent, 4);
					}
					break;
				case 4:
					String path = data.getStringExtra("path");
					File photo_file = new File(path);
					controller
							.sendMediaFile(path, (int) photo_file.length(), photo_file.getName(), 1, msgType, receipt, "");
					albumUpdateHandler.sendEmptyMessage(333);
					break;
				case 5:
					// pasteimagepath is whatever the last copy in onContextItemSelected stored.
					File pasteimage = new File(pasteimagepath);
					controller.sendPasteImage(pasteimagepath, (int) pasteimage.length(), pasteimage.getName(), 1,
							pasteimageurl, msgType, receipt);
					albumUpdateHandler.sendEmptyMessage(333);
					break;
				case 6:
					// The "audio" extra is "path;size". For example, "voice.amr;2048" sends a copy
					// of voice.amr with size 2048. A missing size part throws.
					String[] infos = data.getStringExtra("audio").split(";");
					File audioFile = new File(infos[0]);
					String audioFilePath = FileHelper.copyAudioFile(audioFile, voiceSavePath);
					controller.sendMediaFile(audioFilePath, Integer.valueOf(infos[1]), audioFile.getName(), 2, msgType,
							receipt, "");
					albumUpdateHandler.sendEmptyMessage(333);
					break;
				case 7: // 群聊at
					String username = data.getStringExtra("username");
					int index = messageEdit.getSelectionStart();
					messageEdit.getText().insert(index, username + " ");
					showSoftInput();
					break;
				case 8: // 发送明文文件与云盘文件
					if (data.hasExtra("paths")) {
						ArrayList<ChatContentModel> paths2 = (ArrayList<ChatContentModel>) data
								.getSerializableExtra("paths");
						for (ChatContentModel chatContentModel : paths2) {
							controller.sendMediaFile(chatContentModel.getAttachment(), chatContentModel.getAttachmentSize(),
									chatContentModel.getAttachmentName(), 4, msgType, receipt,
									chatContentModel.getAttachmentUrl());
						}
					} else if (data.hasExtra("cloudFileInfo")) {
						List<SelectYunpanResultModel> list = (List<SelectYunpanResultModel>) data.getSerializableExtra("cloudFileInfo");

						for (SelectYunpanResultModel model : list) {
							// Each cloud file is sent as its own message. filetype 0,
							// is_save_to_cloud 1 and an empty token are the same for every entry.
							JSONObject json = new JSONObject();
							String str = "";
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
								str = json.toString();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							controller.sendCloudFile(str, receipt);
						}

					}
					albumUpdateHandler.sendEmptyMessage(333);
					break;
				case 9:
					String saveVideoPath = data.getStringExtra("videopath");
					if (!saveVideoPath.equals("")) {
						File video_file = new File(saveVideoPath);
						controller.sendMediaFile(saveVideoPath, (int) video_file.length(), video_file.getName(), 3,
								msgType, receipt, null);
						albumUpdateHandler.sendEmptyMessage(333);
					}
					break;
				case 10:
					File pastevideo = new File(pasteimagepath);
					controller.sendMediaFile(pasteimagepath, (int) pastevideo.length(), pastevideo.getName(), 3,
							msgType, receipt, null);
					albumUpdateHandler.sendEmptyMessage(333);
					break;
				case 11:
					LogHelper.e(data.getStringExtra("location"));
					controller.sendTextMessage(data.getStringExtra("location"), 0, 0);
					break;
				case 12: {
					// 0 is the default for a missing extra, so no notice is sent unless a real
					// msgId came back. This local shadows the msgId field.
					long msgId = data.getLongExtra("msgId", 0);
					String content = data.getStringExtra("noticContent");
					DBLog.lnLog("准备发送云盘文件同步指令===>>> msgId:" + msgId + "   content:" + content);
					if (msgId != 0) {
						controller.sendCloudFileNotice(msgId, content);
					}
				}
					break;
				case 13:
					initChat(false);

					break;
			}
		}
	}

	@Override
	protected void call() {

		// Order matters: public accounts go first, then chatid "3" or other notices, then platform
		// type 6, and only then the normal chat info screen.
		if (controller.isPublic(chatid)) {

			Intent intent = new Intent(this, PublicDetailActivity.class);
			intent.putExtra("chatid", chatid);
			intent.putExtra("subject", subject);
			startActivityForResult(intent, 35);
		} else if (isOtherNotice || (!TextUtils.isEmpty(chatid) && chatid.equals("3"))) {
			// chatid 为 3 或其他提醒时，打开通知信息页
			if (isOtherNotice) {
				// subject is static, so this title replaces the one every ChatActivity instance
				// reads.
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
				// Voice playback stops before leaving; while recording, the user is asked first
				// instead of opening chat info.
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
		// Back is always consumed. It first leaves multi-select mode, then closes the bottom menu,
		// and only then returns the status flags and finishes.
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
				// The launch intent is reused as the result, so the caller gets its own extras
				// back along with the status flags and chatid.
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

}
