package com.ixvenor.EOP.module.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.evlenor.ecloud.manager.IMManager;
import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.common.entities.LoginInfo;
import com.briroza.platform.common.helper.CommonHelper;
import com.briroza.platform.common.module.user.db.UserDao;
import com.briroza.platform.framework.core.okhttp.OkHttpUtils;
import com.briroza.platform.framework.core.okhttp.callback.FileCallBack;
import com.briroza.platform.framework.core.okhttp.callback.StringCallback;
import com.briroza.platform.framework.helper.MFHelper;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.framework.manager.HttpManager;
import com.briroza.platform.framework.manager.UpgradeManager;
import com.briroza.platform.framework.utils.DialogUtils;
import com.briroza.platform.framework.utils.FileUtils;
import com.briroza.platform.framework.utils.ToastUtils;
import com.briroza.platform.framework.utils.ZipUtils;
import com.ixvenor.EOP.activity.LoginActivity;
import com.ixvenor.EOP.application.EOPApplication;
import com.ixvenor.EOP.base.BaseActivity;
import com.ixvenor.EOP.manager.EOPManager;
import com.ixvenor.EOP.module.gesture.GestureEditActivity;
import com.sunac.EOP.R;

import java.io.File;
import java.util.Set;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity {

    /**
     * Used only to decide whether the IM settings row is shown.
     */
    private UserDao userDao;
    private TextView cacheSize;
    private TextView versionName;
    private String versionname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        userDao = UserDao.getInstance(this);

        ((TextView) findViewById(R.id.common_top_title)).setText("设置");

        findViewById(R.id.common_top_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.ll_modify_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, ModifyPasswordActivity.class));
            }
        });

        findViewById(R.id.ll_clear_cache).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label changes at once, while deleting runs on a worker thread; the UI
                // updates are posted back through runOnUiThread because views may only be touched
                // on the main thread.
                cacheSize.setText(R.string.clearing);
                new Thread(() -> {
                    File file = getExternalCacheDir();
                    File file_data = new File(file, "data");
                    // Only the "data" and "uil-images" subfolders are cleared, the same two that
                    // getCacheSize measures.
                    FileUtils.deleteFolderFile(file_data.getPath(), false);
                    File file_image = new File(file, "uil-images");
                    FileUtils.deleteFolderFile(file_image.getPath(), false);
                    runOnUiThread(() -> {
                        // After clearing, the size is set to a fixed "0.0M" rather than measured
                        // again.
                        cacheSize.setText("0.0M");
                        EOPApplication.showToast(SettingActivity.this, getString(R.string.clear_succeed));
                    });
                }).start();
            }
        });
        // Assigned after the click listener above is registered; this is safe because no click can
        // arrive before onCreate returns.
        cacheSize = (TextView) findViewById(R.id.cache_size);
        cacheSize.setText(getCacheSize());

        findViewById(R.id.ll_version_checking).setOnClickListener(v -> checkAPKVersion());
        PackageManager pm = getPackageManager();
        //获得PackageInfo对象，在为0的时候，获取基本信息
        PackageInfo pi = null;
        try {
            // Flags 0 request only the basic package info, which is enough to read versionName.
            pi = pm.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionname = pi.versionName;
        versionName = (TextView) findViewById(R.id.version_name);
        versionName.setText("v" + versionname);
        //消息通知设置
        findViewById(R.id.ll_push_setting).setOnClickListener(v -> startActivity(new Intent(this, PushSettingListActivity.class)));

        //手势密码
        findViewById(R.id.ll_gesture_setting).setOnClickListener(v -> startActivity(new Intent(this, GestureEditActivity.class)));

        //im设置
        View ll_im_setting = findViewById(R.id.ll_im_setting);
        ll_im_setting.setOnClickListener(v -> startActivity(new Intent(this, ImSettingActivity.class)));
        // Users without chat permission see neither the IM row nor its divider view.
        if (!userDao.isInChatPermission(CommConstants.loginConfig.getmUserInfo().getEmpAdname())) {
            ll_im_setting.setVisibility(View.GONE);
            findViewById(R.id.v_im_setting).setVisibility(View.GONE);
        }
        // 切换用户
        findViewById(R.id.rl_logout).setOnClickListener(v -> {
            // Logout clears the stored gesture code, marks the session as logged out, saves the
            // login config and sets "isLogout" before leaving the screen.
            MFSPHelper.setString("GestureCode", "");
            CommConstants.isLogin = false;
            LoginInfo loginConfig = CommConstants.loginConfig;
            CommonHelper commonHelper = new CommonHelper(this);
            commonHelper.saveLoginConfig(loginConfig);
            MFSPHelper.setBoolean("isLogout", true);
            EOPApplication.exit();
            // Both calls send requests whose callbacks ignore the outcome, so the login screen
            // opens without waiting for them.
            clearDeviceType();
            logoutWithUserId();
            //跳转到登录界面
            Intent intent = new Intent(this, LoginActivity.class);
            // NEW_TASK with CLEAR_TASK starts the login screen in a fresh task, removing the
            // activities left in the old one.
            startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
        });
        tvDevice = (TextView) findViewById(R.id.tv_device);
        tvDevice.setText(MFHelper.getDeviceId(this));
        // getWidth is 0 before layout, so wrapping waits for the first global layout, when the
        // real width is known.
        tvDevice.getViewTreeObserver().addOnGlobalLayoutListener(new OnTvGlobalLayoutListener());
        //通讯录检查更新
        findViewById(R.id.ll_contact_checking).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downEoopDB();
            }
        });
    }

    TextView tvDevice;

    /**
     * 自动分割文本
     *
     * @param tv 显示文本的TextView
     *
     * @return 自动完成换行处理后的文本
     */
    private String autoSplitText(final TextView tv) {
        // The text is re-wrapped by hand: each line that fits the usable width, which excludes
        // padding, is kept as is. Longer lines are broken at the character where the running width
        // would exceed it.
        final String rawText = tv.getText().toString(); //原始文本
        final Paint tvPaint = tv.getPaint(); //paint，包含字体等信息
        final float tvWidth = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight(); //控件可用宽度

        //将原始文本按行拆分
        String[] rawTextLines = rawText.replaceAll("\r", "").split("\n");
        StringBuilder sbNewText = new StringBuilder();
        for (String rawTextLine : rawTextLines) {
            if (tvPaint.measureText(rawTextLine) <= tvWidth) {
                //如果整行宽度在控件可用宽度之内，就不处理了
                sbNewText.append(rawTextLine);
            } else {
                //如果整行宽度超过控件可用宽度，则按字符测量，在超过可用宽度的前一个字符处手动换行
                float lineWidth = 0;
                // For example, with a width of 100 and characters 30 wide each, "ABCD" runs A=30,
                // B=60, C=90, then D=120, which overflows. A newline is added, the width resets,
                // and --cnt makes the loop measure D again at 30, giving "ABC\nD".
                for (int cnt = 0; cnt != rawTextLine.length(); ++cnt) {
                    char ch = rawTextLine.charAt(cnt);
                    lineWidth += tvPaint.measureText(String.valueOf(ch));
                    if (lineWidth <= tvWidth) {
                        sbNewText.append(ch);
                    } else {
                        sbNewText.append("\n");
                        lineWidth = 0;
                        --cnt;
                    }
                }
            }
            // Every source line gets a newline, including the last one, which is handled below.
            sbNewText.append("\n");
        }

        //把结尾的换行去掉
        if (!rawText.endsWith("\n")) {
            // For example, "ab\ncd" becomes "ab\ncd\n" and loses its final newline here. split
            // drops trailing empty strings, so "ab\n" gives "ab\n" and keeps it.
            sbNewText.deleteCharAt(sbNewText.length() - 1);
        }

        return sbNewText.toString();
    }



    private void checkAPKVersion() {
        //获取packagemanager的实例
        PackageManager pm = getPackageManager();
        //获得PackageInfo对象，在为0的时候，获取基本信息
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(getPackageName(), 0);

            String versionname = pi.versionName;

            // Passes the running versionName so UpgradeManager can compare it with what the server
            // offers.
            UpgradeManager.checkAPKVersion(this, versionname, false, new UpgradeManager.Callback() {
                @Override
                public void onError() {

                }

                @Override
                public void onAfter() {

                }

                @Override
                public void onCancel(String versionName) {
                    // Each version the user declines is added to the saved
                    // "version_cancel_upgrade" set, so the set grows over time.
                    Set<String> versions = MFSPHelper.getStringSet("version_cancel_upgrade");
                    versions.add(versionName);
                    MFSPHelper.setStringSet("version_cancel_upgrade", versions);
                }

                @Override
                public void doUpgrade(Context context, String downloadUrl, String isForced, UpgradeManager.Callback callback, String versionName) {
                    // Downloading the new package is handed to EOPManager together with the
                    // callback it should report to.
                    EOPManager.downloadAPP(context, downloadUrl, isForced, callback, versionName);
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void clearDeviceType() {
        // Super-account logins skip this request entirely.
        if(CommConstants.loginConfig.getmUserInfo().isSuperAccountLogin()){
            return;
        }
        // The device record is updated with deviceType "2" and an empty "device" value, together
        // with the phone brand and OS version.
        String deviceType = "2";
        JSONObject object = new JSONObject();
        try {
            object.put("userId", MFSPHelper.getString("userId"));
            object.put("deviceType", deviceType);
            object.put("device", "");
            object.put("mobilemodel", CommConstants.PHONEBRAND);
            object.put("mobileversion", CommConstants.PHONEVERSION);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        OkHttpUtils.postStringWithToken().url(CommConstants.URL_UPDATE_DEVICE)
                .content(object.toString()).mediaType(JSON).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) throws JSONException {
            }
        });
    }

    private void logoutWithUserId() {
        try {
            // Wrapped separately so a failure in the IM logout does not stop the server logout
            // request below.
            IMManager.getInstance().imLogout(MFSPHelper.getString("username"), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // parseNetworkResponse logs the raw response and returns null, so onResponse always
        // receives null.
        OkHttpUtils.getWithToken().url(CommConstants.URL_STUDIO + "logout?userId=" + MFSPHelper.getString("userId")).build().execute(new com.briroza.platform.framework.core.okhttp.callback.Callback() {
            @Override
            public Object parseNetworkResponse(Response response) throws Exception {
                Log.d("logout", "onResponse: " + response);

                return null;
            }

            @Override
            public void onError(Call request, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Object response) throws JSONException {

            }
        });
    }

    private String getCacheSize() {
        File file = getExternalCacheDir();
        File file_data = new File(file, "data");
        File file_image = new File(file, "uil-images");
        // Adds the sizes of the two cache subfolders that the clear handler deletes, then formats
        // the total for display.
        return FileUtils.getFormatSize(FileUtils.getFolderSize(file_data) + FileUtils.getFolderSize(file_image));
    }


    private void downEoopDB() {
        DialogUtils.getInstants().showLoadingDialog(this, "请稍候", false);
        // The loading dialog can be cancelled, but cancelling it does not stop the requests.
        DialogUtils.getInstants().getLoadingDialog().setCancelable(true);
        OkHttpUtils.getWithToken().url(CommConstants.URL_FULL_ORG_LIST)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                DialogUtils.getInstants().dismiss();
                String failReason = context.getString(R.string.downloading_file_fail);
                ToastUtils.showToast(context, failReason);
            }

            @Override
            public void onResponse(String response) throws JSONException {
                JSONObject jsonResult = new JSONObject(response);
                // getLong and getString throw JSONException when a field is missing, so the
                // download starts only when both fields are present.
                long orgTime = jsonResult.getLong("lastSyncTime");
                String downloadUrl = jsonResult.getString("fullOrgFilePath");
                toDownloadEopDB(downloadUrl, orgTime);
            }
        });
    }

    private void toDownloadEopDB(String downloadUrl, long orgTime) {
        // The archive is saved as "eoop.db.zip" in CommConstants.SD_DOWNLOAD and unpacked into
        // that same folder.
        HttpManager.downloadFile(downloadUrl, new FileCallBack(CommConstants.SD_DOWNLOAD, "eoop.db.zip") {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                DialogUtils.getInstants().dismiss();
                String failReason = context.getString(R.string.downloading_file_fail);
                ToastUtils.showToast(context, failReason);
            }

            @Override
            public void inProgress(float progress, long total) {

            }

            @Override
            public void onResponse(File response) throws JSONException {
                try {
                    // Steps run in order: unpack, delete the current database, get the UserDao
                    // instance again, then store the sync time. Any exception skips the remaining
                    // steps, so lastSyncTime is saved only when every step before it succeeds.
                    ZipUtils.upZipFileWithPass(response, CommConstants.SD_DOWNLOAD);
                    UserDao.getInstance(context).deleteDb();
                    UserDao.getInstance(context);
                    MFSPHelper.setLong("lastSyncTime", orgTime);
                    ToastUtils.showToast(context, "更新成功！");
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showToast(context, "更新失败！");
                }
                // The dialog is dismissed on both outcomes, success and failure alike.
                DialogUtils.getInstants().dismiss();
            }

            @Override
            public void onAfter() {

            }
        });
    }

    /**
     * Waits until layout has given tvDevice a width, then replaces the device ID text once with
     * the hand-wrapped version.
     */
    private class OnTvGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            //监听TextView加载完毕
            //获取tv的ViewTreeObserver
            ViewTreeObserver vto = tvDevice.getViewTreeObserver();
            //移除监听，只处理一次
            vto.removeOnGlobalLayoutListener(this);
            // The listener removes itself before the text is set, because setText causes another
            // layout pass that would otherwise call it again; an empty result leaves the text as
            // it is.
            String newText = autoSplitText(tvDevice);
            if (TextUtils.isEmpty(newText)) {
                return;
            }
            tvDevice.setText(newText);
        }

    }
}
