package com.evlenor.ecloud.im.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.PopupWindowCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.ShowBigContentActivity;
import com.evlenor.ecloud.communication.NetworkUtil;
import com.evlenor.ecloud.ec.home.HorizontalListView;
import com.evlenor.ecloud.expand.platform.PlatformModel;
import com.evlenor.ecloud.function.FunctionModel;
import com.evlenor.ecloud.function.redpacket.callback.RedPacketPullCallback;
import com.evlenor.ecloud.im.activity.ChatActivity;
import com.evlenor.ecloud.im.activity.adapter.holder.ChatItemHolder;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.schedule.activity.ChatDeletePopupWindow;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.utils.ChatCloudFile2Json;
import com.evlenor.ecloud.utils.ChatContentDownLoad;
import com.evlenor.ecloud.utils.DimensUtil;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.NotifyUtil;
import com.evlenor.ecloud.utils.ValidUtils;
import com.evlenor.ecloud.utils.VoicePlayer;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChatContentAdapter extends ArrayAdapter<ChatContentModel> implements
		ChatContentDownLoad.ContentDownloadListener, VoicePlayer.VoiceCallback {
	/**
	 * Static, so download ids are shared across adapter instances. add does not check for
	 * duplicates.
	 */
	private static List<String> fileDownLoadCache = new ArrayList<String>();

	public void setFileDwonloadId(String id){
		fileDownLoadCache.add(id);
	}

	public boolean isFileDownloading(String id) {
		return fileDownLoadCache.contains(id);
	}

	private HashMap<String, SoftReference<Bitmap>> imageCache;

	public void clearImageCache(String path) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		// The entry is removed only when a live, unrecycled bitmap is found. A reference whose
		// bitmap was already cleared stays in the map.
		SoftReference<Bitmap> softReference = imageCache.get(path);
		Bitmap bitmap = softReference.get();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			imageCache.remove(path);
		}

		System.gc();

	}

	@Override
	public boolean isEnabled(int position) {
		return position >= 0 && position < getCount();
	}

	private ChatDeletePopupWindow deletePopupWindow;

	class ChatCellOnTouchListener implements View.OnTouchListener {

		private int position;
		private ChatContentModel model;
		private final Handler handler;

		// 构造函数
		public ChatCellOnTouchListener(ChatContentModel model, int position) {
			this.model = model;
			this.position = position;
			handler = new Handler();
		}

		@Override
		public boolean onTouch(final View arg0, MotionEvent motionEvent) {
			if (isMultiCheck()) {
				return false;
			}
			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				count++;
				clickPostionY = motionEvent.getRawY();
				clickPostionX = motionEvent.getRawX();

				LogHelper.test("ACTION_DOWN--clickPostionY="+clickPostionY+",clickPostionX="+clickPostionX+",arg0.getTop()="+arg0.getTop());

				LogHelper.test("ChatContentAdapter----onTouch  3:" + count);
				// a second tap within the timeout opens the content in full view
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (count == 2) {
							try {
								LogHelper.test("ChatContentAdapter----onTouch  4:");
								if (ValidUtils.isValid(model.getContent())) {
									Intent _Intent = new Intent(
											arg0.getContext(),
											ShowBigContentActivity.class);
									_Intent.putExtra("chattype", chatType);
									_Intent.putExtra("content_model", model);
									arg0.getContext().startActivity(_Intent);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						handler.removeCallbacksAndMessages(null);
						count = 0;
					}
				}, timeout);
			}else if(motionEvent.getAction() == MotionEvent.ACTION_UP){
				clickPostionY = motionEvent.getRawY();
				clickPostionX = motionEvent.getRawX();
				
				LogHelper.test("ACTION_UP--clickPostionY="+clickPostionY+",clickPostionX="+clickPostionX+",arg0.getTop()="+arg0.getTop());
			}
			
			// Returning false leaves the event to the view's own click and long-click handling.
			return false;
		}

	}

	private AnimationDrawable animationDrawable;

	private boolean isRevoke(ChatContentModel model) {

		long beforeSecond = NotifyUtil.getBeforeSecond(model.getChattime());// 获取当前时间与创建的时间差
		LogHelper.test("isRevoke", "beforeSecond===>>>"+beforeSecond);
		
		// Revoking needs purview 11. The "ranktimestamp" preference gives the limit in seconds,
		// and 0 falls back to 300 s. With a limit of 120, a 150 s old message is not revocable.
		if (app.getLoginInfo().containsPurview(11)) {
			int rankRevoke = getContext().getSharedPreferences(getContext().getResources().getString(R.string.packagename), 0).getInt("ranktimestamp", 0);
			if (rankRevoke == 0) {
				if (beforeSecond <= 300) {
					return true;
				}
			} else {
				if (beforeSecond <= rankRevoke) {
					return true;
				}
			}
		}
		return false;
	}

	private ChatContentModel voiceContentMode;
	private VoicePlayer voicePlayer;

	public void stopVoicePlayWhenVoiceRecorder() {
		if (null != voiceContentMode) {
			if (animationDrawable != null && animationDrawable.isRunning()) {
				animationDrawable.stop();
			}

			int firstvisiblePosition = listView.getFirstVisiblePosition();
			int voicePosition = getPosition(voiceContentMode);
			// The child index is relative to the first visible row plus one, the same offset used
			// by startVoicePlay and updateSingleItem. For example, first visible 10 and item 12
			// give child 3.
			View view = listView
					.getChildAt(voicePosition - firstvisiblePosition + 1);

			if (null != view) {
				ImageView ivVoiceIco = (ImageView) view
						.findViewById(R.id.ivVoiceIco);
				if (voiceContentMode.getFromToFlag() == 2) {

					ivVoiceIco.setImageResource(R.drawable.chat_voice_right_playing);
				} else {
					ivVoiceIco.setImageResource(R.drawable.chat_voice_left_playing);
				}
			}
		}

		// The player is stopped even when no voice item is tracked.
		voicePlayer.stop();
	}

	private void startVoicePlay() {

		if (null == voiceContentMode)
			return;

		int firstvisiblePosition = listView.getFirstVisiblePosition();
		int voicePosition = getPosition(voiceContentMode);
		View view = listView.getChildAt(voicePosition - firstvisiblePosition
				+ 1);

		// The row is expected to be on screen here. The icon set just before must be an
		// AnimationDrawable for the cast below.
		ImageView ivVoiceIco = (ImageView) view.findViewById(R.id.ivVoiceIco);
		if (voiceContentMode.getFromToFlag() == 2) {

			ivVoiceIco.setImageResource(R.drawable.chat_voice_right_anim);
		} else {

			ivVoiceIco.setImageResource(R.drawable.chat_voice_left_anim);
			// Only incoming rows (flag other than 2) carry the unplayed marker, which is hidden
			// once playback starts.
			ImageView ivNewFlag = (ImageView) view.findViewById(R.id.ivNewFlag);
			ivNewFlag.setVisibility(View.GONE);
		}
		animationDrawable = (AnimationDrawable) ivVoiceIco.getDrawable();
		animationDrawable.start();
	}

	private String formatTime(int readTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy MM/dd HH:mm");

		String date = "";
		if (readTime > 0) {
			// readTime is in seconds. The long literal keeps the multiplication from overflowing
			// int, and non-positive input yields an empty string.
			date = sdf.format(new Date(readTime * 1000l));
		}
		String resultTime = "";
		if (date.indexOf(" ") != -1 && date.indexOf("/") != -1) {
			Calendar instance = Calendar.getInstance();
			int tYear = instance.get(Calendar.YEAR);
			int tMonth = instance.get(Calendar.MONTH) + 1;
			int tDay = instance.get(Calendar.DAY_OF_MONTH);

			// Fields are cut from "yyyy MM/dd HH:mm": year before the first space, month up to the
			// slash, day up to the last space. Today shows "HH:mm", the current year shows "MM/dd
			// HH:mm", and older times show the full string.
			int year = Integer.valueOf(date.substring(0, date.indexOf(" ")));
			int month = Integer.valueOf(date.substring(date.indexOf(" ") + 1,
					date.indexOf("/")));
			int day = Integer.valueOf(date.substring(date.indexOf("/") + 1,
					date.lastIndexOf(" ")));

			if (tYear == year && tMonth == month && tDay == day) {
				resultTime = date.substring(date.lastIndexOf(" ") + 1);
			} else if (tYear == year) {
				resultTime = date.substring(date.indexOf(" ") + 1);
			} else {
				resultTime = date;
			}
			return resultTime;
		} else {
			return resultTime;
		}
	}

	public boolean isLongClick = false;
	private ECloudApp app;

	public void removeAllItemAndMsgIdData() {
		itemAndMsgId.clear();
	}

	/**
	 * Keys are list positions as strings, values are message ids, so a selection follows a row
	 * position rather than a message.
	 */
	private Map<String,String> itemAndMsgId;

	/**
	 * 0 is the normal mode and 1 is multi-select, the only values checked here.
	 */
	private int checkBoxState = 0;

	public void setCheckBoxState(int state) {
		this.checkBoxState = state;
		notifyDataSetChanged();
	}

	public void setItemCheckBoxState(CheckBox cBox, int position) {
		if (cBox == null) {
			return;
		}
		if (checkBoxState == 1) {
			cBox.setVisibility(View.VISIBLE);
			
			Set<Map.Entry<String,String>> set = itemAndMsgId.entrySet();
			Iterator<Map.Entry<String,String>> i = set.iterator();
			
			while(i.hasNext()){
				Map.Entry<String,String> entry1  = i.next();
				String itemposition = entry1.getKey();
				// A row is checked exactly when its position is a key of itemAndMsgId.
				if(Integer.valueOf(itemposition) == position){
					cBox.setChecked(true);
				}
			}
			
			if(!itemAndMsgId.containsKey(String.valueOf(position))){
				cBox.setChecked(false);
			}
		} else {
			cBox.setVisibility(View.GONE);
		}
	}

	public void setPopupWindowImageState() {
		if (this.deletePopupWindow == null) {
			return;
		}
		// Delete becomes clickable only while at least one row is selected.
		if(itemAndMsgId.size()>0){
			deletePopupWindow.setCanClick(true);
		}else{
			deletePopupWindow.setCanClick(false);
		}
	}

	private int timeout = 400;// 延迟

	/**
	 * Returns the live map, so later toggles show through to the caller.
	 */
	public Map<String, String> getItemAndMsdId() {
		return itemAndMsgId;
	}

	/**
	 * Returns the same map as getItemAndMsdId, in the same order.
	 */
	public Map<String, String> getItemAndMsdIdSort() {
		
		return itemAndMsgId;
	}

	public boolean isListViewBottom(ListView listView) {
		boolean result = false;
		// True only when the last item is visible and its bottom edge fits inside the list height.
		if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
			View bottomChildView = listView.getChildAt(listView
					.getLastVisiblePosition()
					- listView.getFirstVisiblePosition());
			result = (listView.getHeight() < bottomChildView.getBottom()) ? false
					: true;
		}
		return result;
	}

	private void setVisibility(View v, int visibility) {
		if (v != null) {
			v.setVisibility(visibility);
		}
	}

	private RedPacketPullCallback mRedPacketPullCallback;

	public void setRedPacketPullCallback(RedPacketPullCallback redPacketPullCallback) {
		mRedPacketPullCallback = redPacketPullCallback;
	}

	public void updateSingleItem(ListView listView, long id, String content,
			int msgType) {
		// A zero id matches no message and is ignored.
		if (listView == null || id == 0) {
			return;
		}
		int start = listView.getFirstVisiblePosition();
		int j = listView.getLastVisiblePosition();
		for (int i = start; i <= j; i++) {
			// Visible positions can run past the adapter count, so the scan stops there.
			if (i > getCount() - 1) {
				return;
			}
			ChatContentModel contentModel = getItem(i);
			long msgid = contentModel != null ? contentModel.getMsgid() : 0;
			if (id == msgid) {
				getItem(i).setContent(content);
				getItem(i).setContenttype(msgType);
				View view = listView.getChildAt(i - start + 1);
				// Rebinds the matching row in place by passing its existing view. Only the first
				// match is updated.
				getView(i, view, listView);
				break;
			}
		}
	}

	class moreClickListener implements View.OnClickListener {

		private ChatContentModel contentModel;
		private int position;
		public moreClickListener(ChatContentModel model,int postion) {
			this.contentModel = model;
			this.position = postion;
		}

		@Override
		public void onClick(View arg0) {
			// Each tap toggles the position in or out of the selection, then refreshes the delete
			// state and the rows.
			if(itemAndMsgId.containsKey(String.valueOf(position))){
				itemAndMsgId.remove(String.valueOf(position));
			}else{
				itemAndMsgId.put(String.valueOf(position), String.valueOf(contentModel.getMsgid()));
			}
			setPopupWindowImageState();
			notifyDataSetChanged();
		}
		
	}
	
	public void checkSelectItem(ChatItemHolder chatItemHolder,
			ChatContentModel chatContentModel,int position) {
		if (checkBoxState == 0) {
			// Outside multi-select the row click is cleared, so taps don't toggle selection.
			chatItemHolder.getView().setOnClickListener(null);
		} else if (checkBoxState == 1) {
			chatItemHolder.getView().setOnClickListener(new moreClickListener(chatContentModel,position));
		}
	}

	public boolean isMultiCheck() {
		return checkBoxState == 1;
	}

	private class GroupOperationClick implements View.OnClickListener {
		private FunctionModel groupAssistantBean;
		private String operatorAction;
		private String msgId;
		private ChatContentModel model;

		public GroupOperationClick(FunctionModel groupAssistantBean,
				String operatorAction, String msgId, ChatContentModel model) {
			this.groupAssistantBean = groupAssistantBean;
			this.operatorAction = operatorAction;
			this.msgId = msgId;
			this.model = model;
		}

		@Override
		public void onClick(View v) {
			// "none" means there is no connection, and the audit operation is not sent.
			if(NetworkUtil.isNetworkAvailable().equals("none")){
				Toast.makeText(getContext(), "无法下载附件,请检查网络配置", Toast.LENGTH_SHORT).show();
				 return;
			}
			messageSend.onGroupAuditOperator(groupAssistantBean,
					operatorAction, msgId, model);
		}
	}

	private class ChatPlatformLongClickListener implements View.OnLongClickListener {

		private PlatformModel platformContentModel = null;

		private ChatContentModel chatContentModel = null;
		private int position;

		public ChatPlatformLongClickListener(
				ChatContentModel chatContentModel,
				PlatformModel platformContentModel,int position) {
			this.platformContentModel = platformContentModel;
			this.chatContentModel = chatContentModel;
			this.position = position;
		}

		@Override
		public boolean onLongClick(View view) {
			// In multi-select the long press is consumed and no menu is shown.
			if (isMultiCheck()) {
				return true;
			}
			
			View viewDialog = View.inflate(mContext,
					R.layout.im_dialog_list, null);
			TextView title = (TextView) viewDialog.findViewById(R.id.dialog_title);
			title.setText(ChatActivity.subject);
			final HorizontalListView listview = (HorizontalListView) viewDialog
					.findViewById(R.id.dialog_content_listview);
			final ArrayList<String> menuList = new ArrayList<String>();
			menuList.add(mContext.getResources().getString(R.string.forwarding));
			menuList.add(mContext.getResources().getString(R.string.delete_lable));
			final ChatLongClickMenuAdapter chatLongClickMenuAdapter = new ChatLongClickMenuAdapter(
					mContext,menuList);
			listview.setAdapter(chatLongClickMenuAdapter);

			// 55 dp per entry, so the two entries give 110 dp. The height is a fixed 150 px.
			int width = DimensUtil.dip2px(menuList.size()*55);
			final PopupWindow foldmenu = new PopupWindow(viewDialog, width, 150);
			// Measuring with UNSPECIFIED gives the content's natural size, which the offsets below
			// need.
			foldmenu.getContentView().measure(View.MeasureSpec.UNSPECIFIED,
					View.MeasureSpec.UNSPECIFIED);
			ColorDrawable cd = new ColorDrawable();
			foldmenu.setBackgroundDrawable(cd);
			foldmenu.setAnimationStyle(R.style.PopupAnimation);
			foldmenu.update();
			foldmenu.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			foldmenu.setTouchable(true);
			foldmenu.setOutsideTouchable(true);
			foldmenu.setFocusable(true);

			WindowManager winMgr = (WindowManager) com.rennorex.ecloud.utils.Utils
					.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics metric = new DisplayMetrics();
			winMgr.getDefaultDisplay().getMetrics(metric);
			if (checkBoxState == 0) {
				// Centres the menu over the view and lifts it above it. For example, a 300 px menu
				// over a 500 px view gives offsetX 100.
				int offsetX = Math.abs(foldmenu.getContentView()
						.getMeasuredWidth() - view.getWidth()) / 2;
				int offsetY = -(foldmenu.getContentView().getMeasuredHeight() + view
						.getHeight());
				PopupWindowCompat.showAsDropDown(foldmenu, view, offsetX,
						offsetY,Gravity.START );
			}
			foldmenu.setTouchInterceptor(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						foldmenu.dismiss();
						return true;
					}
					return false;
				}
			});
			// Dismissing, including by an outside touch, resets isLongClick.
			foldmenu.setOnDismissListener(()->isLongClick = false);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int orderid, long id) {

					String order = menuList.get(orderid);
					messageSend.onLongClick(order,position);
					foldmenu.dismiss();
				}
			});

			return false;
		}

	}

	public class AttachmentStatusClick implements View.OnClickListener {

		private ChatContentModel model;

		public AttachmentStatusClick(ChatContentModel model) {
			this.model = model;
		}

		@Override
		public void onClick(View arg0) {
			// Type 4: a tap on a running download stops it, marks status 2 and posts what 5. A tap
			// on a download with status 2 posts what 6 and restarts it. The id is recorded before
			// addDownload, so isFileDownloading is already true once the download is added.
			if (model.getContenttype() == 4) {

				if (isFileDownloading("" + model.getMsgid())) {
					contentDownLoad.stopDownload(true, model);
					removeFileDwonloadId("" + model.getMsgid());
					chatDao.updateFileDownloadStatus(model.getMsgid() + "", 2);

					Message m = downloaderHandler.obtainMessage();
					m.obj = model;
					m.what = 5;
					downloaderHandler.sendMessage(m);

				} else {
					if (chatDao.getFileDownloadStatus(model.getMsgid() + "") == 2) {

						Message m = downloaderHandler.obtainMessage();
						m.obj = model;
						m.what = 6;
						downloaderHandler.sendMessage(m);

						setFileDwonloadId("" + model.getMsgid());
						contentDownLoad.addDownload(model);
					}
				}
			} else {

				// Other types: a running download is dropped from the list, marked status 3 and
				// reported with what 4.
				if (isFileDownloading("" + model.getMsgid())) {

					removeFileDwonloadId("" + model.getMsgid());

					ChatCloudFile2Json.getCloudFileModel(model.getContent());
					chatDao.updateFileDownloadStatus(model.getMsgid() + "", 3);

					Message m = downloaderHandler.obtainMessage();
					m.obj = model;
					m.what = 4;
					downloaderHandler.sendMessage(m);
				}
			}
		}
	}

	private DownloaderHandler downloaderHandler;

	private int chatType;

	private Context mContext;

	private ChatDAO chatDao;
	private ChatContentDownLoad contentDownLoad;
	private int count;
	private IMessageSendCallBack messageSend;
	private float clickPostionY = 0;
	private float clickPostionX = 0;
	private final ListView listView;
	
}
