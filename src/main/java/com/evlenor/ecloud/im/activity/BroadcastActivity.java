/*
 * Shows the current user's broadcasts in a scrolling list and keeps that list current. Each load
 * runs on an AsyncTask that asks BroadcastController for rows of one sender, passing the Ids of
 * the list's last and first entries as bounds. Loads start from onCreate, from a content-observer
 * change relayed through UnReadMsgHandler, and from onLoadMore when the last row is scrolled into
 * view. Tapping a row opens a browser or a detail screen. The context menu deletes one row and the
 * options menu deletes them all.
 */
package com.evlenor.ecloud.im.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.component.BottomRefreshListView;
import com.evlenor.ecloud.controller.BroadcastController;
import com.evlenor.ecloud.ec.activity.WaterMarkerUtil;
import com.evlenor.ecloud.ec.brower.BrowserActivity;
import com.evlenor.ecloud.im.activity.adapter.BroadcastAdapter;
import com.evlenor.ecloud.model.Broadcast;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.ValidUtils;
import com.rennorex.ecloud.utils.T;

import java.util.ArrayList;

/**
 * Lists stored broadcasts. Rows loaded by a type 0 load are prepended to the list, and rows from
 * any other load type are appended. A change under im.data.Broadcast.CONTENT_URI whose path contains
 * "broadcast" triggers a prepend load.
 */
public class BroadcastActivity extends BaseActivity implements AdapterView.OnItemClickListener, BottomRefreshListView.OnRefreshListener {
    public static final String TAG = "BroadcastActivity";
    private BottomRefreshListView broadcastListView;

    private BroadcastAdapter broadcastAdapter;
    private ArrayList<Broadcast> broadcastList;
    private BroadcastController controller;
    /**
     * Read from the "apptype" Intent extra in onCreate; its only use is to pick senderId.
     */
    private int apptype = 0;
    /**
     * Sender filter handed to every controller load; it is fixed once in onCreate.
     */
    private String senderId = "";
    /**
     * Cleared by the first completed load, which always selects row 0; later loads move the
     * selection only under the rules in onPostExecute.
     */
    private boolean isFirstload = true;

    private NewBroadecastListener broadcastLister;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * loads start from there. Any message, whatever its what value, starts a type-0 prepend load.
     */
    private final Handler UnReadMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogHelper.test("UnReadMsgHandler---loadBroadcastList==0");
            loadBroadcastList(0);
        }
    };
    /**
     * Set when an append load returns no rows and never cleared in this class. After that,
     * scrolling no longer asks for more, but observer-driven prepends still run.
     */
    private boolean loadMoreComplete = false;
    // Set while an append load from onLoadMore runs, so scrolling starts no second one.
    private boolean isLoadingMore = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.broadcast_layout);
        WaterMarkerUtil.init(this);
        initHeaderView();
        initBroadcastListView();
        // A missing extra gives 0, so senderId becomes "99999997"; any other value, such as 2,
        // gives "104".
        apptype = getIntent().getIntExtra("apptype", 0);
        if (apptype != 0)
            senderId = "104";
        else
            senderId = "99999997";
        // The controller must exist before the first load, because the background step calls it.
        // initBroadcastListView has already run, so broadcastList is non-null when the bounds are
        // read.
        int userid = app.getLoginInfo().getUserid();
        controller = new BroadcastController(this, userid);
        // The first load uses the append path on an empty list, so both id bounds are 0.
        loadBroadcastList(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows each time the activity returns to the foreground.
        if (ValidUtils.isValid(broadcastAdapter)) {
            broadcastAdapter.notifyDataSetChanged();
        }
    }

    private void initHeaderView() {
        initHeader();
        setTopTitle(R.string.db_notice_label);//"公告"
        hiddenFunctionButton();
    }

    /**
     * Id of the list's last entry, or 0 when the list is empty.
     */
    public int getFirstChatTime() {
        // Example: entries with Ids 50, 49, 48 in that order give 48 here and 50 from
        // getLastChatTime, and loadBroadcastList passes them in that order.
        int chattime = 0;
        if (broadcastList.size() != 0)
            chattime = broadcastList.get(broadcastList.size() - 1).Id;
        return chattime;
    }

    /**
     * Id of the list's first entry, or 0 when the list is empty.
     */
    public int getLastChatTime() {
        int chattime = 0;
        if (broadcastList.size() != 0)
            chattime = broadcastList.get(0).Id;
        return chattime;

    }

    /**
     * The adapter holds this same broadcastList instance, so every later add, remove or clear
     * followed by notifyDataSetChanged shows on screen. The footer stays hidden until onLoadMore
     * shows it.
     */
    private void initBroadcastListView() {
        broadcastList = new ArrayList<>();
        broadcastListView = (BottomRefreshListView) findViewById(R.id.lvBroadcast);
        broadcastAdapter = new BroadcastAdapter(this, broadcastList);
        broadcastListView.setListViewAdapter(broadcastAdapter);
        broadcastListView.setOnItemClickListener(this);
        registerForContextMenu(broadcastListView);
        broadcastListView.setFootUpdatedText(getResources().getString(R.string.load_latest_messages));
        broadcastListView.setonRefreshListener(this);
        broadcastListView.removeFootView();
        broadcastLister = new NewBroadecastListener(UnReadMsgHandler);
        // Passing true also reports changes on descendant URIs; the observer is removed again in
        // onDestroy.
        BroadcastActivity.this.getContentResolver().registerContentObserver(
                com.evlenor.ecloud.im.data.Broadcast.CONTENT_URI, true, broadcastLister);
        broadcastListView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Example: with 20 rows loaded, a last visible position of 19 equals size minus 1
                // and asks for more.
                int currentLastItemPosition = broadcastListView.getLastVisiblePosition();
                // Fires on every scroll event while the last row is visible. isLoadingMore stops
                // it while an append load runs, loadMoreComplete after one has come back empty.
                if (currentLastItemPosition == broadcastList.size() - 1) {
                    if (!loadMoreComplete && !isLoadingMore) {
                        onLoadMore();
                    }
                }
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, 0, 0, getString(R.string.delete_lable));
    }

    /**
     * Serves both menus. The options item menu_delete_all asks before clearing everything, and
     * context item 0, added in onCreateContextMenu, deletes one row. info is read only in that
     * second branch.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        int item_id = item.getItemId();
        if (item_id == R.id.menu_delete_all) {
            deleteBroadcast();
        } else if (item_id == 0) {
            Broadcast broadcast = broadcastList.get(info.position);
            // Deletes by Id through the controller first, then drops the same object from the
            // in-memory list.
            controller.deleteBroadcast(broadcast.Id);
            broadcastList.remove(broadcast);
        }
        broadcastAdapter.notifyDataSetChanged();
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.broadcast_menu, menu);
        return true;
    }

    /**
     * Nothing is removed unless the user confirms; on confirm the on-screen list is emptied before
     * the controller deletes its copies.
     */
    private void deleteBroadcast() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.hint));
        builder.setMessage(getResources().getString(R.string.delete_all_broadcast));
        builder.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        broadcastList.clear();
                        broadcastAdapter.notifyDataSetChanged();
                        controller.deleteBroadcasts();
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        builder.show();
    }

    /**
     * loadType 0 prepends its results; any other value appends them and ends an append cycle. The
     * bounds are read when the background step runs, not when the task is created.
     */
    private void loadBroadcastList(final int loadType) {
        new AsyncTask<Void, Void, ArrayList<Broadcast>>() {
            @Override
            protected ArrayList<Broadcast> doInBackground(Void... params) {
                return controller.loadBroadcas(senderId, getFirstChatTime(),
                        getLastChatTime(), loadType);
            }

            @Override
            protected void onPostExecute(ArrayList<Broadcast> result) {
                LogHelper.test("onPostExecute--result=" + result.size());
                if (loadType == 0) {
                    broadcastList.addAll(0, result);
                } else {
                    broadcastList.addAll(result);
                    // Cleared after every non-zero load, including the first one started from
                    // onCreate.
                    isLoadingMore = false;
                    if (result.size() == 0) {
                        loadMoreComplete = true;
                    }
                    // Posting a Runnable runs only that Runnable, not handleMessage, so this delay
                    // starts no extra load. After 500 ms the footer is hidden, and once nothing
                    // more is left a toast says so.
                    UnReadMsgHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            broadcastListView.removeFootView();
                            if (loadMoreComplete)
                                T.show(BroadcastActivity.this, "没有更多数据了");
                        }
                    }, 500);
                }
                broadcastAdapter.notifyDataSetChanged();
                broadcastListView.setVisibility(View.VISIBLE);

                // Later prepends jump to the top only if the user is already there, so someone
                // reading further down keeps their place; append loads never move the selection.
                if (isFirstload) {
                    broadcastListView.setSelection(0);
                    isFirstload = false;
                } else {
                    if (loadType == 0) {
                        if (isFirstItemVisible()) {
                            broadcastListView.setSelection(0);
                        }
                    }
                }
            }
        }.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        // position indexes broadcastList directly. A non-empty url opens BrowserActivity with that
        // url and the literal "not empty" in its three db_ extras; otherwise BroadcastViewActivity
        // receives the Id.
        Broadcast broadcast = broadcastList.get(position);
        if (!TextUtils.isEmpty(broadcast.url)) {
            // start browser
            Intent intent = new Intent(this, BrowserActivity.class);
            // SINGLE_TOP reuses a BrowserActivity already at the top of the task instead of
            // stacking another one.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("url", broadcast.url);
            intent.putExtra("db_token_name", "not empty");
            intent.putExtra("db_token", "not empty");
            intent.putExtra("db_domain", "not empty");
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, BroadcastViewActivity.class);
            intent.putExtra("broadcastid", broadcast.Id);
            startActivity(intent);
        }
    }

    @Override
    protected String getTAG() {
        return TAG;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initBroadcastListView, so no change arriving after
        // destruction triggers a load.
        getContentResolver().unregisterContentObserver(broadcastLister);
    }

    /**
     * Also the OnRefreshListener callback registered in initBroadcastListView. The footer shown
     * here is hidden 500 ms after the load returns.
     */
    @Override
    public void onLoadMore() {
        broadcastListView.showFootView();
        isLoadingMore = true;
        loadBroadcastList(1);
    }

    /**
     * Built with UnReadMsgHandler, so onChange is delivered on that handler's thread and forwards
     * matching changes as a message.
     */
    private final class NewBroadecastListener extends ContentObserver {

        private Handler handler;

        public NewBroadecastListener(Handler handler) {
            super(handler);
            this.handler = handler;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Empty paths are dropped; a path containing "broadcast" sends message 1, whose value
            // handleMessage does not read.
            String path = uri.getEncodedPath();
            if (!TextUtils.isEmpty(path)) {
                if (path.contains("broadcast"))
                    handler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * True when there is nothing to show or row 0 is the first visible position; decides whether a
     * later prepend selects the top row.
     */
    protected boolean isFirstItemVisible() {
        if (broadcastAdapter == null || broadcastAdapter.isEmpty()) {
            return true;
        }
        int mostTop = (broadcastListView.getFirstVisiblePosition());
        if (mostTop == (0)) {
            return true;
        } else {
            return false;
        }
    }
}
