/*
 * Changes the user's password by validating the form locally, posting the change, and turning the
 * result into a toast that either closes the screen or leaves it open. Checks run in this order:
 * stored-password match, non-empty, confirmation match, character table, then the pattern and
 * repeat limit. A loading dialog appears first and is dismissed on every exit. On success, the new
 * password replaces the stored one and the auto-login and remember flags are removed. Back sends
 * the app to the home launcher instead of the previous screen.
 */
package com.ixvenor.EOP.module.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.framework.core.okhttp.OkHttpUtils;
import com.briroza.platform.framework.core.okhttp.callback.StringCallback;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.framework.utils.Obj2JsonUtils;
import com.briroza.platform.framework.utils.ToastUtils;
import com.ixvenor.EOP.application.EOPApplication;
import com.ixvenor.EOP.base.BaseActivity;
import com.sinping.iosdialog.dialog.listener.OnBtnClickL;
import com.sinping.iosdialog.dialog.widget.NormalDialog;
import com.sunac.EOP.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class IniModifyPasswordActivity extends BaseActivity {
    TextView btnConfirmModify;
    EditText oldPassword;
    EditText newPassword;
    EditText confirmPassword;


    /**
     * Accepts 6 to 12 characters: a leading letter followed by 5 to 11 letters, digits or listed
     * punctuation. "a12345" matches, "1abcde" fails on its first character, and "abc" is too
     * short.
     */
    Pattern pattern = Pattern.compile("^[a-zA-Z]([a-zA-Z0-9\\.\\@\\!\\#\\$\\%\\^\\&\\*\\(\\)\\-\\_\\=\\+\\[\\{\\]\\}\\;\\:\\'\\\"\\|\\\\\\/\\?\\,\\<\\>\\~\\`\\!]){5,11}$");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ini_modify_password);
        oldPassword = (EditText) findViewById(R.id.old_password);
        newPassword = (EditText) findViewById(R.id.new_password);
        confirmPassword = (EditText) findViewById(R.id.confirm_password);
        btnConfirmModify = (TextView) findViewById(R.id.btn_confirm_modify);
        btnConfirmModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        // The dialog is shown before validation, so each early return below must dismiss it.
        progressDialogUtil.showLoadingDialog(this, getString(R.string.waiting), false);
        String oldPass = oldPassword.getText().toString();
        String newPass = newPassword.getText().toString();
        String comfirmPass = confirmPassword.getText().toString();
        String currentPassword = MFSPHelper.getString("password");
        // The old password is compared with the locally saved value, not checked by the server,
        // and a mismatch stops before any request.
        if (!oldPass.equals(currentPassword)) {
            EOPApplication.showToast(context, getString(R.string.password_error));
            progressDialogUtil.dismiss();
            return;
        }
        if (TextUtils.isEmpty(newPass)) {
            EOPApplication.showToast(context, getString(R.string.password_null));
            progressDialogUtil.dismiss();
            return;
        }
        if (!newPass.equals(comfirmPass)) {
            EOPApplication.showToast(context, getString(R.string.password_different));
            progressDialogUtil.dismiss();
            return;
        }
        Matcher matcher = pattern.matcher(newPass);
        int maxNum = 0;

        // count each character; non-ASCII characters overflow the table and are rejected
        int[] cnt;
        try {
            // The table is indexed directly by char code, so only codes 0 to 126 fit and code 127
            // also throws.
            cnt = new int[127];
        for (int i = 0; i < newPass.length(); i++) {
            char c = newPass.charAt(i);
            cnt[c]++;
            // maxNum holds the highest count of any single character. "aab1a2" has 'a' three
            // times, so maxNum is 3 and it is rejected below, while "aab12c" gives 2 and passes.
            maxNum =cnt[c]>maxNum?cnt[c]:maxNum;
        }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            showError();
            return;
        }

        // The pattern and the repeat limit report through the same dialog, so the user sees one
        // general rule message for either.
        if (!matcher.matches()||maxNum>2) {
            showError();
            return;
        }
        updateUserPassword(oldPass, newPass);


    }


    private void showError() {
        progressDialogUtil.dismiss();
        final NormalDialog dialog = new NormalDialog(this);
        dialog.isTitleShow(false)
                .content(getString(R.string.password_regex)).btnNum(1)
                .btnText(getString(R.string.confirm))
                .show();
        dialog.widthScale(0.7f);
        dialog.setOnBtnClickL(new OnBtnClickL() {
                                  @Override
                                  public void onBtnClick() {
                                      dialog.dismiss();
                                  }
                              }
        );
    }

    /**
     * userId and both passwords are sent twice, as the JSON body and as query parameters, with
     * only the passwords URL-encoded.
     */
    public void updateUserPassword(String oldPassword, final String newPassWord) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("userId", MFSPHelper.getString("userId"));
        paramsMap.put("oldPwd", oldPassword);
        paramsMap.put("newPwd", newPassWord);
        String json = Obj2JsonUtils.map2json(paramsMap);
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        try {
            OkHttpUtils.postStringWithToken()
                    .url(CommConstants.URL_MODIFY_PASSWORD + "?userId=" + MFSPHelper.getString("userId") + "&oldPwd=" + URLEncoder.encode(oldPassword, "utf-8") + "&newPwd=" + URLEncoder.encode(newPassWord, "utf-8"))
                    .content(json)
                    .mediaType(JSON)
                    .build()
                    .connTimeOut(30000)
                    .execute(new StringCallback() {

                        @Override
                        public void onError(Call call, Exception e) {
                            e.printStackTrace();
                            // Failure goes through the handler's case 2, which shows the generic
                            // error toast.
                            handler.sendEmptyMessage(2);
                            progressDialogUtil.dismiss();
                        }

                        @Override
                        public void onResponse(String response) throws JSONException {
                            progressDialogUtil.dismiss();
                            JSONObject object = new JSONObject(response);
                            // getBoolean throws JSONException when "ok" is missing or not a
                            // boolean, unlike the optBoolean used in the other screens.
                            boolean ok = object.getBoolean("ok");
                            if (ok) {
                                // Saved before case 1 runs, so any later save compares the
                                // old-password field against this new value.
                                MFSPHelper.setString("password", newPassWord);
                                handler.sendEmptyMessage(1);
                            }else {
                                progressDialogUtil.dismiss();
                                // The server's "value" text is shown for five seconds as the
                                // reason for the failure.
                                ToastUtils.showDurationToast(IniModifyPasswordActivity.this,object.optString("value"),5000);
                            }

                        }
                    });
        } catch (UnsupportedEncodingException e) {
            progressDialogUtil.dismiss();
            e.printStackTrace();
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread creating the activity. A what of 1
     * means success and 2 means failure.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    progressDialogUtil.dismiss();
                    EOPApplication.showToast(context, getString(R.string.password_modify_success));
                    MFSPHelper.remove("isAutoLogin");
                    MFSPHelper.remove("isRemember");
                    finish();
                    break;
                case 2:
                    progressDialogUtil.dismiss();
                    EOPApplication.showToast(context, getString(R.string.password_modify_error));
                    break;
            }
        }
    };

    public void onViewClicked() {
        save();
    }
    @Override
    public void onBackPressed() {
        // Clears the gesture flag, then launches the home screen, so this activity stays on the
        // stack instead of closing.
        CommConstants.isGestureOK = false;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }
}
