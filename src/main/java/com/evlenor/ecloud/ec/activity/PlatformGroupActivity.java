/*
 * Lists the group chats of one platform, chosen by the pid extra, and lets the user open or delete
 * them. onCreate reads pid, wires the ListView with this activity as its click listener and a
 * context menu, and binds to CommunicationService. The conversation callback is registered once
 * connected and unregistered in onDestroy before unbinding. Each onResume reloads the groups for
 * userid and pid in the background. A tap opens ChatActivity with the chat's subject, id and type.
 * The remove menu item deletes the chat through ChatDAO, sends change notifications for its read
 * URI and drops the row.
 */
package com.evlenor.ecloud.ec.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.ec.activity.adapter.PlatformGroupAdapter;
import com.evlenor.ecloud.im.activity.ChatActivity;
import com.evlenor.ecloud.im.data.Chat;
import com.evlenor.ecloud.model.ChatModel;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.service.aidl.ICommunicationService;
import com.evlenor.ecloud.service.aidl.IConversationCallback;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.PlatFormDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PlatformGroupActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	public static final String TAG = "PlatformGroupActivity";
	/**
	 * Item id of the remove entry; onContextItemSelected compares the selected item against it.
	 */
	private static final int REMOVE_CHAT = 0;

	private static final int AUTO_READ = 1;

	private ListView sdListView;
	private PlatFormDao platformDAO;
	/**
	 * Platform id taken from the launching intent; it is null if the extra is absent and is passed
	 * as it is to the DAO query.
	 */
	private String pid;

	private List<ChatModel> listData = new ArrayList<ChatModel>();
	private PlatformGroupAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_group);
		platformDAO = PlatFormDao.getInstance();
		pid = getIntent().getStringExtra("pid");
		initView();
		Intent intent = new Intent(this, CommunicationService.class);
		bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	private void initView() {
		initHeader();
		setTopTitle(R.string.plane_group);
		hiddenFunctionButton();
		sdListView = (ListView) findViewById(R.id.service_group_listview);
		adapter = new PlatformGroupAdapter(this, listData);
		sdListView.setAdapter(adapter);
		sdListView.setOnItemClickListener(this);

		// A long press on a row now calls onCreateContextMenu with the row's
		// AdapterContextMenuInfo.
		registerForContextMenu(sdListView);

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The remove item is added only when row info is present, so a null menuInfo yields an
		// empty menu.
		if (info != null) {
			menu.add(1, REMOVE_CHAT, 0, getString(R.string.chat_remove_lable));
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// info.position indexes listData, the adapter's backing list, so it picks the long-pressed
		// chat.
		ChatModel chatModel = listData.get(info.position);
		if (item.getItemId() == REMOVE_CHAT) {
			ChatDAO chatDAO = ChatDAO.getInstance();

			// Deletes the chat for this chatid and the current userid; the DAO call runs on the UI
			// thread.
			chatDAO.deleteChat(chatModel.getChatid(), userid);
			// Observers registered on Chat.CONTENT_URI plus "read/" and the chatid are told that
			// the URI changed.
			getContentResolver().notifyChange(
					Uri.withAppendedPath(Chat.CONTENT_URI, "read/"
							+ chatModel.getChatid()), null);
			// On API levels below 16, the same URI change is also pushed through the app's own
			// message content resolver.
			if (android.os.Build.VERSION.SDK_INT < 16) {
				ECloudApp
						.i()
						.getMessageContentResolver()
						.notifyMessageChange(
								Uri.withAppendedPath(Chat.CONTENT_URI, "read/"
										+ chatModel.getChatid()));
			}
			// remove(Object) drops the first element equal to chatModel, and notifying the adapter
			// updates the rows without a reload.
			listData.remove(chatModel);
			adapter.notifyDataSetChanged();
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the group list is queried again whenever the screen returns to
		// the foreground.
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The proxy exists only after onServiceConnected; without this check, destroying the
		// activity before the bind completes would throw.
		if (iCommunicationService != null) {
			try {
				iCommunicationService.unregisterConversation(callback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		unbindService(mServiceConnection);
		mServiceConnection = null;
	}

	private void initData() {
		// The DAO query runs in doInBackground, and the list is swapped on the UI thread in
		// onPostExecute.
		new AsyncTask<Void, Void, List<ChatModel>>() {

			@Override
			protected List<ChatModel> doInBackground(Void... params) {
				return platformDAO.getPlatformGroup(userid, pid);
			}

			@Override
			protected void onPostExecute(List<ChatModel> result) {
				// Clearing and refilling keeps the list instance the adapter was built on; a null
				// result would make addAll throw.
				listData.clear();
				listData.addAll(result);
				adapter.notifyDataSetChanged();
			};

		}.execute();
	}

	/**
	 * The same stub is registered on connect and unregistered on disconnect or destroy.
	 */
	private IConversationCallback.Stub callback = new IConversationCallback.Stub() {

		@Override
		public void onReload() throws RemoteException {

		}

		@Override
		public void onUserStatusChange(Map users) throws RemoteException {

		};

		@Override
		public void onChatArrived(String chatid, String content, int chattime,
				int contenttype, int groupTimespan) throws RemoteException {

		}

		@Override
		public void onUpdateGroupTitle(String chatid, String groupname,
				String content, int chattime, int contenttype)
				throws RemoteException {

		}

		@Override
		public void onGroupQuit(String groupid) throws RemoteException {
		}
	};

	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			try {
				iCommunicationService.unregisterConversation(callback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is wrapped as ICommunicationService before the callback is registered
			// through it.
			iCommunicationService = ICommunicationService.Stub
					.asInterface(service);
			try {
				iCommunicationService.registerConversation(callback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}
	};
	/**
	 * Null until onServiceConnected assigns it.
	 */
	private ICommunicationService iCommunicationService;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped position indexes listData directly, because the adapter shows that list.
		ChatModel chatModel = listData.get(position);

		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra("subject", chatModel.getSubject());
		intent.putExtra("chatid", chatModel.getChatid());
		intent.putExtra("chattype", chatModel.getChattype());
		startActivity(intent);
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

}
