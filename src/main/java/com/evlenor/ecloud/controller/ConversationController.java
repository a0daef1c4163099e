/*
 * Drives the conversation list screen. loadData queues query strings for a background
 * ConversationTask thread, which reads chats through ChatDAO, folds public chats into one platform
 * entry and passes the lists to ConversationScreen. initialize starts that thread and binds
 * CommunicationService; once connected, the controller registers its conversation and roam-edit
 * callbacks and replays group-info requests and status pulls that were queued while unbound.
 * Content observers on chat content and album URIs refresh the screen, and a long-press dialog
 * sends top, mute and remove actions through reportConversationOperate, which changes local state
 * only after the server accepts. chatDAO and organizationDAO are set only in initialize, and
 * destroy undoes the binding, observers and thread.
 */
package com.evlenor.ecloud.controller;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.http.request.SetContactGroupRequest;
import com.evlenor.ecloud.http.request.bean.ContactGroupBean;
import com.evlenor.ecloud.http.request.bean.SetContactGroupBean;
import com.evlenor.ecloud.im.activity.ChatInfoActivity;
import com.evlenor.ecloud.im.activity.GroupElement;
import com.evlenor.ecloud.im.data.Chat;
import com.evlenor.ecloud.im.data.ChatContent;
import com.evlenor.ecloud.im.data.Contact;
import com.evlenor.ecloud.im.rcsync.ReportConversationSetting;
import com.evlenor.ecloud.link.LinkManager;
import com.evlenor.ecloud.link.method.Callback;
import com.evlenor.ecloud.model.Broadcast;
import com.evlenor.ecloud.model.ChatModel;
import com.evlenor.ecloud.model.ConstantModel;
import com.evlenor.ecloud.service.AlbumContentObserver;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.service.PullStatusThread;
import com.evlenor.ecloud.service.RoamDataEditCallback;
import com.evlenor.ecloud.service.aidl.ICommunicationService;
import com.evlenor.ecloud.service.aidl.IConversationCallback;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.store.PlatFormDao;
import com.evlenor.ecloud.store.YhbyDAO;
import com.evlenor.ecloud.store.expand.TDPlatformChat;
import com.evlenor.ecloud.ui.ConversationScreen;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.DimensUtil;
import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.ValidUtils;
import com.google.gson.Gson;
import com.rennorex.ecloud.utils.T;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ConversationController {

	private ECloudApp app;
	private int userid;
	private String usercode;
	private ConversationScreen screen;
	private ConversationTask task;
	
	/**
	 * Last query given to loadData; an empty string means the full list, and onReload reloads only
	 * while it is empty so an active search is not replaced.
	 */
	private String queryParam = "";
	/**
	 * Group id mapped to the last timespan passed to getGroupInfo; a new info request goes out
	 * only for an unseen group or a changed timespan.
	 */
	private HashMap<String, Integer> upgradeGroups;
	/**
	 * Group ids whose info was requested while the service was unbound; onServiceConnected sends
	 * each one and removes it.
	 */
	private HashSet<String> waitUpgradeGroups;
	
	private Context context;
	private StatusChangeListener statusChangeListener;
	private AlbumContentObserver albumDownListener;
	/**
	 * Ids from a pullStatus call made before binding, kept with statusPullType and replayed on
	 * connection; null means nothing is pending.
	 */
	private List<String> statusIdList;
	private SharedPreferences sharedPreferences;
	
	private Integer[] types = {13};
	
	/**
	 * Turns what 1, 2 and 3 into the added, removed and failed toasts of the common-group edit.
	 * The Runnable posted by the click handler also passes through dispatchMessage with what 0, so
	 * it runs without a toast.
	 */
	private Handler conversationSyncHandler = new Handler() {
		
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.what == 1) {
				Toast.makeText(context, context.getResources().getString(R.string.add_common_groups_tip), Toast.LENGTH_LONG).show();
			} else if (msg.what == 2) {
				Toast.makeText(context, context.getResources().getString(R.string.cancel_common_groups_tip), Toast.LENGTH_LONG).show();
			} else if (msg.what == 3) {
				Toast.makeText(context, context.getResources().getString(R.string.roam_data_edit_failure), Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**
	 * Observers are registered with notifyForDescendants true, so a change anywhere under the chat
	 * content or album URI calls statusChangeHandler, which refreshes the screen. They stay
	 * registered until destroy.
	 */
	public ConversationController(Context context, ConversationScreen screen) {
		this.screen = screen;
		this.context = context;
		app = ECloudApp.getInstance();
		this.upgradeGroups = new HashMap<String, Integer>();
		this.waitUpgradeGroups = new HashSet<String>();
		this.statusChangeListener = new StatusChangeListener(statusChangeHandler);
		this.context.getContentResolver().registerContentObserver(ChatContent.ChatContents.CONTENT_URI, true, statusChangeListener);
		
		albumDownListener = new AlbumContentObserver(statusChangeHandler);
		context.getContentResolver().registerContentObserver(Contact.Contacts.CONTENT_URI_ALBUM, true, albumDownListener);
		
		statusIdList = null;
		sharedPreferences = ECloudApp.getInstance().getSharedPreferences(
				ECloudApp.getInstance().getResources().getString(R.string.packagename), Context.MODE_PRIVATE);
	}
	
	/**
	 * Starts ConversationTask before the user id is resolved; that is harmless because the thread
	 * blocks on its queue until loadData queues a request. Binding is asynchronous, so
	 * iCommunicationService stays null until onServiceConnected runs, and code that reaches the
	 * service checks for that or queues its request.
	 */
	public void initialize(int userid, String usercode) {
		LogHelper.test("ConversationController----------------userid="+userid+",usercode="+usercode);
		this.userid = userid;
		this.usercode = usercode;
		this.chatDAO = ChatDAO.getInstance();
		this.organizationDAO  = OrganizationDAO.getInstance();
		task = new ConversationTask();
		task.start();
		// A zero user id is looked up from the user code.
		if(userid == 0)
		{
			this.userid = ECloudApp.getInstance().getCurrentUserid(usercode);
		}
	
		Intent i = new Intent(context, CommunicationService.class);
		context.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * 更换用户
	 * @param userID
	 * @param userCode
	 */
	public void update(int userID, String userCode) {
		userid = userID;
		usercode = userCode;
		screen.update(userid, usercode);
	}
	
	/**
	 * If the stored user is zero, the code is invalid or the user differs from the logged-in one,
	 * the controller switches to the login info and tells the screen before queuing. A null query
	 * queues nothing.
	 */
	public void loadData(String query) {
		if(userid == 0 || !ValidUtils.isValid(usercode) || userid != ECloudApp.getInstance().getLoginInfo().getUserid()) {
			this.update(app.getLoginInfo().getUserid(), app.getLoginInfo().getUsercode());
		}
		
		queryParam = query;
		if(queryParam != null && task != null) {
			task.notifyLoad(queryParam);
		}
	}
	
	/**
	 * 通知会话列表刷新
	 */
	private void notifyDataSetChanged(List<ChatModel> list){
		if(screen != null) {
			screen.notifyDataSetChanged(list);
		}
	}
	
	private void notifyPlatsData(List<ChatModel> list)
	{
		screen.setPlatsData(list);
	}
	
	/**
	 * Callbacks are unregistered first, while the binder can still be reached; any failure is
	 * printed so the rest of the teardown still runs. stopTask wakes the worker so it can leave
	 * its loop.
	 */
	public void destroy() {
		try
		{
			if(iCommunicationService != null)
			{
				iCommunicationService.unregisterConversation(mCallback);
				iCommunicationService.unregisterRoamDataEdit(roamDataEditCallback.callback);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		userid = 0;
		context.unbindService(mServiceConnection);
		mServiceConnection = null;
		task.stopTask();
		context.getContentResolver().unregisterContentObserver(statusChangeListener);
		context.getContentResolver().unregisterContentObserver(albumDownListener);
	}
	
	private CheckTimeHandler checkTimeHandler;
	/**
	 * Receives the CheckTimeThread outcome on the thread that called checkTime. what 0 means no
	 * result arrived within the wait, and the service is asked for pullStatus type 101; any other
	 * value only logs success.
	 */
	class CheckTimeHandler extends Handler
	{
		private ConversationController controller;

		public CheckTimeHandler(ConversationController controller)
		{
			super();
			this.controller = controller;
		}

		@Override
		public void handleMessage(Message msg)
		{
			int flag = msg.what;
			if(flag == 0)
			{
				try
				{
					if(iCommunicationService != null)
					{
						iCommunicationService.pullStatus(101, null);
					}
				}
				catch (RemoteException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				DBLog.writeLoseMesage("开屏时间校验成功");
			}
		}
	}
	
	/**
	 * Waits once, for at most 10 seconds, for notifyLoad and then reports on checkTimeHandler. A
	 * value queued before run takes the lock skips the wait entirely.
	 */
	public class CheckTimeThread extends Thread
	{
		private Vector<Integer> queue;

		public CheckTimeThread()
		{
			queue = new Vector<Integer>();
		}

		@Override
		public void run()
		{
			synchronized (queue)
			{
				if (queue.isEmpty())
				{
					try
					{
						queue.wait(10 * 1000);
					}
					catch (InterruptedException e)
					{
					}
				}
				
				// Still empty after the wait means a timeout, which sends 0; the queued value
				// itself is never read, only its presence.
				if (queue.isEmpty())
				{
					checkTimeHandler.sendEmptyMessage(0);
				}
				else
				{
					checkTimeHandler.sendEmptyMessage(1);
				}
			}
		}

		public void notifyLoad(int result)
		{
			synchronized (queue)
			{
				queue.add(result);
				queue.notify();
			}
		}
	}
	
	/**
	 * Deletes the chat row, then does at most one follow-up: resets the platform unread count for
	 * the two special ids, or drops the sub-group mapping when grouptype is 1.
	 * ConstantModel.EC_NHHOT must parse as an int.
	 */
	public void removeChat(ChatModel chatModel) {
		chatDAO.removeChat(chatModel.getChatid(), userid);
		if(chatModel.getChatid().equals("1000000000000000000"))
		{
			PlatFormDao platFormDao = PlatFormDao.getInstance();
			platFormDao.updateUnReadCount(userid);
		}
		else if(chatModel.getChatid().equals(ConstantModel.EC_NHHOT))
		{
			PlatFormDao platFormDao = PlatFormDao.getInstance();
			platFormDao.updateUnReadCount(Integer.valueOf(ConstantModel.EC_NHHOT).intValue(), userid);
		}
		else if(chatModel.getGrouptype() == 1){
			//如果有子群，则删除子群对应
			chatDAO.removeWXSubGroup(chatModel.getChatid(), userid);
		}
	}
	
	
	/**
	 * Same as the model overload, except that chattype, not grouptype, selects the sub-group
	 * branch.
	 */
	public void removeChat(String chatid, int chattype) {
		chatDAO.removeChat(chatid, userid);
		if(chatid.equals("1000000000000000000"))
		{
			PlatFormDao platFormDao = PlatFormDao.getInstance();
			platFormDao.updateUnReadCount(userid);
		}
		else if(chatid.equals(ConstantModel.EC_NHHOT))
		{
			PlatFormDao platFormDao = PlatFormDao.getInstance();
			platFormDao.updateUnReadCount(Integer.valueOf(ConstantModel.EC_NHHOT).intValue(), userid);
		}
		else if(chattype == 1){
			//如果有子群，则删除子群对应
			chatDAO.removeWXSubGroup(chatid, userid);
		}
		else if(chatid.equals("99999997")){
		}
		
	}
	
	/**
	 * Shows a non-cancelable dialog in the shared progressDialog field and deletes on a background
	 * thread; DeleteChatTask.onPostExecute dismisses whichever dialog that field holds at the
	 * time.
	 */
	public void deleteChat(String chatid) {
		progressDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.deleting), false, false);
		DeleteChatTask task = new DeleteChatTask();
		task.execute(chatid);
	}
	
	public int getGroupTimespan(String chatid) {
		return chatDAO.getGroupTimespan(chatid);
	}
	
	/**
	 * The timespan is recorded even when no request is sent. Example: ("g1", 5) first sends a
	 * request, or queues g1 when unbound; a repeat with 5 does nothing; ("g1", 6) sends again.
	 */
	public void getGroupInfo(String groupid, int timespan) {
		if(!upgradeGroups.containsKey(groupid)) {
			if(iCommunicationService != null) {
				try {
					iCommunicationService.getChatGroupInfo(groupid);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else {
				waitUpgradeGroups.add(groupid);
			}
		}
		else {
			int currentTimespan = upgradeGroups.get(groupid);
			if(timespan != currentTimespan) {
				if(iCommunicationService != null) {
					try {
						iCommunicationService.getChatGroupInfo(groupid);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else {
					waitUpgradeGroups.add(groupid);
				}
			}
		}
		upgradeGroups.put(groupid, timespan);
	}
	
	/**
	 * chatid must be numeric; Integer.parseInt throws NumberFormatException otherwise.
	 */
	public void addContact(String chatid)
	{
		organizationDAO.add2Favorite(userid, Integer.parseInt(chatid));
		Toast.makeText(context, "已添加到常用联系人", Toast.LENGTH_SHORT).show();
	}
	
	public void addGroup(String groupid, String name)
	{
		organizationDAO.saveCommongroup(userid, groupid, name);
		Toast.makeText(context, "已添加到常用组", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Mute state of the chat whose menu was built last; the click handler and setLocalHideStatus
	 * read it, so it must belong to that same chat.
	 */
	private int hideStatus;
	
	/**
	 * Menu items are later identified by comparing their text with the same string resources, so
	 * the labels must differ from one another. The item set depends on chattype, chatid,
	 * updatetype and grouptype.
	 */
	public void showContextDialog(final ChatModel model, final List<ChatModel> list) {
		View viewDialog = View.inflate(context, R.layout.im_menu_dialog_list,
				null);
		final Dialog dialog = new Dialog(context, R.style.PopDialog);
		dialog.setCancelable(true);
		dialog.show();
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		// Fixed width of 156 dp, converted to pixels.
		lp.width = DimensUtil.dip2px(156);
		
		window.setAttributes(lp);
		window.setGravity(Gravity.CENTER);
		dialog.setContentView(viewDialog);
		TextView title = (TextView) viewDialog.findViewById(R.id.dialog_title);
		if(ValidUtils.isValid(model.getSubject())) {
			title.setText(model.getSubject());
		}
		else {
			// With no subject, the title comes from chattype: 0 is a user name looked up by
			// numeric id, 1 a group subject, 2 a fixed-group name, 8 the broadcast label. Other
			// types, or an exception such as a non-numeric id, give an empty title.
			String subject="";
			try 
			{
				if (model.getChattype () == 0) 
				{
					subject = ECloudApp.getInstance().getSunacUsername(Integer.valueOf(model.getChatid()));
				} 
				else if (model.getChattype() == 1) 
				{
					subject = chatDAO.getChatSubject(model.getChatid(), ECloudApp.getInstance().getLoginInfo().getUserid());
				} 
				else if (model.getChattype() == 2) 
				{
					subject = chatDAO.getFGroupName(model.getChatid());
				}
				else if (model.getChattype() == 8)
				{
					subject = context.getResources().getString(R.string.broadcast_lable);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (ValidUtils.isValid(subject)) {
				title.setText(subject);
			} else {
				title.setText("");
			}
		}
		ListView listview = (ListView) viewDialog
				.findViewById(R.id.dialog_content_listview);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				R.layout.im_menu_dialog_list_item, R.id.dialog_list_item_tv);
		final int istop = model.getIsTop();
		// The top toggle is left out for chattype 8 or 6, the two listed ids, and updatetype 12 or
		// 14; istop 0 offers pinning, anything else offers unpinning.
		if(model.getChattype() !=8 && !"1999999".equals(model.getChatid())&&!"3".equals(model.getChatid())&&model.getChattype()!=6 && model.getUpdatetype()!=14 && model.getUpdatetype()!=12){
			if(istop == 0) {
				adapter.add(context.getResources().getString(R.string.chat_options_lable_top));
			}
			else {
				adapter.add(context.getResources().getString(R.string.chat_options_lable_cancel_top));
			}
		}
		// For group chats, an empty index id from getCGroupIndexID means the group is not yet
		// common, so "add" is offered.
		if(model.getChattype() == 1 && model.getUpdatetype()!=14 && model.getUpdatetype()!=12) {
			String isCommonGroup = organizationDAO.getCGroupIndexID(model.getChatid(),ECloudApp.getInstance().getLoginInfo().getUserid());
			if("".equals(isCommonGroup)){
				adapter.add(context.getResources().getString(R.string.add_contant_group));
			}else{
				adapter.add(context.getResources().getString(R.string.remove_from_contant_group));
			}
		}
			if(!model.getChatid().equals("110100")&&model.getChattype()!=100 && model.getChattype()!=8
					&& model.getChattype()!=6 && !"1999999".equals(model.getChatid())&&!"3".equals(model.getChatid())
					 && model.getUpdatetype()!=14&& model.getUpdatetype()!=12) {

				// Read from the database each time the menu is built, so the label matches the
				// stored mute state.
				this.hideStatus = chatDAO.getHideStatus(model.getChatid(), userid);
				if(this.hideStatus == 1) {
					adapter.add(context.getResources().getString(R.string.cancel_msg_not_disturb));
				} else {
					adapter.add(context.getResources().getString(R.string.msg_not_disturb));
				}
			}
			if(model.getGrouptype()!=7)
			adapter.add(context.getResources().getString(R.string.chat_remove_lable));
		
		// The stored chat is looked up only when the chattype test passes, because &&
		// short-circuits.
		if ((model.getChattype() == 1 || model.getChattype() == 2)&& getChat(model.getChatid()).getChattype() != 100 && model.getUpdatetype()!=14 && model.getUpdatetype()!=12) {
			adapter.add(context.getResources().getString(R.string.add_group_setting));
		}
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				String item = adapter.getItem(position);
				if(item.equals(context.getResources().getString(R.string.chat_options_lable_top))) {
					reportConversationOperate(model.getChatid(), model.getChattype(),model.getSubject(), 1, 0, model.getUpdatetype(), 2);
				}
				else if(item.equals(context.getResources().getString(R.string.chat_options_lable_cancel_top))) {
					reportConversationOperate(model.getChatid(), model.getChattype(),model.getSubject(), 0, 0, model.getUpdatetype(), 2);
				}
				else if (item
						.equals(context.getResources().getString(R.string.chat_remove_lable))) {

					// Starts from the stored update type and adjusts it. Example: group chat with
					// updatetype 11 and the user still a member gives 13; if the user is no longer
					// a member it gives 14. Chattype 100 gives 14, chattype 0 gives 13, and other
					// types keep the stored value.
					int update_type=ChatDAO.getInstance().getChatUpdateType(model.getChatid(), ECloudApp.getInstance().getLoginInfo().getUserid());
					if(model.getChattype() == 1 || model.getChattype() == 2)
					{
						if(model.getUpdatetype() == 12){
							update_type = 14;
						}
						else if(model.getUpdatetype() == 11){
							update_type = 13;
						}
						else if(model.getUpdatetype()==13 || model.getUpdatetype()==14){
							update_type = model.getUpdatetype();
						}
						
						//当前用户已不是群成员时，按已删除上报
						if(model.getChattype()==1){
							if(!ChatDAO.getInstance().checkIsChatMember(model.getChatid(), ECloudApp.
									getInstance().getLoginInfo().getUserid())){
								update_type = 14;
							}
						}else if (model.getChattype()==2) {
							if(!ChatDAO.getInstance().checkIsFixChatMember(model.getChatid(), ECloudApp.getInstance().getLoginInfo().getUserid())){
								update_type = 14;
							}
						}
						
					}else if(model.getChattype() == 100){
						update_type = 14;
					}else if(model.getChattype() == 0){
						update_type = 13;
					}
					// Reported as type 0, the remove action, with top and mute both 0.
					reportConversationOperate(model.getChatid(), model.getChattype(),
							model.getSubject(), 0, 0, update_type, 0);
				} else if (item
						.equals(context.getResources().getString(R.string.cancel_msg_not_disturb)) ||
						item.equals(context.getResources().getString(R.string.msg_not_disturb))) {
					// hideStatus 1 means muted, so this sends isdisturb 0 to unmute and otherwise
					// 1 to mute; type 1 is the mute action.
					if(hideStatus == 1) {
						reportConversationOperate(model.getChatid(), model.getChattype(), model.getSubject(), 0, 0, model.getUpdatetype(), 1);
					} else {
						reportConversationOperate(model.getChatid(), model.getChattype(), model.getSubject(), 0, 1, model.getUpdatetype(), 1);
					}
				} else if (item
						.equals(context.getResources().getString(R.string.add_contant_person))||
						item.equals(context.getResources().getString(R.string.cancel_add_contant_person))||
						item.equals(context.getResources().getString(R.string.add_contant_group))||
						item.equals(context.getResources().getString(R.string.remove_from_contant_group)))
				{
					// For single chats the local favorite changes before the server edit is sent.
					// The edit thread is started first and waits for the roam result to dismiss the dialog.
					if(model.getChattype()==0)
					{
						// This dialog cannot be cancelled; it closes only through
						// RoamDataEditHandler once the thread gets a result or times out. The
						// favorite state is read before it changes: the second RoamDataEdit
						// argument is 2 when removing and 1 when adding.
						progressDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.roam_data_editing), false, false);
						roamDataEditHandler = new RoamDataEditHandler(progressDialog, screen, context);
						roamDataEditThread = new RoamDataEditThread(0, 0);
						roamDataEditThread.start();
						boolean isFavoite =  organizationDAO.isFavorite(ECloudApp.getInstance().getLoginInfo().getUserid(), Integer.parseInt(model.getChatid()));
						if(isFavoite)
						{
							organizationDAO.removeFavorite(userid, Integer.parseInt(model.getChatid()));
							
							int[] members = new int[] { Integer.parseInt(model.getChatid())};
							try {
								iCommunicationService.RoamDataEdit(1, 2, members);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
						else
						{
							organizationDAO.add2Favorite(userid, Integer.parseInt(model.getChatid())); 
							

							int[] members = new int[] { Integer.parseInt(model.getChatid())};
							try {
								iCommunicationService.RoamDataEdit(1, 1, members);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					}
					else
					{
						// Group path: the server is sent the whole common-group list rather than a
						// single change, and this dialog can be cancelled.
						progressDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.roam_data_editing), false, true);

						ArrayList<GroupElement> vgroupslist = new ArrayList<GroupElement>();
						OrganizationDAO.getInstance().loadFreqGroup(userid, vgroupslist);
						ArrayList<ContactGroupBean> contactGroupBeans = new ArrayList<ContactGroupBean>();
						// False also covers the two remove labels; a removal is expressed by
						// leaving the group out of the list.
						boolean isSave=false;
						if(item
								.equals(context.getResources().getString(R.string.add_contant_person))||
								item.equals(context.getResources().getString(R.string.add_contant_group))
								){
							isSave = true;
						}else if(item
								.equals(context.getResources().getString(R.string.cancel_add_contant_person))||
								item.equals(context.getResources().getString(R.string.remove_from_contant_group))
								){
							isSave = false;
						}
						if(isSave){
							LogHelper.test("isSave="+isSave);
							ContactGroupBean contactGroupBean = new ContactGroupBean();
							contactGroupBean.setName(model.getSubject());contactGroupBean.setId(model.getChatid());
							contactGroupBeans.add(contactGroupBean);
						}
						// Example: stored {A, B}; removing A sends {B}, adding C sends {C, A, B},
						// with the saved group first.
						for (GroupElement groupElement : vgroupslist) {
							if(!groupElement.getGroupid().equals(model.getChatid())){
							ContactGroupBean contactGroupBean = new ContactGroupBean();
							contactGroupBean.setName(groupElement.getTitle());contactGroupBean.setId(groupElement.getGroupid());
							contactGroupBeans.add(contactGroupBean);
							}
						}
						final SetContactGroupBean setContactGroupBean = new SetContactGroupBean();
						setContactGroupBean.setData(contactGroupBeans);
						// Runs the request on conversationSyncHandler's looper rather than inside
						// the click handler.
						conversationSyncHandler.post(new Runnable() {
							
							@Override
							public void run() {
								SetContactGroupRequest.setContactGroup(String.valueOf(ECloudApp.getInstance().getLoginInfo().getUserid())
										, new Gson().toJson(setContactGroupBean), new Callback<String>() {
									
									@Override
									public void callback(String result_status) {
										LogHelper.test("SetContactGroupRequest----result_status-"+result_status);
										progressDialog.dismiss();
										if(ValidUtils.isValid(result_status) && "0".equals(result_status)){
											// Add or delete is chosen from the local table at
											// callback time, not from isSave; what 1 and 2 pick
											// the toast.
											String isCommonGroup = organizationDAO.getCGroupIndexID(model.getChatid(),ECloudApp.getInstance().getLoginInfo().getUserid());
											//保存至常用群组
											if("".equals(isCommonGroup)){
												organizationDAO.saveCommongroup(userid, model.getChatid(),  model.getSubject());
												conversationSyncHandler.sendEmptyMessage(1);
												
											}else{
												//删除常用群组
												String _id = organizationDAO.getCGroupIndexID(model.getChatid(),userid);
												organizationDAO.deleteGGroup(_id);
												conversationSyncHandler.sendEmptyMessage(2);
											}
									    }else{
									    	conversationSyncHandler.sendEmptyMessage(3);	
									    }
										
									}
								});
								
							}
						});
					}
				}
				else if (item
						.equals(context.getResources().getString(R.string.add_group_setting))) {
					Intent intent = new Intent(context, ChatInfoActivity.class);
					intent.putExtra("chatid", model.getChatid());
					intent.putExtra("chattype", model.getChattype());
					intent.putExtra("subject", model.getSubject());
					context.startActivity(intent);
				}
				// Runs after every item, including those that only started asynchronous work.
				dialog.dismiss();
			}
		});

	}
	

	/**
	 * Pull type stored with statusIdList while unbound; only the latest request is kept.
	 */
	private int statusPullType;
	
	private ICommunicationService iCommunicationService;
	/**
	 * Callbacks are unregistered on the stored binder when the connection drops; a RemoteException
	 * is printed and ignored.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			try {
				iCommunicationService.unregisterConversation(mCallback);
				iCommunicationService.unregisterRoamDataEdit(roamDataEditCallback.callback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Steps run in order: register callbacks, send and remove queued group ids, replay the
			// pending pull, make sure a PullStatusThread exists, then give it pull type 3 with the
			// same ids. A RemoteException skips every later step.
			iCommunicationService = ICommunicationService.Stub.asInterface(service);
			try {
				iCommunicationService.registerConversation(mCallback);
				iCommunicationService.registerRoamDataEdit(roamDataEditCallback.callback);
				if(waitUpgradeGroups.size() > 0) {
					Iterator<String> iterator = waitUpgradeGroups.iterator();
					while(iterator.hasNext()) {
						iCommunicationService.getChatGroupInfo(iterator.next());
						iterator.remove();
					}
				}
				
				if(statusIdList != null && statusIdList.size() > 0)
				{
					iCommunicationService.pullStatus(statusPullType, statusIdList);
				}
				
				// The status thread is kept on the application, so one instance serves every
				// controller in the process.
				ECloudApp application = (ECloudApp) context.getApplicationContext();
				if(application.GetStatusThread() == null)
				{
					PullStatusThread statusThread = new PullStatusThread(iCommunicationService, application);
					statusThread.start();
					application.SetStatusThread(statusThread);
				}
				
				if(statusIdList != null && statusIdList.size() > 0)
				{
					if(application.GetStatusThread() != null)
					{
						application.GetStatusThread().SetPullStatus(3, statusIdList);
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Binder stub; its methods run on binder threads and forward straight to the screen.
	 */
	private IConversationCallback.Stub mCallback = new IConversationCallback.Stub() {
		
		@Override
		public void onReload() throws RemoteException {
			LogHelper.test("IConversationCallback----onReload");
			if(TextUtils.isEmpty(queryParam)) {
				loadData("");
			}
		}
		
		@Override
		public void onUserStatusChange(Map users) throws RemoteException {
			screen.notifyUserStatus(users);
		}

		@Override
		public void onChatArrived(String chatid, String content,
				int chattime, int contenttype, int groupTimespan)
				throws RemoteException {
			screen.onChatArrived(chatid, content, chattime, contenttype, groupTimespan);
		}

		@Override
		public void onUpdateGroupTitle(String chatid, String groupname,
				String content, int chattime, int contenttype) throws RemoteException {
			screen.onUpdateGroupTitle(chatid, groupname, content, chattime, contenttype);
		}

		@Override
		public void onGroupQuit(String groupid) throws RemoteException {
			screen.onGroupQuit(groupid);
		}
	};

	
	private RoamDataEditThread roamDataEditThread;
	
	private RoamDataEditHandler roamDataEditHandler;
	
	private ProgressDialog progressDialog;
	
	
	/**
	 * Built in the click handler, so it handles messages on the UI thread. Every message dismisses
	 * its dialog; a toast follows only when obj passes ValidUtils.isValid and what is non-zero.
	 */
	class RoamDataEditHandler extends Handler {
		private ProgressDialog progressDialog;
		private ConversationScreen screen;
		private Context context;

		public RoamDataEditHandler(ProgressDialog progressDialog, ConversationScreen screen, Context context) {
			this.progressDialog = progressDialog;
			this.screen = screen;
			this.context = context;
		}
		
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			String groupid = (String) msg.obj;
			if (!ValidUtils.isValid(groupid))
				return;
			if (msg.what != 0) {
				Toast.makeText(context, context.getResources().getString(R.string.group_edit_push_fail), Toast.LENGTH_SHORT).show();
			}
	
		}
	}

	
	/**
	 * Passes the edit result to the waiting thread only while it is alive; a result that arrives
	 * after the wait has ended is dropped.
	 */
	private RoamDataEditCallback roamDataEditCallback = new RoamDataEditCallback() {

		@Override
		public void onEdited(int result) {
			if(roamDataEditThread != null){
				if(roamDataEditThread.isAlive()){
					roamDataEditThread.notifyRoam(result);
				}
			}
			
		}
	};
		
	/**
	 * One-shot waiter that pairs a roam-data edit with the service's result and reports it through
	 * roamDataEditHandler.
	 */
	private class RoamDataEditThread extends Thread {
		private Vector<Integer> notifier;
		private int operatype;
		private int memberid;

		public RoamDataEditThread(int operatype, int memberid) {
			notifier = new Vector<Integer>();
			this.operatype = operatype;
			this.memberid = memberid;
		}

		/**
		 * Waits at most 15 seconds for onEdited. A timeout sends what = 1, otherwise the first
		 * result is sent. A result that arrives before the wait starts stays in the vector and is
		 * read at once.
		 */
		@Override
		public void run() {
			synchronized (notifier) {
				try {
					if (notifier.isEmpty())
						notifier.wait(15 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message message = roamDataEditHandler.obtainMessage();
				if (notifier.isEmpty()) {
					message.what = 1;
				} else {
					message.what = notifier.remove(0);
				}
				roamDataEditHandler.sendMessage(message);
			}
		}

		/**
		 * Adding and notifying under the same lock means the value is either seen by a waiting run
		 * or found already queued.
		 */
		public void notifyRoam(int result) {
			synchronized (notifier) {
				notifier.add(result);
				notifier.notify();
			}
		}
	}

	/**
	 * Sends the push edit and waits for notifyPush. Because the request is made while the lock is
	 * held, notifyPush cannot run until wait releases the lock, so a fast result is never missed.
	 * A timeout sends what 1 with obj ""; a result sends its value with obj set to chatid.
	 */
	private class PushDataEditThread extends Thread {
		private Vector<Integer> notifier;
		private int pushFlag;
		private int chatType;
		private String chatid;

		public PushDataEditThread(int pushFlag, int chatType, String chatid) {
			notifier = new Vector<Integer>();
			this.pushFlag = pushFlag;
			this.chatType = chatType;
			this.chatid = chatid;
		}

		@Override
		public void run() {
			synchronized (notifier) {

				try {
					iCommunicationService.editGroupPush(chatid, pushFlag, chatType);
				} catch (RemoteException e) {
					e.printStackTrace();
				}

				try {
					notifier.wait(15 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message message = roamDataEditHandler.obtainMessage();
				if (notifier.isEmpty()) {
					message.what = 1;
					message.obj = "";
				} else {
					message.what = notifier.remove(0);
					message.obj = chatid;
				}
				roamDataEditHandler.sendMessage(message);
			}
		}

		public void notifyPush(int result, String chatid) {
			synchronized (notifier) {
				notifier.add(result);
				notifier.notify();
			}
		}
	}
	
	/**
	 * Deletes the chat's rows, then the folder ecloud_root/usercode/chatid/; the result is always
	 * true, and onPostExecute only closes the dialog on the UI thread.
	 */
	private class DeleteChatTask extends AsyncTask<String, Void, Boolean> {
		
		@Override
		protected Boolean doInBackground(String... params) {
			chatDAO.deleteChat(params[0], userid);
			File dir = new File(FileHelper.ecloud_root + "/" + usercode + "/" + params[0] + "/");
			FileHelper.deleteDir(dir);
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(progressDialog != null)
				progressDialog.dismiss();
		}
	}
	
	
	/**
	 * Singletons assigned in initialize; they are null before it runs.
	 */
	private ChatDAO chatDAO;
	private OrganizationDAO organizationDAO;
	
	public ChatModel getChat(String chatid) {
		return chatDAO.getChat(chatid, userid);
	}
	
	public int getWXGroupNewsCount(){
		PlatFormDao platFormDao = PlatFormDao.getInstance();
		return platFormDao.getNewPlatformNews(userid);
	}
	/**
	 * Zeroes the unread count on each given model and resets platform counts for the two special
	 * ids, then marks every message of the user read in one call, whatever the list holds.
	 */
	public void updateMessageRead(List<ChatModel> list){
		for (ChatModel chatModel : list)
		{
			chatModel.setUnReadCount(0);
			if(chatModel.getChatid().equals("1000000000000000000"))
			{
				PlatFormDao platFormDao = PlatFormDao.getInstance();
				platFormDao.updateUnReadCount(userid);
			}
			else if (chatModel.getChatid().equals(ConstantModel.EC_NHHOT))
			{
				PlatFormDao platFormDao = PlatFormDao.getInstance();
				platFormDao.updateUnReadCount(Integer.valueOf(ConstantModel.EC_NHHOT).intValue(), userid);
			}
		}
		chatDAO.updateAllMessageRead(this.userid);
	}
	
	public int getChatNewMessageCount(String chatid){
		return chatDAO.getUnreadCount(chatid, userid);
	}
	
	public void updateYhbyStatus(String chatid){
		YhbyDAO.getInstance().updateYhbyStatus(chatid, userid, 0);
	}
	
	public boolean migrateYHWY(String chatid) {
		return chatDAO.migrateYHWY(chatid);
	}
	
	/**
	 * Because the observer is built with the handler, onChange runs on that handler's thread;
	 * every change sends what 0, which statusChangeHandler turns into one refresh.
	 */
	class StatusChangeListener extends ContentObserver
	{
		private Handler handler;
		
		public StatusChangeListener(Handler handler)
		{
			super(handler);
			this.handler = handler;
		}
		
		@Override
		public void onChange(boolean selfChange)
		{
			handler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Ignores what and refreshes the screen; it runs on the looper of the thread that built the
	 * controller.
	 */
	private Handler statusChangeHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			screen.refresh();
		}
	};
	
	/**
	 * While unbound, the request is stored and replaced by later calls; onServiceConnected sends
	 * the last one.
	 */
	public void pullStatus(int type, List<String> idList)
	{
		if(iCommunicationService == null)
		{
			statusPullType = type;
			statusIdList = idList;
		}
		else
		{
			try
			{
				iCommunicationService.pullStatus(type, idList);
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The handler and a 10-second watcher start before the service is asked for pullStatus type
	 * 100. If nothing reaches the watcher in time, CheckTimeHandler asks for type 101. When
	 * unbound, only a log line is written and the watcher still runs.
	 */
	public void checkTime()
	{
		DBLog.writeLoseMesage("进入开屏时间校验");
		checkTimeHandler = new CheckTimeHandler(this);
		checkTimeThread = new CheckTimeThread();
		checkTimeThread.start();
		
		if(iCommunicationService == null)
		{
			DBLog.writeLoseMesage("进入开屏时间校验 iCommunicationService == null");
		}
		else
		{
			try
			{
				iCommunicationService.pullStatus(100, null);
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	private CheckTimeThread checkTimeThread;
	
	/**
	 * Toggles mute locally and does nothing when flag is false. Example: hideStatus 1 removes the
	 * preference, and only if that succeeds sets 0 and drops the chat from the app's hide map;
	 * hideStatus 0 saves the preference, sets 1 and adds it to the map.
	 */
	public void setLocalHideStatus(boolean flag, String chatid) {
		if (flag) {
			if (hideStatus == 1) {
				boolean removeFlag = chatDAO.removePreferences(chatid, userid);
				if (removeFlag) {
					hideStatus = 0;
					ECloudApp.getInstance().getHideStatus().remove(chatid);
				}
			} else {
				chatDAO.savePreferences(chatid, userid);
				hideStatus = 1;

				ECloudApp.getInstance().getHideStatus().put(chatid, hideStatus);

			}
		}
	}
	/**
	 * ConversationTask uses this to move public chats out of the main list.
	 */
	public boolean isPublic(String chatid) {

		return chatDAO.isPublic(chatid);
	}
	public void setHideStatus(final ChatModel item){
		progressDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.settingSyncMsg), false, false);
	}
	public void setHideStatus(final int istop,final String chatid){
		progressDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.settingSyncMsg), false, false);
	}
	/**
	 * type selects the action as used by the menu: 2 top, 1 mute, 0 remove. Chattype 8 and 6 are
	 * handled only on the device; all others are reported first and changed locally only when the
	 * response parses to error code 0. A valid response must be numeric text.
	 */
	public void reportConversationOperate(final String chatid, final int chatType, final String chatname,final int istop,final int isdisturb, final int updatetype , final int type) {
		progressDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.settingSyncMsg), false, true);
		LogHelper.test("置顶设置-免打扰设置-移除会话同步--reportConversationOperate-----------chatid="+chatid+ "----chatType="+chatType+",istop="+istop+",isdisturb="+isdisturb+",updatetype="+updatetype+",type="+type);
		DBLog.writeLoseMesage("置顶设置-免打扰设置-移除会话同步--reportConversationOperate-----------chatid="+chatid+ "----chatType="+chatType+",istop="+istop+",isdisturb="+isdisturb+",updatetype="+updatetype+",type="+type);
		if(chatType==8|| chatType==6)//这两类会话不上报，只做本地处理
		{
			LogHelper.test("-不上报--reportConversationOperate-----------chatid="+chatid+ "----chatType="+chatType+",istop="+istop+",isdisturb="+isdisturb+",updatetype="+updatetype+",type="+type);
			// On this local path only top and remove are acted on; a mute request only shows and
			// closes the dialog.
			if(type==2){
				if(istop == 1){
					chatDAO.setTop(chatid);
				}else{
					chatDAO.removeTop(chatid);
				}
			}else if (type==0) {
				// Before removal, unread state is cleared: broadcasts and the "99999997" count for
				// chattype 8, platform chats and the "1000000000000000000" count for chattype 6.
				if (chatType==8) {
					//改变状态为已阅读
					chatDAO.updateBroadcastRead(userid);
					chatDAO.updateChatCount("99999997",userid, 0);
				}else if(chatType==6){
					TDPlatformChat.updateAllChatRead(userid);
					chatDAO.updateChatCount("1000000000000000000", userid, 0);
				}
				removeChat(chatid,chatType);
				LinkManager.getExtraProxy().sendUnread(this.context, this.userid);
				// Observers of the chat URI, including this controller's own, are told the list
				// changed; below Jelly Bean the app's message resolver is notified as well.
				context.getContentResolver().notifyChange(Uri.withAppendedPath(Chat.CONTENT_URI, ""), null);
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
					ECloudApp.getInstance().getMessageContentResolver().notifyMessageChange(Uri.withAppendedPath(Chat.CONTENT_URI, ""));
				}
			}
			// Returns without contacting the server.
			dismissPb();
			screen.refresh();
			return;
		}else{
			
			ReportConversationSetting.reportConversationOperate(chatid, chatType, chatname, istop, isdisturb, updatetype,type, new Callback<String>() {
				
				@Override
				public void callback(String response) {

					// The dialog is closed before the response is checked, so it closes on success
					// and on failure alike.
					dismissPb();
					if (ValidUtils.isValid(response)) {
						int errCode = Integer.valueOf(response);
						LogHelper.test("reportConversationReq---,errCode=" + errCode);
						DBLog.writeLoseMesage("reportConversationReq---,errCode=" + errCode);
						if (errCode == 0) {
							LogHelper.test("会话操作上报成功");
							DBLog.writeLoseMesage("会话操作上报成功");
							if (type == 2) {// 置顶上传后，调用成功，就本地处理
								if (istop == 1) {
									chatDAO.setTop(chatid);
								} else {
									chatDAO.removeTop(chatid);
								}

							} else if (type == 1) {
								// Relies on hideStatus still belonging to this chat, as set when
								// the menu was built.
								setLocalHideStatus(true, chatid);

							} else if (type == 0) {
								removeChat(chatid, chatType);
								context.getContentResolver().notifyChange(Uri.withAppendedPath(Chat.CONTENT_URI, ""), null);
								if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
									ECloudApp.getInstance().getMessageContentResolver().notifyMessageChange(Uri.withAppendedPath(Chat.CONTENT_URI, ""));
								}
							}

							 screen.refresh();
					    }else {
						DBLog.writeLoseMesage("reportConversationOperate--设置失败");
						 T.show(context, "设置失败", Toast.LENGTH_SHORT);
					}
				}else{
					LogHelper.test("reportConversationOperate--response is null");
					DBLog.writeLoseMesage("reportConversationOperate--response is null");
					T.show(context, "设置失败", Toast.LENGTH_SHORT);
				}
			}
		});	
		}

	}
	
	public void dismissPb(){
		if(ValidUtils.isValid(progressDialog)){
			progressDialog.dismiss();
		}
	}
	/**
	 * Single worker thread that serves queued load requests in order; each request taken causes
	 * one full read and one notification to the screen.
	 */
	public class ConversationTask extends Thread {
		
		private boolean isRunning = true;
		private Vector<String> queue;
		
		public ConversationTask() {
			queue = new Vector<String>();
		}
		
		
		@Override
		public void run() {
			while(isRunning) {
				// The queue lock is held only while a request is taken; the load runs after it is
				// released. A wake with an empty queue, which stopTask causes, ends the thread.
				String queryChar = null;
				synchronized (queue) {
					if (queue.isEmpty()) {
						if(isRunning) {
							try {
								queue.wait();
							} catch (InterruptedException e) {
								break;
							}
						}
						else {
							break;
						}
					}
					if (queue.isEmpty()) {
						isRunning = false;
						break;
					}
					queryChar = queue.remove(0);
				}
				{
						List<ChatModel> tempList = new ArrayList<ChatModel>();
						List<ChatModel> resultList = new ArrayList<ChatModel>();
						List<ChatModel> platList = new ArrayList<ChatModel>();
						// While login is pending, this request is skipped and the thread waits
						// for the next notifyLoad call.
						if (ECloudApp.getInstance().isLoginAndWait) {
							continue;
						}
						// Only a logged-in id of 0 changes anything here: the id is looked up from
						// the user code and, when positive, written back into the login info.
						if (userid == 0 || userid!=ECloudApp.getInstance().getLoginInfo().getUserid() || ECloudApp.getInstance().getLoginInfo().getUserid()==0) {
							if(ECloudApp.getInstance().getLoginInfo().getUserid()==0){
								userid = ECloudApp.getInstance().getCurrentUserid(ECloudApp.getInstance().getLoginInfo().getUsercode());
								if(userid>0){
									ECloudApp.getInstance().getLoginInfo().setUserid(userid);
								}
								
							}
						}
						
						// Creates the broadcast entry on demand: if no chat "99999997" exists and
						// at least one broadcast does, a type 8 chat is saved with the newest
						// broadcast's time and title and the count of new ones, so loadRecentChat
						// below includes it.
						if (!chatDAO.existChat("99999997", userid)) {
							
							int broadcastCount = chatDAO.getBroadcastCount(userid);
							if (broadcastCount>0) {
								
								int newCount=chatDAO.getNewBroadcastCount(userid);
								Broadcast newBroadcast=chatDAO.loadNewBroadcast(userid);
								ChatModel cModel=new ChatModel();
								cModel.setSubject(ECloudApp.getInstance().getResources().getString(R.string.broadcast_lable));
								if (ValidUtils.isValid(newBroadcast)) {
									cModel.setChattime(newBroadcast.SendTime);
									cModel.setContent(newBroadcast.Title);
								}
								cModel.setContenttype(0);
								cModel.setUpdatetype(11);
								cModel.setChattype(8);
								cModel.setChatid("99999997");
								cModel.setUnReadCount(newCount);
								cModel.setGrouptype(3);
								cModel.setDeleted(0);
								cModel.setSelfid(userid);
								chatDAO.saveChat(cModel);
							}
						}
						
						chatDAO.migrateYHWY();
						
						//加载聊天列表
						LogHelper.test("loadRecentChat----userid="+userid);
						// With a query, both searches add to the same tempList, and that list is
						// shown without splitting out public chats.
						chatDAO.loadRecentChat(userid, queryChar, tempList);                                             
						if(!TextUtils.isEmpty(queryChar)) {
							chatDAO.searchConversation(userid, queryChar, tempList);
							chatDAO.searchConversationContent(userid, queryChar, tempList);
						}else {
							// Example: tempList [A private, P "110100", X public with 3 unread, Y
							// public muted with 5 unread] gives resultList [A, P] with P unread 3
							// and platList [X, Y]. index is taken when P is seen, so P keeps its
							// place among the non-public chats.
							int count = 0;
							long time = 0;
							ChatModel platformChat = null;
							int index = 0;
							for (int i = 0; i < tempList.size(); i++) {
								ChatModel chatModel = tempList.get(i);
								if (chatModel.getChatid().equals("110100")) {
									platformChat = chatModel;
									index = resultList.size();
									continue;
								}
								// A non-public chat with id "1387201388" is left out of both
								// lists.
								if (!isPublic(chatModel.getChatid())) { 
									if(!chatModel.getChatid().equals("1387201388")){
										resultList.add(chatModel);
									}
								} else {
									// A public chat marked 1 in the app's hide map adds nothing to
									// the platform unread total.
									if (app.getHideStatus().containsKey(chatModel.getChatid())
											&& app.getHideStatus().get(chatModel.getChatid()) == 1) {
										count += 0;
									} else {
										count += chatModel.getUnReadCount();
									}
									if (chatModel.getChattime() > time) {
										time = chatModel.getChattime();
									}
									platList.add(chatModel);

								}
							}
							if (null != platformChat) {
								platformChat.setUnReadCount(count);
								resultList.add(index, platformChat);
							}


						}
						
						if(!TextUtils.isEmpty(queryChar))
						{
							notifyDataSetChanged(tempList);
						}
						else
						{
							notifyDataSetChanged(resultList);
							notifyPlatsData(platList);
						}
					}
				
			}
		}
		
		/**
		 * Wakes the worker; each call adds a separate request, so quick repeated calls each cause
		 * a reload.
		 */
		public void notifyLoad(String queryParam) {
			synchronized (queue) {
				queue.add(queryParam);
				queue.notify();
			}
		}
		
		/**
		 * 停止后台任务线程
		 */
		public void stopTask() {
			synchronized (queue) {
				isRunning = false;
				queue.notify();
			}
		}
		
	}
	
}
