/*
 * Lets the user pick a chat member to reply to and returns that member's name to the caller as the
 * activity result. Members are loaded on a background thread; the current user is left out, and an
 * "all members" entry is added at the top. The full list is kept in allData, while listData holds
 * what the adapter shows. Typing in the search box waits 500 ms, then filters a copy of allData by
 * username on an Rx io thread and shows the matches. Backing out returns an empty name.
 */
package com.evlenor.ecloud.im.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.im.activity.adapter.ChatReplyAdapter;
import com.evlenor.ecloud.model.ChatMemberModel;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.utils.GetNameHelper;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.ValidUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChatReplyActivity extends BaseActivity {
    public static final String TAG = "ChatReplyActivity";

    private ListView replyView;

    private ChatReplyAdapter replyAdapter;

    /*** 搜索输入框 */
    private EditText mEtSearch;
    /*** 清空搜索内容 */
    private ImageView mClearIcon;

    /*** 无搜索结果显示的文案 */
    private TextView mNoContent;
    /*** 页面数据load */
    private View loadingLayout;
    /*** 本地搜索的load */
    private View searchLoading;

    private ArrayList<ChatMemberModel> listData = new ArrayList<>();
    /**
     * Static, so it is shared by every instance. onCreate clears it and LoadMemeber refills it;
     * the search reads it and restores the full list from it.
     */
    public static ArrayList<ChatMemberModel> allData = new ArrayList<>();

    private String chatid;
    private int chattype;
    private GetNameHelper getNameHelper;

    /**
     * Holds the pending delayed search, so each keystroke can cancel the previous one.
     */
    private Handler mSearchHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_chat_reply);

        chatid = getIntent().getStringExtra("chatid");
        chattype = getIntent().getIntExtra("chattype", 0);
        // Cleared before loading, so a search made before this chat's members arrive does not
        // match another chat's members.
        allData.clear();
        initHeaderView();

        initView();

        // The task is started before initSearchView assigns loadingLayout, but onPostExecute runs
        // on the main thread after onCreate returns, so the view is set by then.
        new LoadMemeber().execute();

        initSearchView();
    }

    private void initSearchView() {
        loadingLayout = findViewById(R.id.loading_layout);
        loadingLayout.setVisibility(View.VISIBLE);

        searchLoading = findViewById(R.id.search_loading);
        searchLoading.setVisibility(View.GONE);

        getNameHelper = new GetNameHelper();

        mEtSearch = (EditText) findViewById(R.id.et_search);
        mClearIcon = (ImageView) findViewById(R.id.iv_clear_input);
        mNoContent = (TextView) findViewById(R.id.no_content);

        mClearIcon.setVisibility(View.GONE);
        mClearIcon.setOnClickListener(v -> mEtSearch.setText(""));

        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString().trim();
                // Drops any search still waiting, so only the last keystroke within 500 ms starts
                // a filter.
                mSearchHandler.removeCallbacksAndMessages(null);
                searchLoading.setVisibility(View.VISIBLE);
                // If the keyword is valid, a delayed search starts. Otherwise the full list
                // including the "all members" entry comes back immediately, and the no-result view
                // is hidden.
                if (ValidUtils.isValid(keyword)) {
                    mClearIcon.setVisibility(View.VISIBLE);
                    delayedSearch(keyword);
                } else {
                    searchLoading.setVisibility(View.GONE);
                    listData.clear();
                    listData.addAll(allData);
                    replyAdapter.notifyDataSetChanged();
                    mClearIcon.setVisibility(View.GONE);
                    setNoResult(false);
                }
            }
        });
    }

    /**
     * 执行名字检索
     *
     * @param keyword 检索关键字
     */
    private void delayedSearch(String keyword) {
        mSearchHandler.postDelayed(() -> {
            // One-slot array so the result and error lambdas can reach the Subscription, which is
            // only assigned after subscribe returns.
            Subscription[] disposables = new Subscription[1];
            // Copied on the main thread, so the io-thread filter never iterates allData while
            // LoadMemeber or onCreate changes it.
            List<ChatMemberModel> snapshot = new ArrayList<>(allData);
            disposables[0] = Observable.create(subscriber -> {
                List<ChatMemberModel> tempList = new ArrayList<>();
                for (ChatMemberModel allDatum : snapshot) {
                    // Case-sensitive substring match that skips members with no username; for
                    // example, keyword "bc" matches "abcd" but not "ABCD".
                    if (allDatum.getUsername() != null && allDatum.getUsername().contains(keyword)) {
                        tempList.add(allDatum);
                    }
                }
                // Emits a single list without completing; the result and error handlers
                // unsubscribe themselves.
                subscriber.onNext(tempList);
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        // The box text has changed since this search was scheduled, so its matches
                        // are discarded and a later search will fill the list.
                        if (!keyword.equals(mEtSearch.getText().toString().trim())) {
                            if (disposables[0] != null) {
                                disposables[0].unsubscribe();
                            }
                            return;
                        }
                        Log.e(TAG, "delayedSearch: " + ((List) result).size());
                        searchLoading.setVisibility(View.GONE);
                        setNoResult(((List) result).size() == 0);
                        listData.clear();
                        listData.addAll((List<ChatMemberModel>) result);
                        replyAdapter.notifyDataSetChanged();
                        if (disposables[0] != null) {
                            disposables[0].unsubscribe();
                        }
                    }, e -> {
                        e.printStackTrace();
                        if (disposables[0] != null) {
                            disposables[0].unsubscribe();
                        }
                    });
        }, 500);
    }

    /**
     * 设置"无搜索结果"状态
     */
    public void setNoResult(boolean noResult) {
        // Switches between the member list and the no-content text; exactly one of the two is
        // visible.
        if (noResult) {
            replyView.setVisibility(View.GONE);
            mNoContent.setVisibility(View.VISIBLE);
        } else {
            replyView.setVisibility(View.VISIBLE);
            mNoContent.setVisibility(View.GONE);
        }
    }

    @Override
    protected void back() {

        // Going back still reports RESULT_OK, but with an empty username.
        Intent intent = new Intent();
        intent.putExtra("username", "");
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initHeaderView() {
        initHeader();
        setTopTitle(getResources().getString(R.string.selectReplyer));
        hiddenFunctionButton();
    }

    private void initView() {
        replyView = (ListView) findViewById(R.id.im_chat_reply_list_lv);
        replyAdapter = new ChatReplyAdapter(this, chattype, listData);
        replyView.setAdapter(replyAdapter);
        replyView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChatMemberModel model = listData.get(position);
                String username = model.getUsername();
                // When the member row has no usable name, the employee name is looked up by user
                // id instead.
                if (!ValidUtils.isValid(username)) {
                    username = OrganizationDAO.getInstance().getEmployeeName(model.getUserid());
                }
                Intent intent = new Intent();
                intent.putExtra("username", username);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected String getTAG() {
        return TAG;
    }

    /**
     * Builds the "all members" entry. It carries only this chat's id, sex 1 and the localized
     * label, with no user id.
     */
    public ChatMemberModel getChatMemberModel() {
        ChatMemberModel model_temp = new ChatMemberModel();
        model_temp.setSex(1);
        model_temp.setChatid(chatid);
        model_temp.setUsername(this.getResources().getString(R.string.all_member));
        return model_temp;
    }


    private class LoadMemeber extends AsyncTask<Void, Void, ArrayList<ChatMemberModel>> {

        @Override
        protected ArrayList<ChatMemberModel> doInBackground(Void... params) {
            ArrayList<ChatMemberModel> data;
            // Type 2 chats are read with loadFGroupMember, which fills the list passed in. Every
            // other type uses loadChatMember.
            if (chattype != 2) {
                data = ChatDAO.getInstance().loadChatMember(chatid);
            } else {
                data = new ArrayList<>();
                ChatDAO.getInstance().loadFGroupMember(chatid, data);
            }
            return data;
        }

        @Override
        protected void onPostExecute(ArrayList<ChatMemberModel> result) {
            super.onPostExecute(result);
            // A null result leaves the lists empty and the loading layout visible.
            if (result == null) {
                return;
            }
            listData.clear();
            for (ChatMemberModel model : result) {
                // Leaves out the current user, so you cannot pick yourself as the reply target.
                if (model.getUserid() != userid) {
                    listData.add(model);
                }
            }
            loadingLayout.setVisibility(View.GONE);
            LogHelper.test(TAG, "temp tempUsername notify.");
            // Inserted after the self filter, so the "all members" entry is always at position 0
            // of the unfiltered list.
            listData.add(0, getChatMemberModel());

            // allData is copied from listData after the insertion, so clearing the search brings
            // back the "all members" entry too.
            allData.clear();
            allData.addAll(listData);
            replyAdapter.notifyDataSetChanged();
        }
    }

}
