/*
 * Handles the schedule_notice alarm broadcast. It cancels the matching alarm, then loads the
 * schedule for the user id saved in preferences. If the notice type in the broadcast still equals
 * the schedule's type, it shows a notification that opens the schedule detail screen; otherwise it
 * passes the schedule back to ScheduleDAO.setAlarm.
 */
package com.evlenor.ecloud.service;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.model.ScheduleModel;
import com.evlenor.ecloud.schedule.activity.ScheduleDetailActivity;
import com.evlenor.ecloud.store.ScheduleDAO;

/**
 * 类名称：AlarmReceiver 
 * */
public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * Saved by onReceive so that noticeSchedule can reach resources and system services;
	 * noticeSchedule therefore depends on onReceive having run first.
	 */
	private Context context;
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		synchronized(intent) {
			if(intent.getAction().equals("schedule_notice")) {
				AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				// Rebuilds a PendingIntent from the same intent with request code 0 so that
				// AlarmManager.cancel matches it and removes it.
				PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
				am.cancel(sender);
				// When no userid preference is stored, it reads as 0.
				int userid = context.getSharedPreferences(context.getResources().getString(R.string.packagename), Context.MODE_PRIVATE).getInt("userid", 0);
				String scheduleId = intent.getStringExtra("schedule_id");
				int type = intent.getIntExtra("notice_type", 0);
				ScheduleModel sModel = 
						ScheduleDAO.getInstance().queryScheduleByID(scheduleId, userid);
				if(sModel != null) {
					// A type mismatch means this alarm no longer fits the stored schedule, so
					// instead of a notification the schedule goes back to setAlarm.
					if(type == sModel.getType()) {
						noticeSchedule(sModel);
					}else {
						ScheduleDAO.getInstance().setAlarm(sModel);
					}
				}
			}
		}
	}
	
	public void noticeSchedule(ScheduleModel sModel) {
		String title = context.getResources().getString(R.string.schedule_hint);
		String content = sModel.getTitle();
		NotificationManager mNotiManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ECloudApp.i());
		mBuilder.setContentTitle(title)
				.setContentText(content)
				.setSmallIcon(R.mipmap.icon);
		// 每个通知使用不同的action，避免intent被认为相同而复用
		Intent intent = new Intent();
		intent.putExtra("schedule_id", sModel.getScheduleId());
		Class<? extends Activity> mClass;
		mClass = ScheduleDetailActivity.class;
	    intent.setClass(ECloudApp.i(), mClass);  
	    intent.setAction(Long.toString(System.currentTimeMillis())); 
		// The request code is the schedule's row id. Together with the per-call action, this keeps
		// FLAG_UPDATE_CURRENT from rewriting the extras of an earlier notice's intent.
		PendingIntent contextIntent = PendingIntent.getActivity(ECloudApp.i(), sModel.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(contextIntent);
		Notification notification = mBuilder.build();
		notification.defaults = Notification.DEFAULT_SOUND;
		// Tapping the notification dismisses it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// The notification id is the schedule id parsed as a long and cut to an int, so a later
		// notice for the same schedule replaces the earlier one. A non-numeric id throws
		// NumberFormatException.
		mNotiManager.notify(Long.valueOf(sModel.getScheduleId()).intValue(), notification);
	}
}
