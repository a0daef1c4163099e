/*
 * Lists the chat-permission requests recorded for the logged-in user, with an optional keyword
 * search. Each server reply is rebuilt by refreshResponse into a pending section and an agreed
 * section, each under a header row, in the list that the adapter shows. The user can agree to a
 * request from the adapter's button, limited to one click per second, or remove an agreed one by
 * swiping and confirming. Both post a status change, refresh from the returned list and update the
 * approved names in UserDao; separately, and without waiting for that reply, they notify
 * IMManager. A notify_send_verify broadcast reloads the full list.
 */
package com.ixvenor.EOP.module.applyIm.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.evlenor.ecloud.http.request.ChatControlRequest;
import com.evlenor.ecloud.manager.IMManager;
import com.briroza.platform.common.constants.CommConstants;
import com.ixvenor.EOP.base.ViewHelper;
import com.briroza.platform.common.module.user.activity.UserDetailActivity;
import com.briroza.platform.common.module.user.db.UserDao;
import com.briroza.platform.common.module.user.entities.UserInfo;
import com.briroza.platform.framework.core.okhttp.callback.StringCallback;
import com.briroza.platform.framework.manager.HttpManager;
import com.briroza.platform.framework.utils.DialogUtils;
import com.briroza.platform.framework.utils.StringUtils;
import com.briroza.platform.framework.utils.ToastUtils;
import com.briroza.platform.framework.widget.IconCenterEditText;
import com.ixvenor.EOP.base.BaseActivity;
import com.ixvenor.EOP.module.applyIm.adapter.IMApplyAdapter;
import com.ixvenor.EOP.module.applyIm.mo.IMPermissionMo;
import com.sinping.iosdialog.dialog.widget.NormalDialog;
import com.sunac.EOP.R;
import com.tencent.mm.opensdk.utils.Log;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyListActivity extends BaseActivity {

    private SwipeMenuListView listView;
    private IconCenterEditText searchText;
    private ImageView searchClear;
    private IMApplyAdapter adapter;
    /**
     * The adapter holds this same list, which is changed in place and then followed by
     * notifyDataSetChanged. Header rows are part of it, so click positions index straight into it.
     */
    private List<IMPermissionMo> mos = new ArrayList<>();
    private InputMethodManager inputmanger;
    private UserInfo userInfo;
    private UserDao userDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_list);
        userDao = UserDao.getInstance(this);
        // Captured once at creation and used as recordLoginName and as the sender ID in the IM
        // calls.
        userInfo = CommConstants.loginConfig.getmUserInfo();
        inputmanger = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        iniView();
        IntentFilter itFilter = new IntentFilter();
        itFilter.addAction("com.evlenor.ecloud.action.notify_send_verify");
        // Paired with the unregister in onDestroy; BaseActivity's own mail receiver is removed by
        // super.onDestroy.
        registerReceiver(verifyReceiver, itFilter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(verifyReceiver);
        super.onDestroy();
    }

    private void iniView(){
        ((TextView) findViewById(R.id.common_top_title)).setText("聊天验证");
        // The back arrow goes through onBackPressed, which BaseActivity routes to
        // EOPApplication.popActivity.
        findViewById(R.id.common_top_left).setOnClickListener(v -> onBackPressed());

        searchText = (IconCenterEditText) findViewById(R.id.search_key);
        searchClear = (ImageView) findViewById(R.id.search_clear);
        searchClear.setOnClickListener(v -> {
            // Clearing also hides the clear icon and the keyboard, then reloads with an empty
            // keyword, which gives the unfiltered list.
            searchText.reset();
            searchClear.setVisibility(View.INVISIBLE);
            inputmanger.hideSoftInputFromWindow(searchText.getWindowToken(), 0); //强制隐藏键盘
            getList("");
        });
        searchText.setOnSearchClickListener(new IconCenterEditText.OnSearchClickListener() {
            @Override
            public void onSearchClick(View view) {
                String key = searchText.getText().toString();
                // An empty keyword does nothing, so the search button never clears the current
                // filter; only the clear icon does that.
                if(key != null && !"".equals(key)){
                    searchClear.setVisibility(View.VISIBLE);
                    getList("" + key);
                }
            }
        });

        listView = (SwipeMenuListView) findViewById(R.id.smlv_apply);
        adapter = new IMApplyAdapter(mos, this);
        listView.setAdapter(adapter);

        SwipeMenuCreator creator = menu -> {
            // Only rows whose adapter view type is TYPE_AGREED get the "remove chat" item; other rows have
            // no swipe menu.
            if (menu.getViewType() == IMApplyAdapter.TYPE_AGREED) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(this);
                deleteItem.setBackground(new ColorDrawable(Color.parseColor("#FF5C5C")));
                deleteItem.setTitle("移除聊天");
                deleteItem.setTitleSize(14);
                deleteItem.setTitleColor(Color.WHITE);
                // 82 is in dp and is converted to pixels for the screen density.
                deleteItem.setWidth(ViewHelper.dip2px(this, 82));
                menu.addMenuItem(deleteItem);
            }
        };
        listView.setMenuCreator(creator);
        listView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        // Only one menu item exists, so index is not checked. Returning false lets the list close
        // the swipe menu after the click.
        listView.setOnMenuItemClickListener((position, menu, index) -> {
            NormalDialog dialog = new NormalDialog(this);
            dialog.contentGravity(Gravity.CENTER)
                    .isTitleShow(false)
                    .btnTextColor(Color.parseColor("#44A2FF"))
                    .btnText("移除", "取消")
                    .content("移除后对方需要再次向您发起聊天申请")
                    .setOnBtnClickL(() -> {
                        dialog.dismiss();
                        // The row's login name is read when the confirm button is pressed, using
                        // the position that was swiped.
                        removeIMApply(mos.get(position).getLoginName());
                    }, () -> {
                        dialog.dismiss();
                    });
            dialog.show();
            return false;
        });

        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Rows with an empty login name do not react to clicks.
            if(StringUtils.notEmpty(mos.get(position).getLoginName())){
                // The user is looked up in the local UserDao, and its id and orgId become the
                // userId and pId extras for the detail screen.
                UserInfo info = userDao.getUserInfoByADName(mos.get(position).getLoginName());
                Intent intent = new Intent(this, UserDetailActivity.class);
                intent.putExtra("userId", info.getId());
                intent.putExtra("pId", info.getOrgId());
                startActivity(intent);
            }
        });

        adapter.setOnAgreeClick(loginName -> {
            // Clicks within 1000 ms of the last accepted one are dropped; with lastClickTime=4500,
            // a click at 5000 (500 ms) is ignored, and one at 5600 (1100 ms) is accepted and
            // becomes the new lastClickTime.
            long curClick = System.currentTimeMillis();
            if (curClick - lastClickTime > 1000L) {
                lastClickTime = curClick;
                agreeIMApply(loginName);
            }
        });
        // The first load uses an empty keyword, which gives the full list.
        getList("");
    }

    private void getList(String key){
        // The query names the current user as recordLoginName and URL-encodes the keyword with
        // Uri.encode, so "a b" is sent as "a%20b".
        HttpManager.getJsonWithToken(CommConstants.URL_EOP_API + "/r/chat/permissionRecord/list?recordLoginName="+CommConstants.loginConfig.getmUserInfo().getEmpAdname()
                + "&keywords=" + Uri.encode(key), new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) throws JSONException {
                JSONObject jsonObject = new JSONObject(response);
                // Only a reply with "ok" true replaces the list; otherwise, or on a network error,
                // the rows already shown stay as they are.
                if(jsonObject.optBoolean("ok")){
                    refreshResponse(jsonObject.optString("objValue"));
                }
            }
        });
    }

    /**
     * The list is reloaded with an empty keyword, so any active search filter is not applied to
     * the refreshed rows.
     */
    private BroadcastReceiver verifyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.evlenor.ecloud.action.notify_send_verify":
                    getList("");
                    break;
            }
        }
    };

    /**
     * The list is cleared, the rows parsed from the server's objValue are loaded, and section
     * headers are inserted. Only entries before the first status "1" count as pending, because the
     * scan stops at that first one.
     */
    private void refreshResponse(String data){
        mos.clear();
        if(StringUtils.notEmpty(data)){
            mos.addAll(IMPermissionMo.arrayIMPermissionMoFromData(data));
            int lastPendingIndex = -1, firstAgreedIndex = -1;
            for(int i = 0; i< mos.size(); i++){
                IMPermissionMo mo = mos.get(i);
                if("1".equals(mo.getStatus())){
                    firstAgreedIndex = i;
                    break;
                }else{
                    lastPendingIndex = i;
                }
            }
            // The agreed header is inserted before the top one so that firstAgreedIndex is still correct.
            // For statuses [0,0,1,1]: lastPendingIndex=1, firstAgreedIndex=2, giving [H,0,0,H,1,1]. If all are "1",
            // only the agreed header is added, at 0. If none are, only the top header. Empty data
            // leaves the list empty.
            if(firstAgreedIndex >= 0){
                mos.add(firstAgreedIndex, new IMPermissionMo("已同意聊天"));
            }
            if(lastPendingIndex >= 0){
                mos.add(0, new IMPermissionMo("聊天验证"));
            }
        }
        // The adapter is notified even when data is empty, so a cleared list shows as empty
        // instead of showing stale rows.
        adapter.notifyDataSetChanged();
    }

    /**
     * Removal posts status "3" for the other user's record, and on an ok reply it refreshes the
     * list and drops the name from the approved set in UserDao. The IM call below is started at
     * once and does not wait for that reply.
     */
    private void removeIMApply(String loginName){
        JSONObject param = new JSONObject();
        try {
            param.put("loginName", loginName);
            param.put("recordLoginName", userInfo.getEmpAdname());
            param.put("status", "3");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpManager.postJsonWithToken(CommConstants.URL_EOP_API + "/r/chat/permissionRecord/change", param.toString(), new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) throws JSONException {
                JSONObject jsonObject = new JSONObject(response);
                if(jsonObject.optBoolean("ok")){
                    refreshResponse(jsonObject.optString("objValue"));
                    // Local approval is dropped only after the server accepts the change.
                    userDao.removeApprovedLoginName(userInfo.getEmpAdname(), loginName);
                }
            }
        });
        // Both IDs are parsed from the string ids of the current user and of the other user as
        // stored in UserDao. An IM error is shown as a toast, while a success is only logged.
        IMManager.getInstance().powerChanged(Integer.valueOf(userInfo.getId()), Integer.valueOf(userDao.getUserInfoByADName(loginName).getId()),
                0, new ChatControlRequest.ChatControlListener() {
                    @Override
                    public void onSuccess(String s) {
                        Log.e(ApplyListActivity.class.getSimpleName(), "powerChanged onSuccess:" + s);
                    }

                    @Override
                    public void onError(String s) {
                        Log.e(ApplyListActivity.class.getSimpleName(), "powerChanged onError:" + s);
                        ToastUtils.showToast(ApplyListActivity.this, s);
                    }
                });
    }

    /**
     * A loading dialog is shown, status "1" is posted, and the IM verify result is sent in
     * parallel. The local approved set is updated only on an ok reply from the server.
     */
    private void agreeIMApply(String loginName){
        DialogUtils.getInstants().showLoadingDialog(this, getString(R.string.waiting), false);
        JSONObject param = new JSONObject();
        try {
            param.put("loginName", loginName);
            param.put("recordLoginName", userInfo.getEmpAdname());
            param.put("status", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpManager.postJsonWithToken(CommConstants.URL_EOP_API + "/r/chat/permissionRecord/change", param.toString(), new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) throws JSONException {
                JSONObject jsonObject = new JSONObject(response);
                if(jsonObject.optBoolean("ok")){
                    refreshResponse(jsonObject.optString("objValue"));
                    // This mirrors removeIMApply, so the approved set in UserDao follows what the
                    // server accepted.
                    userDao.addApprovedLoginName(userInfo.getEmpAdname(), loginName);
                }
            }
        });
        IMManager.getInstance().sendVerifyResult(Integer.valueOf(userInfo.getId()), Integer.valueOf(userDao.getUserInfoByADName(loginName).getId()),
                "", 1, new ChatControlRequest.ChatControlListener() {
                    @Override
                    public void onSuccess(String s) {
                        Log.e(ApplyListActivity.class.getSimpleName(), "sendVerifyResult onSuccess:" + s);
                        // The loading dialog is closed by the IM callback, on success or error,
                        // and not by the HTTP reply.
                        DialogUtils.getInstants().dismiss();
                    }

                    @Override
                    public void onError(String s) {
                        Log.e(ApplyListActivity.class.getSimpleName(), "sendVerifyResult onError:" + s);
                        ToastUtils.showToast(ApplyListActivity.this, s);
                        DialogUtils.getInstants().dismiss();
                    }
                });
    }

    /**
     * Timestamp of the last accepted agree click; starting at 0 lets the first click through.
     */
    private long lastClickTime = 0;

}
