/*
 * Drives a contact picker: it builds department and contact elements from the organization store,
 * records which user ids are already members (existContacts) and which are newly chosen
 * (selectAllContacts), and keeps check marks in step between the tree view and the search-result
 * view. The origin given to initialization decides how existing members are seeded and what
 * submitSelected produces: a JSON list for the screen, a one-to-one or group chat set up through a
 * bound communication service, or a JSON recipient spec. Group creation and member edits run on a
 * worker thread that waits for a service callback and reports through a Handler. Searches run in
 * AsyncTasks and hand results to the screen. initialization must run before the other methods, and
 * onDestroy releases the service binding made for origin 2.
 */
package com.evlenor.ecloud.controller;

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
import android.text.TextUtils;
import android.widget.Toast;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.im.activity.DeptElement;
import com.evlenor.ecloud.im.activity.GroupElement;
import com.evlenor.ecloud.model.ChatMemberModel;
import com.evlenor.ecloud.model.ConstantModel;
import com.evlenor.ecloud.model.DeptInfo;
import com.evlenor.ecloud.model.LoginInfo;
import com.evlenor.ecloud.model.UserRank;
import com.evlenor.ecloud.model.UserShortInfo;
import com.evlenor.ecloud.model.UserWork;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.service.aidl.ICommunicationService;
import com.evlenor.ecloud.service.aidl.IGroupChatCallback;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.ui.ChatContactSelectScreen;
import com.evlenor.ecloud.utils.ContactSortUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A user who sits in several departments shows up as several DeptElement objects with the same id,
 * so the id-keyed maps below tie those copies together and a pick in one place can check or
 * uncheck the others.
 */
public class ChatContactSelectController {
	private Context context;
	private ArrayList<DeptElement> contactList;
	/**
	 * User ids that are already members, or that were passed in as already chosen, mapped to
	 * display names. They count toward the limit, are skipped by every select and remove path, and
	 * are left out of submitted additions.
	 */
	private HashMap<Integer, String> existContacts;
	/**
	 * Every newly chosen user id mapped to its name, whichever view the pick came from. This is
	 * the selection that submitSelected reads and getSelectContacts returns.
	 */
	private HashMap<Integer, String> selectAllContacts;
	/**
	 * The tree-view element picked for each user id, kept so that a removal made from the search
	 * view can uncheck it.
	 */
	private HashMap<Integer, DeptElement> selectContacts;
	/**
	 * The search-view element picked for each user id, kept so that a removal made from the tree
	 * view can uncheck it, and read by origin 4 submission.
	 */
	private HashMap<Integer, DeptElement> selectSearchContacts;
	/**
	 * Every tree-view element seen for a user id, so that a pick in the search view can check each
	 * tree copy of that user.
	 */
	private HashMap<Integer, HashSet<DeptElement>> allContacts;
	/**
	 * Search-view elements per user id from the most recent filtered search; SearchContacts
	 * replaces the whole map when it finishes.
	 */
	private HashMap<Integer, HashSet<DeptElement>> allSearchContacts;
	/**
	 * Set supplied by the screen; only origin 4 submission reads it, to turn the chosen tree items
	 * into user and department id lists.
	 */
	private HashSet<DeptElement> selectDeptElement;
	private OrganizationDAO dao;
	private ChatContactSelectScreen screen;
	private ChatDAO chatDAO;
	private LoginInfo loginInfo;
	
	private ArrayList<DeptElement> initializeList;
	private ArrayList<DeptElement> recentContacts;
	private ArrayList<DeptElement> recentGroups;
	
	/**
	 * Set by initialization; 1 and 3 return a JSON list of new picks, 2 opens or edits chats, 4
	 * builds a recipient spec. Any other value leaves existContacts empty and makes submitSelected
	 * do nothing after its empty check.
	 */
	private int origin;
	private int chattype;
	private String chatid;
	/**
	 * Starts at the configured group maximum and may be raised in the constructor.
	 */
	private int maxSelect = ECloudApp.i().getConfigInfo().getGroupMaxMemberNum();
	private ProgressDialog progressDialog;
	private ICommunicationService iCommunicationService;
	private ChatGroupHandler chatGroupHandler;
	private ChatGroupThread chatGroupThread;
	private QueryTask queryTask = null;
	private boolean bTaskCancelled = false;
	/**
	 * Kept so that hitting the limit again updates and reshows one toast rather than queueing a
	 * new one each time.
	 */
	private Toast maxToast = null;

	
	public ChatContactSelectController(Context context, ArrayList<DeptElement> contactList, HashSet<DeptElement> selectDeptElement,
			ChatContactSelectScreen screen) {
		this.context = context;
		this.contactList = contactList;
		this.screen = screen;
		dao = OrganizationDAO.getInstance();
		chatDAO = ChatDAO.getInstance();
		loginInfo = ECloudApp.i().getLoginInfo();
		
		selectContacts = new HashMap<>();
		selectSearchContacts = new HashMap<>();
		existContacts = new HashMap<Integer, String>();
		selectAllContacts = new HashMap<>();
		allContacts = new HashMap<>();
		allSearchContacts = new HashMap<>();
		
		this.selectDeptElement = selectDeptElement;
		
		// The limit becomes the larger of the configured maximum and purview parameter 1: with a
		// configured 200 and a purview value of 500 the limit is 500, while a purview value of 0
		// keeps it at 200.
		int param = loginInfo.getPurviewParam(1);
		maxSelect = Math.max(param, maxSelect);
	}
	
	/**
	 * Only ASCII letters count, so accented or full-width letters return false and fall through to
	 * the other search branches.
	 */
	private static boolean isLetter(char c)
	{
		if((c>='a' && c<='z') || (c>='A' && c<='Z'))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Tests only the first character against the range U+4E00 to U+9FBB. The string must not be
	 * empty, since charAt(0) would throw.
	 */
	private static boolean isChinese(String c)
	{
		if(c.charAt(0) >= 0x4e00 && c.charAt(0) <= 0x9fbb)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Seeds existContacts according to origin and then loads the top-level departments into both
	 * initializeList and the screen's contactList. For origin 2 it also binds the communication
	 * service, which submitSelected needs for creating or editing groups.
	 */
	public void initialization(int origin, int chattype, String chatid) {
		this.chattype = chattype;
		this.origin = origin;
		if(origin == 1){
			// chatid carries a JSON array of already chosen members here
			if(!TextUtils.isEmpty(chatid)){
				JSONArray array;
				try {
					array = new JSONArray(chatid);
					int length = array.length();
					for(int j = 0; j < length; j++){
						JSONObject contact = (JSONObject) array.get(j);
						existContacts.put(contact.getInt("userid"), contact.getString("username"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else if(origin == 2){
			// Binding is asynchronous: iCommunicationService stays null until onServiceConnected
			// runs, and that callback is also where mCallback is registered for group results.
			Intent i = new Intent(context, CommunicationService.class);
			context.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
			
			this.chatid = chatid;
			if(!TextUtils.isEmpty(this.chatid)){
				// For chattype 0 the chat id is a single user's id and goes through
				// Integer.valueOf, so a non-numeric id throws NumberFormatException here; type 1
				// reads members of a chat group and any other type reads members of the other
				// group kind.
				if(chattype == 0){
					String contactName = dao.getEmployeeName(Integer.valueOf(this.chatid));
					existContacts.put(Integer.valueOf(this.chatid), contactName);
				}else if(chattype == 1){
					ArrayList<ChatMemberModel> chatmembers = chatDAO.loadChatMember(this.chatid);
					for(ChatMemberModel item : chatmembers){
					    existContacts.put(item.getUserid(), item.getUsername());
					}
				}else{
					ArrayList<ChatMemberModel> chatmembers = new ArrayList<ChatMemberModel>();
					chatDAO.loadFGroupMember(this.chatid, chatmembers);
					for(ChatMemberModel item : chatmembers){
					    existContacts.put(item.getUserid(), item.getUsername());
					}
				}
			}
			
			// The current user is always added in origin 2 so that they count toward the limit and
			// cannot be picked. Language 0 uses the plain user name; other languages use the
			// English name, or the user code when that is null or empty.
			if(ECloudApp.i().GetCurrnetLang() == 0){
				this.existContacts.put(loginInfo.getUserid(), loginInfo.getUsername());
			}else{
				if(this.loginInfo.getUsername_en() != null && this.loginInfo.getUsername_en().length() > 0)
				{
					this.existContacts.put(loginInfo.getUserid(), loginInfo.getUsername_en());
				}else
				{
					this.existContacts.put(loginInfo.getUserid(), this.loginInfo.getUsercode());
				}
			}
		}
		
		// Level 0 with no parent makes getDeptElement skip the employee lookup, so the first
		// screen shows only departments under root id 0.
		initializeList = new ArrayList<>();
		
		ArrayList<DeptElement> elements = this.getDeptElement(0,0, null);
		this.initializeList.addAll(elements);
		this.contactList.addAll(this.initializeList);
	}
	
	/**
	 * Only origin 2 binds the service. If it never connected, iCommunicationService is still null
	 * and the resulting exception is caught, so unbindService still runs.
	 */
	public void onDestroy(){
		if(origin == 2){
			try {
				iCommunicationService.unregisterGroupChat(mCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
			context.unbindService(mServiceConnection);
		}
	}
	
	public ArrayList<DeptElement> getRecentGroups() {
		return recentGroups;
	}

	public ArrayList<DeptElement> getRecentContacts() {
		return recentContacts;
	}
	
	public HashMap<Integer, String> getSelectContacts() {
		return selectAllContacts;
	}
	
	public ArrayList<DeptElement> getInitializeList() {
		return initializeList;
	}

	public HashMap<Integer, String> getExistContacts(){
		return this.existContacts;
	}
	
	/**
	 * Counts existing members and new picks together against maxSelect. With a limit of 50, 45
	 * existing members and 5 picks give 50, which blocks a further pick and shows the toast.
	 */
	private boolean isMaxSelect() {
		int selectCount = selectAllContacts.size() + existContacts.size();
		if(selectCount >= maxSelect){
			if(maxToast == null){
				maxToast = Toast.makeText(context,
						String.format(context.getResources().getString(R.string.total_contacts_num), maxSelect), Toast.LENGTH_SHORT);
			}else{
				maxToast.setText(String.format(context.getResources().getString(R.string.total_contacts_num), maxSelect));
			}
			maxToast.show();
			return true;
		}
		return false;
	}
	
	// element type 0 is a department, 1 is a contact
	public ArrayList<DeptElement> getDeptElement(int dept, int level, DeptElement parent) {
		ArrayList<DeptElement> elements = new ArrayList<>();
		// The root level lists no employees. Deeper levels first ask the store for the parent's
		// employees (passing existContacts along) and then add sub-departments, so contacts come
		// before child departments in the returned list.
		if(level !=0){
			ArrayList<DeptElement> employees = dao.getEmployeesByDept(parent, level,existContacts);
			elements.addAll(employees);
		}
		
		ArrayList<DeptInfo> depts = dao.getDepts(dept, loginInfo.getCompanyid());
		if(depts.size() > 0 ){
			DeptElement element;
			int currentLang = ECloudApp.i().GetCurrnetLang();
			for(DeptInfo item : depts){
				if(currentLang == 0){
					element = new DeptElement(item.getDeptid(), item.getDeptname(), 0, level, parent);
				}else{
					// The English name is used only when it is non-null, non-empty and not the
					// string "0"; otherwise the default department name is shown.
					if(item.getDeptname_en() != null && item.getDeptname_en().length() > 0 && !item.getDeptname_en().equals("0"))
					{
						element = new DeptElement(item.getDeptid(), item.getDeptname_en(), 0, level, parent);
					}else
					{
						element = new DeptElement(item.getDeptid(), item.getDeptname(), 0, level, parent);
					}
				}
				elements.add(element);
			}
		}		
		return elements;
	}
	
	/**
	 * Copies the store's favorite contacts into a new list that the caller may change.
	 */
	public ArrayList<DeptElement> getFavoriteContact(int userid) {
		ArrayList<DeptElement> elements = new ArrayList<>();
		ArrayList<DeptElement> employees = dao.getEmployeesByFavorite(userid);
        elements.addAll(employees);
		return elements;
	}
	
	
	/**
	 * Copies the store's favorite departments into a new list.
	 */
	public ArrayList<DeptElement> getFavoriteDept(int userid) {
		ArrayList<DeptElement> elements = new ArrayList<>();

        ArrayList<DeptElement> employees = dao.getFavoriteDept(userid);
        elements.addAll(employees);
		return elements;
	}

	/**
	 * Each group becomes a container element with id -3, type 0 and level 1. The real group id
	 * goes into the string id, which callers pass to getFreqGroupMember to load the members.
	 */
	public ArrayList<DeptElement> getFreqGroup(int userid) {
		ArrayList<DeptElement> elements = new ArrayList<>();
		
		ArrayList<GroupElement> vgroupslist = new ArrayList<>();
		dao.loadFreqGroup(userid, vgroupslist);
		
		DeptElement element;
		for(GroupElement group : vgroupslist){
			element = new DeptElement(-3, group.getTitle(), 0, 1, null);
			element.setStringid(group.getGroupid());
			elements.add(element);
		}
		return elements;
	}
	
	/**
	 * Members become type 1 contacts at level 0 with no parent, so they are not linked to any
	 * department element.
	 */
	public ArrayList<DeptElement> getFreqGroupMember(String groupid) {
		ArrayList<DeptElement> elements = new ArrayList<>();
		DeptElement element;
		ArrayList<ChatMemberModel> data = chatDAO.loadChatMember(groupid);
		for (ChatMemberModel chatMember : data) {
			element = new DeptElement(chatMember.getUserid(), chatMember.getUsername(), 1, 0, null);
			elements.add(element);
		}
		return elements;
	}
	
	/**
	 * Same as getFreqGroup, but the container elements carry id -4 and the groups come from
	 * loadFixGroup.
	 */
	public ArrayList<DeptElement> getFixGroup(int userid) {
		ArrayList<DeptElement> elements = new ArrayList<>();

		ArrayList<GroupElement> vgroupslist = new ArrayList<>();
		dao.loadFixGroup(userid, vgroupslist);
		
		DeptElement element;
		for(GroupElement group : vgroupslist){
			element = new DeptElement(-4, group.getTitle(), 0, 1, null);
			element.setStringid(group.getGroupid());
			elements.add(element);
		}

		return elements;
	}
	
	/**
	 * Copies the store's member elements for the given group id into a new list.
	 */
	public ArrayList<DeptElement> getFixGroupMember(String groupid) {
		ArrayList<DeptElement> elements = new ArrayList<>();

		ArrayList<DeptElement> employees = dao.loadFixGroupMember(groupid);
		elements.addAll(employees);
		
		return elements;
	}
	
	/**
	 * Looks only at type 1 elements and stops at the first one that is not in selectAllContacts.
	 * For a list with no contacts the screen gets hasContact false and isAllCheck true.
	 */
	public void checkStatus(ArrayList<DeptElement> nowContactList) {
		boolean hasContact = false;
		boolean isAllCheck = true;
		for (DeptElement eElement : nowContactList) {
			if(eElement.getElementType() != 1){
				continue;
			}
			hasContact = true;
			if(!selectAllContacts.containsKey(eElement.getId())){
				isAllCheck = false;
				break;
			}
		}
		screen.setCheckAllButton(hasContact, isAllCheck);
	}

	/**
	 * Adds every listed contact that is neither an existing member nor already picked, reading the
	 * limit from the configured group maximum. With a limit of 10 and 8 members already counted,
	 * two contacts are added, the screen is told about those two, and the method returns without
	 * switching on the check-all button.
	 */
	public void checkAllNowElements(ArrayList<DeptElement> nowContactList) {
		int sum = selectAllContacts.size() + existContacts.size();
		if(sum >= ECloudApp.i().getConfigInfo().getGroupMaxMemberNum()){
			return;
		}
		ArrayList<DeptElement> addedContacts = new ArrayList<>();
		for (DeptElement contact : nowContactList) {
			if(contact.getElementType() != 1){
				continue;
			}
			if(!existContacts.containsKey(contact.getId())){
				if(!selectAllContacts.containsKey(contact.getId())){
					selectAllContacts.put(contact.getId(), contact.getTitle());
					addedContacts.add(contact);
					sum++;
					if(sum >= ECloudApp.i().getConfigInfo().getGroupMaxMemberNum()){
						screen.setContactSelected(addedContacts, true);
						return;
					}
				}
			}
		}
		screen.setContactSelected(addedContacts, true);
		screen.setCheckAllButton(true, true);
	}
	
	/**
	 * Unpicks every listed contact except existing members, which stay checked, then tells the
	 * screen the list is no longer fully checked.
	 */
	public void removeAllNowElements(ArrayList<DeptElement> nowContactList) {
		ArrayList<DeptElement> currentContactList = new ArrayList<>();
		for (DeptElement contact : nowContactList) {
			if(contact.getElementType() != 1){
				continue;
			}
			if(!existContacts.containsKey(contact.getId())){
				selectAllContacts.remove(contact.getId());
				currentContactList.add(contact);
			}
		}
		screen.setContactSelected(currentContactList, false);
		screen.setCheckAllButton(true, false);
	}
	
	/**
	 * Clears only the id-to-name map; the per-view maps and the elements' check flags stay as they
	 * are.
	 */
	public void removeAllSelected() {
		if(selectAllContacts != null && selectAllContacts.size() > 0){
			selectAllContacts.clear();
		}
	}
	
	public void selectAllChildElement(DeptElement parentDept, boolean isSearch) {
		// types 0, 3 and 5 hold child elements; anything else is a single contact
		if(parentDept.getElementType() == 0
				|| parentDept.getElementType() == 3
				|| parentDept.getElementType() == 5){
			ArrayList<DeptElement> elements = parentDept.getChildElement();
			// Only a department (type 0) loads missing children from the store, one level below
			// itself; types 3 and 5 must already hold their children.
			if(elements == null && parentDept.getElementType() == 0){
				int level = parentDept.getElementLevel() + 1;
				elements = getDeptElement(parentDept.getId(), level, parentDept);
			}
			parentDept.setChildElements(elements);
			// Walks only the direct children. A child department is marked checked but its own
			// contacts are not added, unlike removeAllChildElement, which recurses.
			for (DeptElement eElement : elements) {
				// Children that are already checked are skipped, so a repeat call does not add the
				// same contact twice or redo the cross-view updates.
				if(eElement.isChecked()){
					continue; 
				}
				if(eElement.getElementType() == 1){
					if(existContacts.containsKey(eElement.getId())){
						continue;
					}
					selectAllContacts.put(eElement.getId(), eElement.getTitle());
					// A pick in the search view checks every tree copy of that user via
					// allContacts. A pick in the tree records the element in allContacts so later
					// search picks can find it, and checks any matching element in the latest
					// search result.
					if(isSearch){
						selectSearchContacts.put(eElement.getId(), eElement);
						if(allContacts.containsKey(eElement.getId())){
							Iterator<DeptElement> iterator = allContacts.get(eElement.getId()).iterator();
							while (iterator.hasNext()) {
								DeptElement element = iterator.next();
								if(!element.isChecked()){
									screen.setContactSelected(element, true);
								}
							}
						}
					}else{
						if(!allContacts.containsKey(eElement.getId())){
							HashSet<DeptElement> elementSet = new HashSet<DeptElement>();
							elementSet.add(eElement);
							allContacts.put(eElement.getId(), elementSet);
						}else{
							HashSet<DeptElement> elementSet = allContacts.get(eElement.getId());
							if(!elementSet.contains(eElement)){
								elementSet.add(eElement);
							}
						}
						selectContacts.put(eElement.getId(), eElement);
						if(allSearchContacts.containsKey(eElement.getId())){
							Iterator<DeptElement> iterator = allSearchContacts.get(eElement.getId()).iterator();
							while (iterator.hasNext()) {
								DeptElement element = iterator.next();
								if(!element.isChecked()){
									screen.setSearchContactSelected(element, true);
								}
							}
						}
					}
				}
				eElement.setChecked(true);
			}
		}else{
			if(existContacts.containsKey(parentDept.getId())){
				return;
			}
			// Only this single-contact branch checks the limit before adding.
			if(isMaxSelect()){
				return;
			}
			selectAllContacts.put(parentDept.getId(), parentDept.getTitle());
			if(isSearch){
				selectSearchContacts.put(parentDept.getId(), parentDept);
				if(allContacts.containsKey(parentDept.getId())){
					Iterator<DeptElement> iterator = allContacts.get(parentDept.getId()).iterator();
					while (iterator.hasNext()) {
						DeptElement element = iterator.next();
						if(!element.isChecked()){
							screen.setContactSelected(element, true);
						}
					}
				}
			}else{
				selectContacts.put(parentDept.getId(), parentDept);
				if(!allContacts.containsKey(parentDept.getId())){
					HashSet<DeptElement> elementSet = new HashSet<DeptElement>();
					elementSet.add(parentDept);
					allContacts.put(parentDept.getId(), elementSet);
				}else{
					HashSet<DeptElement> elementSet = allContacts.get(parentDept.getId());
					if(!elementSet.contains(parentDept)){
						elementSet.add(parentDept);
					}
				}
				if(allSearchContacts.containsKey(parentDept.getId())){
					Iterator<DeptElement> iterator = allSearchContacts.get(parentDept.getId()).iterator();
					while (iterator.hasNext()) {
						DeptElement element = iterator.next();
						if(!element.isChecked()){
							screen.setSearchContactSelected(element, true);
						}
					}
				}
			}
		}
	}

	/**
	 * Undoes selections below a container, recursing into child departments. It returns at once
	 * when the children were never loaded, since nothing under them can have been picked.
	 */
	public void removeAllChildElement(DeptElement parentDept, boolean isSearch) {
		if(parentDept.getElementType() == 0
				|| parentDept.getElementType() == 3
				|| parentDept.getElementType() == 5){
			ArrayList<DeptElement> elements = parentDept.getChildElement();
			if(elements == null){
				return;
			}
			for (DeptElement eElement : elements) {
				if(eElement.getElementType() == 0){
					removeAllChildElement(eElement, isSearch);
				}else if(eElement.getElementType() == 1){
					if(existContacts.containsKey(eElement.getId())){
						continue;
					}
					selectAllContacts.remove(eElement.getId());
					if(isSearch){
						selectSearchContacts.remove(eElement.getId());
						// Removing from one view unchecks the counterpart element in the other
						// view, found through the map of that other view.
						if(selectContacts.containsKey(eElement.getId())){
							screen.setContactSelected(selectContacts.get(eElement.getId()), false);
						}
					}else{
						selectContacts.remove(eElement.getId());
						if(selectSearchContacts.containsKey(eElement.getId())){
							screen.setSearchContactSelected(selectSearchContacts.get(eElement.getId()), false);
						}
					}
				}
				eElement.setChecked(false);
			}
		}else{
			if(existContacts.containsKey(parentDept.getId())){
				return;
			}
			selectAllContacts.remove(parentDept.getId());
			if(isSearch){
				selectSearchContacts.remove(parentDept.getId());
				if(selectContacts.containsKey(parentDept.getId())){
					screen.setContactSelected(selectContacts.get(parentDept.getId()), false);
				}
			}else{
				selectContacts.remove(parentDept.getId());
				if(selectSearchContacts.containsKey(parentDept.getId())){
					screen.setSearchContactSelected(selectSearchContacts.get(parentDept.getId()), false);
				}
			}
		}
	}

	/**
	 * Turns the selection into a result that depends on origin and chattype; nothing happens
	 * beyond a toast when no contact is picked.
	 */
	public void submitSelected() {
		int selectCount = selectAllContacts.size();
		if(selectCount == 0){
			Toast.makeText(context, context.getResources().getString(R.string.select_contact), Toast.LENGTH_SHORT).show();
			return;
		}
		if(origin == 2 || origin == 1){
			// This check uses a strict greater-than, while picking blocks at equality: with a
			// limit of 50, 45 existing members and 5 picks give 50 and are accepted.
			int memberCount = selectAllContacts.size() + existContacts.size();
			if(memberCount > maxSelect){
				Toast.makeText(context,
						String.format(context.getResources().getString(R.string.total_contacts_num), maxSelect), Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// Only new picks are written as {"userid","username"} objects, in HashMap iteration order.
		// If building the JSON throws, the empty string set above is what the screen receives.
		if(origin == 1){
			Iterator<Integer> iterator = selectAllContacts.keySet().iterator();
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObj;
			String jsonString = "";
			try{
				while (iterator.hasNext()) {
					int userid = iterator.next();
					if(!existContacts.containsKey(userid)){
						jsonObj = new JSONObject();
						jsonObj.put("userid", userid);
						jsonObj.put("username", selectAllContacts.get(userid));
						jsonArray.put(jsonObj);
					}
				}
				jsonString = jsonArray.toString();
			}catch(Exception ex){
				ex.printStackTrace();
			}
			screen.submitResult(jsonString);
		}else if(origin == 2){
			// A one-to-one chat grows into a group: a new group id is generated, and the picks are
			// merged with existing members, the current user included, into one map.
			if(chattype == 0){
				chatid = ConstantModel.getGroupId(loginInfo.getUserid()).trim();
				progressDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.ready_chatting), false,false);
				HashMap<Integer, String> submitContacts = new HashMap<>();
				Iterator<Integer> iterator = selectAllContacts.keySet().iterator();
				while (iterator.hasNext()) {
					int userid = iterator.next();
					submitContacts.put(userid, selectAllContacts.get(userid));
				}
				iterator = existContacts.keySet().iterator();
				while (iterator.hasNext()) {
					int userid = iterator.next();
					submitContacts.put(userid, existContacts.get(userid));
				}
				int[] userids = new int[submitContacts.size()];
				Iterator submitIterator = submitContacts.keySet().iterator();
				int index = 0;
				while (submitIterator.hasNext()) {
					Integer userid = (Integer) submitIterator.next();
					userids[index++] = userid;
				}
				// If the store returns a non-empty group id for this set of user ids, that chat is
				// opened and no new group is created.
				String existChatID = chatDAO.findChatGroupID(userids);
				if(!existChatID.equals("")){
					progressDialog.dismiss();
					screen.startChat(1, existChatID, "");
					return;
				}
				// The handler must exist before the thread starts, because the thread posts its
				// result to chatGroupHandler.
				chatGroupHandler = new ChatGroupHandler(progressDialog, context, screen);
				chatGroupThread = new ChatGroupThread(0, submitContacts);
				chatGroupThread.start();
			}else if(chattype == 1 || chattype == 2){
				HashMap<Integer, String> submitContacts = new HashMap<>();
				Iterator<Integer> iterator = selectAllContacts.keySet().iterator();
				while (iterator.hasNext()) {
					int userid = iterator.next();
					if(!existContacts.containsKey(userid)){
						submitContacts.put(userid, selectAllContacts.get(userid));
					}
				}
				progressDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.invate_chatting), false,false);
				chatGroupHandler = new ChatGroupHandler(progressDialog, context, screen);
				chatGroupThread = new ChatGroupThread(1, submitContacts);
				chatGroupThread.start();
			}else if(chattype == -1){
				// With one pick the current user's id is removed first and a one-to-one chat opens
				// with the first remaining entry; if nothing remains, no chat is started.
				if(selectCount == 1){
					selectAllContacts.remove(loginInfo.getUserid());
					Iterator<Integer> iterator = selectAllContacts.keySet().iterator();
					int userid;
					while (iterator.hasNext()) {
						userid = iterator.next();
						String username = selectAllContacts.get(userid);
						screen.startChat(0, String.valueOf(userid), username);
						break;
					}
				}else{
					// Two or more picks follow the same path as chattype 0: new group id, merged
					// members, reuse of a matching group, otherwise a create request.
					chatid = ConstantModel.getGroupId(loginInfo.getUserid()).trim();
					progressDialog = ProgressDialog.show(context, null,
							context.getResources().getString(R.string.ready_chatting), false,false);
					HashMap<Integer, String> submitContacts = new HashMap<>();
					Iterator<Integer> iterator = selectAllContacts.keySet().iterator();
					while (iterator.hasNext()) {
						int userid = iterator.next();
						submitContacts.put(userid, selectAllContacts.get(userid));
					}
					iterator = existContacts.keySet().iterator();
					while (iterator.hasNext()) {
						int userid = iterator.next();
						submitContacts.put(userid, existContacts.get(userid));
					}
					int[] userids = new int[submitContacts.size()];
					Iterator submitIterator = submitContacts.keySet().iterator();
					int index = 0;
					while (submitIterator.hasNext()) {
						Integer userid = (Integer) submitIterator.next();
						userids[index++] = userid;
					}
					String existChatID = chatDAO.findChatGroupID(userids);
					if(!existChatID.equals("")){
						progressDialog.dismiss();
						screen.startChat(1, existChatID, "");
						return;
					}
					chatGroupHandler = new ChatGroupHandler(progressDialog, context, screen);
					chatGroupThread = new ChatGroupThread(0, submitContacts);
					chatGroupThread.start();
				}
			}
		}else if(origin == 3){
			// Same output as origin 1: a JSON array of the new picks only.
			Iterator<Integer> iterator = selectAllContacts.keySet().iterator();
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObj;
			String jsonString = "";
			try{
				while (iterator.hasNext()) {
					int userid = iterator.next();
					if(!existContacts.containsKey(userid)){
						jsonObj = new JSONObject();
						jsonObj.put("userid", userid);
						jsonObj.put("username", selectAllContacts.get(userid));
						jsonArray.put(jsonObj);
					}
				}
				jsonString = jsonArray.toString();
			}catch(Exception ex){
				ex.printStackTrace();
			}
			screen.submitResult(jsonString);
		}else if (origin == 4){
			// The cap comes from purview 7, and purview 8 overrides it when both are present. With
			// neither present the cap stays 0, so any non-empty selection is rejected here.
			int maxUser = 0;
			if(loginInfo.containsPurview(7)){
				maxUser =  loginInfo.getPurviewParam(7);
			}
			if(loginInfo.containsPurview(8)){
				maxUser =  loginInfo.getPurviewParam(8);
			}
			if(selectCount > maxUser){
				Toast.makeText(context, String.format("一呼万应最多只能选择%d位接收者",maxUser), Toast.LENGTH_SHORT).show();
				return;
			}
			// drop search selections that are also selected in the tree
			Iterator<Integer> iterator = selectSearchContacts.keySet().iterator();
			int userid;
			while(iterator.hasNext()){
				userid = iterator.next();
				if(selectContacts.containsKey(userid)){
					iterator.remove();
				}
			}
			// Builds three id sets. Tree choices come from selectDeptElement: type 1 adds a user
			// id, type 0 adds the whole department id, and types 3 and 5 add their loaded
			// children's ids. Search picks that survived the step above are added as users.
			HashSet<Integer> selectDepts = new HashSet<>();
			HashSet<Integer> selectUsers = new HashSet<>();
			HashSet<Integer> selectedUsersOfRank= new HashSet<>();
			Iterator<DeptElement> elementIterator = selectDeptElement.iterator();
			DeptElement element;
			while(elementIterator.hasNext()){
				element = elementIterator.next();
				int elementType = element.getElementType();
				if (elementType == 1)
				{
					selectUsers.add(element.getId());
				}
				else if (elementType == 0)
				{
					selectDepts.add(element.getId());
				}
				else if (elementType == 3)
				{
					ArrayList<DeptElement> childrenElements = element.getChildElement();
					if(childrenElements!=null)
					{
						for(DeptElement childrenElement:childrenElements){
						    selectUsers.add(childrenElement.getId());
						 }
					}
				}
				else if (elementType == 5)
				{
					ArrayList<DeptElement> childrenElements = element.getChildElement();
					if(childrenElements!=null)
					{
						for(DeptElement childrenElement:childrenElements){
						    selectUsers.add(childrenElement.getId());
						 }
					}
				}
			}
			Collection<DeptElement> collection = selectSearchContacts.values();
			Iterator<DeptElement> searchIterator = collection.iterator();
			while(searchIterator.hasNext()){
				element = searchIterator.next();
				if(element.getElementType() == 1){
					selectUsers.add(element.getId());
				}
			}
			// Selected users who belong to rank 5 in the store are listed again under "rank".
			HashSet<Integer> usersOfRank = dao.getUserByRank(5);
			if(usersOfRank.size()>0)
			{
				for(int rankuserid: usersOfRank)
				{
					if(selectAllContacts.containsKey(rankuserid))
					{
						selectedUsersOfRank.add(rankuserid);
					}
				}
			}
			
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObj;
			String jsonString = "";
			try{
				JSONObject jsonMemberObj;
				jsonMemberObj = new JSONObject();
				Iterator<Integer> useridIterator = selectUsers.iterator();
				while(useridIterator.hasNext()){
					jsonArray.put(useridIterator.next());
				}
				jsonMemberObj.put("userid",jsonArray);
				
				jsonArray = new JSONArray();
				Iterator<Integer> deptIterator = selectDepts.iterator();
				while(deptIterator.hasNext()){
					jsonArray.put(deptIterator.next());
				}
				jsonMemberObj.put("deptid",jsonArray);
				
				jsonArray = new JSONArray();
				Iterator<Integer> rankIterator = selectedUsersOfRank.iterator();
				while(rankIterator.hasNext()){
					jsonArray.put(rankIterator.next());
				}
				jsonMemberObj.put("rank",jsonArray);
				
				// The result has the shape {"count": n, "member": {"userid": [...], "deptid":
				// [...], "rank": [...]}}, where n is the size of selectAllContacts and not the
				// total of the three lists.
				jsonObj = new JSONObject();
				jsonObj.put("count", selectAllContacts.size());
				jsonObj.put("member", jsonMemberObj);				
				jsonString = jsonObj.toString();
			    screen.submitResult(jsonString);
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Called by the service when a group is created or its members are edited. Results are acted
	 * on only when gid matches the chatid that submitSelected set; that wakes the waiting worker
	 * thread.
	 */
	private IGroupChatCallback.Stub mCallback = new IGroupChatCallback.Stub() {		
        
		@Override
		public void onGroupMemberEdit(int result, String gid) throws RemoteException {
			if(gid.equals(chatid)){
				chatGroupThread.notifyGroup(result);
			}
		}

		@Override
		public void onGroupCreated(int result, String gid) throws RemoteException {
			if(gid.equals(chatid)){
				chatGroupThread.notifyGroup(result);
			}
		}
    };
    
	/**
	 * Registers mCallback as soon as the binder arrives and unregisters it on disconnect, so group
	 * results reach this controller only while the service is connected.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			try {
				iCommunicationService.unregisterGroupChat(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iCommunicationService = ICommunicationService.Stub.asInterface(service);
			try {
				iCommunicationService.registerGroupChat(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};
	
	// type 0 creates a new group, any other type adds members to the current one
	private class ChatGroupThread extends Thread {
		/**
		 * Results handed over by notifyGroup. The isEmpty check before waiting covers a callback
		 * that arrives while the service call is still running, so that result is not lost.
		 */
		private Vector<Integer> notifier = new Vector<>();
		private int type = 0;
		private HashMap<Integer, String> users;
		public ChatGroupThread(int type, HashMap<Integer, String> users) {
			super();
			this.type = type;
			System.out.println("chat test====>>>users:"+users);
			this.users = users;
		}
		@Override
		public void run() {
			// The group title starts with the user's own name and appends other members' names
			// only while the length is under 10. A 2-character own name plus a 5-character member
			// gives 8 characters, so one more 4-character name is added, reaching 13, and later
			// names are left out.
			StringBuffer sb = new StringBuffer();
			sb.append(loginInfo.getUsername());
			int[] userids = new int[users.size()];
			int index = 0;
			Iterator<Integer> iterator = users.keySet().iterator();
			while(iterator.hasNext()){
				Integer userid = iterator.next();
				userids[index++] = userid;
				if(sb.length() < 10 && userid != loginInfo.getUserid()){
					sb.append(",");
					sb.append(users.get(userid));
				}
			}
			if(type == 0){
				try {
					iCommunicationService.createChatGroup(chatid, sb.toString(), userids);
					System.out.println("chat test====>>>chatid:"+chatid);
					System.out.println("chat test====>>>sb.toString():"+sb.toString());
					System.out.println("chat test====>>>userids:"+userids);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}else{
				try {
					// Edits membership of the existing group with the current user's id and the
					// new ids only; the third argument is 0.
					iCommunicationService.editChatGroupMember(ECloudApp.i().getLoginInfo().getUserid(),chatid, 0, userids);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			// wait for the service callback; report failure (1) on timeout
			synchronized (notifier) {
				try {
					// A wait that ends without any result left in the vector is reported as
					// failure with arg1 set to 1; when results are present only the first one is
					// used.
					if(notifier.isEmpty()){
						notifier.wait(35 * 1000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(notifier.isEmpty()){
					Message msg = chatGroupHandler.obtainMessage();
					msg.what = type;
					msg.arg1 = 1;
					chatGroupHandler.sendMessage(msg);
				}else{
					int result = notifier.remove(0);
					Message msg = chatGroupHandler.obtainMessage();
					msg.what = type;
					msg.arg1 = result;
					chatGroupHandler.sendMessage(msg);
				}
			}
		}
		
		/**
		 * Runs on the binder thread, queues the result and wakes the worker waiting on the same
		 * monitor.
		 */
		public void notifyGroup(int result) {
			synchronized (notifier) {
				notifier.add(result);
				notifier.notify();
			}
		}
	}
	
	/**
	 * Handles the worker's message: what is 0 for create and anything else for an edit, arg1 0
	 * means success. It dismisses the progress dialog first in every case.
	 */
	class ChatGroupHandler extends Handler {
		private ProgressDialog progressDialog;
		private Context context;
		private ChatContactSelectScreen screen;
		public ChatGroupHandler(ProgressDialog progressDialog, Context context, ChatContactSelectScreen screen) {
			this.progressDialog = progressDialog;
			this.context = context;
			this.screen = screen;
		}

		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			int what = msg.what;
			int result = msg.arg1;
			if(result != 0){
				if(what == 0){
					Toast.makeText(context, context.getResources().getString(R.string.create_group_chat_fail), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(context, context.getResources().getString(R.string.invate_contact_fail), Toast.LENGTH_SHORT).show();
				}
				return;
			}
			// On success it opens the group kept in the outer chatid, as chat kind 2 when the
			// store reports it as the other group kind and kind 1 otherwise.
			if(ChatDAO.getInstance().isFVGroup(chatid)){
				screen.startChat(2, chatid, "");
			}else{
				screen.startChat(1, chatid, "");
			}
		}

	}

	/**
	 * Runs a keyword member search off the UI thread. It carries a reference to itself, which is
	 * passed on to the private searchUser overload.
	 */
	private class QueryTask extends AsyncTask<String, Void, ArrayList<DeptElement>>
	{
		private QueryTask mQueryTask = null;

		public void SetHandle( QueryTask queryTask )
		{
			mQueryTask =  queryTask;
		}
		@Override
		protected ArrayList<DeptElement> doInBackground(String... params) {
			String searchText = params[0];
			
			ArrayList<DeptElement> searchList = new ArrayList<>();
			// The first character chooses the search mode: digits use mode 1, letters use mode 1
			// or 4 depending on language, and a first character in the Chinese range uses mode 3.
			// Any other first character returns an empty list. The text must be non-empty, because
			// charAt(0) throws on an empty string.
			if(Character.isDigit( searchText.charAt(0) ))
			{
				searchUser(searchText,searchList,1,mQueryTask);
			}else if(isLetter(searchText.charAt(0)))
			{   
				if(ECloudApp.i().GetCurrnetLang() == 0){
					searchUser(searchText,searchList,1,mQueryTask);//中文
				}else{
					searchUser(searchText,searchList,4,mQueryTask);//英文
				}
			}else if(isChinese(searchText))
			{
				searchUser(searchText,searchList,3,mQueryTask);//中文
			}
			if( searchText.length() > 0 )
			{
				for( DeptElement elem : searchList )
				{
					elem.setShowUserDept( true );
				}
			} else
			{
				for( DeptElement elem : searchList )
				{
					elem.setShowUserDept( false );
				}
			}
			return searchList;
		}
		
		@Override
		protected void onPostExecute(ArrayList<DeptElement> result) {
			// A task cancelled by searchUser or StopSearch does not deliver its results, so a
			// slower old query cannot overwrite a newer one.
			if(this.isCancelled())
			{
				return;
			}
			screen.onQueryResult(result);
		}


	}

	/**
	 * Keyword search that labels each contact with its department name, and for Chinese text also
	 * returns the matching departments as trees rooted at top-level departments.
	 */
	private class QueryContacts extends AsyncTask<String, Void, ArrayList<DeptElement>> {
		private HashMap<Integer, DeptInfo> detpMap = null;
		@Override
		protected ArrayList<DeptElement> doInBackground(String... params) {
			String searchText = params[0];
			
			ArrayList<DeptElement> searchList = new ArrayList<>();
			if(Character.isDigit(searchText.charAt(0))){
				searchUser(1, searchText, searchList);
			}else if(isLetter(searchText.charAt(0))){
				searchUser(2, searchText, searchList);
			}else if(isChinese(searchText)){
				detpMap = new HashMap<>();
				searchUser(3, searchText, searchList);
				
				ArrayList<DeptInfo> deptInfos = searchDept(searchText);
				for(DeptInfo deptInfo : deptInfos){
					DeptElement deptElement = createDeptElement(deptInfo, null);
					searchList.add(deptElement);
				}
			}
			return searchList;
		}
		
		@Override
		protected void onPostExecute(ArrayList<DeptElement> result) {
			screen.onQueryResult(result);
		}

		/**
		 * Fills the list from the store, then sets each contact's remark to the name of its
		 * department when that department id is in the app's department map, and sorts the list
		 * for display.
		 */
		private void searchUser(int type, String searchText, ArrayList<DeptElement> searchList) {
			dao.searchmember(type, searchText, searchList);
			//show contact dept name
			int count = searchList.size();
			for(int i = 0; i < count; i++){
				DeptElement deptElement = searchList.get(i);
				int deptId = dao.getDeptId(deptElement.getId());
				if(ECloudApp.i().getDeptTreeMap().containsKey(deptId)){
					String deptname = ECloudApp.i().getDeptTreeMap().get(deptId).getDeptname();
					deptElement.setElementRemark(deptname);
				}
			}
			ContactSortUtils.sortContactForSearch(searchList);
		}

		/**
		 * Turns a DeptInfo tree into DeptElement objects recursively, each one level deeper than
		 * its parent; a null parent puts the element at level 0.
		 */
		private DeptElement createDeptElement(DeptInfo deptinfo, DeptElement parent){
			int level = 0;
			if(parent != null){
				level = parent.getElementLevel() + 1;
			}
			DeptElement deptElement = new DeptElement(deptinfo.getDeptid(), deptinfo.getDeptname(), 0, level, parent);
			ArrayList<DeptInfo> childrenDepts = deptinfo.getChildrenDept();
			DeptElement childrenElement;
			DeptInfo childrenDept;
			if(childrenDepts != null){
				ArrayList<DeptElement> childrenElements = new ArrayList<>();
				int size = childrenDepts.size();
				for (int j = 0; j < size; j++) {
					childrenDept = childrenDepts.get(j);
					childrenElement = createDeptElement(childrenDept, deptElement);
					childrenElements.add(childrenElement);
					createDeptElement(childrenDept, childrenElement);
				}
				deptElement.setChildElements(childrenElements);
			}
			return deptElement;
		}
		
		/**
		 * Each matched department is cached in detpMap by id. A match whose parent is already
		 * cached is attached under that parent, a top-level match becomes a root, and any other
		 * match walks up its ancestors through getParentDept.
		 */
		private ArrayList<DeptInfo> searchDept(String searchText){
			ArrayList<DeptInfo> rootDeptInfos = new ArrayList<>();
			if(!searchText.equals("")){
				ArrayList<DeptInfo> searchResult = new ArrayList<>();
				dao.searchdept(searchText, loginInfo.getCompanyid(), searchResult);
				int count = searchResult.size();
				for(int i = 0; i < count; i++){
					DeptInfo deptInfo = searchResult.get(i);
					detpMap.put(deptInfo.getDeptid(), deptInfo);
					int parentid = deptInfo.getParentid();
					if(parentid != 0){
						if(detpMap.containsKey(parentid)){
							DeptInfo parentDeptInfo = detpMap.get(parentid);
							ArrayList<DeptInfo> childenDepts = parentDeptInfo.getChildrenDept();
							if(childenDepts == null){
								childenDepts = new ArrayList<>();
								
							}
							childenDepts.add(deptInfo);
						}else{
							DeptInfo parentDeptInfo = getParentDept(deptInfo);
							if(parentDeptInfo != null){
								rootDeptInfos.add(parentDeptInfo);
							}
						}
					}else{
						rootDeptInfos.add(deptInfo);
					}
				}
			}
			return rootDeptInfos;
		}
		
		/**
		 * Loads missing ancestors from the store one by one, giving each a new list holding just
		 * the child it came from, and caches them. It returns the top ancestor (parentid 0) as a
		 * new root, or null when an ancestor is already cached or cannot be found in the store.
		 */
		private DeptInfo getParentDept(DeptInfo deptinfo){
			if(detpMap.containsKey(deptinfo.getParentid())){
				DeptInfo parentDeptInfo = detpMap.get(deptinfo.getParentid());
				ArrayList<DeptInfo> childenDepts = parentDeptInfo.getChildrenDept();
				if(childenDepts == null){
					childenDepts = new ArrayList<>();
					
				}
				childenDepts.add(deptinfo);
				return null;
			}else{
				DeptInfo parentDept = dao.getDept(deptinfo.getParentid());
				if(parentDept == null){
					return null;
				}
				detpMap.put(parentDept.getDeptid(), parentDept);

				ArrayList<DeptInfo> childenDepts = new ArrayList<>();
				deptinfo.setParentDept(parentDept);
				childenDepts.add(deptinfo);
				parentDept.setChildrenDept(childenDepts);
				if(parentDept.getParentid() == 0){
					return parentDept;
				}else{
					return getParentDept(parentDept);
				}
			}
		}
	}
	
	/**
	 * Filters contacts by rank, work and region ids. It builds one element per user and department
	 * pair, groups them under department elements, lifts each department to its root chain, and
	 * merges chains that share a root id.
	 */
	private class SearchContacts extends AsyncTask<String, Void, ArrayList<DeptElement>> {
		private HashMap<Integer, HashSet<DeptElement>> searchContacts = new HashMap<Integer, HashSet<DeptElement>>();
		@Override
		protected ArrayList<DeptElement> doInBackground(String... params) {
			ArrayList<UserShortInfo> result = dao.searchContacts(params[0], params[1], params[2]);
			HashMap<Integer, DeptElement> deptElements = new HashMap<Integer, DeptElement>();
			searchContacts.clear();
			for (UserShortInfo item : result) {
				int[] deptids = dao.getUserDept(item.getUserid());
				for (Integer deptid : deptids) {
					DeptElement userElement = new DeptElement(item.getUserid(), item.getUsername(), 1, 0, null);
					userElement.setSex(item.getSex());
					if(!searchContacts.containsKey(item.getUserid())){
						HashSet<DeptElement> elementSet = new HashSet<DeptElement>();
						elementSet.add(userElement);
						searchContacts.put(userElement.getId(), elementSet);
					}else{
						searchContacts.get(item.getUserid()).add(userElement);
					}
					// Existing members cannot be checked, and users already picked in the tree
					// start out checked.
					if(existContacts.containsKey(userElement.getId())){
						userElement.setCheckEnable(false);
					}else if(selectContacts.containsKey(userElement.getId())){
						userElement.setChecked(true);
					}
					if(!deptElements.containsKey(deptid)){
						DeptInfo deptInfo = dao.getDept(deptid);
						if(deptInfo != null){
							DeptElement deptElement = new DeptElement(deptid, deptInfo.getDeptname(), 0, 0, null);
							ArrayList<DeptElement> childElements = new ArrayList<>();
							childElements.add(userElement);
							deptElement.setChildElements(childElements);
							userElement.setParentElement(deptElement);
							deptElements.put(deptid, deptElement);
						}
					}else{
						DeptElement deptElement = deptElements.get(deptid);
						userElement.setParentElement(deptElement);
						deptElement.getChildElement().add(userElement);
					}
				}
			}
			Iterator<DeptElement> iterator = deptElements.values().iterator();
			HashMap<Integer, DeptElement> rootElements = new HashMap<Integer, DeptElement>();
			while (iterator.hasNext()) {
				DeptElement deptElement = iterator.next();
				DeptElement rootElement = getRootDeptElement(deptElement);
				if(rootElement == null){
					continue;
				}
				// Contacts get one level below their department, after getRootDeptElement has set
				// the department's own level.
				for (DeptElement element : deptElement.getChildElement()) {
					element.setElementLevel(deptElement.getElementLevel() + 1);
				}
				if(rootElements.containsKey(rootElement.getId())){
					DeptElement existRootElement = rootElements.get(rootElement.getId());
					mergerRootDeptElement(existRootElement, rootElement);
				}else{
					rootElements.put(rootElement.getId(), rootElement);
				}
			}
			iterator = rootElements.values().iterator();
			ArrayList<DeptElement> childElements = new ArrayList<>();
			while (iterator.hasNext()) {
				childElements.add(iterator.next());
			}
			return childElements;
		}
		
		/**
		 * Merges by id, recursing where both trees hold the same child. Children of other that
		 * rootElement lacks are reparented and appended, so branches shared by several search hits
		 * appear once.
		 */
		private void mergerRootDeptElement(DeptElement rootElement, DeptElement other){
			ArrayList<DeptElement> otherChildElements = other.getChildElement();
			ArrayList<DeptElement> childElements = rootElement.getChildElement();
			if(otherChildElements == null){
				return;
			}
			if(otherChildElements.size() == 0){
				return;
			}
			boolean isEqual = false;
			for (DeptElement item : otherChildElements) {
				isEqual = false;
				for (DeptElement element : childElements) {
					if(element.getId() == item.getId()){
						isEqual = true;
						mergerRootDeptElement(element, item);
						break;
					}
				}
				if(!isEqual){
					item.setParentElement(rootElement);
					childElements.add(item);
				}
			}
		}
		
		@Override
		protected void onPostExecute(ArrayList<DeptElement> result) {
			// The search map is swapped in on the UI thread only when the task finishes, so
			// selection code never sees a half-built map.
			allSearchContacts = searchContacts;
			screen.onSearchResult(result);
		}
		
		/**
		 * Links freshly made ancestor elements above deptElement, each holding a single child, and
		 * returns the element at the top (parentid 0), or null when an ancestor is missing from
		 * the store.
		 */
		private DeptElement getParentDeptElement(DeptElement deptElement){
			DeptInfo deptinfo = dao.getDept(deptElement.getId());
			if(deptinfo != null){
				if(deptinfo.getParentid() != 0){
					DeptElement parentElement = getDeptElement(deptinfo.getParentid());
					if(parentElement != null){
						ArrayList<DeptElement> childElements = new ArrayList<>();
						deptElement.setElementLevel(parentElement.getElementLevel() + 1);
						deptElement.setParentElement(parentElement);
						childElements.add(deptElement);
						parentElement.setChildElements(childElements);
						return getParentDeptElement(parentElement);
					}else{
						return null;
					}
				}else{
					return deptElement;
				}
			}
			return null;
		}
		
		/**
		 * Builds a chain of new elements from the department up toward the top and returns the
		 * topmost element reached. Each parent gets a new list holding only the child below it, so
		 * separate chains are joined later by mergerRootDeptElement.
		 */
		private DeptElement getRootDeptElement(DeptElement deptElement){
			DeptInfo deptinfo = dao.getDept(deptElement.getId());
			if(deptinfo != null){
				if(deptinfo.getParentid() != 0){
					DeptElement parentElement = getDeptElement(deptinfo.getParentid());
					if(parentElement != null){
						DeptElement rootElement = getRootDeptElement(parentElement);
						if(rootElement != null){
							ArrayList<DeptElement> childElements = new ArrayList<>();
							deptElement.setElementLevel(parentElement.getElementLevel() + 1);
							deptElement.setParentElement(parentElement);
							childElements.add(deptElement);
							parentElement.setChildElements(childElements);
							return rootElement;
						}else{
							ArrayList<DeptElement> childElements = new ArrayList<>();
							deptElement.setElementLevel(parentElement.getElementLevel() + 1);
							deptElement.setParentElement(parentElement);
							childElements.add(deptElement);
							parentElement.setChildElements(childElements);
							return parentElement;
						}
					}
				}
			}
			return null;
		}
		
		/**
		 * Makes a bare level-0 department element with no parent, or returns null when the store
		 * has no such department.
		 */
		private DeptElement getDeptElement(int deptid){
			DeptInfo deptinfo = dao.getDept(deptid);
			if(deptinfo != null){
				return new DeptElement(deptinfo.getDeptid(), deptinfo.getDeptname(), 0, 0, null);
			}
			return null;
		}
		
	}
	
	/**
	 * Cancels an unfinished earlier query before starting a new one, so only the latest text can
	 * deliver results to the screen.
	 */
	public void searchUser(String searchText) {
		if(queryTask != null && queryTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			queryTask.cancel(true);
			queryTask = null;
		}
		queryTask = new QueryTask();
		if(null != queryTask )
		{
			queryTask.SetHandle( queryTask );
			queryTask.execute(searchText);
		}
	}

	public void searchUser(String rankid, String workid, String regionid) {
		SearchContacts search = new SearchContacts();
		// Each non-empty filter has its first character dropped before it reaches the store, so
		// "#3" arrives as "3"; null or empty values pass through unchanged.
		search.execute(!TextUtils.isEmpty(rankid) ? rankid.substring(1):rankid, 
				!TextUtils.isEmpty(workid) ? workid.substring(1):workid, 
				!TextUtils.isEmpty(regionid) ? regionid.substring(1):regionid);
	}
	
	public ArrayList<UserRank> getRank(int company) {
		return dao.getRank(company);
	}

	public ArrayList<UserWork> getWorks(int company) {
		return dao.getWorks(company);
	}

	/**
	 * Cancels with interruption, which keeps the task's onPostExecute from delivering its results;
	 * the task reference is kept, and searchUser replaces it on the next query.
	 */
	public void StopSearch()
	{
		if(queryTask != null && queryTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			queryTask.cancel(true);
		}
	}

	/**
	 * The store fills searchList in place using the given mode.
	 */
	private void searchUser(String searchText, ArrayList<DeptElement> searchList, int type, QueryTask queryTask) {
		dao.searchmember(type, searchText, searchList);
	}
}
