/*
 * Shows the user's favourite contacts and groups as one flat list, in which a parent row expands
 * into child rows inserted below it. IMContactController fills elementList, which the adapter
 * shares by reference. A ContentObserver on the contacts URI reloads the list through
 * contactChangeHandler, and a broadcast receiver for the online, connect and disconnect actions
 * re-sorts it. The add button opens ContactSelectActivity and passes the chosen names to
 * controller.addContact, while the context menu deletes contacts or leaves groups. onDestroy
 * undoes the observer and receiver registered in onCreate.
 */
package com.evlenor.ecloud.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.controller.IMContactController;
import com.evlenor.ecloud.im.activity.adapter.ContactListAdapter;
import com.evlenor.ecloud.im.data.Contact;
import com.evlenor.ecloud.ui.ContactScreen;

import java.util.ArrayList;
import java.util.Map;

public class ContactActivity extends BaseActivity implements ContactScreen , AdapterView.OnItemClickListener {
	public static final String TAG = ContactActivity.class.getSimpleName();
	private IMContactController controller;
	private ContactListAdapter adapter;
	private ListView contactListView;
	/**
	 * The same list instance is held by the adapter and UserStatusHandler, so every change is made
	 * in place and followed by notifyDataSetChanged; replacing the list would leave them on the
	 * old one.
	 */
	private ArrayList<GroupElement> elementList;
	private UserStatusHandler userStatusHandler;
	private TextView contacts_null_tv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_contact_main);
		initHeaderView();
		initContactListView();
		controller=new IMContactController(this, this);
		//初始化控制器
		controller.initialize( userid );
		// initContactListView must run first, because it creates elementList and the adapter.
		controller.initContactListView(elementList);
		initContactNullView();
		contactListener=new ContactListener(contactChangeHandler);
		// With notifyForDescendants set to true, changes to any URI under the contacts URI also
		// reload the list.
		getContentResolver().registerContentObserver(Contact.Contacts.CONTENT_URI, true, contactListener);
		//监听用户在线状态变化
		IntentFilter intentfilter=new IntentFilter("com.evlenor.ecloud.im.online");
		intentfilter.addAction("com.evlenor.ecloud.im.disconnect");
		intentfilter.addAction("com.evlenor.ecloud.im.connect");
		this.registerReceiver(userStatusBroadCast, intentfilter);
	}
	//当联系人发生增加或是删除时，通知当前页面刷新
	private final Handler contactChangeHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			controller.initContactListView(elementList);
			initContactNullView();
		};
	};
	//contact change listener,联系人数据变化时通知刷新
	private ContactListener contactListener;
	/**
	 * Static, so it holds only the handler; each content change becomes an empty message 0.
	 */
	private final static class ContactListener extends ContentObserver{
		private Handler handler;
		public ContactListener(Handler handler) {
			super(handler);
			this.handler=handler;
		}
		@Override
		public void onChange(boolean selfChange) {
			handler.sendEmptyMessage(0);
		}
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		controller.destroy();
		getContentResolver().unregisterContentObserver(contactListener);
		unregisterReceiver(userStatusBroadCast);
		adapter.onDestroy();
	}

	private void initHeaderView(){
		initHeader();
		setTopTitle(getResources().getString(R.string.common_contact));
		setTitleRightButtonSrc(R.drawable.add_favorite_ico);
		showFunctionButton();
	}
	/**
	 * 初始化显示联系人为空时
	 */
	private void initContactNullView(){
		contacts_null_tv = (TextView)findViewById(R.id.contacts_null_tv);
		// An empty list hides the ListView and shows the empty text instead.
		if(elementList.size() > 0){
			contacts_null_tv.setVisibility(View.GONE);
			contactListView.setVisibility(View.VISIBLE);
		}else{
			contacts_null_tv.setVisibility(View.VISIBLE);
			contactListView.setVisibility(View.GONE);
		}
	}
	
	private void initContactListView(){
		elementList=new ArrayList<GroupElement>();
		contactListView=(ListView)findViewById(R.id.contacts_list_lv);
		adapter=new ContactListAdapter(this, elementList  );
		contactListView.setAdapter(adapter);
		contactListView.setOnItemClickListener(this);
		registerForContextMenu(contactListView);
		//用户状态的比较
		userStatusHandler=new UserStatusHandler(elementList, adapter);
	}

	@Override
	protected String getTAG(){
		return TAG;
	}
	@Override
	protected void call() {
		//跳转到通讯录联系人的列表
		Intent intent=new Intent(getApplicationContext(), ContactSelectActivity.class);	
		//跳转来源：联系人新增
		intent.putExtra("origin", ContactSelectActivity.ORIGIN_FAVORITE);
		this.startActivityForResult(intent, 0);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if(resultCode == RESULT_OK){
			String usernames=intent.getStringExtra("data");
			if(!TextUtils.isEmpty(usernames)){
				controller.addContact( usernames );
			}
		}
	}
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Menu entries depend on the row type: 3 gets delete, 2 gets send message when its status
		// is 0 and quit otherwise, 5 gets quit; other types get no entries.
		AdapterView.AdapterContextMenuInfo aMenuInfo=(AdapterView.AdapterContextMenuInfo)menuInfo;
		if(aMenuInfo!=null){
			GroupElement groupElement=elementList.get(aMenuInfo.position);
			if(groupElement.getType() == 3){
				//如果是联系人时，删除联系人
				menu.add(GroupMenu, GroupMenu_DeleteUser, 0, getString(R.string.delete_favorite_lable));
			}else if(groupElement.getType() == 2){
				if(groupElement.getStatus()==0){
					//发消息
					menu.add(GroupMenu, GroupMenu_SendMessage, 0, getString(R.string.send_message_lable));
				}else{
					//退出群组
					menu.add(GroupMenu, GroupMenu_QuitGroup, 0, getString(R.string.delete_group_lable));
				}
			} else if(groupElement.getType() == 5){
				//删除群组
				menu.add(GroupMenu, GroupMenu_QuitGroup, 0, getString(R.string.delete_group_lable));
			}
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	//组别ID
	private static final int GroupMenu=3;
	private static final int GroupMenu_DeleteUser=0;
	private static final int GroupMenu_SendMessage=1;
	private static final int GroupMenu_QuitGroup=2;
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if(item.getGroupId() == GroupMenu){
			AdapterView.AdapterContextMenuInfo aMenuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		    // The position is an index into the current flat list, expanded children included.
		    GroupElement groupElement=elementList.get(aMenuInfo.position);
			if(item.getItemId()==GroupMenu_DeleteUser){
				//删除常用联系人
				controller.deleteContact( groupElement );
				// The row is removed locally right after the controller call, without waiting for
				// its outcome.
				elementList.remove(groupElement);
				adapter.notifyDataSetChanged();
				initContactNullView();
			}else if(item.getItemId()==GroupMenu_SendMessage){
				//发送消息
				controller.sendMessage( groupElement.getId() , 2 );
			}else if(item.getItemId()==GroupMenu_QuitGroup){
				//退出群组
				controller.deleteGroup(groupElement);
				elementList.remove(groupElement);
				adapter.notifyDataSetChanged();
				initContactNullView();
			}
		}
		return super.onContextItemSelected(item);
	}
	@Override
	public Object getUiScreen() {
		return this;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Types 3, 5 and 2 open a chat through sendMessage with modes 0, 1 and 2; any other row
		// toggles its children.
		GroupElement groupElement=elementList.get(position);
		if(groupElement.getType()==3){
			//当是联系人是，则发送消息
			controller.sendMessage( groupElement.getId() , 0 );
		}else if(groupElement.getType() == 5){
			controller.sendMessage( groupElement.getGroupid() , 1 );
		}else if(groupElement.getType() == 2){//常用组
			//常用组是群聊
			controller.sendMessage( groupElement.getGroupid() , 2 );
		}else{
			//其它类型数据点击
			boolean fold=groupElement.isFold();
			// Here isFold true means the children are currently inserted in the list.
			if(fold){
				//如果是折叠状态，则取消
				groupElement.setFold(false);
				removeChilds(groupElement);
				adapter.notifyDataSetChanged();
			}else{
				//展开子节点
				groupElement.setFold(true);
				ArrayList<GroupElement> childs=groupElement.getChileElement(); 
				// A missing child list is replaced with an empty one stored on the element, so a
				// later collapse finds a list.
				if( childs == null ){
					childs = new ArrayList<GroupElement>();
					groupElement.setChileElement( childs );
				}
				if(childs.size() > 0){
					//展开状态
					int firstChildPosition=position+1;
					//对子节点排序
					IMContactController.sortContact( childs );
					// Children go in right after the parent: a parent at position 4 with 3
					// children puts them at 5, 6 and 7.
					elementList.addAll(firstChildPosition, childs);
					adapter.notifyDataSetChanged();
				}
			}
			
		}
	}

	private void removeChilds(GroupElement groupElement) {
		ArrayList<GroupElement> childs=groupElement.getChileElement();
		if(childs!=null){
			// Removes every row equal to any child, then marks the parent collapsed.
			elementList.removeAll(childs);
			groupElement.setFold(false);
		}
	}
	
	/**
	 * For a map of changed users, it finds the first contact row (type 3) whose id is a key. It
	 * then sorts the children of every type 1 row, or the whole list if there is none, refreshes
	 * once and stops.
	 */
	private final static class UserStatusHandler extends Handler{
		private ArrayList<GroupElement> elementList;
		private ContactListAdapter adapter;
		public UserStatusHandler(ArrayList<GroupElement> elementList,
				ContactListAdapter adapter) {
			this.elementList=elementList;
			this.adapter=adapter;
		}
		@Override
		public void handleMessage(Message msg) {
			Map changeUsers=(Map)msg.obj;
			GroupElement contact;
			int count=elementList.size();
			for(int i=0;i<count;i++){
				contact=elementList.get(i);
				// Keys are looked up as Integer, so the map must use boxed int ids.
				if(contact.getType()==3 && changeUsers.containsKey(Integer.valueOf(contact.getId())) ){
					//当前用户的状态有变化时
					boolean isParent=false;
					for(GroupElement element:elementList){
						//当是父節點時
						if(element.getType()==1){
							isParent=true;
							IMContactController.sortContact(element.getChileElement());
						}
					}
					if(!isParent){
						IMContactController.sortContact( elementList );
					}
					adapter.notifyDataSetChanged();
					//排序完成后跳出循环
					break;
				}
			}
		}
	}
	@Override
	public void notifyUserStatus(Map users) {
		// Passes the map to the handler, so the sort and refresh run on the handler's thread
		// instead of the caller's.
		Message message=userStatusHandler.obtainMessage();
		message.obj=users;
		message.what=0;
		userStatusHandler.sendMessage(message);
	}
	//接收通知好友状态改变广播
	public BroadcastReceiver userStatusBroadCast=new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent!=null && (intent.getAction().equals("com.evlenor.ecloud.im.disconnect") 
					|| intent.getAction().equals("com.evlenor.ecloud.im.connect")
					|| intent.getAction().equals("com.evlenor.ecloud.im.online")
					)){
				boolean isParent=false;
				for(int i=0;i<elementList.size();i++){
					GroupElement element=elementList.get(i);
					if(element.getType() == 1){
						isParent=true;
						ArrayList<GroupElement> childs=element.getChileElement();
						IMContactController.sortContact(childs);
						if(element.isFold() && childs!=null){
							for(int j=0;j<childs.size() && i+1+j<elementList.size();j++){
								elementList.set(i+1+j, childs.get(j));
							}
						}
					}
				}
				if(!isParent){
					IMContactController.sortContact( elementList );
				}
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Lets the controller refresh the list after changing elementList in place.
	 */
	@Override
	public void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
	}

}
