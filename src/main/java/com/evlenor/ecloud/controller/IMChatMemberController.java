/*
 * Loads the members of a chat on background tasks and writes them into the lists of the member
 * search screen. Chat type 2 goes through LoadFGroupMember. Other types go through LoadMember,
 * which for a private chat (type 0) builds the two members from the organization directory. With
 * inSearch set, both tasks filter the screen's full member list by a username substring and fill
 * the search list instead. The tasks read chatid, chattype and userid, so initialize must run
 * before loadMember or reloadGroupMenber.
 */
package com.evlenor.ecloud.controller;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.model.ChatMemberModel;
import com.evlenor.ecloud.model.Employee;
import com.evlenor.ecloud.service.aidl.ICommunicationService;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.ui.ChatMemberSearchScreen;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.ValidUtils;

import java.util.ArrayList;

/*
 * 参与者控制器
 */
public class IMChatMemberController {

	private Context context;
	private ChatMemberSearchScreen screen;
	private ICommunicationService iCommunicationService;
	private ChatDAO chatDAO;
	private OrganizationDAO orgdao;

	private String chatid;
	private int chattype;
	private int userid = 0;
	private String usercode = "";

	private ProgressDialog progressDialog;
	private QuitChatGroupHandler chatGroupHandler;
	private boolean conference =false;

	public IMChatMemberController(Context context, ChatMemberSearchScreen screen) {
		this.screen = screen;
		this.context = context;

		chatDAO = ChatDAO.getInstance();
		orgdao = OrganizationDAO.getInstance();
	}

	public void initialize(int userid, String usercode, String chatid, int chattype) {

		this.usercode = usercode;
		this.userid = userid;
		this.chatid = chatid;
		this.chattype = chattype;
	}
	
	public void initialize(int userid, String usercode, String chatid, int chattype,boolean conference) {

		this.usercode = usercode;
		this.userid = userid;
		this.chatid = chatid;
		this.chattype = chattype;
		this.conference=conference;
	}

	public void onDestroy() {

	}
	
	public void loadMember(boolean isComeConfActivity,ProgressBar pb,boolean inSearch, String keyword) {

		// The bar shown here is hidden by the onPostExecute of the task started below; a null bar
		// skips both steps.
		if(pb!=null){
			LogHelper.test("pb.setVisibility(View.VISIBLE);");
			pb.setVisibility(View.VISIBLE);
		}
		// Only type 2 uses LoadFGroupMember; types 0, 1 and any other value go to LoadMember.
		if (chattype == 2) {
			if(isComeConfActivity){
				LoadFGroupMember loadMenber = new LoadFGroupMember(true,pb,isComeConfActivity ,inSearch ,keyword);
				// executeOnExecutor with THREAD_POOL_EXECUTOR lets several loads run in parallel
				// instead of waiting in the serial default queue.
				loadMenber.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else{
				LoadFGroupMember loadMenber = new LoadFGroupMember(true,pb ,inSearch,keyword);
				loadMenber.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} else {
			LoadMember loadMember = new LoadMember(true, false, pb,isComeConfActivity,inSearch,keyword);
			loadMember.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		
		// This runs right after the task is queued, not after the members have loaded.
		checkContant(chattype);
	}

	/**
	 * 判断是否收藏
	 * 
	 * @param chattype
	 * @return void
	 */
	public void checkContant(int chattype) {
		// private
		if (chattype == 0) {
			// Only chat ids of at most ten characters are parsed as a user id; a longer id skips
			// the check, and a short id that is not numeric makes parseInt throw
			// NumberFormatException.
			if (chatid.length() <= 10) {
				orgdao.isFavorite(userid, Integer.parseInt(chatid));// 判断是否收藏
			}
			// group
		} else if (chattype == 1 || chattype == 2) {
			// 检查群是否收藏
			orgdao.getCGroupIndexID(chatid, userid);
		}
	}
	
	public void reloadGroupMenber(boolean isAll, boolean isDelete,ProgressBar pb,boolean inSearch,String keyword) {
		
		// A null or empty keyword becomes "", and contains("") is true for every name, so such a
		// search lists every member whose username passes ValidUtils.isValid.
		if(TextUtils.isEmpty(keyword)){
			keyword ="";
		}
		if (chattype == 2) {
			LoadFGroupMember loadMenber = new LoadFGroupMember(isAll,pb,inSearch,keyword);
			loadMenber.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			LoadMember loadMember = new LoadMember(isAll, isDelete, pb, false,inSearch,keyword);
			loadMember.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * 排序，将在线用户排在前；
	 * 
	 * @param elementList
	 */
	private static void sortContact(ArrayList<ChatMemberModel> elementList) {
		
		// Splits the list into online and offline members and writes it back in place, keeping the
		// order inside each group: [A off, B on, C off, D on] becomes [B, D, A, C].
		ArrayList<ChatMemberModel> onLineList = new ArrayList<ChatMemberModel>();
		ArrayList<ChatMemberModel> offLineList = new ArrayList<ChatMemberModel>();
		for (ChatMemberModel element : elementList) {
			// The login type is also saved as the member's state; 0 counts as offline and any
			// other value as online.
			int logintype = ECloudApp.i().getUserLogintype(element.getUserid());
			element.setState(logintype);
			if (logintype == 0) {
				offLineList.add(element);
			} else {
				onLineList.add(element);
			}
		}

		elementList.clear();
		elementList.addAll(onLineList);
		elementList.addAll(offLineList);

		onLineList.clear();
		offLineList.clear();
	}

	/**
	 * Handles replies for quitting a group (what 0) and removing a member (what 1), with arg1 0
	 * meaning success. It dismisses the dialog it was built with on every message, so that dialog
	 * must not be null.
	 */
	static class QuitChatGroupHandler extends Handler {
		private ProgressDialog progressDialog;
		private ChatMemberSearchScreen screen;
		private Context context;

		public QuitChatGroupHandler(ProgressDialog progressDialog, ChatMemberSearchScreen screen, Context context) {
			this.progressDialog = progressDialog;
			this.screen = screen;
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {

			int result = msg.arg1;
			progressDialog.dismiss();

			// Quitting only shows a toast when it fails; a success does nothing here.
			if (msg.what == 0) {// 退出聊天群


				if (result != 0) {
					Toast.makeText(context,
							context.getResources().getString(R.string.group_member_remove_fail), Toast.LENGTH_SHORT)
							.show();
				}
			} else if (msg.what == 1) {// 从群中删除成员

				if (result == 0) { // 删除成功

					// The screen is told to drop the member only after a successful removal.
					screen.removeMember();
				} else {

					Toast.makeText(context,
							context.getResources().getString(R.string.group_member_remove_fail), Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

	/**
	 * 加载聊天成员
	 * 
	 */
	private class LoadMember extends AsyncTask<String, Void, ArrayList<ChatMemberModel>> {

		private boolean isAll = false;
		private boolean isDelete = false;
		private ProgressBar pb;
		private boolean isComeConfActivity;
		private boolean inSearch= true;
		private String keyword ="";

		public LoadMember(boolean isAll, boolean isDelete, ProgressBar pb,boolean isComeConfActivity) {
			this.isAll = isAll;
			this.isDelete = isDelete;
			this.pb = pb;
			this.isComeConfActivity = isComeConfActivity;
		}
		public LoadMember(boolean isAll, boolean isDelete, ProgressBar pb, boolean isComeConfActivity,boolean inSearch, String keyword) {
			this.isAll = isAll;
			this.isDelete = isDelete;
			this.pb = pb;
			this.isComeConfActivity = isComeConfActivity;
			this.inSearch= inSearch;
			this.keyword = keyword;
		}

		protected ArrayList<ChatMemberModel> doInBackground(String... params) {
			LogHelper.test("LoadMember doInBackground---inSearch="+inSearch);

			ArrayList<ChatMemberModel> result = null;

			// private
			if (chattype == 0) {

				// In a private chat the chat id is the other person's user id, so the members are
				// that person and then the current user; a non-numeric chat id makes valueOf
				// throw.
				int userids[] = { Integer.valueOf(chatid), userid };
				result = new ArrayList<ChatMemberModel>();
				OrganizationDAO dao = OrganizationDAO.getInstance();
				int currentLang = ECloudApp.i().GetCurrnetLang();
				for (int i = 0; i < userids.length; i++) {
					ChatMemberModel model = new ChatMemberModel();
					Employee employee = dao.getEmployee(userids[i]);
					model.setUserid(userids[i]);

					// Language 0 shows the plain username; any other language uses the English
					// name, or the user code if the English name is null or empty.
					if(currentLang == 0){
						model.setUsername(employee.getUsername());						
					}else				
					if (employee.getUsernameEn() != null && employee.getUsernameEn().length() > 0) {
						model.setUsername(employee.getUsernameEn());
					} else {
						model.setUsername(employee.getUsercode());
					}
					model.setChatid(chatid);
					model.setSex(employee.getSex());
					Integer stats = ECloudApp.i().getUserLogintype(userids[i]);
					model.setLocalAlbum(employee.getLocalalbum());
					model.setAlbum(employee.getAlbum());
					model.setState(stats);
					result.add(model);
				}

				// fgroup
			} else if (chattype == 2) {

				if(inSearch){
					
					result = new ArrayList<ChatMemberModel>();
					// A search filters the member list the screen already holds rather than
					// querying the store; String.contains is case-sensitive.
					int size = screen.getListData().size();
					
					if(size>0){
						for(int i=0;i<size;i++){
							ChatMemberModel chatMemberModel = screen.getListData().get(i);
							if(ValidUtils.isValid(chatMemberModel.getUsername())){
								if(chatMemberModel.getUsername().contains(keyword)){
									result.add(chatMemberModel);
								}
							}
						}
					}
				}else{
					
					chatDAO.loadFGroupMember(chatid, result);
				}
				
				
				// group
			} else {

				if(inSearch){
					result = new ArrayList<ChatMemberModel>();
					int size = screen.getListData().size();
					
					if(size>0){
						for(int i=0;i<size;i++){
							ChatMemberModel chatMemberModel = screen.getListData().get(i);
							if(ValidUtils.isValid(chatMemberModel.getUsername())){
								if(chatMemberModel.getUsername().contains(keyword)){
									result.add(chatMemberModel);
								}
							}
						}
					}
				}else{
					
					// Group chats that are not being searched are loaded from ChatDAO.
					result = chatDAO.loadChatMember(chatid);
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(ArrayList<ChatMemberModel> result) {

			// Search results replace only the search list and switch between the empty view and
			// the data view; a full load replaces the main list and leaves the search list as it
			// was.
			if(inSearch){
				if (result.size() < 1) {
					screen.showNoDataView();
				} else {
					screen.showDataView();
				}
				screen.getSearchListData().clear();
				screen.getSearchListData().addAll(result);
			}else{

				screen.getListData().clear();
				screen.getListData().addAll(result);
			}
			LogHelper.test("LoadMember----onPostExecute-----result.size()="+result.size());
			// The grid is refreshed after either list has changed.
			screen.updateGridView();

			super.onPostExecute(result);

			if(pb!=null){
				pb.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 加载群成员
	 * 
	 */
	private class LoadFGroupMember extends AsyncTask<String, Void, ArrayList<ChatMemberModel>> {

		private boolean isAll = false;
		private ProgressBar pb;
		private boolean isComeConfActvity= false;
		private boolean inSearch = false;
		private String keyword ="";
		
		public LoadFGroupMember(boolean isAll, ProgressBar pb) {
			this.isAll = isAll;
			this.pb = pb;
		}
		
		public LoadFGroupMember(boolean isAll, ProgressBar pb,boolean inSearch,String keyword) {
			this.isAll = isAll;
			this.pb = pb;
			this.inSearch = inSearch;
			this.keyword = keyword;
		}
		
		public LoadFGroupMember(boolean isAll, ProgressBar pb,boolean isComeConfActvity,boolean inSearch,String keyword) {
			this.isAll = isAll;
			this.pb = pb;
			this.isComeConfActvity = isComeConfActvity;
			this.inSearch = inSearch;
			this.keyword = keyword;
		}

		protected ArrayList<ChatMemberModel> doInBackground(String... params) {
			
			// The list is created up front so that loadFGroupMember can fill it in place when not
			// searching.
			ArrayList<ChatMemberModel> result = new ArrayList<ChatMemberModel>();
			LogHelper.test("LoadFGroupMember doInBackground");
			
			if(inSearch){
				
				result = new ArrayList<ChatMemberModel>();
				int size = screen.getListData().size();
				
				if(size>0){
					for(int i=0;i<size;i++){
						ChatMemberModel chatMemberModel = screen.getListData().get(i);
						if(ValidUtils.isValid(chatMemberModel.getUsername())){
							if(chatMemberModel.getUsername().contains(keyword)){
								result.add(chatMemberModel);
							}
						}
					}
				}
			}else{
				
				chatDAO.loadFGroupMember(chatid, result);
			}
			
			return result;
		}

		@Override
		protected void onPostExecute(ArrayList<ChatMemberModel> result) {
			LogHelper.test("LoadFGroupMember----onPostExecute-----result.size()="+result.size());
			// As in LoadMember, a search fills only the search list, and a full load replaces the
			// main list.
			if(inSearch){
				if (result.size() < 1) {
					screen.showNoDataView();
				} else {
					screen.showDataView();
				}
				screen.getSearchListData().clear();
				screen.getSearchListData().addAll(result);
			}else{

				screen.getListData().clear();
				screen.getListData().addAll(result);
			}
			
			screen.updateGridView();
			
			super.onPostExecute(result);
			
			if(pb!=null){
				pb.setVisibility(View.GONE);
			}
		}
	}
}
