/*
 * Turns an enterprise code typed by the user into the server address the app talks to. checkCode
 * appends the code to the lookup URL. A reply with ok true and a non-empty objValue.ip is stored
 * under "ip", passed to CommConstants.initUrl, and followed by the login screen. The confirm
 * button stays disabled for the whole request.
 */
package com.ixvenor.EOP.module.qrcode;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.framework.core.okhttp.OkHttpUtils;
import com.briroza.platform.framework.core.okhttp.callback.StringCallback;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.framework.utils.StringUtils;
import com.briroza.platform.framework.utils.ToastUtils;
import com.ixvenor.EOP.activity.LoginActivity;
import com.ixvenor.EOP.base.BaseActivity;
import com.sunac.EOP.R;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入企业码：换取企业服务器地址并保存为 ip
 */
public class InputCodeActivity extends BaseActivity {
    private EditText etCode;
    private Button btnConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_code);
        etCode = (EditText) findViewById(R.id.et_code);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are trimmed, so a code made only of spaces counts as empty.
                checkCode(etCode.getText().toString().trim());
            }
        });
    }

    private void checkCode(String code) {
        if (StringUtils.empty(code)) {
            ToastUtils.showToast(this, getString(R.string.eop_input_enterprise_code));
            return;
        }
        // Re-enabled in both callbacks: on error and on every response, including a rejected code.
        btnConfirm.setEnabled(false);
        // Uses a request without a token; the code is appended directly to the lookup URL.
        OkHttpUtils.get().url(CommConstants.URL_ENTERPRISE_CODE + code).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                btnConfirm.setEnabled(true);
                ToastUtils.showToast(InputCodeActivity.this, getString(R.string.eop_network_error));
            }

            @Override
            public void onResponse(String response) throws JSONException {
                btnConfirm.setEnabled(true);
                JSONObject json = new JSONObject(response);
                JSONObject objValue = json.optJSONObject("objValue");
                // Three cases share one error toast: ok not true, a missing objValue, or an empty
                // ip.
                if (!json.optBoolean("ok") || objValue == null || StringUtils.empty(objValue.optString("ip"))) {
                    ToastUtils.showToast(InputCodeActivity.this, getString(R.string.eop_enterprise_code_error));
                    return;
                }
                String ip = objValue.optString("ip");
                // The address is saved first and then passed to CommConstants.initUrl. Both happen
                // before the login screen is started.
                MFSPHelper.setString("ip", ip);
                CommConstants.initUrl(ip);
                startActivity(new Intent(InputCodeActivity.this, LoginActivity.class));
                finish();
            }
        });
    }
}
