/*
 * Hosts the four main tabs as fragments created by class name, all added once to one container and
 * switched by hide and show, so a tab's fragment stays alive while another is shown. A static
 * reference to the running instance lets other screens reach it. Lifecycle events are forwarded to
 * IMManager. Launch extras (a shortcut name, a push message, an IM chat id) open the matching
 * screen, both at first start and on later intents through onNewIntent.
 */
package com.ixvenor.EOP.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.briroza.platform.framework.utils.StringUtils;
import com.evlenor.ecloud.manager.IMManager;
import com.ixvenor.EOP.base.BaseActivity;
import com.ixvenor.EOP.module.home.fragment.Home2Fragment;
import com.ixvenor.EOP.module.workbench.manager.WorkTableClickDelagate;
import com.ixvenor.EOP.module.workbench.model.WorkTable;
import com.ixvenor.EOP.module.workbench.model.WorkTableCategory;
import com.sunac.EOP.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：工作台、消息、通讯录、我的
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /** 正在运行的主界面 */
    public static MainActivity activity;
    /** 各页签由各模块提供：工作台、消息（IM会话）、通讯录、我的 */
    private static final String[] TAB_FRAGMENTS = {
            "com.ixvenor.EOP.module.home.fragment.Home2Fragment",
            "com.evlenor.ecloud.im.fragment.ConversationFragment",
            "com.briroza.platform.contacts.fragment.ContactsFragment",
            "com.ixvenor.EOP.module.mine.fragment.MyFragment2"};

    /**
     * Index i links TAB_FRAGMENTS[i], tabs[i] and the fragment tag String.valueOf(i).
     */
    private final Fragment[] fragments = new Fragment[4];
    private TextView[] tabs;
    /**
     * -1 means no tab is shown yet, so the first showTab call has nothing to hide.
     */
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_main);
        IMManager.getInstance().onCreate(this);
        for (int i = 0; i < fragments.length; i++) {
            // After a recreate, the fragment manager has already restored the tab fragments under
            // tags "0" to "3"; reusing them avoids adding a second copy of each.
            fragments[i] = getSupportFragmentManager().findFragmentByTag(String.valueOf(i));
            if (fragments[i] == null) {
                fragments[i] = Fragment.instantiate(this, TAB_FRAGMENTS[i]);
            }
        }
        tabs = new TextView[]{(TextView) findViewById(R.id.tab_home), (TextView) findViewById(R.id.tab_message),
                (TextView) findViewById(R.id.tab_contacts), (TextView) findViewById(R.id.tab_mine)};
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            tabs[i].setOnClickListener(this);
            // Restored fragments are already added and are not added again; all four are hidden so
            // that showTab(0) reveals only the first.
            if (!fragments[i].isAdded()) {
                transaction.add(R.id.main_content, fragments[i], String.valueOf(i));
            }
            transaction.hide(fragments[i]);
        }
        // Committing at once makes the fragments exist before showTab starts its own transaction.
        transaction.commitNow();
        // Because current starts at -1 in every new instance, a restored screen also opens on the
        // first tab, whatever tab was selected before.
        showTab(0);
        // Only on a fresh start: after a recreate getIntent still holds the launch intent, and
        // handling it again would reopen its shortcut, message list or chat.
        if (savedInstanceState == null) {
            handleExtras(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleExtras(intent);
    }

    /** 处理快捷方式、推送消息和IM新消息通知 */
    private void handleExtras(Intent intent) {
        String shortcut = intent.getStringExtra("shortcut");
        if (StringUtils.notEmpty(shortcut)) {
            // Looks through the static categories held by Home2Fragment; if nothing matches, the
            // push and chat checks below still run.
            for (WorkTableCategory category : Home2Fragment.workTableCategories) {
                // A copy of the category's list is handed to the click delegate together with the
                // index of the match.
                List<WorkTable> workTables = new ArrayList<>(category.getWorkTables());
                for (int i = 0; i < workTables.size(); i++) {
                    // Matches by display name or by app key; the first match in category order
                    // wins and ends the method.
                    if (shortcut.equals(workTables.get(i).getName()) || shortcut.equals(workTables.get(i).getAppKey())) {
                        new WorkTableClickDelagate(this).onClickWorkTable(workTables, i);
                        return;
                    }
                }
            }
        }
        // The push and chat checks are independent, so both can open a screen from one intent.
        if (StringUtils.notEmpty(intent.getStringExtra("pushMessage"))) {
            startActivity(new Intent().setClassName(this, "com.ixvenor.EOP.module.workbench.activity.MessageListActivity"));
        }
        // IM新消息通知的聊天
        if (StringUtils.notEmpty(intent.getStringExtra("chatid"))) {
            // The chat screen is started by class name; chattype is 0 when the extra is absent.
            startActivity(new Intent().setClassName(this, "com.evlenor.ecloud.im.activity.ChatActivity")
                    .putExtra("chatid", intent.getStringExtra("chatid")).putExtra("chattype", intent.getIntExtra("chattype", 0)));
        }
    }

    @Override
    public void onClick(View v) {
        // Compares by identity against the four tab views.
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                showTab(i);
            }
        }
    }

    public void showTab(int index) {
        // Selecting the tab already shown does nothing.
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(fragments[current]);
            tabs[current].setSelected(false);
        }
        // The index must lie between 0 and 3; it is not checked.
        transaction.show(fragments[index]).commitNow();
        tabs[index].setSelected(true);
        current = index;
    }

    public int getCurrentTab() {
        return current;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The class name is the key passed to both onResume and onStop.
        IMManager.getInstance().onResume(getClass().getName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        IMManager.getInstance().onStop(getClass().getName());
    }

    @Override
    public void onBackPressed() {
        // 返回桌面，不退出主界面
        moveTaskToBack(true);
    }

    @Override
    public void onDestroy() {
        IMManager.getInstance().onDestroy(this);
        // Cleared only if it still points to this instance, since a newer MainActivity may already
        // have replaced it in its onCreate.
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }
}
