/*
 * Shows the signed-in user's common groups in a list and opens a group chat when a row is tapped.
 * onCreate first fills the list from the local store through getFreqGroup. A request posted in
 * initView then fetches the server's list, replaces the stored common groups and sends message 1
 * to the handler. The handler reloads the list from the store and asks the controller about each
 * group. Title changes reported through onUpdateGroupTitle go through the same handler and update
 * the matching row. initView builds the list, adapter and controller, so initListener and initData
 * depend on it running first.
 */
package com.evlenor.ecloud.im.contact;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.component.adapter.OnOperationListener;
import com.evlenor.ecloud.controller.IMCommonGroupController;
import com.evlenor.ecloud.http.request.GetContactGroupRequest;
import com.evlenor.ecloud.http.request.bean.ContactGroupBean;
import com.evlenor.ecloud.im.activity.ChatActivity;
import com.evlenor.ecloud.im.activity.DeptElement;
import com.evlenor.ecloud.im.activity.GroupElement;
import com.evlenor.ecloud.im.activity.adapter.ContactAdapter;
import com.evlenor.ecloud.model.ChatModel;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.ui.ConversationScreen;
import com.evlenor.ecloud.utils.ContactSortUtils;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.LogUtil;
import com.evlenor.ecloud.utils.ValidUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//常用群组
public class CommonGroupActivity extends BaseActivity implements ConversationScreen {
    private static final String TAG                     = CommonGroupActivity.class.getSimpleName();
    private              RecyclerView      cGroupRv;
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place rather than
     * replaced, so the adapter always sees the same list object.
     */
    private              ArrayList<DeptElement> mCGroupList;
    private              ContactAdapter mCGadapter;
    /**
     * Created and initialized in initView with this activity passed twice, and released in
     * onDestroy.
     */
    private IMCommonGroupController controller;

    /**
     * Built with the no-argument constructor while the activity is constructed, so its messages
     * and posted tasks run on the main thread; message 1 means the stored common groups were just
     * refreshed from the server.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            int what = msg.what;
            // Reload from the store first so refreshGroup walks the fresh list, not the old one.
            if(what == 1){
                initData();
                refreshGroup();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_group);
        // initView must come first: it creates the list, adapter and controller the next two calls
        // use, and posts the server fetch, which runs only after onCreate returns, so the cached
        // groups appear first.
        initView();
        initListener();
        initData();
    }

    /**
     * Clears the list, loads common groups for the inherited userid, sorts them with
     * ContactSortUtils and notifies the adapter even when nothing was found, so an empty store
     * shows an empty list.
     */
    private void initData() {
        mCGroupList.clear();
        ArrayList<DeptElement> arrayList = getFreqGroup(userid);
        if (arrayList != null && arrayList.size() > 0) {
            ContactSortUtils.sortContact(arrayList);
            mCGroupList.addAll(arrayList);
        }
        mCGadapter.notifyDataSetChanged();
    }


    /**
     * Renames the first row whose string id equals groupid; for example, groupid "g1" with rows g0
     * and g1 sets g1's title and stops. With no match nothing changes, but the adapter is still
     * notified.
     */
    private void refreshData(String groupid, String title) {
            LogUtil.i("CommonGroupActivity", " 修改群组标题, chatid= " + groupid);
            Iterator<DeptElement> iterator = mCGroupList.iterator();
            while (iterator.hasNext()) {
                DeptElement deptElement = iterator.next();
                if (deptElement.getStringid().equals(groupid)) {
                    deptElement.setTitle(title);
                    break;
                }
            }
        mCGadapter.notifyDataSetChanged();
    }

    //刷新群
    private void refreshGroup() {
        // Issues one controller.getGroupInfo call per listed group id; the list itself is not
        // changed here.
        if (mCGroupList.isEmpty()) return;
        Iterator<DeptElement> iterator = mCGroupList.iterator();
        while (iterator.hasNext()) {
            DeptElement deptElement = iterator.next();
            controller.getGroupInfo(deptElement.getStringid());
        }
    }

    /**
     * Routes row events to mCGListener; relies on the adapter created in initView.
     */
    private void initListener() {
        mCGadapter.setOnOperationListener(mCGListener);
    }


    private void initView() {
        initHeader();
        hiddenFunctionButton();
        setTopTitle(getResources().getString(R.string.common_group));
        cGroupRv = (RecyclerView) findViewById(R.id.common_group_rv);
        mCGroupList = new ArrayList<>();
        // The adapter reads mCGroupList directly, so later clears and additions only need
        // notifyDataSetChanged.
        mCGadapter = new ContactAdapter(this, mCGroupList);
        cGroupRv.setAdapter(mCGadapter);
        cGroupRv.setLayoutManager(new LinearLayoutManager(this));
        controller = new IMCommonGroupController(this,this);
        // initialize follows construction here, and destroy is paired with it in onDestroy.
        controller.initialize();

        // Queued on the main-thread handler, so the fetch starts only after onCreate and the first
        // initData have finished.
        handler.post(new Runnable() {
            @Override
            public void run() {
                /**
                 * 获取常用群
                 */
                GetContactGroupRequest.getContactGroup(String.valueOf(userid), new com.evlenor.ecloud.link.method.Callback<String>() {
                    @Override
                    public void callback(String responseResult) {
                        // An invalid response skips both the store update and the reload message,
                        // so the list keeps the cached groups.
                        if (ValidUtils.isValid(responseResult)) {
                            try {
                                LogHelper.test("HandlerThread----GetContactGroupRequest---responseResult=" + responseResult);
                                JSONObject responseResultJson = new JSONObject(responseResult);

                                String dataind = responseResultJson.optString("dataind");
                                // Only dataind "1" changes the store; any other value leaves the
                                // stored groups as they are but still sends the reload message
                                // below.
                                if (ValidUtils.isValid(dataind) &&
                                        "1".equals(dataind)) {
                                    String resultStr = responseResultJson.optString("result");
                                    if (ValidUtils.isValid(resultStr)) {
                                        // result holds JSON as a string, so it is parsed a second
                                        // time to reach its data array of ContactGroupBean
                                        // entries.
                                        JSONObject resultJson = new JSONObject(resultStr);
                                        String data = resultJson.optString("data");
                                        LogHelper.test("HandlerThread----GetContactGroupRequest---data=" + data);
                                        ArrayList<ContactGroupBean> contactGroupBeans = new Gson().fromJson(data, new TypeToken<ArrayList<ContactGroupBean>>() {
                                        }.getType());
                                        // Stored common groups are replaced wholesale: cleared,
                                        // then each returned id and name saved. An empty or
                                        // invalid list only clears them; for example, a server
                                        // list of two groups leaves those two stored.
                                        if (ValidUtils.isValid(contactGroupBeans) && contactGroupBeans.size() > 0) {
                                            //清空常用群
                                            OrganizationDAO.getInstance().deleteAllCGroup(userid);

                                            Iterator<ContactGroupBean> iterator = contactGroupBeans.iterator();
                                            while (iterator.hasNext()) {
                                                ContactGroupBean contactGroupBean = iterator.next();
                                                OrganizationDAO.getInstance().saveCommongroup(userid, contactGroupBean.getId(), contactGroupBean.getName());
                                            }
                                        } else {
                                            //清空常用群
                                            OrganizationDAO.getInstance().deleteAllCGroup(userid);
                                        }

                                    }
                                }
                            } catch (JSONException e) {
                                // Malformed JSON is only printed; the reload message after this
                                // block is still sent.
                                e.printStackTrace();
                            }

    //发送读取联系人消息
                            handler.sendEmptyMessage(1);
                        }
                    }
                });
            }
        });


    }


    @Override
    protected void back() {
        super.back();
    }

    @Override
    protected String getTAG() {
        return TAG;
    }


    private OnOperationListener mCGListener = new OnOperationListener() {
        @Override
        public void onOperation(int type,int position, View view) {
            // Out-of-range positions are ignored; for example, with 3 rows, position 3 is greater
            // than 2 and returns.
            if(position<0||position>mCGroupList.size()-1){return;}
            DeptElement deptElement = mCGroupList.get(position);
            // Only CLICK_NORMAL opens ChatActivity, passing the row title as subject, its string
            // id as chatid and chattype 1; other event types do nothing.
            if (type == ContactAdapter.CLICK_NORMAL) {
                //如果已经是群组了,打开聊天进行聊天
                Intent launchChat = new Intent(CommonGroupActivity.this, ChatActivity.class);
                launchChat.putExtra("subject", deptElement.getTitle());
                launchChat.putExtra("chatid", deptElement.getStringid());
                launchChat.putExtra("chattype", 1);
                startActivity(launchChat);
            }
        }
    };


    /**
     * 获去常用群组信息
     *
     * @param myuserid
     * @return
     */
    public ArrayList<DeptElement> getFreqGroup(int myuserid) {
        // Loads common groups from OrganizationDAO into a scratch list, then wraps each as a
        // DeptElement carrying the group title, with the group id as its string id; returns an
        // empty list when none are stored.
        ArrayList<DeptElement> deptList = new ArrayList<DeptElement>();
        ArrayList<GroupElement> vgroupslist = new ArrayList<GroupElement>();
        OrganizationDAO.getInstance().loadFreqGroup(myuserid, vgroupslist);
        Iterator<GroupElement> iterator = vgroupslist.iterator();
        while (iterator.hasNext()) {
            GroupElement next = iterator.next();
            DeptElement info = new DeptElement(-3, next.getTitle(), 0, 1, null);
            info.setStringid(next.getGroupid());
            deptList.add(info);
        }
        return deptList;
    }



    /**
     * Of the ConversationScreen callbacks here, only onUpdateGroupTitle changes the list;
     * getUiScreen returns null and the rest are empty.
     */
    @Override
    public Object getUiScreen() {
        return null;
    }

    @Override
    public void notifyDataSetChanged(List<ChatModel> result) {

    }

    @Override
    public void notifyDataSetChanged() {

    }

    @Override
    public void notifyUserStatus(Map changedUsers) {

    }

    @Override
    public void setPlatsData(List<ChatModel> platsData) {

    }

    @Override
    public void onChatArrived(String chatid, String content, int chattime, int contenttype, int groupTimespan) {

    }

    @Override
    public void onUpdateGroupTitle(final String groupid, final String title, final String lasttalk, int chattime, int contenttype) {
        // Posting runs refreshData on the main thread, where the list and adapter are touched.
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshData(groupid,title);
            }
        });

    }

    @Override
    public void onGroupQuit(final String strGroupid) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The controller is released after the base class finishes its own onDestroy.
        controller.destroy();
    }

    @Override
    public void refresh() {

    }

    @Override
    public void markAllRead() {

    }

    @Override
    public void showOtherUnread(int unRead, int fragmentType) {

    }

    @Override
    public void update(int userID, String userCode) {

    }
}
