/*
 * Loads the current user's platform chat list into a ListView and starts PlatformChatActivity for
 * a tapped row. The activity binds to CommunicationService in onCreate, registers its conversation
 * callback when the connection arrives, and unregisters it before unbinding in onDestroy. On each
 * resume an AsyncTask queries PlatFormDao by userid and copies the result into listData, the list
 * the adapter was given. A tap sends the row's pid, name and icon path, along with a description
 * read from the DAO by pid.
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

public class PlatformChatListActivityBak extends BaseActivity{

	public static final String TAG = "PlatformChatListActivity";

	private ListView listView;
	private PlatformChatListAdapter adapter;

	private PlatFormDao platformDAO;

	/**
	 * Shared with the adapter created in initView, so updates must change this list's contents
	 * rather than replace the list.
	 */
	private List<PlatformChatList> listData = new ArrayList<PlatformChatList>();

	/**
	 * Null until onServiceConnected assigns the AIDL proxy, so onDestroy guards the unregister
	 * call.
	 */
	private ICommunicationService iCommunicationService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_chat_list);
		platformDAO = PlatFormDao.getInstance();
		initView();
		Intent intent = new Intent(this,CommunicationService.class);
		// The bind is asynchronous; the callback is only registered once mServiceConnection
		// receives the binder.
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
				// The clicked position is used as an index into listData, the list backing the
				// adapter.
				PlatformChatList _Model = listData.get(position);

				Intent intent = new Intent(PlatformChatListActivityBak.this, PlatformChatActivity.class);
				intent.putExtra("pid", _Model.getPid());
				intent.putExtra("subject", _Model.getName());

				// The DAO lookup runs on the UI thread on each tap and uses the logged-in userid
				// together with the row's pid.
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
		// Because this runs on every resume, the list is queried again whenever the user comes
		// back to this screen.
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (iCommunicationService != null) {
				// Called before unbindService so the service still receives it; a RemoteException
				// is logged and the unbind goes ahead anyway.
				iCommunicationService.unregisterConversation(callback);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		unbindService(mServiceConnection);
		mServiceConnection = null;
	}

	private void initData() {
		// The query runs in doInBackground; the list and adapter are only touched in
		// onPostExecute, on the UI thread.
		new AsyncTask<Void, Void, ArrayList<PlatformChatList>>() {

			@Override
			protected ArrayList<PlatformChatList> doInBackground(Void... params) {
				return platformDAO.getPlatformChatList(userid);
			}

			@Override
			protected void onPostExecute(ArrayList<PlatformChatList> result) {
				// Refilling in place and then notifying the adapter redraws the rows; a null
				// result from the DAO would make addAll throw.
				listData.clear();
				listData.addAll(result);
				adapter.notifyDataSetChanged();
			};

		}.execute();
	}

	/**
	 * One stub instance serves both registerConversation and unregisterConversation.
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
			// Converts the binder into the ICommunicationService interface used for the register
			// and unregister calls.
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
