/*
 * Loads notice details for the apptype in the launch intent on a background AsyncTask and shows
 * them in a bottom-refresh list. onCreate creates the controller, starts the load and then builds
 * the shared broadcastList and the one adapter that matches the type. onPostExecute then appends
 * the results to that list, notifies the matching adapter and rewrites the paging footer from the
 * controller's current and total page counts. The controller, the list and the adapter fields are
 * shared between the setup in onCreate and the task callback, so they must be created in that
 * order on the main thread.
 */
package com.evlenor.ecloud.im.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.component.BottomRefreshListView;
import com.evlenor.ecloud.controller.BroadcastController;
import com.evlenor.ecloud.im.activity.adapter.NoticeDbspDetailListAdapter;
import com.evlenor.ecloud.im.activity.adapter.NoticeMailDetailListAdapter;
import com.evlenor.ecloud.model.Broadcast;

import java.util.ArrayList;

/**
 * Shows notice details for one apptype. Type 101 uses the mail adapter, and every other type uses
 * the dbsp adapter.
 */
public class OpenNoticeListActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Returned by getTAG for the base activity.
     */
    public static final String TAG = "BroadcastActivity";

    private BottomRefreshListView broadcastView;
    /**
     * Runs the detail load on the worker thread and supplies the page counters and the last-page
     * flag used by the footer.
     */
    private BroadcastController controller;
    /**
     * The adapter is built on this same list object, so rows appear by adding to it and then
     * notifying the adapter, not by creating a new list.
     */
    private ArrayList<Broadcast> broadcastList;
    /**
     * Only one of the two adapter fields is set for a given launch, and the other stays null, so
     * each use must follow the same apptype test.
     */
    private NoticeDbspDetailListAdapter dbspAdapter;
    private NoticeMailDetailListAdapter mailAdapter;

    private int apptype;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_detail_list);

        initHeaderView();

        // When the extra is missing, apptype is 0 and the dbsp adapter is used.
        apptype = getIntent().getIntExtra("apptype", 0);

        // If the controller constructor throws, no load starts and the list view and adapters are
        // never set up.
        try {
            controller = new BroadcastController(this, userid);
            if (apptype == 101) {
                loadBroadcastListDetail(apptype);
            } else {
                loadBroadcastListDetail(apptype);
            }
            // The list and adapters are created after the load starts. onPostExecute runs on the
            // main thread only after onCreate returns, so they exist by then.
            initBroadcastListView(apptype);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initHeaderView() {
        initHeader();
        setTopTitle("通知");
        hiddenFunctionButton();
    }

    /**
     * msgtype must equal the contenttype passed to loadBroadcastListDetail, or onPostExecute would
     * notify an adapter that was never created.
     */
    private void initBroadcastListView(int msgtype) {
        broadcastList = new ArrayList<Broadcast>();
        broadcastView = (BottomRefreshListView) findViewById(R.id.lvBroadcast);
        broadcastView.setOnItemClickListener(this);

        if (msgtype == 101) {
            mailAdapter = new NoticeMailDetailListAdapter(this, broadcastList);
            broadcastView.setListViewAdapter(mailAdapter);
        } else {
            dbspAdapter = new NoticeDbspDetailListAdapter(this, broadcastList);
            broadcastView.setListViewAdapter(dbspAdapter);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Adds one context menu entry with group 0, item id 0 and order 0.
        menu.add(0, 0, 0, getString(R.string.delete_lable));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The options menu comes entirely from the broadcast_menu resource, and returning true
        // lets it be shown.
        inflater.inflate(R.menu.broadcast_menu, menu);
        return true;
    }

    private void deleteBroadcast() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.hint));
        builder.setMessage(getResources().getString(R.string.delete_all_broadcast));
        // Confirming clears only the in-memory list.
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                broadcastList.clear();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        builder.show();
    }

    private void loadBroadcastListDetail(final int contenttype) {
        new AsyncTask<Void, Void, ArrayList<Broadcast>>() {

            @Override
            protected ArrayList<Broadcast> doInBackground(Void... params) {
                // The controller must return a non-null list, because onPostExecute passes the
                // result straight to addAll.
                return controller.loadBroadcasListDetail(contenttype);
            }

            @Override
            protected void onPostExecute(ArrayList<Broadcast> result) {
                broadcastList.addAll(result);
                // Must pick the same adapter that initBroadcastListView created for this type.
                if (contenttype == 101) {
                    mailAdapter.notifyDataSetChanged();
                } else {
                    dbspAdapter.notifyDataSetChanged();
                }
                broadcastView.setVisibility(View.GONE);
                broadcastView.setVisibility(View.VISIBLE);

                // Clears the list's refreshing state before the footer text is replaced for the
                // new page.
                broadcastView.onRefreshComplete();
                // For page 2 of 5, the footer reads the di string, then "2", the page string, "/5"
                // and the pages string.
                broadcastView.setFootUpdatedText(String.format(ECloudApp.i().getResources().getString(R.string.di) + "%d" + ECloudApp.i().getResources().getString(R.string.page) + "/%d"
                                + ECloudApp.i().getResources().getString(R.string.pages),
                        controller.getCurrentPage(), controller.getTotalPage()));
                // The footer is removed once the controller reports the last page.
                if (controller.isPageEnd()) {
                    broadcastView.removeFootView();
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Broadcast broadcast = broadcastList.get(position);
    }

    @Override
    protected String getTAG() {
        return TAG;
    }
}
