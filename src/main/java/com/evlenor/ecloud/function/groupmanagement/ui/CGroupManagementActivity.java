/*
 * Screen for managing a group chat. It loads the group's invitation-confirm setting into a toggle,
 * opens a picker to hand the group to another manager, and dissolves the group through a confirm
 * dialog whose OK button stays locked during a countdown. onCreate binds the views before loading
 * data, because the load callbacks write to the toggle, and only then wires the click handlers.
 * The isCheck field mirrors the setting the server last confirmed: it changes only when the server
 * answers 0, and the toggle is reset to it on any other outcome. The screen finishes itself after
 * a successful dissolve, returning RESULT_OK with IS_CHANGE set, and also when the manager picker
 * returns RESULT_OK.
 */
package com.evlenor.ecloud.function.groupmanagement.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.function.groupmanagement.bean.GroupAuditBean;
import com.evlenor.ecloud.function.groupmanagement.model.GroupAuditModel;
import com.evlenor.ecloud.http.request.Net;
import com.evlenor.ecloud.http.request.RequestFactory;
import com.evlenor.ecloud.im.activity.GroupManagerChooseActivity;
import com.evlenor.ecloud.im.rcsync.ReportConversationSetting;
import com.evlenor.ecloud.link.method.Callback;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.DialogUtils;
import com.evlenor.ecloud.utils.LogHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class CGroupManagementActivity extends BaseActivity {


    private GroupAuditModel mViewModel;

    private String groupId;

    private int chatType;

    /**
     * Last state the server confirmed; it stays false until the audit load reports 1.
     */
    private boolean isCheck = false;

    /**
     * Extra keys read here and also passed on to the manager picker under the same names.
     */
    private static final String CHAT_ID = "chatId", CHAT_TYPE = "chatType";
    /**
     * Request code for the manager picker; onActivityResult matches on it.
     */
    private static final int CHANG_GROUP_MANAGER = 4;
    private final String TAG = CGroupManagementActivity.class.getSimpleName();

    public RelativeLayout group_owner_change_rel;
    public ToggleButton invitation_confirm_tb;
    private Dialog mDialog;
    public static final String IS_CHANGE = "is_change";
    public TextView mTvGroupDissolve;

    /**
     * Countdown length in seconds before the dissolve confirm button becomes clickable.
     */
    private static final int TIME = 10;
    /**
     * Holds the what value of the countdown message still pending, so onCancel can remove exactly
     * that message.
     */
    private int timeCount;
    /**
     * Each message's what is the number of seconds left. The handler redraws the button, then,
     * while that number is above zero, posts the number minus one a second later. Starting from
     * TIME = 10 this runs 10, 9, ... 0, and the message carrying 0 enables the button and ends the
     * chain.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            timeCount = msg.what;
            clickOk(timeCount);
            if (timeCount > 0) {
                mHandler.sendEmptyMessageDelayed(--timeCount, 1000);
            }
        }
    };

    /**
     * Passes chatId and chatType as extras; isResult picks startActivityForResult with
     * requestCode, otherwise a plain start is used and requestCode is ignored.
     */
    public static void launch(Activity activity, String chatId, int chatType, boolean isResult, int requestCode) {
        Intent intent = new Intent(activity, CGroupManagementActivity.class);
        intent.putExtra(CHAT_ID, chatId);
        intent.putExtra(CHAT_TYPE, chatType);
        if (isResult) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_management);
        initView();
        initData();
        initListener();
    }

    private void initListener() {
        group_owner_change_rel.setOnClickListener(v -> startToGroupMenChosse());
        invitation_confirm_tb.setOnClickListener(v -> {
            // ToggleButton flips itself before this listener runs, but the call sends isCheck, the
            // state stored before the click; onCheckReady and onCheckFailure then decide which of
            // the two is kept.
            addDisposable(mViewModel.updateGroupCheck(userid, groupId, isCheck)
                    .subscribe(this::onCheckReady, this::onCheckFailure));
        });
        mTvGroupDissolve.setOnClickListener(view -> groupDissolveDialog());
    }

    private void groupDissolveDialog() {
        // mDialog must be assigned before clickOk runs, because clickOk looks up the OK button
        // inside this dialog.
        mDialog = DialogUtils.showDissolveGroupDialog(this, "", "", "", "", new DialogUtils.OnOkCancelListener() {
            @Override
            public void onOk() {
                groupDissolve();
            }

            @Override
            public void onCancel() {
                // Removes the pending countdown message so it stops redrawing the closed dialog.
                mHandler.removeMessages(timeCount);
            }
        });

        // The first message is only handled once this method returns, so clickOk(TIME) below
        // paints the locked state right away.
        mHandler.sendEmptyMessage(TIME);
        clickOk(TIME);
    }

    /**
     * Any time above zero greys the button, makes it unclickable and adds the seconds left to its
     * label, so time 3 gives the OK text plus " (3S)". Zero or less restores the plain label, the
     * blue background and clickability.
     */
    public void clickOk(int time) {
        TextView setOk = mDialog.getWindow().getDecorView().findViewById(R.id.tv_ok);
        setOk.setClickable(time > 0 ? false : true);
        boolean flag = time > 0 ? false : true;
        if (flag) {
            setOk.setText(getResources().getString(R.string.ok));
            setOk.setBackground(getResources().getDrawable(R.color.blue, null));
        } else {
            setOk.setBackground(getResources().getDrawable(R.color.color_999999, null));
            setOk.setText(getResources().getString(R.string.ok) + " (" + String.valueOf(time) + "S)");
        }
    }

    private void groupDissolve() {
        // Callbacks are delivered on the main thread, so the local store updates, the report call
        // and finish all run there.
        Net.enqueue(RequestFactory.queryDissolveGroupRequest(String.valueOf(userid), usercode, groupId), String.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(integer -> {
                    LogHelper.test("",  "query dissolve group request" + integer);
                    DBLog.writeLoseMesage("query dissolve group request" + integer);
                    // Marks the local chat with update type 12, then reports the same operate code
                    // for the conversation, using the subject read from the local store.
                    ChatDAO.getInstance().updateChatUpdateType(groupId, userid, 12);
                    String subject = ChatDAO.getInstance().getChatSubject(groupId, ECloudApp.i().getLoginInfo().getUserid());
                    ReportConversationSetting.reportConversationOperate(groupId, chatType, subject, 0, 0, 12, 0, new Callback<String>() {
                        @Override
                        public void callback(String cmd) {
                            LogHelper.test("groupDissolve---reportConversationOperate--errcode="+cmd);
                            DBLog.writeLoseMesage("groupDissolve---reportConversationOperate--errcode="+cmd);

                        }
                    });
                    // The only place the screen returns a result; IS_CHANGE tells the caller that
                    // the group changed.
                    Intent intent = new Intent();
                    intent.putExtra(IS_CHANGE, true);
                    setResult(RESULT_OK, intent);
                    finish();
                }, throwable -> {
                    // On failure nothing local changes and the screen stays open.
                    Toast.makeText(this, getResources().getString(R.string.group_dissolve_error), Toast.LENGTH_SHORT).show();
                });
    }

    /**
     * Network error: puts the toggle back to the last confirmed state, undoing the flip the click
     * made.
     */
    private void onCheckFailure(Throwable throwable) {
        invitation_confirm_tb.setChecked(isCheck);
        Toast.makeText(this, "设置失败!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Result 0 counts as success and flips isCheck to match the toggle; any other code reverts the
     * toggle instead.
     */
    private void onCheckReady(Integer i) {
        if (i == 0) {
            isCheck = !isCheck;
            Toast.makeText(this, "设置成功!", Toast.LENGTH_SHORT).show();
        } else {
            invitation_confirm_tb.setChecked(isCheck);
            Toast.makeText(this, "设置失败!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Forwards this chat's id and type under the same keys; onActivityResult closes this screen
     * once the picker reports RESULT_OK.
     */
    private void startToGroupMenChosse() {
        Intent intent = new Intent(CGroupManagementActivity.this, GroupManagerChooseActivity.class);
        intent.putExtra(CHAT_ID, groupId);
        intent.putExtra(CHAT_TYPE, chatType);
        startActivityForResult(intent, CHANG_GROUP_MANAGER);
    }

    private void initData() {
        Intent intent = getIntent();
        groupId = intent.getStringExtra(CHAT_ID);
        // chatType falls back to 1 when the extra is absent.
        chatType = intent.getIntExtra(CHAT_TYPE, 1);
        LogHelper.test(TAG + "---chattype=" + chatType + ",chatid=" + groupId);
        mViewModel = new GroupAuditModel();
        // The loaded audit sets the toggle's starting state; until it arrives isCheck stays false.
        addDisposable(mViewModel.loadGroupAudit(CGroupManagementActivity.this, groupId)
                .subscribe(this::onInfoReady, this::onInfoFailure));
    }

    /**
     * On failure isCheck stays false and the toggle is disabled, so no unconfirmed state is sent.
     */
    private void onInfoFailure(Throwable throwable) {
        LogHelper.test(TAG + "---loadGroupAudit failed: " + throwable);
        invitation_confirm_tb.setEnabled(false);
    }

    private void onInfoReady(GroupAuditBean groupAuditBean) {
        // Only a check value of 1 means confirmation is on; any other value is treated as off.
        if (groupAuditBean.getCheck() == 1) {
            isCheck = true;
            invitation_confirm_tb.setChecked(isCheck);
        } else {
            isCheck = false;
            invitation_confirm_tb.setChecked(isCheck);
        }
    }

    private void initView() {
        initHeader();
        setTopTitle(R.string.group_management_tabel);
        group_owner_change_rel = (RelativeLayout) findViewById(R.id.manager_change_rel);
        invitation_confirm_tb = (ToggleButton) findViewById(R.id.group_invitation_confirm_tb);
        mTvGroupDissolve = (TextView) findViewById(R.id.group_dissolve);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and RESULT_OK must match, so a cancelled picker leaves this screen
        // open.
        if (resultCode == RESULT_OK && requestCode == CHANG_GROUP_MANAGER) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing every message stops the countdown from calling clickOk on a dialog that is
        // already gone.
        mHandler.removeCallbacksAndMessages(null);
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (mViewModel != null) {
            // Lets the model release what it holds, then drops the reference.
            mViewModel.onDestroy();
            mViewModel = null;
        }
    }
}
