/*
 * Shows the contacts tab as one list that switches between two modes, and keeps the local
 * organization database in sync. With no search text, it lists five new Node entries followed by
 * the logged-in user's followed users, sorted by the first letter of their name spelling and
 * indexed by the side bar. With a keyword, it shows local database matches in 500-row pages with
 * pull-up paging. Pull-down refresh downloads a zipped delta of organization changes since the
 * stored lastSyncTime and applies it in one transaction, falling back to a full database download
 * when the server reports the delta is out of range. Network callbacks talk to the UI through a
 * Handler using message codes 1, 2, 8, 9, 11 and 99, and tempFriendList is the one list that both
 * adapters are fed from.
 */
package com.briroza.platform.contacts.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briroza.platform.common.CameraActivity;
import com.briroza.platform.common.application.BaseApplication;
import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.common.module.chatpermission.entities.ChatPermissionVO;
import com.briroza.platform.common.module.grade.entities.GradeLevelVO;
import com.briroza.platform.common.module.organization.activity.OrgActivity;
import com.briroza.platform.common.module.organization.adapter.SearchResultAdapter;
import com.briroza.platform.common.module.organization.entities.OrganizationTree;
import com.briroza.platform.common.module.user.db.UserDao;
import com.briroza.platform.common.module.user.entities.UserInfo;
import com.briroza.platform.contacts.R;
import com.briroza.platform.contacts.adapter.ContactsAdapter;
import com.briroza.platform.contacts.view.LoadMoreFooterView;
import com.briroza.platform.framework.core.okhttp.OkHttpUtils;
import com.briroza.platform.framework.core.okhttp.callback.FileCallBack;
import com.briroza.platform.framework.core.okhttp.callback.StringCallback;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.framework.manager.HttpManager;
import com.briroza.platform.framework.utils.DialogUtils;
import com.briroza.platform.framework.utils.StringUtils;
import com.briroza.platform.framework.utils.ToastUtils;
import com.briroza.platform.framework.utils.ZipUtils;
import com.briroza.platform.framework.view.tree.Node;
import com.briroza.platform.framework.widget.IconCenterEditText;
import com.briroza.platform.framework.widget.SideBar;
import com.briroza.platform.mail.pulltorefresh.PullToRefreshBase;
import com.briroza.platform.mail.pulltorefresh.PullToRefreshListView;
import com.sinping.iosdialog.dialog.listener.OnBtnClickL;
import com.sinping.iosdialog.dialog.widget.NormalDialog;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.lingala.zip4j.exception.ZipException;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactsFragment extends Fragment {

	private ListView contactListView;
	public ContactsAdapter contactAdapter;
	private IconCenterEditText searchText;
	private ImageView searchClear;
	private SideBar sideBar;
	private Context context;
	private PtrClassicFrameLayout ptrFrame;
	/**
	 * Cleared and refilled in place by sortFreshData, then handed to whichever adapter is showing;
	 * it is set to null in onDestroy, so sortFreshData recreates it if it runs after that.
	 */
	private List<Node> tempFriendList = new ArrayList<Node>();
	private LinearLayout searchView;
	private PullToRefreshListView searchListView;
	/**
	 * Created in iniHandler during onCreateView; the sync code posts its progress codes here, and
	 * attentionPoll is scheduled on it.
	 */
	private Handler handler;
	private UserDao dao;
	private InputMethodManager inputmanger;
	private SearchResultAdapter searchResultAdapter;
	
	/**
	 * Set true only when the send-mail tap has to log in to mail first; emailloginReceiver then
	 * opens the email picker once the login succeeds.
	 */
	private boolean isSendEmail = false;
	/**
	 * A 1-based page number: sortFreshData resets it to 1 and each pull-up adds one before
	 * querying.
	 */
	private int searchIndex = 1;//分页加载，控制条数和页数
 	/**
 	 * A first page shorter than this (for example 320 rows) turns pull-up off; exactly 500 rows
 	 * leaves it on.
 	 */
 	private int pageSize = 500;//分页数量
	// 关注列表请求未完成时的轮询任务
	private final Runnable attentionPoll = new Runnable() {
		@Override
		public void run() {
			// Re-checks the flag every 1500 ms; once it is set, the list is rebuilt with the
			// current search text, and sortFreshData then schedules nothing more.
			if (CommConstants.GET_ATTENTION_FINISH) {
				sortFreshData(searchText.getText().toString());
			} else {
				handler.postDelayed(this, 1500);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so the dialogs, toasts and DAO calls in the sync callbacks can use it.
		this.context = getActivity();
		dao = UserDao.getInstance(getActivity());
        // Used only to hide the keyboard when the search box is cleared.
        inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// initViews must run before iniHandler and initDatas, and iniHandler before initDatas,
		// because initDatas calls sortFreshData, which may post attentionPoll on handler.
		View view = inflater.inflate(R.layout.fragment_user, null);
		initViews(view);
		iniHandler();
		initDatas();
		//注册邮箱监听
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("check_login");
		// Priority 2 places this receiver among ordered check_login receivers; its abortBroadcast
		// call keeps lower-priority receivers from getting the broadcast.
		intentFilter.setPriority(2);
		getActivity().registerReceiver(emailloginReceiver, intentFilter);
		return view;
	}
	
	protected void initViews(View contactsView) {
		ImageView common_top_left = (ImageView) contactsView.findViewById(R.id.common_top_left);
		common_top_left.setVisibility(View.GONE);//不需要返回箭头
		contactsView.findViewById(R.id.common_top_text_left).setVisibility(View.GONE);
		TextView common_top_title = (TextView)contactsView.findViewById(R.id.common_top_title);
		common_top_title.setText(R.string.tab_contacts);
		common_top_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the title launches CameraActivity through the host activity with request
				// code 0 and a delayTime extra of 5.
				Intent intent = new Intent(getActivity(), CameraActivity.class);
				intent.putExtra("delayTime", 5);
				getActivity().startActivityForResult(intent, 0);
			}
		});
		//改变背景
		RelativeLayout common_top_layout = (RelativeLayout) contactsView.findViewById(R.id.common_top_layout);
		// For any skin other than "default", the header background is loaded from top_bg.png
		// inside the skin's folder under the private directory returned by getDir("theme"); for
		// example, skin "blue" reads <theme dir>/blue/top_bg.png.
		if (!"default".equals(MFSPHelper.getString("skinType")) && common_top_layout != null){
			String skinType = MFSPHelper.getString("skinType");
			File f = context.getDir("theme", Context.MODE_PRIVATE);
			File dest = new File(f, skinType);
			BitmapDrawable top_bg = new BitmapDrawable(getResources(), dest + "/top_bg.png");
			common_top_layout.setBackground(top_bg);
		}
		ImageView common_top_right = (ImageView)contactsView.findViewById(R.id.common_top_right);
		common_top_right.setImageResource(R.drawable.icon_contact_refresh);
		common_top_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The refresh icon asks for confirmation and then runs a full download, unlike
				// pull-down, which runs an incremental update.
				SyncDb();
			}
		});
		TextView tv_common_top_right = (TextView)contactsView.findViewById(R.id.tv_common_top_right);
		tv_common_top_right.setVisibility(View.GONE);
		tv_common_top_right.setText(R.string.send_mail);
		tv_common_top_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// When mail is not yet checked, this first goes through mail login and lets
				// emailloginReceiver continue after success; otherwise it opens the organization
				// picker directly in EMAIL mode.
				isSendEmail = false;
				Intent intent = new Intent();
				String user_nickName = MFSPHelper.getString("email_address");
				if (TextUtils.isEmpty(user_nickName)) {
					Toast.makeText(getActivity(),"后台尚未配置个人邮箱",Toast.LENGTH_SHORT).show();
				} else {
					if (!CommConstants.isMailChecked) {
						isSendEmail = true;
						((BaseApplication) getActivity().getApplication()).getUIController().onloginEmailClickListener(getActivity(), intent);
					} else {
						intent.putExtra("TITLE", getString(R.string.start_a_email))
								.putExtra("ACTION", "EMAIL");
						((BaseApplication) getActivity().getApplication()).getUIController().onIMOrgClickListener(getActivity(), intent, 0);
					}
				}
			}
		});
		// 搜索
		searchText = (IconCenterEditText) contactsView.findViewById(R.id.search_key);
		searchClear = (ImageView) contactsView.findViewById(R.id.search_clear);
		searchView = (LinearLayout) contactsView.findViewById(R.id.search_view);
		contactListView = (ListView) contactsView.findViewById(R.id.contact_list);
		searchListView = (PullToRefreshListView) contactsView.findViewById(R.id.search_list);
		sideBar = (SideBar) contactsView.findViewById(R.id.sidrbar);
		ptrFrame = (PtrClassicFrameLayout) contactsView.findViewById(R.id.ptrFrame);
		LoadMoreFooterView header = new LoadMoreFooterView(getActivity());
		ptrFrame.setHeaderView(header);
		ptrFrame.addPtrUIHandler(header);
		// Pull-down is allowed only when PtrDefaultHandler reports that the content can be pulled
		// down, and it starts the incremental sync; ptrFrame.refreshComplete is called later from
		// handler messages 2, 11 or 99.
		ptrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				updateEoopDB();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		
		 //清除搜索框
        searchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchText.reset();
                searchClear.setVisibility(View.INVISIBLE);
                //隐藏键盘
                inputmanger.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                // An empty key sends sortFreshData down the followed-users branch, which also
                // hides the search panel.
                sortFreshData("");
            }
        });
        
        searchText.setOnSearchClickListener(new IconCenterEditText.OnSearchClickListener() {
	        @Override
	        public void onSearchClick(View view) {
	            String key = searchText.getText().toString();
	            // An empty key only hides the result panel and leaves the main list as it was.
	            if (!"".equals(key)) {
		            searchView.setVisibility(View.VISIBLE);
	                searchClear.setVisibility(View.VISIBLE);
	                sortFreshData("" + key);
	            } else {
		            searchView.setVisibility(View.GONE);
	            }
	        }
        });
	}

	private void initDatas() {
		// The adapter is built on tempFriendList with an empty title; sortFreshData later sets the
		// title and the data.
		contactAdapter = new ContactsAdapter(tempFriendList, getActivity(), "");
		contactListView.setAdapter(contactAdapter);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// getPositionForSection returns -1 when no row starts with the touched letter, so
				// the list does not move; otherwise header views are added so the jump lands on
				// the right row.
				int position = contactAdapter.getPositionForSection(s.charAt(0));
				if (position != -1)
					contactListView.setSelection(contactListView.getHeaderViewsCount() + position);
			}
		});
		sortFreshData(searchText.getText().toString());
	}

	@Override
	public void onResume() {
		super.onResume();
		// An active search is left alone, so coming back to the tab keeps its results.
		if (StringUtils.empty(searchText.getText().toString())) {
			sortFreshData("");
		}
	}

	/**
	 * Rebuilds tempFriendList from the local database: a non-empty content runs a paged search,
	 * and an empty one builds the sorted followed-users list. Either way it pushes the list to
	 * contactAdapter and, while the global attention flag is unset, schedules a re-run.
	 */
	private void sortFreshData(String content) {
		//索引重置为1，控制分页从头开始
		searchIndex = 1;
		// The page index is reset even when this returns early for a detached fragment.
		if (isDetached())
			return;
		// Clearing in place keeps the same list object that was passed to the adapters; the else
		// branch covers a call made after onDestroy.
		if (tempFriendList != null) {
			tempFriendList.clear();
		} else {
			tempFriendList = new ArrayList<Node>();
		}
		if (StringUtils.notEmpty(content)) {
			// 搜索条件corpId写死
			final String key = content;
			// Fetches page 1 (searchIndex is 1 here) of up to 500 matching nodes.
			final List<Node> lists = dao.getAllNodesBySearch(key, true, "000000000000000000000000000000000000",searchIndex, pageSize);
			tempFriendList.addAll(lists);
			// A new search adapter is made for every search, wired to the shared
			// OrgActivity.orgCheckedMap.
			searchResultAdapter = new SearchResultAdapter(null,getActivity(),false,OrgActivity.orgCheckedMap,null);
			searchListView.setAdapter(searchResultAdapter);
			searchResultAdapter.setUserInfos(tempFriendList);
			searchResultAdapter.notifyDataSetChanged();
			searchView.setVisibility(View.VISIBLE);
			//分页控制，根据本地数据库获取的List数量判断是否可以继续上拉加载
			if (tempFriendList.size() < pageSize) { //小于定义加载数量，分页加载结束，禁用listview上拉
				searchListView.setMode(PullToRefreshBase.Mode.DISABLED);
			} else {
				searchListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				searchListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						// Each pull-up appends the next 500-row page for the key captured from
						// this search onto the same list, then ends the pull state.
						searchIndex = searchIndex + 1;
						tempFriendList.addAll(dao.getAllNodesBySearch(key, true, "000000000000000000000000000000000000",searchIndex, pageSize));
						searchResultAdapter.notifyDataSetChanged();
						searchListView.onRefreshComplete();
					}
				});
			}
		} else {
			searchView.setVisibility(View.GONE);
			// Five new Node objects are inserted ahead of the followed users.
			tempFriendList.add(0, new Node());
			tempFriendList.add(1, new Node());
			tempFriendList.add(2, new Node());
			tempFriendList.add(3, new Node());
			tempFriendList.add(4, new Node());
			List<String> lists = new ArrayList<>();
			// Followed ids are used only when the login config, its user info and the id list are
			// all present; ids with no node in the database are skipped.
			if (CommConstants.loginConfig != null && CommConstants.loginConfig.getmUserInfo() != null && StringUtils.notEmpty(CommConstants.loginConfig.getmUserInfo().getAttentionPO())) {
				lists.addAll(CommConstants.loginConfig.getmUserInfo().getAttentionPO());
			}
			UserDao dao = UserDao.getInstance(getActivity());
			for (int i = 0; i < lists.size(); i++) {
				Node user = dao.getUserNodeById(lists.get(i));
				if (user != null){
					tempFriendList.add(user);
				}
			}
			contactAdapter.setTitle(getString(R.string.my_attentioned));
			// Orders nodes by the uppercased first letter of each user's first-name spelling; for
			// example, "li" (L) sorts before "zhang" (Z). A pair where either id is empty compares
			// as equal.
			Collections.sort(tempFriendList, new Comparator<Node>() {
				
				@Override
				public int compare(Node node, Node t1) {
					if (StringUtils.notEmpty(node.getId()) && StringUtils.notEmpty(t1.getId())) {
						return getFirstUpper(node.getId()).compareTo(getFirstUpper(t1.getId()));
					} else {
						return 0;
					}
				}
			});
			// The side bar letters are built from the already sorted list.
			sideBar.setArray(tempFriendList);
		}
		//关注列表回来时的数据更新
		contactAdapter.setUserInfos(tempFriendList);
		contactAdapter.notifyDataSetChanged();
		// 当前登录请求的关注列表请求还未完成，这里定时轮询，完成后刷新
		if (!CommConstants.GET_ATTENTION_FINISH) {
			// Removing first keeps at most one attentionPoll pending, however often this runs.
			handler.removeCallbacks(attentionPoll);
			handler.postDelayed(attentionPoll, 1500);
		}
	}

	private String getFirstUpper(String id) {
		// Does one database lookup per call, so sorting n nodes queries the DAO about 2·n·log n
		// times; "wang" gives "W".
		return dao.getUserInfoById(id).getFirstNameSpell().substring(0, 1).toUpperCase();
	}
	

    @Override
	public void onDestroy() {
		// Releases what onCreateView set up: the list, any pending attention poll, and the
		// receiver registered there.
		super.onDestroy();
		if (tempFriendList != null) {
			tempFriendList.clear();
			tempFriendList = null;
		}
		if (handler != null) {
			handler.removeCallbacks(attentionPoll);
		}
		getActivity().unregisterReceiver(emailloginReceiver);
	}
	
	/***********组织同步相关----start****************/
	/**
	 * 增量更新组织架构
	 */
    private void updateEoopDB() {
    	final UserDao dao = UserDao.getInstance(getActivity());
		long lastTime = MFSPHelper.getLong("lastSyncTime");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.getDefault());
		Date lastSyncDate = new Date(lastTime);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		sdf.format(lastSyncDate); // 格式化时间
		String url = CommConstants.URL_DELTA_ORG_LIST + sdf.format(lastSyncDate);
		HttpManager.downloadFile(url, new FileCallBack(CommConstants.SD_DOWNLOAD, "UpdateOrgList.zip") {

			@Override
			public void inProgress(float progress, long total) {
			}

			@Override
			public void onError(Call call, Exception e) {
				e.printStackTrace();
				try {
					// The error message is parsed as JSON; only the code org.outOfDeltaRange leads
					// to the full path, while any other code or an unparsable message ends the
					// refresh through message 2.
					JSONObject object = new JSONObject(e.getMessage());
					if (object.has("code") && "org.outOfDeltaRange".equals(object.getString("code"))) {//增量异常，进行全量更新
						// Setting -1 makes downEoopDB, reached through message 8, choose the full
						// download.
						MFSPHelper.setLong("lastSyncTime", -1L);//标识变为：-1  增量异常，则置为-1，表示需要全量更新
						dao.deleteDb(); //增量异常，直接在网络调用这里删除，直接进行全量请求更新
						handler.sendEmptyMessage(8);//调用全量更新的接口，网络请求，解压等完成后，再进行增量更新
					} else {
						CommConstants.IS_LOGIN_EOP_SERVER =false;
						handler.sendEmptyMessage(2);
					}
				} catch (Exception e1) {
					e1.getMessage();
					CommConstants.IS_LOGIN_EOP_SERVER =false;
					handler.sendEmptyMessage(2);
				}
			}

			@Override
			public void onResponse(File response) {
				try {
					// The zip is unpacked to updateOrgList.txt, which is then read line by line.
					String filePath = CommConstants.SD_DOWNLOAD + "updateOrgList.txt";
					ZipUtils.upZipFile(response, filePath);
					String line = "";

					long time =MFSPHelper.getLong("lastSyncTime");
					List<OrganizationTree> oList = new ArrayList<OrganizationTree>();
					List<UserInfo> uList = new ArrayList<UserInfo>();
					List<ChatPermissionVO> chatPermissionVOs = new ArrayList<ChatPermissionVO>();
					List<GradeLevelVO> gradeLevelVOList = new ArrayList<GradeLevelVO>();
					BufferedReader reader = null;
					try {
						reader = new BufferedReader(new FileReader(filePath));
						String tmp = reader.readLine();
						// The first line holds the new sync time; it is then also passed through
						// the loop, where its first field matches none of the record tags, so no
						// record is built from it.
						time = Long.valueOf(tmp);
						while (tmp != null) {
							line = tmp;
							// Fields are separated by "%", and the limit of -1 keeps trailing
							// empty fields so the indexes stay fixed; field 0 is the record type
							// and field 1 the delta flag.
							String[] datas = line.split("%", -1);
							if (datas[0].equals("OFFICE")) {
								OrganizationTree o = new OrganizationTree();
								o.setDeltaFlag(datas[1]);
								o.setId(datas[2]);
								o.setParentId(datas[3]);
								o.setObjname(datas[4]);
								o.setOrgCode(datas[5]);
								o.setSortCode(datas[6]);
								o.setSort(datas[7]);
								o.setParentIds(datas[8]);
								oList.add(o);
							} else if (datas[0].equals("USER")) {
								UserInfo u = new UserInfo();
								u.setDeltaFlag(datas[1]);
								u.setId(datas[2]);
								u.setOrgId(datas[3]);
								u.setEmpAdname(datas[4]);
								u.setEmpId(datas[5]);
								u.setEmpCname(datas[6]);
								u.setMail(datas[7]);
								u.setPhone(datas[8]);
								u.setMphone(datas[9]);
								u.setActype(datas[10]);
								u.setAvatar(datas[11]);
								u.setGender(datas[12]);
								u.setCityname(datas[13]);
								u.setFullNameSpell(datas[14]);
								u.setFirstNameSpell(datas[15]);
								// Fields 16 and 18 of USER lines are not read.
								u.setByzd1(datas[17]);
								u.setManagerFlag(datas[19]);
								u.setGrade(datas[20]);
								u.setSort(Integer.valueOf(datas[21]));
								u.setHiddenEmail(datas[22]);
								u.setHiddenPhone(datas[23]);
								// An empty hire date is stored as 0 rather than parsed.
								if (StringUtils.empty(datas[24])) {
									u.setHirdate(0L);
								} else {
									u.setHirdate(Long.valueOf(datas[24]));
								}
								u.setSecretMobile(datas[25]);
								u.setImEnable(datas[26]);
								u.setOtherOfficeIds(datas[27]);
								u.setOtherPositionNames(datas[28]);
								u.setHiddenFlag(datas[29]);
								u.setOtherFullOfficeIds(datas[30]);
								u.setBackupMobile(datas[31]);
								u.setBackupTel(datas[32]);
								u.setSelfRemark(datas[33]);
								uList.add(u);
							} else if (datas[0].equals("ChatPermission")) {
								ChatPermissionVO chatPermissionVO = new ChatPermissionVO();
								chatPermissionVO.setDeltaFlag(datas[1]);
								chatPermissionVO.setLoginName(datas[2]);
								chatPermissionVO.setApprovedLoginNames(datas[3]);
								chatPermissionVO.setType(datas[4]);
								chatPermissionVOs.add(chatPermissionVO);
							} else if (datas[0].equals("GradeLevel")) {
								GradeLevelVO gradeLevelVO = new GradeLevelVO();
								gradeLevelVO.setDeltaFlag(datas[1]);
								gradeLevelVO.setGrade(datas[2]);
								gradeLevelVO.setGradeLevel(Integer.valueOf(datas[3]));
								gradeLevelVO.setModule(datas[4]);
								gradeLevelVOList.add(gradeLevelVO);
							}
							tmp = reader.readLine();
						}
					} catch (Exception e) {
						// Any failure while reading or parsing, such as a bad number or a short
						// line, ends the refresh through message 99 before any database write or
						// time update.
						e.printStackTrace();
						handler.sendEmptyMessage(99);
						return;
					} finally {
						if (reader != null) {
							try {
								reader.close();
							} catch (IOException ignored) {
							}
						}
					}
					// All four record kinds are applied inside one transaction; lastSyncTime moves
					// forward only when every update succeeded, and message 1 is sent whether or
					// not they did.
					dao.beginTransaction();
					try {
						for (OrganizationTree r : oList) {
							dao.updateOrgByFlags(r);
						}
						for (UserInfo r : uList) {
							dao.updateUserByFlags(r);
						}
						for (ChatPermissionVO r : chatPermissionVOs) {
							dao.updateChatPermissionByFlags(r);
						}
						for (GradeLevelVO r : gradeLevelVOList) {
							dao.updateGradeLevels(r);
						}
						dao.setTransactionSuccessful();
						MFSPHelper.setLong("lastSyncTime", time);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						dao.endTransaction();
					}
					handler.sendEmptyMessage(1);
				} catch (IOException e) {
					e.printStackTrace();
					// An IOException from the unzip step ends the refresh without touching the
					// database.
					handler.sendEmptyMessage(99);
				}
			}

			@Override
			public void onAfter() {
			}
		});
    }

    public void iniHandler(){
    	handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Message 1 redraws the list, then a new thread posts 11, which ends the refresh
				// indicator.
				case 1:
					contactAdapter.notifyDataSetChanged();
					new Thread(new Runnable() {
						@Override
						public void run() {
							handler.sendEmptyMessage(11);
						}
					}).start();
					break;
				case 2:
					ptrFrame.refreshComplete();
					// Messages 2, 11 and 99 all stop the refresh indicator and record the current
					// time as lastUpdateTime.
					MFSPHelper.setLong("lastUpdateTime", Calendar.getInstance().getTimeInMillis());
					break;
				case 8:
					// Message 8 comes from the out-of-range delta error; the full download's
					// callback then posts 9.
					downEoopDB(new DownloadCallbackForFull());
					break;
				case 9:
					// Message 9 runs the incremental update again, now from the time stored by the
					// full download.
					updateEoopDB();
					break;
				case 11:
				case 99:
					ptrFrame.refreshComplete();
					MFSPHelper.setLong("lastUpdateTime", Calendar.getInstance().getTimeInMillis());
					break;
				}
			}
    	};
    }

	private void downEoopDB(Callback callback) {
		// Only the -1 marker triggers a full download; any other stored time goes straight to the
		// incremental update through message 9.
		if (MFSPHelper.getLong("lastSyncTime") == -1L) {
			downFullEoopDB(callback);
		} else {
			handler.sendEmptyMessage(9);
		}
	}

	private class DownloadCallbackForFull implements Callback {
		@Override
		public void onAfterUpzip() {
			// After a full snapshot, an incremental pass follows to pick up changes made since
			// that snapshot.
			handler.sendEmptyMessage(9);
		}

		@Override
		public void onDownloadError() {
			String msg = getString(com.briroza.platform.common.R.string.unzip_file_fail);
			handler.obtainMessage(99, msg).sendToTarget();
		}
	}

	private void downFullEoopDB(final Callback callback) {
		// The full-list endpoint returns JSON with lastSyncTime and fullOrgFilePath; the file is
		// then downloaded from that path with the server time carried along.
		OkHttpUtils.getWithToken().url(CommConstants.URL_FULL_ORG_LIST).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				e.printStackTrace();
				callback.onDownloadError();
			}

			@Override
			public void onResponse(String response) throws JSONException {
				JSONObject object = new JSONObject(response);
				final long orgTime = object.getLong("lastSyncTime");
				String downloadUrl = object.getString("fullOrgFilePath");
				toDownloadEopDB(downloadUrl, orgTime, callback);
			}
		});
	}

	private void toDownloadEopDB(String downloadUrl, final long orgTime, final Callback callback) {
		// Saves the database zip as eoop.db.zip and unpacks it into the download directory with a
		// password; the server time is stored only after the unpack succeeds.
		HttpManager.downloadFile(downloadUrl, new FileCallBack(CommConstants.SD_DOWNLOAD, "eoop.db.zip") {
			@Override
			public void inProgress(float progress, long total) {}

			@Override
			public void onError(Call call, Exception e) {
				e.printStackTrace();
				// A failed download stops the refresh and posts 99 here, and then also notifies
				// the callback, which for DownloadCallbackForFull posts 99 a second time.
				ptrFrame.refreshComplete();
				MFSPHelper.setLong("lastUpdateTime", Calendar.getInstance().getTimeInMillis());
				String msg = getString(com.briroza.platform.common.R.string.downloading_file_fail);
				handler.obtainMessage(99, msg).sendToTarget();
				callback.onDownloadError();
			}

			@Override
			public void onResponse(File response) throws JSONException {
				try {
					ZipUtils.upZipFileWithPass(response, CommConstants.SD_DOWNLOAD);
					MFSPHelper.setLong("lastSyncTime", orgTime);
					callback.onAfterUpzip();
				} catch (IOException | ZipException e) {
					e.printStackTrace();
					callback.onDownloadError();
				}
			}

			@Override
			public void onAfter() {}
		});
	}

	/**
	 * The two outcomes of a full download: the file was unpacked, or the download or unpack
	 * failed.
	 */
	private interface Callback {
		void onAfterUpzip();

		void onDownloadError();
	}

	private void SyncDb() {
		final NormalDialog dialog = new NormalDialog(context);
		// The dialog can't be dismissed by touch or back, so one of its two buttons must be
		// pressed.
		dialog.isTitleShow(false).content(getString(R.string.sync_tip)).btnText(getString(R.string.confirm), getString(R.string.cancel)).show();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setOnBtnClickL(new OnBtnClickL() {
													@Override
													public void onBtnClick() {
														//点击主动同步，直接全量更新。
														DialogUtils.getInstants().showLoadingDialog(context, "请稍候", false);
														DialogUtils.getInstants().getLoadingDialog().setCancelable(false);
														downFullEoopDB(new SyncFullCallback());
														dialog.dismiss();
													}
												},
				new OnBtnClickL(){
					@Override
					public void onBtnClick() {
						dialog.dismiss();
					}
				}
		);
	}

	private class SyncFullCallback implements Callback {
		@Override
		public void onAfterUpzip() {
			// On success this calls deleteDb and fetches the DAO again, then closes the loading
			// dialog; the contact list is not rebuilt here.
			UserDao dao = UserDao.getInstance(context);
			dao.deleteDb();
			dao = UserDao.getInstance(context);
			DialogUtils.getInstants().dismiss();
			ToastUtils.showToast(context, "更新成功！");
		}

		@Override
		public void onDownloadError() {
			DialogUtils.getInstants().dismiss();
			ToastUtils.showToast(context, "更新失败！");
		}
	}

	/***********组织同步相关----end******************/

	private BroadcastReceiver emailloginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Acts only on a loginState of "Success" while a send-mail tap is waiting; it then
			// opens the email picker and stops the ordered broadcast from reaching lower-priority
			// receivers.
			String state = intent.getStringExtra("loginState");
			if ("Success".equals(state)) {
				if (isSendEmail) {
					Intent emailIntent = new Intent();
					emailIntent.putExtra("TITLE", getString(R.string.start_a_email))
							.putExtra("ACTION", "EMAIL");
					((BaseApplication) getActivity().getApplication()).getUIController().onIMOrgClickListener(getActivity(), emailIntent, 0);
					this.abortBroadcast();
				}
			}
		}
	};
}
