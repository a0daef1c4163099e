/*
 * Hosts Org2Fragment for picking people and departments and keeps the picks in static maps that
 * other classes, such as SearchResultAdapter, read. Only one picker's state can exist at a time.
 * onCreate clears that state and loads existing members from "nodeInfos". The confirm button
 * branches on the "ACTION" extra: activity, question and vote pickers return names and ids, IM
 * pickers merge and hand over user ids, and any other action simply closes.
 */
package com.briroza.platform.common.module.organization.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.briroza.platform.common.R;
import com.briroza.platform.common.module.organization.fragment.Org2Fragment;
import com.briroza.platform.framework.view.tree.BdoManage;
import com.briroza.platform.framework.view.tree.Node;
import com.evlenor.ecloud.link.LinkConstant;
import com.evlenor.ecloud.link.method.Callback;
import com.evlenor.ecloud.manager.IMManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 组织架构选人。ACTION 为 IM 时，确定后把已有成员（nodeInfos）和勾选的人员交给 IM：
 * 以 startActivityForResult 打开时作为结果返回，否则交给 IMManager.notifyContactResult 建立聊天；
 * 选人结果同时广播给等待的界面（ContactProxyActivity）。
 */
public class OrgActivity extends Activity {

    /**
     * 已勾选的人员，key 为用户id
     */
    public static LinkedHashMap<String, Node> orgCheckedMap = new LinkedHashMap<String, Node>();
    /**
     * 已勾选的部门，key 为部门名称
     */
    public static LinkedHashMap<String, Node> orgCheckedCatMap = new LinkedHashMap<String, Node>();
    /**
     * 已在聊天中的成员，不能取消
     */
    public static List<String> originalUserInfos;

    private Org2Fragment orgFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comm_activity_org);
        // The maps are static, so they must be emptied here or they would carry picks over from
        // the previous picker.
        orgCheckedMap.clear();
        orgCheckedCatMap.clear();
        // Ids arrive as Integers and are stored as strings to match the String user-id keys of
        // orgCheckedMap.
        originalUserInfos = new ArrayList<String>();
        ArrayList<Integer> nodeInfos = getIntent().getIntegerArrayListExtra("nodeInfos");
        if (nodeInfos != null) {
            for (Integer id : nodeInfos) {
                originalUserInfos.add(String.valueOf(id));
            }
        }
        findViewById(R.id.org_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back is delegated to the fragment's lastOrg instead of finishing here.
                orgFragment.lastOrg();
            }
        });
        findViewById(R.id.org_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        orgFragment = new Org2Fragment();
        getFragmentManager().beginTransaction().add(R.id.org_container, orgFragment).commit();
    }

    public Intent getReceivedIntent() {
        return getIntent();
    }

    /**
     * 单选（转发等）：返回选中的用户id
     */
    public void setResult(String userId) {
        // Returns a single pick under "userId" and finishes at once, bypassing confirm and the
        // static maps.
        Intent data = new Intent();
        data.putExtra("userId", userId);
        setResult(RESULT_OK, data);
        finish();
    }

    private void confirm() {
        String action = getIntent().getStringExtra("ACTION");
        if (BdoManage.BDO_ACTIVITY.equals(action) || BdoManage.BDO_QUESTION.equals(action) || BdoManage.BDO_VOTE.equals(action)) {
            setBdoResult();
            return;
        }
        if (!"IM".equals(action)) {
            finish();
            return;
        }
        // Existing members go first, then any checked users not already in the list, in the order
        // they were checked. For example, nodeInfos [3, 5] with checked ids "5" and "8" gives [3,
        // 5, 8]. Integer.valueOf requires every id to be a decimal integer.
        ArrayList<Integer> users = new ArrayList<Integer>();
        for (String id : originalUserInfos) {
            users.add(Integer.valueOf(id));
        }
        for (String id : orgCheckedMap.keySet()) {
            Integer userid = Integer.valueOf(id);
            if (!users.contains(userid)) {
                users.add(userid);
            }
        }
        Intent broadcast = new Intent(LinkConstant.ACTION_CHOOSE_MEB_RECEVIER);
        // Limits delivery to receivers in this app's package.
        broadcast.setPackage(getPackageName());
        broadcast.putIntegerArrayListExtra("atUserInfos", users);
        sendBroadcast(broadcast);
        // getCallingActivity is non-null only when this activity was started with
        // startActivityForResult.
        if (getCallingActivity() != null) {
            Intent data = new Intent();
            data.putIntegerArrayListExtra("seleceted_group_member", users);
            setResult(RESULT_OK, data);
            finish();
        } else {
            // 建群结果返回后再关闭，关闭时 IM 会释放建群的控制器
            IMManager.getInstance().notifyContactResult(this, users, new Callback<Integer>() {
                @Override
                public void callback(Integer result) {
                    finish();
                }
            });
        }
    }

    /**
     * 活动、问卷、表决选参与人：返回勾选的部门和人员的名称（activityDp）、人员id（activityUser）、部门id（activityOrg）
     */
    private void setBdoResult() {
        // Both strings are comma-joined with no leading comma, because the separator is added only
        // once the builder has content.
        StringBuilder names = new StringBuilder();
        StringBuilder orgIds = new StringBuilder();
        for (Node dept : orgCheckedCatMap.values()) {
            names.append(names.length() > 0 ? "," : "").append(dept.getObjname());
            orgIds.append(orgIds.length() > 0 ? "," : "").append(dept.getId());
        }
        for (Node user : orgCheckedMap.values()) {
            // A user is named only when its parent node is not a checked department, while
            // activityUser still lists every checked user id. For example, checked department A
            // (id 10), its member u1 and a user u2 from an unchecked department give activityDp
            // "A,<u2's name>", activityOrg "10", and both user ids.
            if (user.getParent() == null || !orgCheckedCatMap.containsValue(user.getParent())) {
                names.append(names.length() > 0 ? "," : "").append(user.getEmpCname());
            }
        }
        Intent data = new Intent();
        data.putExtra("activityDp", names.toString());
        data.putStringArrayListExtra("activityUser", new ArrayList<String>(orgCheckedMap.keySet()));
        data.putExtra("activityOrg", orgIds.toString());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only IM pickers notify IMManager on close, matching the IM-only handover in confirm.
        if ("IM".equals(getIntent().getStringExtra("ACTION"))) {
            IMManager.getInstance().onContactDestroy();
        }
    }
}
