/*
 * Shows one activity's details and lets the current user join it, leave it or sign in to it. When
 * the user created the activity, the screen also lets them cancel or delete it, or edit its Wi-Fi
 * MAC setting. The screen starts from a BDOActivity passed in the intent, then getSignStatus
 * fetches the server copy. That copy replaces bdoActivity, feeds setDate for the fields, and feeds
 * setButton for the bottom buttons through the shared canJoin, canUnJoin and canSignIn strings.
 * Sign-in takes one of three paths: a Wi-Fi MAC match, a location fix sent to the server, or a QR
 * screen whose result returns through onActivityResult. User-started requests are gated by the
 * shared isLoading flag and report back with toasts and setResult(RESULT_OK).
 */
package com.ixvenor.EOP.module.bdoActivity.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.model.LatLng;
import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.common.entities.BaseModel;
import com.briroza.platform.framework.core.okhttp.OkHttpUtils;
import com.briroza.platform.framework.core.okhttp.callback.StringCallback;
import com.briroza.platform.framework.helper.MFImageHelper;
import com.briroza.platform.framework.utils.ActivityUtils;
import com.briroza.platform.framework.utils.DialogUtils;
import com.briroza.platform.framework.utils.LogUtils;
import com.briroza.platform.framework.utils.ToastUtils;
import com.briroza.platform.framework.view.CusDialog;
import com.ixvenor.EOP.base.BaseActivity;
import com.ixvenor.EOP.module.bdoActivity.model.BDOActivity;
import com.ixvenor.EOP.module.qrcode.BDOSignInActivity;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sunac.EOP.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on an inherited context field, used below for toasts, the loading dialog and the location
 * client.
 */
public class BDOActivitiesDetailActivity extends BaseActivity {

    /**
     * Tag written with each Wi-Fi sign-in log line through LogUtils.writeLogtoFile.
     */
    private final String TAG = BDOActivitiesDetailActivity.class.getSimpleName();

    /**
     * Request code for the QR sign-in screen; onActivityResult matches it to copy back the
     * returned sign status strings.
     */
    private final int QUICK_MARK_REQUEST_CODE = 5100;
    /**
     * Request code for the MAC edit screen; its result replaces the activity's MAC address held in
     * memory.
     */
    private final int EDIT_MAC_REQUEST_CODE = 5101;

    private TextView tvPeople;
    private ImageView ivPic;
    private TextView tvName;
    private TextView tvAddress;
    private TextView addressDetail;
    private TextView tvCount;
    private TextView tvTime;
    private TextView tvLastTime;
    private TextView tvCreator;
    private TextView tvDp;
    private TextView tvMessage;

    /**
     * Shows either a cancel or a delete action depending on activityOperate; setDate makes it
     * visible only for the creator.
     */
    private TextView tvCommonTopRight;
    /**
     * Opens the MAC edit screen; setDate shows it only to the creator and only when the sign-in
     * type is "M".
     */
    private TextView tvEditTopRight;

    /**
     * Holds the sign-up and sign-in buttons; setButton and the status callbacks hide it when
     * neither button applies.
     */
    private LinearLayout llBottomButton;
    private TextView tvCancelReason;
    private TextView tvCancelReasonTxt;
    /**
     * One button serves both joining and leaving; its current label decides which request
     * signUPOrSignIn sends.
     */
    private TextView tvSignUp;
    private TextView tvSignIn;
    private RelativeLayout rlPeople;

    /**
     * Starts as the intent copy and is replaced by the parsed server object in getSignStatus; its
     * id is read before that replacement, so the intent must carry it.
     */
    private BDOActivity bdoActivity;
    /**
     * Server flags kept as strings, not booleans: "true" and "false" plus states such as "joined",
     * "canceled" and "signed"; setButton reads them in a fixed order.
     */
    private String canJoin;
    private String canUnJoin;
    private String canSignIn;

    /**
     * Set before each user-started request and cleared in both callbacks, so further taps while a
     * request is in flight do nothing; getSignStatus ignores it.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activities_detail);
        // initView must run first, because setListener calls getSignStatus at once and that reads
        // bdoActivity and the views initView looks up.
        initView();
        setListener();
    }

    private void initView() {
        ((TextView) findViewById(R.id.common_top_title)).setText(R.string.my_activities_detail);
        tvCommonTopRight = (TextView) findViewById(R.id.common_top_img_right);
        tvEditTopRight = (TextView) findViewById(R.id.common_top_tv_right);

        ImageView back = (ImageView) findViewById(R.id.common_top_img_left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tvPeople = (TextView) findViewById(R.id.tv_activities_detail_people);
        rlPeople = (RelativeLayout) findViewById(R.id.rl_people);
        ivPic = (ImageView) findViewById(R.id.iv_activities_pic);
        tvName = (TextView) findViewById(R.id.tv_activities_detail_name);
        tvAddress = (TextView) findViewById(R.id.tv_activities_detail_address);
        addressDetail = (TextView) findViewById(R.id.tv_activities_detail_address_detail);
        tvCount = (TextView) findViewById(R.id.tv_activities_detail_count);
        tvTime = (TextView) findViewById(R.id.tv_activities_detail_time);
        tvLastTime = (TextView) findViewById(R.id.tv_activities_detail_last_time);
        tvCreator = (TextView) findViewById(R.id.tv_activities_detail_creator);
        tvDp = (TextView) findViewById(R.id.tv_activities_detail_dp);
        tvMessage = (TextView) findViewById(R.id.tv_activities_detail_message);
        llBottomButton = (LinearLayout) findViewById(R.id.ll_bottom_button);
        tvCancelReason = (TextView) findViewById(R.id.tv_activities_detail_cancel_reason);
        tvCancelReasonTxt = (TextView) findViewById(R.id.tv_cancel_reason_txt);
        tvSignUp = (TextView) findViewById(R.id.tv_sign_up);
        tvSignIn = (TextView) findViewById(R.id.tv_sign_in);

        // The same "bdoActivity" key is used when handing the object on to the edit, sign-up list
        // and QR screens.
        bdoActivity = (BDOActivity) getIntent().getSerializableExtra("bdoActivity");
    }

    private void setListener() {
        // Fetches the latest state immediately; the detail fields and bottom buttons stay unfilled
        // until this response arrives.
        getSignStatus();

        tvSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUPOrSignIn();
            }
        });

        tvSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type "M" signs in by Wi-Fi; any other type goes through the permission check in
                // startScan, which then chooses location or QR by type.
                if ("M".equals(bdoActivity.getSignInType())) {
                    signInWifi();
                } else {
                    startScan();
                }
            }
        });

        tvCommonTopRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CusDialog dialogUtil = new CusDialog(BDOActivitiesDetailActivity.this);
                // "1" offers cancellation with a typed reason, "0" offers deletion after a confirm
                // dialog; any other value opens no dialog.
                if ("1".equals(bdoActivity.getActivityOperate())) {
                    dialogUtil.initActivityCancelDialog();
                    dialogUtil.setActivityCancelListener(new CusDialog.ActivityCancelListener() {
                        @Override
                        public void onReason(String reason) {
                            cancelActivity(reason);
                        }
                    });
                } else if ("0".equals(bdoActivity.getActivityOperate())) {
                    dialogUtil.showCustomDialog();
                    dialogUtil.setWebDialog(getString(R.string.my_activity_del_tip));
                    dialogUtil.setConfirmClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is closed right after the request starts, because a
                            // successful delete finishes this screen from the callback.
                            delActivity();
                            dialogUtil.dismiss();
                        }
                    });
                    dialogUtil.setCancleClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogUtil.dismiss();
                        }
                    });
                }
            }
        });

        tvEditTopRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BDOActivitiesDetailActivity.this, BDOEditWifiMacActivity.class);
                intent.putExtra("bdoActivity", bdoActivity);
                // The edited MAC comes back in onActivityResult under EDIT_MAC_REQUEST_CODE.
                startActivityForResult(intent, EDIT_MAC_REQUEST_CODE);
            }
        });
    }

    /**
     * Fills the views from bdoActivity; it is called only after getSignStatus has replaced it with
     * server data. The default avatar is used both when no picture path is set and when the
     * download fails.
     */
    private void setDate() {
        if (!TextUtils.isEmpty(bdoActivity.getPicture())) {
            // The picture value is a path appended to CommConstants.URL_DOWN to form the download
            // address.
            MFImageHelper.setImageView(CommConstants.URL_DOWN + bdoActivity.getPicture(), ivPic, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    ivPic.setImageResource(R.drawable.icon_bdo_activity_avatar);
                }
            });
        } else {
            ivPic.setImageResource(R.drawable.icon_bdo_activity_avatar);
        }
        tvName.setText(bdoActivity.getTitle());
        tvAddress.setText(bdoActivity.getAddressDesc());
        addressDetail.setText(bdoActivity.getAddressDetail());
        tvPeople.setText(String.format(getString(R.string.my_people), bdoActivity.getRegisterUserCount()));
        // The registered count is passed as given while the maximum count is turned into a string
        // first; both fill the same my_people format.
        tvCount.setText(String.format(getString(R.string.my_people), String.valueOf(bdoActivity.getMaxUserCount())));

        tvTime.setText(bdoActivity.getActiveDateDesc());
        tvLastTime.setText(String.format(getString(R.string.my_activities_last_time), bdoActivity.getRegisterCutDate()));
        tvMessage.setText(bdoActivity.getContent());
        tvCreator.setText(bdoActivity.getCreatorDesc());
        tvDp.setText(bdoActivity.getPublishOfficeDesc());

        // Status "R" shows the cancel remark and its label; any other status hides both.
        if ("R".equals(bdoActivity.getStatus())) {
            tvCancelReason.setVisibility(View.VISIBLE);
            tvCancelReasonTxt.setVisibility(View.VISIBLE);
            tvCancelReason.setText(bdoActivity.getCancelRemark());
        } else {
            tvCancelReason.setVisibility(View.GONE);
            tvCancelReasonTxt.setVisibility(View.GONE);
        }

        // Creator-only controls depend on the logged-in user's id matching the activity's creator
        // id; non-creators get both top-right views hidden and no people-row click handler from
        // here.
        String userId = CommConstants.loginConfig.getmUserInfo().getId();
        if (userId.equals(bdoActivity.getCreatorUserId())) {
            if ("1".equals(bdoActivity.getActivityOperate())) {
                tvCommonTopRight.setText(R.string.cancel);
                tvCommonTopRight.setVisibility(View.VISIBLE);
            } else if ("0".equals(bdoActivity.getActivityOperate())) {
                tvCommonTopRight.setText(R.string.delete);
                tvCommonTopRight.setVisibility(View.VISIBLE);
            } else {
                tvCommonTopRight.setVisibility(View.GONE);
            }

            tvEditTopRight.setText(R.string.my_activity_detail_edit);
            // The edit action applies only to type "M", the same type that makes the sign-in
            // button use the Wi-Fi check.
            if ("M".equals(bdoActivity.getSignInType())) {
                tvEditTopRight.setVisibility(View.VISIBLE);
            } else {
                tvEditTopRight.setVisibility(View.GONE);
            }

            // Opens the sign-up list for this activity; the handler is reattached on each setDate
            // call for the creator.
            rlPeople.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(BDOActivitiesDetailActivity.this, BDOActivitiesSignUpActivity.class);
                    intent.putExtra("bdoActivity", bdoActivity);
                    startActivity(intent);
                }
            });
        } else {
            tvCommonTopRight.setVisibility(View.GONE);
            tvEditTopRight.setVisibility(View.GONE);
        }
    }

    /**
     * Location sign-in only starts the location client here; the request is sent later from
     * MyLocationListener once a fix arrives. isLoading and the loading dialog stay on until that
     * listener or the request callback clears them.
     */
    private void signInNormal() {
        if (!isLoading) {
            isLoading = true;
            DialogUtils.getInstants().showLoadingDialog(context, getString(R.string.loading), true);
            initMapAndLocation();
        }
    }

    /**
     * No isLoading guard is used here; the sign status returns through onActivityResult instead of
     * a network callback.
     */
    private void signInQuickMark() {
        Intent intent = new Intent(this, BDOSignInActivity.class);
        intent.putExtra("bdoActivity", bdoActivity);
        startActivityForResult(intent, QUICK_MARK_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A QR result marks this screen's own result OK before reading extras, so the caller is
        // told even when no data came back.
        if (resultCode == RESULT_OK && requestCode == QUICK_MARK_REQUEST_CODE) {
            setResult(RESULT_OK);
            if (null != data) {
                canJoin = data.getStringExtra("canJoin");
                canUnJoin = data.getStringExtra("canUnJoin");
                canSignIn = data.getStringExtra("canSignIn");
                setButton();
            }
        }
        if (resultCode == RESULT_OK && requestCode == EDIT_MAC_REQUEST_CODE) {
            if (null != data) {
                // Only the in-memory copy changes, so the next signInWifi compares against the new
                // value; a later getSignStatus reply replaces the whole object with the server's.
                bdoActivity.setMacAddress(data.getStringExtra("macAddress"));
            }
        }
    }

    /**
     * Request code shared by the combined location and camera request made in startScan.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS: {
                // Both permissions start at 0, which equals PackageManager.PERMISSION_GRANTED, so
                // one already granted, and therefore absent from this request, counts as granted.
                // Example: only CAMERA was asked and denied; location keeps 0, camera gets the
                // denial result, and the camera toast appears.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(android.Manifest.permission.ACCESS_COARSE_LOCATION, 0);
                perms.put(android.Manifest.permission.CAMERA, 0);
                // Results actually returned overwrite those defaults, matched by index between the
                // two arrays.
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                // Check for ACCESS_COARSE_LOCATION and CAMERA
                if (perms.get(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && perms.get(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    // All Permissions Granted
                    if (bdoActivity.getSignInType().equals("N")) {
                        // Same split as startScan: type "N" uses location, any other type opens
                        // the QR screen.
                        signInNormal();
                    } else {
                        signInQuickMark();
                    }
                } else {
                    // Permission Denied
                    if (perms.get(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // A location denial is reported first; the camera message appears only
                        // when location was granted and camera was not.
                        Toast.makeText(BDOActivitiesDetailActivity.this, "定位权限未开启,请到“权限管理”打开", Toast.LENGTH_SHORT).show();
                    } else {
                        if (perms.get(android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            Toast.makeText(BDOActivitiesDetailActivity.this, "摄像头权限未开启,请到“权限管理”打开", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Both location and camera are required whichever sign-in path follows. Below API 23
     * addPermission adds nothing, so the list is empty and sign-in proceeds at once. Otherwise
     * only the missing permissions are requested and the flow resumes in
     * onRequestPermissionsResult.
     */
    private void startScan() {
        List<String> permissionsList = new ArrayList<>();
        addPermission(permissionsList, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        addPermission(permissionsList, android.Manifest.permission.CAMERA);
        if (permissionsList.size() > 0 && Build.VERSION.SDK_INT >= 23) {//未开启定位权限
            final String permissions[] = permissionsList.toArray(new String[permissionsList.size()]);
            requestPermissions(permissions, REQUEST_CODE_ASK_PERMISSIONS);
        } else {//已开启定位权限,开始定位
            if (bdoActivity.getSignInType().equals("N")) {
                signInNormal();
            } else {
                signInQuickMark();
            }
        }
    }

    /**
     * Adds the permission to the list only on API 23 or later and only when it is not granted.
     * Returns false just in that case when the system says no rationale should be shown; every
     * other case returns true.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {// 如果应用没有获得对应权限,则添加到列表中,准备批量申请
            permissionsList.add(permission);
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    /**
     * Checks the device's current Wi-Fi MAC against the activity's configured MAC before asking
     * the server to record the sign-in.
     */
    private void signInWifi() {
        if (!isLoading) {
            isLoading = true;
            // Both MACs are normalized the same way, with separators removed and letters
            // lowercased; "AA:BB:CC:DD:EE:FF" and "aa-bb-cc-dd-ee-ff" both become "aabbccddeeff".
            String wifiMac = ActivityUtils.getWifiMac(context).replace(":", "").replace("-", "").toLowerCase();
            LogUtils.writeLogtoFile("d", TAG, "wifiMac =  " + wifiMac);
            String macAddress = bdoActivity.getMacAddress().replace(":", "").replace("-", "").toLowerCase();
            LogUtils.writeLogtoFile("d", TAG, "macAddress =  " + bdoActivity.getMacAddress());
            // A substring test, so the device MAC passes if it appears anywhere in the stored
            // value. A stored "aa:bb:cc:dd:ee:ff,11:22:33:44:55:66" becomes
            // "aabbccddeeff,112233445566" and matches either device. On a mismatch the flag is
            // cleared and no request is sent.
            if (!macAddress.contains(wifiMac)) {
                ToastUtils.showToast(context, getString(R.string.my_activity_error_wifi_mac));
                isLoading = false;
            } else {
                DialogUtils.getInstants().showLoadingDialog(context, getString(R.string.loading), true);
                // Sends the activity id, an empty attendAddressDesc and the logged-in user id as
                // query parameters.
                OkHttpUtils.getWithToken()
                        .url(CommConstants.URL_ACTIVITY_SIGN_IN_WIFI)
                        .addParams("activityId", bdoActivity.getId())
                        .addParams("attendAddressDesc", "")
                        .addParams("userId", CommConstants.loginConfig.getmUserInfo().getId())
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                isLoading = false;
                                e.printStackTrace();
                                DialogUtils.getInstants().dismiss();
                                // The error text is parsed as a JSON body. A "message" field is
                                // shown as is; any other outcome, including a parse failure, shows
                                // the generic sign-in error. The other request callbacks below
                                // follow the same pattern with their own default text.
                                String error_message = e.getMessage();
                                try {
                                    com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(error_message);
                                    if (jsonObject.getString("message") != null) {
                                        ToastUtils.showToast(context, jsonObject.getString("message"));
                                    } else {
                                        ToastUtils.showToast(context, getString(R.string.sign_error));
                                    }
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                    ToastUtils.showToast(context, getString(R.string.sign_error));
                                }
                            }

                            @Override
                            public void onResponse(String json) throws JSONException {
                                // The ok flag is read through fastjson, then the raw JSON is
                                // parsed again with org.json to reach objValue.registerUser.
                                BaseModel baseModel = com.alibaba.fastjson.JSON.parseObject(json, BaseModel.class);
                                if (baseModel.getOk()) {
                                    ToastUtils.showToast(context, getString(R.string.my_activities_sign_in_success));
                                    setResult(RESULT_OK);
                                    JSONObject jsonObject = new JSONObject(json);
                                    JSONObject objValue = jsonObject.optJSONObject("objValue");
                                    if (null != objValue) {
                                        JSONObject registerUser = objValue.optJSONObject("registerUser");
                                        if (null != registerUser) {
                                            canJoin = registerUser.getString("canJoin");
                                            canUnJoin = registerUser.getString("canUnJoin");
                                            canSignIn = registerUser.getString("canSignIn");
                                            // The server's registerUser strings redraw both
                                            // buttons; a reply without registerUser hides the
                                            // whole bottom bar instead.
                                            setButton();
                                        } else {
                                            llBottomButton.setVisibility(View.GONE);
                                        }
                                    }
                                } else {
                                    ToastUtils.showToast(context, getString(R.string.sign_error));
                                }
                                DialogUtils.getInstants().dismiss();
                                isLoading = false;
                            }
                        });
            }
        }
    }

    /**
     * Deletes the activity through the draft-delete endpoint; on success the screen closes with
     * RESULT_OK so the caller can drop the item.
     */
    private void delActivity() {
        if (!isLoading) {
            isLoading = true;
            DialogUtils.getInstants().showLoadingDialog(context, getString(R.string.loading), true);
            OkHttpUtils.postWithToken()
                    .url(CommConstants.URL_ACTIVITY_DELETE_DRAFT)
                    .addParams("activityId", bdoActivity.getId())
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            isLoading = false;
                            e.printStackTrace();
                            DialogUtils.getInstants().dismiss();
                            String error_message = e.getMessage();
                            try {
                                com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(error_message);
                                if (jsonObject.getString("message") != null) {
                                    ToastUtils.showToast(context, jsonObject.getString("message"));
                                } else {
                                    ToastUtils.showToast(context, getString(R.string.my_activity_del_fail));
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                ToastUtils.showToast(context, getString(R.string.my_activity_del_fail));
                            }
                        }

                        @Override
                        public void onResponse(String json) throws JSONException {
                            BaseModel baseModel = com.alibaba.fastjson.JSON.parseObject(json, BaseModel.class);
                            if (baseModel.getOk()) {
                                ToastUtils.showToast(context, getString(R.string.my_activity_del_success));
                                setResult(RESULT_OK);
                                finish();
                            } else if (TextUtils.isEmpty(baseModel.getValue())) {
                                ToastUtils.showToast(context, getString(R.string.my_activity_del_fail));
                            } else {
                                ToastUtils.showToast(context, baseModel.getValue());
                            }
                            DialogUtils.getInstants().dismiss();
                            isLoading = false;
                        }
                    });
        }
    }

    /**
     * Cancels the activity with the user's reason sent as cancelRemark; on success the screen
     * closes with RESULT_OK.
     */
    private void cancelActivity(String reason) {
        if (!isLoading) {
            isLoading = true;
            DialogUtils.getInstants().showLoadingDialog(context, getString(R.string.loading), true);
            OkHttpUtils.postWithToken()
                    .url(CommConstants.URL_ACTIVITY_CANCEL)
                    .addParams("activityId", bdoActivity.getId())
                    .addParams("cancelRemark", reason)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            isLoading = false;
                            e.printStackTrace();
                            DialogUtils.getInstants().dismiss();
                            String error_message = e.getMessage();
                            try {
                                com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(error_message);
                                if (jsonObject.getString("message") != null) {
                                    ToastUtils.showToast(context, jsonObject.getString("message"));
                                } else {
                                    ToastUtils.showToast(context, getString(R.string.my_activity_cancel_fail));
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                ToastUtils.showToast(context, getString(R.string.my_activity_cancel_fail));
                            }
                        }

                        @Override
                        public void onResponse(String json) throws JSONException {
                            BaseModel baseModel = com.alibaba.fastjson.JSON.parseObject(json, BaseModel.class);
                            if (baseModel.getOk()) {
                                ToastUtils.showToast(context, getString(R.string.my_activity_cancel_success));
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                if (TextUtils.isEmpty(baseModel.getValue())) {
                                    ToastUtils.showToast(context, getString(R.string.my_activity_cancel_fail));
                                }else {
                                    ToastUtils.showToast(context, baseModel.getValue());
                                }
                                // A "FAIL_DELETE" value is shown in the toast and also triggers a
                                // status refresh, so the screen picks up the server's current
                                // state.
                                if (!TextUtils.isEmpty(baseModel.getValue()) && "FAIL_DELETE".equals(baseModel.getValue())) {
                                    getSignStatus();
                                }
                            }
                            DialogUtils.getInstants().dismiss();
                            isLoading = false;
                        }
                    });
        }
    }

    /**
     * Loads the activity and the user's registration state. It shows no loading dialog and is not
     * gated by isLoading. Callers are setListener on start, a successful join or leave, and a
     * cancel reply of "FAIL_DELETE".
     */
    private void getSignStatus() {
        OkHttpUtils.getWithToken()
                .url(CommConstants.URL_ACTIVITY_RETRIVE_ACTIVITY)
                .addParams("activityId", bdoActivity.getId())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                        ToastUtils.showToast(context, "获取活动详情失败,请稍后重试");
                    }

                    @Override
                    public void onResponse(String json) throws JSONException {
                        BaseModel baseModel = com.alibaba.fastjson.JSON.parseObject(json, BaseModel.class);
                        // Success requires a non-null model with ok set; otherwise nothing on
                        // screen changes and no toast is shown.
                        if (null != baseModel && baseModel.getOk()) {
                            JSONObject jsonObject = new JSONObject(json);
                            JSONObject objValue = jsonObject.optJSONObject("objValue");
                            if (null != objValue) {
                                JSONObject registerUser = objValue.optJSONObject("registerUser");
                                if (null != registerUser) {
                                    canJoin = registerUser.getString("canJoin");
                                    canUnJoin = registerUser.getString("canUnJoin");
                                    canSignIn = registerUser.getString("canSignIn");
                                    setButton();
                                } else {
                                    llBottomButton.setVisibility(View.GONE);
                                }

                                // getJSONObject, unlike optJSONObject above, throws JSONException
                                // when "activity" is absent; by then the registerUser strings have
                                // already been applied.
                                JSONObject activity = objValue.getJSONObject("activity");
                                // Replaces the current object, so local changes such as an edited
                                // MAC give way to the server's values.
                                bdoActivity = com.alibaba.fastjson.JSON.parseObject(activity.toString(), BDOActivity.class);
                                if (null != bdoActivity) {
                                    setDate();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Sends join or leave according to tvSignUp's current label: the sign-up label means join, any
     * other label means leave. The same label test picks the success and failure messages in both
     * callbacks.
     */
    private void signUPOrSignIn() {
        if (!isLoading) {
            isLoading = true;
            DialogUtils.getInstants().showLoadingDialog(context, getString(R.string.loading), true);
            String url;
            if (tvSignUp.getText().toString().equals(getString(R.string.my_activities_sign_up))) {
                url = CommConstants.URL_ACTIVITY_JOIN;
            } else {
                url = CommConstants.URL_ACTIVITY_UN_JOIN;
            }
            OkHttpUtils.getWithToken()
                    .url(url)
                    .addParams("activityId", bdoActivity.getId())
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            isLoading = false;
                            e.printStackTrace();
                            DialogUtils.getInstants().dismiss();
                            String error_message = e.getMessage();
                            try {
                                com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(error_message);
                                if (jsonObject.getString("message") != null) {
                                    ToastUtils.showToast(context, jsonObject.getString("message"));
                                } else {
                                    if (tvSignUp.getText().toString().equals(getString(R.string.my_activities_sign_up))) {
                                        ToastUtils.showToast(context, getString(R.string.my_activities_sign_up_error));
                                    } else {
                                        ToastUtils.showToast(context, getString(R.string.my_activities_un_sign_up_error));
                                    }
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                if (tvSignUp.getText().toString().equals(getString(R.string.my_activities_sign_up))) {
                                    ToastUtils.showToast(context, getString(R.string.my_activities_sign_up_error));
                                } else {
                                    ToastUtils.showToast(context, getString(R.string.my_activities_un_sign_up_error));
                                }
                            }
                        }

                        @Override
                        public void onResponse(String response) throws JSONException {
                            BaseModel baseModel = JSON.parseObject(response, BaseModel.class);
                            if (baseModel != null) {
                                if (baseModel.getOk()) {
                                    // After a successful join or leave, getSignStatus redraws the
                                    // buttons and details from the server instead of updating them
                                    // locally.
                                    setResult(RESULT_OK);
                                    if (tvSignUp.getText().toString().equals(getString(R.string.my_activities_sign_up))) {
                                        ToastUtils.showToast(context, getString(R.string.my_activities_sign_up_success));
                                    }else {
                                        ToastUtils.showToast(context, getString(R.string.my_activities_un_sign_up_success));
                                    }
                                    getSignStatus();
                                } else {
                                    // A failure reply with a value shows that text; with no value
                                    // the generic join or leave error is chosen by the label.
                                    if (TextUtils.isEmpty(baseModel.getValue())) {
                                        if (tvSignUp.getText().toString().equals(getString(R.string.my_activities_sign_up))) {
                                            ToastUtils.showToast(context, getString(R.string.my_activities_sign_up_error));
                                        } else {
                                            ToastUtils.showToast(context, getString(R.string.my_activities_un_sign_up_error));
                                        }
                                    }else {
                                        ToastUtils.showToast(context, baseModel.getValue());
                                    }
                                }
                            }
                            DialogUtils.getInstants().dismiss();
                            isLoading = false;
                        }
                    });
        }
    }

    /**
     * Maps the three status strings onto the two buttons. canJoin is checked first: "true" shows
     * sign-up enabled, "false" disabled, and "joined" shows the joined label disabled. Only when
     * canJoin is none of these does canUnJoin choose the cancel label ("true" enabled, "false"
     * disabled) or the canceled label. Anything else hides the button.
     */
    private void setButton() {
        if ("true".equals(canJoin)) {
            tvSignUp.setVisibility(View.VISIBLE);
            tvSignUp.setText(R.string.my_activities_sign_up);
            tvSignUp.setEnabled(true);
        } else if ("false".equals(canJoin)) {
            tvSignUp.setVisibility(View.VISIBLE);
            tvSignUp.setText(R.string.my_activities_sign_up);
            tvSignUp.setEnabled(false);
        } else if ("joined".equals(canJoin)) {
            tvSignUp.setVisibility(View.VISIBLE);
            tvSignUp.setText(R.string.my_activities_sign_up_joined);
            tvSignUp.setEnabled(false);
        } else if ("true".equals(canUnJoin)) {
            tvSignUp.setVisibility(View.VISIBLE);
            tvSignUp.setText(R.string.my_activities_sign_up_cancel);
            tvSignUp.setEnabled(true);
        } else if ("false".equals(canUnJoin)) {
            tvSignUp.setVisibility(View.VISIBLE);
            tvSignUp.setText(R.string.my_activities_sign_up_cancel);
            tvSignUp.setEnabled(false);
        } else if ("canceled".equals(canUnJoin)) {
            tvSignUp.setVisibility(View.VISIBLE);
            tvSignUp.setText(R.string.my_activities_sign_up_canceled);
            tvSignUp.setEnabled(false);
        } else {
            tvSignUp.setVisibility(View.GONE);
        }

        // canSignIn "true" shows sign-in enabled and "false" disabled; "signed" shows the signed
        // label disabled and also hides the sign-up button; anything else hides sign-in.
        if ("true".equals(canSignIn)) {
            tvSignIn.setVisibility(View.VISIBLE);
            tvSignIn.setText(R.string.my_activities_sign_in);
            tvSignIn.setEnabled(true);
        } else if ("false".equals(canSignIn)) {
            tvSignIn.setVisibility(View.VISIBLE);
            tvSignIn.setText(R.string.my_activities_sign_in);
            tvSignIn.setEnabled(false);
        } else if ("signed".equals(canSignIn)) {
            tvSignIn.setVisibility(View.VISIBLE);
            tvSignIn.setText(R.string.my_activities_sign_in_signed);
            tvSignIn.setEnabled(false);

            tvSignUp.setVisibility(View.GONE);
        } else {
            tvSignIn.setVisibility(View.GONE);
        }

        // Checked after both buttons are set, so the bar is hidden only when both end up hidden.
        if (tvSignUp.getVisibility() == View.GONE && tvSignIn.getVisibility() == View.GONE) {
            llBottomButton.setVisibility(View.GONE);
        }
    }

    /**
     * Created anew by each initMapAndLocation call; the lifecycle methods stop and restart
     * whichever client is current.
     */
    private LocationClient mLocClient;
    /**
     * A single listener instance, registered with every client that initMapAndLocation creates.
     */
    private MyLocationListener myListener = new MyLocationListener();

    /**
     * 启动定位
     */
    public void initMapAndLocation() {


        // Each location sign-in builds and starts a new client with the options below.
        mLocClient = new LocationClient(this.context);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);//需要返回地址信息
        option.setOpenGps(true);//是打开GPS
        // Fixes arrive in the bd09ll coordinate type set here; the listener passes them through
        // ActivityUtils.bd09togcj02 before sending.
        option.setCoorType("bd09ll");
        // Although the scan repeats every 3000 ms, the listener stops the client after its first
        // result, so each sign-in uses one fix.
        option.setScanSpan(3000);//设置定位模式，小于1秒则一次定位;大于等于1秒则定时定位
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    /**
     * Sends a location sign-in. The parameters come in as longitude then latitude, while positionX
     * carries the latitude and positionY the longitude. attendAddressDesc is the activity's
     * address text, not the located address.
     */
    private void getSignInNormal(double longitude, double latitude) {
        OkHttpUtils.getWithToken()
                .url(CommConstants.URL_ACTIVITY_SIGN_IN_NORMAL)
                .addParams("activityId", bdoActivity.getId())
                .addParams("attendAddressDesc", bdoActivity.getAddressDesc())
                .addParams("positionX", String.valueOf(latitude))
                .addParams("positionY", String.valueOf(longitude))
                .addParams("userId", CommConstants.loginConfig.getmUserInfo().getId())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                        DialogUtils.getInstants().dismiss();
                        isLoading = false;
                        String error_message = e.getMessage();
                        try {
                            com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(error_message);
                            if (jsonObject.getString("message") != null) {
                                ToastUtils.showToast(BDOActivitiesDetailActivity.this.context, jsonObject.getString("message"));
                            } else {
                                ToastUtils.showToast(BDOActivitiesDetailActivity.this.context, getString(R.string.sign_error));
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            ToastUtils.showToast(BDOActivitiesDetailActivity.this.context, getString(R.string.sign_error));
                        }
                    }

                    @Override
                    public void onResponse(String json) throws JSONException {
                        BaseModel baseModel = com.alibaba.fastjson.JSON.parseObject(json, BaseModel.class);
                        // On success the buttons are redrawn from registerUser before the success
                        // toast; on failure the server's value text is preferred over the generic
                        // error.
                        if (baseModel.getOk()) {
                            JSONObject jsonObject = new JSONObject(json);
                            JSONObject objValue = jsonObject.optJSONObject("objValue");
                            if (null != objValue) {
                                JSONObject registerUser = objValue.optJSONObject("registerUser");
                                if (null != registerUser) {
                                    canJoin = registerUser.getString("canJoin");
                                    canUnJoin = registerUser.getString("canUnJoin");
                                    canSignIn = registerUser.getString("canSignIn");
                                    setButton();
                                } else {
                                    llBottomButton.setVisibility(View.GONE);
                                }
                            }
                            ToastUtils.showToast(BDOActivitiesDetailActivity.this.context, getString(R.string.my_activities_sign_in_success));
                        } else {
                            String value = baseModel.getValue();
                            if (!TextUtils.isEmpty(value)) {
                                ToastUtils.showToast(BDOActivitiesDetailActivity.this.context, value);
                            } else {
                                ToastUtils.showToast(BDOActivitiesDetailActivity.this.context, getString(R.string.sign_error));
                            }
                        }
                        // Runs after either branch, ending the loading state that began in
                        // signInNormal.
                        DialogUtils.getInstants().dismiss();
                        isLoading = false;
                    }
                });
    }

    private boolean isLocationed = false;

    /**
     * Set only by onPause when it stops a running client, so onResume restarts the client only in
     * that case.
     */
    private boolean isLocationPaused = false;

    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null location ends the attempt: the client stops, the dialog closes and isLoading
            // clears, so sign-in can be tried again.
            if (location == null) {
                ToastUtils.showToast(getApplicationContext(), getString(R.string.chat_location_fail));
                mLocClient.stop();
                isLocationed = false;
                DialogUtils.getInstants().dismiss();
                isLoading = false;
            } else {
                Log.d("MapViewActivity", "onReceiveLocation: " + location.getLocType());
                // Network and GPS fix types are accepted along with the codes 65 and 66; any other
                // type fails the attempt just like a null location.
                if (location.getLocType() == BDLocation.TypeNetWorkLocation || location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == 65 || location.getLocType() == 66) {
                    LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(ll).zoom(18.0f);
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    Log.v("onReceiveLocation", latitude + ":" + longitude);
                    // Element 0 of the result goes to getSignInNormal's longitude parameter and
                    // element 1 to its latitude.
                    double[] llCircle = ActivityUtils.bd09togcj02(location.getLongitude(), location.getLatitude());
                    isLocationed = true;
                    // Stopped before the request is sent, so the repeating scan delivers no
                    // further fixes and sends no more sign-ins.
                    mLocClient.stop();
                    getSignInNormal(llCircle[0], llCircle[1]);
                    // Builds a log line with the address, type and radius of the fix; it has no
                    // effect on the sign-in.
                    StringBuffer sb = new StringBuffer(256);
                    sb.append("AddrStr: ");
                    sb.append(location.getAddrStr());
                    sb.append(",LocType: ");
                    sb.append(location.getLocType());
                    sb.append(",Radius:");
                    sb.append(location.getRadius());
                    System.out.println(sb.toString());
                } else {
                    ToastUtils.showToast(getApplicationContext(), getString(R.string.chat_location_fail));
                    mLocClient.stop();
                    isLocationed = false;

                    isLoading = false;
                    DialogUtils.getInstants().dismiss();
                }
            }
        }

    }

    /**
     * Restarts the client only when onPause stopped it while a location attempt was still running.
     * Otherwise this does nothing.
     */
    @Override
    public void onResume() {
        super.onResume();
        // mLocClient stays null until the first location sign-in, so nothing happens before one
        // has started.
        if (mLocClient != null && isLocationPaused) {
           isLocationPaused = false;
           mLocClient.start();
        }
    }

    @Override
    public void onDestroy() {
        if (mLocClient != null) {
           // Stops any client still running, so it delivers no more fixes after the activity is
           // destroyed.
           mLocClient.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Only a running client is stopped and flagged, so a client that already finished its fix
        // is not restarted on resume.
        if (mLocClient != null) {
            if (mLocClient.isStarted()) {
                mLocClient.stop();
                isLocationPaused = true;
            }
        }
        super.onPause();
    }
}
