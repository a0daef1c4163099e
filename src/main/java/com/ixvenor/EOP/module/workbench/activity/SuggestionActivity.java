/*
 * Collects feedback text and optional contact details and posts them as JSON, together with the
 * user's login name, to the feedback save endpoint. An optional "title" extra replaces the default
 * screen title. The screen closes only when the server answers ok true. Errors and any other reply
 * show a failure toast and keep the text for another try.
 */
package com.ixvenor.EOP.module.workbench.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.framework.core.okhttp.callback.StringCallback;
import com.briroza.platform.framework.manager.HttpManager;
import com.briroza.platform.framework.utils.ToastUtils;
import com.ixvenor.EOP.base.BaseActivity;
import com.sunac.EOP.R;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;

/**
 * 意见反馈：填写内容后提交到服务端
 */
public class SuggestionActivity extends BaseActivity {

    private EditText etContent;
    private EditText etContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.common_top_title)).setText(TextUtils.isEmpty(title) ? getString(R.string.suggestion) : title);
        findViewById(R.id.common_top_left).setOnClickListener(v -> onBackPressed());
        etContent = (EditText) findViewById(R.id.et_suggestion);
        etContact = (EditText) findViewById(R.id.et_contact);
        findViewById(R.id.tv_submit).setOnClickListener(v -> submit());
    }

    private void submit() {
        String content = etContent.getText().toString().trim();
        // Content is trimmed first, so whitespace-only input is rejected before any request.
        // Contact may stay empty.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(this, getString(R.string.suggestion_empty));
            return;
        }
        JSONObject object = new JSONObject();
        try {
            // The login name comes from the logged-in user's getEmpAdname. A JSONException here is
            // only printed, and the request is still sent afterwards.
            object.put("loginName", CommConstants.loginConfig.getmUserInfo().getEmpAdname());
            object.put("content", content);
            object.put("contact", etContact.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent as a JSON body with the token; the path is appended to the EOP API base URL.
        HttpManager.postJsonWithToken(CommConstants.URL_EOP_API + "/p/api/feedback/save", object.toString(), new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                ToastUtils.showToast(SuggestionActivity.this, getString(R.string.suggestion_failed));
            }

            @Override
            public void onResponse(String response) throws JSONException {
                // Only ok true counts as success. Any other reply shows the same failure message
                // as a network error.
                if (new JSONObject(response).optBoolean("ok")) {
                    ToastUtils.showToast(SuggestionActivity.this, getString(R.string.suggestion_success));
                    finish();
                } else {
                    ToastUtils.showToast(SuggestionActivity.this, getString(R.string.suggestion_failed));
                }
            }
        });
    }
}
