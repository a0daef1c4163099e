/*
 * Shows and edits one app's message-notification settings, starting from a PushSettingMo passed in
 * the intent. setCheck copies that object into five checkboxes, then attaches listeners that keep
 * the boxes consistent, push each change to IMManager and call saveConfig. saveConfig posts the
 * current boxes to the server. A successful reply replaces mo with the server's copy, while an
 * error or refusal calls setCheck again to restore the boxes from the last saved mo. Only the app
 * key "eoop-im-appkey" gets the detailed boxes; any other key shows a tip and only the master
 * switch.
 */
package com.ixvenor.EOP.module.mine.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evlenor.ecloud.manager.IMManager;
import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.framework.core.okhttp.callback.StringCallback;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.framework.manager.HttpManager;
import com.ixvenor.EOP.base.BaseActivity;
import com.ixvenor.EOP.module.mine.mo.PushSettingMo;
import com.sunac.EOP.R;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息通知设置
 */

public class PushSettingActivity extends BaseActivity {
    private LinearLayout ll_more_setting;
    private CheckBox cb_notify_master;
    private CheckBox cb_notify_open;
    private CheckBox cb_notify_voice;
    private CheckBox cb_notify_shake;
    private CheckBox cb_notify_not_open;
    /**
     * The settings last accepted by the server, or the ones passed in; setCheck treats it as the
     * source of truth when it rolls back.
     */
    private PushSettingMo mo;
    private TextView tv_tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_setting);
        // Read from the intent extra "PushSettingMo"; setCheck and saveConfig both dereference it,
        // so the starting intent must carry it.
        mo = (PushSettingMo) getIntent().getSerializableExtra("PushSettingMo");
        iniview();
    }

    private void iniview() {
        TextView title = (TextView) findViewById(R.id.common_top_title);
        title.setText("消息通知");
        findViewById(R.id.common_top_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        ll_more_setting = (LinearLayout) findViewById(R.id.ll_more_setting);
        cb_notify_master = (CheckBox) findViewById(R.id.cb_notify_master);
        cb_notify_open = (CheckBox) findViewById(R.id.cb_notify_open);
        cb_notify_voice = (CheckBox) findViewById(R.id.cb_notify_voice);
        cb_notify_shake = (CheckBox) findViewById(R.id.cb_notify_shake);
        cb_notify_not_open = (CheckBox) findViewById(R.id.cb_notify_not_open);

        setCheck();

    }

    private void setCheck() {
        // Listeners are detached before the boxes are set from mo, so loading or rolling back does
        // not fire saves; they are attached again at the end.
        cb_notify_master.setOnCheckedChangeListener(null);
        cb_notify_open.setOnCheckedChangeListener(null);
        cb_notify_shake.setOnCheckedChangeListener(null);
        cb_notify_voice.setOnCheckedChangeListener(null);
        cb_notify_not_open.setOnCheckedChangeListener(null);
        // The detailed options are shown only for the key "eoop-im-appkey"; other keys show just
        // the master switch with the tip.
        if ("eoop-im-appkey".equals(mo.getAppKey())) {
            tv_tip.setVisibility(View.GONE);
            ll_more_setting.setVisibility(View.VISIBLE);
        } else {
            tv_tip.setVisibility(View.VISIBLE);
            ll_more_setting.setVisibility(View.GONE);
        }
        if (mo.isDoVibration()) {
            cb_notify_shake.setChecked(true);
        } else {
            cb_notify_shake.setChecked(false);
        }
        if (mo.isDoTone()) {
            cb_notify_voice.setChecked(true);
        } else {
            cb_notify_voice.setChecked(false);
        }
        // The master switch is on when either enableAlert or doNotice is on.
        cb_notify_master.setChecked(mo.isEnableAlert() || mo.isDoNotice());
        if (mo.isEnableAlert()) {
            cb_notify_master.setChecked(true);
            cb_notify_open.setChecked(true);
        } else {
            cb_notify_open.setChecked(false);
        }
        if (mo.isDoNotice()) {
            cb_notify_master.setChecked(true);
            cb_notify_not_open.setChecked(true);
        } else {
            cb_notify_not_open.setChecked(false);
        }


        cb_notify_master.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Turning the master off unchecks all four child boxes, and each child's own
                // listener then runs as well, so one tap can post several saves and IMManager
                // updates.
                if (!isChecked) {
                    cb_notify_open.setChecked(isChecked);
                    cb_notify_not_open.setChecked(isChecked);
                    cb_notify_shake.setChecked(isChecked);
                    cb_notify_voice.setChecked(isChecked);
                }
                saveConfig();
                // For keys other than "eoop-im-appkey", the master state is also stored locally
                // under the app key joined with the login name.
                if (!"eoop-im-appkey".equals(mo.getAppKey())) {
                    MFSPHelper.setBoolean(mo.getAppKey() + CommConstants.loginConfig.getmUserInfo().getEmpAdname(), isChecked);
                }
            }
        });
        cb_notify_open.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the "open" box off also clears sound and vibration, while turning it on
                // forces the master on.
                if (!isChecked) {
                    cb_notify_shake.setChecked(isChecked);
                    cb_notify_voice.setChecked(isChecked);
                } else {
                    cb_notify_master.setChecked(isChecked);
                }
                saveConfig();
                IMManager.getInstance().setOnlineStatus(isChecked);
                CommConstants.IS_HOMEUNREAD_CONTAIN_IM = isChecked;
            }
        });
        cb_notify_shake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Vibration or sound can only be on together with the "open" box and the master,
                // so both are switched on.
                if (isChecked) {
                    cb_notify_master.setChecked(isChecked);
                    cb_notify_open.setChecked(isChecked);
                }
                saveConfig();
                IMManager.getInstance().setOnlineViberateStatus(isChecked);
            }
        });
        cb_notify_voice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cb_notify_master.setChecked(isChecked);
                    cb_notify_open.setChecked(isChecked);
                }
                saveConfig();
                IMManager.getInstance().setOnlineSoundStatus(isChecked);
            }
        });

        cb_notify_not_open.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the "not open" box on only forces the master on and leaves the "open"
                // box unchanged.
                if (isChecked) {
                    cb_notify_master.setChecked(isChecked);
                }
                saveConfig();
                IMManager.getInstance().setOfflineStatus(isChecked);
            }
        });
    }

    private void saveConfig() {
        JSONObject param = new JSONObject();
        try {
            param.put("appId", mo.getAppId());
            param.put("loginName", CommConstants.loginConfig.getmUserInfo().getEmpAdname());
            // For "eoop-im-appkey" each field comes from its own box; for every other key, all
            // four fields copy the master switch.
            param.put("enableAlert", "eoop-im-appkey".equals(mo.getAppKey()) ? cb_notify_open.isChecked() : cb_notify_master.isChecked());
            param.put("doNotice", "eoop-im-appkey".equals(mo.getAppKey()) ? cb_notify_not_open.isChecked() : cb_notify_master.isChecked());
            param.put("doTone", "eoop-im-appkey".equals(mo.getAppKey()) ? cb_notify_voice.isChecked() : cb_notify_master.isChecked());
            param.put("doVibration", "eoop-im-appkey".equals(mo.getAppKey()) ? cb_notify_shake.isChecked() : cb_notify_master.isChecked());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpManager.postJsonWithToken(CommConstants.URL_EOP_API + "/p/api/message/notice-config/save", param.toString(), new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                // Restores the boxes from mo, which is the last state the server accepted.
                setCheck();
            }

            @Override
            public void onResponse(String response) throws JSONException {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optBoolean("ok")) {
                    // The server's saved object replaces mo, so later rollbacks return to it.
                    mo = PushSettingMo.objectFromData(jsonObject.optString("objValue"));
                    if ("eoop-im-appkey".equals(mo.getAppKey())) {
                        // For "eoop-im-appkey", the saved settings are also cached locally as JSON
                        // under that same key.
                        MFSPHelper.setString("eoop-im-appkey", JSON.toJSONString(mo));
                    }
                } else {
                    setCheck();
                }
            }
        });
    }
}
