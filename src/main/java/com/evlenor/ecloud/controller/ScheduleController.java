/*
 * Loads and refreshes the schedule list shown by a ScheduleScreen. The constructor binds the
 * communication service, and onServiceConnected registers mCallback for new-schedule and deletion
 * notices. initialize must run next: it marks the schedule screen as open in shared preferences,
 * clears notification 100, reads the unread count to pick the screen's read tag, and starts
 * LoadThread before queuing the first query. Each load method builds a Params and hands it to
 * LoadThread, which runs the database query off the calling thread and pushes the merged list to
 * the screen. onDestroy undoes the binding, the preference flag and the thread.
 */
package com.evlenor.ecloud.controller;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import com.evlenor.ecloud.R;
import com.evlenor.ecloud.im.activity.ChatActivity;
import com.evlenor.ecloud.model.ScheduleModel;
import com.evlenor.ecloud.schedule.activity.CreatGroupDialog;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.service.aidl.ICommunicationService;
import com.evlenor.ecloud.service.aidl.IScheduleNoticeCallback;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.ScheduleDAO;
import com.evlenor.ecloud.ui.ScheduleScreen;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Vector;

/**
 * <p>
 * 日程模块的controller
 */
public class ScheduleController {

	private int userid;
	private Context context;
	private ICommunicationService iCommunicationService;
	private NotificationManager mNotiManager;
	private SharedPreferences mPrefs;
	private ScheduleDAO scheduleDAO;
	private ChatDAO chatDAO;
	private LoadThread load;
	private Calendar calendar = Calendar.getInstance();
	private ScheduleScreen screen;
	private int unreadCount = 0;

	public ScheduleController(Context context, ScheduleScreen screen) {
		this.context = context;
		this.screen = screen;
		Intent intent = new Intent(context, CommunicationService.class);
		context.bindService(intent, mServiceConnection,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * <p>
	 * 初始化日程模块准备数据
	 */
	public void initialize(int userid) {
		mPrefs = context.getSharedPreferences(context.getResources().getString(
				R.string.packagename), Context.MODE_PRIVATE);
		// Set true here and false in onDestroy, so the flag covers the span between the two calls.
		mPrefs.edit().putBoolean("in_schedule_screen", true).commit();
		mNotiManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotiManager.cancel(100);
		this.userid = userid;
		scheduleDAO = ScheduleDAO.getInstance();
		chatDAO = ChatDAO.getInstance();
		unreadCount = scheduleDAO.getScheduleUnreadCount(userid);
		// Any unread schedule sets read tag 0, which onScheduleNotice checks later; otherwise the
		// tag is 1.
		if(unreadCount > 0){
			screen.setReadTag(0);
		}else{
			screen.setReadTag(1);
		}
		// The thread must exist before loadSchedule, which queues onto it.
		load = new LoadThread();
		load.start();
		loadSchedule();
	}
	
	/**
	 * <p>刷新日程列表
	 * */
	public void reLoadSchedule(long flushtime) {
		// Starts from time 0 with readflag 1 and the caller's flushtime rather than from today's
		// midnight.
		Params params = new Params();
		params.starttime = 0;
		params.userid = userid;
		params.readflag = 1;
		params.flushtime = flushtime;
		load.notify(params);
	}
	
	/**
	 * <p>获取日程列表
	 * */
	public void loadSchedule() {
		long time = getStarttime(Calendar.getInstance());
		Params params = new Params();
		params.starttime = time;
		params.userid = userid;
		params.flushtime = 0;
		// readflag follows the unread count read in initialize, not a fresh count.
		if(unreadCount > 0){
			params.readflag = 0;
		}else{
			params.readflag = 1;
		}
		load.notify(params);
	}
	
	/**
	 * <p>获取指定时间当天零点的秒数
	 * */
	public long getStarttime(Calendar calendar){
		// Moves the passed calendar itself to midnight of its own day; milliseconds are not reset,
		// but the division by 1000 drops them. For 14:30:15 on some day it returns the epoch
		// seconds of 00:00:00 that day.
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH );
		int date = calendar.get(Calendar.DATE);
		calendar.set(year, month, date, 0, 0,0);
		return calendar.getTimeInMillis()/1000;
	}
	
	/**
	 * <p>获取今天时间
	 * */
	public long getTodayTime(){
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH );
		int date = calendar.get(Calendar.DATE);
		calendar.set(year, month, date, 0, 0,0);
		return calendar.getTimeInMillis()/1000;
	}
	
	public void loadDaySchedule(long starttime) {
		Params params = new Params();
		params.starttime = starttime;
		params.userid = userid;
		params.flushtime = 0;
		params.readflag = 1;
		load.notify(params);
	}

	public int getUnReadCount(int year, int month, int day) {
		int count = 0;
		// Month is zero-based as in Calendar; the range runs from 00:00 to 23:59 of that day in
		// epoch seconds cast to int, built on the shared calendar field.
		calendar.set(year, month, day, 0, 0);
		int startDayTime = (int) (calendar.getTimeInMillis() / 1000);
		calendar.set(year, month, day, 23, 59);
		int endDayTime = (int) (calendar.getTimeInMillis() / 1000);
		count = scheduleDAO.getDayUnRead(startDayTime, endDayTime, userid);
		return count;
	}

	/**
	 * <p>
	 * 查询当天对应的记录数据
	 * */
	public int getDayCount(long starttime) {
		// starttime is in seconds, so it is scaled to milliseconds before the day fields are read.
		calendar.setTimeInMillis(starttime * 1000);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		return getDayCount(year, month, day);
	}

	/**
	 * <p>
	 * 查询当天对应的记录数据
	 * */
	public int getDayCount(int year, int month, int day) {
		int count = 0;
		calendar.set(year, month, day, 0, 0);
		int startDayTime = (int) (calendar.getTimeInMillis() / 1000);
		calendar.set(year, month, day, 23, 59);
		int endDayTime = (int) (calendar.getTimeInMillis() / 1000);
		count = scheduleDAO.getScheduleCount(startDayTime, endDayTime, userid);
		return count;
	}

	/**
	 * <p>
	 * 释放相关资源
	 */
	public void onDestroy() {
		// Exceptions are caught broadly, so a service that never connected only logs here.
		// initialize must have run, since mPrefs, load and mNotiManager are used below.
		try {
			iCommunicationService.unregisterScheduleNotice(mCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
		context.unbindService(mServiceConnection);
		mPrefs.edit().putBoolean("in_schedule_screen", false).commit();
		load.stopTask();
		mNotiManager.cancel(100);
	}

	private IScheduleNoticeCallback.Stub mCallback = new IScheduleNoticeCallback.Stub() {

		@Override
		public void onScheduleNotice(String scheduleid)
				throws RemoteException {
			// Runs on a binder thread. With read tag 0 the unread view is reloaded; otherwise the
			// query starts one second before the first listed schedule, or before today's midnight
			// when the list is empty.
			if(screen.getReadTag() == 0){
				loadSchedule();
			}else{
				long endtime = 0;
				if(screen.getScheduleModels().size() > 0){
					ScheduleModel model = screen.getScheduleModels().get(0);
					endtime = model.getStarttime();
				}else{
					endtime = getTodayTime();
				}
				loadDaySchedule(endtime-1);
			}
		}
		
		@Override
		public void onScheduleDeleteNotice(String scheduleid)
				throws RemoteException {
			// Every model with the deleted id is removed from the screen's own list before the
			// screen is told to redraw.
			Iterator<ScheduleModel> iterator = screen.getScheduleModels().iterator();
			while (iterator.hasNext()) {
				ScheduleModel model = iterator.next();
				if(model.getScheduleId().equals(scheduleid)){
					iterator.remove();
				}
			}
			screen.notifyChanged();
		}
		
	};

	/** CommunicationService与ServiceConnection关联 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			try {
				iCommunicationService.unregisterScheduleNotice(mCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iCommunicationService = ICommunicationService.Stub
					.asInterface(service);
			try {
				iCommunicationService.registerScheduleNotice(mCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * <p>查询本地日程信息线程
	 * */
	private class LoadThread extends Thread {
		private boolean isRunning = true;
		private Vector<Params> queue = new Vector<Params>();
		/**
		 * Reused for every query: cleared, seeded with the models now on screen, passed to
		 * scheduleDAO.loadSchedule and then handed to the screen.
		 */
		ArrayList<ScheduleModel> list = new ArrayList<ScheduleModel>();

		public LoadThread() {}

		@Override
		public void run() {
			while (isRunning) {
				synchronized (queue) {
					// Waits only when nothing is queued, so Params added before the wait are
					// handled at once.
					if (queue.isEmpty()) {
						if (!isRunning) {
							break;
						}
						try {
							queue.wait();
						} catch (InterruptedException e) {
							break;
						}
					}
					if (!queue.isEmpty()) {
						Params params = queue.remove(0);
						list.clear();
						list.addAll(screen.getScheduleModels());
						// The query runs while the queue lock is held, so callers of notify and
						// stopTask block until it returns.
						scheduleDAO.loadSchedule(params.starttime, params.readflag, params.flushtime, params.userid, list);
						screen.loadSchedule(list);
					} else {
						isRunning = false;
						break;
					}
				}
			}

		}

		/**
		 * Overloads Object.notify with a Params argument: queues one request and wakes the thread.
		 */
		public void notify(Params param) {
			synchronized (queue) {
				queue.add(param);
				queue.notify();
			}
		}

		/**
		 * isRunning is changed under the lock and the thread woken, so a waiting run loop finds
		 * the empty queue and exits.
		 */
		public void stopTask() {
			synchronized (queue) {
				isRunning = false;
				queue.notify();
			}

		}
	}

	/**
	 * 查询日程的参数
	 * */
	public class Params {
		/**
		 * starttime and flushtime are epoch seconds as the load methods build them; readflag is 0
		 * or 1 as set there.
		 */
		public long starttime;
		public long endtime;
		public long flushtime;
		public int readflag;
		public int userid;
	}
	
	public void startChat(ScheduleModel scheduleModel){
		
		int[] memberid = scheduleDAO.getMemberid(scheduleModel.getScheduleId());
		// Fewer than two members means the schedule has only its owner, so no chat is started.
		if(memberid.length < 2){
			Toast.makeText(context, "你自己的日程提醒，不能发起会话哦!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		boolean exist = chatDAO.existChat(scheduleModel.getChatid(), userid);
		// An existing chat opens ChatActivity with chattype 1; otherwise CreatGroupDialog is
		// opened with the schedule id.
		if(exist){
			Intent intent = new Intent(context, ChatActivity.class);
			intent.putExtra("subject", scheduleModel.getTitle());
			intent.putExtra("chatid", scheduleModel.getChatid());
			intent.putExtra("chattype", 1);		
			context.startActivity(intent);
		}else{
			Intent intent = new Intent(context, CreatGroupDialog.class);
			intent.putExtra("schedule_id",  scheduleModel.getScheduleId());
			context.startActivity(intent);
		}
	}

}
