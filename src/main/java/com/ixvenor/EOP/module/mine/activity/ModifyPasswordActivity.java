/*
 * Lets the user change their password: it checks a new password against nine rules as it is typed,
 * marking each rule's hint row with a pass or fail icon, and on save checks it again and posts the
 * change to the server. The shared checkValid list carries the results from checkPwValid to both
 * the text watcher and save. Because checkPwValid only ever clears flags, the list must be reset
 * to all true before each full check. A successful reply stores the new password locally, then a
 * Handler message shows success, removes two saved login flags and closes the screen.
 */
package com.ixvenor.EOP.module.mine.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.framework.core.okhttp.OkHttpUtils;
import com.briroza.platform.framework.core.okhttp.callback.StringCallback;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.framework.utils.StringUtils;
import com.briroza.platform.framework.utils.ToastUtils;
import com.ixvenor.EOP.base.BaseActivity;
import com.sinping.iosdialog.dialog.listener.OnBtnClickL;
import com.sinping.iosdialog.dialog.widget.NormalDialog;
import com.sunac.EOP.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */

public class ModifyPasswordActivity extends BaseActivity {
    private TextView title;
    private TextView tv_common_top_right;
    private ImageView common_left;
    private EditText old_password;
    private EditText new_password;
    private EditText confirm_password;
    private InputMethodManager inputmanger;
    /**
     * One flag per hint row, true while that rule passes; index i matches hint i and
     * errorStrList[i]. The nine slots are only added in initView, so every later set() call
     * depends on initView having run.
     */
    private ArrayList<Boolean> checkValid = new ArrayList<>();
    private ArrayList<TextView> hintList = new ArrayList<>();
    /**
     * Nine messages, filled in initView in the same order as the rules checked in checkPwValid.
     */
    private String[] errorStrList = new String[9];

    Pattern pattern = Pattern
            .compile("^[a-zA-Z]([a-zA-Z0-9\\.\\@\\!\\#\\$\\%\\^\\&\\*\\(\\)\\-\\_\\=\\+\\[\\{\\]\\}\\;\\:\\'\\\"\\|\\\\\\/\\?\\,\\<\\>\\~\\`\\!]){5,11}$");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        initView();
    }


    private void initView() {
        title = (TextView) findViewById(R.id.common_top_title);
        tv_common_top_right = (TextView) findViewById(R.id.tv_common_top_right);
        common_left = (ImageView) findViewById(R.id.common_top_left);
        old_password = (EditText) findViewById(R.id.old_password);
        new_password = (EditText) findViewById(R.id.new_password);
        confirm_password = (EditText) findViewById(R.id.confirm_password);
        title.setText(getString(R.string.user_setting_info_password));
        tv_common_top_right.setText(R.string.my_activity_message_save);
        tv_common_top_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading dialog is shown before save runs, so every early return in save and
                // every network outcome has to dismiss it again.
                progressDialogUtil.showLoadingDialog(ModifyPasswordActivity.this,
                        getString(R.string.waiting), false);
                inputmanger.hideSoftInputFromWindow(old_password.getWindowToken(), 0);
                save();
            }
        });
        common_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView tv_hint1 = (TextView) findViewById(R.id.tv_hint_1);
        TextView tv_hint2 = (TextView) findViewById(R.id.tv_hint_2);
        TextView tv_hint3 = (TextView) findViewById(R.id.tv_hint_3);
        TextView tv_hint4 = (TextView) findViewById(R.id.tv_hint_4);
        TextView tv_hint5 = (TextView) findViewById(R.id.tv_hint_5);
        TextView tv_hint6 = (TextView) findViewById(R.id.tv_hint_6);
        TextView tv_hint7 = (TextView) findViewById(R.id.tv_hint_7);
        TextView tv_hint8 = (TextView) findViewById(R.id.tv_hint_8);
        TextView tv_hint9 = (TextView) findViewById(R.id.tv_hint_9);
        hintList.add(tv_hint1);
        hintList.add(tv_hint2);
        hintList.add(tv_hint3);
        hintList.add(tv_hint4);
        hintList.add(tv_hint5);
        hintList.add(tv_hint6);
        hintList.add(tv_hint7);
        hintList.add(tv_hint8);
        hintList.add(tv_hint9);
        // Every rule starts as passing, and the hint icons stay empty until something is typed.
        for (int i = 0; i < hintList.size(); i++) {
            checkValid.add(i, true);
        }

        errorStrList[0] = getString(R.string.password_modify_error1);
        errorStrList[1] = getString(R.string.password_modify_error2);
        errorStrList[2] = getString(R.string.password_modify_error3);
        errorStrList[3] = getString(R.string.password_modify_error4);
        errorStrList[4] = getString(R.string.password_modify_error5);
        errorStrList[5] = getString(R.string.password_modify_error6);
        errorStrList[6] = getString(R.string.password_modify_error7);
        errorStrList[7] = getString(R.string.password_modify_error8);
        errorStrList[8] = getString(R.string.password_modify_error9);

        new_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String newStr = s.toString();
                // An emptied field removes all icons rather than showing nine failures.
                if (StringUtils.empty(newStr)) {
                    for (int i = 0; i < hintList.size(); i++) {
                        hintList.get(i).setCompoundDrawables(null, null, null, null);
                    }
                    return;
                }

                Drawable failIcon = getResources().getDrawable(R.drawable.icon_pw_f);
                failIcon.setBounds(0, 0, failIcon.getMinimumWidth(), failIcon.getMinimumHeight());
                Drawable passIcon = getResources().getDrawable(R.drawable.icon_pw_s);
                passIcon.setBounds(0, 0, failIcon.getMinimumWidth(), failIcon.getMinimumHeight());

                // Reset before each check because checkPwValid only sets flags to false; without
                // this, a rule that failed once would stay failed after the text is corrected.
                for (int i = 0; i < hintList.size(); i++) {
                    checkValid.set(i, true);
                }

                // Rule 7 compares against the password stored locally, not against the text in the
                // old-password field.
                String old = MFSPHelper.getString("password");
                checkPwValid(old, newStr);

                for (int j = 0; j < hintList.size(); j++) {
                    if (checkValid.get(j)) {
                        hintList.get(j).setCompoundDrawables(passIcon, null, null, null);
                    } else {
                        hintList.get(j).setCompoundDrawables(failIcon, null, null, null);
                    }
                }
            }
        });
    }

    private void save() {
        String old = old_password.getText().toString();
        String newStr = new_password.getText().toString();
        String con_password = confirm_password.getText().toString();
        String password = MFSPHelper.getString("password");
        // The typed old password must equal the locally stored one; the server is not contacted
        // until this passes.
        if (!old.equals(password)) {
            showToast(context, getString(R.string.password_error));
            progressDialogUtil.dismiss();
            return;
        }
        if (StringUtils.empty(newStr)) {
            showToast(context, getString(R.string.password_null));
            progressDialogUtil.dismiss();
            return;
        }

        // No reset happens here. The flags already hold the watcher's result for the current text,
        // and this call uses the same stored password, so it can only confirm that result.
        checkPwValid(password, newStr);
        for (int i = 0; i < hintList.size(); i++) {
            if (!checkValid.get(i)) {
                showToast(context, getString(R.string.password_modify_no_pass));
                progressDialogUtil.dismiss();
                return;
            }
        }


        // The confirmation is compared last, so a mismatch is reported only after all nine rules
        // pass.
        if (!newStr.equals(con_password)) {
            showToast(context, getString(R.string.password_different));
            progressDialogUtil.dismiss();

        } else {
            updateUserPassword(old, newStr);
        }
    }

    /**
     * 校验新密码，不满足的规则在 checkValid 中对应位置置为 false
     *
     * @param old
     * @param newStr
     */
    private void checkPwValid(String old, String newStr) {

        /*
        同一字符出现次数不能达到三次
         */
        int[] cnt = new int[Character.MAX_VALUE + 1];
        // Counts each character in a table indexed by its char value, so max ends as the highest
        // count of any single character; for "aXbaca1", 'a' appears three times, max becomes 3 and
        // rule 8 fails.
        int max = 0;
        try{for (int i = 0; i < newStr.length(); i++) {
            char c = newStr.charAt(i);
            if (++cnt[c] > max) {
                max = cnt[c];
            }
        }}catch (IndexOutOfBoundsException e){
            // If the counting loop throws, the password-format dialog is shown, the loading dialog
            // is dismissed and rule 7 is marked failed.
            e.printStackTrace();
            showError();
            progressDialogUtil.dismiss();
            checkValid.set(7, false);
        }

        /*
        首位必须为字母
         */
        if (!Pattern.compile("^[A-Za-z].*").matcher(newStr).matches()) {
            // Rule 0: the first character must be an ASCII letter; an empty string also fails
            // here.
            checkValid.set(0, false);
        }
        /**
         * 不少于8位
         */
        if (TextUtils.isEmpty(newStr) || newStr.length() < 8) {
            // Rule 1: at least 8 characters, so "Abcdef1" (7 characters) fails and "Abcdefg1" (8
            // characters) passes.
            checkValid.set(1, false);
        }

        /**
         * 包含一个小写字母
         */
        if (!Pattern.compile("^(?=.*[a-z]).*$").matcher(newStr).matches()) {
            // Rule 2: the lookahead requires at least one lowercase ASCII letter anywhere in the
            // string.
            checkValid.set(2, false);
        }

        /**
         * 包含一个大写字母
         */
        if (!Pattern.compile("^(?=.*[A-Z]).*$").matcher(newStr).matches()) {
            // Rule 3: the same lookahead form, requiring at least one uppercase ASCII letter.
            checkValid.set(3, false);
        }
        /**
         * 包含一个数字
         */
        if (!isDigit(newStr)) {
            // Rule 4 relies on Character.isDigit, which also accepts non-ASCII digits such as
            // full-width ones.
            checkValid.set(4, false);
        }

        // Rule 5 fails if any of the characters ! ? & < appears, so "Abcdefg1!" fails this rule
        // while passing rules 0 to 4.
        if (Pattern.compile("^(?=.*[!?&<]).*$").matcher(newStr).matches()) {
            checkValid.set(5, false);
        }

        /**
         * 不能包含登录账号
         */
        if (newStr.contains(CommConstants.loginConfig.getmUserInfo().getEmpAdname())) {
            // Rule 6: the login account name must not appear anywhere inside the new password.
            checkValid.set(6, false);
        }
        /*
        不能和上次相同
         */
        if (newStr.equals(old)) {
            // Rule 7 uses exact equality, so a change of letter case alone counts as different.
            checkValid.set(7, false);
        }

        // Rule 8: any character occurring three or more times fails, while exactly twice is
        // allowed.
        if (max >= 3) {
            checkValid.set(8, false);
        }

}

    private void showToast(Context context, String words) {
        Toast toast = Toast.makeText(context, words, Toast.LENGTH_LONG);
        // A long toast placed in the centre of the screen instead of the default bottom position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 判断字符串是否包含数字
     *
     * @param str
     * @return
     */
    private boolean isDigit(String str) {
        boolean isDigit = false;//定义一个boolean值，用来表示是否包含数字
        // Scans the whole string without stopping at the first match; the result is true whenever
        // any digit exists.
        for (int i = 0; i < str.length(); i++) {
            if (Character.isDigit(str.charAt(i))) {
                isDigit = true;
            }
        }
        return isDigit;
    }

    private void showError() {
        final NormalDialog dialog = new NormalDialog(this);
        // A single-button dialog that shows the password-format text; its button only dismisses
        // it.
        dialog.isTitleShow(false).content(getString(R.string.password_regex)).btnNum(1).btnText(getString(R.string.confirm)).show();
        dialog.widthScale(0.7f);
        dialog.setOnBtnClickL(
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                    }
                }
        );
    }

    /**
     * 修改用户密码
     *
     * @param oldPassword
     * @param newPassWord
     */
    public void updateUserPassword(final String oldPassword, final String newPassWord) {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        try {
            // The request body is empty. The user id and both passwords go in the query string,
            // URL-encoded as UTF-8, so a password containing '&' is sent as %26 and cannot split
            // the parameters. The connect timeout is 30000 ms.
            OkHttpUtils.postStringWithToken()
                    .url(CommConstants.URL_MODIFY_PASSWORD + "?userId=" + MFSPHelper.getString("userId") + "&oldPwd=" + URLEncoder.encode(oldPassword, "utf-8") + "&newPwd=" + URLEncoder.encode(newPassWord, "utf-8"))
                    .content("")
                    .mediaType(JSON)
                    .build()
                    .connTimeOut(30000)
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            e.printStackTrace();
                            // Failures go through the handler with what 2, which dismisses the
                            // dialog and shows the generic error toast.
                            handler.sendEmptyMessage(2);
                            progressDialogUtil.dismiss();
                        }

                        @Override
                        public void onResponse(String response) throws JSONException {
                            JSONObject object = new JSONObject(response);
                            boolean ok = object.getBoolean("ok");
                            if (ok) {
                                // The stored password is updated first, so later old-password
                                // checks and rule 7 compare against the new value.
                                MFSPHelper.setString("password", newPassWord);
                                handler.sendEmptyMessage(1);
                            } else {
                                // On refusal, the server's "value" text is shown for 5000 ms and
                                // the screen stays open.
                                ToastUtils.showDurationToast(ModifyPasswordActivity.this,
                                        object.optString("value"), 5000);
                            }
                            progressDialogUtil.dismiss();
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(2);
            progressDialogUtil.dismiss();

        }
    }

    /**
     * A what of 1 means success and 2 means failure; any other code is ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    progressDialogUtil.dismiss();
                    showToast(context, getString(R.string.password_modify_success));
                    MFSPHelper.remove("isAutoLogin");
                    MFSPHelper.remove("isRemember");
                    finish();
                    break;
                case 2:
                    progressDialogUtil.dismiss();
                    showToast(context, getString(R.string.password_modify_error));
                    break;
                default:
                    break;
            }
        }
    };

}
