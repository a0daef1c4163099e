/*
 * Runs a screen for creating or editing a schedule: it binds to CommunicationService, fills the
 * shared member list on a background loader thread, and sends the finished schedule to the service
 * from a second thread that waits for the service's callback. initialize must run before
 * LoaderMember, publishSchedule or destroy, because it creates the DAOs and the loader. Loader
 * requests are queued as Param objects and handled one at a time. Screen, toast and Activity work
 * is routed through publishHandler. membersList is shared by the loader, the publish thread and
 * the public getters. destroy unregisters the callback, unbinds and stops the loader.
 */
package com.evlenor.ecloud.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.model.ChatMemberModel;
import com.evlenor.ecloud.model.ConstantModel;
import com.evlenor.ecloud.model.Employee;
import com.evlenor.ecloud.model.ScheduleModel;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.service.aidl.ICommunicationService;
import com.evlenor.ecloud.service.aidl.IPublicshSheduleCallback;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.store.ScheduleDAO;
import com.evlenor.ecloud.ui.PublishScheduleScreen;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishScheduleController
{
	private OrganizationDAO ogrDAO;
	
	private ChatDAO chatDAO;
	
	private ScheduleDAO scheduleDAO;
	
	private ProgressDialog progressDialog;
	
	private Context context;
	
	private PublishScheduleScreen screen;
	
	private LoadData loadData;
	
	private String scheduleId;
	
	private ArrayList<ChatMemberModel> membersList = new ArrayList<ChatMemberModel>();
	
	private PublishScheduleTimeOutThread scheduleTimeOutThread;
	
	private ScheduleModel scheduleModel;
	
	private ICommunicationService iCommunicationService;
	
	/**
	 * 1 means create and 2 means edit; initialize sets 2 for EDIT_SCHEDULE. The value is sent to
	 * the service and echoed back in the callback, where it picks the outcome.
	 */
	private int operType = 1;
	
	/**
	 * Runs on a binder thread. A result code of 0 forwards the echoed operType (1 or 2) to the
	 * waiting publish thread; any other code forwards -1, which becomes a failure toast. It uses
	 * scheduleTimeOutThread, which publishSchedule assigns before the service is called.
	 */
	private IPublicshSheduleCallback.Stub mCallback = new IPublicshSheduleCallback.Stub()
	{
		
		@Override
		public void onPublisSchedule(int resultcode, String scheduleId, int operType)
				throws RemoteException
		{
			if (resultcode == 0)
			{

				scheduleTimeOutThread.notifyReuslt(operType);
			}
			else
			{
				scheduleTimeOutThread.notifyReuslt(-1);
			}
			
		}
	};
	
	
	/**
	 * Decides operType, which loader case runs, and how publishSchedule picks the group id.
	 */
	private int fromTag;
	
	/**
	 * iCommunicationService stays null and the callback unregistered until onServiceConnected
	 * runs.
	 */
	public PublishScheduleController(Context context, PublishScheduleScreen screen)
	{
		this.context = context;
		this.screen = screen;
		Intent intent = new Intent(context, CommunicationService.class);
		context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
		
	}
	
	/**
	 * The loader switches on param.type, and here that type is fromTag itself, so the tag value
	 * selects loader cases 0 to 3: group chat, self, stored schedule, single chat.
	 */
	public void initialize(final int userid, final String chatid, String scheduleId,
			int fromTag)
	{
		this.fromTag = fromTag;
		if (fromTag == ConstantModel.ScheduleFromTag.EDIT_SCHEDULE)
		{
			operType = 2;
		}
		
		// An empty id means a new schedule, so an id is generated from the user id.
		if (TextUtils.isEmpty(scheduleId))
		{
			scheduleId = ConstantModel.getGroupId(userid);
		}
		
		screen.setScheduleId(scheduleId);
		
		this.scheduleId = scheduleId;
		
		ogrDAO = OrganizationDAO.getInstance();
		
		scheduleDAO = ScheduleDAO.getInstance();
		
		chatDAO = ChatDAO.getInstance();
		
		loadData = new LoadData();
		loadData.start();
		
		Param param = new Param();
		param.type = fromTag;
		param.userid = userid;
		param.chatid = chatid;
		param.scheduleid = scheduleId;
		loadData.notify(param);
		
	}
	
	/**
	 * Queues loader case 4. That case merges a JSON array of {userid, username} objects, the shape
	 * getSelectedMember produces, into membersList, re-sorts it and redraws the grid.
	 */
	public void LoaderMember(String data)
	{
		Param param = new Param();
		param.type = 4;
		param.data = data;
		loadData.notify(param);
	}
	
	/**
	 * Removes only the first in-memory entry with this userid, then deletes the stored member row.
	 * The screen's list data is not changed here.
	 */
	public void deleteMember(String scheduleId, int userid)
	{
		Iterator<ChatMemberModel> iterator = membersList.iterator();
		while (iterator.hasNext())
		{
			ChatMemberModel model = iterator.next();
			if (model.getUserid() == userid)
			{
				iterator.remove();
				break;
			}
		}
		
		scheduleDAO.deleteMember(scheduleId, userid);
	}
	
	public int getMemberCount()
	{
		return membersList.size();
	}
	
	/**
	 * Builds a JSON array such as [{"userid":7,"username":"A"}] from membersList in its current
	 * order. On a JSONException, the entries built so far are returned.
	 */
	public String getSelectedMember()
	{
		JSONArray array = new JSONArray();
		try
		{
			for (ChatMemberModel model : membersList)
			{
				JSONObject object = new JSONObject();
				object.put("userid", model.getUserid());
				object.put("username", model.getUsername());
				array.put(object);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return array.toString();
	}
	
	/**
	 * Sorts in place. Members whose login type from ECloudApp is nonzero come first, then those
	 * with 0, and each group is ordered by the default-locale Collator on username. Each login
	 * type is also stored as the element's state. Example: [C(0), B(1), A(0)] becomes [B, A, C].
	 */
	public void sortContact(ArrayList<ChatMemberModel> elementList)
	{
		ArrayList<ChatMemberModel> onLineList = new ArrayList<ChatMemberModel>();
		ArrayList<ChatMemberModel> offLineList = new ArrayList<ChatMemberModel>();
		
		final Collator myCollator = Collator.getInstance();
		for (ChatMemberModel element : elementList)
		{

			int logintype = ECloudApp.i().getUserLogintype(element.getUserid());
			element.setState(logintype);
			if (logintype == 0)
			{
				offLineList.add(element);
			}
			else
			{
				onLineList.add(element);
			}
		}
		
		Collections.sort(onLineList, new Comparator<ChatMemberModel>()
		{
			public int compare(final ChatMemberModel arg0, final ChatMemberModel arg1)
			{
				return myCollator.compare(arg0.getUsername(), arg1.getUsername());
			}
		});
		
		Collections.sort(offLineList, new Comparator<ChatMemberModel>()
		{
			public int compare(final ChatMemberModel arg0, final ChatMemberModel arg1)
			{
				return myCollator.compare(arg0.getUsername(), arg1.getUsername());
			}
		});
		
		elementList.clear();
		elementList.addAll(onLineList);
		elementList.addAll(offLineList);
		
		onLineList.clear();
		offLineList.clear();
		
	}
	
	/**
	 * Shows a progress dialog that cannot be cancelled, then builds scheduleModel from the
	 * arguments and the current members. It then starts the thread that calls the service.
	 * scheduleModel is kept in a field because that thread saves it locally after a create result.
	 */
	public void publishSchedule(int userid, String scheduleId, String schedulename,
			String content, int starttime, int endtime, int type, String chatid)
	{
		String msg = null;
		if (operType == 1)
		{
			msg = context.getResources().getString(R.string.createSchedule);
		}
		else
		{
			msg = context.getResources().getString(R.string.modifySchedule);
		}
		
		progressDialog = ProgressDialog.show(context, null, msg, false, false);
		scheduleModel = new ScheduleModel();
		scheduleModel.setCreatorId(userid);
		scheduleModel.setScheduleId(scheduleId);
		scheduleModel.setTitle(schedulename);
		scheduleModel.setContent(content);
		scheduleModel.setStarttime(starttime);
		scheduleModel.setEndtime(endtime);
		scheduleModel.setType(type);
		scheduleModel.setReadFlag(1);
		
		// Member ids are collected into a new array here, so members added or removed afterwards
		// are not part of this publish.
		int size = membersList.size();
		int[] userids = new int[size];
		for (int i = 0; i < size; i++)
		{
			ChatMemberModel model = membersList.get(i);
			userids[i] = model.getUserid();
		}
		
		scheduleModel.setUsers(userids);
		
		String username = ogrDAO.getEmployeeName(userid);
		scheduleModel.setCreatorName(username);
		scheduleModel.setSelfId(userid);
		
		String groupid = null;
		
		// New schedules and schedules from a single chat always get a generated group id. Other
		// sources use chatid when it is non-empty.
		if (fromTag == ConstantModel.ScheduleFromTag.NEW_SCHEDULE
				|| fromTag == ConstantModel.ScheduleFromTag.SINGE_SCHEDULE)
		{
			groupid = ConstantModel.getGroupId(userid);
		}
		else
		{
			groupid = TextUtils.isEmpty(chatid) ? ConstantModel.getGroupId(userid)
					: chatid;
		}
		
		scheduleModel.setChatid(groupid);
		
		this.scheduleTimeOutThread = new PublishScheduleTimeOutThread(userid, scheduleId,
				schedulename, content, groupid, starttime, endtime, type, userids);
		this.scheduleTimeOutThread.start();
	}
	
	public void destroy()
	{
		try
		{
			if (iCommunicationService != null)
			{
				iCommunicationService.unregisterPublishSchedule(mCallback);
			}
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		context.unbindService(mServiceConnection);
		loadData.stopTask();
	}
	
	/**
	 * Makes one remote publish call, then blocks on notifier until mCallback posts a result or 30
	 * seconds pass. The outcome maps to handler codes: timeout 3, failure -1, create 0 (after
	 * saving locally), edit 2.
	 */
	private class PublishScheduleTimeOutThread extends Thread
	{
		private int creatorId;
		
		private String scheduleid;
		
		private String schedulename;
		
		private String content;
		
		private String groupid;
		
		private int starttime;
		
		private int endtime;
		
		private int type;
		
		private int[] memberid;
		
		private Vector<Integer> notifier = new Vector<Integer>();
		
		public PublishScheduleTimeOutThread(int creatorId, String scheduleid,
				String schedulename, String content, String groupid, int starttime,
				int endtime, int type, int[] memberid)
		{
			this.creatorId = creatorId;
			this.scheduleid = scheduleid;
			this.schedulename = schedulename;
			this.content = content;
			this.groupid = groupid;
			this.starttime = starttime;
			this.endtime = endtime;
			this.type = type;
			this.memberid = memberid;
		}
		
		@Override
		public void run()
		{
			
			try
			{
				iCommunicationService.publishSchedule(creatorId, scheduleid,
						schedulename, content, groupid, starttime, endtime, type,
						operType, memberid);
				
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
			// A result that arrives before the wait starts stays in the vector, so it is read
			// without waiting.
			synchronized (notifier)
			{
				// wait up to 30 seconds for the service's result, else report a timeout
				try
				{
					if (notifier.isEmpty())
					{
						notifier.wait(30 * 1000);
					}
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				if (notifier.isEmpty())
				{
					publishHandler.sendEmptyMessage(3);
				}
				else
				{
					// A value other than -1, 1 or 2 sends no message.
					int result = notifier.remove(0);
					if (result == -1)
					{
						publishHandler.sendEmptyMessage(-1);
					}
					else if (result == 1)
					{
						// Only a create result writes the schedule and its members to the local
						// store. An edit result only reports success.
						scheduleDAO.saveSchedule(scheduleModel);
						for (ChatMemberModel memberModel : membersList)
						{
							scheduleDAO.saveScheduleMember(scheduleId,
									memberModel.getUserid(), memberModel.getUsername());
						}
						
						publishHandler.sendEmptyMessage(0);
					}
					else if (result == 2)
					{
						publishHandler.sendEmptyMessage(2);
					}
				}
			}
		}
		
		/**
		 * Called from the binder thread. The value is added under the same lock run() holds, so
		 * run() still sees it if it had not yet started waiting.
		 */
		public void notifyReuslt(int result)
		{
			synchronized (notifier)
			{
				notifier.add(result);
				notifier.notify();
			}
		}
	}
	
	/**
	 * Casts context to Activity, so the controller must be built with an Activity. Code 0 (create)
	 * sets RESULT_OK and finishes. Code 2 (edit) finishes without setting a result. Codes 3
	 * (timeout) and -1 (failure) leave the screen open. Code 4 redraws the grid after the loader
	 * has changed the list data.
	 */
	private Handler publishHandler = new Handler()
	{
		
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			Activity activity = (Activity) context;
			
			switch (msg.what)
			{
			case 0:
				progressDialog.dismiss();
				Toast.makeText(context, "创建成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
				break;
			
			case 2:
				progressDialog.dismiss();
				Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
				activity.finish();
				break;
			case 3:
				progressDialog.dismiss();
				Toast.makeText(context, "网络超时!", Toast.LENGTH_SHORT).show();
				break;
			
			case 4:
				
				screen.updateGridView();
				break;
			case -1:
				progressDialog.dismiss();
				Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			
		}
		
	};
	
	/**
	 * The callback is registered only once the binder is connected, so results can reach mCallback
	 * only after that point.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection()
	{
		
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			try
			{
				iCommunicationService.unregisterPublishSchedule(mCallback);
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			iCommunicationService = ICommunicationService.Stub.asInterface(service);
			try
			{
				iCommunicationService.registerPublishSchedule(mCallback);
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
			
		}
	};
	
	/**
	 * Consumer thread for Param requests. Each handler clears and rebuilds screen.getListData(),
	 * adds to membersList, then posts message 4. The grid data always ends with an itemtype 1
	 * entry, and the stored-schedule and added-member cases also append an itemtype 2 entry when
	 * there is more than one member.
	 */
	private class LoadData extends Thread
	{
		private boolean isRunning = true;
		
		private Vector<Param> queue = new Vector<Param>();
		
		@Override
		public void run()
		{
			while (isRunning)
			{
				synchronized (queue)
				{
					if (queue.isEmpty())
					{
						if (!isRunning)
							return;
						try
						{
							queue.wait();
						}
						catch (InterruptedException e)
						{
							return;
						}
					}
					
					// An empty queue after a wake-up means stopTask woke the thread, so the loop
					// ends. A queued request wakes it with data.
					if (queue.isEmpty())
					{
						isRunning = false;
						break;
					}
					
					// requests are handled while the queue is still locked
					Param param = queue.remove(0);
					int type = param.type;
					switch (type)
					{
					case 0:
						saveMemberFromGroupChat(param.chatid);
						break;
					
					case 1:
						saveSelf(param.userid);
						break;
					
					case 2:
						// Reads the controller's scheduleId field, which initialize set to the
						// same value as param.scheduleid.
						loadMember(scheduleId);
						ScheduleModel scheduleModel = scheduleDAO.queryScheduleByID(
								scheduleId, param.userid);
						screen.setScheduleParamValue(scheduleModel);
						break;
					
					case 3:
						saveMemberFromSingeChat(param.chatid, param.userid);
						break;
					
					case 4:
						loadNewAddMember(param.data);
						break;
					
					default:
						break;
					}
				}
			}
		}
		
		public void notify(Param param)
		{
			synchronized (queue)
			{
				queue.add(param);
				queue.notify();
			}
		}
		
		/**
		 * Clears the flag and wakes the thread under the queue lock, so the loop ends whether it
		 * is waiting or between requests.
		 */
		public void stopTask()
		{
			synchronized (queue)
			{
				isRunning = false;
				queue.notify();
			}
		}
		
		/**
		 * Adds the user, then the chat peer, whose id is chatid parsed as an int. A non-numeric
		 * chatid throws NumberFormatException on the loader thread.
		 */
		private void saveMemberFromSingeChat(String chatid, int userid)
		{
			screen.getListData().clear();
			
			ChatMemberModel memberModel = new ChatMemberModel();
			
			Employee employee = ogrDAO.getEmployee(userid);
			
			memberModel.setAlbum(employee.getAlbum());
			memberModel.setItemtype(0);
			memberModel.setSex(employee.getSex());
			memberModel.setLocalAlbum(employee.getLocalalbum());
			memberModel.setUserid(userid);
			memberModel.setUsername(employee.getUsername());
			
			membersList.add(memberModel);
			screen.getListData().add(memberModel);
			
			memberModel = new ChatMemberModel();
			
			Employee peerEmployee = ogrDAO.getEmployee(Integer.parseInt(chatid));
			
			memberModel.setAlbum(peerEmployee.getAlbum());
			memberModel.setItemtype(0);
			memberModel.setSex(peerEmployee.getSex());
			memberModel.setLocalAlbum(peerEmployee.getLocalalbum());
			memberModel.setUserid(Integer.parseInt(chatid));
			memberModel.setUsername(peerEmployee.getUsername());
			
			membersList.add(memberModel);
			screen.getListData().add(memberModel);
			
			memberModel = new ChatMemberModel();
			memberModel.setItemtype(1);
			screen.getListData().add(memberModel);
			
			publishHandler.sendEmptyMessage(4);
		}
		
		/**
		 * Loaded chat members are added to membersList unsorted, unlike the stored-schedule and
		 * added-member cases.
		 */
		private void saveMemberFromGroupChat(String chatid)
		{
			
			screen.getListData().clear();
			
			ArrayList<ChatMemberModel> list = chatDAO.loadChatMember(chatid);
			
			membersList.addAll(list);
			screen.getListData().addAll(list);
			
			ChatMemberModel memberModel = new ChatMemberModel();
			memberModel.setItemtype(1);
			screen.getListData().add(memberModel);
			
			publishHandler.sendEmptyMessage(4);
			
		}
		
		private void saveSelf(int userid)
		{
			screen.getListData().clear();
			ChatMemberModel memberModel = new ChatMemberModel();
			
			Employee employee = ogrDAO.getEmployee(userid);
			
			memberModel.setAlbum(employee.getAlbum());
			memberModel.setItemtype(0);
			memberModel.setSex(employee.getSex());
			memberModel.setLocalAlbum(employee.getLocalalbum());
			memberModel.setUserid(userid);
			memberModel.setUsername(employee.getUsername());
			
			membersList.add(memberModel);
			screen.getListData().add(memberModel);
			
			memberModel = new ChatMemberModel();
			memberModel.setItemtype(1);
			screen.getListData().add(memberModel);
			
			publishHandler.sendEmptyMessage(4);
			
		}
		
		/**
		 * A user whose userid is already in membersList is skipped, so picking the same person
		 * twice adds them once. The name comes from the JSON; avatar and sex come from the
		 * employee record. A malformed array stops at the bad entry but still redraws with what
		 * was merged.
		 */
		private void loadNewAddMember(String data)
		{
			screen.getListData().clear();
			try
			{
				JSONArray array = new JSONArray(data);
				for (int i = 0; i < array.length(); i++)
				{
					
					ChatMemberModel memberModel = new ChatMemberModel();
					
					JSONObject object = array.getJSONObject(i);
					
					int userid = object.getInt("userid");
					
					String name = object.getString("username");
					
					Employee employee = ogrDAO.getEmployee(userid);
					
					memberModel.setAlbum(employee.getAlbum());
					memberModel.setItemtype(0);
					memberModel.setSex(employee.getSex());
					memberModel.setLocalAlbum(employee.getLocalalbum());
					memberModel.setUserid(userid);
					memberModel.setUsername(name);
					boolean isExist = false;
					for (ChatMemberModel model : membersList)
					{
						if (model.getUserid() == userid)
						{
							isExist = true;
						}
					}
					
					if (!isExist)
					{
						membersList.add(memberModel);
					}
					
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			
			sortContact(membersList);
			
			screen.getListData().addAll(membersList);
			
			ChatMemberModel model = new ChatMemberModel();
			model.setItemtype(1);
			screen.getListData().add(model);
			
			if (membersList.size() > 1)
			{
				model = new ChatMemberModel();
				model.setItemtype(2);
				screen.getListData().add(model);
			}
			
			publishHandler.sendEmptyMessage(4);
		}
		
		/**
		 * Sorts before adding, so stored members appear with online users first.
		 */
		private void loadMember(String scheduleId)
		{
			screen.getListData().clear();
			
			ArrayList<ChatMemberModel> list = scheduleDAO.loadScheduleMember(scheduleId);
			
			sortContact(list);
			
			membersList.addAll(list);
			screen.getListData().addAll(list);
			
			ChatMemberModel model = new ChatMemberModel();
			model.setItemtype(1);
			screen.getListData().add(model);
			
			if (list.size() > 1)
			{
				model = new ChatMemberModel();
				model.setItemtype(2);
				screen.getListData().add(model);
			}
			
			publishHandler.sendEmptyMessage(4);
			
		}
		
	}
	
	/**
	 * type selects the loader case. Each case reads only the fields it needs, and scheduleid is
	 * not read by the loader.
	 */
	public class Param
	{
		public int type = 0;
		
		public int userid;
		
		public String chatid;
		
		public String scheduleid;
		
		public String data;
		
	}
	
}
