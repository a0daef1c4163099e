/*
 * Binds group-chat members to selectable rows, where tapping a row makes it the only checked one
 * and hands that member to the IMessageSendCallBack given at construction. Selection lives in the
 * states map, keyed by row position as text, and each tap rewrites it and rebinds the list. When a
 * member has no usable name, a lookup is queued on a lazily started background HandlerThread, and
 * a successful result posts a bus event instead of updating the row itself. onDestory recycles
 * cached bitmaps, stops the album download thread if one is set, and quits the lookup thread.
 */
package com.evlenor.ecloud.im.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.component.CircleAlbum;
import com.evlenor.ecloud.http.request.UserInfoRequest;
import com.evlenor.ecloud.im.activity.ContactViewActivity;
import com.evlenor.ecloud.im.activity.adapter.holder.GroupUserHolder;
import com.evlenor.ecloud.link.method.Callback;
import com.evlenor.ecloud.link.util.AvatarUtil;
import com.evlenor.ecloud.model.ChatMemberModel;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.utils.AlbumDownLoad;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.ValidUtils;
import com.evlenor.ecloud.utils.bus.Bus;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

/**
 * 群聊成员列表
 */
public class MemberListAdapter extends ArrayAdapter<ChatMemberModel> {

	/**
	 * Formats epoch-second times as 'yyyy-MM-dd HH:mm', the exact shape that formatTime splits
	 * back into year, month, day and time.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	// 记录每一行的选中状态
	HashMap<String, Boolean> states = new HashMap<String, Boolean>();

	private Context context;
	private LayoutInflater mInflater;
	/** 用户头像缓存 */
	private HashMap<Integer, SoftReference<Bitmap>> imageCache;
	/**
	 * The handler is built in the constructor on the constructing thread's looper, so a message
	 * sent from the download thread runs notifyDataSetChanged on that thread.
	 */
	private UpdateAlbumHandler updateAlbumHandler;
	private DownLoadUserAlbum downLoadUserAlbum;
	private IMessageSendCallBack messageSend;
	private List<ChatMemberModel> objects;
	/**
	 * Started lazily by getHandlerThread, then quit and cleared by onDestory, so a later name
	 * lookup starts a fresh thread.
	 */
	private GetUserInfoHandlerThread getUserInfoHandlerThread;

	/**
	 * The list goes to ArrayAdapter and is also kept as objects; messageSend receives the member
	 * of each tapped row.
	 */
	public MemberListAdapter(Context context,IMessageSendCallBack messageSend,
			List<ChatMemberModel> objects) {
		super(context, 0, objects);
		imageCache = new HashMap<Integer, SoftReference<Bitmap>>();

		this.context = context;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		updateAlbumHandler = new UpdateAlbumHandler(this);
		this.objects = objects;
		this.messageSend = messageSend;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ChatMemberModel memberModel = getItem(position);

		final GroupUserHolder holder;
		// Rows are recycled: a view is inflated only when none is offered, and its GroupUserHolder
		// is stored as the tag so reused views skip the child lookups.
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.im_chat_reader_item,
					parent, false);

			holder = new GroupUserHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (GroupUserHolder) convertView.getTag();
		}
		// A recycled row may carry another member's settings, so visibility is reset on every
		// bind.
		holder.getMobileIcon().setVisibility(View.GONE);
		holder.getRadioButton().setVisibility(View.VISIBLE);

		// The listener captures this row's position and member. A tap sets every recorded entry to
		// false, marks this position true, reports the member, then rebinds so every visible radio
		// button shows the single selection.
		convertView.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				for (String key : states.keySet()) {
					states.put(key, false);

				}
				states.put(String.valueOf(position), true);
				messageSend.onClick(memberModel);
				notifyDataSetChanged();
			}
		});

		// A missing entry counts as unchecked and is stored as false, so the next tap's reset loop
		// also covers it. For example, showing positions 0 to 4 once leaves five false entries.
		boolean res = false;
		if (states.get(String.valueOf(position)) == null
				|| states.get(String.valueOf(position)) == false) {
			res = false;
			states.put(String.valueOf(position), false);

		} else
			res = true;

		holder.getRadioButton().setChecked(res);
		// 用户姓名
		showNameText(memberModel, holder);
		showUsercodeText(memberModel, holder);

		AvatarUtil.loadSingle(context,memberModel.getUsername(),memberModel.getUserid(),holder.getUserIcon(),memberModel.getSex());

		// Tapping the avatar area goes through AlbumClick for this row's member.
		holder.getUserIconBg().setOnClickListener(
				new AlbumClick(memberModel));

		return convertView;
	}

	/**
	 * Puts the user code in the sign field, prefixed with '/' when a name is also present, so name
	 * 'Li' with code 'A01' shows '/A01' beside it. With no code the text is cleared, but
	 * visibility is left as it was.
	 */
	private void showUsercodeText(final ChatMemberModel memberModel,
			GroupUserHolder holder) {
		String usercode = memberModel.getUsercode();
		if (ValidUtils.isValid(usercode)) {
			if (ValidUtils.isValid(memberModel.getUsername())) {
				usercode=  "/" + usercode;
			}
			holder.getUserSign().setText(usercode);
			holder.getUserSign().setVisibility(View.VISIBLE);
		} else {
			holder.getUserSign().setText("");
		}
	}

	/**
	 * 显示时间
	 * 
	 * @param model
	 * @param holder
	 */
	private void showTimeText(ChatMemberModel model, GroupUserHolder holder) {
		// The time is in seconds and is multiplied by 1000L in long arithmetic. Zero or a negative
		// value hides the sign field instead.
		if (model.getTime() > 0) {
			String time = sdf.format(new Date(model.getTime() * 1000L));
			time = formatTime(time);
			holder.getUserSign().setText(time);
		} else {
			holder.getUserSign().setVisibility(View.GONE);
		}
	}

	/**
	 * 将日期格式化为今天、昨日、本年……格式
	 * 
	 * @param date
	 * @return
	 */
	private String formatTime(String date) {
		String resultTime = "";
		// Expects the sdf shape; a string without both a dash and a space returns the empty
		// result.
		if (date.indexOf("-") == -1 || date.indexOf(" ") == -1) { // 格式不对，直接返回
			return resultTime;
		}
		Calendar instance = Calendar.getInstance();
		int tYear = instance.get(Calendar.YEAR);
		// Calendar months start at zero, so one is added before comparing with the parsed month.
		int tMonth = instance.get(Calendar.MONTH) + 1;
		int tDay = instance.get(Calendar.DATE);
		// Yesterday comes from Calendar.add, so a month or year boundary rolls over properly.
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);

		// Year is the text before the first dash, month the text between the first and last dash,
		// and day the text between the last dash and the space; the time is everything after the
		// space.
		int year = Integer.valueOf(date.substring(0, date.indexOf("-")));
		int month = Integer.valueOf(date.substring(date.indexOf("-") + 1,
				date.lastIndexOf("-")));
		int day = Integer.valueOf(date.substring(date.lastIndexOf("-") + 1,
				date.indexOf(" ")));

		String time = date.substring(date.indexOf(" ") + 1);
		if (tYear == year && tMonth == month && tDay == day) {
			resultTime = ECloudApp.i().getResources().getString(R.string.today) + time;
		} else if (yesterday.get(Calendar.YEAR) == year && yesterday.get(Calendar.MONTH) + 1 == month && yesterday.get(Calendar.DATE) == day) {
			resultTime = ECloudApp.i().getResources().getString(R.string.yesterday) + time;
		} else if (tYear == year) {
			// In the current year but not today or yesterday, the year is dropped, leaving 'MM-dd
			// HH:mm'. Other years keep the full string.
			resultTime = date.substring(date.indexOf("-") + 1);
		} else {
			resultTime = date;
		}
		return resultTime;
	}

	/**
	 * Uses the model's name unless it is empty or equals the unknown-user string. Otherwise it
	 * tries the app's lookup by user id, and if that fails too it schedules a remote fetch 100 ms
	 * later on the background thread.
	 */
	private void showNameText(final ChatMemberModel model, GroupUserHolder holder) {
		if(ValidUtils.isValid(model.getUsername())&&!context.getResources().getString(R.string.unkown_user).equals(model.getUsername())){
			holder.getUserName().setText(model.getUsername());
			return;
		}
		String username = ECloudApp.i().getSunacUsername(model.getUserid());
		if (ValidUtils.isValid(username)) {
			holder.getUserName().setText(username);
		} else {
				getHandlerThread().getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						UserInfoRequest.getUserInfo(String.valueOf(model.getUserid()), new Callback<String>() {
							@Override
							public void callback(String name) {
								if (ValidUtils.isValid(name)) {
									// The fetched name is not written into this row. A non-empty
									// result only posts the chat_info_data_notify bus event, which
									// leaves the refresh to its listeners.
									Bus.post("chat_info_data_notify", "");
								}
							}
						});
					}
				}, 100);
		}
	}

	public void showUserAlbum(ChatMemberModel model, CircleAlbum userIcon,
			ImageView mobileIcon) {
	}

	/**
	 * A static handler that holds the adapter strongly; any message it receives rebinds the whole
	 * list.
	 */
	static class UpdateAlbumHandler extends Handler {
		private MemberListAdapter adapter;

		public UpdateAlbumHandler(MemberListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Recycles every cached bitmap that is still reachable before clearing the cache. Quitting the
	 * lookup thread also drops pending delayed name fetches through its overridden quit.
	 */
	public void onDestory() {
		// 清理图像缓存信息
		for (SoftReference<Bitmap> softReference : imageCache.values()) {
			Bitmap bitmap = softReference.get();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		System.gc();
		imageCache.clear();

		if (downLoadUserAlbum != null) {
			downLoadUserAlbum.stopRun();
		}
		downLoadUserAlbum = null;

		if (getUserInfoHandlerThread != null) {
			getUserInfoHandlerThread.quit();
			getUserInfoHandlerThread = null;
		}
	}

	/**
	 * Worker that drains a queue of members, downloads each avatar and stores its album stamp. The
	 * downloading set remembers queued ids, so each member is queued at most once per worker.
	 */
	private class DownLoadUserAlbum extends Thread {
		private boolean isRunning;
		private Vector<ChatMemberModel> queue; // 下载队列

		private AlbumDownLoad albumDownLoad; // 下载工具
		private HashSet<Integer> downloading;

		// 数据库存取工具
		private OrganizationDAO dao;

		public DownLoadUserAlbum() {
			this.queue = new Vector<ChatMemberModel>();
			this.albumDownLoad = new AlbumDownLoad(getContext());

			this.downloading = new HashSet<Integer>();
			this.dao = OrganizationDAO.getInstance();
		}

		@Override
		public void run() {
			Log.v("ChatMemberListAdapter", "下载用户头像");
			isRunning = true;
			// The loop ends when the queue is found empty or after stopRun clears isRunning.
			// Either way, one message to updateAlbumHandler then refreshes the list.
			while (isRunning) {

				// 取得队列中数据
				ChatMemberModel member = null;
				synchronized (queue) {
					if (queue.isEmpty()) {
						break;
					}
					member = queue.remove(0);
				}

				// 下载数据
				boolean isDone = albumDownLoad.download(ECloudApp.i()
						.getLoginInfo().getUserid(), member.getUserid(), 1);
				// On success the member's album text is parsed as an integer and saved as the
				// album update time; a non-numeric value throws NumberFormatException here.
				if (isDone) {
					// 如果成功更新数据库
					dao.saveAlbumUpdateTime(member.getUserid(),
							Integer.parseInt(member.getAlbum()));
				}

			}

			// 发送消息，通知更新列表
			updateAlbumHandler.sendEmptyMessage(0);

			Log.v("ChatMemberListAdapter", "结束下载用户头像");
		}

		/**
		 * 唤醒用户下载下载
		 * 
		 * @param user
		 */
		public void notifyRun(ChatMemberModel user) {
			// The duplicate check and the add share the queue lock with run's removal, and notify
			// wakes any thread waiting on that lock.
			synchronized (queue) {
				if (!downloading.contains(user.getUserid())) {
					downloading.add(user.getUserid());
					queue.add(user);
					queue.notify();
				}
			}
		}

		public boolean isRunning() {
			return isRunning;
		}

		public void stopRun() {
			synchronized (queue) {
				this.isRunning = false;
				queue.notify();
			}
		}

	}

	/**
	 * 头像点击监听
	 */
	private class AlbumClick implements View.OnClickListener {

		private ChatMemberModel memberModel;

		public AlbumClick(ChatMemberModel memberModel) {
			this.memberModel = memberModel;
		}

		@Override
		public void onClick(View v) {
			// Opens the contact card only for users the local organization store knows; for an
			// unknown id the tap does nothing.
			if (null == OrganizationDAO.getInstance()
					.getUserShortInfo(memberModel.getUserid())) {
				return;
			}

			Intent intent = new Intent(context, ContactViewActivity.class);
			intent.putExtra("userid", Integer.valueOf(memberModel.getUserid()));
			intent.putExtra("from_tag", "from_chat");
			context.startActivity(intent);
		}

	}

	public interface IMessageSendCallBack {

		public void onClick(ChatMemberModel model);
	}

	/**
	 * Background looper for delayed name lookups. Its Handler is made on first use from the
	 * started thread's looper.
	 */
	private class GetUserInfoHandlerThread extends HandlerThread {

		private Handler getUserInfoHandler;

		public GetUserInfoHandlerThread() {
			super("uploadLogFileHandlerThread");
		}

		private void post(Runnable runnable) {
			getHandler().post(runnable);
		}

		private Handler getHandler() {
			if (null == getUserInfoHandler) {
				getUserInfoHandler = new Handler(getLooper());
			}
			return getUserInfoHandler;
		}

		@Override
		public boolean quit() {
			if (null != getUserInfoHandler) {
				// 清除所有消息，包括延迟消息
				getUserInfoHandler.removeCallbacksAndMessages(null);
			}
			return super.quit();
		}

		@Override
		public boolean quitSafely() {
			if (null != getUserInfoHandler) {
				// 清除所有消息，包括延迟消息
				getUserInfoHandler.removeCallbacksAndMessages(null);
			}
			return super.quitSafely();
		}
	}

	/**
	 * Double-checked lazy creation that also starts the thread, locked on the DBLog class object.
	 */
	private GetUserInfoHandlerThread getHandlerThread() {
		if (getUserInfoHandlerThread == null) {
			synchronized (DBLog.class) {
				if (getUserInfoHandlerThread == null) {
					getUserInfoHandlerThread = new GetUserInfoHandlerThread();
					getUserInfoHandlerThread.start();
				}
			}
		}
		return getUserInfoHandlerThread;
	}

}
