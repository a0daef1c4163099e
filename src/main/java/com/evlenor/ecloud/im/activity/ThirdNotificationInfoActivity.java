/*
 * Shows the settings screen for one chat, with toggles for pinning to top and for hiding
 * new-message notices. Both toggles go through an IMChatInfoController, which reports back through
 * the ChatInfoScreen methods this class implements. Chat id, type and subject come from the
 * launching intent, or from the saved bundle after recreation, and are saved again under the same
 * keys. Only setTop and setHideStatusView change the screen; the other screen callbacks have empty
 * bodies, and getListData returns a new empty list. The back key routes to back(), which returns
 * the subject to the caller with RESULT_OK.
 */
package com.evlenor.ecloud.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.controller.IMChatInfoController;
import com.evlenor.ecloud.model.ChatMemberModel;
import com.evlenor.ecloud.ui.ChatInfoScreen;

import java.util.ArrayList;
import java.util.List;

public class ThirdNotificationInfoActivity extends BaseActivity implements ChatInfoScreen{
    public static final String TAG = ThirdNotificationInfoActivity.class.getSimpleName();
    private TextView tv_setting;
    private ToggleButton topButton;
    private ToggleButton newNoticeButton;
    /**
     * Holds the last pin state reported through setTop. This value, not the toggle's own checked
     * state, is what a click passes to changeTop.
     */
    private boolean isTop = false;
    private IMChatInfoController controller;
    private String chatid = "";
    private String subject = "";
    private int chattype;

    /**
     * Puts in the three extras that onCreate reads. A missing chattype is read back as 0.
     */
    public static void startActivity(final Activity activity, final String subject, final int chatType,
                                    final String chatId) {
        final Intent intent = new Intent(
                activity,
                ThirdNotificationInfoActivity.class
        );
        intent.putExtra("chatid", chatId);
        intent.putExtra("subject", subject);
        intent.putExtra("chattype", chatType);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_file_help_info_screen);
        // A restored bundle takes precedence over the intent, so the values written in
        // onSaveInstanceState survive recreation.
        if (savedInstanceState != null) {
            this.chatid = savedInstanceState.getString("chatid");
            this.chattype = savedInstanceState.getInt("chattype");
            this.subject = savedInstanceState.getString("subject");
        } else {
            final Intent intent = getIntent();
            chatid = intent.getStringExtra("chatid");
            chattype = intent.getIntExtra("chattype", 0);
            subject = intent.getStringExtra("subject");
        }

        // initView runs before the controller is built, so the toggle buttons used by setTop and
        // setHideStatusView are already bound.
        initView();
        initTitleView();
        controller = new IMChatInfoController(this, this);
        // userid and usercode are not declared here; they are inherited from BaseActivity.
        controller.initialize(userid, usercode, chatid, chattype);
        controller.initTopAndStatus();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("chatid", this.chatid);
        outState.putString("subject", this.subject);
        outState.putInt("chattype", this.chattype);
    }

    @Override
    protected void back() {
        // The returned subject is the one shown on screen. It may be the default string that
        // initTitleView put in place of an empty subject.
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("subject", subject);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void initTitleView(){
        initHeader();
        hiddenFunctionButton();
        // A null or empty subject falls back to the file helper settings string. The same text is
        // then shown both as the header title and in tv_setting.
        if(TextUtils.isEmpty(subject)){
            subject = getResources().getString(R.string.drawer_menu_file_helper_setting);
        }
        setTopTitle(subject);
        tv_setting.setText(subject);
    }

    private void initView(){
        tv_setting = (TextView) findViewById(R.id.tv_setting);
        topButton = (ToggleButton) findViewById(R.id.top_status_view);
        topButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the last state reported by setTop rather than the toggle's new checked
                // state.
                controller.changeTop(isTop);
            }
        });
        newNoticeButton = (ToggleButton) findViewById(R.id.hide_status_view);
        newNoticeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.setHideStatus();
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // controller is still null if onCreate never reached the point where it is created.
        if (null != controller) {
            controller.onDestroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and handled by back(), so the default finish never runs for it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected String getTAG() {
        return TAG;
    }

    @Override
    public void updateGridView() {

    }

    @Override
    public List<ChatMemberModel> getListData() {
        return new ArrayList<>();
    }

    @Override
    public void dismissProgress() {
    }

    @Override
    public void showMoreView() {

    }

    @Override
    public void hideMoreView() {

    }

    @Override
    public void removeMember() {

    }

    @Override
    public void setHideStatusView(int status, boolean temp) {
        // A status of 1 shows the notice toggle unchecked, and any other value shows it checked.
        // The temp flag is ignored.
        if (status == 1) {
            newNoticeButton.setChecked(false);
        } else
            newNoticeButton.setChecked(true);
    }

    @Override
    public void quitGroup() {
    }

    @Override
    public void setAddContact(boolean status, boolean temp) {

    }

    @Override
    public void setTop(boolean status) {
        // Stores the state for the next click and keeps the toggle in step with it.
        isTop = status;
        topButton.setChecked(status);
    }

    @Override
    public void setTitle(String title) {
    }

    @Override
    public void setMemberSize(int size) {

    }

    @Override
    public Object getUiScreen() {
        return this;
    }
}
