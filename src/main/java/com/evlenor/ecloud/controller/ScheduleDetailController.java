/*
 * Backs the schedule detail screen: it loads one schedule, marks it read, loads and sorts its
 * members, and opens or deletes the linked chat. queryScheduleModel must find a schedule before
 * startChat or deleteSchedule, since both read model. Deletion is asynchronous: deleteSchedule
 * calls the bound service, the service answers through mCallback on a binder thread, and
 * deleteHandler turns the code into a toast and, on success, an activity result. LoadMember runs
 * the member query and sort in the background and gives the list to the screen on the UI thread.
 */
package com.evlenor.ecloud.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.widget.Toast;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.im.activity.ChatActivity;
import com.evlenor.ecloud.model.ChatMemberModel;
import com.evlenor.ecloud.model.ScheduleModel;
import com.evlenor.ecloud.schedule.activity.CreatGroupDialog;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.service.aidl.ICommunicationService;
import com.evlenor.ecloud.service.aidl.IScheduleDeleteCallback;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.ScheduleDAO;
import com.evlenor.ecloud.ui.ScheduleDetailScreen;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * <p>
 * 日程详情的controller
 */
public class ScheduleDetailController {

	private ScheduleDAO scheduleDAO;
	private ScheduleDetailScreen screen;
	private int userid;
	private ScheduleModel model;
	private Context context;
	private ProgressDialog progressDialog;
	private ICommunicationService iCommunicationService;
	private ChatDAO chatDAO;


	/**
	 * Binding completes asynchronously. deleteSchedule needs iCommunicationService, which is set
	 * only in onServiceConnected. A null there is reported to deleteHandler as a failure.
	 */
	public ScheduleDetailController(Context context,
			ScheduleDetailScreen screen) {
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
		this.userid= userid;
		scheduleDAO = ScheduleDAO.getInstance();
		chatDAO = ChatDAO.getInstance();
	}

	/**
	 * <p>
	 * 查询日程的详细信息
	 */
	public void queryScheduleModel(String id) {
		// The id is trimmed for the lookup. An unread schedule (read flag 0) is set to 1 before
		// display; a missing schedule leaves model null and the screen untouched.
		model = scheduleDAO.queryScheduleByID(id.trim(),userid);
		if (model != null) {
			if(model.getReadFlag() == 0){
				scheduleDAO.updateUnreadSchedule(id, 1, userid);
			}
			screen.bindData(model);
		}
	}
	
	/**
	 * <p>更新日程类型
	 * */
	public void updateScheduleType(String scheduleid, int type){
		scheduleDAO.updateScheduleType(scheduleid,type,userid);
	}
	
	/**
	 * <p>发起会话
	 * */
	public void startChat(){
		// An existing chat opens ChatActivity with chattype 1; otherwise CreatGroupDialog creates
		// one for this schedule.
		boolean exist = chatDAO.existChat(model.getChatid(), userid);
		if(exist){
			Intent intent = new Intent(context, ChatActivity.class);
			intent.putExtra("subject", model.getTitle());
			intent.putExtra("chatid", model.getChatid());
			intent.putExtra("chattype", 1);		
			context.startActivity(intent);
		}else{
			Intent intent = new Intent(context, CreatGroupDialog.class);
			intent.putExtra("schedule_id",  model.getScheduleId());
			context.startActivity(intent);
		}
	}
	
	/**
	 * <p>删除日程
	 * */
	public void deleteSchedule(){
		// Only the creator may delete. The progress dialog stays up until deleteHandler receives
		// the result through mCallback, or a failure when the call itself cannot be made.
		if (model.getCreatorId() == userid) {
			progressDialog = ProgressDialog.show(context, null, context.getResources()
					.getString(R.string.deleteSchedule), false,
					false);
			try {
				iCommunicationService.deleteSchedule(model.getCreatorId(),model.getScheduleId(), model.getChatid());
			} catch (Exception e) {
				e.printStackTrace();
				deleteHandler.sendEmptyMessage(-1);
			}
		}else{
			showNoticeMsg(context.getResources()
					.getString(R.string.noPermiDeleteSchedule));
		}
	}
	
	/**
	 * Created along with the controller, so it handles messages on the looper of the thread that
	 * built the controller, even when mCallback posts from a binder thread.
	 */
	private Handler deleteHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Code 0 is success: the activity is finished with RESULT_OK, the schedule id and
			// delete=true so its caller can drop the entry. Any other code, including the -1 from
			// deleteSchedule, only shows the failure toast.
			if (msg.what == 0) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
				// The cast requires context to be an Activity.
				Activity activity = (Activity)context;
				Intent intent = new Intent();
				intent.putExtra("schedule_id", model.getScheduleId());
				intent.putExtra("delete", true);
				activity.setResult(Activity.RESULT_OK,intent);
				activity.finish();
			}else{
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
			}
			
		};
	};

	private IScheduleDeleteCallback.Stub mCallback = new IScheduleDeleteCallback.Stub() {

		@Override
		public void onDelete(int resultcode, String scheduleid)
				throws RemoteException {
			// The result code becomes the message's what; scheduleid is not used.
			deleteHandler.sendEmptyMessage(resultcode);
		}
	};

	/** CommunicationService与ServiceConnection关联 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			try {
				iCommunicationService.unregisterScheduleDelete(mCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iCommunicationService = ICommunicationService.Stub
					.asInterface(service);
			try {
				iCommunicationService.registerScheduleDelete(mCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	public void showNoticeMsg(String message) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(context.getResources().getString(R.string.custom_hint));
		dialog.setMessage(message);
		// A null listener on the negative button just closes the dialog.
		dialog.setNegativeButton(context.getResources().getString(R.string.ok), null);
		dialog.show();
	}
	
	public void onDestory() {
		try {
			iCommunicationService.unregisterScheduleDelete(mCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
		context.unbindService(mServiceConnection);
	}
	
	 /**
	 * 异步线程加载成员逻辑
	 * */
	public void loadMember(String id){
		LoadMember loadMember = new LoadMember();
		loadMember.execute(id);
	}
	
	private class LoadMember extends AsyncTask<String,Void, ArrayList<ChatMemberModel>>{
		
		@Override
		protected ArrayList<ChatMemberModel> doInBackground(String... params) {
			// Runs off the UI thread, so the database read and the sort do not block the screen;
			// onPostExecute then runs on the UI thread.
			ArrayList<ChatMemberModel> result = scheduleDAO.loadScheduleMember(params[0]);
			sortContact(result);
			return result;
		}
		
		@Override
		protected void onPostExecute(ArrayList<ChatMemberModel> result) {
			screen.loadMember(result);
			super.onPostExecute(result);
		}
	}
	
	/**
	 * <p> 根据在线状态和名称对联系人进行排序
	 **/
	public void sortContact(ArrayList<ChatMemberModel> elementList) {
		ArrayList<ChatMemberModel> onLineList = new ArrayList<ChatMemberModel>();  
		ArrayList<ChatMemberModel> offLineList = new ArrayList<ChatMemberModel>();  
		// Collator uses the default locale, so names sort by its rules rather than by raw
		// character codes.
		final Collator myCollator=Collator.getInstance();
		for (ChatMemberModel element : elementList) {
			// Any login type other than 0 counts as online; the type is also stored on the member
			// as its state.
			int logintype = ECloudApp.i().getUserLogintype(element.getUserid());
			element.setState(logintype);
			if(logintype != 0){
				onLineList.add(element);
			}else{
				offLineList.add(element);
			}
		}
		
		Collections.sort(onLineList, new Comparator<ChatMemberModel>() {
			@Override
			public int compare(ChatMemberModel arg0, ChatMemberModel arg1) {
				return  myCollator.compare(arg0.getUsername(), arg1.getUsername());
			}
		});
		
		Collections.sort(offLineList, new Comparator<ChatMemberModel>() {
			@Override
			public int compare(ChatMemberModel arg0, ChatMemberModel arg1) {
				return  myCollator.compare(arg0.getUsername(), arg1.getUsername());
			}
		});
		// The caller's list is rebuilt in place, online members first and each group by name. For
		// members A offline, C online and B online the result is B, C, A.
		elementList.clear();
		elementList.addAll(onLineList);
		elementList.addAll(offLineList);
		onLineList.clear();
		offLineList.clear();
	}
}
