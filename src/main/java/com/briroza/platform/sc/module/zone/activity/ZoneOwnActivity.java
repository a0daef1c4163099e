/*
 * Lists the posts of the user whose id arrives in the intent, one line per post with its date and
 * text, loading them once when the screen is created.
 */
package com.briroza.platform.sc.module.zone.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briroza.platform.framework.utils.ToastUtils;
import com.briroza.platform.sc.R;
import com.briroza.platform.sc.manager.ZoneManager;
import com.briroza.platform.sc.module.zone.entities.ZoneMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 我唠叨：某人（extra userId）发过的说说
 */
public class ZoneOwnActivity extends Activity {

    /**
     * The adapter reads this list directly, so refilling it and then calling notifyDataSetChanged
     * redraws the rows.
     */
    private List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone_own);
        ((TextView) findViewById(R.id.common_top_title)).setText(R.string.zone_own);
        findViewById(R.id.common_top_left).setOnClickListener(v -> onBackPressed());
        ListView listView = (ListView) findViewById(R.id.lv_zone);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        // Status 0 sends no status filter, and a missing userId extra sends an empty userId.
        new ZoneManager(this).getZoneList(getIntent().getStringExtra("userId"), 0, new ZoneManager.ZoneListCallback() {
            @Override
            public void onZoneList(List<ZoneMessage> messages) {
                // Each reply replaces all rows instead of adding to them.
                rows.clear();
                for (ZoneMessage message : messages) {
                    rows.add(message.getCreateDate() + "  " + message.getContent());
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed() {
                // Rows already on screen stay there when loading fails.
                ToastUtils.showToast(ZoneOwnActivity.this, getString(R.string.load_fail));
            }
        });
    }
}
