/*
 * Looks the person up once in onCreate through UserDao. A null result leaves only the not-found
 * text shown, but all three buttons stay wired. onClick dispatches on the view id to finish, start
 * an IM chat or open the dialer.
 */
package com.briroza.platform.common.module.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.briroza.platform.common.R;
import com.briroza.platform.common.module.user.db.UserDao;
import com.briroza.platform.common.module.user.entities.UserInfo;
import com.evlenor.ecloud.manager.IMManager;

/**
 * 人员详情：姓名、账号、手机、邮箱，可发消息或拨打电话。打开时传入 userId（字符串）。
 */
public class UserDetailActivity extends Activity implements View.OnClickListener {

    private String userId;
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comm_activity_user_detail);
        userId = getIntent().getStringExtra("userId");
        // The lookup runs only once, so later changes to the stored user are not shown until the
        // page is reopened.
        userInfo = UserDao.getInstance(this).getUserInfoById(userId);
        findViewById(R.id.user_detail_back).setOnClickListener(this);
        findViewById(R.id.user_detail_send_msg).setOnClickListener(this);
        findViewById(R.id.user_detail_call).setOnClickListener(this);
        if (userInfo != null) {
            ((TextView) findViewById(R.id.user_detail_name)).setText(userInfo.getEmpCname());
            ((TextView) findViewById(R.id.user_detail_account)).setText(userInfo.getEmpAdname());
            ((TextView) findViewById(R.id.user_detail_phone)).setText(userInfo.getMphone());
            ((TextView) findViewById(R.id.user_detail_mail)).setText(userInfo.getMail());
        } else {
            ((TextView) findViewById(R.id.user_detail_name)).setText(R.string.user_detail_not_found);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.user_detail_back) {
            finish();
        } else if (id == R.id.user_detail_send_msg) {
            // This works even without the local record, but Integer.parseInt requires userId to be
            // a decimal integer string.
            IMManager.getInstance().launchChat(this, Integer.parseInt(userId));
        } else if (id == R.id.user_detail_call) {
            // ACTION_DIAL only fills in the dialer and the user still presses call. Nothing
            // happens when the record or its phone number is missing.
            if (userInfo != null && !TextUtils.isEmpty(userInfo.getMphone())) {
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + userInfo.getMphone())));
            }
        }
    }
}
