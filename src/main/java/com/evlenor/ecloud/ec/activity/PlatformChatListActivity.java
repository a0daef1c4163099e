/*
 * Shows the current user's platform chat list in a ListView and opens a chat screen for the tapped
 * entry. onCreate builds the view and binds to CommunicationService, and the conversation callback
 * is registered once the bind completes. onDestroy unregisters the callback and then unbinds. Each
 * onResume reloads the list from PlatFormDao on a background thread and refills listData, the list
 * the adapter holds. A tap passes the entry's pid, name, icon path and a description looked up by
 * pid to PlatformChatActivity.
 */
package com.evlenor.ecloud.ec.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.ec.activity.adapter.PlatformChatListAdapter;
import com.evlenor.ecloud.ec.model.PlatformChatList;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.service.aidl.ICommunicationService;
import com.evlenor.ecloud.service.aidl.IConversationCallback;
import com.evlenor.ecloud.store.PlatFormDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PlatformChatListActivity extends BaseActivity{

	public static final String TAG = "PlatformChatListActivity";

	private ListView listView;
	private PlatformChatListAdapter adapter;

	private PlatFormDao platformDAO;

	/**
	 * The adapter is built on this exact list instance, so it is cleared and refilled in place;
	 * assigning a new list here would leave the adapter showing the old one.
	 */
	private List<com.evlenor.ecloud.ec.model.PlatformChatList> listData = new ArrayList<com.evlenor.ecloud.ec.model.PlatformChatList>();

	/**
	 * Set in onServiceConnected and null until the bind completes, which is why onDestroy checks
	 * it before unregistering.
	 */
	private ICommunicationService iCommunicationService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_chat_list);
		platformDAO = PlatFormDao.getInstance();
		initView();
		Intent intent = new Intent(this,CommunicationService.class);
		// BIND_AUTO_CREATE creates the service if needed; registration of the callback happens
		// later, in the connection's onServiceConnected.
		bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	private void initView(){
		initHeader();
		setTopTitle(R.string.org_header_name);
		hiddenFunctionButton();

		listView = (ListView)findViewById(R.id.service_chatlist_listview);
		adapter = new PlatformChatListAdapter(this, listData);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// position indexes listData directly, which matches the row because the adapter
				// was built on the same list.
				com.evlenor.ecloud.ec.model.PlatformChatList _Model = listData.get(position);

				Intent intent = new Intent(PlatformChatListActivity.this, PlatformChatActivity.class);
				intent.putExtra("pid", _Model.getPid());
				intent.putExtra("subject", _Model.getName());

				// The description is fetched from the DAO on the UI thread at tap time, keyed by
				// the current userid and the entry's pid, instead of coming from the list model.
				String desc = platformDAO.getServiceCodeDesc(userid, _Model.getPid());
				intent.putExtra("desc", desc);
				intent.putExtra("imagePath", _Model.getIconPath());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume(){
		super.onResume();
		// Runs on every resume, including the first one after onCreate, so the list is fetched
		// again each time the screen returns to the foreground.
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (iCommunicationService != null) {
				// Unregistering happens before unbindService while the proxy is still usable; a
				// RemoteException is only logged, so unbinding still runs.
				iCommunicationService.unregisterConversation(callback);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		unbindService(mServiceConnection);
		mServiceConnection = null;
	}

	private void initData() {
		// doInBackground runs the DAO query off the UI thread, and onPostExecute runs on the UI
		// thread, where listData and the adapter can be changed.
		new AsyncTask<Void, Void, ArrayList<com.evlenor.ecloud.ec.model.PlatformChatList>>() {

			@Override
			protected ArrayList<com.evlenor.ecloud.ec.model.PlatformChatList> doInBackground(Void... params) {
				return platformDAO.getPlatformChatList(userid);
			}

			@Override
			protected void onPostExecute(ArrayList<com.evlenor.ecloud.ec.model.PlatformChatList> result) {
				// Clearing and adding keeps the adapter's list reference, and notifyDataSetChanged
				// makes the ListView redraw; addAll throws if the DAO returns null.
				listData.clear();
				listData.addAll(result);
				adapter.notifyDataSetChanged();
			};

		}.execute();
	}

	/**
	 * The same stub instance is passed to registerConversation on connect and to
	 * unregisterConversation on disconnect or destroy.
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
				int contenttype,int groupTimespan) throws RemoteException {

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
			// asInterface wraps the raw binder in the AIDL interface, so later calls go through
			// iCommunicationService.
			iCommunicationService = ICommunicationService.Stub.asInterface(service);
			try {
				iCommunicationService.registerConversation(callback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}
	};

	@Override
	protected String getTAG() {
		return TAG;
	}

}
