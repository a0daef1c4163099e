/*
 * Signs the user in with the saved username prefilled, showing a loading dialog and disabling the
 * button until a "action.login.done" broadcast reports the outcome. A restart after a language
 * change skips straight to MainActivity, and an autoLogin extra with a saved password starts a
 * login at once. Tapping the enterprise line closes this screen and opens the enterprise code
 * input.
 */
package com.ixvenor.EOP.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.common.task.LoginTask;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.framework.utils.StringUtils;
import com.briroza.platform.framework.utils.ToastUtils;
import com.ixvenor.EOP.module.qrcode.InputCodeActivity;
import com.sunac.EOP.R;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {
    private EditText etUsername;
    private EditText etPassword;
    private Button btnLogin;
    private LoginResultReceiver loginResultReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 切换语言后的重启（IM登录界面转来）：仍在登录状态，同IM登录界面一样不再登录，直接进入主界面
        if (getIntent().getBooleanExtra("isSetLanguage", false)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            // Returning before setContentView leaves every field unset, which is why onDestroy
            // checks loginResultReceiver for null.
            return;
        }
        setContentView(R.layout.activity_login);
        // webLinkUrl is not declared here; it comes from the superclass.
        webLinkUrl = getIntent().getStringExtra("webLinkUrl");
        etUsername = (EditText) findViewById(R.id.et_username);
        etPassword = (EditText) findViewById(R.id.et_password);
        btnLogin = (Button) findViewById(R.id.btn_login);
        TextView tvEnterprise = (TextView) findViewById(R.id.tv_enterprise);
        // The format string receives the saved "ip" value.
        tvEnterprise.setText(getString(R.string.eop_enterprise_server, MFSPHelper.getString("ip")));
        // 更换企业码
        tvEnterprise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, InputCodeActivity.class));
                // Finishing here removes the login screen, so going back from the code input
                // screen does not return to it.
                finish();
            }
        });
        etUsername.setText(MFSPHelper.getString("username"));
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        loginResultReceiver = new LoginResultReceiver();
        // Registered for the whole life of the screen and removed in onDestroy, so a result is
        // received even while the screen is not in front.
        registerReceiver(loginResultReceiver, new IntentFilter("action.login.done"));

        // 自动登录因网络等原因失败时，带着保存的密码重试一次
        if ("1".equals(getIntent().getStringExtra("autoLogin")) && StringUtils.notEmpty(MFSPHelper.getString("password"))) {
            etPassword.setText(MFSPHelper.getString("password"));
            login();
        }
    }

    private void login() {
        // Disabling the button before the request stops a second tap from starting another login;
        // loginFinished enables it again.
        btnLogin.setEnabled(false);
        progressDialog().showLoadingDialog(this, getString(R.string.eop_logining), false);
        // The password is passed untrimmed, unlike the username, so leading or trailing spaces
        // stay part of it.
        loginEOPServer(CommConstants.URL_LOGIN_VERIFY, etUsername.getText().toString().trim(), etPassword.getText().toString());
        // The flag is read right after the call; when it is still false, the dialog is closed and
        // the button re-enabled at once rather than waiting for the broadcast.
        if (!CommConstants.isLogin) {
            // 用户名或密码为空，未发起登录
            loginFinished();
        }
    }

    private com.briroza.platform.framework.utils.DialogUtils progressDialog() {
        return com.briroza.platform.framework.utils.DialogUtils.getInstants();
    }

    private void loginFinished() {
        progressDialog().dismiss();
        btnLogin.setEnabled(true);
    }

    @Override
    protected void getSplashPic() {
    }

    @Override
    protected boolean isShowGuidePage() {
        return false;
    }

    @Override
    public void onDestroy() {
        // Null when onCreate returned early after a language change.
        if (loginResultReceiver != null) {
            unregisterReceiver(loginResultReceiver);
        }
        super.onDestroy();
    }

    /** 登录失败时提示并留在登录界面 */
    private class LoginResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast, success or failure, first ends the waiting state.
            loginFinished();
            int result = intent.getIntExtra("result", 0);
            // On RESULT_OK this receiver does nothing more.
            if (result != LoginTask.RESULT_OK) {
                String message = intent.getStringExtra("message");
                // Falls back to the generic failure text when the broadcast carries no message or
                // an empty one.
                ToastUtils.showToast(LoginActivity.this, StringUtils.notEmpty(message) ? message : getString(R.string.eop_login_failed));
            }
        }
    }
}
