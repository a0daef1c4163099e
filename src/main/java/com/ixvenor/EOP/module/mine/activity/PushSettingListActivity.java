/*
 * Shows the signed-in user's notification settings, loaded from the server on every resume, and
 * opens PushSettingActivity for a tapped row. iniView binds the adapter to the mos list and adds
 * the row click handler. onResume clears the list and calls getNotifyConfig. When the reply
 * reports success, that method refills the list without the email app-key entry and then writes
 * each remaining entry to shared preferences. The IM entry is stored as a JSON string, and every
 * other entry is stored as a per-user boolean flag.
 */
package com.ixvenor.EOP.module.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

public class PushSettingListActivity extends BaseActivity {

    private TextView common_top_title;

    private ListView lv_module;
    private PushSettingAdapter adapter;
    /**
     * Owned by this activity and changed only in place, so the adapter created in iniView keeps
     * seeing the current rows.
     */
    private List<PushSettingMo> mos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_setting_list);
        iniView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because loading happens here rather than in onCreate, coming back from
        // PushSettingActivity shows values changed there.
        mos.clear();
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
        adapter = new PushSettingAdapter(this, mos);
        lv_module.setAdapter(adapter);

        lv_module.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the tapped row's model under the "PushSettingMo" extra; position indexes
                // the same list the adapter shows.
                startActivity(new Intent(PushSettingListActivity.this, PushSettingActivity.class).putExtra("PushSettingMo", adapter.getItem(position)));
            }
        });
    }

    private void getNotifyConfig() {
        HttpManager.getJsonWithToken(CommConstants.URL_EOP_API + "/p/api/message/notice-config/get?loginName=" + CommConstants.loginConfig.getmUserInfo().getEmpAdname(),
                new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                // Unlike success, failure leaves the list empty, since onResume already cleared
                // it, and tells the user with a short toast.
                Toast.makeText(PushSettingListActivity.this, "获取通知设置失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) throws JSONException {
                JSONObject jsonObject = new JSONObject(response);
                // A missing or false "ok" leaves the list untouched, and preferences are not
                // written.
                if (jsonObject.optBoolean("ok")) {
                    // Cleared again so that overlapping responses from repeated resumes do not
                    // append the same entries twice.
                    mos.clear();
                    List<PushSettingMo> pushSettingMoList = PushSettingMo.arrayPushSettingMoFromData(jsonObject.optString("objValue"));
                    for (PushSettingMo pushSettingMo : pushSettingMoList) {
                        if (!"eoop-email-appkey".equals(pushSettingMo.getAppKey())) {
                            mos.add(pushSettingMo);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    for (PushSettingMo mo : mos) {
                        // The IM entry is saved whole as JSON under its app key, not as a flag.
                        if ("eoop-im-appkey".equals(mo.getAppKey())) {
                            MFSPHelper.setString("eoop-im-appkey", JSON.toJSONString(mo));
                        } else {
                            // The flag key joins the app key and login name, for example app key
                            // "abc" and user "u01" give "abcu01", so flags of different accounts
                            // on one device stay separate.
                            MFSPHelper.setBoolean(mo.getAppKey() + CommConstants.loginConfig.getmUserInfo().getEmpAdname(), mo.isDoNotice());
                        }
                    }
                }
            }
        });
    }
}
