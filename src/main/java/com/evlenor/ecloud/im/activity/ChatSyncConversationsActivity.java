/*
 * Shows a progress screen while the signed-in user's conversation list is fetched from the server
 * and stored locally. onCreate reads the user id and calls startSyncChatList, which resets the
 * shared SyncConversationUtil paging state and passes a callback to synsConversation. In that
 * callback, code 2 saves a batch entry by entry while the progress bar counts up, code 0 marks
 * success, stores the last entry's active time and may post a refresh on the Bus, and any other
 * code marks failure. sync_status then drives refreshSyncStatus, back() and onClick: leaving
 * mid-sync asks for confirmation, and after a failure tapping the hint starts over.
 */
package com.evlenor.ecloud.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.http.request.bean.SyncConversationResultBean;
import com.evlenor.ecloud.im.rcsync.SyncConversationUtil;
import com.evlenor.ecloud.link.method.Callback2;
import com.evlenor.ecloud.utils.CustomSubmitDialogUitl;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.ValidUtils;
import com.evlenor.ecloud.utils.action.IAction;
import com.evlenor.ecloud.utils.bus.Bus;

import java.util.ArrayList;

public class ChatSyncConversationsActivity extends BaseActivity implements View.OnClickListener{
    private String TAG=ChatSyncConversationsActivity.class.getSimpleName();
    private TextView closeTv;
    private ImageView chatSyncIv;
    private ProgressBar chatSyncPb;
    private TextView chatSyncStatusTv;
    private TextView chatSyncHintTv;
    /**
     * The three states sync_status can hold; refreshSyncStatus, back() and onClick each branch on
     * it.
     */
    private final int SYNC_STATUS_IN=0;
    private final int SYNC_STATUS_SUCCESS=1;
    private final int SYNC_STATUS_FAIL=2;
    private int sync_status=SYNC_STATUS_IN;
    private int mUserid=0;
    /**
     * Running count of entries saved across every batch of one sync; it is the progress bar value
     * against a max of total_chat, and startSyncChatList resets it to 0.
     */
    private int current_index=0;

    /**
     * Plain intent with no extras, because the activity reads the user id from the login info
     * itself.
     */
    public static void lanuch(Context context) {
        Intent intent=new Intent(context, ChatSyncConversationsActivity.class);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_conversation);
        mUserid=ECloudApp.i().getLoginInfo().getUserid();
        initView();
        startSyncChatList();
    }

    private void initView() {
        closeTv=(TextView)findViewById(R.id.close_tv);
        chatSyncIv=(ImageView)findViewById(R.id.chat_sync_iv);
        chatSyncPb=(ProgressBar)findViewById(R.id.chat_sync_pb);
        chatSyncStatusTv=(TextView)findViewById(R.id.chat_sync_status_tv);
        chatSyncHintTv=(TextView)findViewById(R.id.chat_sync_hint_tv);
        closeTv.setOnClickListener(this);
    }

    /**
     * Only the fail branch attaches the click listener to the hint text, and it stays attached
     * after a retry, which is why onClick also checks for the fail state.
     */
    private void refreshSyncStatus(){
        if(sync_status==SYNC_STATUS_IN){
            chatSyncPb.setVisibility(View.VISIBLE);
            chatSyncIv.setImageResource(R.drawable.chat_sync);
            chatSyncStatusTv.setText(getResources().getString(R.string.chat_sync_status_in));
            chatSyncHintTv.setText(getResources().getString(R.string.chat_sync_hint_in));
            chatSyncHintTv.setTextColor(getResources().getColor(R.color.color_999999));
        }else if(sync_status==SYNC_STATUS_SUCCESS){
            chatSyncIv.setImageResource(R.drawable.chat_sync_success);
            chatSyncPb.setVisibility(View.GONE);
            chatSyncStatusTv.setText(getResources().getString(R.string.chat_sync_status_success));
            chatSyncHintTv.setText(getResources().getString(R.string.chat_sync_hint_success));
            chatSyncHintTv.setTextColor(getResources().getColor(R.color.color_999999));
        }else if(sync_status==SYNC_STATUS_FAIL){
            chatSyncIv.setImageResource(R.drawable.chat_sync_fail);
            chatSyncPb.setVisibility(View.GONE);
            chatSyncStatusTv.setText(getResources().getString(R.string.chat_sync_status_fail));
            chatSyncHintTv.setText(getResources().getString(R.string.chat_sync_hint_fail));
            chatSyncHintTv.setTextColor(getResources().getColor(R.color.blue_bg));
            chatSyncHintTv.setOnClickListener(this);
        }
    }

    @Override
    protected String getTAG() {
        return TAG;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.close_tv) {
            back();
        }else if(view.getId()==R.id.chat_sync_hint_tv) {
            if(sync_status==SYNC_STATUS_FAIL){
                startSyncChatList();
            }
        }
    }
    @Override
    protected void back(){
        // Leaving while a sync is running needs the user to confirm in the dialog, whose action
        // finishes the screen; in the success or fail state the screen closes at once.
        if(sync_status==SYNC_STATUS_IN){
            CustomSubmitDialogUitl.showExitSubmitDialog(this, "", getResources().getString(R.string.chat_sync_hint_exit), null, new IAction() {
                @Override
                public void invoke() {
                    finish();
                }
            },true);
        }else{
            finish();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for back skips the default finish, so back() can ask
        // first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each message it dispatches, after normal handling, sets the progress bar on the UI thread to
     * the current value of current_index.
     */
    private Handler syncHandler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogHelper.test("syncHandler-------progress="+current_index);
                    chatSyncPb.setProgress(current_index);
                }
            });
        }
    };

    private void startSyncChatList(){
        // If the login info gave 0 when the screen was created, a retry reads it again.
        if(mUserid==0){
            mUserid=ECloudApp.i().getLoginInfo().getUserid();
        }
        // Resets the shared static paging state and the accumulated result list, so that a retry
        // starts again from the first page with nothing carried over from a failed run.
        SyncConversationUtil.current_page=0;
        SyncConversationUtil.syncConversationResultAllBeans.clear();
        current_index=0;
        sync_status=SYNC_STATUS_IN;
        refreshSyncStatus();
        LogHelper.test("会话列表同步开始--startSyncChatList---mUserid="+mUserid);
        DBLog.writeLoseMesage("会话列表同步开始--startSyncChatList---mUserid="+mUserid);
        chatSyncPb.setProgress(0);
        SyncConversationUtil.synsConversation(mUserid, String.valueOf(0), true, new Callback2<Integer, ArrayList<SyncConversationResultBean>>() {
            @Override
            public void callback(Integer errcode, ArrayList<SyncConversationResultBean> syncConversationResultBeans) {
                // The max is set again on every callback while total_chat is positive, so the bar
                // scales to the total reported by SyncConversationUtil.
                if(SyncConversationUtil.total_chat>0){
                    chatSyncPb.setMax(SyncConversationUtil.total_chat);
                    chatSyncPb.setVisibility(View.VISIBLE);
                }
                if (errcode == 2) {
                    if (ValidUtils.isValid(syncConversationResultBeans) && syncConversationResultBeans.size() > 0) {
                        int size = syncConversationResultBeans.size();
                        for (int index = 0; index < size; index++) {
                            // The counter keeps climbing across batches: two batches of 3 give 1
                            // to 3, then 4 to 6, which fills the bar when total_chat is 6. Each
                            // posted Runnable reads the field when it runs, so it shows the latest
                            // count.
                            current_index=current_index+1;
                            LogHelper.test("startSyncChatList----current_index="+current_index+",index="+index);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LogHelper.test("startSyncChatList----current_index="+current_index+",setProgress=");
                                    chatSyncPb.setProgress(current_index);
                                }
                            });
                            SyncConversationUtil.saveConversationBean(mUserid, syncConversationResultBeans.get(index));
                        }
                    }
                } else if (errcode == 0) {
                    // Clears the shared sync flag and the total before the success state is shown,
                    // so the next sync starts from a zero total.
                    SyncConversationUtil.sync_start=false;
                    SyncConversationUtil.total_chat=0;
                    sync_status=SYNC_STATUS_SUCCESS;
                    refreshSyncStatus();
                    // The last entry of the final list supplies the active time; when valid it is
                    // parsed as an int and saved as the sync time for this user.
                    String time= syncConversationResultBeans.get(syncConversationResultBeans.size() - 1).getActivetime();
                    if ( ValidUtils.isValid( time ) ) {
                        ECloudApp.i().saveSyncCroupInfoTime( mUserid , Integer.valueOf( time ));
                    }
                    LogHelper.test("会话列表同步结束通知发送----刷新会话---CONVERSATION_DATA_NOTIFY--mUserid="+mUserid);
                    DBLog.writeLoseMesage("会话列表同步结束通知发送----刷新会话---CONVERSATION_DATA_NOTIFY--mUserid="+mUserid);
                    if(!ECloudApp.i().isLoginAndWait) {//非重登录，则会话同步成功后进行通知刷新会话
                        Bus.post("conversation_data_notify","");
                    }
                }else{
                    // The failure state turns the hint into a tappable retry through
                    // refreshSyncStatus.
                    sync_status=SYNC_STATUS_FAIL;
                    refreshSyncStatus();
                }
            }
        });
    }
}
