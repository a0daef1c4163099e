/*
 * Lets the user view and change who may start chats with them, stored on the server as a position
 * in a radio group. On open, a GET keyed by the login name fetches the current value and checks
 * the matching radio button. The title bar's save action posts the checked button's position back
 * and closes the screen only when the server reports "ok". Both requests share the radio group
 * field.
 */
package com.ixvenor.EOP.module.mine.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.framework.core.okhttp.callback.StringCallback;
import com.briroza.platform.framework.manager.HttpManager;
import com.briroza.platform.framework.utils.ToastUtils;
import com.sunac.EOP.R;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ImSettingActivity extends Activity {


    /**
     * The child order defines what each type value means, because the server's type is the child
     * position, so reordering the layout changes what is saved and shown.
     */
    private RadioGroup rg_im_setting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_setting);
        iniView();
    }

    private void iniView() {
        TextView titleTextView = (TextView) findViewById(R.id.common_top_title);
        titleTextView.setText("聊天申请");
        findViewById(R.id.common_top_left).setOnClickListener(v -> onBackPressed());
        TextView tv_common_top_right = (TextView) findViewById(R.id.tv_common_top_right);
        tv_common_top_right.setText("保存");
        tv_common_top_right.setOnClickListener(view -> {
            // Disabled while the request is in flight so repeated taps do not send duplicate
            // posts. Both failure paths re-enable it, and success closes the screen.
            tv_common_top_right.setClickable(false);
            JSONObject param = new JSONObject();
            try {
                param.put("loginName", CommConstants.loginConfig.getmUserInfo().getEmpAdname());
                // the checked child's index is sent as the permission type
                for (int i = 0; i < rg_im_setting.getChildCount(); i++) {
                    // If nothing is checked, getCheckedRadioButtonId returns -1, no child matches,
                    // and no "type" key is sent. With the third button checked, "type" is "2".
                    if (rg_im_setting.getChildAt(i).getId() == rg_im_setting.getCheckedRadioButtonId()) {
                        param.put("type", String.valueOf(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            HttpManager.postJsonWithToken(CommConstants.URL_EOP_API + "/r/chat/changePermission", param.toString(), new StringCallback() {

                @Override
                public void onError(Call call, Exception e) {
                    e.printStackTrace();
                    tv_common_top_right.setClickable(true);
                    ToastUtils.showToast(ImSettingActivity.this, "保存失败");
                }


                @Override
                public void onResponse(String response) throws JSONException {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optBoolean("ok")) {
                        finish();
                    } else {
                        tv_common_top_right.setClickable(true);
                        ToastUtils.showToast(ImSettingActivity.this, "保存失败");
                    }
                }
            });
        });

        // Assigned after the save listener is set but before the GET is issued, because the
        // listener reads the field only when clicked.
        rg_im_setting = (RadioGroup) findViewById(R.id.rg_im_setting);
        HttpManager.getJsonWithToken(CommConstants.URL_EOP_API + "/r/chat/getPermission?loginName=" + CommConstants.loginConfig.getmUserInfo().getEmpAdname(), new StringCallback() {


            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                rg_im_setting.check(rg_im_setting.getChildAt(0).getId());
            }

            @Override
            public void onResponse(String response) throws JSONException {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optBoolean("ok")) {
                    try {
                        JSONObject objValue = jsonObject.optJSONObject("objValue");
                        // A "type" of "1" checks the second child. A missing objValue, a
                        // non-numeric type or an index past the last child throws, and the catch
                        // selects the first option instead. When "ok" is false, nothing is
                        // checked.
                        rg_im_setting.check(rg_im_setting.getChildAt(Integer.valueOf(objValue.optString("type"))).getId());
                    } catch (Exception e) {
                        e.printStackTrace();
                        rg_im_setting.check(rg_im_setting.getChildAt(0).getId());
                    }
                }
            }
        });
    }
}
