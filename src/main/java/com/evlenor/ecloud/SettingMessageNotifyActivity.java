/*
 * Settings screen for message notifications that reads each toggle's initial state from a private
 * SharedPreferences file named by the packagename string and from app-level state, then writes
 * each toggle back as it is clicked. Row clicks open other activities. The sync toggle is the only
 * setting that goes through MoreController: onClick records the requested value in syncValue and
 * calls setSync, and the controller answers through setMessageSyncMode, which either persists the
 * value or reverts the toggle. The news-notify toggle controls the music and shake toggles,
 * setting and enabling both to match itself. An exit dialog finishes every activity held in
 * ECloudApp.activityList.
 */
package com.evlenor.ecloud;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evlenor.ecloud.controller.MoreController;
import com.evlenor.ecloud.im.activity.BroadcastActivity;
import com.evlenor.ecloud.im.activity.ChatRecordActivity;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.ui.MoreScreen;

public class SettingMessageNotifyActivity extends BaseActivity implements MoreScreen, View.OnClickListener {

    /**
     * Dialog id passed to showDialog by exit_app and matched in onCreateDialog, which builds the
     * exit confirmation only for this id.
     */
    private static final int APP_EXIT = 1;
    private ToggleButton mTbNewsNotify;
    private ToggleButton mTB_Sync_Smg;
    private ToggleButton mTB_Audio_incall;
    private ToggleButton mTB_Phone_Music;
    private ToggleButton mTB_Phone_Shake;
    private ToggleButton mTBshowIco;
    private ToggleButton mTB_Boot;
    private MoreController controller;
    /**
     * Holds the requested sync state, "1" or "0", between the setSync call in onClick and the
     * controller's setMessageSyncMode callback, which reads it to decide what to store or revert.
     */
    private String syncValue;
    private SharedPreferences mPrefs;
    private ImageView ivBroadcast;
    private RelativeLayout broadCastLayout;
    private RelativeLayout aboutLayout;
    private RelativeLayout commonLayout;
    private RelativeLayout chatRecordLayout;
    private ChatDAO chatDAO;
    private TextView tvNewbroadcast;
    private TextView tvUpgrader;
    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_settings_message_notify_activity);
        // Adding the activity to the front of the shared list lets the exit dialog finish it along
        // with the others.
        ECloudApp.activityList.addFirst(this);

        // tvUpgrader is only looked up in initView()
        if (app.isHasUpgrade() && tvUpgrader != null) {
            tvUpgrader.setVisibility(View.VISIBLE);
        }

        chatRecordLayout = (RelativeLayout) findViewById(R.id.setting_chat_record);
        broadCastLayout = (RelativeLayout) findViewById(R.id.broadcastLayout);
        aboutLayout = (RelativeLayout) findViewById(R.id.about_layout);
        commonLayout = (RelativeLayout) findViewById(R.id.common_layout);
        commonLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        chatRecordLayout.setOnClickListener(this);
        broadCastLayout.setOnClickListener(this);
        // initView must run before initListener, because initListener dereferences the toggle
        // fields. It must also run before the newVersion check below, which dereferences
        // tvUpgrader.
        initView();
        initListener();
        SharedPreferences settings = getSharedPreferences(getResources().getString(R.string.packagename),
                Context.MODE_PRIVATE);
        // The "newVersion" flag in the same preferences file decides the upgrade label's
        // visibility, defaulting to hidden when the key is absent.
        if (settings.getBoolean("newVersion", false)) {
            tvUpgrader.setVisibility(View.VISIBLE);
        } else {
            tvUpgrader.setVisibility(View.GONE);
        }
    }

    private void initView() {
        initHeader();
        hiddenFunctionButton();
        setTopTitle(R.string.wanxin_setting_notification_common);
        mTbNewsNotify = (ToggleButton) findViewById(R.id.tb_setting_news_notify);
        mTB_Sync_Smg = (ToggleButton) findViewById(R.id.tb_setting_sync_msg);
        mTB_Phone_Music = (ToggleButton) findViewById(R.id.tb_setting_phone_music);
        mTB_Phone_Shake = (ToggleButton) findViewById(R.id.tb_setting_phone_shake);
        mTB_Audio_incall = (ToggleButton) findViewById(R.id.tb_setting_audio_incall);
        mTBshowIco = (ToggleButton) findViewById(R.id.tb_setting_show_ico);
        mTB_Boot = (ToggleButton) findViewById(R.id.tb_setting_boot);
        tvNewbroadcast = (TextView) findViewById(R.id.tvNewbroadcast);
        ivBroadcast = (ImageView) findViewById(R.id.ivBroadcast);
        tvUpgrader = (TextView) findViewById(R.id.tvUpgrader);
        chatDAO = ChatDAO.getInstance();
        // The activity serves as both the context and the MoreScreen callback target. The
        // controller is released in onDestroy.
        controller = new MoreController(this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        controller.destroy();
    }

    private void initListener() {
        mTbNewsNotify.setOnClickListener(this);
        mTB_Sync_Smg.setOnClickListener(this);
        mTB_Phone_Music.setOnClickListener(this);
        mTB_Phone_Shake.setOnClickListener(this);
        mTB_Audio_incall.setOnClickListener(this);
        mTBshowIco.setOnClickListener(this);
        mTB_Boot.setOnClickListener(this);
        // mPrefs is first assigned here, and every click handler below writes through it, so
        // clicks depend on initListener having run.
        mPrefs = getSharedPreferences(getResources().getString(R.string.packagename), Context.MODE_PRIVATE);
        boolean playbytang = mPrefs.getBoolean("playbytang", true);
        boolean playbyshake = mPrefs.getBoolean("playbyshake", true);
        mTB_Boot.setChecked(mPrefs.getBoolean("boot", true));
        // isHideAll is true when notifications are hidden, so the news toggle is set to its
        // inverse further down.
        boolean isNotify = app.isHideAll();
        boolean audioIncall = mPrefs.getBoolean("audioincall", false);
        boolean showIcon = mPrefs.getBoolean("showIcon", true);
        // The key is the user id followed by "syncvalue", so userid 42 reads "42syncvalue". Only a
        // stored 1 checks the toggle. Any other value, including the default 0, leaves it
        // unchecked.
        int syncValue = mPrefs.getInt(String.valueOf(userid) + "syncvalue", 0);
        if (syncValue == 1) {
            mTB_Sync_Smg.setChecked(true);
        } else {
            mTB_Sync_Smg.setChecked(false);
        }
        mTbNewsNotify.setChecked(!isNotify);
        mTBshowIco.setChecked(showIcon);
        mTB_Phone_Music.setChecked(playbytang);
        mTB_Phone_Shake.setChecked(playbyshake);
        mTB_Audio_incall.setChecked(audioIncall);
        // Sound and vibrate can be changed only while the news-notify toggle is on.
        mTB_Phone_Shake.setEnabled(mTbNewsNotify.isChecked());
        mTB_Phone_Music.setEnabled(mTbNewsNotify.isChecked());
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the app is in its login-wait state the broadcast indicator is not refreshed.
        if (ECloudApp.i().isLoginAndWait) {
            return;
        }
        // Exactly one of the two broadcast views is shown: the new-broadcast label when the count
        // for the logged-in user is above zero, otherwise the plain icon.
        if (chatDAO.getNewBroadcastCount(app.getLoginInfo().getUserid()) > 0) {
            tvNewbroadcast.setVisibility(View.VISIBLE);
            ivBroadcast.setVisibility(View.GONE);
        } else {
            tvNewbroadcast.setVisibility(View.GONE);
            ivBroadcast.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored during login wait, so no preference or controller call happens.
        if (ECloudApp.i().isLoginAndWait) {
            return;
        }
        int key = v.getId();
        if (key == R.id.setting_chat_record) {
            starteCloudActivity(ChatRecordActivity.class);
        } else if (key == R.id.broadcastLayout) {
            starteCloudActivity(BroadcastActivity.class);
        } else if (key == R.id.about_layout) {
            starteCloudActivity(AboutActivity.class);
        } else if (key == R.id.common_layout) {
            starteCloudActivity(CommonActivity.class);
        } else if (key == R.id.tb_setting_news_notify) {
            // A ToggleButton flips its checked state before calling the click listener, so
            // isChecked here is the new state the user chose.
            ToggleButton toggeleButton = (ToggleButton) v;
            if (toggeleButton.isChecked()) {
                app.setHideAll(false);
            } else {
                app.setHideAll(true);
            }
            // setHideAll runs first, so savePrefrence receives the updated hidden flag.
            savePrefrence(app.isHideAll());
            // Music and shake are forced to match the news toggle and then persisted through
            // settingSound and settingVibrate. Switching notifications back on therefore turns
            // both sound and vibrate on again.
            mTB_Phone_Music.setChecked(toggeleButton.isChecked());
            mTB_Phone_Music.setEnabled(toggeleButton.isChecked());
            mTB_Phone_Shake.setChecked(toggeleButton.isChecked());
            mTB_Phone_Shake.setEnabled(toggeleButton.isChecked());
            settingSound(mTB_Phone_Music);
            settingVibrate(mTB_Phone_Shake);
            // The broadcast is sent only after the hidden flag and the sound and vibrate
            // preferences have been written.
            Intent intent = new Intent("com.evlenor.ecloud.im.computer.online");
            sendBroadcast(intent);
        } else if (key == R.id.tb_setting_boot) {
            ToggleButton toggeleButton = (ToggleButton) v;
            if (toggeleButton.isChecked()) {
                mPrefs.edit().putBoolean("boot", true).commit();
            } else {
                mPrefs.edit().putBoolean("boot", false).commit();
            }
        } else if (key == R.id.tb_setting_sync_msg) {
            // The toggle's state is not saved here. It is stored only when setMessageSyncMode
            // reports success.
            syncValue = ((ToggleButton) v).isChecked() ? "1" : "0";
            controller.setSync(syncValue);
        } else if (key == R.id.tb_setting_phone_music) {
            settingSound((ToggleButton) v);
        } else if (key == R.id.tb_setting_phone_shake) {
            settingVibrate((ToggleButton) v);
        } else if (key == R.id.tb_setting_audio_incall) {
            ToggleButton toggleButton = (ToggleButton) v;
            if (toggleButton.isChecked()) {
                mPrefs.edit().putBoolean("audioincall", true).commit();
            } else {
                mPrefs.edit().putBoolean("audioincall", false).commit();
            }
        } else if (key == R.id.tb_setting_show_ico) {
            ToggleButton toggleButton = (ToggleButton) v;
            if (toggleButton.isChecked()) {
                mPrefs.edit().putBoolean("showIcon", true).commit();
            } else {
                mPrefs.edit().putBoolean("showIcon", false).commit();
            }
        }
    }

    @Override
    protected String getTAG() {
        // No tag is supplied for this screen.
        return null;
    }

    /**
     * Stores the toggle's checked state under "playbyshake", the key initListener reads with a
     * default of true.
     */
    private void settingVibrate(ToggleButton view) {
        if (view.isChecked()) {
            mPrefs.edit().putBoolean("playbyshake", true).commit();
        } else {
            mPrefs.edit().putBoolean("playbyshake", false).commit();
        }
    }

    /**
     * Stores the toggle's checked state under "playbytang", the key initListener reads with a
     * default of true.
     */
    private void settingSound(ToggleButton view) {
        if (view.isChecked()) {
            mPrefs.edit().putBoolean("playbytang", true).commit();
        } else {
            mPrefs.edit().putBoolean("playbytang", false).commit();
        }
    }

    /**
     * isSave is true when notifications are hidden. In that case "666666" is saved for the current
     * userid through ChatDAO; otherwise that entry is removed.
     */
    private void savePrefrence(boolean isSave) {
        if (isSave) {
            ChatDAO.getInstance().savePreferences("666666", userid);
        } else {
            ChatDAO.getInstance().removePreferences("666666", userid);
        }
    }

    @Override
    public Object getUiScreen() {
        return this;
    }

    @Override
    public void setMessageSyncMode(int result) {
        // A result of 0 counts as success: the requested value is written to the per-user sync key
        // and the toggle is kept. Any other result sets the toggle back to the opposite of the
        // request, for example unchecking it after a failed request for "1".
        if (result == 0) {
            if (syncValue.equals("1")) {
                mPrefs.edit().putInt(String.valueOf(userid) + "syncvalue", 1).commit();
                mTB_Sync_Smg.setChecked(true);
            } else if (syncValue.equals("0")) {
                mPrefs.edit().putInt(String.valueOf(userid) + "syncvalue", 0).commit();
                mTB_Sync_Smg.setChecked(false);
            }
        } else {
            if (syncValue.equals("1")) {
                mTB_Sync_Smg.setChecked(false);
            } else if (syncValue.equals("0")) {
                mTB_Sync_Smg.setChecked(true);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        if (id == APP_EXIT) {
            alertDialog.setTitle(getResources().getString(R.string.exit));
            alertDialog.setMessage(getResources().getString(R.string.exit_hint));
            alertDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Clearing "started" in the shared preferences file is done before the
                    // activities are closed.
                    SharedPreferences settings = getSharedPreferences(
                            getResources().getString(R.string.packagename), Context.MODE_PRIVATE);
                    settings.edit().putBoolean("started", false).commit();
                    // Each pass sets the logout flag and finishes one listed activity, including
                    // this one, which onCreate added to the list. The finish call after the loop
                    // closes this screen as well.
                    for (int i = 0; i < ECloudApp.activityList.size(); i++) {
                        ECloudApp.i().setLogout(true);
                        ECloudApp.activityList.get(i).finish();
                    }
                    finish();
                }
            });
            alertDialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }
        return alertDialog.create();
    }

    /**
     * Makes the upgrade label visible. tvUpgrader is assigned in initView, so this needs onCreate
     * to have run.
     */
    public void showUpgrade() {
        tvUpgrader.setVisibility(View.VISIBLE);
    }

    /**
     * The public single-View signature matches what a layout's android:onClick attribute requires.
     * The method only opens the exit confirmation dialog.
     */
    public void exit_app(View v) {
        showDialog(APP_EXIT);
    }

}
