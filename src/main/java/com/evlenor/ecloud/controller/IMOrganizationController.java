/*
 * Backs a contacts screen with data and actions: it builds department, employee, favourite and
 * group lists from the local OrganizationDAO, runs member searches on an AsyncTask, and offers
 * call, SMS, chat and favourite-toggle actions. initialize must bind the CommunicationService
 * first, because every remote call goes through iCommunicationService, which is set in
 * onServiceConnected along with three callback registrations. Remote requests follow one pattern:
 * show a progress dialog, create a RoamDataEditHandler, start a waiter thread, then make the
 * remote call. The service callback hands the result to the waiter thread, which posts a message
 * code to the handler, or posts a failure code after 15 seconds. The handler dismisses the
 * progress dialog and shows the result.
 */
package com.evlenor.ecloud.controller;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.im.activity.ChatActivity;
import com.evlenor.ecloud.im.activity.DeptElement;
import com.evlenor.ecloud.im.activity.GroupElement;
import com.evlenor.ecloud.model.DeptInfo;
import com.evlenor.ecloud.model.Employee;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.service.RoamDataEditCallback;
import com.evlenor.ecloud.service.aidl.ICommunicationService;
import com.evlenor.ecloud.service.aidl.IContactViewCallback;
import com.evlenor.ecloud.service.aidl.IUserStatusCallback;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.ui.OrganizationScreen;
import com.evlenor.ecloud.utils.DialogUtils;
import com.rennorex.ecloud.utils.T;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Vector;

public class IMOrganizationController {
	private QueryTask queryTask = null;
	private boolean bTaskCancelled = false;
	/**
	 * Company whose departments getDeptElement and searchDept load; set by initialize.
	 */
	private int companyid;
	private Context context;
	private ContactViewThread contactView;// 查看同事线程
	private Employee employee;
	/**
	 * Remembered so RoamDataEditHandler can reload this employee from the DAO when the
	 * contact-info result code 9 arrives.
	 */
	private int contactid;
	private OrganizationDAO dao;
	private ProgressDialog progressDialog;
	private RoamDataEditHandler roamDataEditHandler = null;// 如果被赋予其他handler对象，就可以在其他地方处理消息（但其他地方必须自己处理）
	private OrganizationScreen screen; // 通讯录界面activity
	private RoamDataEditThread roamDataEditThread;// 常用同事更改操作线程

	public IMOrganizationController(Context context, OrganizationScreen screen) {
		this.screen = screen;
		this.context = context;
		dao = OrganizationDAO.getInstance();
	}

	@SuppressWarnings("unused")
	private static boolean isLetter(char c) {
		if (c >= 'a' && c <= 'z') {
			return true;
		}
		return c >= 'A' && c <= 'z';
	}

	public static boolean isChinese(String str) {
		// Tests only the first character against 0x4e00..0x9fbb, so "张a" is true and "a张" is
		// false; an empty string throws StringIndexOutOfBoundsException from charAt(0).
		return (str.charAt(0) < 0x4e00 || str.charAt(0) > 0x9fbb) ? false : true;
	}

	public void initialize(int compamyid) {
		// Must be called before any remote action; until the binding completes,
		// iCommunicationService is null.
		companyid = compamyid;
		Intent i = new Intent(context, CommunicationService.class);
		context.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	public void unbindService() {
		context.unbindService(mServiceConnection);
	}

	public void getUserInfo(int contactid) {
		// 职级不低于12的人员点击时拦截下来，不显示
		if (dao.getRankId(contactid) >= 12) {
			return;
		}
		this.contactid = contactid;
		employee = dao.getEmployee(contactid);
		// A phone number already stored locally is used directly; only a missing employee or empty
		// phone triggers the remote fetch below.
		if (null != employee && !TextUtils.isEmpty(employee.getPhone())) {
			showPhoneCall();
		} else {
			progressDialog = ProgressDialog.show(context, null,
					context.getResources().getString(
							R.string.updating_common_contact), false, false);
			// The handler must exist before the thread starts, because ContactViewThread posts its
			// result to the roamDataEditHandler field when it wakes.
			roamDataEditHandler = new RoamDataEditHandler(progressDialog,
					screen, context);// 实例化handler
			// Started before the remote call so its 15-second timeout covers the whole request; if
			// the result arrives before the thread waits, it stays in the thread's queue and is
			// not lost.
			contactView = new ContactViewThread();
			contactView.start();
			try {
				// The reply comes back through mContactViewCallback into contactView. The call needs the
				// service connection, since iCommunicationService stays null until
				// onServiceConnected.
				iCommunicationService.getContactInfo(contactid, 0);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public ArrayList<DeptElement> getDeptElement(int parent, int level,
			DeptElement parentDept) {
		// Returns null rather than an empty list while login is pending, so callers must handle
		// null.
		if (ECloudApp.i().isLoginAndWait) {
			return null;
		}
		dao = OrganizationDAO.getInstance();
		ArrayList<DeptElement> elements = new ArrayList<DeptElement>();
		// At level 0 only sub-departments are listed; deeper levels put the parent's employees
		// first, then its sub-departments.
		if (level != 0) {
			ArrayList<DeptElement> employees = dao.getEmployeesByDept(
					parentDept, level);
			elements.addAll(employees);
		}

		ArrayList<DeptInfo> depts = dao.getDepts(parent, companyid);
		if (depts.size() > 0) {
			DeptElement element = null;
			int currentLang = ECloudApp.i().GetCurrnetLang();
			for (DeptInfo dept : depts) {
				if (currentLang == 0)
					element = new DeptElement(dept.getDeptid(),
							dept.getDeptname(), 0, level, parentDept);
				else {
					// In a non-zero language the English name is used, with a fallback to the
					// default name when it is null, empty or the literal "0".
					if (dept.getDeptname_en() == null
							|| dept.getDeptname_en().length() <= 0
							|| dept.getDeptname_en().equals("0"))
						element = new DeptElement(dept.getDeptid(),
								dept.getDeptname(), 0, level, parentDept);
					else
						element = new DeptElement(dept.getDeptid(),
								dept.getDeptname_en(), 0, level, parentDept);
				}
				// The department phone is carried as the element remark.
				element.setElementRemark(dept.getDeptphone());
				elements.add(element);
			}
		}
		return elements;
	}

	public boolean isPublic(int userid) {
		return ChatDAO.getInstance().isPublic(String.valueOf(userid));
	}

	/**
	 * 获取常用同事列表
	 * 
	 * @param userid
	 * @return
	 */
	public ArrayList<DeptElement> getFavoriteContact(int userid) {
		ArrayList<DeptElement> elements = new ArrayList<DeptElement>();
		ArrayList<DeptElement> employees = dao.getEmployeesByFavorite(userid);
		elements.addAll(employees);
		return elements;
	}

	/**
	 * 获取常用部门列表
	 * 
	 * @param userid
	 * @return
	 */
	public ArrayList<DeptElement> getFavoriteDept(int userid) {
		ArrayList<DeptElement> elements = new ArrayList<DeptElement>();
		ArrayList<DeptElement> employees = dao.getFavoriteDept(userid);
		elements.addAll(employees);
		return elements;
	}

	public ArrayList<DeptElement> getFreqGroup(int userid) {
		ArrayList<DeptElement> elements = new ArrayList<DeptElement>();
		ArrayList<GroupElement> vgroupslist = new ArrayList<GroupElement>();
		DeptElement element;

		dao.loadFreqGroup(userid, vgroupslist);

		for (GroupElement group : vgroupslist) {
			// Frequent groups are marked with id -3 at level 1 with no parent; the real group id
			// goes in the string id. showContextDialog returns early for ids <= 0, so these rows
			// get no favourite menu.
			element = new DeptElement(-3, group.getTitle(), 0, 1, null);
			element.setStringid(group.getGroupid());
			elements.add(element);
		}
		return elements;
	}

	public ArrayList<DeptElement> getFixGroup(int userid) {
		ArrayList<DeptElement> elements = new ArrayList<DeptElement>();
		ArrayList<GroupElement> vgroupslist = new ArrayList<GroupElement>();
		DeptElement element;

		dao.loadFixGroup(userid, vgroupslist);

		for (GroupElement group : vgroupslist) {
			// Fixed groups use id -4 in the same way, which keeps them apart from frequent groups
			// and out of the context menu.
			element = new DeptElement(-4, group.getTitle(), 0, 1, null);
			element.setStringid(group.getGroupid());
			elements.add(element);
		}
		return elements;
	}

	/**
	 * 讨论组成员列表
	 * 
	 * @param groupid
	 * @return
	 */
	public ArrayList<DeptElement> getFixGroupMember(String groupid) {
		ArrayList<DeptElement> elements = new ArrayList<DeptElement>();
		ArrayList<DeptElement> employees = dao.loadFixGroupMember(groupid);
		elements.addAll(employees);
		return elements;
	}

	public void sendMessage(String subject, int userid) {
		// The screen's UI object is cast to Activity, so the screen must be hosted by an Activity.
		// Chat type 0 with the user id as a string opens a one-to-one chat.
		Activity activity = (Activity) screen.getUiScreen();
		Intent intent = new Intent(activity, ChatActivity.class);
		intent.putExtra("subject", subject);
		intent.putExtra("chatid", String.valueOf(userid));
		intent.putExtra("chattype", 0);
		activity.startActivity(intent);
	}

	public void search(String searchText) {
		// An unfinished earlier search is cancelled first, so its onPostExecute bails out and only
		// the newest query reaches the screen.
		if (queryTask != null
				&& queryTask.getStatus() != AsyncTask.Status.FINISHED) {
			queryTask.cancel(true);
			queryTask = null;
		}
		queryTask = new QueryTask();
		if (queryTask == null)
			return;

		// 设置任务自身的引用
		queryTask.SetHandle(queryTask);
		queryTask.execute(new String[] { searchText });
	}

	private IUserStatusCallback.Stub mCallback = new IUserStatusCallback.Stub() {

		@Override
		public void onUserStatusChange(Map users) throws RemoteException {
		}
	};

	private void searchUser(String searchText, ArrayList<DeptElement> searchList, int type, QueryTask queryTask) {
		dao = OrganizationDAO.getInstance();
		dao.searchmember(type, searchText, searchList);
	}

	private void searchDept(String searchText, ArrayList<DeptElement> searchList, QueryTask queryTask) {
		// The list first holds each matched department preceded by its ancestor chain from the
		// root down, and is then turned into a tree of DeptElements in searchList.
		ArrayList<DeptInfo> depts = new ArrayList<DeptInfo>();
		// searchText为空串时不搜索部门
		if (!searchText.equals("")) {
			ArrayList<DeptInfo> searchResult = new ArrayList<DeptInfo>();
			dao.searchdept(searchText, companyid, searchResult);
			DeptInfo deptinfo;
			int count = searchResult.size();
			for (int i = 0; i < count; i++) {
				if (queryTask.isCancelled())
					return;
				deptinfo = searchResult.get(i);
				// Example: matches C (under A then B) and D (under A) give [A, B, C, A, D]; A
				// appears twice, and deptids later drops the duplicate.
				if (deptinfo.getParentid() != 0) {
					ArrayList<DeptInfo> parentDepts = new ArrayList<DeptInfo>();
					getParentDept(deptinfo.getParentid(), parentDepts);
					parentDepts.add(deptinfo);
					depts.addAll(parentDepts);
				} else {
					depts.add(deptinfo);
				}
			}
		}

		HashSet<Integer> deptids = new HashSet<Integer>();
		DeptElement element, parentElement;
		DeptInfo deptinfo;

		// Each pass takes the first remaining entry as a root at level 0, then getChildDept
		// consumes its descendants from the list. The loop ends when the list is empty or the task
		// is cancelled.
		while (!queryTask.isCancelled()) {
			if (depts.size() <= 0) {
				System.out.println("");
				return;
			}
			deptinfo = depts.get(0);
			depts.remove(deptinfo);
			// Recorded before the child walk so a later copy of this department in the list is
			// discarded, not added twice.
			deptids.add(deptinfo.getDeptid());
			parentElement = element = new DeptElement(deptinfo.getDeptid(), deptinfo.getDeptname(), 0, 0, null);
			element.setElementRemark(deptinfo.getDeptphone());
			searchList.add(element);
			getChildDept(parentElement, depts, searchList, deptids, 1);
		}
	}

	private void getChildDept(DeptElement parentDept,
			ArrayList<DeptInfo> depts, ArrayList<DeptElement> searchList, HashSet<Integer> deptids, int level) {
		ArrayList<DeptElement> childElements = new ArrayList<DeptElement>();

		DeptInfo deptinfo;
		DeptElement element;
		// The index advances only when an entry is kept. Removing the entry at i shifts the next
		// one into place, so i must stay put after a removal.
		for (int i = 0; depts.size() != 0 && i < depts.size();) {
			deptinfo = depts.get(i);
			// Duplicates from overlapping ancestor chains are dropped here.
			if (deptids.contains(deptinfo.getDeptid())) {
				depts.remove(deptinfo);
				continue;
			} else if (deptinfo.getParentid() == parentDept.getId()) {
				depts.remove(deptinfo);
				deptids.add(deptinfo.getDeptid());
				element = new DeptElement(deptinfo.getDeptid(),
						deptinfo.getDeptname(), 0, level, parentDept);
				element.setElementRemark(deptinfo.getDeptphone());
				childElements.add(element);
				searchList.add(element);
				getChildDept(element, depts, searchList, deptids, level + 1);
			} else {
				i++;
			}
		}
		// Only parents that got children become expandable and start folded.
		if (childElements.size() > 0) {
			parentDept.setChildElements(childElements);
			parentDept.setFold(true);
		}
	}

	private void getParentDept(int deptid, ArrayList<DeptInfo> depts) {
		// Recurses to the root before adding, so depts receives ancestors in root-to-leaf order;
		// the walk stops early at the first id the DAO cannot find.
		DeptInfo deptinfo = dao.getDept(deptid);
		
		if (deptinfo != null) {
			if (deptinfo.getParentid() != 0) {
				getParentDept(deptinfo.getParentid(), depts);
			}
			depts.add(deptinfo);
		}
	}

	public void destroy() {
		// Callbacks are unregistered and the service unbound only if a connection was made;
		// otherwise unbindService would throw for an unbound connection.
		if (iCommunicationService != null) {
			try {
				iCommunicationService.unregisterUserStatus(mCallback);
				iCommunicationService.unregisterContactView(mContactViewCallback);
				iCommunicationService
						.unregisterRoamDataEdit(roamDataEditCallback.callback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			context.unbindService(mServiceConnection);
		}
	}

	public void StopSearch() {
		// Cancels without clearing queryTask; search replaces it on the next call.
		if (queryTask != null
				&& queryTask.getStatus() != AsyncTask.Status.FINISHED) {
			queryTask.cancel(true);
		}
	}

	private class QueryTask extends
			AsyncTask<String, Void, ArrayList<DeptElement>> {
		private QueryTask mQueryTask = null;

		public QueryTask() {
		}

		public void SetHandle(QueryTask queryTask) {
			mQueryTask = queryTask;
		}

		@Override
		protected ArrayList<DeptElement> doInBackground(String... params) {
			String searchText = params[0];
			ArrayList<DeptElement> searchList = new ArrayList<DeptElement>();
			searchUser(searchText, searchList, 1, mQueryTask);

			if (searchText.length() > 0) {
				for (DeptElement elem : searchList) {
					elem.setShowUserDept(true);
				}
			} else {
				for (DeptElement elem : searchList) {
					elem.setShowUserDept(false);
				}
			}

			return searchList;
		}

		@Override
		protected void onPostExecute(ArrayList<DeptElement> result) {
			// Covers a task cancelled after its background work finished, so stale results never
			// replace newer ones on the screen.
			if (isCancelled())
				return;

			screen.onQueryResult(result);
		}

	}

	/**
	 * Assumes employee is non-null with a phone; both callers check this first. Calling asks for a
	 * second confirmation; SMS opens the messaging app directly.
	 */
	public void showPhoneCall() {
		DialogUtils.iosBottomShowDialog(context, employee.getPhone(),
				new DialogUtils.OnIosBottomShowDialogListener() {

					@Override
					public void callContacts() {
						DialogUtils.showCallDialog(
								context,
								employee.getPhone(),
								context.getResources().getString(
										R.string.call_label),
								context.getResources().getString(
										R.string.cancel),
								new DialogUtils.OnOkCancelListener() {

									@Override
									public void onOk() {
										callPhone(employee.getPhone());
									}

									@Override
									public void onCancel() {

									}
								});
					}

					@Override
					public void sendMessage() {
						sendSMS();
					}
				});
	}

	public void sendSMS() {
		// Silently does nothing without a number.
		if (employee.getPhone() == null || "".equals(employee.getPhone())) {
			return;
		}
		Uri uri = Uri.parse("smsto:" + employee.getPhone());
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		context.startActivity(it);
	}

	public void callPhone(String phone) {
		if (phone == null || "".equals(phone)) {
			return;
		}
		Uri uri = Uri.parse("tel:" + phone);
		// ACTION_CALL dials immediately rather than opening the dialer, which needs the CALL_PHONE
		// permission on Android.
		Intent it = new Intent(Intent.ACTION_CALL, uri);
		context.startActivity(it);
	}

	/**
	 * 显示添加同事对话框
	 */
	public void showAddContactsDialog(String name, int userId) {
		// The favourite state is read after the edit completed, so a contact now in favourites
		// gets the "added" text and one no longer there gets the "removed" text.
		boolean isFavorite = OrganizationDAO.getInstance().isFavorite(
				ECloudApp.i().getLoginInfo().getUserid(), userId);
		final Dialog dialog = DialogUtils.createDialog(context,
				R.layout.dialog_item_add_contacts_hint);
		TextView tvContent = (TextView) dialog.findViewById(R.id.tv_content);
		TextView tvOk = (TextView) dialog.findViewById(R.id.tv_ok);
		String content;
		if (isFavorite) {
			content = String.format(context.getResources().getString(
					R.string.add_comment_contacts), name);
		} else {
			content = String.format(context.getResources().getString(
					R.string.remove_comment_contacts), name);
		}
		tvContent.setText(content);
		tvOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	// 显示添加/取消常用同事或常用部门的菜单
	public void showContextDialog(final DeptElement deptElement) {
		// Excludes synthetic rows such as the -3/-4 group entries.
		if (deptElement.getId() <= 0)
			return;

		// Top-level departments (type 0, level 0) cannot be added to favourites.
		if (deptElement.getId() > 0 && deptElement.getElementType() == 0
				&& deptElement.getElementLevel() == 0)
			return;

		// Only type 1, handled as a person, and type 0, handled as a department, reach the menu.
		if (deptElement.getElementType() != 1
				&& deptElement.getElementType() != 0)
			return;

		View viewDialog = View.inflate(context, R.layout.im_dialog_list, null);
		// 创建对话框
		final Dialog dialog = new Dialog(context, R.style.white_dialog);
		// 设置可取消
		dialog.setCancelable(true);
		// 居中
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.addContentView(viewDialog,
				new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT));
		dialog.show();
		TextView title = (TextView) viewDialog.findViewById(R.id.dialog_title);
		title.setText(deptElement.getTitle());
		ListView listview = (ListView) viewDialog
				.findViewById(R.id.dialog_content_listview);
		// 创建填充数据的arrayadapter对象
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				R.layout.im_dialog_list_item, R.id.dialog_list_item_tv);
		// The single menu entry is labelled by the current state, so position 0 always means
		// "toggle".
		if (deptElement.getElementType() == 1) {
			boolean isFavoite = OrganizationDAO.getInstance().isFavorite(
					ECloudApp.i().getLoginInfo().getUserid(),
					deptElement.getId());
			if (isFavoite)
				adapter.add(context.getResources().getString(
						R.string.cancel_add_contant_person));
			else
				adapter.add(context.getResources().getString(
						R.string.add_contant_person));
		} else {
			boolean isFavoiteDept = OrganizationDAO.getInstance()
					.isFavoriteDept(
							ECloudApp.i().getLoginInfo().getUserid(),
							deptElement.getId());
			if (isFavoiteDept)
				adapter.add(context.getResources().getString(
						R.string.cancel_add_contant_dept));
			else
				adapter.add(context.getResources().getString(
						R.string.add_contant_dept));
		}
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {// 添加或取消常用同事/部门
					progressDialog = ProgressDialog
							.show(context,
									null,
									context.getResources().getString(
											R.string.roam_data_editing), false,
									false);
					roamDataEditHandler = new RoamDataEditHandler(
							progressDialog, screen, context);// 实例化handler
					// The waiter thread starts before the remote edit; its result comes back
					// through roamDataEditCallback.onEdited, and after 15 seconds without one the
					// handler shows a failure.
					roamDataEditThread = new RoamDataEditThread(0, 0);
					roamDataEditThread.start();
					if (deptElement.getElementType() == 1) {
						boolean isFavoite = OrganizationDAO.getInstance()
								.isFavorite(
										ECloudApp.i().getLoginInfo()
												.getUserid(),
										deptElement.getId());
						// The local table changes before the server request, and removal also
						// updates the screen at once; an add shows up only when the list is
						// reloaded.
						if (isFavoite) {// 取消常用联系人
							OrganizationDAO.getInstance().removeFavorite(
									ECloudApp.i().getLoginInfo()
											.getUserid(), deptElement.getId());
							screen.removeFreqContact(deptElement);
							int[] list = { deptElement.getId() };
							try {
								// The first argument picks the list (1 contacts, 2 departments)
								// and the second the operation (1 add, 2 remove), as the
								// neighbouring branch comments show.
								iCommunicationService.RoamDataEdit(1, 2, list);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						} else {// 添加常用联系人
							OrganizationDAO.getInstance().add2Favorite(
									ECloudApp.i().getLoginInfo()
											.getUserid(), deptElement.getId());
							int[] list = { deptElement.getId() };
							try {
								iCommunicationService.RoamDataEdit(1, 1, list);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					} else {// 设置常用部门
						boolean isFavoiteDept = OrganizationDAO.getInstance()
								.isFavoriteDept(
										ECloudApp.i().getLoginInfo()
												.getUserid(),
										deptElement.getId());
						if (isFavoiteDept) {// 取消常用部门
							OrganizationDAO.getInstance().deleteFavoriteDept(
									ECloudApp.i().getLoginInfo()
											.getUserid(), deptElement.getId());
							screen.removeFreqDept(deptElement);
							int[] list = { deptElement.getId() };
							try {
								iCommunicationService.RoamDataEdit(2, 2, list);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						} else {// 添加常用部门
							OrganizationDAO.getInstance().add2FavoriteDept(
									ECloudApp.i().getLoginInfo()
											.getUserid(), deptElement.getId());
							int[] list = { deptElement.getId() };
							try {
								iCommunicationService.RoamDataEdit(2, 1, list);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}

					}
				}
				// Any tap closes the menu, whether or not an edit started.
				dialog.dismiss();
			}
		});
	}

	/**
	 * 添加收藏同事
	 */
	public void addContacts(DeptElement deptElement) {
		// Same toggle as the context menu but without its eligibility checks. On success the
		// handler also shows the confirmation dialog set up below.
		progressDialog = ProgressDialog.show(context, null, context
				.getResources().getString(R.string.roam_data_editing), false,
				false);
		roamDataEditHandler = new RoamDataEditHandler(progressDialog, screen,
				context);// 实例化handler
		roamDataEditHandler.setShowDialog(deptElement.getTitle(), true,
				deptElement.getId());
		roamDataEditThread = new RoamDataEditThread(0, 0);
		roamDataEditThread.start();
		if (deptElement.getElementType() == 1) {
			boolean isFavoite = OrganizationDAO.getInstance().isFavorite(
					ECloudApp.i().getLoginInfo().getUserid(),
					deptElement.getId());
			if (isFavoite) {// 取消常用联系人
				OrganizationDAO.getInstance().removeFavorite(
						ECloudApp.i().getLoginInfo().getUserid(),
						deptElement.getId());
				screen.removeFreqContact(deptElement);
				int[] list = { deptElement.getId() };
				try {
					iCommunicationService.RoamDataEdit(1, 2, list);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else {// 添加常用联系人
				OrganizationDAO.getInstance().add2Favorite(
						ECloudApp.i().getLoginInfo().getUserid(),
						deptElement.getId());
				int[] list = { deptElement.getId() };
				try {
					iCommunicationService.RoamDataEdit(1, 1, list);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		} else {// 设置常用部门
			boolean isFavoiteDept = OrganizationDAO.getInstance()
					.isFavoriteDept(
							ECloudApp.i().getLoginInfo().getUserid(),
							deptElement.getId());
			if (isFavoiteDept) {// 取消常用部门
				OrganizationDAO.getInstance().deleteFavoriteDept(
						ECloudApp.i().getLoginInfo().getUserid(),
						deptElement.getId());
				screen.removeFreqDept(deptElement);
				int[] list = { deptElement.getId() };
				try {
					iCommunicationService.RoamDataEdit(2, 2, list);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else {// 添加常用部门
				OrganizationDAO.getInstance().add2FavoriteDept(
						ECloudApp.i().getLoginInfo().getUserid(),
						deptElement.getId());
				int[] list = { deptElement.getId() };
				try {
					iCommunicationService.RoamDataEdit(2, 1, list);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

		}
	}

	private IContactViewCallback.Stub mContactViewCallback = new IContactViewCallback.Stub() {

		@Override
		public void onGetContactInfo(int result) throws RemoteException {
			// No liveness check: a result after the thread's timeout is queued but never read.
			if (contactView != null)
				contactView.notifyLoad(result);
		}
	};

	private RoamDataEditCallback roamDataEditCallback = new RoamDataEditCallback() {

		@Override
		public void onEdited(int result) {
			// Results after the 15-second timeout are dropped, since the handler already reported
			// failure.
			if (roamDataEditThread != null && roamDataEditThread.isAlive())
				roamDataEditThread.notifyRoam(result);
		}
	};

	private ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			try {
				// Unregisters all three callbacks on disconnect; the reference itself is kept.
				iCommunicationService.unregisterUserStatus(mCallback);
				iCommunicationService.unregisterContactView(mContactViewCallback);
				iCommunicationService
						.unregisterRoamDataEdit(roamDataEditCallback.callback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			// Assigned before registering the callbacks, so contact-view and roam-edit results can
			// reach this controller from now on.
			iCommunicationService = ICommunicationService.Stub
					.asInterface(service);
			try {
				iCommunicationService.registerUserStatus(mCallback);
				iCommunicationService.registerContactView(mContactViewCallback);
				iCommunicationService
						.registerRoamDataEdit(roamDataEditCallback.callback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Null until onServiceConnected. Remote calls made before then throw NullPointerException, not
	 * RemoteException.
	 */
	private ICommunicationService iCommunicationService;

	private class RoamDataEditThread extends Thread {
		private int operatype;
		private int memberid;
		/**
		 * The result is kept in this Vector, not just signalled, so a result that arrives before
		 * run reaches wait is still seen.
		 */
		private Vector<Integer> notifier = new Vector<Integer>();

		public RoamDataEditThread(int operatype, int memberid) {
			this.operatype = operatype;
			this.memberid = memberid;
		}

		@Override
		public void run() {
			synchronized (notifier) {
				try {
					// 等待结果,并进行超时等待，时间为15秒
					if (notifier.isEmpty())
						notifier.wait(15000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				Message message = roamDataEditHandler.obtainMessage();
				if (notifier.isEmpty()) {
					// Code 1 marks the timeout; the handler treats every code other than 0 and 9
					// as failure.
					message.what = 1;
				} else {
					// The service's result code is passed through as the message code, so only a
					// result of 0 counts as success.
					message.what = notifier.remove(0);
				}
				roamDataEditHandler.sendMessage(message);
			}
		}

		public void notifyRoam(int result) {
			synchronized (notifier) {
				notifier.add(result);
				notifier.notify();
			}
		}
	}

	public class ContactViewThread extends Thread {
		private Vector<Integer> queue = new Vector<Integer>();

		// 定义事件处理线程
		@Override
		public void run() {
			synchronized (queue) {
				// Same single-shot wait as RoamDataEditThread, but the payload is ignored; only
				// its arrival matters.
				if (queue.isEmpty()) {
					try {
						// 等待结果,并进行超时等待，时间为15秒
						queue.wait(15000);
					} catch (InterruptedException e) {
					}
				}
				if (queue.isEmpty()) {
					// Code 5 means no reply within 15 seconds and falls to the handler's failure
					// branch.
					roamDataEditHandler.sendEmptyMessage(5);
				} else {
					queue.remove(0);
					// Code 9 tells the handler to reread the employee, which the service is
					// expected to have stored locally.
					roamDataEditHandler.sendEmptyMessage(9);
				}
			}

		}

		// 通知缓冲区有数据了
		public void notifyLoad(int result) {
			synchronized (queue) {
				queue.add(result);
				queue.notify();
			}
		}
	}

	/***
	 * handler
	 */
	private class RoamDataEditHandler extends Handler {
		private Context context;
		private OrganizationScreen screen;
		private ProgressDialog progressDialog;
		private boolean isShow = false;
		private int id;
		private String name;

		public RoamDataEditHandler(ProgressDialog progressDialog,
				OrganizationScreen screen, Context context) {
			this.progressDialog = progressDialog;
			this.screen = screen;
			this.context = context;
		}

		/**
		 * Set only by addContacts; the flag is cleared after the dialog shows once, so later
		 * successes through this handler show nothing.
		 */
		public void setShowDialog(String name, boolean isShow, int id) {
			this.isShow = isShow;
			this.id = id;
			this.name = name;
		}

		@Override
		public void handleMessage(Message msg) {
			// Every outcome closes the progress dialog first, including timeouts.
			progressDialog.dismiss();
			if (msg.what == 0) {// 成功
				if (isShow) {
					showAddContactsDialog(name, id);
					isShow = false;
				}
			} else if (msg.what == 9) {
				employee = dao.getEmployee(contactid);
				// The reloaded record can still lack a phone, in which case a notice appears
				// instead of the call menu.
				if (employee != null && !TextUtils.isEmpty(employee.getPhone())) {
					showPhoneCall();
				} else {
					T.show("该同事电话暂时未查到~");
				}
			} else {// 失败
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.roam_data_edit_failure),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

}
