/*
 * Shows the user's chat records as a paged list and filters them by the text in the search box.
 * Each load runs the controller on a background thread and appends the page it returns to mList,
 * which the adapter displays. Two generation counters make a new search term restart paging from
 * the first page and make the activity ignore results from loads started under an older term.
 * Scrolling to the bottom loads the next page until the controller reports the last page. A long
 * press opens or deletes a single chat, and the options menu can delete all chats.
 */
package com.evlenor.ecloud.im.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.component.BottomRefreshListView;
import com.evlenor.ecloud.controller.IMChatRecordController;
import com.evlenor.ecloud.im.activity.adapter.ChatRecordAdapter;
import com.evlenor.ecloud.model.ChatModel;
import com.evlenor.ecloud.ui.ChatRecordScreen;

import java.util.ArrayList;

public class ChatRecordActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, BottomRefreshListView.OnRefreshListener, ChatRecordScreen {

    public static final String TAG = "ChatRecordActivity";

    private BottomRefreshListView chatListView;

    private ChatRecordAdapter listAdapter;

    /**
     * Backing list given to the adapter. Loads append to it, and a new search term or delete-all
     * clears it, so it holds every page loaded so far for the current term.
     */
    private ArrayList<ChatModel> mList;

    private EditText searchEditText;

    private ImageView lvClear;

    private IMChatRecordController controller;

    private String searchText = "";

    /**
     * Incremented on every search text change. A load remembers the value it started with and
     * drops its result if the value has changed by the time it finishes.
     */
    private int loadGeneration = 0;

    /**
     * Generation whose paging has already begun. When a load sees a different generation, it
     * resets the controller to the first page before loading.
     */
    private int pagedGeneration = 0;

    /**
     * Item ids for the context menu built in onCreateContextMenu and matched in
     * onMenuItemSelected.
     */
    private static final int OPEN_CHAT = 0;
    private static final int DELETE_CAHT = 1;

    private ProgressDialog progressDialog;

    /**
     * The list is created here so that it already exists when initAdapter hands it to the adapter
     * in onCreate.
     */
    public ChatRecordActivity() {
        mList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.im_chat_records);

        initView();

        initAdapter();

        // The controller must exist before the first loadChatRecord call, which uses it on the
        // background thread.
        controller = new IMChatRecordController(this, userid, usercode);

        loadChatRecord();
    }

    private void initView() {
        initHeader();
        setTopTitle(getResources().getString(R.string.chat_record));
        hiddenFunctionButton();

        lvClear = (ImageView) findViewById(R.id.iv_clear);

        lvClear.setOnClickListener(this);

        searchEditText = (EditText) findViewById(R.id.et_search);
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String searchStr = s.toString();
                if (searchStr != null && !"".equals(searchStr)) {
                    lvClear.setVisibility(View.VISIBLE);
                } else {
                    lvClear.setVisibility(View.GONE);
                }

                searchText = searchStr;

                // Starts again from the first page so a new search term doesn't continue the
                // previous term's paging. The new term's first load resets the page, after any
                // earlier load has ended.
                loadGeneration++;
                mList.clear();
                listAdapter.notifyDataSetChanged();
                loadChatRecord();

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    private void initAdapter() {

        chatListView = (BottomRefreshListView) findViewById(R.id.lv_chat_record);
        listAdapter = new ChatRecordAdapter(this, mList);

        chatListView.setListViewAdapter(listAdapter);
        chatListView.setOnItemClickListener(this);
        chatListView.setonRefreshListener(this);

        registerForContextMenu(chatListView);
    }

    private void loadChatRecord() {

        // Example: typing a term raises loadGeneration from 0 to 1 while pagedGeneration is still
        // 0, so firstPage is true and pagedGeneration becomes 1. A later onLoadMore sees 1 == 1
        // and continues paging. The very first load in onCreate sees 0 == 0, so it does not reset
        // the page.
        final int generation = loadGeneration;
        final boolean firstPage = generation != pagedGeneration;
        pagedGeneration = generation;
        new AsyncTask<Void, Void, ArrayList<ChatModel>>() {

            @Override
            protected ArrayList<ChatModel> doInBackground(Void... params) {
                if (firstPage) {
                    controller.resetCurrentPage();
                }
                // Returns the next page for the current search text, based on the page state the
                // controller keeps between calls.
                return controller.load(searchText);
            }

            @Override
            protected void onPostExecute(ArrayList<ChatModel> result) {

                // A newer search term started while this load ran, so its rows belong to the old
                // term and must not be mixed into the cleared list.
                if (generation != loadGeneration) {
                    return;
                }

                // Removes at most the first record with this chat id; the break stops the loop
                // right after the removal, before iteration goes on over the changed list.
                for (ChatModel chatModel : result) {

                    if (chatModel.getChatid().equals("110100")) {
                        result.remove(chatModel);
                        break;
                    }
                }

                // Results are appended rather than replacing the list, so each page adds to the
                // pages already shown.
                mList.addAll(result);

                chatListView.setVisibility(View.GONE);
                listAdapter.notifyDataSetChanged();
                chatListView.setVisibility(View.VISIBLE);

                chatListView.onRefreshComplete();
                // Footer label built from the localized words plus the current and total page
                // numbers; for example, page 2 of 5 gives the first word, 2, the page word, /5 and
                // the pages word.
                chatListView.setFootUpdatedText(String.format(
                        ECloudApp.i().getResources().getString(R.string.di) + "%d" +
                                ECloudApp.i().getResources().getString(R.string.page) + "/%d" +
                                ECloudApp.i().getResources().getString(R.string.pages),
                        controller.getCurrentPage(), controller.getTotalPage()));

                // On the last page the footer is removed, so scrolling to the bottom stops asking
                // for more; a page with more after it (a new term's first page) shows it again.
                if (controller.isPageEnd()) {
                    chatListView.removeFootView();
                } else {
                    chatListView.showFootView();
                }
            }
        }.execute();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Clears any items added by the superclass, so the menu holds only the open and delete
        // entries.
        menu.clear();
        menu.add(0, OPEN_CHAT, 0, getString(R.string.send_message_lable));
        menu.add(0, DELETE_CAHT, 1, getString(R.string.chat_delete_lable));
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        /*
          MenuInflater 从menu.xml创建Menu
          需要获取MenuItem时使用Menu.findItem
         */
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.chatrecord_menu, menu);
        return true;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onMenuItemSelected(int, android.view.MenuItem)
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        ChatModel model = null;
        // Context menu items carry the long-pressed list row here; the delete-all options item is
        // handled before the position is read.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        if (item.getItemId() != R.id.menu_delete_all) {
            int position = info.position;
            model = mList.get(position);
        }

        if (item.getItemId() == R.id.menu_delete_all) {
            // 显示删除聊天记录的对话框
            deleteChat();
            return true;
        }

        switch (item.getItemId()) {
            case OPEN_CHAT:
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra("subject", model.getSubject())
                        .putExtra("chatid", model.getChatid())
                        .putExtra("chattype", model.getChattype());
                startActivity(intent);
                break;
            case DELETE_CAHT:
                deleteChat(model);
                break;
        }
        // Both context menu actions fall through to the superclass handler for the return value.
        return super.onContextItemSelected(item);
    }

    /**
     * Asks for confirmation and then deletes one chat. The delete runs on the main thread between
     * showing and dismissing the progress dialog. After that the model is removed from the list so
     * that the row disappears.
     */
    private void deleteChat(final ChatModel chatModel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.hint));
        builder.setMessage(getResources().getString(R.string.delete_chat_record));
        builder.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        progressDialog = ProgressDialog.show(ChatRecordActivity.this,
                                null,
                                getResources().getString(R.string.deleting_chat_record),
                                true, false);

                        controller.deleteChat(chatModel.getChatid());
                        mList.remove(chatModel);

                        listAdapter.notifyDataSetChanged();

                        progressDialog.dismiss();
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        builder.show();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear:
                // Setting empty text fires the text watcher, which starts a new generation and
                // reloads with no filter.
                searchEditText.setText("");
                searchText = "";

                break;
        }
    }

    // 删除所有聊天记录
    private void deleteChat() {
        // Confirms, then deletes every chat through the controller and empties the displayed list.
        // As with single deletes, the work runs on the main thread inside the progress dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.hint));
        builder.setMessage(getResources().getString(R.string.deleteAllChat));
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                progressDialog = ProgressDialog.show(ChatRecordActivity.this, null,
                        getResources().getString(R.string.deletingAllChat), true,
                        false);

                controller.deleteAllChat();

                mList.clear();
                listAdapter.notifyDataSetChanged();

                progressDialog.dismiss();

            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        builder.show();

    }

    /**
     * A plain tap opens the chat's message history, while the context menu's open item opens the
     * live chat. Both pass the same three extras.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        ChatModel model = mList.get(position);

        Intent intent = new Intent(this, ChatContentRecordActivity.class);
        intent.putExtra("chatid", model.getChatid())
                .putExtra("subject", model.getSubject())
                .putExtra("chattype", model.getChattype());
        startActivity(intent);

    }

    /**
     * Continues the current generation's paging, so the next page is appended.
     */
    @Override
    public void onLoadMore() {
        //页面滚动到底，自动加载数据
        loadChatRecord();
    }

    /**
     * Hands this activity to the base class as the screen object.
     */
    @Override
    public Object getUiScreen() {
        return this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected String getTAG() {
        return TAG;
    }
}
