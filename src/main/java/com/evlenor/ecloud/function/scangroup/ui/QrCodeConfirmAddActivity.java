/*
 * Confirms joining a group reached through a scanned QR code. initData reads the group id, name
 * and QR id, then chains two requests: the audit settings decide in onInfoReady whether a reason
 * must be entered, and only after that is the user's earlier application status fetched. A single
 * action button toggles by its label between sending a joinGroup check request and resetting the
 * form for another application. A receiver for two in-app group broadcasts opens the group chat
 * and finishes on the add broadcast, or when the current user appears in a member list; otherwise
 * it shows the member count.
 */
package com.evlenor.ecloud.function.scangroup.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.function.groupmanagement.bean.GroupAuditBean;
import com.evlenor.ecloud.function.groupmanagement.bean.GroupAuditStatusBean;
import com.evlenor.ecloud.function.groupmanagement.bean.GroupCheckReqBean;
import com.evlenor.ecloud.function.groupmanagement.bean.GroupUserInfoBean;
import com.evlenor.ecloud.function.groupmanagement.model.GroupAuditModel;
import com.evlenor.ecloud.function.scangroup.model.QrCodeConfirmAddModel;
import com.evlenor.ecloud.im.activity.ChatActivity;
import com.evlenor.ecloud.link.util.AvatarUtil;
import com.evlenor.ecloud.model.ChatMemberModel;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.MaxTextLengthFilter;
import com.evlenor.ecloud.utils.ValidUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 二维码确认入群
 */
public class QrCodeConfirmAddActivity extends BaseActivity {
    private static String TAG = QrCodeConfirmAddActivity.class.getSimpleName();
    public static String GROUP_ID = "group_id";
    public static String GROUP_NAME = "group_name";
    public static String CONTENT = "content";
    public static String HOSTID = "hostId";
    /**
     * Unlike the public keys this one is private, so launch is the only way to pass the QR id in.
     */
    private static final String QRCODE_ID = "qrcode_id";
    private String groupId;
    private String groupName;
    public EditText reasons_et;
    public TextView reason_tv;
    public TextView group_name_tv;
    private static final int REASON_COUNT = 100;
    private static final int RADIO = 1;
    public TextView status_tv;
    public ImageView groupNameIv;
    private String qrId;
    /**
     * Stays false until onInfoReady sees check == 1; until then a submit sends an empty reason,
     * and a reset keeps the reason box hidden.
     */
    private boolean isNeedAudit = false;
    private QrCodeConfirmAddModel mViewModel;
    private GroupAuditModel mAuditViewModel;
    /**
     * Last audit code from onGroupStatusReady; only 1 and 3 change the screen.
     */
    private int groupStatus = 0;
    private String reason = "";
    private ProgressDialog progressDialog;
    public int hostId;
    public TextView group_total_tv;
    public Button group_total_btn;

    /**
     * The flag is needed when starting from a non-Activity Context. The QR id travels under
     * QRCODE_ID and is later sent with the join request.
     */
    public static void launch(Context context, String groupId, String groupName, String qrCodeId) {
        Intent intent = new Intent(context, QrCodeConfirmAddActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(GROUP_ID, groupId);
        intent.putExtra(GROUP_NAME, groupName);
        intent.putExtra(QRCODE_ID, qrCodeId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code_confirm_add);
        // initView must come before initData and initListener, which write to and attach listeners
        // on the views it finds.
        initView();
        initData();
        initListener();
    }

    private void initListener() {
        // Caps the reason input through MaxTextLengthFilter, using REASON_COUNT (100) as its upper
        // bound.
        reasons_et.setFilters(new InputFilter[]{new MaxTextLengthFilter(this, 1, REASON_COUNT, null)});
        // The button keeps no separate state: its current label picks the action. send_apply_again
        // (set after a successful send) or apply_again (set when an earlier application exists)
        // resets the form, and any other label submits.
        group_total_btn.setOnClickListener(v -> {
            String action = group_total_btn.getText().toString();
            if (action.equals(getResources().getString(R.string.send_apply_again)) || action.equals(getResources().getString(R.string.apply_again))) {
                status_tv.setVisibility(View.GONE);
                reason_tv.setVisibility(View.GONE);
                if (isNeedAudit) {
                    reasons_et.setVisibility(View.VISIBLE);
                }
                // apply_again_label must differ from both reset labels, or the next tap would
                // reset again instead of submitting.
                group_total_btn.setText(getResources().getString(R.string.apply_again_label));
                group_total_btn.setBackgroundResource(R.drawable.confirm_add_member_selector);
                group_total_btn.setTextColor(getResources().getColor(R.color.white));
            } else {
                app.setAddMemberQrCodeConfirm(true);
                // The request lists only the logged-in user, identified by the inherited userid
                // and the login usercode.
                ArrayList<GroupUserInfoBean> userList = new ArrayList<>();
                GroupUserInfoBean userBean = new GroupUserInfoBean();
                userBean.setUserid(userid);
                userBean.setUsercode(ECloudApp.i().getLoginInfo().getUsercode());
                userList.add(userBean);

                // The dialog is cancelable, so the user can close it while the request is still
                // running; both callbacks dismiss it only after ValidUtils.isValid passes.
                progressDialog = ProgressDialog.show(QrCodeConfirmAddActivity.this, null, getResources().getString(R.string.please_wait), false, true);
                GroupCheckReqBean groupCheckReqBean = new GroupCheckReqBean();
                groupCheckReqBean.setGroupid(groupId);
                groupCheckReqBean.setQrcodeId(qrId);
                // A reason is sent only when the group requires audit; otherwise an empty string
                // goes out, even if text was typed.
                groupCheckReqBean.setReason(isNeedAudit ? reasons_et.getText().toString() : "");
                groupCheckReqBean.setType("joinGroup");
                groupCheckReqBean.setUid(userid);
                groupCheckReqBean.setUsercode(ECloudApp.i().getLoginInfo().getUsercode());
                groupCheckReqBean.setUserList(userList);

                addDisposable(mAuditViewModel.groupCheckReq(groupCheckReqBean)
                        .subscribe(integer -> onGroupCheckReady(integer), throwable -> onGroupCheckFailure(throwable)));
            }
        });
    }

    private void onGroupCheckFailure(Throwable throwable) {
        LogHelper.test("onGroupCheckFailure,申请发送失败!");
        DBLog.writeLoseMesage("onGroupCheckFailure,申请发送失败!");
        if (ValidUtils.isValid(progressDialog)) {
            progressDialog.dismiss();
        }
        Toast.makeText(this, "申请发送失败!", Toast.LENGTH_SHORT).show();
    }

    private void onGroupCheckReady(Integer status) {
        if (ValidUtils.isValid(progressDialog)) {
            progressDialog.dismiss();
        }
        LogHelper.test("onGroupCheckReady,status=" + status);
        DBLog.writeLoseMesage("onGroupCheckReady,status=" + status);
        // Status 0 means the application went out. Any other value only shows a toast and leaves
        // the form as it was, so the user can submit again.
        if (status == 0) {
            reasons_et.setVisibility(View.GONE);
            status_tv.setVisibility(View.VISIBLE);
            // With audit, the entered reason is echoed under the status line; without it, the
            // status text for joining without a check is shown.
            if (isNeedAudit) {
                reason_tv.setVisibility(View.VISIBLE);
                reason_tv.setText("(" + getResources().getString(R.string.entry_group_reasons_tips) + "  " + reasons_et.getText().toString() + ")");
                status_tv.setText(getResources().getString(R.string.already_invited));
            } else {
                reason_tv.setVisibility(View.GONE);
                status_tv.setText(getResources().getString(R.string.already_invited_no_check));
            }
            // The send_apply_again label makes the next tap reset the form rather than send again.
            group_total_btn.setText(getResources().getString(R.string.send_apply_again));
            group_total_btn.setBackgroundResource(R.drawable.btn_comm_blue_stroke_bg);
            group_total_btn.setTextColor(getResources().getColor(R.color.ding_text_bg));
        } else {
            Toast.makeText(this, "邀请发送失败!", Toast.LENGTH_SHORT).show();
        }
    }

    private void initData() {
        Intent intent = getIntent();
        groupId = intent.getStringExtra(GROUP_ID);
        groupName = intent.getStringExtra(GROUP_NAME);
        qrId = intent.getStringExtra(QRCODE_ID);
        hostId = ECloudApp.i().getLoginInfo().getUserid();
        group_name_tv.setText(groupName);
        mViewModel = new QrCodeConfirmAddModel();
        mAuditViewModel = new GroupAuditModel();
        // The result goes to onInfoReady, which then requests the audit status. Failures of either
        // request are ignored, which leaves the default layout and isNeedAudit false.
        addDisposable(mAuditViewModel.loadGroupAudit(this, groupId)
                .subscribe(bean -> onInfoReady(bean), throwable -> onInfoFailure(throwable)));
        app.setGetGroupQrCodeConfirm(true);
        IntentFilter intentfilter = new IntentFilter("com.evlenor.ecloud.im.add.groupinfo");
        intentfilter.addAction("com.evlenor.ecloud.im.get.groupinfo");
        // On API 33 and later the export flag is passed explicitly; RECEIVER_NOT_EXPORTED limits
        // delivery to broadcasts from this app. onDestroy unregisters the same receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(addGroupBroadCast, intentfilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(addGroupBroadCast, intentfilter);
        }
        mViewModel.updateGroupInfo(this, groupId);
        // Draws the icon from locally stored members right away; the receiver redraws it when a
        // member broadcast arrives.
        setGroupIcon(groupId, groupNameIv);
    }

    private void onGroupStatusFailure(Throwable throwable) {}

    private void onGroupStatusReady(GroupAuditStatusBean groupAuditStatusBean) {
        groupStatus = groupAuditStatusBean.getAudit();
        LogHelper.test("onGroupStatusReady------groupStatus=" + groupStatus);
        // Codes 1 and 3 mean an earlier application exists: 1 shows it as sent and 3 as rejected.
        // Both show the stored reason and set the apply_again label, so a tap resets the form; any
        // other code keeps the layout from onInfoReady.
        if (groupStatus == 1 || groupStatus == 3) {
            int resid = R.drawable.btn_comm_blue_stroke_bg;
            int textColor = getResources().getColor(R.color.ding_text_bg);
            String text = getResources().getString(R.string.already_invited);
            reason = groupAuditStatusBean.getReason();
            reasons_et.setVisibility(View.GONE);
            reason_tv.setVisibility(View.VISIBLE);
            status_tv.setVisibility(View.VISIBLE);
            reason_tv.setText("(" + getResources().getString(R.string.entry_group_reasons_tips) + "  " + reason + ")");
            if (groupStatus == 3) {
                text = getResources().getString(R.string.group_reject_tips);
            }
            group_total_btn.setBackgroundResource(resid);
            group_total_btn.setTextColor(textColor);
            group_total_btn.setText(getResources().getString(R.string.apply_again));
            status_tv.setText(text);
        }
    }

    private void initView() {
        initHeader();
        setTopTitle(R.string.join_group);
        groupNameIv = findViewById(R.id.group_name_imageview);
        group_name_tv = findViewById(R.id.group_name_tv);
        group_total_tv = findViewById(R.id.group_total_tv);
        group_total_btn = findViewById(R.id.group_total_btn);
        reasons_et = findViewById(R.id.group_reasons_et);
        reason_tv = findViewById(R.id.group_reasons_tv);
        status_tv = findViewById(R.id.group_audit_status_tv);
    }

    /**
     * The add action opens the chat for the broadcast's chatid at once. The get action carries
     * member ids: if the logged-in userid is among them, the chat opens; otherwise the count is
     * shown. Example: users [5, 9, 12] with userid 9 opens the chat, and with userid 7 it shows a
     * count of 3.
     */
    private BroadcastReceiver addGroupBroadCast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if ("com.evlenor.ecloud.im.add.groupinfo".equals(intent.getAction())) {
                    QrCodeConfirmAddActivity.this.startActivity(new Intent(QrCodeConfirmAddActivity.this, ChatActivity.class)
                            .putExtra("chatid", intent.getStringExtra("chatid"))
                            .putExtra("chattype", 1));
                    QrCodeConfirmAddActivity.this.finish();
                } else if ("com.evlenor.ecloud.im.get.groupinfo".equals(intent.getAction())) {
                    String gid = intent.getStringExtra("chatid");
                    int[] users = intent.getIntArrayExtra("users");
                    // A broadcast without a users array is ignored completely, including the icon
                    // refresh.
                    if (users == null) {
                        return;
                    }
                    // The icon is rebuilt for this screen's groupId, not for the broadcast's
                    // chatid.
                    setGroupIcon(groupId, groupNameIv);
                    LogHelper.test("ACTION_INTENT_GETGROUP_MSG---users=" + users.length);
                    DBLog.writeLoseMesage("ACTION_INTENT_GETGROUP_MSG---users=" + users.length);
                    boolean isContaint = false;
                    try {
                        for (int i : users) {
                            if (userid == i) {
                                isContaint = true;
                                break;
                            }
                        }
                        if (isContaint) {
                            QrCodeConfirmAddActivity.this.startActivity(new Intent(QrCodeConfirmAddActivity.this, ChatActivity.class)
                                    .putExtra("chatid", gid).putExtra("chattype", 1)
                                    .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                            QrCodeConfirmAddActivity.this.finish();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // An empty member array leaves the previous count text unchanged.
                    if (users.length > 0) {
                        group_total_tv.setText(String.format(getResources().getString(R.string.total_member_count), users.length));
                    }
                }
            }
        }
    };

    /**
     * 根据群id设置头像
     */
    public void setGroupIcon(String groupId, ImageView groupIconIv) {
        List<ChatMemberModel> memberlist = ChatDAO.getInstance().loadChatMemberLimit(groupId);
        // Removes this group's entry from AvatarUtil.groupImageCache before loadGroup, so the icon
        // is drawn from the member list just read.
        AvatarUtil.groupImageCache.remove(groupId);
        AvatarUtil.loadGroup(this, groupId, memberlist, groupIconIv);
    }

    @Override
    protected void onDestroy() {
        // Unregistering is unconditional because initData always registers the receiver during
        // onCreate.
        unregisterReceiver(addGroupBroadCast);
        super.onDestroy();
    }

    @Override
    protected String getTAG() {
        return null;
    }

    private void onInfoFailure(Throwable throwable) {

    }

    private void onInfoReady(GroupAuditBean groupAuditBean) {
        // check == 1 means joining needs audit with a reason; any other value hides the reason box
        // and labels the button join_group.
        isNeedAudit = groupAuditBean.getCheck() == 1;
        if (isNeedAudit) {
            reasons_et.setVisibility(View.VISIBLE);
        } else {
            reasons_et.setVisibility(View.GONE);
            group_total_btn.setText(getResources().getString(R.string.join_group));
        }
        // The status request starts only once isNeedAudit is known, so onGroupStatusReady and
        // later resets use the right audit mode.
        addDisposable(mAuditViewModel.groupAuditConfirmationReq(ECloudApp.i().getLoginInfo().getUserid(), groupId)
                .subscribe(bean -> onGroupStatusReady(bean), throwable -> onGroupStatusFailure(throwable)));
    }
}
