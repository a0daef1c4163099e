/*
 * Shows how many replies a broadcast received, grouped under a department tree built from its
 * recipient list. A background task parses the receiver JSON, builds DeptInfo trees from the
 * selected departments and from the departments of the selected users, and computes reply counts
 * per user and per department. It then lists the top-level departments. Tapping a department
 * expands or collapses its children in the list, and tapping a user clears that user's unread
 * count and opens a chat. The shared maps and sets must be filled in that order before the adapter
 * reads them, because the counts depend on both trees and the selections.
 */
package com.evlenor.ecloud.im.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.im.activity.adapter.BroadcastReplyListAdapter;
import com.evlenor.ecloud.model.DeptInfo;
import com.evlenor.ecloud.model.UserShortInfo;
import com.evlenor.ecloud.store.BroadcastDAO;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.utils.BroadcastreplySortUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BroadcastReplyListActivity extends BaseActivity {

    public static final String TAG = "BroadcastReplyListActivity";

    @Override
    protected String getTAG() {
        return TAG;
    }

    private BroadcastDAO broadcastDAO;

    /**
     * Read from the intent and 0 when the extra is absent. It keys both the reply-count query and
     * the unread reset.
     */
    private long broadcastid;
    private ListView listView;

    private OrganizationDAO orgDao;
    /**
     * Flat list backing the adapter; expanded children are spliced in right after their parent
     * row.
     */
    private ArrayList<DeptElement> replyList;
    private BroadcastReplyListAdapter adapter;

    /**
     * Department id to its DeptInfo node; children attached here form the selected subtree that
     * expansion shows.
     */
    private HashMap<Integer, DeptInfo> detpMap = new HashMap<Integer, DeptInfo>();
    /**
     * Department id to the reply count of that department plus all its descendants; the adapter
     * holds this same instance.
     */
    private HashMap<Integer, Integer> detpReplyMap = new HashMap<Integer, Integer>();
    /**
     * User id to that user's reply count, refilled by the DAO each time counts are recomputed.
     */
    private HashMap<Integer, Integer> userReply = new HashMap<Integer, Integer>();
    /**
     * Top-level nodes of the built trees; each becomes one initial list row.
     */
    private ArrayList<DeptInfo> rootDeptInfos = new ArrayList<DeptInfo>();
    /**
     * User ids from the "rank" array, skipped when building trees, listing children and counting
     * replies.
     */
    private HashSet<Integer> rankuser = new HashSet<Integer>();
    private HashSet<Integer> selectDept = new HashSet<Integer>();
    private HashSet<Integer> selectUser = new HashSet<Integer>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.broadcast_reply_list);

        initHeaderView();

        initData();
    }

    private void initHeaderView() {
        this.initHeader();
        setTopTitle(getResources().getString(R.string.yhwy_reply));
        hiddenFunctionButton();
        listView = (ListView) this.findViewById(R.id.lvreplyview);
    }

    private void initData() {
        broadcastDAO = BroadcastDAO.getInstance();
        orgDao = OrganizationDAO.getInstance();
        replyList = new ArrayList<DeptElement>();

        Intent intent = getIntent();
        String reciver = intent.getStringExtra("reciver");
        broadcastid = intent.getLongExtra("broadcastid", 0);
        loadBroadcastChat(reciver);
    } 

    /**
     * The JSON parsing and DAO lookups run off the UI thread; the result is only attached to the
     * list in onPostExecute.
     */
    private void loadBroadcastChat(String reciver) {
        new AsyncTask<String, Void, ArrayList<DeptElement>>() {

            @Override
            protected ArrayList<DeptElement> doInBackground(String... params) {
                ArrayList<DeptElement> result = new ArrayList<DeptElement>();

                try {
                    // Expects an object with "member" holding three integer arrays: "rank",
                    // "deptid" and "userid". A missing key throws JSONException, which leaves the
                    // list empty.
                    JSONObject array = new JSONObject(params[0]);
                    JSONObject member = array.getJSONObject("member");
                    JSONArray rankdata = member.getJSONArray("rank");

                    JSONArray deptdata = member.getJSONArray("deptid");
                    JSONArray userdata = member.getJSONArray("userid");

                    for (int i = 0; i < rankdata.length(); i++) {
                        int userid = (Integer) rankdata.get(i);
                        rankuser.add(userid);
                    }

                    for (int i = 0; i < deptdata.length(); i++) {
                        int deptid = (Integer) deptdata.get(i);
                        selectDept.add(deptid);
                    }

                    for (int i = 0; i < userdata.length(); i++) {
                        int userid = (Integer) userdata.get(i);
                        selectUser.add(userid);
                    }

                    // Order matters: departments first, so that users' departments can attach to
                    // nodes already in detpMap, and counts last, because they need the selection
                    // sets.
                    getDeptTree(deptdata);
                    getDeptTreeByUser(userdata);
                    getBroadcastReply();

                    // Root rows get type 0 (department), level 0 and no parent.
                    for (DeptInfo deptInfo : rootDeptInfos) {
                        DeptElement element = new DeptElement(
                                deptInfo.getDeptid(), deptInfo.getDeptname(),
                                0, 0, null);
                        result.add(element);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return result;
            }

            @Override
            protected void onPostExecute(ArrayList<DeptElement> result) {
                replyList.addAll(result);
                // The adapter receives the same map instances that getBroadcastReply later clears
                // and refills, so notifyDataSetChanged shows new counts without a new adapter.
                adapter = new BroadcastReplyListAdapter(BroadcastReplyListActivity.this, replyList, detpReplyMap, userReply);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(ReplyItemClick);
            }
        }.execute(reciver);

    }

    private AdapterView.OnItemClickListener ReplyItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DeptElement element = replyList.get(position);
            // element type 0 is a department, 1 is a user
            if (element.getElementType() == DeptElement.DEPT_TYPE) {
                // The fold flag is true while the children are shown, so a second tap collapses.
                if (element.isFold()) {
                    removeSearchChildDept(element);
                    adapter.notifyDataSetChanged();
                } else {
                    // Children are built once and cached on the element, so later expansions reuse
                    // the same row objects.
                    ArrayList<DeptElement> elements = element.getChildElement();
                    if (elements == null) {
                        elements = new ArrayList<DeptElement>();
                        ArrayList<UserShortInfo> userinfos = null;
                        ArrayList<DeptInfo> deptinfos = null;
                        // Prefers the subtree built from the selection. Only when the node records
                        // neither child users nor child departments is the full organisation
                        // listing for that department loaded.
                        if (detpMap.containsKey(element.getId())) {
                            DeptInfo deptInfo = detpMap.get(element.getId());
                            userinfos = deptInfo.getChildrenUser();
                            deptinfos = deptInfo.getChildrenDept();
                        }
                        if (userinfos == null && deptinfos == null) {
                            userinfos = orgDao.getUserInfoByDept(element.getId());
                            deptinfos = orgDao.getDepts(element.getId(), app.getLoginInfo().getCompanyid());
                        }

                        if (userinfos != null) {
                            for (UserShortInfo userinfo : userinfos) {
                                // Rank users are left out as child rows, matching their exclusion
                                // from the trees and the counts.
                                if (rankuser.contains(userinfo.getUserid())) {
                                    continue;
                                }
                                DeptElement childrenElement = new DeptElement(userinfo.getUserid(), userinfo.getUsername(),
                                        1, element.getElementLevel() + 1,
                                        element);
                                childrenElement.setSex(userinfo.getSex());
                                elements.add(childrenElement);
                            }
                        }

                        if (deptinfos != null) {
                            for (DeptInfo dept : deptinfos) {
                                DeptElement childrenElement = new DeptElement(dept.getDeptid(), dept.getDeptname(),
                                        0, element.getElementLevel() + 1,
                                        element);
                                elements.add(childrenElement);
                            }
                        }

                        element.setChildElements(elements);
                    }
                    // Sorting happens on every expansion, so the rows reflect the reply counts
                    // current at that moment.
                    if (elements != null && elements.size() > 0) {
                        BroadcastreplySortUtils.sortContact(elements, userReply);
                        // Inserting at position + 1 places the children directly beneath the
                        // tapped row; for example, tapping row 2 with three children fills rows 3
                        // to 5.
                        replyList.addAll(position + 1, elements);
                    }
                    // The flag is set even when there were no children, so the next tap runs the
                    // collapse path, which removes nothing.
                    element.setFold(true);
                    adapter.notifyDataSetChanged();
                }
            } else if (element.getElementType() == DeptElement.CONTACT_TYPE) {
                // Clears this user's unread count for this broadcast, then recomputes every count
                // so the department totals drop too.
                broadcastDAO.resetUnReadCount(broadcastid, element.getId());
                getBroadcastReply();

                Intent intent = new Intent(BroadcastReplyListActivity.this, ChatActivity.class);
                intent.putExtra("subject", element.getTitle());
                intent.putExtra("chatid", String.valueOf(element.getId()));
                intent.putExtra("chattype", 0);
                startActivity(intent);
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Collapses recursively: the direct children leave the list and each child is also unfolded,
     * so the grandchildren that were shown below it are removed as well.
     */
    private void removeSearchChildDept(DeptElement parend) {
        parend.setFold(false);
        ArrayList<DeptElement> elements = parend.getChildElement();
        if (elements != null) {
            // removeAll matches by equality, and only the cached child objects are ever inserted,
            // so this removes exactly the rows that expansion added.
            replyList.removeAll(elements);
            for (DeptElement item : elements) {
                removeSearchChildDept(item);
            }
        }
    }


    /**
     * Adds each selected department to detpMap and links it under its parent. Where the parent is
     * not yet known, it climbs the hierarchy to reach a root. Any exception stops the loop, but
     * the nodes built so far stay.
     */
    private void getDeptTree(JSONArray deptdata) {
        try {
            int deptLen = deptdata.length();

            for (int i = 0; i < deptLen; i++) {
                int deptid = deptdata.getInt(i);
                // Duplicate ids in the array are skipped, so a department is never linked twice
                // from here.
                if (detpMap.containsKey(deptid)) {
                    continue;
                }
                DeptInfo deptInfo = orgDao.getDept(deptid);
                detpMap.put(deptid, deptInfo);
                int parentid = deptInfo.getParentid();

                // Parent id 0 means the department is top-level and becomes a root itself.
                if (parentid != 0) {
                    if (detpMap.containsKey(parentid)) {
                        DeptInfo parentDeptInfo = detpMap.get(parentid);
                        ArrayList<DeptInfo> childenDepts = parentDeptInfo.getChildrenDept();
                        if (childenDepts == null) {
                            childenDepts = new ArrayList<DeptInfo>();
                            parentDeptInfo.setChildrenDept(childenDepts);
                        }
                        childenDepts.add(deptInfo);
                    } else {
                        // getParentDept returns a new root only when the climb reached the top
                        // without meeting a known node; otherwise the branch joined an existing
                        // tree.
                        DeptInfo parentDeptInfo = getParentDept(deptInfo);
                        if (parentDeptInfo != null) {
                            rootDeptInfos.add(parentDeptInfo);
                        }
                    }
                } else {
                    rootDeptInfos.add(deptInfo);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * For each non-rank selected user, adds the user to every department the user belongs to. A
     * department not yet known is loaded and linked into the tree the same way getDeptTree does.
     */
    private void getDeptTreeByUser(JSONArray userdata) {
        try {
            int userLen = userdata.length();
            for (int i = 0; i < userLen; i++) {
                int userid = userdata.getInt(i);
                if (rankuser.contains(userid)) {
                    continue;
                }

                UserShortInfo userInfo = orgDao.getUserShortInfo(userid);

                int[] deptids = orgDao.getUserDept(userid);
                // A user in several departments appears under each of them.
                for (Integer deptid : deptids) {
                    DeptInfo deptInfo;
                    if (detpMap.containsKey(deptid)) {
                        deptInfo = detpMap.get(deptid);
                        ArrayList<UserShortInfo> users = deptInfo.getChildrenUser();
                        // A new list is created and stored back, because setChildrenUser below is
                        // what attaches it.
                        if (users == null) {
                            users = new ArrayList<UserShortInfo>();
                        }
                        users.add(userInfo);
                        deptInfo.setChildrenUser(users);
                    } else {
                        deptInfo = orgDao.getDept(deptid);
                        ArrayList<UserShortInfo> users = new ArrayList<UserShortInfo>();
                        users.add(userInfo);
                        deptInfo.setChildrenUser(users);
                        detpMap.put(deptid, deptInfo);
                        int parentid = deptInfo.getParentid();
                        if (parentid != 0) {
                            if (detpMap.containsKey(parentid)) {
                                DeptInfo parentDeptInfo = detpMap.get(parentid);
                                ArrayList<DeptInfo> childenDepts = parentDeptInfo.getChildrenDept();
                                if (childenDepts == null) {
                                    childenDepts = new ArrayList<DeptInfo>();
                                    parentDeptInfo.setChildrenDept(childenDepts);
                                }
                                childenDepts.add(deptInfo);
                            } else {
                                DeptInfo parentDeptInfo = getParentDept(deptInfo);
                                if (parentDeptInfo != null) {
                                    rootDeptInfos.add(parentDeptInfo);
                                }
                            }
                        } else {
                            rootDeptInfos.add(deptInfo);
                        }
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds both count maps. For example, a user with 3 replies in department 12, whose parent
     * is 4 and grandparent 0, yields deptreply {12:3}, then detpReplyMap {12:3, 4:3}.
     */
    private void getBroadcastReply() {
        // Cleared rather than replaced, because the adapter holds references to these maps.
        detpReplyMap.clear();
        userReply.clear();
        broadcastDAO.getBroadcastUserReplyCount(broadcastid, userReply);

        HashMap<Integer, Integer> deptreply = new HashMap<Integer, Integer>();

        Iterator<Integer> userIterator = userReply.keySet().iterator();
        while (userIterator.hasNext()) {
            int userid = userIterator.next();

            if (rankuser.contains(userid)) {
                continue;
            }

            // A user's replies are counted once for each department they belong to.
            int[] deptids = orgDao.getUserDept(userid);

            for (Integer deptid : deptids) {
                boolean flag = false;
                // Users picked directly always count. Others count in a department only if it or
                // an ancestor was selected. For example, if department 12 is not selected but its
                // parent 4 is, flag becomes true on the first step of the walk.
                if (!selectUser.contains(userid)) {
                    // count the user only if the department or one of its ancestors was selected
                    int walkDeptid = deptid;
                    flag = selectDept.contains(walkDeptid);
                    while (!flag) {
                        int parentDeptid = orgDao.getParentDeptId(walkDeptid);
                        if (selectDept.contains(parentDeptid)) {
                            flag = true;
                            break;
                        }

                        // Parent id 0 ends the walk at the top without a match, so the user's
                        // replies are not counted for this department.
                        if (parentDeptid == 0) {
                            break;
                        }
                        walkDeptid = parentDeptid;
                    }
                } else {
                    flag = true;
                }

                if (flag) {
                    if (deptreply.containsKey(deptid)) {
                        int count = deptreply.get(deptid);
                        deptreply.put(deptid, count + userReply.get(userid));
                    } else {
                        deptreply.put(deptid, userReply.get(userid));
                    }
                }
            }
        }

        Iterator<Integer> deptIterator = deptreply.keySet().iterator();
        while (deptIterator.hasNext()) {
            int deptid = deptIterator.next();
            int count = deptreply.get(deptid);
            // The entry may already exist if an earlier department's upward walk added to it, so
            // this department's own sum is added to that value.
            Integer own = detpReplyMap.get(deptid);
            detpReplyMap.put(deptid, own == null ? count : own + count);

            // add the count to every ancestor department
            while (true) {
                // Walks up to the top and adds this department's count to every ancestor, so each
                // entry ends up as the sum over its subtree.
                int parentDeptid = orgDao.getParentDeptId(deptid);
                if (parentDeptid == 0) {
                    break;
                }

                if (!detpReplyMap.containsKey(parentDeptid)) {
                    detpReplyMap.put(parentDeptid, count);
                } else {
                    int pCount = detpReplyMap.get(parentDeptid);
                    pCount += count;
                    detpReplyMap.put(parentDeptid, pCount);
                }
                deptid = parentDeptid;
            }
        }
    }


    /**
     * Links deptinfo under its parent and climbs upward. It returns the new top-level node when
     * the chain reached the top through departments not yet in detpMap, and null when it met a
     * known node.
     */
    private DeptInfo getParentDept(DeptInfo deptinfo) {
        if (detpMap.containsKey(deptinfo.getParentid())) {
            DeptInfo parentDeptInfo = detpMap.get(deptinfo.getParentid());
            ArrayList<DeptInfo> childenDepts = parentDeptInfo.getChildrenDept();
            if (childenDepts == null) {
                childenDepts = new ArrayList<DeptInfo>();
                parentDeptInfo.setChildrenDept(childenDepts);
            }
            childenDepts.add(deptinfo);
            // The branch joined a tree that is already built, so no new root is reported.
            return null;
        } else {
            // An unknown parent is loaded and registered, then given a fresh children list holding
            // only this child; other children attach to it later through detpMap.
            DeptInfo parentDept = orgDao.getDept(deptinfo.getParentid());
            detpMap.put(parentDept.getDeptid(), parentDept);
            ArrayList<DeptInfo> childenDepts = new ArrayList<DeptInfo>();
            deptinfo.setParentDept(parentDept);
            childenDepts.add(deptinfo);
            parentDept.setChildrenDept(childenDepts);
            // A parent whose own parent id is 0 ends the climb and is returned as the root.
            if (parentDept.getParentid() == 0) {
                return parentDept;
            }
            // The root found further up is passed back through each level of the recursion.
            return getParentDept(parentDept);
        }

    }
}
