/*
 * Shows a paged list of favorited chat messages and lets the user filter them by category or free
 * text, pick entries to forward or delete as a batch, and delete single entries. Every load goes
 * through IMChatCollectionController.loadChatContent(text, categoryLabel, mode). Results come back
 * through loadComplete, which posts them to RefreshViewHandler so the list, adapter and XListView
 * footer are updated on the main thread. The adapter and the handler hold the same listData
 * instance, so every change to that list is seen by both. The flags inSearching, isEdit, isAll and
 * isCheck decide what the back action and the search box do, and isLoadMore decides whether a
 * returned page is appended or replaces the list.
 */
package com.evlenor.ecloud.im.collection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.im.activity.ForwardActivity;
import com.evlenor.ecloud.im.collection.bean.ChatFavoriteModel;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.utils.ValidUtils;
import com.evlenor.ecloud.utils.bus.Bus;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the controller's screen callback (loadComplete), the adapter's select and delete
 * callback, and the XListView refresh and load-more listener; all of these are wired in onCreate
 * and initCollectionListView.
 */
public class ChatCollectionActivity extends BaseActivity implements View.OnClickListener,
        ChatCollectionAdapter.CollectionItemSelected, ChatCollectionScreen, XListView.IXListViewListener {

    public static final String TAG = "ChatCollectionActivity";
    /**
     * Request code checked in onActivityResult; on an OK result with this code, the "number" extra
     * is the listData index to drop.
     */
    private final int DETAILS = 1;                                                    // 查看详情
    private IMChatCollectionController controller;                                // 数据处理控制对象
    private XListView lvCollection;                                            // 收藏展示界面
    private ChatCollectionAdapter collectListAdapter;
    private TextView tv_lable, cancelButton, lvClear;    // 选择界面
    private ImageView lvClear1, searchEditText;        // 选择界面
    private LinearLayout ll_collection_search_view;
    private LinearLayout ll_collection_msgcfg_label;
    private LinearLayout layoutButton;    // 选择界面
    private LinearLayout serachLayout;    // 选择界面
    private TextView tv_forwarding, tv_delete, tv_msg_text_button, tv_msg_image_button, tv_msg_file_button,
            tv_msg_audio_button, tv_msg_text_image_button;    // 选择界面
    private EditText searchEditText1;// 选择界面
    /**
     * One instance is created in initCollectionListView and shared with the adapter and
     * RefreshViewHandler, so it must only be changed in place (clear, add, remove); a new list
     * assigned here would no longer be the one they show.
     */
    private List<ChatFavoriteModel> listData;    //收藏的消息
    /**
     * Rebuilt on each confirmed batch delete and passed as a whole to sendCollectionMod after the
     * loop.
     */
    private List<ChatFavoriteModel> deleteListData;
    /**
     * Label of the chosen category, passed as the second argument of loadChatContent and used by
     * refreshSearchTypeView to pick the highlighted button; empty means no category.
     */
    private String searchText = "";//查询的按钮
    /**
     * Free text typed in searchEditText1, passed as the first argument of loadChatContent by
     * searchContent, onRefresh and onLoadMore.
     */
    private String searchContent = "";//查询的全部内容
    /**
     * onCreate and the reset paths use 0, the category buttons use 1, and onLoadMore passes 1
     * while a category is chosen and 6 otherwise.
     */
    private int searchType = 0;//"1：搜索分类按钮，6：搜索全部(搜索全部的时候用searchContent来搜索)";
    private int chattype;
    private String subject;
    private String chatid;
    /**
     * Set when tv_1able is tapped, so the next searchContent call loads even with empty text and
     * the all-collections label instead of returning early.
     */
    private boolean isCheck = false;
    /**
     * True while multi-select mode is on; back() then toggles select-all instead of leaving.
     */
    private boolean isEdit = false;
    /**
     * True while the search panel is open; back() then restores the normal list instead of leaving
     * the screen.
     */
    private boolean inSearching = false;
    /**
     * Read from the intent; 1 also reads the chat extras and makes leaving return RESULT_OK, and
     * only 0 shows the edit function text that call() checks to enter edit mode.
     */
    private int collection_type = 0;
    /**
     * Read by RefreshViewHandler to choose between appending and replacing; because it is static,
     * its value is shared by every instance of this activity.
     */
    private static boolean isLoadMore = false;
    /**
     * Flipped by each back() press in edit mode to select or clear all items.
     */
    private boolean isAll = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.im_chat_collect_main);

        // Read before initCollectionListView because the adapter constructor receives
        // collection_type and the chat fields.
        collection_type = getIntent().getIntExtra("collection_type", 0);
        if (collection_type == 1) {
            chattype = getIntent().getIntExtra("chattype", 0);
            subject = getIntent().getStringExtra("subject");
            chatid = getIntent().getStringExtra("chatid");
        }
        // 初始化控制对象
        controller = new IMChatCollectionController(this, this);

        // 初始化控制器
        controller.initialize(userid, usercode);

        // 初始化View
        initHeaderView();

        initCollectionListView();

        // 监听刷新通知
        Bus.register(this, "chat_collecetion_data_notify", String.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(__ -> {
                    if (ValidUtils.isValid(collectListAdapter)) {
                        collectListAdapter.notifyDataSetChanged();
                    }
                });

        // Set up after initCollectionListView so it captures the real listData, adapter and list
        // view, and before the first load because loadComplete posts to it. Built with no
        // arguments here in onCreate, it uses the main thread's looper.
        refreshViewHandler = new RefreshViewHandler();
        refreshViewHandler.setListData(listData);
        refreshViewHandler.setAdapter(collectListAdapter, controller);
        refreshViewHandler.setListView(lvCollection);

        searchType = 0;
        // First load with no text and no category in mode 0.
        controller.loadChatContent("", "", searchType); // 加载所有的列表

    }

    /**
     * 初始化 表头
     */
    private void initHeaderView() {

        // 初始化头部
        initHeader();

        // 头部文字
        setTopTitle(R.string.msg_collection);
        // The edit text is the value call() compares against, so with collection_type 1 tapping
        // the function area never enters edit mode from here.
        if (collection_type == 0)
            setFunctionText(getString(R.string.file_edit));
    }


    /**
     * 收藏消息列表
     */
    private void initCollectionListView() {

        lvCollection = (XListView) findViewById(R.id.lv_collection);

        ll_collection_search_view = (LinearLayout) findViewById(R.id.ll_collection_search_view);

        ll_collection_msgcfg_label = (LinearLayout) findViewById(R.id.ll_collection_msgcfg_label);

        serachLayout = (LinearLayout) findViewById(R.id.search_layout);
        //选择界面
        layoutButton = (LinearLayout) findViewById(R.id.layout_button);
        tv_lable = (TextView) findViewById(R.id.tv_1able);
        tv_msg_text_button = (TextView) findViewById(R.id.tv_msg_text_button);
        tv_msg_image_button = (TextView) findViewById(R.id.tv_msg_image_button);
        tv_msg_text_image_button = (TextView) findViewById(R.id.tv_msg_text_image_button);
        tv_msg_audio_button = (TextView) findViewById(R.id.tv_msg_audio_button);
        tv_msg_file_button = (TextView) findViewById(R.id.tv_msg_file_button);
        cancelButton = (TextView) findViewById(R.id.cancel_button);
        lvClear1 = (ImageView) findViewById(R.id.iv_clear_input1);
        searchEditText1 = (EditText) findViewById(R.id.et_search1);
        searchEditText1.setFocusable(true);
        tv_forwarding = (TextView) findViewById(R.id.tv_forwarding);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        lvClear = (TextView) findViewById(R.id.iv_clear_input);
        searchEditText = (ImageView) findViewById(R.id.et_search);

        // Created before the adapter so the adapter receives this exact instance.
        listData = new ArrayList<>();

        collectListAdapter = new ChatCollectionAdapter(this, controller, listData, lvCollection, collection_type, chattype, subject, chatid);
        lvCollection.setAdapter(collectListAdapter);


        // Forward and delete go to clickListener; the search and category controls below go to
        // this activity's onClick.
        tv_forwarding.setOnClickListener(clickListener);
        tv_delete.setOnClickListener(clickListener);

        ll_collection_search_view.setVisibility(View.GONE);
        serachLayout.setOnClickListener(this);
        tv_msg_text_button.setOnClickListener(this);
        tv_msg_image_button.setOnClickListener(this);
        tv_msg_audio_button.setOnClickListener(this);
        tv_msg_file_button.setOnClickListener(this);
        tv_lable.setOnClickListener(this);
        tv_msg_text_image_button.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        collectListAdapter.setCollectionItemSelected(this);
        // Pull-up then calls onLoadMore and pull-down calls onRefresh through the listener set
        // next.
        lvCollection.setPullLoadEnable(true);  //允许上拉加载
        lvCollection.setXListViewListener(this); // 监听事件设置

        layoutButton.setVisibility(View.GONE);
        serachLayout.setVisibility(View.VISIBLE);
        //设置编辑框焦点
        searchEditText1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                showSearchMask();
                return false;
            }
        });
        //清空按钮
        lvClear1.setOnClickListener(this);
        //设置文字监听事件
        searchEditText1.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //在这部的时候s有值
                searchContent(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //监听键盘事件
        searchEditText1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchContent(searchEditText1.getText().toString());
                    hideSoftInput(searchEditText1);
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * 事件处理监听器
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {

            // This branch is reached only if clickListener is attached to btn_back.
            if (arg0.getId() == R.id.btn_back) {//点击查询后点击返回按钮

                if (inSearching) {
                    inSearching = false;
                    return;
                } else {
                    finish();
                }

            } else if (arg0.getId() == R.id.tv_forwarding) {

                // Builds one map per selected item; voice items (msg_type 2) are skipped with a
                // toast, so the batch can end up empty even when items are selected.
                ArrayList<HashMap<String, Object>> batch_files = new ArrayList<>();
                for (ChatFavoriteModel model : listData) {

                    if (model.isSelect()) {
                        if (model.getMsg_type() == 2) {//语音消息
                            Toast.makeText(ChatCollectionActivity.this, "收藏的语音消息不能转发", Toast.LENGTH_LONG).show();
                            continue;
                        }

                        HashMap<String, Object> map = new HashMap<>();
                        //转发的时候用到的数据自己set

                        if (model.getContent().contains("robotResponse")) {
                            map.put("value", model.getContent());
                            model.setMsg_type(0);
                        } else if (model.getMsg_type() == 0 || model.getMsg_type() == 7) {
                            map.put("value", model.getMessage());
                        } else {
                            map.put("value", model.getFileattachment());
                        }

                        //文件大小为空时默认为0
                        if (model.getFilelen() == null) {
                            map.put("filesize", 0);
                        } else {
                            // filelen must hold a decimal integer string here, otherwise
                            // Integer.valueOf throws NumberFormatException.
                            map.put("filesize", Integer.valueOf(model.getFilelen()));
                        }

                        map.put("name", model.getFileName());
                        map.put("url", model.getFileurl());
                        map.put("collectionContentType", model.getMsg_type());
                        batch_files.add(map);
                    }

                }

                // Example: three selected items, all voice, give an empty batch, so the toast
                // shows and nothing is forwarded.
                if (batch_files.size() < 1) {
                    Toast.makeText(ChatCollectionActivity.this, getResources().getString(R.string.confirm_collection_select_the_content_to_edit), Toast.LENGTH_SHORT).show();
                    return;
                }

                // ForwardActivity receives contentType 4 with the batch list, and this screen
                // closes once it is started.
                Intent intent = new Intent(ChatCollectionActivity.this, ForwardActivity.class);
                intent.putExtra("contentType", 4);
                intent.putExtra("batch_forward", batch_files);
                startActivity(intent);
                finish();

            } else if (arg0.getId() == R.id.tv_delete) {
                // Only checks whether at least one item is selected; the break stops at the first
                // one, so i is 0 or 1.
                int i = 0;
                for (ChatFavoriteModel model : listData) {
                    if (model.isSelect()) {
                        i++;
                        break;
                    }
                }

                if (i < 1) {
                    Toast.makeText(ChatCollectionActivity.this, getResources().getString(R.string.confirm_collection_select_the_content_to_edit),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                new ChooseDialog.Builder(ChatCollectionActivity.this).setContent(R.string.confirm_collection_delete)
                        .setTitle(R.string.hint_position).setPositiveBtn(R.string.delete_lable, new BaseDialog.BaseDialogClickListener.OnActiconListener() {

                    @Override
                    public void onClick() {
                        deleteListData = new ArrayList<>();
                        //删除之前讲需要服务器删除的数据放到deleteListData里面去
                        for (int i = 0; i < listData.size(); i++) {
                            ChatFavoriteModel model = listData.get(i);
                            if (model.isSelect()) {

                                //删除数据库中的收藏，删除界面相应数据
                                ChatDAO.getInstance().deleteCollectionContent(listData.get(i).getId());
                                deleteListData.add(listData.get(i));
                                listData.remove(i);
                                collectListAdapter.notifyDataSetChanged();
                                i--;


                            }
                        }
                        //更新界面数据
                        updateSelectNum();
                        //发给服务器
                        controller.sendCollectionMod(deleteListData);

                    }
                }).setNegativeBtn(R.string.cancel, new BaseDialog.BaseDialogClickListener.OnCancelListener() {

                    @Override
                    public void onClick() {
                    }
                }).build().show();
            }
        }
    };


    @Override
    protected void back() {
        //判断状态
        if (inSearching) {
            //还原数据
            searchType = 0;
            searchContent = "";
            searchText = "";
            isEdit = false;

            tv_lable.setText(getResources().getString(R.string.all_collection));
            //还原view的显示
            ll_collection_search_view.setVisibility(View.GONE);//搜索布局
            if (collection_type == 0)
                setFunctionText(getString(R.string.file_edit));
            setTopTitle(getResources().getString(R.string.collection));
            setBackButtonText(getResources().getString(R.string.back));
            setBackButtonDrawable(R.drawable.title_btn_back_img);
            showBackButton();
            //主布局显示
            serachLayout.setVisibility(View.VISIBLE);
            lvCollection.setVisibility(View.VISIBLE);
            hideSoftInput(searchEditText1);
            // Resetting the page first makes the reload start from the first page; searchText and
            // searchType were just cleared, so this loads everything.
            controller.resetCurrentPage();
            controller.loadChatContent("", searchText, searchType); // 加载所有的列表
            refreshSearchTypeView(searchText);
            inSearching = false;

        } else {

            if (isEdit) {
                // The back button is labeled for select-all in edit mode. Example: first press
                // with isAll false selects every item and sets isAll true; the second press clears
                // them all.
                if (listData.size() > 0) {
                    if (isAll) {
                        isAll = false;
                        for (int i = 0; i < listData.size(); i++) {
                            listData.get(i).setSelect(false);
                        }
                    } else {
                        isAll = true;
                        for (int i = 0; i < listData.size(); i++) {
                            listData.get(i).setSelect(true);
                        }
                    }
                }
                collectListAdapter.notifyDataSetChanged();


            } else {

                // Callers that opened the screen with collection_type 1 get RESULT_OK on leaving.
                if (collection_type == 1) {
                    setResult(RESULT_OK);
                }
                super.back();
            }
        }

    }


    /**
     * 从全部中搜索
     *
     * @param s
     */
    private void searchContent(CharSequence s) {

        // Empty text with the all-collections label and isCheck false only shows the category
        // panel and hides the list, without loading. Any other case clears the list, resets the
        // page and isLoadMore so the result replaces the list, then loads with the current
        // category.
        String searchStr = s.toString();
        if (TextUtils.isEmpty(searchStr) && tv_lable.getText().equals(getResources().getString(R.string.all_collection)) && !isCheck) {
            lvClear1.setVisibility(View.GONE);
            showSearchMask();
            tv_lable.setText(getResources().getString(R.string.all_collection));
            ll_collection_msgcfg_label.setVisibility(View.VISIBLE);
            lvCollection.setVisibility(View.GONE);
            return;
        }
        lvClear1.setVisibility(View.VISIBLE);
        ll_collection_msgcfg_label.setVisibility(View.VISIBLE);
        lvCollection.setVisibility(View.VISIBLE);
        listData.clear();
        controller.resetCurrentPage();
        searchContent = searchStr;
        isLoadMore = false;
        controller.loadChatContent(searchContent, searchText, searchType);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter and controller are torn down, and the Bus channel is unregistered so its
        // events no longer reach this activity.
        collectListAdapter.onDestroy();
        controller.destroy();
        Bus.unregister(this, "chat_collecetion_data_notify");
    }

    @Override
    protected String getTAG() {
        return TAG;
    }


    /**
     * Clears focus and hides the keyboard only when requestFocus on searchEditText succeeds.
     */
    private void hiddenSearchMask() {

        if (searchEditText.requestFocus()) {
            searchEditText.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        }
    }

    /**
     * Its only effect is requesting focus for searchEditText1.
     */
    private void showSearchMask() {

        if (searchEditText1.requestFocus()) {
            TextUtils.isEmpty(searchEditText1.getText());


        }
    }

    /**
     * Toggles edit mode based on the function text: if it reads file_edit, edit mode starts;
     * otherwise it ends.
     */
    @Override
    protected void call() {
        super.call();

        if (getString(R.string.file_edit).equals(funTextButton.getText())) {

            layoutButton.setVisibility(View.VISIBLE);
            if (collection_type == 0)
                setFunctionText(getString(R.string.cancel));

            collectListAdapter.setCheckFlag(true);
            collectListAdapter.notifyDataSetChanged();
            // Labeled select-all because back() toggles every item's selection while isEdit is
            // true.
            setBackButtonText("全选");
            setBackButtonDrawable(0);
            showBackButton();
            isAll = false;
            isEdit = true;
            // 标题
            resetTitle();

        } else {
            layoutButton.setVisibility(View.GONE);
            if (collection_type == 0)
                setFunctionText(getString(R.string.file_edit));

            isAll = false;
            isEdit = false;
            setBackButtonText(getResources().getString(R.string.back));
            setBackButtonDrawable(R.drawable.title_btn_back_img);
            collectListAdapter.setCheckFlag(false);
            collectListAdapter.notifyDataSetChanged();

            // 清空选中状态
            resetData();
            // 标题
            resetTitle();
        }
    }

    /**
     * 重置数据
     */
    private void resetData() {
        // Only unselects; the continue has no effect since it is the loop's last statement.
        for (ChatFavoriteModel model : listData) {
            if (model.isSelect()) {
                model.setSelect(false);
                continue;
            }
        }
    }

    // 重置标题
    private void resetTitle() {
        setTopTitle(R.string.collection);
    }

    public void updateSelectNum() {
    }

    private RefreshViewHandler refreshViewHandler;


    /**
     * Applies one loaded page to the shared list and the list view. All four setters must run
     * before the first message arrives, or handleMessage reads null fields.
     */
    class RefreshViewHandler extends Handler {

        private List<ChatFavoriteModel> listdata;
        private ChatCollectionAdapter viewAdapter;
        private IMChatCollectionController chatCollectionController;
        private XListView listView;

        public void setListData(List<ChatFavoriteModel> list) {
            this.listdata = list;
        }

        public void setListView(XListView lvCollection) {
            this.listView = lvCollection;
        }

        public void setAdapter(ChatCollectionAdapter adapter) {
            this.viewAdapter = adapter;
        }

        public void setAdapter(ChatCollectionAdapter adapter, IMChatCollectionController chatCollectionController) {
            this.viewAdapter = adapter;
            this.chatCollectionController = chatCollectionController;
        }

        @Override
        public void handleMessage(Message msg) {

            // Bundle.getInt returns 0 for a missing key, so a message without page data reads as
            // page 0 of 0 and hides the footer.
            int totalpage = msg.getData().getInt("totalpage");
            int currentpage = msg.getData().getInt("currentpage");
            List<ChatFavoriteModel> resultList = (List<ChatFavoriteModel>) msg.obj;

            // A refresh or new search replaces the list; a load-more appends the new page after
            // the rows already shown.
            if (!isLoadMore) {
                listdata.clear();
            }
            //返回的值
            listdata.addAll(resultList);

            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(ECloudApp.i().getResources().getString(R.string.right_now));
            viewAdapter.notifyDataSetChanged();
            listView.setVisibility(View.VISIBLE);
            // Example: page 3 of 3 hides the load-more footer; page 2 of 3 shows it.
            if (currentpage == totalpage) {//没有更多了
                listView.hideFootView();
            } else {
                listView.showFootView();
            }

        }
    }

    ;

    /**
     * 加载完成
     */
    @Override
    public void loadComplete(int totalpage, int currentpage, ArrayList<ChatFavoriteModel> resultList) {

        // Posting through the handler makes listData and the views change on the main thread,
        // whatever thread the controller calls back from.
        Message msg = refreshViewHandler.obtainMessage();
        Bundle data = msg.getData();
        data.putInt("totalpage", totalpage);
        data.putInt("currentpage", currentpage);
        // The list is passed by reference and later appended to listData by the handler.
        msg.obj = resultList;
        refreshViewHandler.sendMessage(msg);

    }

    @Override
    public void onClick(View v) {

        // Opens the search panel: clears the list and all search state, leaves edit mode, hides
        // the function text and shows the keyboard; it does not load anything itself.
        if (v.getId() == R.id.search_layout) {//点击查询按钮
            listData.clear();
            collectListAdapter.notifyDataSetChanged();
            ll_collection_search_view.setVisibility(View.VISIBLE);
            serachLayout.setVisibility(View.GONE);
            lvCollection.setVisibility(View.VISIBLE);
            //进来清空数据
            searchType = 0;
            searchEditText1.setText("");
            tv_lable.setText(getResources().getString(R.string.all_collection));
            searchContent = "";
            searchText = "";
            isEdit = false;
            setTopTitle(getResources().getString(R.string.collection_search));//标题
            isCheck = false;
            inSearching = true;
            //显示一部分按钮
            layoutButton.setVisibility(View.GONE);
            if (collection_type == 0)
                setFunctionText(getString(R.string.file_edit));
            hiddenFunctionText();//隐藏右上角按钮
            setBackButtonText(getResources().getString(R.string.back));
            setBackButtonDrawable(R.drawable.title_btn_back_img);
            collectListAdapter.setCheckFlag(false);
            collectListAdapter.notifyDataSetChanged();
            // 清空选中状态
            resetData();

            showSoftInput(searchEditText1);//弹出键盘

            refreshSearchTypeView(searchText);


        } else if (v.getId() == R.id.iv_clear_input1) {//点击清空按钮
            // isCheck and the all-collections label are set before setText("") so the
            // TextWatcher's searchContent call takes its early-return branch and shows the
            // category panel without loading.
            searchType = 0;
            searchContent = "";
            searchText = "";
            isCheck = false;
            tv_lable.setText(getResources().getString(R.string.all_collection));
            searchEditText1.setText("");

            refreshSearchTypeView(searchText);


        } else if (v.getId() == R.id.cancel_button) {//点击取消按钮
            // Restores the same state as back() does for an open search panel and reloads
            // everything from the first page.
            searchType = 0;
            searchContent = "";
            searchText = "";
            isEdit = false;
            tv_lable.setText(getResources().getString(R.string.all_collection));
            //还原view的显示
            ll_collection_search_view.setVisibility(View.GONE);//搜索布局
            if (collection_type == 0)
                setFunctionText(getString(R.string.file_edit));
            setTopTitle(getResources().getString(R.string.collection));
            setBackButtonText(getResources().getString(R.string.back));
            setBackButtonDrawable(R.drawable.title_btn_back_img);
            showBackButton();
            //主布局显示
            serachLayout.setVisibility(View.VISIBLE);
            lvCollection.setVisibility(View.VISIBLE);
            hideSoftInput(searchEditText1);
            controller.resetCurrentPage();
            controller.loadChatContent("", searchText, searchType); // 加载所有的列表
            refreshSearchTypeView(searchText);
            inSearching = false;

        } else if (v.getId() == R.id.tv_1able) {//点击全部收藏按钮
            // isCheck is set before setText("") so the TextWatcher's searchContent call skips the
            // early return and loads with empty text using the current searchText and searchType.
            isCheck = true;
            searchContent = "";
            searchEditText1.setText("");


        } else if (v.getId() == R.id.tv_msg_text_button) {//文本
            //进来清空数据
            searchType = 1;
            tv_lable.setText(R.string.text_collection);
            searchEditText1.setText("");
            searchContent = "";
            searchText = getResources().getString(R.string.text_collection);
            listData.clear();
            controller.resetCurrentPage();
            isLoadMore = false;
            lvCollection.setVisibility(View.VISIBLE);
            controller.loadChatContent("", searchText, searchType);
            refreshSearchTypeView(searchText);


        } else if (v.getId() == R.id.tv_msg_image_button) {//图片
            searchType = 1;
            tv_lable.setText(R.string.picture_collection);
            searchEditText1.setText("");
            searchContent = "";
            searchText = getResources().getString(R.string.picture_collection);
            listData.clear();
            controller.resetCurrentPage();
            isLoadMore = false;
            lvCollection.setVisibility(View.VISIBLE);
            controller.loadChatContent("", searchText, searchType);
            refreshSearchTypeView(searchText);


        } else if (v.getId() == R.id.tv_msg_audio_button) {//语音
            searchType = 1;
            tv_lable.setText(R.string.audio_collection);
            searchEditText1.setText("");
            searchContent = "";
            searchText = getResources().getString(R.string.audio_collection);
            listData.clear();
            controller.resetCurrentPage();
            isLoadMore = false;
            lvCollection.setVisibility(View.VISIBLE);
            controller.loadChatContent("", searchText, searchType);
            refreshSearchTypeView(searchText);


        } else if (v.getId() == R.id.tv_msg_file_button) {//文件
            searchType = 1;
            tv_lable.setText(R.string.file_collection);
            searchEditText1.setText("");
            searchContent = "";
            searchText = getResources().getString(R.string.file_collection);
            listData.clear();
            controller.resetCurrentPage();
            isLoadMore = false;
            lvCollection.setVisibility(View.VISIBLE);
            controller.loadChatContent("", searchText, searchType);
            refreshSearchTypeView(searchText);


        } else if (v.getId() == R.id.tv_msg_text_image_button) {//图文
            searchType = 1;
            tv_lable.setText(R.string.image_text);
            searchEditText1.setText("");
            searchContent = "";
            searchText = getResources().getString(R.string.image_text);
            listData.clear();
            controller.resetCurrentPage();
            isLoadMore = false;
            lvCollection.setVisibility(View.VISIBLE);
            controller.loadChatContent("", searchText, searchType);
            refreshSearchTypeView(searchText);


        }
    }

    ;

    public String getSearchContent() {
        return searchContent;
    }

    ;

    /**
     * 收藏消息选择的回调
     */
    @Override
    public void onCollectionItemSelect(boolean isSelected, int position) {

        // position indexes listData directly, so adapter positions must match the list order.
        ChatFavoriteModel model = listData.get(position);
        model.setSelect(isSelected);

    }

    /**
     * 收藏消息删除的回调
     */
    @Override
    public void onCollectionDelete(int position) {


        //删除之前讲需要服务器删除的数据放到deleteListData里面去
        List<ChatFavoriteModel> deleteListData = new ArrayList<>();
        deleteListData.add(listData.get(position));
        //发给服务器
        controller.sendCollectionMod(deleteListData);
        //删除数据库中的收藏，删除界面相应数据
        ChatDAO.getInstance().deleteCollectionContent(listData.get(position).getId());
        listData.remove(position);

        collectListAdapter.notifyDataSetChanged();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An index of -1 means the details screen removed nothing, so the list is left as it is.
        if (resultCode == RESULT_OK && requestCode == DETAILS) {
            int i = data.getIntExtra("number", -1);
            if (-1 != i) {
                listData.remove(i);
                collectListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {//下拉刷新从最新的去取
        // Reloads from the first page and replaces the list, keeping the free text and mode but
        // passing no category label.
        isLoadMore = false;
        controller.resetCurrentPage();
        controller.loadChatContent(searchContent, "", searchType);
    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onLoadMore() {
        // Set before the call so RefreshViewHandler appends the returned page instead of replacing
        // the list.
        isLoadMore = true;
        // The page is not reset, so the controller continues from its current page. Mode 6 is the
        // search-all mode that uses searchContent; a chosen category keeps mode 1 and its name.
        controller.loadChatContent(searchContent, searchType == 1 ? searchText : "", searchType == 1 ? 1 : 6);
    }


    private void hideSoftInput(View v) {
        // Hides the keyboard through the given view's window token.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    private void showSoftInput(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, 0);
    }

    /**
     * 刷新选项状态
     *
     * @param querySearch 选中的分类名称
     */
    private void refreshSearchTypeView(String querySearch) {
        // All four buttons are reset to gray first so at most one is highlighted;
        // tv_msg_text_image_button is never recolored, and an empty label returns with all of them
        // gray.
        tv_msg_text_button.setTextColor(getResources().getColor(R.color.text_gray));
        tv_msg_image_button.setTextColor(getResources().getColor(R.color.text_gray));
        tv_msg_audio_button.setTextColor(getResources().getColor(R.color.text_gray));
        tv_msg_file_button.setTextColor(getResources().getColor(R.color.text_gray));
        if (!ValidUtils.isValid(querySearch)) {
            return;
        }

        // Example: searchText equal to the picture_collection string turns only
        // tv_msg_image_button blue; the image_text label highlights none of the four.
        if (querySearch.equals(ECloudApp.i().getResources().getString(R.string.text_collection))) {
            tv_msg_text_button.setTextColor(getResources().getColor(R.color.blue_bg));
        } else if (querySearch.equals(ECloudApp.i().getResources().getString(R.string.picture_collection))) {
            tv_msg_image_button.setTextColor(getResources().getColor(R.color.blue_bg));
        } else if (querySearch.equals(ECloudApp.i().getResources().getString(R.string.audio_collection))) {
            tv_msg_audio_button.setTextColor(getResources().getColor(R.color.blue_bg));
        } else if (!querySearch.equals(ECloudApp.i().getResources().getString(R.string.image_text))
                && querySearch.equals(ECloudApp.i().getResources().getString(R.string.file_collection))) {
            tv_msg_file_button.setTextColor(getResources().getColor(R.color.blue_bg));
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is routed to back() on key up so an open search panel and edit mode are
        // unwound first; returning true consumes the key.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back();
                return true;

        }
        return super.onKeyUp(keyCode, event);
    }


}
