/*
 * Shows the signed-in user's notification settings as a list that is loaded again from the server
 * each time the screen resumes. iniView binds one PushSettingAdapter to the mos list. onResume
 * empties that list and calls getNotifyConfig, whose callback refills the same list and notifies
 * the adapter. The adapter must therefore exist before the first onResume. The email app-key entry
 * is left out of the list, and the IM entry is also written to shared preferences as a JSON
 * string.
 */
package com.ixvenor.EOP.module.mine.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.framework.core.okhttp.callback.StringCallback;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.framework.manager.HttpManager;
import com.ixvenor.EOP.base.BaseActivity;
import com.ixvenor.EOP.module.mine.adapter.PushSettingAdapter;
import com.ixvenor.EOP.module.mine.mo.PushSettingMo;
import com.sunac.EOP.R;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PushSettingList2Activity extends BaseActivity {

    private TextView common_top_title;

    private ListView lv_module;
    private PushSettingAdapter adapter;
    /**
     * The list is only cleared and appended to, never reassigned, so it stays the same object that
     * was handed to the adapter in iniView.
     */
    private List<PushSettingMo> mos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_setting_list2);
        iniView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume empties the list and loads it again, so changes made elsewhere are shown.
        mos.clear();
        // The list is emptied before the request is sent, so the screen shows no rows until a
        // successful response arrives.
        adapter.notifyDataSetChanged();
        getNotifyConfig();
    }

    private void iniView() {
        common_top_title = findViewById(R.id.common_top_title);
        common_top_title.setText("新消息通知");

        findViewById(R.id.common_top_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        lv_module = findViewById(R.id.lv_module);
        // Created in onCreate because onResume, which always runs after onCreate, calls
        // notifyDataSetChanged on this adapter.
        adapter = new PushSettingAdapter(this, mos);
        lv_module.setAdapter(adapter);
    }

    private void getNotifyConfig() {
        // Token-bearing GET keyed by the user's login name; the reply is expected to be JSON with
        // a boolean "ok" and an "objValue" string holding the entries.
        HttpManager.getJsonWithToken(CommConstants.URL_EOP_API + "/p/api/message/notice-config/get?loginName=" + CommConstants.loginConfig.getmUserInfo().getEmpAdname(),
                new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // Failures are only logged, so the list stays as onResume left it, which is empty.
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) throws JSONException {
                JSONObject jsonObject = new JSONObject(response);
                // optBoolean yields false when "ok" is missing or not a boolean, so such replies
                // change nothing; a body that is not JSON makes the constructor throw
                // JSONException instead.
                if (jsonObject.optBoolean("ok")) {
                    // Clearing again here keeps rows from doubling if two resumes each started a
                    // request and both responses add to the list.
                    mos.clear();
                    List<PushSettingMo> pushSettingMoList = PushSettingMo.arrayPushSettingMoFromData(jsonObject.optString("objValue"));
                    for (PushSettingMo pushSettingMo : pushSettingMoList) {
                        // Entries whose app key is "eoop-email-appkey" are skipped; for example,
                        // three entries including one email entry give two rows.
                        if (!"eoop-email-appkey".equals(pushSettingMo.getAppKey())) {
                            mos.add(pushSettingMo);
                        }

                    }
                    adapter.notifyDataSetChanged();
                    for (PushSettingMo mo : mos) {
                        if ("eoop-im-appkey".equals(mo.getAppKey())) {
                            // Stored under the app-key string itself; if several entries share the
                            // IM key, the last one written wins.
                            MFSPHelper.setString("eoop-im-appkey", JSON.toJSONString(mo));
                        }
                    }
                }
            }
        });

    }
}
