/*
 * Shows the settings and member grid of one chat and carries out the actions the screen offers:
 * adding, removing and inviting members, pinning the chat, toggling notices, saving it as a common
 * group, showing its QR code, clearing records and quitting. IMChatInfoController does the loading
 * and server work and calls back through the ChatInfoScreen methods, which write into the shared
 * listData list that backs the grid adapter. chattype chooses the layout: 1 marks a group chat and
 * 0 a single chat, whose chatid is parsed as the peer's numeric user id. Results from child
 * screens come back through onActivityResult by request code. Two content observers and a bus
 * subscription refresh the grid and are released in onDestroy.
 */
package com.evlenor.ecloud.im.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.component.MemberGridView;
import com.evlenor.ecloud.controller.IMChatInfoController;
import com.evlenor.ecloud.function.groupmanagement.bean.GroupAuditBean;
import com.evlenor.ecloud.function.groupmanagement.bean.GroupCheckReqBean;
import com.evlenor.ecloud.function.groupmanagement.bean.GroupUserInfoBean;
import com.evlenor.ecloud.function.groupmanagement.model.GroupAuditModel;
import com.evlenor.ecloud.function.groupmanagement.ui.CGroupManagementActivity;
import com.evlenor.ecloud.function.scangroup.bean.GroupQrCodeInfo;
import com.evlenor.ecloud.function.scangroup.bean.QrCodeInfoResModel;
import com.evlenor.ecloud.function.scangroup.ui.GroupQrCodeActivity;
import com.evlenor.ecloud.http.request.QrCodeInfoRequest;
import com.evlenor.ecloud.http.request.SetContactGroupRequest;
import com.evlenor.ecloud.http.request.bean.ContactGroupBean;
import com.evlenor.ecloud.http.request.bean.SetContactGroupBean;
import com.evlenor.ecloud.im.activity.adapter.ChatMemberListAdapter;
import com.evlenor.ecloud.im.data.Contact;
import com.evlenor.ecloud.link.LinkManager;
import com.evlenor.ecloud.link.model.CurrentChat;
import com.evlenor.ecloud.link.model.UserInfo;
import com.evlenor.ecloud.manager.IMManager;
import com.evlenor.ecloud.model.ChatMemberModel;
import com.evlenor.ecloud.service.AlbumContentObserver;
import com.evlenor.ecloud.service.ContentObserver;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.ui.ChatInfoScreen;
import com.evlenor.ecloud.utils.ContactSortUtils;
import com.evlenor.ecloud.utils.CustomConfirmDialogUitl;
import com.evlenor.ecloud.utils.CustomSubmitDialogUitl;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.DialogUtils;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.ValidUtils;
import com.evlenor.ecloud.utils.bus.Bus;
import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ChatInfoActivity extends BaseActivity implements ChatInfoScreen {
    /**
     * Log tag, also returned from getTAG for the base activity.
     */
    public static final String TAG = "ChatInfoActivity";
    /**
     * Result extra key telling the calling chat screen whether its message list must be reloaded;
     * back and quitGroup both set it.
     */
    public static final String NEED_REFRESH_CHAT = "needRefrehChat";
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them, and the group
     * member picker uses the literal code 112 instead of a named constant.
     */
    private static final int UPDATE_GROUP_SUBJECT = 1;
    private static final int USER_IFON = 3;
    private static final int CHANG_GROUP_MANAGER = 4;
    private static final int MANAGEMENT_GROUP_MANAGER = 6;

    /**
     * Does the loading and server calls; it is built in onCreate with this activity as its screen
     * and must be initialized before any load call.
     */
    private IMChatInfoController controller;
    private MemberGridView member_GridView;
    private ChatMemberListAdapter chatMemberListAdapter;
    private boolean isTop = false;
    private boolean isAdded = false;
    private boolean isDeleteStatus = false;
    /**
     * Backing list of the grid adapter, passed by reference so that both this class and the
     * controller (through getListData) change it in place; besides members it holds control tiles
     * told apart by their item type.
     */
    private List<ChatMemberModel> listData = new ArrayList<>();
    /**
     * True while the grid shows every member rather than the shortened first page; passed to each
     * reloadGroupMember call so reloads keep the same view.
     */
    private boolean isAll = false;
    private AlbumContentObserver albumDownListener;
    private String chatid = "";
    private String subject = "";
    /**
     * Set when delete mode was entered through the delete tile; the member click path then refuses
     * removals that would leave only three real members.
     */
    private boolean isHasDelete = false;
    /**
     * Member count reported by the controller through setMemberSize; compared with the group size
     * limit before the picker opens and passed to the search screen.
     */
    private int membersize = 0;
    /**
     * Redraws the grid whenever AlbumContentObserver reports a change on the album URI it watches.
     */
    private Handler albumUpdateHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            chatMemberListAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Runs when the update-manager URI changes: reloads members, then shows the group management
     * row only when the current user is the group's creator.
     */
    private Handler updateManagerHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            controller.loadMember();
            // For group chats the row label reads as a creator change; other chat types use the
            // manager change label.
            if (chattype == 1) {
                int creatorId = ChatDAO.getInstance().getCreatorId(chatid);
                LogHelper.test("updateManagerHandler,creatorId=" + creatorId);
                DBLog.writeLoseMesage("updateManagerHandler,creatorId=" + creatorId);
                if (creatorId == userid) {
                    group_management_rel.setVisibility(View.VISIBLE);
                } else {
                    group_management_rel.setVisibility(View.GONE);
                }
                manager_change_tv.setText(getString(R.string.groupcreator_change));
            } else {
                // The manager flag is read here but does not affect what this handler shows.
                boolean isMangaer = ChatDAO.getInstance().isFvManager(chatid, userid);
                manager_change_tv.setText(getString(R.string.manager_change));
            }
            chatMemberListAdapter.notifyDataSetChanged();
        }
    };
    private TextView addContactName, tvGroupName;
    private ToggleButton topButton;
    private ToggleButton newNoticeButton;
    private TextView quitButton;
    private ToggleButton addContactButton;

    private RelativeLayout new_view;
    private RelativeLayout chat_group_rename, common_group_view;
    private RelativeLayout check_recode_view, delete_recode_view;
    private View chat_hide_divideLine;
    private View add_contant_divideLine;

    private ProgressDialog progressDialog;
    /**
     * The member whose removal is in flight; while it is non-null further removal taps are
     * ignored, and removeMember() clears it once the controller reports back.
     */
    private ChatMemberModel removeMember;
    /**
     * Runs on the main thread the result of the common-group request sent from the add-contact
     * toggle: 1 means success, 3 means failure.
     */
    private Handler conversationSyncHandler = new Handler() {
        // Overrides dispatchMessage, so the Runnable posted by the toggle also comes through here
        // with what equal to 0; super runs the Runnable and neither branch below matches it.
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == 1) {

                // On success the local contact state is flipped: a chat that was added is removed,
                // and one that was not is added.
                if (isAdded) {
                    controller.addContact(false);
                } else {
                    controller.addContact(true);
                }
            } else if (msg.what == 3) {
                // On failure the toggle goes back to the last confirmed state, undoing the tap.
                Toast.makeText(ChatInfoActivity.this, getResources().getString(R.string.roam_data_edit_failure), Toast.LENGTH_LONG).show();
                addContactButton.setChecked(isAdded);
            }
        }
    };
    /**
     * Raised by any action that changes the chat's messages or members, and returned to the caller
     * so it reloads the conversation.
     */
    private boolean needRefreshChat = false;

    private LinearLayout chat_member_ll;
    private ProgressBar chat_info_more_Progress;
    private TextView tv_view_more;
    private LinearLayout search_layout;
    private RelativeLayout chat_top_view, mGroupQRcode;
    private RelativeLayout group_management_rel;
    private int chattype;
    private RelativeLayout manager_change_rel;
    private TextView manager_change_tv;
    private TextView group_name_tv;

    /**
     * 群审核
     */
    private GroupAuditModel mViewModel;
    /**
     * Whether inviting members into this group needs approval; set in onInfoReady from the group
     * audit data and read when the picker returns, false until that load succeeds.
     */
    private boolean isNeedAudit;
    /**
     * Snapshot of the group's stored members, taken when the add tile is tapped; submitCheckResult
     * uses it to drop already-present users from the picked list.
     */
    private ArrayList<ChatMemberModel> allMemberList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_chat_info_screen);
        // A saved state wins over the launching intent, so a recreated activity keeps its chat
        // even when the intent no longer matches.
        if (savedInstanceState != null) {
            chatid = savedInstanceState.getString("chatid");
            chattype = savedInstanceState.getInt("chattype");
            subject = savedInstanceState.getString("subject");
        } else {
            Intent intent = getIntent();
            chatid = intent.getStringExtra("chatid");
            subject = intent.getStringExtra("subject");
            chattype = intent.getIntExtra("chattype", 0);
        }
        // Order matters: the controller is initialized with the chat before the views and grid
        // exist, and loadMember runs only after initGridView has attached the adapter that it
        // refreshes.
        controller = new IMChatInfoController(this, this);
        controller.initialize(userid, usercode, chatid, chattype);
        initTitleView();
        initGridView();
        initView();
        controller.loadMember();
        albumDownListener = new AlbumContentObserver(albumUpdateHandler);
        // Both observers are registered with descendants included, and both are unregistered in
        // onDestroy.
        ChatInfoActivity.this.getContentResolver().registerContentObserver(Contact.Contacts.CONTENT_URI_ALBUM, true,
                albumDownListener);
        contentlistener = new ContentObserver(updateManagerHandler);
        ChatInfoActivity.this.getContentResolver().registerContentObserver(Contact.Contacts.CONTENT_URI_UPDATE_MANAGER, true,
                contentlistener);
        IMManager.getInstance().getMaxGroupPurview(ECloudApp.i().getLoginInfo().getUserid());

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("chatid", chatid);
        outState.putString("subject", subject);
        outState.putInt("chattype", chattype);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogHelper.test("chatinfo---onActivityResult,requestCode=" + requestCode + ",resultCode=" +
                                          resultCode);
        DBLog.writeLoseMesage("chatinfo---onActivityResult,requestCode=" + requestCode +
                                     ",resultCode=" + resultCode);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                // The rename screen returns the new subject; an empty one is shown with the
                // no-name label.
                case UPDATE_GROUP_SUBJECT:
                    subject = data.getStringExtra("subject");
                    if (TextUtils.isEmpty(subject))
                        group_name_tv.setText(getResources().getString(R.string.no_name));
                    else
                        group_name_tv.setText(subject);
                    break;
                // The group management screen reports is_change when the group has been dissolved;
                // this screen then shows a notice and closes.
                case MANAGEMENT_GROUP_MANAGER:
                    LogHelper.test(
                            "ChatinfoActivity----onActivityResult--CHANG_GROUP_MANAGER");
                    Intent intent = data;
                    if (intent != null) {
                        boolean is_change = intent
                                .getBooleanExtra("is_change", false);
                        if (is_change) {
                            LogHelper.test(
                                    "ChatinfoActivity----onActivityResult--CHANG_GROUP_MANAGER---true");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ChatInfoActivity.this,
                                            getResources().getString(
                                                    R.string.group_dissolved),
                                            Toast.LENGTH_LONG).show();
                                    finish();
                                }
                            });
                        }
                    } else {
                        LogHelper.test(
                                "ChatinfoActivity----onActivityResult--CHANG_GROUP_MANAGER---intent=null");
                    }
                    break;

                // Selection from the group contact picker opened with code 112; only group chats
                // with a non-empty selection go on.
                case 112:
                    DBLog.writeLoseMesage("onActivityResult---ADD_GROUP_MEMBER,isNeedAudit=" + isNeedAudit);
                    List<Integer> selected_group_members = data.getIntegerArrayListExtra("seleceted_group_member");
                    if (ValidUtils.isValid(selected_group_members) && selected_group_members.size() > 0 && chattype == 1) {
                        int creatorId = ChatDAO.getInstance().getCreatorId(chatid);
                        boolean isCreator = false;//是否是群主
                        // The group creator's invitations skip the approval step.
                        if (creatorId == ECloudApp.i().getLoginInfo().getUserid()) {// 群主直接进去
                            isCreator = true;
                        }

                        // When approval is needed and the inviter is not the creator, a dialog
                        // collects a reason that becomes the request's reason; cancelling sends
                        // nothing.
                        if (isNeedAudit && !isCreator) {
                            DialogUtils.showHasEditDialog(this, getResources().getString(R.string.group_audit_tips),
                                    getResources().getString(R.string.ok),
                                    getResources().getString(R.string.cancel),
                                    new DialogUtils.OnOkCancelDataListener() {
                                        @Override
                                        public void onCancel() {

                                        }

                                        @Override
                                        public void onOk(Object data) {
                                            DBLog.writeLoseMesage("onActivityResult-showHasEditDialog--,data=" + data);
                                            submitCheckResult((String) data, selected_group_members);
                                        }
                                    });
                        } else {
                            // No approval needed, so the invitation is sent with an empty reason.
                            submitCheckResult("", selected_group_members);
                        }
                    }
                    break;
                // The contact detail screen returned RESULT_OK; this screen passes finish=true up
                // and closes too, so the caller can close as well.
                case USER_IFON:
                    Intent in = new Intent();
                    in.putExtra("finish", true);
                    setResult(RESULT_OK, in);
                    finish();
                    break;
            }
        }
    }

    /**
     * Returns the possibly renamed subject and the refresh flag to the chat screen; onKeyDown
     * sends the hardware back key here as well.
     */
    @Override
    protected void back() {
        Intent intent = new Intent(ChatInfoActivity.this, ChatActivity.class);
        intent.putExtra("subject", subject);
        intent.putExtra(NEED_REFRESH_CHAT, needRefreshChat);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initTitleView() {
        initHeader();
        hiddenFunctionButton();
        setTopTitle(getResources().getString(R.string.chat_info_lable));
    }

    /**
     * Builds the member grid and its click handling; the adapter shows listData directly, so the
     * grid reflects any change in that list after notifyDataSetChanged.
     */
    private void initGridView() {
        member_GridView = (MemberGridView) findViewById(R.id.member_item_gv);
        chat_info_more_Progress = (ProgressBar) findViewById(R.id.chat_info_more_Progress);
        chatMemberListAdapter = new ChatMemberListAdapter(this, listData);
        member_GridView.setAdapter(chatMemberListAdapter);
        // Refresh requests from the bus are throttled: a redraw happens only if more than 1000 ms
        // passed since the last one. With last refresh at 5000 ms, events at 5400 and 5900 are
        // dropped and one at 6100 redraws; the first event always redraws because the stamp starts
        // at 0.
        Bus.register(this, "chat_info_data_notify", String.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(__ -> {
            if (System.currentTimeMillis() - last_refresh_time > 1000) {
                last_refresh_time = System.currentTimeMillis();
                chatMemberListAdapter.notifyDataSetChanged();
            }
        });
        member_GridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Item type decides the action: 1 add tile, 2 enter delete mode, 3 leave delete
                // mode, 4 show all, 5 collapse, 6 manager entry, anything else a real member.
                ChatMemberModel memberModel = listData.get(position);

                if (memberModel.getItemtype() == 1) {
                    // The picker is not opened once the member count has reached the per-user
                    // group size limit; for example with a limit of 500 and membersize 500 the
                    // limit hint shows instead.
                    if (membersize >= IMManager.getInstance().getMaxGroupPurview(ECloudApp.i().getLoginInfo().getUserid())) {
                        CustomConfirmDialogUitl.showConfirmDialog(ChatInfoActivity.this,
                                String.format(ChatInfoActivity.this.getResources().getString(R.string.chat_max_hint),
                                        IMManager.getInstance().getMaxGroupPurview(ECloudApp.i().getLoginInfo().getUserid())));
                        return;
                    }
                    ArrayList<Integer> users = new ArrayList<>();
                    allMemberList.clear();
                    if (chattype == 1) {//群聊
                        // For a group the current members are read from the store, not from
                        // listData, because listData may hold only the first page plus control
                        // tiles; ids of 0 or below are skipped.
                        ArrayList<ChatMemberModel> allMemberListTemp = ChatDAO.getInstance().loadChatMember(chatid);
                        if (ValidUtils.isValid(allMemberListTemp) && allMemberListTemp.size() > 0) {
                            allMemberList.addAll(allMemberListTemp);
                            for (ChatMemberModel listDatum : allMemberList) {
                                if (listDatum.getUserid() > 0)
                                    users.add(listDatum.getUserid());
                            }
                        }
                    } else if (chattype == 0) {//单聊
                        // For a single chat the preselected users are the current user and the
                        // peer, whose id is the chatid itself.
                        users.add(ECloudApp.i().getLoginInfo().getUserid());
                        users.add(Integer.valueOf(chatid));
                    }
                    // Once the user proxy finishes its flow this screen closes.
                    LinkManager.getUserProxy().setAfterCallback(new com.evlenor.ecloud.link.method.Callback<Void>() {

                        @Override
                        public void callback(Void data) {
                            ChatInfoActivity.this.finish();
                        }
                    });
                    // A single chat's pick goes straight to UserProxy, which opens the group of the
                    // two and the picks; request code 112 routes a group chat's selection back to
                    // the case 112 branch of onActivityResult.
                    if (chattype == 0)
                        LinkManager.getUserProxy().toContactBook(ChatInfoActivity.this, IMManager.getInstance().getMaxGroupPurview(userid), false,
                                users, new CurrentChat(chatid, users));
                    else
                        LinkManager.getUserProxy()
                                .toContactBookForResult(ChatInfoActivity.this, IMManager.getInstance().getMaxGroupPurview(userid), false,
                                        users, new CurrentChat(chatid, users), 112);
                } else if (memberModel.getItemtype() == 2) {
                    isHasDelete = true;
                    // Delete mode is refused while the grid holds five entries or fewer, control
                    // tiles included; with five the toast shows and both delete flags are cleared.
                    if (listData.size() < 5 || listData.size() == 5) {
                        isHasDelete = false;
                        isDeleteStatus = false;
                        Toast.makeText(ChatInfoActivity.this, getResources().getString(R.string.remove_three_person_not_allowed),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Delete mode always reloads the full member list so every member can be
                    // picked for removal.
                    isDeleteStatus = true;
                    chatMemberListAdapter.setDeleteStatus(isDeleteStatus);
                    isAll = true;
                    controller.reloadGroupMember(isAll, isDeleteStatus, chat_info_more_Progress);
                } else if (memberModel.getItemtype() == 3) {
                    resetMemberView();
                } else if (memberModel.getItemtype() == 6) {
                    // Manager items take no action on click
                } else if (memberModel.getItemtype() == 4) {
                    // Shows the progress bar, which the controller receives to manage while it
                    // loads every member.
                    chat_info_more_Progress.setVisibility(View.VISIBLE);
                    controller.reloadGroupMember(true, isDeleteStatus, chat_info_more_Progress);
                    isAll = true;
                } else if (memberModel.getItemtype() == 5) {
                    // Collapses back to the shortened list.
                    boolean result = false;
                    controller.reloadGroupMember(result, isDeleteStatus, chat_info_more_Progress);
                    isAll = false;
                } else {
                    try {
                        // Counts real members by skipping entries with userid 0, which are the
                        // control tiles.
                        List<ChatMemberModel> tempList = new ArrayList<ChatMemberModel>();
                        for (ChatMemberModel model : listData) {
                            if (model.getUserid() != 0)
                                tempList.add(model);
                        }
                        // Exactly three real members in delete mode means removing one more is
                        // refused; for example three members plus add and delete tiles gives a
                        // count of 3 and the toast.
                        if (tempList.size() > 2 && tempList.size() < 4) {
                            if (isHasDelete) {
                                Toast.makeText(ChatInfoActivity.this, getResources().getString(R.string.remove_three_person_not_allowed),
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // In delete mode a tap removes that member, except the current user, and only
                    // one removal may be pending at a time.
                    if (isDeleteStatus) {
                        if (memberModel.getUserid() == userid) {
                            Toast.makeText(ChatInfoActivity.this, getResources().getString(R.string.Remove_self_not_allowed),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (removeMember != null)
                            return;
                        removeMember = memberModel;
                        controller.removeMember(memberModel.getUserid());
                    } else {
                        // Outside delete mode a tap opens the member's contact page, but only for
                        // users found in the organization store.
                        if (OrganizationDAO.getInstance().getUserShortInfo(memberModel.getUserid()) == null) {
                            return;
                        }
                        Intent intent = new Intent(ChatInfoActivity.this, ContactViewActivity.class);
                        intent.putExtra("userid", Integer.valueOf(memberModel.getUserid()));
                        intent.putExtra("from_tag", "from_chat");
                        // Opened for a result so that USER_IFON in onActivityResult can close this
                        // screen when the contact page asks it to.
                        startActivityForResult(intent, USER_IFON);
                    }
                }
            }
        });
    }

    /**
     * Leaves delete mode, shows the management row again to the group creator only, and reloads
     * members in the current all or shortened view.
     */
    private void resetMemberView() {
        isDeleteStatus = false;
        chatMemberListAdapter.setDeleteStatus(isDeleteStatus);
        if (chattype == 1) {
            int creatorId = ChatDAO.getInstance().getCreatorId(chatid);
            LogHelper.test("resetMemberView,creatorId=" +
                                              creatorId);
            DBLog.writeLoseMesage("resetMemberView,creatorId=" +
                                         creatorId);
            if (creatorId == userid) {
                group_management_rel.setVisibility(View.VISIBLE);
            } else {
                group_management_rel.setVisibility(View.GONE);
            }
        }
        controller.reloadGroupMember(isAll, isDeleteStatus, chat_info_more_Progress);
    }

    /**
     * Finds views and sets visibility and click handlers by chat type; it needs chatid, chattype
     * and subject already set by onCreate.
     */
    private void initView() {
        search_layout = (LinearLayout) findViewById(R.id.search_layout);
        chat_member_ll = (LinearLayout) findViewById(R.id.chat_member_ll);
        tv_view_more = (TextView) findViewById(R.id.tv_view_more);
        addContactName = (TextView) findViewById(R.id.add_contant_name);
        chat_group_rename = (RelativeLayout) findViewById(R.id.chat_group_rename);
        delete_recode_view = (RelativeLayout) findViewById(R.id.delete_recode_view);
        manager_change_rel = (RelativeLayout) findViewById(R.id.manager_change_rel);
        chat_hide_divideLine = findViewById(R.id.chat_hide_divideLine);
        add_contant_divideLine = findViewById(R.id.add_contant_divideLine);
        manager_change_tv = (TextView) findViewById(R.id.manager_change_tv);

        tvGroupName = findViewById(R.id.tv_group_name);
        group_management_rel = (RelativeLayout) findViewById(R.id.group_management_rel);
        mGroupQRcode = findViewById(R.id.chat_group_qrcode);
        // The view-more entry opens member search over all members, while the search bar below
        // opens it with allmember false.
        tv_view_more.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChatInfoActivity.this, ChatMemberSearchActivity.class);
                intent.putExtra("chatid", chatid);
                intent.putExtra("chattype", chattype);
                intent.putExtra("membersize", membersize);
                intent.putExtra("allmember", true);
                intent.putExtra("subject", "聊天成员");
                startActivity(intent);

            }
        });
        if (tvGroupName != null) {
            // Type 2 chats use the fixed group name label; every other type uses the group name
            // label.
            tvGroupName.setText(chattype == 2 ? R.string.chat_fix_group_name_lable : R.string.chat_group_name_lable);
        }
        // Only group chats get the search bar, rename row and quit button; others hide the
        // add-contact label and rename row.
        if (chattype == 1) {
            search_layout.setVisibility(View.VISIBLE);
            chat_group_rename.setVisibility(View.VISIBLE);
            if (chattype == 1) {
                chat_group_rename.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ChatInfoActivity.this, ChatUpdataActivity.class);
                        intent.putExtra("groupid", chatid);
                        intent.putExtra("subject", subject);
                        // Opened for a result so UPDATE_GROUP_SUBJECT can show the new name.
                        startActivityForResult(intent, UPDATE_GROUP_SUBJECT);
                    }
                });
                quitButton = (TextView) findViewById(R.id.quitButton);
                quitButton.setVisibility(View.VISIBLE);
                quitButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        quitChat();
                    }
                });
            }
            addContactName.setText(getResources().getString(R.string.add_contant_group));
        } else {
            addContactName.setText(getResources().getString(R.string.add_contant_person));
            addContactName.setVisibility(View.GONE);
            chat_group_rename.setVisibility(View.GONE);
        }

        if (chattype == 1) {
            search_layout.setVisibility(View.VISIBLE);
            // Only the group creator sees the group management row, and only group chats show the
            // QR code row.
            int creatorId = ChatDAO.getInstance().getCreatorId(chatid);
            if (creatorId == userid) {// 群主
                group_management_rel.setVisibility(View.VISIBLE);
            } else {
                group_management_rel.setVisibility(View.GONE);
            }
            mGroupQRcode.setVisibility(View.VISIBLE);
            manager_change_tv.setText(getString(R.string.groupcreator_change));
        } else {
            mGroupQRcode.setVisibility(View.GONE);
            boolean isMangaer = ChatDAO.getInstance().isFvManager(chatid, userid);
            manager_change_tv.setText(getString(R.string.manager_change));
        }
        manager_change_rel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChatInfoActivity.this, GroupManagerChooseActivity.class);
                intent.putExtra("chatId", chatid);
                intent.putExtra("chatType", chattype);
                // CHANG_GROUP_MANAGER has no case in onActivityResult, so a result from this
                // screen changes nothing here directly.
                startActivityForResult(intent, CHANG_GROUP_MANAGER);
            }
        });
        // The group management screen returns through MANAGEMENT_GROUP_MANAGER, which closes this
        // screen if the group was dissolved.
        group_management_rel.setOnClickListener(v -> CGroupManagementActivity.launch(this, chatid, chattype, true, MANAGEMENT_GROUP_MANAGER));
        mGroupQRcode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                QrCodeInfoRequest qrCodeInfoRequest = QrCodeInfoRequest.getInstance();
                // QR type 1 for a group chat, 0 otherwise.
                int qrCodeType = chattype == 1 ? 1 : 0;
                qrCodeInfoRequest.getQrCodeInfo(qrCodeType, chatid, new QrCodeInfoRequest.QrcodeInfoResponseListener() {
                    @Override
                    public void onResponseSuccess(QrCodeInfoResModel qrcodeInfoResModel) {
                        // A successful reply goes to disposeResult, which opens the QR screen; an
                        // error is only logged.
                        disposeResult(qrcodeInfoResModel);
                    }

                    @Override
                    public void onErrorResponse(String errorMessage) {
                        DBLog.writeLoseMesage("ChatInfoActivity" + "getQrCodeInfo error!");
                        LogHelper.test("ChatInfoActivity" + errorMessage);
                    }
                });
            }
        });

        new_view = (RelativeLayout) findViewById(R.id.chat_hide_view);
        common_group_view = (RelativeLayout) findViewById(R.id.add_contant_view);
        // Type 2 chats cannot be saved as common groups, so that row and its dividers are hidden;
        // single chats hide the row as well.
        if (chattype == 2) {
            search_layout.setVisibility(View.VISIBLE);
            common_group_view.setVisibility(View.GONE);
            chat_hide_divideLine.setVisibility(View.GONE);
            add_contant_divideLine.setVisibility(View.GONE);
        } else if (chattype == 0) {
            common_group_view.setVisibility(View.GONE);
        }

        search_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChatInfoActivity.this, ChatMemberSearchActivity.class);
                intent.putExtra("chatid", chatid);
                intent.putExtra("chattype", chattype);
                intent.putExtra("allmember", false);
                intent.putExtra("membersize", membersize);
                intent.putExtra("subject", "聊天成员");
                startActivity(intent);
            }
        });

        topButton = (ToggleButton) findViewById(R.id.top_status_view);
        topButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The controller is passed the current pin state; a result code of 0 flips isTop
                // and the toggle, any other code puts the toggle back to isTop, and an invalid
                // result leaves both as they are.
                controller.changeTop(isTop, new com.evlenor.ecloud.link.method.Callback() {
                    @Override
                    public void callback(Object data) {
                        if (ValidUtils.isValid(data)) {
                            int code = (Integer) data;
                            if (code == 0) {
                                if (isTop) {
                                    topButton.setChecked(false);
                                    isTop = false;
                                } else {
                                    isTop = true;
                                    topButton.setChecked(true);
                                }
                            } else {
                                topButton.setChecked(isTop);
                            }
                        }
                    }
                });
            }
        });
        newNoticeButton = (ToggleButton) findViewById(R.id.hide_status_view);
        newNoticeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The controller applies the notice change and reports the state back through
                // setHideStatusView.
                controller.setHideStatusOperate(null);
            }
        });

        addContactButton = (ToggleButton) findViewById(R.id.add_contact_status_view);
        addContactButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Common groups are saved as the full list, so the request body is built from the
                // stored frequent groups with this chat added or left out. With frequent groups A,
                // B and this chat and isAdded true, the list is A, B, which removes it; with
                // isAdded false the list is this chat, A, B.
                if (chattype == 1 || chattype == 2) {
                    // Shown until the server callback dismisses it; dismissProgress also closes
                    // it.
                    progressDialog = ProgressDialog.show(ChatInfoActivity.this, null,
                            getResources().getString(R.string.roam_data_editing), false, true);
                    ArrayList<GroupElement> vgroupslist = new ArrayList<GroupElement>();
                    OrganizationDAO.getInstance().loadFreqGroup(userid, vgroupslist);
                    final ArrayList<ContactGroupBean> contactGroupBeens = new ArrayList<ContactGroupBean>();
                    if (!isAdded) {
                        ContactGroupBean contactGroupBean = new ContactGroupBean();
                        contactGroupBean.setName(subject);
                        contactGroupBean.setId(chatid);
                        contactGroupBeens.add(contactGroupBean);
                    }

                    for (GroupElement groupElement : vgroupslist) {
                        // This chat is always skipped here, so it appears at most once, and only
                        // through the branch above.
                        if (!groupElement.getGroupid().equals(chatid)) {
                            ContactGroupBean contactGroupBean = new ContactGroupBean();
                            contactGroupBean.setName(groupElement.getTitle());
                            contactGroupBean.setId(groupElement.getGroupid());
                            contactGroupBeens.add(contactGroupBean);
                        }
                    }
                    final SetContactGroupBean setContactGroupBean = new SetContactGroupBean();
                    setContactGroupBean.setData(contactGroupBeens);

                    // The request is started from a Runnable posted to conversationSyncHandler;
                    // its callback sends message 1 for the status "0" and message 3 for anything
                    // else.
                    conversationSyncHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            SetContactGroupRequest.setContactGroup(
                                    String.valueOf(ECloudApp.i().getLoginInfo().getUserid()),
                                    new Gson().toJson(setContactGroupBean), new com.evlenor.ecloud.link.method.Callback<String>() {
                                        @Override
                                        public void callback(String data) {
                                            LogHelper.test("SetContactGroupRequest----result_status-" + data);
                                            progressDialog.dismiss();
                                            if (ValidUtils.isValid(data) && "0".equals(data)) {
                                                conversationSyncHandler.sendEmptyMessage(1);
                                            } else {
                                                conversationSyncHandler.sendEmptyMessage(3);
                                            }
                                        }
                                    });
                        }
                    });
                }
            }
        });

        check_recode_view = (RelativeLayout) findViewById(R.id.check_recode_view);
        check_recode_view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.searchRecord();
            }
        });
        delete_recode_view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation before clearing the chat's records.
                removeChat();
            }
        });

        group_name_tv = (TextView) findViewById(R.id.group_name_tv);

        // A missing or empty subject is shown as the no-name label.
        if (TextUtils.isEmpty(subject))
            group_name_tv.setText(getResources().getString(R.string.no_name));
        else
            group_name_tv.setText(subject);
    }

    /**
     * 获取信息处理
     */
    private void disposeResult(QrCodeInfoResModel model) {
        // With no model the QR screen is not opened and the failure is only logged.
        if (model == null) {
            LogHelper.e("ChatInfoActivity", "getQrCodeInfo model is null!");
            DBLog.writeLoseMesage("ChatInfoActivity" + "getQrCodeInfo model is null!");
            return;
        }
        // The returned expiry value is treated as days and turned into seconds added to the server
        // time; for example 7 days is 604800 seconds, so a server time of 1000 gives the value
        // "605800".
        int expireday = model.getExpirehour();
        String qrid = model.getId();
        String groupid = model.getTargetId();

        int serverTime = ECloudApp.i().getServerCurrentTime();
        long expiretime = expireday * 24 * 60 * 60;
        long validtime = serverTime + expiretime;
        String t = String.valueOf(validtime);

        // The QR id and group id are passed through unchanged.
        String qrIdAes = qrid;
        String groupIdAes = groupid;
        try {
            GroupQrCodeInfo info = new GroupQrCodeInfo();
            info.setFunc("GROUP");
            info.setId(qrIdAes);
            info.setGroupid(groupIdAes);
            info.setType(chattype);
            info.setT(t);
            // The QR info carries the current user as host and the group name exactly as shown on
            // screen, so the no-name label is used when the subject is empty.
            info.setHostId(app.getLoginInfo().getUserid());
            info.setGroupName(group_name_tv.getText().toString());

            GroupQrCodeActivity.launch(this, String.valueOf(expireday), groupid, info);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * After confirmation the refresh flag is raised so the chat screen reloads its now empty
     * message list.
     */
    protected void removeChat() {
        CustomSubmitDialogUitl.showSubmitDialog(this, getResources().getString(R.string.hint),
                getResources().getString(R.string.empty_all_chat), () -> {
                    needRefreshChat = true;
                    controller.removeChat();
                });
    }

    /**
     * After confirmation the controller leaves the group; it then calls quitGroup to close this
     * screen.
     */
    private void quitChat() {
        CustomSubmitDialogUitl.showSubmitDialog(this, getResources().getString(R.string.hint),
                getResources().getString(R.string.delete_and_exit), () -> {
                    needRefreshChat = true;
                    controller.quitGroup();
                });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Returning to this screen always leaves delete mode.
        if (isDeleteStatus) {
            resetMemberView();
        }
        chatMemberListAdapter.notifyDataSetChanged();
        // Each resume reloads the saved-contact state, reapplies the single-chat assistant layout
        // and reloads the group audit setting.
        controller.checkContant();
        // 单聊情况下，聊天管家设置成员不可见
        checkChatAssistant();
        initGroupCheck();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter and controller are released and the observers and bus subscription
        // registered in onCreate and initGridView are removed.
        needRefreshChat = false;
        if (chatMemberListAdapter != null)
            chatMemberListAdapter.onDestory();
        if (controller != null)
            controller.onDestroy();
        ChatInfoActivity.this.getContentResolver().unregisterContentObserver(albumDownListener);
        ChatInfoActivity.this.getContentResolver().unregisterContentObserver(contentlistener);
        Bus.unregister(this, "chat_info_data_notify");
    }

    private ContentObserver contentlistener;
    private long last_refresh_time = 0;


    /**
     * These methods form the screen interface the controller calls; getListData hands out the list
     * the adapter shows, so the controller edits it in place and then calls updateGridView.
     */
    @Override
    public Object getUiScreen() {
        return this;
    }

    @Override
    public List<ChatMemberModel> getListData() {
        return listData;
    }

    @Override
    public void updateGridView() {
        chatMemberListAdapter.notifyDataSetChanged();
    }

    @Override
    public void dismissProgress() {
        // Shared by the add-contact toggle and the invitation request, which both store their
        // dialog in progressDialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showMoreView() {
        tv_view_more.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideMoreView() {
        tv_view_more.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through back() so the subject and refresh flag reach the caller.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void setHideStatusView(int hideStatus, boolean flag) {
        // A hide status of 1 checks the toggle; any other value unchecks it, and flag does not
        // change the outcome.
        if (hideStatus == 1)
            newNoticeButton.setChecked(true);
        else
            newNoticeButton.setChecked(false);
    }

    @Override
    public void setTitle(String title) {
        setTopTitle(title);
    }

    @Override
    public void setMemberSize(int size) {
        this.membersize = size;

    }

    @Override
    public void removeMember() {
        needRefreshChat = true;
        removeMember = null;
        controller.reloadGroupMember(isAll, isDeleteStatus, null);
    }

    @Override
    public void quitGroup() {
        Intent intent = new Intent(ChatInfoActivity.this, ChatActivity.class);
        intent.putExtra("finish", true);
        intent.putExtra(NEED_REFRESH_CHAT, true);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected String getTAG() {
        return TAG;
    }

    @Override
    public void setAddContact(boolean isAdd, boolean flag) {
        addContactButton.setChecked(isAdd);
        isAdded = isAdd;
        if (flag) {
            if (chattype == 1) {
            } else if (chattype == 0) {
            }
        }

    }

    @Override
    public void setTop(boolean istop) {
        isTop = istop;
        topButton.setChecked(istop);
    }

    /**
     * Group chats move the creator to the front before sorting; other chats move every member with
     * usertype 1 to the front. The creator loop stops right after moving, which is needed because
     * changing the list while its iterator continues would throw.
     */
    private void sortList() {
        if (chattype == 1) {
            int creatorId = ChatDAO.getInstance().getCreatorId(chatid);
            for (ChatMemberModel model : getListData()) {
                if (creatorId == model.getUserid()) {
                    listData.remove(model);
                    listData.add(0, model);
                    break;
                }
            }
            ContactSortUtils.sortChatInfoContact((ArrayList<ChatMemberModel>) getListData());
        } else {
            List<ChatMemberModel> managers = new ArrayList<ChatMemberModel>();
            for (ChatMemberModel model : getListData()) {
                if (model.getUsertype() == 1) {
                    managers.add(model);
                }
            }
            listData.removeAll(managers);
            listData.addAll(0, managers);
            managers.clear();
            ContactSortUtils.sortChatInfoContact((ArrayList<ChatMemberModel>) getListData());
        }
    }

    private void checkChatAssistant() {
        // Only single chats are checked; the chatid is parsed as the peer's user id.
        if (chattype == 0 && ValidUtils.isValid(chatid)) {
            UserInfo userInfo = LinkManager.getUserProxy().getUserInfo(this, Integer.valueOf(chatid));
            LogHelper.test("checkChatAssistant,chatid=" + chatid + ",userInfo=" +
                                              userInfo);
            DBLog.writeLoseMesage("checkChatAssistant,chatid=" + chatid + ",userInfo=" +
                                         userInfo);
            // When the peer has this fixed user code, the screen becomes a settings page titled
            // with the assistant string and hides the member grid, search, QR, rename, management
            // and record rows.
            if (ValidUtils.isValid(userInfo) && ValidUtils.isValid(userInfo.getUserCode()) && "qunliaoxiaozhushou".equals(userInfo.getUserCode())) {
                subject = getResources().getString(R.string.chat_assistant_setting);
                setTitle(subject);
                search_layout.setVisibility(View.GONE);
                mGroupQRcode.setVisibility(View.GONE);
                chat_member_ll.setVisibility(View.GONE);
                common_group_view.setVisibility(View.GONE);
                chat_group_rename.setVisibility(View.GONE);
                manager_change_rel.setVisibility(View.GONE);
                group_management_rel.setVisibility(View.GONE);
                check_recode_view.setVisibility(View.GONE);
                delete_recode_view.setVisibility(View.GONE);
            }
        }
    }

    private void initGroupCheck() {

        // A fresh model is made on every resume; audit data is loaded only for group chats, and
        // failures are ignored, so isNeedAudit keeps its last value.
        mViewModel = new GroupAuditModel();
        if (chattype == 1) {
            addDisposable(mViewModel.loadGroupAudit(this, chatid)
                    .subscribe(this::onInfoReady, this::onInfoFailure));
        }
    }


    private void onInfoFailure(Throwable throwable) {

    }

    private void onInfoReady(GroupAuditBean groupAuditBean) {
        if (ValidUtils.isValid(groupAuditBean)) {
            // A check value of 1 means invitations need approval; any other value means they do
            // not.
            isNeedAudit = groupAuditBean.getCheck() == 1;//是否需要审核 0，表示否，1表示需要审核

            // When the stored subject is empty, the server's group name is saved with the current
            // time in seconds.
            String groupname = ChatDAO.getInstance().getChatSubject(chatid, userid);
            if (!ValidUtils.isValid(groupname)) {
                ChatDAO.getInstance().updateChatSubject(groupAuditBean.getGroupname(),
                        (int) (System.currentTimeMillis() / 1000),
                        chatid, userid);
            }
        }
    }


    /**
     * Sends an invitation request of type "inviteGroup" for picked users who are not yet members.
     * With members 1, 2, 3 and picks 2, 3, 7, 9 the list holds 7 and 9, in set order; a pick list
     * with only current members still sends a request with an empty user list.
     */
    public void submitCheckResult(String reasons, List<Integer> checkResult) {
        progressDialog = ProgressDialog.show(this, null,
                getResources().getString(R.string.wait_moment), false, true);
        DBLog.writeLoseMesage("submitCheckResult---reasons=" + reasons + ",checkResult.size()=" + checkResult.size());
        ArrayList<GroupUserInfoBean> userList = new ArrayList<>();
        List<Integer> current_users = new ArrayList<Integer>();//当前用户
        // Current members come from allMemberList, filled when the add tile was tapped, not from
        // listData.
        for (ChatMemberModel listDatum : allMemberList) {
            if (listDatum.getUserid() > 0)
                current_users.add(listDatum.getUserid());
        }
        Set<Integer> current = new HashSet<>(current_users);
        Set<Integer> select = new HashSet<>(checkResult);
        select.removeAll(current);//剔除当前用户
        // The loop's local userid hides the activity's field only inside the loop; setUid below
        // uses the field, the inviting user.
        for (Iterator<Integer> iterator = select.iterator(); iterator.hasNext(); ) {
            Integer userid = iterator.next();
            GroupUserInfoBean userBean = new GroupUserInfoBean();
            userBean.setUserid(userid);
            // Each invited user's code is looked up in the organization store by id.
            userBean.setUsercode(OrganizationDAO.getInstance().getUsercodeById(this, userid));
            userList.add(userBean);
        }
        DBLog.writeLoseMesage("submitCheckResult---userList=" +
                                     ECloudApp.i().gson.toJson(userList) +
                                     ",----------------------listData=" + ECloudApp.i().gson.toJson(listData));
        GroupCheckReqBean groupCheckReqBean = new GroupCheckReqBean();
        groupCheckReqBean.setGroupid(chatid);
        // The QR code id is left empty because this invitation comes from the picker, not a
        // scanned code.
        groupCheckReqBean.setQrcodeId("");
        groupCheckReqBean.setReason(!TextUtils.isEmpty(reasons) ? reasons : "");
        groupCheckReqBean.setType("inviteGroup");
        groupCheckReqBean.setUid(userid);
        groupCheckReqBean.setUsercode(usercode);
        groupCheckReqBean.setUserList(userList);
        addDisposable(mViewModel.groupCheckReq(groupCheckReqBean)
                .subscribe(this::onGroupCheckReady,
                        this::onGroupCheckFailure));
    }


    /**
     * Closes the progress dialog and shows the send-failure toast.
     */
    private void onGroupCheckFailure(Throwable throwable) {
        dismissProgress();
        throwable.printStackTrace();
        DBLog.writeLoseMesage("onGroupCheckFailure---邀请发送失败,throwable.getMessage()=" +
                                     throwable.getMessage());
        Toast.makeText(this, "邀请发送失败!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Status 0 means the request was accepted; only a non-creator in a group that needs approval
     * is told the invitation awaits approval, and any other status shows the failure toast.
     */
    private void onGroupCheckReady(Integer status) {
        dismissProgress();
        // Set before the status check, so the chat screen is told to refresh even when the server
        // reports a failure.
        needRefreshChat = true;
        int creatorId = ChatDAO.getInstance().getCreatorId(chatid);
        boolean isCreator = false;//是否是群主
        if (creatorId == ECloudApp.i().getLoginInfo().getUserid()) {// 群主直接进去
            isCreator = true;
        }
        DBLog.writeLoseMesage("onGroupCheckReady----status=" + status +
                "," + "creatorId=" + creatorId + ",ECloudApp.i().getLoginInfo().getUserid()=" +
                ECloudApp.i().getLoginInfo().getUserid());
        if (status == 0) {
            if (isNeedAudit && !isCreator) {
                DialogUtils.showDialogTips(ChatInfoActivity.this, getResources().getString(R.string
                                .invitation_audit_sent), getResources().getString(R.string.i_know), new
                                DialogUtils.OnOkCancelListener() {
                            @Override
                            public void onOk() {

                            }

                            @Override
                            public void onCancel() {

                            }
                        }
                );
            }
        } else {
            DBLog.writeLoseMesage("onGroupCheckFailure---邀请发送失败");
            Toast.makeText(ChatInfoActivity.this, "邀请发送失败!", Toast.LENGTH_SHORT).show();
        }
    }
}
