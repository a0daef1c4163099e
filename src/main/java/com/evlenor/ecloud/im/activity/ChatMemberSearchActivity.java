/*
 * Shows a chat's members in a grid, with a search mode that shows matching members in a list
 * instead. The activity is the ChatMemberSearchScreen handed to IMChatMemberController: the
 * controller is given the progress bar, the search flag and the keyword on each load, and gets the
 * backing lists through getListData and getSearchListData. onCreate reads the chat id, type, count
 * and flags from saved state or the intent, builds the views, starts the first load, then opens in
 * grid or search mode depending on allmember. Grid item types 1 to 5 are action cells, and any
 * other item opens that member's contact details. Repaints are triggered by a content observer on
 * avatar changes and by a bus event throttled to one per second.
 */
package com.evlenor.ecloud.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.component.ChatListView;
import com.evlenor.ecloud.controller.IMChatMemberController;
import com.evlenor.ecloud.im.activity.adapter.ChatMemberListAdapter;
import com.evlenor.ecloud.im.activity.adapter.ChatMemberSearchListAdapter;
import com.evlenor.ecloud.im.data.Contact;
import com.evlenor.ecloud.model.ChatMemberModel;
import com.evlenor.ecloud.service.AlbumContentObserver;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.ui.ChatMemberSearchScreen;
import com.evlenor.ecloud.utils.GetNameHelper;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.bus.Bus;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class ChatMemberSearchActivity extends BaseActivity implements ChatMemberSearchScreen {
	public static final String TAG = "ChatMemberSearchActivity";
	private static final int UPDATE_GROUP_SUBJECT = 1;
	/**
	 * Request codes for the add-member screen and the contact-detail screen, passed to
	 * startActivityForResult.
	 */
	private static final int ADD_GROUP_MEMBER = 2;
	private static final int USER_IFON = 3;
	private View im_header;//标题栏父控件
	private ProgressBar chat_info_more_Progress;//加载更多界面控件

	private GridView member_GridView;//成员列表
	private ChatListView lv_member;//搜索结果列表
	private ChatMemberListAdapter chatMemberListAdapter;//成员Adapter
	private ChatMemberSearchListAdapter chatMemberSearchListAdapter;//成员搜索结果adapter

	private boolean isTop = false;
	private boolean isAdded = false;
	/**
	 * True while the grid is in delete mode; it is pushed to the adapter and passed to every
	 * reload so the controller builds the matching list.
	 */
	private boolean isDeleteStatus = false;

	/**
	 * The same list objects are returned by getListData and getSearchListData and are also held by
	 * the two adapters, so in-place changes show after notifyDataSetChanged.
	 */
	private List<ChatMemberModel> listData = new ArrayList<>();
    private List<ChatMemberModel> searchListData = new ArrayList<>();
	
	/**
	 * Whether the grid shows the full member list; set by taps on type 4 and 5 cells and passed on
	 * later reloads so delete-mode toggles keep the current expansion.
	 */
	private boolean isAll = false;

	private IMChatMemberController controller;
	private String chatid = "";
	private String subject = "";
	private int chattype;
	private boolean inSearch = false;
	private LinearLayout search_layout;
	private LinearLayout ll_member_layout;
	private LinearLayout search_edit_layout;
	private EditText et_search_input;
	private TextView tv_search_no_data;
	private TextView tv_search_cancel;
	private ImageView iv_search_clear;

	/**
	 * Entry that removeMember() takes out of listData; List.remove matches it with equals.
	 */
	private ChatMemberModel removeMember;

	private GetNameHelper getNameHelper;
	/**
	 * When true the screen opens on the grid with search collapsed; when false it opens in search
	 * mode and the cancel button closes the whole screen.
	 */
	private boolean allmember = false;
	private int membersize = 0;

	private long last_refresh_time = 0;

	private AlbumContentObserver albumDownListener;
	/**
	 * Created during activity construction, so it runs on the main thread; each message from the
	 * album observer repaints the grid so updated avatars appear.
	 */
	private Handler albumUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			chatMemberListAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_chat_member);
		// Saved state wins over the intent after recreation; the keys match those written in
		// onSaveInstanceState.
		if(savedInstanceState != null){
			chatid = savedInstanceState.getString("chatid");
			chattype = savedInstanceState.getInt("chattype");
			membersize = savedInstanceState.getInt("membersize");
			allmember = savedInstanceState.getBoolean("allmember");
			subject = savedInstanceState.getString("subject");
		}else{
			final Intent intent = getIntent();
			chatid = intent.getStringExtra("chatid");
			subject = intent.getStringExtra("subject");
			allmember = intent.getBooleanExtra("allmember", false);
			// Missing extras fall back to chat type 0, member count 0 and allmember false.
			chattype = intent.getIntExtra("chattype",0);
			membersize = intent.getIntExtra("membersize", 0);
		}
		getNameHelper = new GetNameHelper();
		controller = new IMChatMemberController(this, this);
		controller.initialize(userid, usercode, this.chatid, chattype);
		initTitleView();
		initGridView();
		initSearchView();
		// Runs after the init methods because it needs chat_info_more_Progress; the first load is
		// not a search and has an empty keyword.
		controller.loadMember(false,chat_info_more_Progress,false,"");
		showDataView();
		if(allmember){
			hideSearchView();
		}else {
			inSearch = true;
			showSearchView();
		}
		//更新群组成员头像
		albumDownListener = new AlbumContentObserver(albumUpdateHandler);
		// Watches the album URI and its descendants; the observer is unregistered in onDestroy.
		getContentResolver().registerContentObserver(Contact.Contacts.CONTENT_URI_ALBUM,
				true, albumDownListener);
		Bus.register(this,"chat_info_data_notify",String.class).observeOn(AndroidSchedulers.mainThread()).subscribe(str->{
			// Drops events that arrive within 1000 ms of the last accepted one, and dropped events
			// are not replayed. For example, events at 0, 400 and 1200 ms refresh at 0 and 1200
			// only.
			if (System.currentTimeMillis()-last_refresh_time>1000){
				last_refresh_time = System.currentTimeMillis();
				updateGridView();
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("chatid", chatid);
		outState.putString("subject", subject);
		outState.putInt("chattype", chattype);
		outState.putInt("membersize", membersize);
		outState.putBoolean("allmember", allmember);
	}

	@Override
	protected void back() {
		finish();
	}

	private void initTitleView() {
		im_header = findViewById(R.id.im_header);
		initHeader();
		hiddenFunctionButton();
		// The member count is appended to the subject for the title only; onSaveInstanceState
		// stores the subject without it.
		setTopTitle(subject+"("+membersize+")");
	}

	private void initGridView() {
		member_GridView = findViewById(R.id.member_item_gv);
		chat_info_more_Progress = findViewById(R.id.chat_info_more_Progress);
		chatMemberListAdapter = new ChatMemberListAdapter(this, listData, 0, chatid);
		member_GridView.setAdapter(chatMemberListAdapter);

		lv_member = findViewById(R.id.lv_member);
		chatMemberSearchListAdapter = new ChatMemberSearchListAdapter(this,searchListData,0,chatid);
        lv_member.setAdapter(chatMemberSearchListAdapter);

        // 点击响应
		member_GridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				ChatMemberModel memberModel = listData.get(position);
				// Type 1 opens contact selection to add members, 2 enters delete mode, 3 leaves
				// delete mode, 4 expands to all members, 5 collapses; other types are members.
				if(memberModel.getItemtype() == 1){
					Intent intent = new Intent( ChatMemberSearchActivity.this,ContactSelectActivity.class);
					intent.putExtra("chattype",chattype);
					intent.putExtra("origin",ContactSelectActivity.ORIGIN_CHAT);
					intent.putExtra("value",chatid);
					startActivityForResult(intent, ADD_GROUP_MEMBER);
				}else if(memberModel.getItemtype() == 2){
					isDeleteStatus = true;
					chatMemberListAdapter.setDeleteStatus(isDeleteStatus);
					// The current isAll value and search text are passed along, so entering delete
					// mode keeps the present expansion and filter.
					controller.reloadGroupMenber(isAll,isDeleteStatus,chat_info_more_Progress,inSearch,et_search_input.getText().toString());
				}else if(memberModel.getItemtype() == 3){
					resetMemberView();
				}else if(memberModel.getItemtype() == 4){
					chat_info_more_Progress.setVisibility(View.VISIBLE);
					// The progress bar is shown before the full-list request, and isAll is only
					// updated after the call returns.
					controller.reloadGroupMenber(true,isDeleteStatus,chat_info_more_Progress,inSearch,et_search_input.getText().toString());
					isAll = true;
				}else if(memberModel.getItemtype() == 5){
					controller.reloadGroupMenber(false,isDeleteStatus,chat_info_more_Progress,inSearch,et_search_input.getText().toString());
					isAll = false;
				}else{
					// In delete mode, taps on member cells do nothing in this listener.
					if(!isDeleteStatus){
						// Members unknown to the organization store are ignored silently, while
						// departed members get a toast. Integer.valueOf throws if the user id is
						// not numeric.
						if (OrganizationDAO.getInstance().getUserShortInfo(memberModel.getUserid()) == null) {
							return;
						}
						if (ChatDAO.getInstance().getQuitPerson(Integer.valueOf(memberModel.getUserid()))) {
							Toast.makeText(ChatMemberSearchActivity.this,"离职人员，无法查看详细信息",Toast.LENGTH_LONG).show();
							return;
						}
						Intent intent = new Intent(ChatMemberSearchActivity.this, ContactViewActivity.class);
						intent.putExtra("userid", Integer.valueOf(memberModel.getUserid()));
						intent.putExtra("from_tag", "from_chat");
						startActivityForResult(intent, USER_IFON);
					}
				}
			}
		});
		lv_member.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Search rows skip the item-type dispatch, so every row is handled as a member.
				ChatMemberModel memberModel = searchListData.get(position);
				if (OrganizationDAO.getInstance().getUserShortInfo(memberModel.getUserid()) == null) {
					return;
				}
				if (ChatDAO.getInstance().getQuitPerson(Integer.valueOf(memberModel.getUserid()))) {
					Toast.makeText(ChatMemberSearchActivity.this,"离职人员，无法查看详细信息",Toast.LENGTH_LONG).show();
					return;
				}
				Intent intent = new Intent(ChatMemberSearchActivity.this, ContactViewActivity.class);
				intent.putExtra("userid", Integer.valueOf(memberModel.getUserid()));
				intent.putExtra("from_tag", "from_chat");
				startActivityForResult(intent, USER_IFON);
			}
		});
	}

	private void initSearchView(){
		ll_member_layout = findViewById(R.id.ll_member_layout);
		tv_search_no_data = findViewById(R.id.tv_search_no_data);
		search_layout = findViewById(R.id.search_layout);
		search_edit_layout = findViewById(R.id.search_edit_layout);
		et_search_input = findViewById(R.id.et_search_input);
		iv_search_clear = findViewById(R.id.iv_clear_input);
		tv_search_cancel = findViewById(R.id.tv_search_cancel) ;
		search_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the search bar toggles between modes; leaving search clears the text and
				// hides the keyboard.
				if(inSearch){
					hideSearchView();
					//清空数据
					et_search_input.setText("");
					inSearch = false;
					hideSoftInputFromWindow();
				}else{
					showSearchView();
					inSearch = true;
				}
			}
		});
		tv_search_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the screen was opened on the full list, cancel returns to the grid and
				// empties the results. Otherwise the screen exists only for searching, so it hides
				// the keyboard and finishes.
				if(allmember) {
					hideSearchView();
					//清空数据
					et_search_input.setText("");
					inSearch = false;
					searchListData.clear();
					chatMemberSearchListAdapter.notifyDataSetChanged();
				}else{
					hideSoftInputFromWindow();
					finish();
				}
			}
		});
		//设置edittext输入改变监听器
		et_search_input.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				if (TextUtils.isEmpty(s)) {
					iv_search_clear.setVisibility(View.GONE);
				} else {
					iv_search_clear.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		//edittext的完成输入监听器
		et_search_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String keyword = et_search_input.getText().toString().trim();
					if (TextUtils.isEmpty(keyword)) {
						Toast.makeText(ChatMemberSearchActivity.this, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
					} else {
						// A keyword that begins with "%" gets a "/" prefix before it is sent, so
						// "%ab" is sent as "/%ab".
						if(keyword.startsWith("%")){
							keyword = "/" + keyword;
						}
						controller.loadMember(false,chat_info_more_Progress,inSearch, keyword);
					}
                    LogHelper.test("keyword=" + keyword);
				}
				// Returning false leaves the editor action to the default handling as well.
				return false;
			}
		});

		iv_search_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing empties the results locally and restores the data view without asking
				// the controller to reload.
				et_search_input.setText("");
				searchListData.clear();
				chatMemberSearchListAdapter.notifyDataSetChanged();
				showDataView();
			}
		});
	}

	/**
	 * 显示输入法键盘
	 */
	private void showInput() {
		et_search_input.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(et_search_input,0);
	}

	/**
	 * 隐藏输入法键盘
	 */
	public void hideSoftInputFromWindow() {
		InputMethodManager immgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		immgr.hideSoftInputFromWindow(et_search_input.getWindowToken(), 0);
	}

	/**
	 * 更改成员面板数据
	 * */
	private void resetMemberView() {
		isDeleteStatus = false;
		chatMemberListAdapter.setDeleteStatus(isDeleteStatus);
		controller.reloadGroupMenber(isAll,isDeleteStatus,chat_info_more_Progress,inSearch,et_search_input.getText().toString());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back to the screen, for example from contact details, always leaves delete mode
		// before repainting and re-checking contacts.
		if(isDeleteStatus){
			resetMemberView();
		}
		chatMemberListAdapter.notifyDataSetChanged();
		controller.checkContant(chattype);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(chatMemberListAdapter != null){
			chatMemberListAdapter.onDestory();
		}
		if(controller != null){
			controller.onDestroy();
		}
		getContentResolver().unregisterContentObserver(albumDownListener);
		Bus.unregister("chat_info_data_notify");
	}

    @Override
	public Object getUiScreen() {
		return this;
	}

	@Override
	public List<ChatMemberModel> getListData() {
		return listData;
	}

    @Override
    public List<ChatMemberModel> getSearchListData() {
        return searchListData;
    }

    @Override
	public ArrayList<ChatMemberModel> getTempData() {
		return null;
	}

	@Override
	public void updateGridView() {
		// Only listData is passed to the name lookup; the callback repaints both adapters once
		// names are resolved.
		getNameHelper.getUserName(getListData(), returnList -> {
			chatMemberListAdapter.notifyDataSetChanged();
			chatMemberSearchListAdapter.notifyDataSetChanged();
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back always finishes the activity, whichever mode is showing.
		case KeyEvent.KEYCODE_BACK:
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void setTitle(String subject) {
		setTopTitle(subject);
	}

	@Override
	public void removeMember() {
		// Trailing padding cells (type 3) are stripped from the end, stopping at index 1 so index
		// 0 is never removed. The title then counts every remaining entry, action cells included,
		// and padding is re-added up to a multiple of 4. For example, 7 members plus 1 padding
		// cell with one member removed gives 7, then 6 after stripping, so the title reads (6) and
		// 2 padding cells bring the list back to 8.
		if(listData.remove(this.removeMember)){
			int count = listData.size()-1;
			for (int i = count; i >0 ; i --) {
				if(listData.get(i).getItemtype() == 3){
					listData.remove(i);
				}else {
					break;
				}
			}
			int size = listData.size(); 
			setTopTitle(getResources().getString(R.string.chat_info_lable)+String.format("(%d)", size));
			//补齐空位，先隐藏再显示列表
			int tail = size%4;
			int all = (4 - tail) % 4;
			// A single padding instance is added as many times as needed.
			ChatMemberModel memberModel = new ChatMemberModel();
			memberModel.setItemtype(3);
			for (int i = 0; i < all; i++) {
				listData.add(memberModel);
			}
			member_GridView.setVisibility(View.GONE);
			chatMemberListAdapter.notifyDataSetChanged();
			member_GridView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Swaps the grid for the result list and raises the keyboard; hideSearchView does not hide the
	 * keyboard or clear the text, so its callers do that.
	 */
	private void showSearchView() {
		search_layout.setVisibility(View.GONE);
		member_GridView.setVisibility(View.GONE);
		lv_member.setVisibility(View.VISIBLE);
		search_edit_layout.setVisibility(View.VISIBLE);
		et_search_input.setVisibility(View.VISIBLE);
		showInput();
	}

	private void hideSearchView() {
		search_layout.setVisibility(View.VISIBLE);
		member_GridView.setVisibility(View.VISIBLE);
		lv_member.setVisibility(View.GONE);
		search_edit_layout.setVisibility(View.GONE);

	}

	@Override
	public void showDataView() {
		tv_search_no_data.setVisibility(View.GONE);
		ll_member_layout.setVisibility(View.VISIBLE);
	}

	@Override
	public void showNoDataView() {
		ll_member_layout.setVisibility(View.GONE);
		tv_search_no_data.setVisibility(View.VISIBLE);
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
