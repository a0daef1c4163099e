/*
 * Confirmation screen that loads a schedule and its member ids, binds to the communication service
 * and, on confirm, asks it to create a group chat from the schedule's chatid, title and members.
 * The service answers through a registered callback that may run on a binder thread; the callback
 * passes the result to a main-thread handler, which opens the chat on 0 and shows a failure toast
 * otherwise. onDestroy unregisters the callback and unbinds.
 */
package com.evlenor.ecloud.schedule.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.im.activity.ChatActivity;
import com.evlenor.ecloud.model.ScheduleModel;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.service.aidl.ICommunicationService;
import com.evlenor.ecloud.service.aidl.IGroupChatCallback;
import com.evlenor.ecloud.store.ScheduleDAO;

/**
 * 日程还没有会话时的确认框：用日程的会话ID和参与人创建讨论组，成功后进入会话
 */
public class CreatGroupDialog extends Activity implements View.OnClickListener {

	private ScheduleModel model;
	private int[] members;
	private ICommunicationService iCommunicationService;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_creat_group_dialog);
		// The schedule is looked up for the logged-in user by the schedule_id extra; if none is
		// found the screen closes before binding, which is why onDestroy returns early when model
		// is null.
		int userid = ECloudApp.i().getLoginInfo().getUserid();
		String scheduleId = getIntent().getStringExtra("schedule_id");
		model = ScheduleDAO.getInstance().queryScheduleByID(scheduleId, userid);
		if (model == null) {
			finish();
			return;
		}
		// members.length fills the second placeholder of the hint text, after the title.
		members = ScheduleDAO.getInstance().getMemberid(scheduleId);
		((TextView) findViewById(R.id.creat_group_content)).setText(
				String.format(getResources().getString(R.string.schedule_creat_group_hint), model.getTitle(), members.length));
		findViewById(R.id.creat_group_ok).setOnClickListener(this);
		findViewById(R.id.creat_group_cancel).setOnClickListener(this);
		bindService(new Intent(this, CommunicationService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.creat_group_ok) {
			// Confirm does nothing until the service is connected, since the create call needs the
			// binder.
			if (iCommunicationService == null) {
				return;
			}
			// The progress dialog cannot be cancelled, so the user waits until the callback or an
			// error dismisses it.
			progressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.schedule_creating_group), false, false);
			try {
				// The group id passed here is the schedule's chatid, which the callback later
				// compares against to pick out the answer to this request.
				iCommunicationService.createChatGroup(model.getChatid(), model.getTitle(), members);
			} catch (RemoteException e) {
				e.printStackTrace();
				// When the remote call itself fails, the dialog is closed here instead of waiting
				// for a callback.
				progressDialog.dismiss();
				Toast.makeText(this, R.string.schedule_creat_group_failed, Toast.LENGTH_SHORT).show();
			}
		} else {
			finish();
		}
	}

	/**
	 * This handler is created during construction on the main thread, so the dialog and activity
	 * calls inside it run there; msg.what carries the service's result code.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (msg.what == 0) {
				Intent intent = new Intent(CreatGroupDialog.this, ChatActivity.class);
				intent.putExtra("subject", model.getTitle());
				intent.putExtra("chatid", model.getChatid());
				intent.putExtra("chattype", 1);
				startActivity(intent);
				// finish after startActivity, so going back from the chat does not return to this
				// confirmation.
				finish();
			} else {
				// Any nonzero result shows the failure toast and leaves the screen open, so the
				// user can confirm again or cancel.
				Toast.makeText(CreatGroupDialog.this, R.string.schedule_creat_group_failed, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * The callback only forwards to handler, and results for other groups are dropped by comparing
	 * groupid with this schedule's chatid.
	 */
	private IGroupChatCallback.Stub mCallback = new IGroupChatCallback.Stub() {
		public void onGroupCreated(int result, String groupid) throws RemoteException {
			if (model.getChatid().equals(groupid)) {
				handler.sendEmptyMessage(result);
			}
		}

		// Member edit results are ignored on this screen.
		public void onGroupMemberEdit(int result, String groupid) throws RemoteException {
		}
	};

	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the reference makes onClick ignore confirm until the service connects
			// again.
			iCommunicationService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iCommunicationService = ICommunicationService.Stub.asInterface(service);
			try {
				// Registering right after connecting lets creation results reach mCallback;
				// confirm only does something once iCommunicationService is set here.
				iCommunicationService.registerGroupChat(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// model is null only when onCreate returned early, before bindService, so there is nothing
		// to unregister or unbind.
		if (model == null) {
			return;
		}
		try {
			if (iCommunicationService != null) {
				// The callback is unregistered first, while the service is still bound.
				iCommunicationService.unregisterGroupChat(mCallback);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		unbindService(mServiceConnection);
	}
}
