/*
 * Shows one level of an organization tree for picking people. The screen has a breadcrumb of
 * parent organizations, the users and child organizations under the current pId, a search mode
 * that replaces the tree with matches, and a bar of avatars for the selected users. The selection
 * itself lives in OrgActivity.orgCheckedMap, which the adapters share; checkedIds and
 * checked_layout mirror it in order, and onCheckedChangeListener keeps them in step. Navigation
 * goes through reSetPid, which rebuilds the breadcrumb, reloads the nodes, reruns any active
 * search and scrolls the breadcrumb. On creation the local org database is synced: a delta file
 * keyed by lastSyncTime is applied in a transaction, and if the server reports the delta out of
 * range the database is dropped and a full zipped copy is downloaded before the delta is tried
 * again. The download callbacks report back through handler message codes, so iniHandler must run
 * before initData.
 */
package com.briroza.platform.common.module.organization.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.briroza.platform.common.R;
import com.briroza.platform.common.application.BaseApplication;
import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.common.listener.OnCheckedChangeListener;
import com.briroza.platform.common.module.chatpermission.entities.ChatPermissionVO;
import com.briroza.platform.common.module.grade.entities.GradeLevelVO;
import com.briroza.platform.common.module.organization.activity.OrgActivity;
import com.briroza.platform.common.module.organization.adapter.Org2Adapter;
import com.briroza.platform.common.module.organization.adapter.SearchResultAdapter;
import com.briroza.platform.common.module.organization.entities.OrganizationTree;
import com.briroza.platform.common.module.user.db.UserDao;
import com.briroza.platform.common.module.user.entities.UserInfo;
import com.briroza.platform.framework.core.okhttp.OkHttpUtils;
import com.briroza.platform.framework.core.okhttp.callback.FileCallBack;
import com.briroza.platform.framework.core.okhttp.callback.StringCallback;
import com.briroza.platform.framework.helper.MFImageHelper;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.framework.manager.HttpManager;
import com.briroza.platform.framework.utils.DialogUtils;
import com.briroza.platform.framework.utils.StringUtils;
import com.briroza.platform.framework.utils.ToastUtils;
import com.briroza.platform.framework.utils.ZipUtils;
import com.briroza.platform.framework.view.tree.BdoManage;
import com.briroza.platform.framework.view.tree.Node;
import com.briroza.platform.framework.widget.UserLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.lingala.zip4j.exception.ZipException;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate reads the intent extras and starts the sync, and onCreateView builds the views and
 * restores the avatar bar from orgCheckedMap. Handler callbacks later refresh the list, and the
 * reload after a sync runs only while the fragment is visible.
 */
public class Org2Fragment extends Fragment {


    private ListView listView;
    /**
     * Tree adapter over nodes; it also receives onCheckedChangeListener, so checking a row there
     * updates the avatar bar.
     */
    private Org2Adapter adapter;
    private UserDao userDao;
    /**
     * Created in iniHandler with the no-argument constructor, so it is bound to the looper of the
     * thread running onCreate; the sync callbacks report through it with the codes listed in
     * handleMessage.
     */
    protected Handler handler;
    /**
     * Public message codes; handleMessage reruns initData on REFRESH_SUCCESS and only shows a
     * toast on REFRESH_FAILD.
     */
    public static final int REFRESH_SUCCESS = 6;
    public static final int REFRESH_FAILD = 7;
    private ListView searchOrgList;
    /**
     * Replaced by sortFreshData on each search; avatar clicks redraw whichever instance is
     * current.
     */
    private SearchResultAdapter searchOrgAdapter;
    private ImageView iv_search;
    private ImageView searchClear, checked_clear;
    private EditText searchText;
    private EditText checked_edittext;
    private LinearLayout searchBar;
    private LinearLayout searchView;
    /**
     * Current search results; the same list instance is handed to searchOrgAdapter, so a row
     * position in searchOrgList indexes this list directly.
     */
    private List<Node> tempFriendList = new ArrayList<Node>();
    /**
     * Intent extra IS_FROM_ORG, compared case-insensitively with "Y"; it decides whether the
     * selection bar starts hidden, the flag given to SearchResultAdapter and which search variant
     * runs.
     */
    private String isFromOrg = "";
    /**
     * Intent extra ACTION; it selects the office-tree preload in initData and the search query
     * variant, decides which users can be toggled in search, and is passed to both adapters.
     */
    private String actionStr = "";
    /**
     * Intent extra nodeId; after a sync the handler selects the list row whose id equals it.
     */
    private String nodeId = "";
    /**
     * Id of the organization currently shown; every load, search and breadcrumb is keyed by it,
     * and setOrgLayout may overwrite it.
     */
    private String pId = "";
    /**
     * 便利树，根据选择和输入框的长度，进行横向滚动；
     */
    private HorizontalScrollView scroll_view, checked_scrollView;
    /**
     * 用来放置已选人员的头像
     */
    private LinearLayout checked_layout;
    /**
     * Container of the selected-user bar; addCheckUser shows it as soon as one user is selected.
     */
    private LinearLayout ll_checked;
    /**
     * 组织层级导航栏
     */
    private LinearLayout ll_org;
    /**
     * Cast in onCreate, so the fragment only works inside OrgActivity; the intent extras are read
     * from it.
     */
    private OrgActivity parentActivity;
    /**
     * Backing list of Org2Adapter; reSetPid clears and refills this same instance, so the adapter
     * sees the change after notifyDataSetChanged.
     */
    private List<Node> nodes = new ArrayList<Node>();
    /**
     * 放置checked的用户id；
     */
    private ArrayList<String> checkedIds = new ArrayList<String>();
    /**
     * Kept so that a later first selection can remove the earlier listener before adding a new
     * one; otherwise the listeners would pile up on the view tree observer.
     */
    private ViewTreeObserver.OnPreDrawListener checkedPreDrawListener;

    /**
     * Passed to the search query for the activity, question, vote and IM actions.
     */
    private List<String> positionNames;
    /**
     * Last parent-id path that setOrgLayout read from the database.
     */
    private String parentIdsStr;

    /**
     * Used to hide the soft keyboard after a search or a clear.
     */
    private InputMethodManager inputmanger;
    /**
     * Called by both adapters and by avatar clicks when a user is selected or deselected.
     * removeUser reads orgCheckedMap's size, so the id must already be gone from the map when it
     * is called, as the avatar click ensures.
     */
    private OnCheckedChangeListener onCheckedChangeListener = new OnCheckedChangeListener() {
        @Override
        public void addUser(String id) {
            addCheckUser(id);
        }

        @Override
        public void removeUser(String id) {
            // An empty map resets the whole bar at once instead of removing one view; in from-org
            // or forward mode the search is also cleared and the tree is shown again.
            if (OrgActivity.orgCheckedMap.size() == 0) {
                //是否是查找处理完成；需要进行一个恢复状态；
                if ("Y".equalsIgnoreCase(isFromOrg) || "forward".equalsIgnoreCase(actionStr)) {
                    ll_checked.setVisibility(View.GONE);
                    checked_clear.setVisibility(View.GONE);
                    checked_edittext.setText("");
                    searchView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    adapter.searchBindCheckData();
                    adapter.notifyDataSetChanged();
                }
                checked_layout.removeAllViews();
                iv_search.setVisibility(View.VISIBLE);
                checkedIds.clear();
            } else {
                // Relies on checked_layout's children being in the same order as checkedIds, so
                // the view is removed at the id's index before the id itself is removed. With A
                // and B selected, deselecting B removes child 1 and then B from the list.
                checked_layout.removeViewAt(checkedIds.indexOf(id));
                checkedIds.remove(id);
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() must be an OrgActivity, or this cast throws.
        parentActivity = (OrgActivity) getActivity();
        userDao = UserDao.getInstance(parentActivity);
        Intent intent = parentActivity.getReceivedIntent();
        isFromOrg = intent.getStringExtra("IS_FROM_ORG");
        actionStr = intent.getStringExtra("ACTION");
        nodeId = intent.getStringExtra("nodeId");
        pId = intent.getStringExtra("pId");
        inputmanger = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The handler must exist before initData, because the sync started there posts its results
        // to it.
        iniHandler();
        initData();
        // The third adapter argument is false when IS_FROM_ORG is Y and true otherwise;
        // sortFreshData rebuilds the adapter with the same rule.
        if ("Y".equalsIgnoreCase(isFromOrg)) {
            searchOrgAdapter = new SearchResultAdapter(null, getActivity(), false, OrgActivity.orgCheckedMap, onCheckedChangeListener);
        } else {
            searchOrgAdapter = new SearchResultAdapter(null, getActivity(), true, OrgActivity.orgCheckedMap, onCheckedChangeListener);
        }

    }

    /**
     * Rereads all four extras from the activity's current intent and reloads the shown level.
     * onCreate reads them only once, so this method is how later changes to the received intent
     * take effect.
     */
    public void refreshDate() {
        Intent intent = parentActivity.getReceivedIntent();
        isFromOrg = intent.getStringExtra("IS_FROM_ORG");
        actionStr = intent.getStringExtra("ACTION");
        nodeId = intent.getStringExtra("nodeId");
        pId = intent.getStringExtra("pId");
        reSetPid();
    }

    /**
     * Moves up one level by making the current organization's parentId the new pId. If the
     * database has no organization record for pId, the activity is closed instead.
     */
    public void lastOrg() {
        OrganizationTree org = userDao.getOrganizationByOrgId(pId);
        if (org != null) {
            pId = org.getParentId();
            reSetPid();
        } else {
            parentActivity.finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.comm_fragment_organization, null);
        initView(rootView);
        // checkedIds is cleared and rebuilt from orgCheckedMap so that the avatar bar matches the
        // shared selection each time the view is created; the order follows the map's key
        // iteration.
        checkedIds.clear();
        for (String userId : OrgActivity.orgCheckedMap.keySet()) {
            addCheckUser(userId);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The search list is released with the fragment and is null from here on.
        tempFriendList.clear();
        tempFriendList = null;
    }

    /*选择人员*/
    public void addCheckUser(String id) {
        // Any selection shows the bar and hides the search icon; the icon comes back only when
        // removeUser empties the selection.
        ll_checked.setVisibility(View.VISIBLE);
        iv_search.setVisibility(View.GONE);
        // The id is recorded before its tile is added, which keeps the same index order as
        // checked_layout for removeUser.
        checkedIds.add(id);
        if (checkedIds.size() == 1) {
            //点击之前先显示，避免获取不到高度；
            ll_checked.setVisibility(View.VISIBLE);
            // Search text typed before the first selection is carried into the bar's own edit box.
            if (StringUtils.notEmpty(searchText.getText())) {
                checked_edittext.setText(searchText.getText());
                checked_clear.setVisibility(View.VISIBLE);
            }
            addUserLayout(id, checked_layout);
            /*带有输入框的第一个处理；*/
            ViewTreeObserver vto = checked_layout.getViewTreeObserver();
            if (checkedPreDrawListener != null) {
                vto.removeOnPreDrawListener(checkedPreDrawListener);
            }
            checkedPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Caps the bar's scroll width at five sixths of the screen using integer math.
                    // On a 1080-pixel screen 1080/6*5 = 900, so a 1200-pixel row of avatars is
                    // clipped to 900 and scrolls, while a 400-pixel row keeps 400. Returning true
                    // lets the draw go ahead.
                    int maxlength = getScreenWidth() / 6 * 5;
                    ViewGroup.LayoutParams linearParams = checked_scrollView.getLayoutParams(); //取滚动控件当前的布局参数
                    linearParams.width = checked_layout.getMeasuredWidth() > maxlength ? maxlength : checked_layout.getMeasuredWidth();// 控件的宽强制设成所需值
                    checked_scrollView.setLayoutParams(linearParams); //使设置好的布局参数应用到滚动控件
                    return true;
                }
            };
            vto.addOnPreDrawListener(checkedPreDrawListener);
        } else {
            /*大于1的处理*/
            addUserLayout(id, checked_layout);
            // Scrolls the bar to its right end after 100 ms so that the newest avatar is visible.
            checked_scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checked_scrollView.fullScroll(ScrollView.FOCUS_RIGHT);
                }
            }, 100);
        }
    }

    /**
     * Builds one avatar tile: a vertical UserLayout holding a 120x120 image loaded from URL_DOWN
     * plus the avatar path, with avatar_male as the default, and a small grey label from
     * getEmpCname(). Nothing is added when the id has no UserInfo.
     */
    private boolean addUserLayout(final String id, final LinearLayout scrollLinearLayout) {
        UserInfo userInfo = userDao.getUserInfoById(id);
        if (userInfo == null) return false;
        UserLayout linearLayout = new UserLayout(getActivity(), id);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping a tile deselects that user. The map entry is removed first so removeUser
                // sees the new size, then both lists redraw their checkboxes.
                OrgActivity.orgCheckedMap.remove(((UserLayout) view).getUserId());
                onCheckedChangeListener.removeUser(((UserLayout) view).getUserId());
                adapter.notifyDataSetChanged();
                searchOrgAdapter.notifyDataSetChanged();
            }
        });
        LinearLayout.LayoutParams linearlayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearlayoutParam.setMargins(16, 16, 16, 16);
        linearLayout.setLayoutParams(linearlayoutParam);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        ImageView imageView = new ImageView(getActivity());
        LinearLayout.LayoutParams imageviewLayoutPaaram = new LinearLayout.LayoutParams(120, 120);
        imageView.setLayoutParams(imageviewLayoutPaaram);
        MFImageHelper.setImageView(CommConstants.URL_DOWN + userInfo.getAvatar(), imageView, R.drawable.avatar_male);
        linearLayout.addView(imageView);

        TextView textView = new TextView(getActivity());
        LinearLayout.LayoutParams textviewLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textviewLayoutParam.setMargins(0, 10, 0, 0);
        textviewLayoutParam.gravity = Gravity.CENTER_HORIZONTAL;
        textView.setTextSize(10);
        textView.setLayoutParams(textviewLayoutParam);
        textView.setTextColor(Color.parseColor("#666666"));
        textView.setText(userInfo.getEmpCname());
        linearLayout.addView(textView);

        scrollLinearLayout.addView(linearLayout);
        return false;
    }


    private void initView(View rootView) {
        checked_layout = (LinearLayout) rootView.findViewById(R.id.checked_layout);
        checked_edittext = (EditText) rootView.findViewById(R.id.checked_edittext);
        // Enter in the bar's edit box runs the same search as the main search box; returning false
        // lets the EditText handle the key as well.
        checked_edittext.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String content = checked_edittext.getText().toString();
                    if (StringUtils.notEmpty(content)) {
                        checked_clear.setVisibility(View.VISIBLE);
                        searchView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        sortFreshData(content + "");
                    } else {
                        checked_clear.setVisibility(View.GONE);
                        searchView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        inputmanger.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                    }
                    inputmanger.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                }
                return false;
            }
        });
        iv_search = (ImageView) rootView.findViewById(R.id.iv_search);
        checked_scrollView = (HorizontalScrollView) rootView.findViewById(R.id.checked_scrollView);
        ll_checked = (LinearLayout) rootView.findViewById(R.id.ll_checked);


        // The selection bar starts visible only outside from-org and forward modes; in those modes
        // it appears with the first selection.
        if (!"Y".equalsIgnoreCase(isFromOrg) && !"forward".equalsIgnoreCase(actionStr)) {
            ll_checked.setVisibility(View.VISIBLE);
        }
        scroll_view = (HorizontalScrollView) rootView.findViewById(R.id.scroll_view);
        listView = (ListView) rootView.findViewById(R.id.orgunition_list);
        // The adapter shares the nodes list, which reSetPid fills at the end of initView.
        adapter = new Org2Adapter(getActivity(), nodes, isFromOrg, (OrgActivity) getActivity(), actionStr, onCheckedChangeListener);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Node node = (Node) adapterView.getAdapter().getItem(position);
                // A node with a non-empty objname is treated as an organization and opens that
                // level. Any other node is treated as a person and opens the profile through the
                // application's UI controller, with the user's id and parent id.
                if (StringUtils.notEmpty(node.getObjname())) {
                    pId = node.getId();
                    reSetPid();
                } else {
                    /**
                     * 点击人员弹出名片
                     */
                    Intent intent = new Intent();
                    intent.putExtra("userId", node.getUserId());
                    intent.putExtra("pId", node.getpId());
                    ((BaseApplication) getActivity().getApplication()).getUIController().onOwnHeadClickListener(getActivity(), intent, 0);
                }
            }
        });


        /*搜索框的初始化*/
        searchBar = (LinearLayout) rootView.findViewById(R.id.search_bar);
        searchClear = (ImageView) rootView.findViewById(R.id.search_clear);
        checked_clear = (ImageView) rootView.findViewById(R.id.checked_clear);
        searchText = (EditText) rootView.findViewById(R.id.search_key);
        searchView = (LinearLayout) rootView.findViewById(R.id.search_view);
        searchOrgList = (ListView) rootView.findViewById(R.id.search_list);
        searchBar.setVisibility(View.VISIBLE);

        searchOrgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.contact_item_checkbox);
                // The row position indexes tempFriendList because the adapter was given that same
                // list.
                Node userInfo = tempFriendList.get(position);
                // Users already in originalUserInfos cannot be toggled here, except under the
                // NativeEmailAction and EMAIL actions.
                if (!"NativeEmailAction".equals(actionStr) && !"EMAIL".equals(actionStr) && OrgActivity.originalUserInfos != null && OrgActivity.originalUserInfos.contains(userInfo.getUserId())) {
                    return;
                }
                // Rows whose checkbox is disabled are ignored as well.
                if (!checkBox.isEnabled()) {
                    return;
                }
                // Flips the row's checkbox and the shared map entry together.
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                    OrgActivity.orgCheckedMap.remove(userInfo.getUserId());
                } else {
                    checkBox.setChecked(true);
                    OrgActivity.orgCheckedMap.put(userInfo.getUserId(), userInfo);
                }
            }
        });
        searchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearch();
            }
        });
        checked_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Has the same effect as clearSearch: both boxes are emptied, the keyboard is
                // hidden and the tree is shown again.
                checked_edittext.setText("");
                searchText.setText("");
                checked_clear.setVisibility(View.GONE);
                searchClear.setVisibility(View.INVISIBLE);
                inputmanger.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                searchView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                adapter.searchBindCheckData();
                adapter.notifyDataSetChanged();
            }
        });
        searchText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On Enter key-down, text switches to the result list and empty text returns to
                // the tree; the keyboard is hidden either way.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String content = searchText.getText().toString();
                    if (StringUtils.notEmpty(content)) {
                        searchClear.setVisibility(View.VISIBLE);
                        searchView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        sortFreshData(content + "");
                    } else {
                        searchClear.setVisibility(View.INVISIBLE);
                        searchView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        inputmanger.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                    }
                    inputmanger.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                }
                return false;
            }
        });
        ll_org = (LinearLayout) rootView.findViewById(R.id.ll_org);
        // Loads the first level once every view that reSetPid uses has been found.
        reSetPid();
    }

    /**
     * Leaves search mode: empties both search boxes, hides their clear icons and the keyboard,
     * shows the tree and calls searchBindCheckData before redrawing it.
     */
    private void clearSearch() {
        searchText.setText("");
        checked_edittext.setText("");
        searchClear.setVisibility(View.INVISIBLE);
        checked_clear.setVisibility(View.GONE);
        inputmanger.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        searchView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        adapter.searchBindCheckData();
        adapter.notifyDataSetChanged();
    }

    /**
     * 根据当前pId加载其父级组织列表，动态生成层级导航；
     */
    private void setOrgLayout() {
        // The crumbs are rebuilt from scratch on each call; ll_org is emptied in both branches.
        parentIdsStr = userDao.getParentIdsByOrgId(pId);
        // A missing path, or one under 3 characters, shows a single highlighted crumb with the
        // fixed group label, and pId is forced to the all-zero id so that the node queries which
        // follow use it.
        if (StringUtils.empty(parentIdsStr) || parentIdsStr.length() < 3) {
            ll_org.removeAllViews();
            TextView textView = new TextView(getActivity());
            textView.setBackgroundResource(R.drawable.icon_org_white_bg);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(14);
            textView.setText("示例集团");
            textView.setBackgroundResource(R.drawable.icon_org_blue_bg);
            textView.setTextColor(Color.WHITE);
            LinearLayout.LayoutParams linearlayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(linearlayoutParam);
            ll_org.addView(textView);
            pId = "000000000000000000000000000000000000";
        } else {
            // The path is sliced by dropping its first two characters and its last one, then split
            // on commas. For "P,A,B," the slice is "A,B", which gives crumbs A and then B before
            // the current level.
            String[] parentIds = parentIdsStr.substring(2, parentIdsStr.length() - 1).split(",");
            ll_org.removeAllViews();
            for (int i = 0; i < parentIds.length; i++) {
                final OrganizationTree org = userDao.getOrganizationByOrgId(parentIds[i]);
                TextView textView = new TextView(getActivity());
                textView.setBackgroundResource(R.drawable.icon_org_white_bg);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(14);
                textView.setBackgroundResource(R.drawable.icon_org_white_bg);
                LinearLayout.LayoutParams linearlayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                linearlayoutParam.setMargins(0, 0, 20, 0);
                textView.setLayoutParams(linearlayoutParam);
                // For the all-zero id the label is the fixed group label rather than a database
                // name, and tapping it returns to that level.
                if (parentIds[i].equalsIgnoreCase("000000000000000000000000000000000000")) {
                    textView.setText("示例集团");
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            pId = "000000000000000000000000000000000000";
                            clearSearch();
                            reSetPid();
                        }
                    });
                    ll_org.addView(textView);
                } else {
                    // A missing organization on the path stops the build. From the second element
                    // on, the view jumps to the previous ancestor and rebuilds through reSetPid,
                    // which calls this method again. At the first element it just returns, with
                    // the crumbs built so far and no current-level crumb.
                    if (org == null) {
                        if (i - 1 >= 0) {
                            pId = parentIds[i - 1];
                            reSetPid();
                        }
                        return;
                    }
                    // Tapping a crumb leaves any search and shows that organization.
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            pId = org.getId();
                            clearSearch();
                            reSetPid();
                        }
                    });
                    textView.setText(org.getObjname());
                    ll_org.addView(textView);
                }
            }
            // The current level is appended last, with the blue background and white text; its
            // name comes from the database unless pId is the all-zero id.
            TextView textView = new TextView(getActivity());
            textView.setBackgroundResource(R.drawable.icon_org_white_bg);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(14);
            if (pId.equals("000000000000000000000000000000000000")) {
                textView.setText("示例集团");
            } else {
                textView.setText(userDao.getOrganizationByOrgId(pId).getObjname());
            }
            textView.setBackgroundResource(R.drawable.icon_org_blue_bg);
            textView.setTextColor(Color.WHITE);
            LinearLayout.LayoutParams linearlayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(linearlayoutParam);
            ll_org.addView(textView);
        }
    }


    /**
     * 根据 pId 更新 nodes 数据；
     */
    private void reSetPid() {
        // Default path for navigation; after a sync the handler calls the false variant instead.
        reSetPid(true);
    }

    private void reSetPid(boolean isReset) {
        /*更新pId列表*/
        setOrgLayout();
        // setOrgLayout runs first because it can replace pId, and the queries here must use the
        // final value. The list holds the level's users first, then its child organizations.
        nodes.clear();
        nodes.addAll(userDao.getAllUserNodeByOrgId(pId, actionStr));
        nodes.addAll(userDao.getAllOrgNodeByParentId(pId));
        adapter.notifyDataSetChanged();
        if (isReset && !listView.isStackFromBottom())
            listView.setStackFromBottom(true);
        listView.setStackFromBottom(false);
        // An active search is rerun because results are scoped by pId. If both boxes hold text,
        // the bar's box runs last and its results are the ones shown.
        if (StringUtils.notEmpty(searchText.getText().toString()))
            sortFreshData(searchText.getText().toString());
        if (StringUtils.notEmpty(checked_edittext.getText().toString()))
            sortFreshData(checked_edittext.getText().toString());
        /*处理item过多，导致item超出scroll view的处理；当前view触发*/
        scroll_view.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Scrolls the breadcrumb to its right end after 100 ms so that the current-level
                // crumb stays in view when the path is wider than the screen.
                scroll_view.fullScroll(ScrollView.FOCUS_RIGHT);
            }
        }, 100);
    }


    //搜索并刷新结果列表
    protected void sortFreshData(String content) {
        // Empty content keeps the previous tempFriendList, but the adapter below is still rebuilt
        // and rebound to it.
        if (!TextUtils.isEmpty(content)) {
            tempFriendList.clear();
            UserDao dao = UserDao.getInstance(getActivity());
            List<Node> searchList;
            // The activity, question, vote and IM actions search with positionNames and the
            // action. The other actions use a boolean that is true in from-org mode or for the "@"
            // action. Every variant is scoped by pId.
            if (BdoManage.BDO_ACTIVITY.equals(actionStr) || BdoManage.BDO_QUESTION.equals(actionStr) || BdoManage.BDO_VOTE.equals(actionStr) || "IM".equals(actionStr)) {
                searchList = dao.getAllNodesBySearch(content, positionNames, actionStr, pId);
            } else {
                if ("Y".equalsIgnoreCase(isFromOrg) || "@".equals(actionStr)) {
                    searchList = dao.getAllNodesBySearch(content, true, pId);
                } else {
                    searchList = dao.getAllNodesBySearch(content, false, pId);
                }
            }
            tempFriendList.addAll(searchList);

        }
        // A new adapter is made on each search, using the same flag rule as onCreate, so the
        // adapter built there is replaced the first time this runs.
        if ("Y".equalsIgnoreCase(isFromOrg)) {
            searchOrgAdapter = new SearchResultAdapter(null, getActivity(), false, OrgActivity.orgCheckedMap, onCheckedChangeListener);
        } else {
            searchOrgAdapter = new SearchResultAdapter(null, getActivity(), true, OrgActivity.orgCheckedMap, onCheckedChangeListener);
        }
        searchOrgList.setAdapter(searchOrgAdapter);
        searchOrgAdapter.setUserInfos(tempFriendList);
        searchOrgAdapter.setAction(actionStr, parentActivity);
        searchOrgAdapter.notifyDataSetChanged();
    }


    private String getFirstUpper(String id) {
        // First letter of the user's first-name spelling, upper-cased: "abc" gives "A".
        return userDao.getUserInfoById(id).getFirstNameSpell().substring(0, 1).toUpperCase();
    }


    private void initData() {
        // Vote, question and activity actions first load the office tree behind a cancelable
        // loading dialog and start the org sync from its callback. The other actions start the
        // sync at once. REFRESH_SUCCESS runs this again.
        if (BdoManage.BDO_VOTE.equals(actionStr)
                || BdoManage.BDO_QUESTION.equals(actionStr)
                || BdoManage.BDO_ACTIVITY.equals(actionStr)) {
            DialogUtils.getInstants().showLoadingDialog(getActivity(), getString(R.string.waiting), false);
            DialogUtils.getInstants().getLoadingDialog().setCancelable(true);
            BdoManage.getOfficeTree(actionStr, new BdoManage.CallBack() {
                @Override
                public void refreshUI() {
                    updateEoopDB();
                }
            });
        } else {
            updateEoopDB();
        }
    }


    private void downEoopDB(final Callback callback) {
        long lastSyncTime = MFSPHelper.getLong("lastSyncTime");
        if (lastSyncTime == -1) {
            // Any earlier dialog is dismissed before a fresh cancelable one is shown.
            DialogUtils.getInstants().dismiss();
            DialogUtils.getInstants().showLoadingDialog(getActivity(), "", false);
            DialogUtils.getInstants().getLoadingDialog().setCancelable(true);
            OkHttpUtils.getWithToken()
                    .url(CommConstants.URL_FULL_ORG_LIST).build()
                    .execute(new StringCallback() {
                         @Override
                         public void onError(Call call, Exception e) {
                             e.printStackTrace();
                             DialogUtils.getInstants().dismiss();
                             // A failed metadata request posts 99 with no text, so the generic
                             // load-failure toast is shown.
                             handler.sendEmptyMessage(99);
                         }

                         @Override
                         public void onResponse(String response) throws JSONException {
                             JSONObject jsonResult = new JSONObject(response);
                             // The response is JSON with lastSyncTime and fullOrgFilePath; getLong
                             // and getString throw JSONException when either is missing.
                             final long orgTime = jsonResult.getLong("lastSyncTime");
                             final String downloadUrl = jsonResult.getString("fullOrgFilePath");
                             toDownloadEopDB(downloadUrl, orgTime, callback);
                         }
                     }
                    );
        } else {
            handler.sendEmptyMessage(9);
        }
    }

    private void toDownloadEopDB(String downloadUrl, final long orgTime, final Callback callback) {
        // Downloads the snapshot as eoop.db.zip under SD_DOWNLOAD and unpacks it there with the
        // password variant of the unzip.
        HttpManager.downloadFile(downloadUrl, new FileCallBack(CommConstants.SD_DOWNLOAD, "eoop.db.zip") {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                DialogUtils.getInstants().dismiss();
                String failReason = getString(R.string.downloading_file_fail);
                handler.obtainMessage(99, failReason)
                        .sendToTarget();
                // The download failure is reported here alone; the callback's error text is for
                // unzip failures.
            }

            @Override
            public void onResponse(File response) throws JSONException {
                try {
                    ZipUtils.upZipFileWithPass(response, CommConstants.SD_DOWNLOAD);
                    // The new time is saved before the callback, because onAfterUpzip leads to
                    // updateEoopDB, which builds its delta request from this stored time. A failed
                    // unpack leaves the stored value unchanged.
                    MFSPHelper.setLong("lastSyncTime", orgTime);
                    callback.onAfterUpzip();
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onDownloadError();
                } catch (ZipException e) {
                    e.printStackTrace();
                    callback.onDownloadError();
                }
            }

            @Override
            public void inProgress(float progress, long total) {

            }

            @Override
            public void onAfter() {


            }
        });

    }


    private void updateEoopDB() {
        // Delta sync. It requests URL_DELTA_ORG_LIST with the stored lastSyncTime appended,
        // downloads the zip as UpdateOrgList.zip, unpacks it to updateOrgList.txt and applies the
        // records in one database transaction.
        final UserDao dao = UserDao.getInstance(getActivity());
        long lastSyncTime = MFSPHelper.getLong("lastSyncTime");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.getDefault());
        Date date = new Date(lastSyncTime);

        // With the zone fixed to GMT+8 the suffix does not depend on the device's zone: a stored
        // time of 0 gives 1970-01-01_08:00:00.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        sdf.format(date);

        HttpManager.downloadFile(CommConstants.URL_DELTA_ORG_LIST + sdf.format(date), new FileCallBack(CommConstants.SD_DOWNLOAD, "UpdateOrgList.zip") {


            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                try {
                    // The error message is read as a JSON body. On code org.outOfDeltaRange the
                    // stored time is reset to -1, the local database is deleted and message 8
                    // starts the full download, where the check for -1 then passes.
                    JSONObject jsonResult = new JSONObject(e.getMessage());
                    if (jsonResult.has("code") && "org.outOfDeltaRange".equals(jsonResult.getString("code"))) {
                        MFSPHelper.setLong("lastSyncTime", -1L);
                        dao.deleteDb();
                        handler.sendEmptyMessage(8);
                    } else {
                        // Any other error, including a message that is not JSON, sets
                        // IS_LOGIN_EOP_SERVER to false and posts 2, which redraws the current list
                        // without reloading it.
                        CommConstants.IS_LOGIN_EOP_SERVER = false;
                        handler.sendEmptyMessage(2);
                    }
                } catch (Exception ex) {
                    ex.getMessage();
                    CommConstants.IS_LOGIN_EOP_SERVER = false;
                    handler.sendEmptyMessage(2);
                }

            }

            @Override
            public void onResponse(File response) {
                try {
                    String filePath = CommConstants.SD_DOWNLOAD + "updateOrgList.txt";
                    ZipUtils.upZipFile(response, filePath);
                    // time falls back to this stored value on any parse failure below, so the next
                    // request asks for the same delta again.
                    long time = MFSPHelper.getLong("lastSyncTime");
                    ArrayList<OrganizationTree> orgList = new ArrayList<>();
                    ArrayList<UserInfo> userList = new ArrayList<>();
                    ArrayList<ChatPermissionVO> chatPermissionVOS = new ArrayList<>();
                    ArrayList<GradeLevelVO> gradeLevelVOS = new ArrayList<>();
                    BufferedReader bufferedReader = null;
                    try {
                        bufferedReader = new BufferedReader(new FileReader(filePath));
                        // The first line is the new sync time. It also enters the loop as the
                        // first record, where its tag matches no case and is skipped.
                        String data = bufferedReader.readLine();//第一行时间
                        time = Long.parseLong(data);
                        while (data != null) {
                            // Each record is one line of '%'-separated fields, with the tag in
                            // field 0 and the delta flag in field 1. Trailing empty fields are
                            // kept, so a USER line must have 34 fields up to index 33 or it
                            // throws here.
                            String datas[] = data.split("%", -1);
                            // Lines are dispatched by tag, and unknown tags are skipped; each
                            // entity carries its record's delta flag into the DAO's flag-based
                            // update methods.
                            if (datas[0].equals("OFFICE")) {
                                OrganizationTree organizationTree = new OrganizationTree();
                                organizationTree.setDeltaFlag(datas[1]);
                                organizationTree.setId(datas[2]);
                                organizationTree.setParentId(datas[3]);
                                organizationTree.setObjname(datas[4]);
                                organizationTree.setOrgCode(datas[5]);
                                organizationTree.setSortCode(datas[6]);
                                organizationTree.setSort(datas[7]);
                                organizationTree.setParentIds(datas[8]);
                                orgList.add(organizationTree);
                            } else if (datas[0].equals("USER")) {
                                UserInfo userInfo = new UserInfo();
                                userInfo.setDeltaFlag(datas[1]);
                                userInfo.setId(datas[2]);
                                userInfo.setOrgId(datas[3]);
                                userInfo.setEmpAdname(datas[4]);
                                userInfo.setEmpId(datas[5]);
                                userInfo.setEmpCname(datas[6]);
                                userInfo.setMail(datas[7]);
                                userInfo.setPhone(datas[8]);
                                userInfo.setMphone(datas[9]);
                                userInfo.setActype(datas[10]);
                                userInfo.setAvatar(datas[11]);
                                userInfo.setGender(datas[12]);
                                userInfo.setCityname(datas[13]);
                                userInfo.setFullNameSpell(datas[14]);
                                userInfo.setFirstNameSpell(datas[15]);
                                // Fields 16 and 18 are not read.
                                userInfo.setByzd1(datas[17]);
                                userInfo.setManagerFlag(datas[19]);
                                userInfo.setGrade(datas[20]);
                                // Sort must be an integer; a non-numeric value throws and ends
                                // parsing for the rest of the file.
                                userInfo.setSort(Integer.parseInt(datas[21]));
                                userInfo.setHiddenEmail(datas[22]);
                                userInfo.setHiddenPhone(datas[23]);
                                // An empty hire date is stored as 0.
                                if (StringUtils.empty(datas[24])) {
                                    userInfo.setHirdate(0L);
                                } else {
                                    userInfo.setHirdate(Long.parseLong(datas[24]));
                                }
                                userInfo.setSecretMobile(datas[25]);
                                userInfo.setImEnable(datas[26]);
                                userInfo.setOtherOfficeIds(datas[27]);
                                userInfo.setOtherPositionNames(datas[28]);
                                userInfo.setHiddenFlag(datas[29]);
                                userInfo.setOtherFullOfficeIds(datas[30]);
                                userInfo.setBackupMobile(datas[31]);
                                userInfo.setBackupTel(datas[32]);
                                userInfo.setSelfRemark(datas[33]);
                                userList.add(userInfo);
                            } else if (datas[0].equals("ChatPermission")) {
                                ChatPermissionVO chatPermissionVO = new ChatPermissionVO();
                                chatPermissionVO.setDeltaFlag(datas[1]);
                                chatPermissionVO.setLoginName(datas[2]);
                                chatPermissionVO.setApprovedLoginNames(datas[3]);
                                chatPermissionVO.setType(datas[4]);
                                chatPermissionVOS.add(chatPermissionVO);
                            } else if (datas[0].equals("GradeLevel")) {
                                GradeLevelVO gradeLevelVO = new GradeLevelVO();
                                gradeLevelVO.setDeltaFlag(datas[1]);
                                gradeLevelVO.setGrade(datas[2]);
                                // Grade level is parsed as an integer, and a bad value has the
                                // same effect as a bad sort value above.
                                gradeLevelVO.setGradeLevel(Integer.parseInt(datas[3]));
                                gradeLevelVO.setModule(datas[4]);
                                gradeLevelVOS.add(gradeLevelVO);
                            }
                            data = bufferedReader.readLine(); //接着读下一行
                        }
                    } catch (Exception e) {
                        // A failure ends the loop early. Records parsed before it are still
                        // applied below, but time goes back to the stored value.
                        e.printStackTrace();
                        time = MFSPHelper.getLong("lastSyncTime");
                    } finally {
                        if (bufferedReader != null) {
                            try {
                                bufferedReader.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }

                    // All four record kinds are applied in one transaction, in the order
                    // organizations, users, chat permissions, grade levels. If any update throws,
                    // the transaction is not marked successful and lastSyncTime is not advanced.
                    dao.beginTransaction();
                    try {
                        for (OrganizationTree organizationTree : orgList) {
                            dao.updateOrgByFlags(organizationTree);
                        }

                        for (UserInfo userInfo : userList) {
                            dao.updateUserByFlags(userInfo);
                        }

                        for (ChatPermissionVO chatPermissionVO : chatPermissionVOS) {
                            dao.updateChatPermissionByFlags(chatPermissionVO);
                        }

                        for (GradeLevelVO gradeLevelVO : gradeLevelVOS) {
                            dao.updateGradeLevels(gradeLevelVO);
                        }
                        dao.setTransactionSuccessful();
                        // The time is saved only after the transaction has been marked successful.
                        MFSPHelper.setLong("lastSyncTime", time);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        dao.endTransaction();
                    }
                    // Message 1 is posted whether or not the updates succeeded; only an
                    // IOException from the unpack posts 99 instead.
                    handler.sendEmptyMessage(1);
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(99);
                }
            }

            @Override
            public void inProgress(float progress, long total) {

            }

            @Override
            public void onAfter() {

            }
        });
    }

    /**
     * Result of a full database download. At most one method is called per download; none is
     * called when the download itself fails.
     */
    private interface Callback {
        /**
         * Called after the snapshot has been unpacked and its time saved.
         */
        void onAfterUpzip();

        /**
         * Called when unpacking the downloaded snapshot fails.
         */
        void onDownloadError();
    }


    /**
     * Used on the full-download path. Success goes back to the delta update through message 9, so
     * changes made after the snapshot are applied next; failure shows the unzip-failure text
     * through message 99.
     */
    private class DownloadCallbackForFull implements Callback {


        @Override
        public void onAfterUpzip() {
            handler.sendEmptyMessage(9);
        }

        @Override
        public void onDownloadError() {
            String failReason = getString(R.string.unzip_file_fail);
            handler.obtainMessage(99, failReason)
                    .sendToTarget();
        }
    }




    public void iniHandler() {
        // Message codes: 99 shows an error toast, 1 reports that a sync was applied, 11 refreshes
        // after a sync, 2 redraws after a failed delta request, 8 starts the full download and 9
        // the delta update, plus the two REFRESH codes. The cases call getActivity() and
        // getString, which need the fragment to be attached.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 99:
                        // msg.obj carries an optional error text. When it is absent or empty the
                        // generic load_fail text is used, and an obj that is not a String is
                        // caught around the cast.
                        String errMsg = getString(R.string.load_fail);
                        try {
                            String err = (String) msg.obj;
                            if (StringUtils.notEmpty(err)) {
                                errMsg = err;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ToastUtils.showToast(getActivity(), errMsg);
                        break;
                    case 1:
                        // Message 11 is posted from a new thread, so it is queued and handled
                        // later on this handler's looper rather than inline.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                handler.sendEmptyMessage(11);
                            }
                        }).start();
                        break;
                    case 2:
                        try {
                            adapter.notifyDataSetChanged();
                            // Every row whose id equals nodeId is selected 500 ms later, offset by
                            // the header count: with one header and a match at row 3, selection 4
                            // is set.
                            if (StringUtils.notEmpty(nodeId)) {
                                for (int i = 0; i < adapter.getCount(); i++) {
                                    if (adapter.getItem(i).getId().equals(nodeId)) {
                                        final int finalI = i;
                                        listView.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                //点击展开不是在顶部的解决办法
                                                listView.requestFocusFromTouch();
                                                listView.setSelection(listView.getHeaderViewsCount() + finalI);
                                            }
                                        }, 500);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 11:
                        // Same row selection as case 2; then the sync dialog is dismissed and,
                        // only while the fragment is visible, the level is reloaded with
                        // reSetPid(false) to show the synced data.
                        try {
                            adapter.notifyDataSetChanged();
                            if (StringUtils.notEmpty(nodeId)) {
                                for (int i = 0; i < adapter.getCount(); i++) {
                                    if (adapter.getItem(i).getId().equals(nodeId)) {
                                        final int finalI = i;
                                        listView.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                //点击展开不是在顶部的解决办法
                                                listView.requestFocusFromTouch();
                                                listView.setSelection(listView.getHeaderViewsCount() + finalI);
                                            }
                                        }, 500);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        DialogUtils.getInstants().dismiss();
                        if (isVisible()) {
                            reSetPid(false);
                        }
                        break;
                    case REFRESH_SUCCESS://刷新成功
                        ToastUtils.showToast(getActivity(), getString(R.string.refresh_success));
                        // Reruns the whole load, including the office-tree preload for those
                        // actions.
                        initData();
                        break;
                    case REFRESH_FAILD://刷新失败
                        ToastUtils.showToast(getActivity(), getString(R.string.refresh_fail));
                        break;
                    case 8:
                        // Full download after an out-of-range delta; its success leads back to
                        // case 9.
                        downEoopDB(new DownloadCallbackForFull());
                        break;
                    case 9:
                        // Delta sync, reached after a full download or when downEoopDB finds that
                        // lastSyncTime is not -1.
                        updateEoopDB();
                        break;
                }
            }
        };
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private int getScreenWidth() {
        // 获得Activity的WindowsManager
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // 获得屏幕宽度
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

}
