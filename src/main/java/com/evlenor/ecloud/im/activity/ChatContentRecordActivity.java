/*
 * Shows a chat's stored message history in a pull-to-refresh list, with in-place search and image
 * viewing. The chat id, subject and type come from the launching intent. An
 * IMChatContentRecordController loads pages for that chat and reports back through loadComplete,
 * which passes each result to RefreshViewHandler so that the list and views change on the
 * handler's thread. listData is the one list shared by the adapter and the handler, and each page
 * is inserted at its front. Typing in search clears the list, resets the controller's page and
 * reloads. Pulling the list reloads with the current search text.
 */
package com.evlenor.ecloud.im.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.ChatSettingActivity;
import com.evlenor.ecloud.ImageViewActivity;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.component.PullToRefreshListView;
import com.evlenor.ecloud.controller.IMChatContentRecordController;
import com.evlenor.ecloud.im.activity.adapter.ChatContentHistoryAdapter;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.ui.ChatContentScreen;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.ValidUtils;
import com.evlenor.ecloud.utils.bus.Bus;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("all")
public class ChatContentRecordActivity extends BaseActivity implements PullToRefreshListView.OnRefreshListener,
        View.OnClickListener, ChatContentScreen {

    public static final String TAG = "ChatContentRecordActivity";

    private static final int DELETE_CAHT = 0;
    private static final int COPY_CAHT = 1;

    private PullToRefreshListView mChatListView;// 聊天记录列表
    private ProgressDialog progressDialog;

    /**
     * True while the search box is open; handleMessage uses it to decide whether an empty result
     * shows the no-data text.
     */
    private boolean in_search_mode;
    private LinearLayout search_layout;
    private LinearLayout search_edit_layout;
    private ImageView ivSearchMask;
    private TextView tv_nodata;
    private ImageView lvClear;
    private EditText searchEditText;
    private ImageView search_icon;
    private TextView tv_search_cancel;
    /**
     * Chat id, subject and type are read once from the launching intent and drive the controller,
     * the title and the adapter.
     */
    private String chatid;
    private String subject;
    private int chattype;
    private RelativeLayout rl_search;
    private ChatContentHistoryAdapter listAdapter;

    private Drawable chatBg;

    private IMChatContentRecordController controller;

    /**
     * Backing list of the adapter, also held by RefreshViewHandler; Android adapters expect it to
     * change only on the main thread, followed by notifyDataSetChanged.
     */
    private List<ChatContentModel> listData = new ArrayList<ChatContentModel>();
    private RefreshViewHandler refreshViewHandler;

    /**
     * Last search string, reused by onRefresh so that pulling continues within the same search.
     */
    private String searchText = "";

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.im_chat_content);

        Intent intent = getIntent();
        this.chatid = intent.getStringExtra("chatid");
        this.subject = intent.getStringExtra("subject");
        this.chattype = intent.getIntExtra("chattype", 0);

        this.initHeaderView();
        this.initChatListView();

        // The controller is bound to this chat id and needs the base activity's user id and code
        // plus the chat type before any load.
        this.controller = new IMChatContentRecordController(this, this, this.chatid);
        this.controller.initialize(userid, usercode, chattype);
        // The handler is created here on the main thread and given the same listData, adapter and
        // list view before the first load, because loadComplete posts to it.
        this.refreshViewHandler = new RefreshViewHandler();
        refreshViewHandler.setListData(listData);
        refreshViewHandler.setAdapter(this.listAdapter);
        refreshViewHandler.setListView(this.mChatListView);

        // First load with empty search text and mode 0; the search watcher uses mode 1 and
        // pull-to-refresh uses mode 2.
        this.controller.loadChatContent("", 0);
    }

    private void initHeaderView() {
        this.initHeader();
        this.setTopTitle(subject);
        this.hiddenFunctionButton();
    }

    private void initChatListView() {
        mChatListView = (PullToRefreshListView) findViewById(R.id.lvChatContent);
        // The adapter reads the same listData instance the handler fills, and it gets the chat
        // type before any rows are drawn.
        this.listAdapter = new ChatContentHistoryAdapter(this, this.listData, this.mChatListView);
        this.listAdapter.initChattype(chattype);
        // Any string posted on this bus topic only redraws the list, on the main thread; the
        // subscription is removed in onDestroy.
        Bus.register(this, "chat_content_record_data_notify", String.class).observeOn(AndroidSchedulers.mainThread()).subscribe(
                returnStr -> {

                    listAdapter.notifyDataSetChanged();
                });

        mChatListView.setListViewAdapter(listAdapter);
        this.mChatListView.setonRefreshListener(ChatContentRecordActivity.this);
        registerForContextMenu(mChatListView);

        mChatListView.setOnItemClickListener(onChatViewItemClick);

        // The stored background is rewrapped as a BitmapDrawable tied to this activity's
        // resources; if it is missing or is not a bitmap drawable, the cast or call throws and the
        // list keeps its default background.
        try {
            this.chatBg = ChatSettingActivity.getChatBackground();
            BitmapDrawable bd = (BitmapDrawable) chatBg;
            Bitmap bm = bd.getBitmap();
            chatBg = new BitmapDrawable(getResources(), bm);
            mChatListView.setBackgroundDrawable(chatBg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.ivSearchMask = (ImageView) findViewById(R.id.ivSearchMask);
        this.tv_nodata = (TextView) findViewById(R.id.tv_nodata);

        this.search_layout = (LinearLayout) findViewById(R.id.search_layout);
        this.search_edit_layout = (LinearLayout) findViewById(R.id.search_edit_layout);
        this.searchEditText = (EditText) findViewById(R.id.et_search_input);
        this.lvClear = (ImageView) findViewById(R.id.iv_clear_input);
        this.tv_search_cancel = (TextView) findViewById(R.id.tv_search_cancel);
        // Starts in the collapsed search state, which also clears in_search_mode.
        this.hideSearchView();

        this.tv_search_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                hideSearchView();
                hideSoftInputFromWindow();
            }
        });

        this.search_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showSearchView();
            }
        });

        // Returning true consumes every touch on the mask, so the rows beneath it receive none.
        this.ivSearchMask.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hiddenSearchMask();
                return true;
            }
        });

        // Returning false lets the edit text still handle the touch and take focus.
        this.searchEditText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showSearchMask();
                return false;
            }

        });

        this.lvClear.setOnClickListener(this);
        this.searchEditText.addTextChangedListener(new TextWatcher() {
            // Each change reloads from scratch: rows are dropped, the controller's page counter is
            // reset and loading restarts with the new text; e.g. typing "ab" fires twice, first
            // for "a" and then for "ab". The clear icon shows only while there is text.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String searchStr = s.toString();
                if (searchStr != null && !"".equals(searchStr)) {
                    lvClear.setVisibility(View.VISIBLE);
                    ivSearchMask.setVisibility(View.GONE);
                } else {
                    lvClear.setVisibility(View.GONE);
                    showSearchMask();
                }
                listData.clear();
                listAdapter.notifyDataSetChanged();
                controller.resetCurrentPage();
                searchText = searchStr;
                controller.loadChatContent(searchText, 1);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onListViewTouch() {
    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int arg1) {
    }

    @Override
    public void onScroll(AbsListView arg0, int firstVisiableItem, int arg2, int arg3) {
    }

    /**
     * After confirmation, asks the controller to delete all content and empties the list at once;
     * the progress dialog is shown and dismissed within the same click, right after the delete
     * call returns.
     */
    protected void deleteChat() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(this.getResources().getString(R.string.hint));
        builder.setMessage(this.getResources().getString(R.string.delete_all_chat));
        builder.setPositiveButton(this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                progressDialog = ProgressDialog.show(ChatContentRecordActivity.this, null, ChatContentRecordActivity.this.getResources().getString(R.string.deleting_chat), true, false);
                controller.deleteAllChatContent();
                listData.clear();
                listAdapter.notifyDataSetChanged();
                progressDialog.dismiss();
            }
        });

        builder.setNegativeButton(this.getResources().getString(R.string.cancel), null);

        builder.show();

    }

    private AdapterView.OnItemClickListener onChatViewItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            // Positions from the list view run one ahead of listData, so position 1 reads the
            // first record. Only image records (content type 1) with an attachment open
            // ImageViewActivity, as a file source together with the record id.
            position = position - 1;
            ChatContentModel chatContentModel = listData.get(position);

            if (chatContentModel.getContenttype() == 1
                    && !TextUtils.isEmpty(chatContentModel.getAttachment())) {
                Intent _Intent = new Intent(ChatContentRecordActivity.this, ImageViewActivity.class);
                _Intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE, ImageViewActivity.IMAGE_SOURCE_FILE);
                _Intent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE, chatContentModel.getAttachment());
                _Intent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID, chatContentModel.getId());
                startActivity(_Intent);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tears down the controller and drops the bus subscription made in initChatListView.
        this.controller.destroy();
        Bus.unregister(this, "chat_content_record_data_notify");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_clear_input:
                // Setting empty text fires the watcher, which reloads with an empty search.
                searchEditText.setText("");
                searchText = "";
                break;
        }
    }

    @Override
    public Object getUiScreen() {
        return ChatContentRecordActivity.this;
    }

    @Override
    public void loadComplete(int totalPage, int currentPage, ArrayList<ChatContentModel> resultList) {
        LogHelper.test("ChatContentRecordActivity,loadComplete---currentPage=" + currentPage + ",resultList=" + resultList.size());
        Message message = this.refreshViewHandler.obtainMessage();
        message.getData().putInt("totalpage", totalPage);
        message.getData().putInt("currentpage", currentPage);
        message.obj = resultList;
        this.refreshViewHandler.sendMessage(message);
    }

    /**
     * Applies a loaded page on the thread it was created on, the main thread in onCreate. Its
     * list, list view and adapter must be set through the three setters before any message
     * arrives.
     */
    class RefreshViewHandler extends Handler {

        private List<ChatContentModel> listdata;
        private PullToRefreshListView listView;
        private ChatContentHistoryAdapter viewAdapter;

        public void setListData(List<ChatContentModel> list) {
            this.listdata = list;
        }

        public void setListView(PullToRefreshListView view) {
            this.listView = view;
        }

        public void setAdapter(ChatContentHistoryAdapter adapter) {
            this.viewAdapter = adapter;
        }

        @Override
        public void handleMessage(Message msg) {
            int totalpage = msg.getData().getInt("totalpage");
            int currentpage = msg.getData().getInt("currentpage");
            List<ChatContentModel> result = (List<ChatContentModel>) msg.obj;

            // A non-empty page is inserted at index 0, so fetched records go above those already
            // shown; e.g. with 20 rows loaded, a 10-record page becomes rows 0-9 and the old rows
            // move to 10-29.
            if (ValidUtils.isValid(result) && result.size() > 0) {
                LogHelper.test("ChatContentRecordActivity---RefreshViewHandler---result.size()=" + result.size());
                this.listdata.addAll(0, result);
            }

            this.listView.setVisibility(View.GONE);
            this.viewAdapter.notifyDataSetChanged();
            this.listView.setVisibility(View.VISIBLE);
            this.listView.onRefreshComplete();

            // Only in search mode does an empty list switch to the no-data text; outside search
            // the list stays visible even when empty.
            if (in_search_mode) {
                if (listdata.size() > 0) {
                    this.listView.setVisibility(View.VISIBLE);
                    tv_nodata.setVisibility(View.GONE);
                } else {
                    this.listView.setVisibility(View.GONE);
                    tv_nodata.setVisibility(View.VISIBLE);
                }
            } else {
                this.listView.setVisibility(View.VISIBLE);
                tv_nodata.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected String getTAG() {
        return TAG;
    }

    private void hiddenSearchMask() {
    }

    private void showSearchMask() {
    }

    @Override
    protected void back() {
        super.back();
        this.finish();
    }

    @Override
    public void onRefresh() {
        LogHelper.test("ChatContentRecordActivityonRefresh----searchText=" + searchText);
        // Pulling loads with mode 2 under the current search text; the results arrive through
        // loadComplete and are placed at the front of the list.
        this.controller.loadChatContent(searchText, 2);
    }

    private void showSearchView() {
        // Entering search empties the box and raises the keyboard; setting the empty text also
        // triggers the watcher's reload.
        this.in_search_mode = true;

        search_layout.setVisibility(View.GONE);
        search_edit_layout.setVisibility(View.VISIBLE);
        this.searchEditText.setText("");
        this.showInput();
    }

    private void hideSearchView() {
        // Leaving search hides the no-data text so it never shows outside search; the rows already
        // loaded are kept.
        this.in_search_mode = false;

        this.tv_nodata.setVisibility(View.GONE);
        search_edit_layout.setVisibility(View.GONE);
        search_layout.setVisibility(View.VISIBLE);
    }

    /**
     * 自动显示输入法
     */
    private void showInput() {
        // Focus is requested first because showSoftInput acts on the view that is meant to receive
        // input.
        searchEditText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(searchEditText, 0);
    }

    /**
     * 关闭输入法
     */

    public void hideSoftInputFromWindow() {
        // The edit text's window token identifies which window's keyboard to hide.
        InputMethodManager immgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        immgr.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }
}
