/*
 * Lists the users who read a message. Each row shows the name, the avatar and the read time, the
 * time formatted relative to the current day. Tapping a row's avatar area opens that user's
 * contact page, but only if the organization directory has short info for the user. The adapter
 * also owns a refresh handler, created in the constructor, and a download-thread field. onDestory
 * recycles cached bitmaps and stops that thread if one is set.
 */
package com.evlenor.ecloud.im.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.im.activity.ContactViewActivity;
import com.evlenor.ecloud.im.activity.adapter.holder.GroupUserHolder;
import com.evlenor.ecloud.link.util.AvatarUtil;
import com.evlenor.ecloud.model.ChatMemberModel;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.utils.AlbumDownLoad;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * 阅读详情列表
 */
public class ChatReaderListAdapter extends ArrayAdapter<ChatMemberModel> {

	private Context context;
	private LayoutInflater mInflater;
	/**
	 * The output pattern matters: formatTime finds year, month, day and clock time by the
	 * positions of '-' and ' ' in exactly this shape.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private DownLoadUserAlbum downLoadUserAlbum;
	private HashMap<Integer, SoftReference<Bitmap>> imageCache = new HashMap<Integer, SoftReference<Bitmap>>();
	private UpdateAlbumHandler updateAlbumHandler;
	
	public ChatReaderListAdapter(Context context, List<ChatMemberModel> objects) {
		super(context, 0, objects);
		this.context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The handler keeps a reference to this adapter; each message it receives calls
		// notifyDataSetChanged.
		updateAlbumHandler = new UpdateAlbumHandler(this); 
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMemberModel memberModel = getItem(position);
		GroupUserHolder holder = null;
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.im_chat_reader_item, null);
			holder = new GroupUserHolder(convertView);
			convertView.setTag(holder);
		}else {
			holder = (GroupUserHolder) convertView.getTag();
		}
		
		// The mobile icon is hidden on every bind, so a recycled row never shows it.
		holder.getMobileIcon().setVisibility(View.GONE);
		
		showNameText(memberModel, holder);
		showUserAlbum(memberModel, holder.getUserIcon(), holder.getMobileIcon());
		showTimeText(memberModel, holder); 
		
		// A new listener is set on each bind and captures the current model, so a recycled row
		// opens the user it now shows, not the one it showed before.
		holder.getUserIconBg().setOnClickListener(new AlbumClick(memberModel));
		
		return convertView;
	}
	
	/**
	 * 显示时间
	 * @param model
	 * @param holder
	 */
	private void showTimeText(ChatMemberModel model, GroupUserHolder holder) {
		// A time of 0 or less hides the line. Otherwise the value is taken as seconds; multiplying
		// by 1000L makes the product a long before it becomes milliseconds for Date.
		if (model.getTime() > 0) {
			String time = sdf.format(new Date(model.getTime() * 1000L));
			time = formatTime(time);
			holder.getUserSign().setText(time);
			holder.getUserSign().setVisibility(View.VISIBLE);
		} else {
			holder.getUserSign().setVisibility(View.GONE);
		}
	}
	
	/**
	 * Turns the formatted string into a relative label. Yesterday gives the yesterday string plus
	 * HH:mm, and today gives the today string plus HH:mm. Other days of the current year drop the
	 * year to give MM-dd HH:mm, and earlier years keep the full string.
	 */
	private String formatTime(String date) {
		String resultTime = "";
		
		// Without a '-' or a space the parsing below would fail, so an empty string is returned
		// instead.
		if (date.indexOf("-") == -1 || date.indexOf(" ") == -1) {
			return resultTime;
		}
		
		// 当前时间年、月、日
		Calendar instance = Calendar.getInstance();
		int tYear = instance.get(Calendar.YEAR);
		int tMonth = instance.get(Calendar.MONTH) + 1;
		int tDay = instance.get(Calendar.DAY_OF_MONTH);
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		
		// The year is the text before the first '-', the month lies between the first and last
		// '-', and the day lies between the last '-' and the space. Integer.valueOf reads a
		// leading zero, so "05" gives 5.
		int year =  Integer.valueOf(date.substring(0, date.indexOf("-")));
		int month = Integer.valueOf(date.substring(
				date.indexOf("-") + 1, date.lastIndexOf("-")));
		int day = Integer.valueOf(date.substring(
				date.lastIndexOf("-") + 1, date.indexOf(" ")));
		String time = date.substring(date.indexOf(" ") + 1);
		// The yesterday test runs before the year test. That way the last day of the previous
		// year, seen on the first day of a new year, still reads as yesterday instead of falling
		// into the earlier-years branch.
		if (yesterday.get(Calendar.YEAR) == year && yesterday.get(Calendar.MONTH) + 1 == month && yesterday.get(Calendar.DATE) == day) {
			// 昨天
			resultTime = ECloudApp.i().getResources().
					getString(R.string.yesterday) + time;
		} else if (tYear == year) {
			// Within the current year, only an exact month and day match gives the today label;
			// any other day gives MM-dd HH:mm.
			if (tMonth == month) {
				if (tDay == day) {
					// 今天
					resultTime = ECloudApp.i().getResources().
							getString(R.string.today) + time;
				} else {
					// 更早 当年
					resultTime = date.substring(date.indexOf("-") + 1);
				}
			} else {
				// 当年
				resultTime = date.substring(date.indexOf("-") + 1);
			}
		} else {
			// 不是当年
			resultTime = date;
		}
		
		return resultTime;
	}
	
	/**
	 * 设置用户名
	 * @param model
	 * @param holder
	 */
	private void showNameText(ChatMemberModel model,
			GroupUserHolder holder) {
		int onLineType = model.getState(); //用户状态（离线、在线等）
		
		// The model's name is shown as it is, with no directory or unknown-user fallback.
		holder.getUserName().setText(model.getUsername());
	}
	
	/**
	 * 显示用户头像
	 * @param model
	 * @param userIcon
	 * @param mobileIcon
	 */
	public void showUserAlbum(ChatMemberModel model, ImageView userIcon,
			ImageView mobileIcon) {
		AvatarUtil.loadSingle(context, model.getUsername(), model.getUserid(), userIcon, model.getSex());
		int onLineType = model.getState(); //用户状态（离线、在线等）

		ECloudApp.i().getUserOnLineType(model.getUserid());

	}
	
	/**
	 * After the bitmaps are recycled and the map cleared, a download thread held in the field is
	 * told to stop and the field is cleared.
	 */
	public void onDestory() {
		Iterator<SoftReference<Bitmap>> iterator = imageCache.values()
				.iterator();
		while (iterator.hasNext()) {
			SoftReference<Bitmap> bit = iterator.next();
			Bitmap bitmap = bit.get();
			if (bitmap != null && !bitmap.isRecycled())
				bitmap.recycle();
		}
		System.gc();
		imageCache.clear();
		if (downLoadUserAlbum != null) {
			downLoadUserAlbum.stopRun();
		}
		downLoadUserAlbum = null;
	}

	/**
	 * 在Adapter中下载头像
	 */
	private class DownLoadUserAlbum extends Thread {
		/**
		 * Pending users, taken from the head; every access in this class happens inside
		 * synchronized(queue).
		 */
		private Vector<ChatMemberModel> queue = new Vector<ChatMemberModel>();
		private boolean isRunning;
		private AlbumDownLoad albumDownLoad = new AlbumDownLoad(
				getContext());
		private HashSet<Integer> downloading = new HashSet<Integer>(); // HashSet防止重复联网
		private OrganizationDAO dao = OrganizationDAO.getInstance();

		public DownLoadUserAlbum() {

		}

		@Override
		public void run() {
			Log.v("ChatMemberListAdapter", "下载用户头像");
			isRunning = true;
			// The loop ends when stopRun clears the flag or when the queue is found empty; it does
			// not wait for new work.
			while (isRunning) {
				ChatMemberModel mode = null;
				synchronized (queue) {
					if (queue.isEmpty())
						break;
					mode = queue.remove(0);
				}
				boolean isDone = albumDownLoad.download(
						ECloudApp.i().getLoginInfo().getUserid(),
						mode.getUserid(), 1);

				if (isDone) {
					// Stored only after a successful download; the album value must parse as an
					// int or parseInt throws.
					dao.saveAlbumUpdateTime(mode.getUserid(),
							Integer.parseInt(mode.getAlbum()));

				}
			}
			// Posted once after the loop ends, whether it stopped or drained, so the handler
			// refreshes the list a single time per run.
			updateAlbumHandler.sendEmptyMessage(0);
			Log.v("ChatMemberListAdapter", "结束下载用户头像");
		}

		public void notifyRun(ChatMemberModel user) {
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

		/**
		 * Takes the queue lock so the flag change is ordered with queue access; the worker checks
		 * it when it next tests the loop condition.
		 */
		public void stopRun() {
			synchronized (queue) {
				isRunning = false;
				queue.notify();
			}
		}
	}
	
	static class UpdateAlbumHandler extends Handler {
		private ChatReaderListAdapter adapter;

		public UpdateAlbumHandler(ChatReaderListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
		}
	}
	
	private class AlbumClick implements View.OnClickListener {
		private ChatMemberModel memberModel;
		public AlbumClick(ChatMemberModel memberModel) {
			this.memberModel = memberModel;
		}
	
		@Override
		public void onClick(View v) {
			// With no short info for this user the tap does nothing.
			if (OrganizationDAO.getInstance().getUserShortInfo(memberModel.getUserid()) == null) {
				return;	
			} else {
				Intent intent = new Intent(context, ContactViewActivity.class);
				// The target activity receives the user id boxed as an Integer, plus a from_tag
				// extra marking the chat as the source.
				intent.putExtra("userid", Integer.valueOf(memberModel.getUserid()));
				intent.putExtra("from_tag", "from_chat");
				context.startActivity(intent);
			}	
		}
	
	}
}
