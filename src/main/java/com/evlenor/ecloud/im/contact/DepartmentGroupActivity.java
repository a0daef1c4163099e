/*
 * Lists department groups from the local store and opens a group chat on tap. onCreate shows the
 * stored groups at once, then calls refreshAllFixgroup. On an io thread it gathers the ids of all
 * fixed groups, asks the server for their attributes, writes them through ChatDAO and emits the
 * status. On the main thread, a status of 0 reloads the list. The subscription is kept in
 * mRefreshDisposable and disposed in onDestroy.
 */
package com.evlenor.ecloud.im.contact;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.component.adapter.OnOperationListener;
import com.evlenor.ecloud.http.request.GetDepartmentGroupRequest;
import com.evlenor.ecloud.http.request.bean.QueryGroupBean;
import com.evlenor.ecloud.im.activity.ChatActivity;
import com.evlenor.ecloud.im.activity.DeptElement;
import com.evlenor.ecloud.im.activity.GroupElement;
import com.evlenor.ecloud.im.activity.adapter.ContactAdapter;
import com.evlenor.ecloud.link.method.Callback2;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.utils.ContactSortUtils;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.ValidUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;

//部门群组
public class DepartmentGroupActivity extends BaseActivity {
    private static final String TAG = DepartmentGroupActivity.class.getSimpleName();
    private RecyclerView fGroupRv;
    private ArrayList<DeptElement> mfGroupList;
    private ContactAdapter mfGadapter;
    /**
     * Holds the refresh subscription; the emitter never calls onComplete, so disposal in onDestroy
     * is what ends it.
     */
    private Disposable mRefreshDisposable;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_group);
        initView();
        initListener();
        initData();

        // Runs after initData, so the cached list is already visible; it takes the user id from
        // the login info, while initData uses the inherited userid.
        refreshAllFixgroup(ECloudApp.i().getLoginInfo().getUserid());
    }

    private void refreshAllFixgroup(final int muserid) {
        // With subscribeOn(Schedulers.io()), this body runs off the main thread, so the store read
        // and the request start there.
        mRefreshDisposable = Observable.<Integer>create(subscribe -> {
            ArrayList<GroupElement> vgroupslist = new ArrayList<GroupElement>();
            OrganizationDAO.getInstance().loadAllFixGroup(muserid, vgroupslist);
            // Builds a comma-separated id string; for example, groups a, b and c give "a,b,c",
            // with a comma before every id except the first.
            StringBuffer groupids = new StringBuffer();
            for (int i = 0; i < vgroupslist.size(); i++) {
                GroupElement groupElement = vgroupslist.get(i);
                if (groupids.length() == 0) {
                    groupids.append(groupElement.getGroupid());
                } else {
                    groupids.append("," + groupElement.getGroupid());
                }
            }
            // If the joined ids fail this check, no request is sent and nothing is emitted, so the
            // list stays as initData left it.
            if (ValidUtils.isValid(groupids)) {
                //请求群属性
                GetDepartmentGroupRequest.getDepartmentGroup(String.valueOf(muserid), groupids.toString(), new Callback2<Integer, ArrayList<QueryGroupBean>>() {
                    @Override
                    public void callback(Integer status, ArrayList<QueryGroupBean> queryGroupBeans) {
                        // Attributes are written only for status 0 with a valid list, but the
                        // status is emitted either way, leaving the reload decision to the
                        // subscriber.
                        if (status == 0 && ValidUtils.isValid(queryGroupBeans)) {
                            ChatDAO.getInstance().updateFGroupType(queryGroupBeans);
                        }

                        LogHelper.test("");

                        subscribe.onNext(status);
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer status) throws Exception {
                // Any nonzero status keeps the list currently shown.
                if (status == 0) {
                    //刷新本地群组
                    initData();
                }

            }
        });

        Observable.create(subscribe -> {
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe();

    }

    /**
     * Reads department groups for the inherited userid, then clears the shared list, refills it
     * sorted and notifies the adapter even when nothing was found.
     */
    private void initData() {

        ArrayList<DeptElement> arrayList = getDepartmentGroup(userid);
        mfGroupList.clear();
        if (arrayList != null && arrayList.size() > 0) {
            ContactSortUtils.sortContact(arrayList);
            mfGroupList.addAll(arrayList);
        }
        mfGadapter.notifyDataSetChanged();
    }


    private void initListener() {
        mfGadapter.setOnOperationListener(mfGroupListener);
    }


    private void initView() {
        initHeader();
        hiddenFunctionButton();
        setTopTitle(getResources().getString(R.string.department_group_label));
        fGroupRv = (RecyclerView) findViewById(R.id.common_group_rv);
        mfGroupList = new ArrayList<>();
        // The adapter works on mfGroupList itself, so initData only refills that list and
        // notifies.
        mfGadapter = new ContactAdapter(this, mfGroupList);
        fGroupRv.setAdapter(mfGadapter);
        fGroupRv.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected String getTAG() {
        return TAG;
    }

    @Override
    protected void onDestroy() {
        // Disposing keeps a late server result from reloading the list of a destroyed activity.
        if (mRefreshDisposable != null) {
            mRefreshDisposable.dispose();
        }
        super.onDestroy();
    }


    private OnOperationListener mfGroupListener = new OnOperationListener() {
        @Override
        public void onOperation(int type, int position, View view) {
            // Out-of-range positions are ignored; for example, an empty list rejects position 0
            // because 0 > -1.
            if (position < 0 || position > mfGroupList.size() - 1) {
                return;
            }
            DeptElement deptElement = mfGroupList.get(position);
            // CLICK_NORMAL opens ChatActivity with the row title, its string id and chattype 2;
            // other event types are ignored.
            if (type == ContactAdapter.CLICK_NORMAL) {
                //如果已经是群组了,打开聊天进行聊天
                Intent launchChat = new Intent(DepartmentGroupActivity.this, ChatActivity.class);
                launchChat.putExtra("subject", deptElement.getTitle());
                launchChat.putExtra("chatid", deptElement.getStringid());
                launchChat.putExtra("chattype", 2);
                startActivity(launchChat);
            }
        }
    };


    /**
     * 获得部门群组
     *
     * @param myuserid
     * @return
     */
    public ArrayList<DeptElement> getDepartmentGroup(int myuserid) {
        // Wraps each stored department group as a DeptElement with its title, using the group id
        // as the string id that the click handler sends as chatid; returns an empty list when none
        // are stored.
        ArrayList<DeptElement> DepartmentGroupList = new ArrayList<DeptElement>();
        ArrayList<GroupElement> vgroupslist = new ArrayList<GroupElement>();
        OrganizationDAO.getInstance().loadDepartmentGroup(myuserid, vgroupslist);
        Iterator it = vgroupslist.iterator();
        while (it.hasNext()) {
            GroupElement grp = (GroupElement) it.next();
            DeptElement group = new DeptElement(-4,
                    grp.getTitle(), 0, 1, null);
            group.setStringid(grp.getGroupid());
            DepartmentGroupList.add(group);
        }
        return DepartmentGroupList;
    }


}
