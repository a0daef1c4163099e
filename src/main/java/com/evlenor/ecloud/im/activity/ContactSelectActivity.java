/*
 * Lets the user pick contacts, departments or groups from a directory tree, then hands the choice
 * back to the calling screen. A view pager holds two pages: the browse and keyword-search page,
 * and an advanced filter page that searches by rank, work type and region.
 * ChatContactSelectController shares contactList and selectDeptElement by reference, keeps the
 * selected-contact map (id to name), loads each level and runs searches, and answers through the
 * ChatContactSelectScreen callbacks. Drilling down pushes entries onto the naviItems breadcrumb,
 * and popping it reloads a level through openByParentid. Selection lives in element checked flags,
 * in selectDeptElement and in the controller's map, and each handler updates all three before
 * redrawing the list and the strip of selected avatars.
 */
package com.evlenor.ecloud.im.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.component.ContactSelectViewPager;
import com.evlenor.ecloud.component.FixedSpeedScroller;
import com.evlenor.ecloud.component.LinearLayoutScroller;
import com.evlenor.ecloud.component.TouchListView;
import com.evlenor.ecloud.controller.ChatContactSelectController;
import com.evlenor.ecloud.im.activity.adapter.ContactSelectAdapter;
import com.evlenor.ecloud.im.activity.adapter.ContactSelectPagerAdapter;
import com.evlenor.ecloud.im.data.Contact;
import com.evlenor.ecloud.model.ConstantModel;
import com.evlenor.ecloud.model.RegionResult;
import com.evlenor.ecloud.model.UserRank;
import com.evlenor.ecloud.model.UserWork;
import com.evlenor.ecloud.service.AlbumContentObserver;
import com.evlenor.ecloud.ui.ChatContactSelectScreen;
import com.evlenor.ecloud.utils.BitmapUtil;
import com.evlenor.ecloud.utils.ContactSortUtils;
import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.ImageUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class ContactSelectActivity extends BaseActivity implements
		ChatContactSelectScreen, View.OnClickListener, TouchListView.TouchEventListener {
	public static final String TAG = "ContactSelectActivity";
	/**
	 * Values for the "origin" extra, which defaults to ORIGIN_CHAT. ORIGIN_BROADCAST stops
	 * bindSelectedView from building the selected-avatar strip, and the list handlers compare
	 * against ORIGIN_CHAT.
	 */
	public static final int ORIGIN_SCHEDULE = 1;		// 任务
	public static final int ORIGIN_CHAT = 2;			// 聊天
	public static final int ORIGIN_FAVORITE = 3;		// 收藏
	public static final int ORIGIN_BROADCAST = 4;		// 广播通知
	protected ImageButton checkButton;
	private LinearLayout filterButton;
	private ListView naviView;
	private NaviAdapter naviItemAdapter;
	/**
	 * Breadcrumb of the drill-down path; position in the list equals depth. Each map has
	 * "ItemName" (a label stacked one character per line) and "ItemID". Entry 0 is the root with
	 * ItemID -1.
	 */
	private ArrayList<HashMap<String, Object>> naviItems;
	private View navigation_layout;
	private TouchListView listView;
	/**
	 * Rows of the main list. The controller and the adapter hold this same instance, so it is
	 * always refilled in place with clear() and addAll() and never reassigned.
	 */
	private ArrayList<DeptElement> contactList;
	/**
	 * Checked elements kept in condensed form: once every child of a parent is in the set,
	 * refreshRootElement swaps the children for the parent, and refreshSelected splits it again
	 * when one child is unchecked.
	 */
	private HashSet<DeptElement> selectDeptElement;
	/**
	 * Avatars of ids shown in the selected strip. bindSelectedView moves entries here from
	 * nowImageCache, so they outlive cleanNowImageCache, which recycles whatever is left in
	 * nowImageCache.
	 */
	private HashMap<Integer, Bitmap> imageCache;
	/**
	 * Avatars built for the contacts in the current level of contactList. They are rebuilt each
	 * time a level is opened or an album changes.
	 */
	private HashMap<Integer, Bitmap> nowImageCache;
	private ImageView cleanBtn;
	private ProgressBar searchProgress;
	private ImageView ivSearchMask;
	private LinearLayout selected_view;
	private HorizontalScrollView scrollview;
	private Button back2ContactBtn;
	private ContactSelectAdapter adapter;
	/**
	 * True while the advanced search criteria are scrolled out of view. expandOrFlod toggles it.
	 */
	private boolean isFold = false;
	private TextView titletv;
	private LinearLayout searchLayout;
	private RelativeLayout resultLayout;
	private LinearLayoutScroller contentlayout;
	private RelativeLayout expanLayout;
	/**
	 * Holds the isAllCheck value from the last setCheckAllButton call. It decides whether
	 * checkButton removes or adds every element in contactList.
	 */
	private boolean isAllchose = false;
	private Button buttonOK;
	private Button cancelBtn;
	private EditText searchText;
	protected TextView searchBtn;
	private ListView searchListView;
	private TextView tvRank;
	private TextView tvWork;
	private LinearLayout regionLayout;
	private ImageView ivExpan;
	private ContactSelectAdapter searchAdapter;
	private ArrayList<DeptElement> searchList;
	private ContactSelectViewPager viewPager;
	private ContactSelectPagerAdapter viewPagerAdapter;
	private View selectView;
	private View searchView;
	/**
	 * Stays null while a new region is being added. It is set only when an existing label is
	 * tapped, and onActivityResult uses it to tell a replacement from an append.
	 */
	private RegionResult selectRegion; // 当前选中的地区用于修改
	/**
	 * Same order as the labels in regionLayout; each label view carries its RegionResult as its
	 * tag.
	 */
	private ArrayList<RegionResult> regions;
	private ArrayList<UserRank> ranks;
	private ArrayList<UserWork> works;
	/**
	 * These four arrays run parallel to ranks and works. Index i in a dialog's checked items maps
	 * to ranks.get(i) or works.get(i).
	 */
	private String[] rankNameArray;
	private boolean[] rankSelectFlag;
	private String[] workNameArray;
	private boolean[] workSelectFlag;
	private LayoutInflater inflater = null;

	private AlbumContentObserver albumDownListener; // 内容监听器
	private ChatContactSelectController controller;
	private int origin;
	/**
	 * The pager pages: index 0 is selectView and index 1 is searchView.
	 */
	private ArrayList<View> switchList;
	/**
	 * Elements the user has drilled into, with the most recent first because each one is inserted
	 * at index 0.
	 */
	private ArrayList<DeptElement> unfoldNode;
	private FixedSpeedScroller mScroller;
	private int chattypeother = 0;// 传入的聊天类型，控制跳转用
	private int isOne = 0;// 是否单选 0：多选 1:单选
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_contact_select);
		// All view lookups and data loading happen here, after setContentView, because they search
		// the inflated layout.
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the controller, drops the album observer registered in initData, then recycles
		// both avatar caches.
		controller.onDestroy();
		getContentResolver().unregisterContentObserver(albumDownListener);
		cleanImageCache();
		cleanNowImageCache();
	}

	private void initData() {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageCache = new HashMap<Integer, Bitmap>();
		nowImageCache = new HashMap<Integer, Bitmap>();
		checkButton = (ImageButton) findViewById(R.id.function_button);
		checkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A true isAllchose means the button currently shows remove-all, so a press clears
				// the current level instead of checking it.
				if (isAllchose)
					controller.removeAllNowElements(contactList);
				else
					controller.checkAllNowElements(contactList);
			}
		});
		// Stays hidden on page 0. It appears when the filter page opens, and pressing it returns
		// to page 0 and restores the title.
		back2ContactBtn = (Button) findViewById(R.id.back2ContactBtn);
		back2ContactBtn.setVisibility(View.GONE);
		back2ContactBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back2ContactBtn.setVisibility(View.GONE);
				viewPager.setCurrentItem(0);
				titletv.setText(R.string.chat_add_title_lable);
			}
		});
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titletv = (TextView) findViewById(R.id.titletv);
		titletv.setText(R.string.chat_add_title_lable);
		// This local inflater shadows the field of the same name. Both pages are inflated before
		// initSelectView and initSearchView look up their children.
		LayoutInflater inflater = getLayoutInflater();
		selectView = inflater.inflate(R.layout.im_contact_select_1, null);
		searchView = inflater.inflate(R.layout.im_contact_select_2, null);
		switchList = new ArrayList<View>();
		switchList.add(selectView);
		switchList.add(searchView);

		Intent intent = getIntent();
		origin = intent.getIntExtra("origin", ORIGIN_CHAT);
		// Kept in chattypeother. A value of -1 with ORIGIN_CHAT makes group taps return the group
		// to the caller instead of opening ChatActivity.
		int chattype = intent.getIntExtra("chattype", 0);// 传入的聊天类型用于控制跳转
		chattypeother = chattype;
		String value = intent.getStringExtra("value");
		isOne = intent.getIntExtra("isOne", 0);// 传入的是否单选
		contactList = new ArrayList<DeptElement>();
		unfoldNode = new ArrayList<DeptElement>();
		selectDeptElement = new HashSet<DeptElement>();
		// Must be created before initSelectView, because the adapters are built over
		// controller.getSelectContacts() and AddFreqContactc appends to the contactList the
		// controller has just been given.
		controller = new ChatContactSelectController(this, contactList,
				selectDeptElement, this);
		controller.initialization(origin, chattype, value);
		buttonOK = (Button) findViewById(R.id.btn_ok);
		// Button label starts with a zero count; bindSelectedView rewrites it with the size of the
		// selection map.
		buttonOK.setText(String.format(getResources().getString(
				R.string.ok_lable), "(0)"));
		buttonOK.setOnClickListener(this);
		selected_view = (LinearLayout) findViewById(R.id.contact_selected_view);
		scrollview = (HorizontalScrollView) findViewById(R.id.hscroll_view);
		initSelectView();
		initSearchView();
		viewPager = (ContactSelectViewPager) findViewById(R.id.viewpager);
		viewPagerAdapter = new ContactSelectPagerAdapter(switchList);
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.setCurrentItem(0);
		// Uses reflection to swap ViewPager's private mScroller field for a FixedSpeedScroller
		// with an accelerating interpolator, which changes how page switches animate. If the field
		// can't be set, the error is only printed and the pager keeps its own scroller.
		try {
			Field mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			mScroller = new FixedSpeedScroller(viewPager.getContext(),
					new AccelerateInterpolator());
			mField.set(viewPager, mScroller);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Changes under the album content URI reach albumUpdateHandler, which rebuilds the avatars
		// of the current list and the selected strip.
		albumDownListener = new AlbumContentObserver(albumUpdateHandler); // 注册内容监听器
		getContentResolver().registerContentObserver(
				Contact.Contacts.CONTENT_URI_ALBUM, true, albumDownListener);
		// A breadcrumb passed by the caller replaces the root-only one built in initSelectView;
		// NaviAdapter reads the field, so it follows the new list. Example: three entries give
		// positin 2, and the level of entry 2's ItemID is opened. A single root entry leaves the
		// root list as it is.
		if (intent.hasExtra("navi_items")) {
			naviItems = (ArrayList<HashMap<String, Object>>) intent
					.getSerializableExtra("navi_items");
			if (naviItems.size() > 1) {
				int positin = naviItems.size() - 1;
				int deptid = (Integer) naviItems.get(positin).get("ItemID");
				openByParentid(deptid, positin);
			}
		}
	}

	private void initSelectView() {
		// Appends the fixed shortcut rows after whatever the controller put into contactList
		// during initialization.
		AddFreqContactc();

		searchBtn = (TextView) selectView.findViewById(R.id.cancel_button);
		// Stays disabled until the watcher below sees at least two characters.
		searchBtn.setEnabled(false);
		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the keyboard and starts a keyword search; the results come back through
				// onQueryResult, which shows the clear icon again and hides the progress bar.
				cleanBtn.setVisibility(View.INVISIBLE);
				searchProgress.setVisibility(View.VISIBLE);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
				controller.searchUser(searchText.getText().toString().trim());
			}
		});

		// 初始化
		listView = (TouchListView) selectView
				.findViewById(R.id.lvContactView);
		adapter = new ContactSelectAdapter(this, contactList,
				controller.getSelectContacts(), contactCheckBoxClick);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(contactItemClick);
		listView.setTouchEventListener(this);
		// Lets the controller evaluate the check state of the rows just bound, as every other
		// handler does after changing contactList.
		controller.checkStatus(contactList);
		searchText = (EditText) selectView.findViewById(R.id.et_search);
		cleanBtn = (ImageView) selectView.findViewById(R.id.iv_clear_input);
		ivSearchMask = (ImageView) selectView.findViewById(R.id.ivSearchMask);
		searchProgress = (ProgressBar) selectView
				.findViewById(R.id.loading_progress);
		// Consumes the touch by returning true, so the list under the mask never receives it; the
		// mask and keyboard are dismissed instead.
		ivSearchMask.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hiddenSearchMask();
				return true;
			}
		});

		// Returns false so the EditText still handles the touch itself (cursor and keyboard) after
		// the mask is shown.
		searchText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showSearchMask();
				return false;
			}
		});
		searchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A field holding only a newline is emptied. setText runs this watcher again, now
				// with empty text, which takes the reset branch below.
				if(s.toString().equals("\n")){//判断是不是换行
					searchText.setText("");
					return;
				}

				// Empty or blank input returns the list to the root level, shows the mask again
				// and stops any running search.
				if (s.length() == 0 || s.toString().trim().length()==0) {
					searchBtn.setEnabled(false);
					searchBtn.setTextColor(getResources().getColor(
							R.color.search_gray));
					searchProgress.setVisibility(View.GONE);
					cleanBtn.setVisibility(View.GONE);
					navigation_layout.setVisibility(View.VISIBLE);
					onNaviItemClick(0);
					showSearchMask();
					controller.StopSearch();
					return;
				}

				if (s.length() > 0) {
					String sText=s.toString();
					// The text from the change position to the end, which is the newly typed part
					// when the user appends at the end.
					String insertedText=sText.substring(start);

					// Input rejected by ConstantModel.isSymbol is cut back to the text before the
					// change. setText fires this watcher again with the shortened text.
					if(!ConstantModel.isSymbol(insertedText)){
						searchText.setText(sText.substring(0,start));
						searchText.setSelection(start);
						return;
					}

					// Enter pressed: the newline is stripped and a search runs if at least two
					// characters remain. Example: "ab\n" with start 2 leaves "ab", which is then
					// searched.
					if(insertedText.equals("\n")){
						searchText.setText(sText.substring(0,start));
						searchText.setSelection(start);
						if(sText.substring(0,start).length()>= 2){
							cleanBtn.setVisibility(View.INVISIBLE);
							searchProgress.setVisibility(View.VISIBLE);
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
							controller.searchUser(sText.substring(0,start).trim());
						}
					}

					// One character is not enough to search, so the button stays grey and the root
					// list is shown again, with the clear icon kept visible.
					if (searchText.getText().length() == 1) {
						searchBtn.setEnabled(false);
						searchBtn.setTextColor(getResources().getColor(
								R.color.search_gray));
						searchProgress.setVisibility(View.GONE);
						cleanBtn.setVisibility(View.VISIBLE);
						navigation_layout.setVisibility(View.VISIBLE);
						onNaviItemClick(0);
						showSearchMask();
						controller.StopSearch();
						return;
					}
				}

				// Two or more characters enable the search button and remove the mask.
				if (s.length() > 1) {
					ivSearchMask.setVisibility(View.GONE);
					searchBtn.setEnabled(true);
					searchBtn.setTextColor(getResources().getColor(
							R.color.search));
				} else if (s.length() == 0) {
					searchBtn.setEnabled(false);
					searchBtn.setTextColor(getResources().getColor(
							R.color.search_gray));
					controller.StopSearch();
					cleanBtn.setVisibility(View.GONE);
					showSearchMask();
					contactList.clear();
					contactList.addAll(controller.getInitializeList());
					AddFreqContactc();
					adapter.notifyDataSetChanged();
					controller.checkStatus(contactList);
					if (naviItems != null) {
						for (int i = naviItems.size() - 1; i > 0; i--)
							naviItems.remove(i);
						naviItemAdapter.notifyDataSetChanged();
					}
					navigation_layout.setVisibility(View.VISIBLE);

				} else {
					searchBtn.setEnabled(false);
					searchBtn.setTextColor(getResources().getColor(
							R.color.search_gray));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Clear-icon presses go to this activity's onClick, which tells them apart by view id.
		cleanBtn.setOnClickListener(this);
		filterButton = (LinearLayout) selectView
				.findViewById(R.id.filter_button);
		navigation_layout = selectView.findViewById(R.id.navigation_layout);
		naviView = (ListView) selectView.findViewById(R.id.lv_navigation);
		naviView.setVerticalScrollBarEnabled(true);
		// Root breadcrumb entry. The label set depends on GetCurrnetLang, with 0 choosing the
		// first set, and ItemID -1 marks the root.
		naviItems = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		if (app.GetCurrnetLang() == 0) {
			map.put("ItemName", "通\n讯\n录");
		} else {
			map.put("ItemName", "C\no\nn\nt");
		}
		map.put("ItemID", -1);
		naviItems.add(map);
		naviItemAdapter = new NaviAdapter(this);
		naviView.setAdapter(naviItemAdapter);
		naviView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onNaviItemClick(position);
			}

		});
	}

	private void initSearchView() {
		contentlayout = (LinearLayoutScroller) searchView
				.findViewById(R.id.contentlayout);
		searchLayout = (LinearLayout) searchView
				.findViewById(R.id.search_layout);
		resultLayout = (RelativeLayout) searchView
				.findViewById(R.id.result_layout);
		tvRank = (TextView) searchView.findViewById(R.id.tv_rank);
		tvWork = (TextView) searchView.findViewById(R.id.tv_work);
		ivExpan = (ImageView) searchView.findViewById(R.id.ivExpan);
		expanLayout = (RelativeLayout) searchView
				.findViewById(R.id.expan_layout);
		regionLayout = (LinearLayout) searchView
				.findViewById(R.id.region_list_layout);
		searchListView = (ListView) searchView
				.findViewById(R.id.searchListView);
		searchList = new ArrayList<DeptElement>();
		searchAdapter = new ContactSelectAdapter(this, searchList,
				controller.getSelectContacts(), searchCheckBoxClick);
		searchListView.setAdapter(searchAdapter);
		searchListView.setOnItemClickListener(searchViewItemClick);
		// Ranks and works are loaded once per screen. Their name arrays feed the dialogs, and
		// every flag starts unchecked.
		ranks = controller.getRank(companyid);
		rankNameArray = new String[ranks.size()];
		rankSelectFlag = new boolean[ranks.size()];
		for (int i = 0; i < ranks.size(); i++) {
			rankNameArray[i] = ranks.get(i).getRankname();
			rankSelectFlag[i] = false;
		}
		works = controller.getWorks(companyid);
		workNameArray = new String[works.size()];
		workSelectFlag = new boolean[works.size()];
		for (int i = 0; i < works.size(); i++) {
			workNameArray[i] = works.get(i).getWorkname();
			workSelectFlag[i] = false;
		}
		// Starts empty; onActivityResult adds or replaces entries as regions are picked.
		regions = new ArrayList<RegionResult>();
	}

	/**
	 * Handles taps on main-list rows. Containers such as departments, recent lists and shortcut
	 * entries replace the list with their children and push a breadcrumb entry. Contact taps
	 * toggle the selection instead.
	 */
	private AdapterView.OnItemClickListener contactItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			final DeptElement element = contactList.get(position);
			// Contacts whose hide type is barred by policy only get an explanatory dialog; no
			// selection or navigation happens.
			if (app.isNoSession(element.getHideType())) {// 策略禁止会话的联系人
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						ContactSelectActivity.this);
				dialog.setTitle(getResources().getString(R.string.hint));
				dialog.setMessage(element.getTitle()
						+ getResources().getString(R.string.setting_msg_mask));
				dialog.setCancelable(false);
				dialog.setPositiveButton(
						getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				dialog.show();
				return;
			}
			// Any type other than contact or label counts as a container to open.
			if (element.getElementType() != DeptElement.CONTACT_TYPE
					&& element.getElementType() != DeptElement.LABEL_TYPE) {

				// Positive ids are directory nodes. Their children are loaded on the first open
				// and cached on the element with setChildElements, so later opens reuse them.
				if (element.getId() > 0) {
					ArrayList<DeptElement> elements = element
							.getChildElement();
					// 部门获取数据
					if (elements == null || elements.size() == 0) {
						if (element.getElementType() == DeptElement.DEPT_TYPE) {
							int level = element.getElementLevel() + 1;
							elements = controller.getDeptElement(
									element.getId(), level, element);
							element.setChildElements(elements);
						} else if (element.getElementType() == DeptElement.RECENTGROUP_TYPE) {
							// 讨论组获取数据
							elements = controller.getRecentGroups();
							element.setChildElements(elements);
						} else if (element.getElementType() == DeptElement.RECENTCONTACT_TYPE) {
							// 联系人获取数据
							elements = controller.getRecentContacts();
							element.setChildElements(elements);
						}
					}

					contactList.clear();
					if (elements != null && elements.size() > 0) {
						ContactSortUtils.sortContact(elements);
						int i = position + 1;
						contactList.addAll(elements);
					}
				} else if (element.getId() == -1) {
					// 常用联系人
					ArrayList<DeptElement> elements = controller
							.getFavoriteContact(userid);
					contactList.clear();
					if (elements != null && elements.size() > 0) {
						ContactSortUtils.sortContact(elements);
						contactList.addAll(elements);
					}
				} else if (element.getId() == -2) {
					// 常用部门
					ArrayList<DeptElement> elements = controller
							.getFavoriteDept(userid);
					contactList.clear();
					if (elements != null && elements.size() > 0) {
						contactList.addAll(elements);
					}
				} else if (element.getId() == -3) {
					// 我的常用讨论组
					if (element.getElementLevel() == 0) {
						ArrayList<DeptElement> elements = controller
								.getFreqGroup(userid);
						contactList.clear();
						if (elements != null && elements.size() > 0) {
							ContactSortUtils.sortContact(elements);
							contactList.addAll(elements);
						}
					} else {
						// 聊天类型为-1时返回所选会话，其他的直接跳转
						if (chattypeother == -1 && origin == ORIGIN_CHAT) {
							startChat(1,
									element.getStringid(), element.getTitle());
						} else {
							Intent intent = new Intent(getApplicationContext(),
									ChatActivity.class);
							intent.putExtra("subject", element.getTitle());
							intent.putExtra("chatid", element.getStringid());
							intent.putExtra("chattype", 1);
							ContactSelectActivity.this.startActivity(intent);
							return;
						}
					}
				} else if (element.getId() == -4) {
					// 固定群
					if (element.getElementLevel() == 0) {
						ArrayList<DeptElement> elements = controller
								.getFixGroup(userid);
						contactList.clear();
						if (elements != null && elements.size() > 0) {
							ContactSortUtils.sortContact(elements);
							contactList.addAll(elements);
						}
					} else {
						// 聊天类型为-1时返回所选会话，其他的直接跳转
						if (chattypeother == -1 && origin == ORIGIN_CHAT) {
							startChat(2,
									element.getStringid(), element.getTitle());
						} else {
							Intent intent = new Intent(getApplicationContext(),
									ChatActivity.class);
							intent.putExtra("subject", element.getTitle());
							intent.putExtra("chatid", element.getStringid());
							intent.putExtra("chattype", 2);
							ContactSelectActivity.this.startActivity(intent);
							return;
						}
					}
				}

				// The breadcrumb label uses at most the first four characters of the title, one
				// per line. Example: "Sales" becomes "S\na\nl\ne".
				HashMap<String, Object> map = new HashMap<String, Object>();
				String title = element.getTitle();
				String naviLabel = "";
				int len = title.length();
				if (len > 4)
					len = 4;
				for (int i = 0; i < len; i++) {
					naviLabel += title.substring(i, i + 1) + "\n";
				}
				naviLabel = naviLabel.substring(0, naviLabel.length() - 1);
				map.put("ItemName", naviLabel);
				map.put("ItemID", element.getId());
				naviItems.add(map);

				// Marks the node as opened and records it at the front of unfoldNode before the
				// list and breadcrumb are redrawn.
				element.setFold(true);
				unfoldNode.add(0, element);
				adapter.notifyDataSetChanged();
				naviItemAdapter.notifyDataSetChanged();
				controller.checkStatus(contactList);

				// Rebuilds the avatar cache for the new level. A contact's album file, if
				// readable, is cropped and rounded; otherwise a default avatar is drawn from a
				// resource picked by the contact id.
				cleanNowImageCache();
				for (DeptElement dept : contactList) {
					if (dept.getElementType() == DeptElement.CONTACT_TYPE) {
						Bitmap albumBitmap = FileHelper.readUserAlbum(
								dept.getId(), 90, 120, 1);
						if (albumBitmap != null) {
							Bitmap cropedBitmap = BitmapUtil
									.cropBitmap(albumBitmap);
							Bitmap roundCornerBitmap = BitmapUtil
									.getRoundedCornerBitmap(cropedBitmap);
							nowImageCache.put(dept.getId(), roundCornerBitmap);
						} else {
							int residId = ImageUtil.getRandomResid(dept.getId());
							Bitmap bitmap = BitmapFactory.decodeResource(
									getResources(), residId);
							Bitmap roundCornerBitmap = ImageUtil
									.getDefaultAlbum(ContactSelectActivity.this,
											bitmap, dept.getId(), 12,
											R.color.white);
							nowImageCache.put(dept.getId(), roundCornerBitmap);
						}
					}
				}

			} else if (element.getElementType() == DeptElement.CONTACT_TYPE) {
				// In single-choice mode every existing selection is cleared first, so after the
				// toggle at most this contact stays selected.
				if(isOne == 1){
					controller.removeAllSelected();
				}
				if (element.isChecked()) {
					element.setChecked(false);
					// Unchecking: refreshSelected first splits a checked parent into the remaining
					// siblings, and only then is this element dropped from the set and the
					// controller map.
					refreshSelected(element, false);
					selectDeptElement.remove(element);
					controller.removeAllChildElement(element, false);
				} else {
					// Checking: checked children are absorbed before the element joins the set,
					// and refreshRootElement then merges upward when all siblings are selected.
					element.setChecked(true);
					refreshSelected(element, true);
					controller.selectAllChildElement(element, false);
					selectDeptElement.add(element);
					refreshRootElement(element);
				}
				adapter.notifyDataSetChanged();
				bindSelectedView(true);
				controller.checkStatus(contactList);
			}
		}
	};

	/**
	 * Handles taps in advanced search results. Departments expand and collapse inline instead of
	 * replacing the list, and contacts toggle through the controller with the search flag set to
	 * true; selectDeptElement is not touched here.
	 */
	private AdapterView.OnItemClickListener searchViewItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			final DeptElement element = searchList.get(position);
			if (app.isNoSession(element.getHideType())) {// 策略禁止会话的联系人
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						ContactSelectActivity.this);
				dialog.setTitle(getResources().getString(R.string.hint));
				dialog.setMessage(element.getTitle()
						+ getResources().getString(R.string.setting_msg_mask));
				dialog.setCancelable(false);
				dialog.setPositiveButton(
						getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				dialog.show();
				return;
			}
			if (element.getElementType() == DeptElement.DEPT_TYPE) {
				// A second tap on an open department removes all of its descendant rows
				// recursively.
				if (element.isFold()) {
					removeSearchChildDept(element);
					searchAdapter.notifyDataSetChanged();
				} else {
					ArrayList<DeptElement> elements = element.getChildElement();
					if (elements != null && elements.size() > 0) {
						ContactSortUtils.sortContact(elements);
						// Children are inserted directly after the tapped row, so they appear
						// nested under it.
						int i = position + 1;
						searchList.addAll(i, elements);
					}
					element.setFold(true);
					searchAdapter.notifyDataSetChanged();
				}
			} else if (element.getElementType() == DeptElement.CONTACT_TYPE) {
				if (element.isChecked()) {
					controller.removeAllChildElement(element, true);// 移除所有已选联系人
					element.setChecked(false);
					// Unchecking a contact also unchecks any checked chain of ancestors, because
					// they are no longer fully selected.
					refreshSearchRootElement(element);
				} else {
					controller.selectAllChildElement(element, true);
					element.setChecked(true);
				}
				bindSelectedView(true);
				searchAdapter.notifyDataSetChanged();
			}
		}
	};

	private void removeChildDept(DeptElement parend) {
		parend.setFold(false);
		unfoldNode.remove(parend);
		ArrayList<DeptElement> elements = parend.getChildElement();
		if (elements != null) {
			contactList.removeAll(elements);
			for (DeptElement item : elements)
				removeChildDept(item);
		}
	}

	/**
	 * Depth-first collapse: clears the fold flag and removes every descendant row from searchList,
	 * whatever its depth.
	 */
	private void removeSearchChildDept(DeptElement parend) {
		parend.setFold(false);
		ArrayList<DeptElement> elements = parend.getChildElement();
		if (elements != null) {
			searchList.removeAll(elements);
			for (DeptElement item : elements)
				removeSearchChildDept(item);
		}
	}

	/**
	 * Recurses before unchecking, so the highest checked ancestor is handled first. The walk stops
	 * at the first parent that is already unchecked.
	 */
	private void refreshSearchRootElement(DeptElement element) {
		DeptElement parentElement = element.getParentElement();
		if (parentElement != null && parentElement.isChecked()) {
			refreshSearchRootElement(parentElement);
			parentElement.setChecked(false);
		}
	}

	/**
	 * Walks upward while every child of the parent is in selectDeptElement, replacing those
	 * children with the parent. Example: parent P with children A and B, A already selected;
	 * checking B adds it, containsAll succeeds, and the set becomes {P}. The walk then repeats for
	 * P's own parent.
	 */
	private void refreshRootElement(DeptElement element) {
		DeptElement parentElement = element.getParentElement();
		if (parentElement != null) {
			ArrayList<DeptElement> childDeptElements = parentElement
					.getChildElement();
			if (selectDeptElement.containsAll(childDeptElements)) {
				parentElement.setChecked(true);
				selectDeptElement.removeAll(childDeptElements);
				selectDeptElement.add(parentElement);
				refreshRootElement(parentElement);
			}
		}
	}

	/**
	 * Keeps selectDeptElement condensed. Checking drops any checked descendants, since the element
	 * now stands for them. Unchecking splits a checked parent into its other children and repeats
	 * up the tree. Example: P is checked and holds children A, B and C; unchecking A removes P and
	 * adds B and C.
	 */
	private void refreshSelected(DeptElement element, boolean isChecked) {
		if (isChecked) {
			ArrayList<DeptElement> childDeptElements = element.getChildElement();
			if (childDeptElements != null) {
				for (DeptElement child : childDeptElements) {
					if (child.isChecked()) {
						selectDeptElement.remove(child);
						refreshSelected(child, isChecked);
					}
				}
			}
		} else {
			DeptElement parentElement = element.getParentElement();
			if (parentElement != null && parentElement.isChecked()) {
				selectDeptElement.remove(parentElement);
				parentElement.setChecked(false);
				ArrayList<DeptElement> childDeptElements = parentElement.getChildElement();
				if (childDeptElements != null) {
					for (DeptElement child : childDeptElements) {
						if (!child.equals(element))
							selectDeptElement.add(child);
					}
				}
				refreshSelected(parentElement, isChecked);
			}
		}
	}

	/**
	 * Rebuilds the selected strip from the controller's id-to-name map. For each id the avatar
	 * comes from imageCache, then from nowImageCache (moving it across), and otherwise is loaded
	 * or generated without being cached. The OK label count is updated even when the strip is
	 * skipped for broadcasts.
	 */
	private void bindSelectedView(boolean isScroll) {
		selected_view.removeAllViews();
		HashMap<Integer, String> selectContacts = controller.getSelectContacts();
		if (origin != ORIGIN_BROADCAST) {
			Iterator<Map.Entry<Integer, String>> iterator = selectContacts
					.entrySet().iterator();
			while (iterator.hasNext()) {
				View view = inflater.inflate(R.layout.im_contact_select_item,
						null);
				ImageView album = (ImageView) view
						.findViewById(R.id.iv_user_icon);
				TextView textView = (TextView) view
						.findViewById(R.id.tv_user_name);
				Map.Entry<Integer, String> item = iterator.next();
				if (imageCache.containsKey(item.getKey())) {
					Bitmap albumBitmap = imageCache.get(item.getKey());
					if (albumBitmap != null) {
						album.setImageBitmap(albumBitmap);
					}
				} else if (nowImageCache.containsKey(item.getKey())) {
					Bitmap albumBitmap = nowImageCache.get(item.getKey());
					if (albumBitmap != null) {
						imageCache.put(item.getKey(), albumBitmap);
						nowImageCache.remove(item.getKey());
						album.setImageBitmap(albumBitmap);
					}
				} else {
					Bitmap albumBitmap = FileHelper.readUserAlbum(item.getKey(),
							90, 120, 1);
					if (albumBitmap != null) {
						albumBitmap = BitmapUtil.getRoundedCornerBitmap(BitmapUtil
								.cropBitmap(albumBitmap));
						album.setImageBitmap(albumBitmap);
					} else {
						int residId = ImageUtil.getRandomResid(item.getKey());
						Bitmap bitmap = BitmapFactory.decodeResource(
								getResources(), residId);
						Bitmap roundCornerBitmap = ImageUtil.getDefaultAlbum(
								ContactSelectActivity.this, bitmap,
								item.getKey(), 12, R.color.white);
						album.setImageBitmap(roundCornerBitmap);
					}
				}
				textView.setText(item.getValue());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				view.setLayoutParams(params);
				// Tapping a chip removes that id from the selection through MemberRemoveListener.
				view.setOnClickListener(new MemberRemoveListener(item.getKey()));
				selected_view.addView(view);
			}

			// The scroll is posted because the chips just added have not been laid out yet, so
			// scrolling right away would not reach the new end.
			if (isScroll) {
				scrollview.post(new Runnable() {
					@Override
					public void run() {
						scrollview.fullScroll(View.FOCUS_RIGHT);
					}
				});
			}
		}
		buttonOK.setText(String.format(getResources().getString(R.string.ok_lable), "("+ selectContacts.size()+ ")"));
	}

	@Override
	public Object getUiScreen() {
		return this;
	}

	/**
	 * Keyword search results replace the main list. The breadcrumb is hidden because the results
	 * do not belong to one level of the tree.
	 */
	@Override
	public void onQueryResult(ArrayList<DeptElement> result) {
		if (contactList == null)
			return;
		contactList.clear();
		contactList.addAll(result);
		cleanBtn.setVisibility(View.VISIBLE);
		searchProgress.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
		controller.checkStatus(contactList);
		navigation_layout.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// setText("") also triggers the watcher's empty-text reset. After that the root list is
		// rebuilt here explicitly.
		if (v.getId() == R.id.iv_clear_input) {
			cleanBtn.setVisibility(View.GONE);
			searchText.setText("");
			contactList.clear();
			contactList.addAll(controller.getInitializeList());
			AddFreqContactc();
			adapter.notifyDataSetChanged();
			navigation_layout.setVisibility(View.VISIBLE);
			controller.checkStatus(contactList);
		} else if (v.getId() == R.id.filter_button) {
			// The mask is dismissed only when no search text is present before switching to the
			// filter page.
			if (TextUtils.isEmpty(searchText.getText())) {
				hiddenSearchMask();
			}
			viewPager.setCurrentItem(1);
			back2ContactBtn.setVisibility(View.VISIBLE);
			titletv.setText(getResources().getString(R.string.high_search));
		} else {
			// Any other click routed here, such as the OK button, passes the selection to the
			// controller.
			controller.submitSelected();
		}
	}

	public void expand_Click(View view) {
		expandOrFlod();
	}

	/**
	 * 展开或折叠高级搜索界面
	 */
	private void expandOrFlod() {
		// Folding scrolls the criteria out of view: the result area is resized to fill the content
		// below the expand bar, and the scroll is capped at the space above it. Example:
		// searchLayout 600, expan 80 and searchView 1000 give scrollHeight 520 and maxHeight 920,
		// so the view scrolls to 520. The view sizes must already be measured.
		if (!isFold) {
			int maxHeight = searchView.getMeasuredHeight()
					- expanLayout.getMeasuredHeight();
			int scrollHeight = searchLayout.getMeasuredHeight()
					- expanLayout.getMeasuredHeight();
			ViewGroup.LayoutParams layoutParams = resultLayout.getLayoutParams();
			layoutParams.height = contentlayout.getMeasuredHeight()
					- expanLayout.getMeasuredHeight();
			resultLayout.setLayoutParams(layoutParams);

			if (scrollHeight < maxHeight) {
				contentlayout.smoothScrollTo(0, scrollHeight);
			} else {
				contentlayout.smoothScrollTo(0, maxHeight);
			}
			isFold = true;
			ivExpan.setImageResource(R.drawable.im_contact_select_fold);
		} else {
			// Unfolding shrinks the result area back to what remains under the criteria and
			// scrolls to the top.
			ViewGroup.LayoutParams layoutParams = resultLayout.getLayoutParams();
			layoutParams.height = contentlayout.getMeasuredHeight()
					- searchLayout.getMeasuredHeight()
					+ expanLayout.getMeasuredHeight();
			resultLayout.setLayoutParams(layoutParams);
			contentlayout.smoothScrollTo(0, 0);
			isFold = false;
			ivExpan.setImageResource(R.drawable.im_contact_select_expan);
		}
	}

	/**
	 * 移除选择成员item
	 */
	class MemberRemoveListener implements View.OnClickListener {
		/**
		 * Contact id used as the key in the controller's selection map.
		 */
		private int key;

		public MemberRemoveListener(int key) {
			this.key = key;
		}

		@Override
		public void onClick(View v) {
			// Removes only the map entry. The list adapter, the strip (without scrolling) and the
			// check status are then redrawn from the map.
			controller.getSelectContacts().remove(key);
			adapter.notifyDataSetChanged();
			bindSelectedView(false);
			controller.checkStatus(contactList);
		}
	}

	@Override
	public void onListViewTouch() {
		hiddenSearchMask();
	}

	/**
	 * Returns the chosen chat to the caller as RESULT_OK with subject, chat type and id, then
	 * closes.
	 */
	@Override
	public void startChat(int chattype, String groupid, String subject) {
		Intent intent = new Intent();
		intent.putExtra("subject", subject);
		intent.putExtra("chattype", chattype);
		intent.putExtra("chatid", groupid);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Returns the controller's JSON of the selection as the "data" extra and closes.
	 */
	@Override
	public void submitResult(String jsonData) {
		Intent intent = new Intent();
		intent.putExtra("data", jsonData);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Dialog 1 picks ranks and dialog 2 picks work types. Ticks write straight into the shared
	 * flag arrays. OK joins the ticked names with commas, writes them to the label and reruns the
	 * filter search. Example: flags [true, false, true] over names [A, B, C] build ",A,C", shown
	 * as "A,C".
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder;
		switch (id) {
		case 1:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.setting_level));
			builder.setMultiChoiceItems(rankNameArray, rankSelectFlag,
					new DialogInterface.OnMultiChoiceClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which,
								boolean isChecked) {
							rankSelectFlag[which] = isChecked;
						}
					});
			builder.setPositiveButton(
					getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String results = "";
							for (int i = 0; i < rankSelectFlag.length; i++) {
								if (rankSelectFlag[i])
									results += "," + rankNameArray[i];
							}
							// Drops the leading comma; with nothing ticked the label is set to an
							// empty string.
							if (results.length() > 1)
								tvRank.setText(results.substring(1));
							else
								tvRank.setText(results);
							search_click();
						}
					});
			dialog = builder.create();
			break;
		case 2:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.setting_event));
			builder.setMultiChoiceItems(workNameArray, workSelectFlag,
					new DialogInterface.OnMultiChoiceClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which,
								boolean isChecked) {
							workSelectFlag[which] = isChecked;
						}
					});
			builder.setPositiveButton(
					getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String results = "";
							for (int i = 0; i < workSelectFlag.length; i++) {
								if (workSelectFlag[i])
									results += "," + workNameArray[i];
							}
							if (results.length() > 1)
								tvWork.setText(results.substring(1));
							else
								tvWork.setText(results);
							search_click();
						}
					});
			dialog = builder.create();
			break;
		}
		return dialog;
	}

	public void select_rank(View view) {
		showDialog(1);
	}

	public void select_work(View view) {
		showDialog(2);
	}

	/**
	 * 选择地区
	 * 
	 * @param view
	 */
	public void select_region(View view) {
		// Clearing selectRegion puts onActivityResult in append mode for this pick.
		selectRegion = null;
		Intent intent = new Intent(this, RegionSelectActivity.class);
		startActivityForResult(intent, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == RESULT_OK) {
			RegionResult pickedRegion = (RegionResult) intent
					.getSerializableExtra("region");
			View view;
			if (selectRegion != null) {
				view = regionLayout.findViewWithTag(selectRegion);
				// Inserting at the old index pushes the old region one place right, and remove()
				// then deletes it. Example: editing R1 in [R0, R1] gives [R0, P, R1], then [R0,
				// P].
				int index = regions.indexOf(selectRegion);
				regions.add(index, pickedRegion);
				regions.remove(selectRegion);
			} else {
				LayoutInflater inflater = getLayoutInflater();
				view = inflater.inflate(R.layout.im_region_select_label, null);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.destination_30));
				params.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.destination_5));
				view.setLayoutParams(params);
				// Tapping a label reopens the picker with that label's region and marks it as the
				// one to replace.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								ContactSelectActivity.this,
								RegionSelectActivity.class);
						RegionResult region = (RegionResult) v.getTag();
						selectRegion = region;
						intent.putExtra("region", region);
						startActivityForResult(intent, 0);
					}
				});
				ImageView ivDelete = (ImageView) view
						.findViewById(R.id.iv_delete);
				// The delete icon's tag is the label view, and the label view's tag is the region,
				// so one tap can remove both the list entry and the view.
				ivDelete.setTag(view);
				ivDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						View parantView = (View) v.getTag();
						RegionResult region = (RegionResult) parantView.getTag();
						regions.remove(region);
						regionLayout.removeView(parantView);
					}
				});
				regionLayout.addView(view);
				regions.add(pickedRegion);
			}
			view.setTag(pickedRegion);
			TextView tvLable = (TextView) view.findViewById(R.id.tv_region);
			tvLable.setText(pickedRegion.getResult());
			search_click();
		}
	}

	/**
	 * 高级搜索
	 */
	private void search_click() {
		// Each criterion becomes a comma-prefixed id list. Example: ranks at indexes 0 and 2 with
		// ids 5 and 9 give ",5,9". The leading comma is passed on as is.
		String rankid = "";
		for (int i = 0; i < rankSelectFlag.length; i++) {
			if (rankSelectFlag[i])
				rankid += "," + ranks.get(i).getRankid();
		}
		String workid = "";
		for (int i = 0; i < workSelectFlag.length; i++) {
			if (workSelectFlag[i])
				workid += "," + works.get(i).getWorkid();
		}
		String regionid = "";
		for (int i = 0; i < regions.size(); i++) {
			RegionResult region = regions.get(i);
			// A region adds its cities if any are chosen, otherwise its state, otherwise its
			// country. A zero id counts as not chosen.
			if (region.getSelectCity() != null
					&& region.getSelectCity().size() > 0) {
				for (Integer id : region.getSelectCity()) {
					regionid += "," + String.valueOf(id);
				}
			} else if (region.getSelectState() != 0) {
				regionid += "," + region.getSelectState();
			} else if (region.getSelectCountry() != 0) {
				regionid += "," + region.getSelectCountry();
			}
		}
		// When no criterion is set, a toast asks for one and no search runs.
		if (TextUtils.isEmpty(rankid) && TextUtils.isEmpty(workid)
				&& TextUtils.isEmpty(regionid))
			Toast.makeText(this, "请选择筛选条件", Toast.LENGTH_SHORT).show();
		else
			controller.searchUser(rankid, workid, regionid);
	}

	@Override
	public void onSearchResult(ArrayList<DeptElement> result) {
		// Results replace the search list. An empty result shows a toast and leaves the list
		// empty.
		searchList.clear();
		if (result.size() == 0) {
			Toast.makeText(this, getResources().getString(R.string.search_contacts_result_null), Toast.LENGTH_SHORT).show();
		} else {
			searchList.addAll(result);
		}
		searchAdapter.notifyDataSetChanged();
	}

	/**
	 * Shared checkbox path for the main list; the controller also reaches it through
	 * setContactSelected. It hides the keyboard, sets the flag, updates selectDeptElement and the
	 * controller map, then redraws the strip, the list and the check status.
	 */
	private ContactSelectAdapter.CheckBoxClickListener contactCheckBoxClick = new ContactSelectAdapter.CheckBoxClickListener() {
		@Override
		public void onCheckBoxClick(final DeptElement element,
				boolean isSeleced) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
			element.setChecked(isSeleced);
			refreshSelected(element, isSeleced);
			// Single-choice mode clears earlier selections before this element's children are
			// added to the controller map.
			if(isOne == 1){
				controller.removeAllSelected();
			}
			if (isSeleced) {
				controller.selectAllChildElement(element, false);
				selectDeptElement.add(element);
				refreshRootElement(element);
			} else {
				selectDeptElement.remove(element);
				controller.removeAllChildElement(element, false);// 移除所有已选联系人
			}
			bindSelectedView(true);
			adapter.notifyDataSetChanged();
			controller.checkStatus(contactList);
		}

		@Override
		public void onCheckBoxClick(final ArrayList<DeptElement> deptList,
				boolean isSeleced) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
			// Same bookkeeping applied to each element in turn, without the single-choice
			// clearing.
			for (DeptElement element : deptList) {
				element.setChecked(isSeleced);
				refreshSelected(element, isSeleced);
				if (isSeleced) {
					controller.selectAllChildElement(element, false);
					selectDeptElement.add(element);
					refreshRootElement(element);
				} else {
					selectDeptElement.remove(element);
					controller.removeAllChildElement(element, false);// 移除所有已选联系人
				}
			}
			bindSelectedView(true);
			adapter.notifyDataSetChanged();
			controller.checkStatus(contactList);
		}

	};

	/**
	 * Checkbox path for search results. It changes only the controller map and the checked flags
	 * of the element and its ancestors.
	 */
	private ContactSelectAdapter.CheckBoxClickListener searchCheckBoxClick = new ContactSelectAdapter.CheckBoxClickListener() {

		@Override
		public void onCheckBoxClick(DeptElement element, boolean isSeleced) {
			element.setChecked(isSeleced);
			if (isSeleced) {
				controller.selectAllChildElement(element, true);
			} else {
				controller.removeAllChildElement(element, true);// 移除所有已选联系人
				refreshSearchRootElement(element);
			}
			bindSelectedView(true);
			searchAdapter.notifyDataSetChanged();
		}

		@Override
		public void onCheckBoxClick(ArrayList<DeptElement> deptList,
				boolean isSeleced) {
		}
	};

	@Override
	protected String getTAG() {
		return TAG;
	}

	/**
	 * Entry points for the controller, which reuse the checkbox listeners so programmatic
	 * selection follows the same bookkeeping as taps.
	 */
	@Override
	public void setContactSelected(DeptElement deptElement, boolean isSeleced) {
		contactCheckBoxClick.onCheckBoxClick(deptElement, isSeleced);
	}

	@Override
	public void setContactSelected(ArrayList<DeptElement> deptList,
								   boolean isSeleced) {
		contactCheckBoxClick.onCheckBoxClick(deptList, isSeleced);
	}

	@Override
	public void setSearchContactSelected(DeptElement element,
			boolean isSeleced) {
		searchCheckBoxClick.onCheckBoxClick(element, isSeleced);
	}

	/**
	 * 隐藏搜索蒙版
	 */
	private void hiddenSearchMask() {
		// Focus is requested and then cleared so the field loses focus before the keyboard is
		// hidden. The mask is hidden whether or not the focus request succeeds.
		if (searchText != null) {
			if (searchText.requestFocus()) {
				searchText.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
			}
			ivSearchMask.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示搜索蒙版
	 */
	private void showSearchMask() {
		// The mask fades in only when the field can take focus, the mask is currently gone and the
		// field is empty.
		if (searchText.requestFocus()) {
			if(ivSearchMask.getVisibility() == View.GONE && TextUtils.isEmpty(searchText.getText())) {
				ivSearchMask.setVisibility(View.VISIBLE);
				Animation mAnimation = AnimationUtils.loadAnimation(this,
						R.anim.search_mask_alpha);
				ivSearchMask.startAnimation(mAnimation);
			}
		}
	}

	/**
	 * 导航栏适配器
	 */
	class NaviAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;

		public NaviAdapter(Context context) {
			this.context = context;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return naviItems.size();
		}

		@Override
		public Object getItem(int position) {
			return naviItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.im_dept_navinode, null);
			TextView text = (TextView) view.findViewById(R.id.ItemTitle);
			text.setText((String) naviItems.get(position).get("ItemName"));
			// The root gets a "next" background only when deeper levels follow. Middle entries get
			// son_next, and the last non-root entry gets son_normal. A lone root keeps the
			// layout's own look.
			if (position == 0 && naviItems.size() > 1) {
				text.setBackgroundResource(R.drawable.root_next);
			} else if (position < naviItems.size() - 1) {
				text.setTextColor(context.getResources().getColor(R.color.black));
				text.setBackgroundResource(R.drawable.son_next);
			} else if (position == naviItems.size() - 1 && position > 0) {
				text.setTextColor(context.getResources().getColor(R.color.black));
				text.setBackgroundResource(R.drawable.son_normal);
			}
			return view;
		}
	}

	/**
	 * Titles starting with certain fixed prefixes are shortened. The four shortcut rows with ids
	 * -1 to -4 at level 0 are then appended in the current language. Callers clear and refill
	 * contactList first, because a second call on the same list would append the shortcuts again.
	 */
	public void AddFreqContactc() {
		for (int i = 0; i < contactList.size(); i++) {
			if (contactList.get(i).getTitle().startsWith("大连万达集团")) {
				contactList.get(i).setTitle("集团");
			} else if (contactList.get(i).getTitle().startsWith("大连万达商业地产")) {
				contactList.get(i).setTitle("商业地产");
			} else if (contactList.get(i).getTitle().startsWith("北京万达文化产业集团")) {
				contactList.get(i).setTitle("文化集团");
			}
		}
		if (app.GetCurrnetLang() == 0) {
			contactList.add(new DeptElement(-1, "常用联系人", 0, 0, null));
			contactList.add(new DeptElement(-2, "常用部门", 0, 0, null));
			contactList.add(new DeptElement(-3, "常用讨论组", 0, 0, null));
			contactList.add(new DeptElement(-4, "固定群", 0, 0, null));
		} else {
			contactList.add(new DeptElement(-1, "Frequent contact", 0, 0, null));
			contactList.add(new DeptElement(-2, "Frequent contact Dept.", 0, 0, null));
			contactList.add(new DeptElement(-3, "My groups", 0, 0, null));
			contactList.add(new DeptElement(-4, "Fixed groups", 0, 0, null));
		}
		for (DeptElement element : contactList) {
			element.setShowUserDept(false);
		}
	}

	/**
	 * 点击导航项返回对应层级
	 * 
	 * @param positin
	 */
	void onNaviItemClick(int positin) {
		// Root: every entry but the first is dropped, and the initial list plus the shortcut rows
		// are reloaded.
		if (positin == 0) {
			for (int i = naviItems.size() - 1; i > 0; i--)

				naviItems.remove(i);
			naviItemAdapter.notifyDataSetChanged();
			contactList.clear();

			contactList.addAll(controller.getInitializeList());
			AddFreqContactc();
			adapter.notifyDataSetChanged();
			controller.checkStatus(contactList);
			return;
		}
		// Tapping the current level does nothing. Otherwise the deeper entries are trimmed and the
		// tapped level is reloaded. Example: with four entries, tapping 1 removes entries 3 and 2
		// and then opens entry 1's ItemID.
		int total = naviItems.size();
		if (positin == total - 1)
			return;
		for (int i = total - 1; i > positin; i--)
			naviItems.remove(i);

		int deptid = (Integer) naviItems.get(positin).get("ItemID");
		openByParentid(deptid, positin);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves up one breadcrumb level; with three entries it opens entry 1. At the root,
		// back is handed to BaseActivity.back().
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (naviItems != null && naviItems.size() > 1) {
				onNaviItemClick(naviItems.size() - 2);
				return true;
			} else {
				super.back();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 点击部门进入进入下一级
	 * 
	 * @param parentid
	 *            部门id
	 * @param index
	 *            当前部门
	 */
	private void openByParentid(int parentid, int index) {
		// Rebuilds a level from its breadcrumb entry alone. A positive id gets a placeholder
		// parent element with level index - 1 whose children load at level index. The shortcut ids
		// load only at index 1, directly under the root; any other combination leaves the list
		// empty.
		ArrayList<DeptElement> elements = null;

		if (parentid > 0) {
			DeptElement element = new DeptElement(parentid,
					(String) naviItems.get(index).get("ItemName"),
					0, index - 1, null);
			elements = controller.getDeptElement(parentid, index, element);
			element.setChildElements(elements);
		} else if (parentid == -1) {
			if (index == 1) {
				elements = controller.getFavoriteContact(userid);
			}
		} else if (parentid == -2) {
			if (index == 1) {
				elements = controller.getFavoriteDept(userid);
			}
		} else if (parentid == -3) {
			if (index == 1) {
				elements = controller.getFreqGroup(userid);
			}
		} else if (parentid == -4) {
			if (index == 1) {
				elements = controller.getFixGroup(userid);
				if (elements != null && elements.size() > 0) {
					ContactSortUtils.sortContact(elements);
				}
			}
		}

		contactList.clear();
		if (elements != null && elements.size() > 0) {
			ContactSortUtils.sortContact(elements);
			contactList.addAll(elements);
		}
		naviItemAdapter.notifyDataSetChanged();
		adapter.notifyDataSetChanged();
		// Jumps back to the first row, since the list now shows a different level.
		listView.setSelection(0);
		controller.checkStatus(contactList);
	}

	/**
	 * Called back with whether the level has selectable elements and whether all of them are
	 * checked; the button is hidden when there are none.
	 */
	@Override
	public void setCheckAllButton(boolean hasElement, boolean isAllCheck) {
		if (hasElement) {
			isAllchose = isAllCheck;
			if (isAllCheck)
				checkButton.setImageResource(R.drawable.contant_remove_all);
			else
				checkButton.setImageResource(R.drawable.contant_add_all);
			checkButton.setVisibility(View.VISIBLE);
		} else
			checkButton.setVisibility(View.GONE);
	}

	/**
	 * Recycles every cached bitmap not already recycled and then empties the map, so no view
	 * should still be showing them after this call.
	 */
	private void cleanImageCache() {
		Iterator<Bitmap> iterator = imageCache.values().iterator();
		while (iterator.hasNext()) {
			Bitmap bitmap = iterator.next();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		System.gc();
		imageCache.clear();
	}

	private void cleanNowImageCache() {
		Iterator<Bitmap> iterator = nowImageCache.values().iterator();
		while (iterator.hasNext()) {
			Bitmap bitmap = iterator.next();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		System.gc();
		nowImageCache.clear();
	}

	/**
	 * 联系人相册变化回调
	 */
	private Handler albumUpdateHandler = new Handler() {
		// Runs when the album observer fires. It rebuilds nowImageCache for the contacts in the
		// current list, here rounding album images with toRoundCorner before cropping, then
		// redraws the strip without scrolling.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			adapter.notifyDataSetChanged();
			cleanNowImageCache();
			for (DeptElement dept : contactList) {
				if (dept.getElementType() == DeptElement.CONTACT_TYPE) {
					Bitmap albumBitmap = FileHelper.readUserAlbum(
							dept.getId(), 90, 120, 1);
					if (albumBitmap != null) {
						Bitmap cropedBitmap = BitmapUtil
								.cropBitmap(ImageUtil.toRoundCorner(albumBitmap,10.0F));
						Bitmap roundCornerBitmap = BitmapUtil
								.getRoundedCornerBitmap(cropedBitmap);
						nowImageCache.put(dept.getId(), roundCornerBitmap);
					} else {
						int residId = ImageUtil.getRandomResid(dept.getId());
						Bitmap bitmap = BitmapFactory.decodeResource(
								getResources(), residId);
						Bitmap roundCornerBitmap = ImageUtil.getDefaultAlbum(
								ContactSelectActivity.this, bitmap,
								dept.getId(), 12, R.color.white);
						nowImageCache.put(dept.getId(), roundCornerBitmap);
					}
				}
			}
			bindSelectedView(false);
		}
	};
}
