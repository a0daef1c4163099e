/*
 * Lets the user pick a group member to become the group's new manager. onCreate loads members from
 * ChatDAO, keeps an untouched copy in memberlistStable and shows memberlist through
 * MemberListAdapter, which reports the tapped member back through onClick. A search filters the
 * copy by username into memberlist. call() sends the chosen user id through the bound
 * CommunicationService, and the outcome comes back in groupChatCallback, which shows a toast and,
 * on success, finishes with RESULT_OK. The service is bound in onCreate, the callback is
 * registered once the connection arrives, and onDestroy unregisters and unbinds.
 */
package com.evlenor.ecloud.im.activity;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.im.activity.adapter.MemberListAdapter;
import com.evlenor.ecloud.model.ChatMemberModel;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.service.aidl.ICommunicationService;
import com.evlenor.ecloud.service.aidl.IGroupChatCallback;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.ValidUtils;

import java.util.ArrayList;

public class GroupManagerChooseActivity extends BaseActivity implements
		MemberListAdapter.IMessageSendCallBack {

	public static final String TAG = "ChatReaderActivity";

	private static final String CHAT_TYPE = "chatType";
	private static final String CHAT_ID = "chatId";

	private EditText et_search_input;
	private TextView tv_search_no_data, tv_search_cancel;
	private LinearLayout search_edit_layout, search_layout;
	private ImageView iv_search_clear;

	private ICommunicationService iCommunicationService;
	private ChatDAO chatDao;

	/**
	 * Chat id and chat type come from the launching Intent's "chatId" and "chatType" extras.
	 */
	private String chatid;
	private int chattype;
	private int creatorid;
	/**
	 * The list handed to the adapter; searches, cancel and clear refill it in place with
	 * clear/addAll followed by notifyDataSetChanged.
	 */
	private ArrayList<ChatMemberModel> memberlist = null;
	/**
	 * Full member list captured in onCreate; searches filter from it and cancel restores from it,
	 * so it is never narrowed.
	 */
	private ArrayList<ChatMemberModel> memberlistStable = new ArrayList<ChatMemberModel>();
	private MemberListAdapter memlistAdapter;
	private ListView member_list_lv;
	/**
	 * True while the search editor is showing; the search bar click toggles between the two states
	 * based on it.
	 */
	private boolean inSearch = false;
	/**
	 * Last member tapped in the adapter; null until a tap, which call() reports as nothing chosen.
	 */
	private ChatMemberModel model;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meberlist);
		chatDao = ChatDAO.getInstance();
		chatid = getIntent().getStringExtra(CHAT_ID);
		chattype = getIntent().getIntExtra(CHAT_TYPE, 0);
		LogHelper.test(TAG + "---chattype=" + chattype + ",chatid=" + chatid);
		Intent intent = new Intent(this, CommunicationService.class);
		// BIND_AUTO_CREATE starts the service if needed; iCommunicationService stays null until
		// onServiceConnected runs.
		bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);

		// chatType defaults to 0 when the extra is missing, which takes the else branch and loads
		// through loadFGroupMember.
		if (chattype == 1) {
			creatorid = chatDao.getCreatorId(chatid);
			memberlist = chatDao.loadChatMember(chatid);
			// the creator cannot be chosen as the new manager
			for (int i = 0; i < memberlist.size(); i++) {
				if (memberlist.get(i).getUserid() == creatorid) {
					// Removes only the first member whose id equals creatorid; if the creator is
					// not in the list, nothing is removed.
					memberlist.remove(i);
					break;
				}
			}
		} else {
			memberlist = chatDao.loadFGroupMember(chatid, "");
		}

		// The copy is taken after the creator is removed, so restoring from it never brings the
		// creator back.
		memberlistStable.clear();
		memberlistStable.addAll(memberlist);
		initHeaderView();
		this.initSearchView();

		memlistAdapter = new MemberListAdapter(this, this, memberlist);
		member_list_lv = (ListView) findViewById(R.id.member_list_lv);
		member_list_lv.setAdapter(memlistAdapter);
	}

	private void initSearchView() {
		tv_search_no_data = (TextView) findViewById(R.id.tv_search_no_data);
		search_layout = (LinearLayout) findViewById(R.id.search_layout);
		search_edit_layout = (LinearLayout) findViewById(R.id.search_edit_layout);
		et_search_input = (EditText) findViewById(R.id.et_search_input);
		iv_search_clear = (ImageView) findViewById(R.id.iv_clear_input);
		tv_search_cancel = (TextView) findViewById(R.id.tv_search_cancel);
		// Closing the search clears the input and hides the keyboard but keeps the current
		// filtered list; only cancel restores the full list.
		search_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (inSearch) {
					hideSearchView();
					et_search_input.setText("");
					inSearch = false;
					hideSoftInputFromWindow();
				} else {
					showSearchView();
					inSearch = true;
				}
			}
		});
		tv_search_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSearchView();
				et_search_input.setText("");
				inSearch = false;
				hideSoftInputFromWindow();
				memberlist.clear();
				memberlist.addAll(memberlistStable);
				memlistAdapter.notifyDataSetChanged();
			}
		});
		et_search_input.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(s)) {
					iv_search_clear.setVisibility(View.GONE);
				} else {
					iv_search_clear.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Handles only IME_ACTION_SEARCH and returns false, so the editor's default handling still
		// runs. For example, typing "li" keeps every member whose username contains "li" and skips
		// members whose username fails ValidUtils.isValid. When nothing matches, the no-data view
		// replaces the list.
		et_search_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				String keyword = null;

				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					keyword = et_search_input.getText().toString().trim();
					if (TextUtils.isEmpty(keyword)) {
						Toast.makeText(GroupManagerChooseActivity.this,
								"请输入搜索关键字", Toast.LENGTH_SHORT).show();
					} else {

						// A leading "%" gets "/" in front of the logged keyword. Matching below
						// is a plain String.contains on the keyword as typed.
						String matchKeyword = keyword;
						if (keyword.startsWith("%")) {
							keyword = "/" + keyword;
						}
						ArrayList<ChatMemberModel> result = new ArrayList<ChatMemberModel>();
						int size = memberlistStable.size();
						if (size > 0) {
							for (int i = 0; i < size; i++) {
								ChatMemberModel chatMemberModel = memberlistStable
										.get(i);
								if (ValidUtils.isValid(chatMemberModel.getUsername())) {
									if (chatMemberModel.getUsername().contains(
											matchKeyword)) {
										result.add(chatMemberModel);
									}
								}
							}
						}
						memberlist.clear();
						memberlist.addAll(result);
						memlistAdapter.notifyDataSetChanged();
						if (memberlist.size() > 0) {
							showDataView();
						} else {
							showNoDataView();
						}
					}
					LogHelper.test("keyword=" + keyword);
				}
				return false;
			}
		});

		// Clears the text and the displayed list, then switches back to the list view without
		// refilling it from memberlistStable.
		iv_search_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_search_input.setText("");
				memberlist.clear();
				memlistAdapter.notifyDataSetChanged();
				showDataView();
			}
		});
	}

	/**
	 * onServiceConnected both wraps the binder and registers groupChatCallback; until it runs,
	 * updateGroupManager shows "设置失败" and returns.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			try {
				iCommunicationService
						.unregisterGroupChat(groupChatCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iCommunicationService = ICommunicationService.Stub
					.asInterface(service);
			try {
				iCommunicationService
						.registerGroupChat(groupChatCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		memlistAdapter.onDestory();
		// Unregisters only when the service actually connected, since
		// iCommunicationService is assigned only in onServiceConnected. Always unbinds.
		if (mServiceConnection != null && iCommunicationService != null) {
			try {
				iCommunicationService
						.unregisterGroupChat(groupChatCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		this.unbindService(mServiceConnection);
	}

	private void initHeaderView() {
		initHeader();
		setTopTitle(getResources().getString(R.string.chose_new_manager));
		setFunctionText("完成");
	}

	@Override
	protected void call() {
		super.call();
		if (model != null) {
			int id = model.getUserid();
			updateGroupManager(GroupManagerChooseActivity.this, chatid, id);
		} else {
			Toast.makeText(this, "没有选择转让人员", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	public void onClick(ChatMemberModel model) {
		this.model = model;
	}

	private void showSearchView() {
		search_layout.setVisibility(View.GONE);
		member_list_lv.setVisibility(View.GONE);
		search_edit_layout.setVisibility(View.VISIBLE);
		et_search_input.setVisibility(View.VISIBLE);
		showInput();
	}

	private void hideSearchView() {
		search_layout.setVisibility(View.VISIBLE);
		member_list_lv.setVisibility(View.VISIBLE);
		search_edit_layout.setVisibility(View.GONE);
	}

	public void showDataView() {
		tv_search_no_data.setVisibility(View.GONE);
		member_list_lv.setVisibility(View.VISIBLE);
	}

	public void showNoDataView() {
		member_list_lv.setVisibility(View.GONE);
		tv_search_no_data.setVisibility(View.VISIBLE);
	}

	private void showInput() {
		et_search_input.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(et_search_input, 0);
	}

	public void hideSoftInputFromWindow() {
		InputMethodManager immgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		immgr.hideSoftInputFromWindow(
				et_search_input.getWindowToken(), 0);
	}

	/**
	 * Wraps the single user id in an array for editChatGroupMember. The cancelable progress dialog
	 * stays up until groupChatCallback or the RemoteException branch dismisses it.
	 */
	private void updateGroupManager(Context context, String chatid, int userid) {
		try {
			LogHelper.test("updateGroupManager,chatid=" + chatid + ",userid=" + userid);
			if (iCommunicationService == null) {
				Toast.makeText(context, "设置失败", Toast.LENGTH_SHORT).show();
				return;
			}
			int[] userids = new int[] { userid };
			progressDialog = ProgressDialog.show(context, null, context
					.getResources().getString(R.string.please_wait), false, true);
			// 4: change the group's manager
			iCommunicationService.editChatGroupMember(ECloudApp.getInstance()
					.getLoginInfo().getUserid(), chatid,
					4, userids);
		} catch (RemoteException e) {
			e.printStackTrace();
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Toast.makeText(context, "设置失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Calls on this stub can arrive off the main thread, so its toasts are posted through
	 * runOnUiThread.
	 */
	private IGroupChatCallback.Stub groupChatCallback = new IGroupChatCallback.Stub() {

		@Override
		public void onGroupCreated(int result, String groupid)
				throws RemoteException {

		}

		@Override
		public void onGroupMemberEdit(int result, String groupid)
				throws RemoteException {
			LogHelper.test("onGroupMemberEdit---result=" + result + ",groupid=" + groupid);
			DBLog.writeLoseMesage("onGroupMemberEdit---result=" + result + ",groupid=" + groupid);
			if (ValidUtils.isValid(progressDialog)) {
				progressDialog.dismiss();
			}
			// A result of 0 is success: the activity sets RESULT_OK and finishes. Any other value
			// only shows a failure toast and leaves the screen open for another try.
			if (result == 0) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(GroupManagerChooseActivity.this, "设置成功",
								Toast.LENGTH_SHORT).show();
					}
				});
				setResult(RESULT_OK);
				GroupManagerChooseActivity.this.finish();
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(GroupManagerChooseActivity.this, "设置失败",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	};
}
