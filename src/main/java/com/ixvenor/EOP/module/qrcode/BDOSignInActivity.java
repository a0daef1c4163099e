/*
 * Signs the user in to an activity by reading a QR code from a picked image. The button opens the
 * gallery, onActivityResult decodes the chosen file with ZXing, and onCodeScanned checks that the
 * text equals the id of the activity from the "bdoActivity" extra before posting the sign-in. On
 * success it returns the new canJoin, canUnJoin and canSignIn values to the caller and finishes.
 * On any failure it writes a message into tvResult and stays open, and isLoading keeps a second
 * request from starting while one is in flight.
 */
package com.ixvenor.EOP.module.qrcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.common.entities.BaseModel;
import com.briroza.platform.framework.core.okhttp.OkHttpUtils;
import com.briroza.platform.framework.core.okhttp.callback.StringCallback;
import com.briroza.platform.framework.utils.FileUtils;
import com.briroza.platform.framework.utils.ToastUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.ixvenor.EOP.base.BaseActivity;
import com.ixvenor.EOP.module.bdoActivity.model.BDOActivity;
import com.sunac.EOP.R;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;

/**
 * 二维码签到：识别活动签到二维码的图片，二维码内容为活动 id，与当前活动相符即签到。
 * 签到成功后把新的报名、签到状态带回活动详情。
 */
public class BDOSignInActivity extends BaseActivity {

    /**
     * Request code that matches the gallery result to this screen's pick request.
     */
    private static final int PICK_QR_IMAGE = 1;

    private BDOActivity bdoActivity;
    private TextView tvResult;
    /**
     * Set just before the request and cleared in both callbacks, so each request releases it
     * whether it succeeds or fails.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bdo_sign_in);
        bdoActivity = (BDOActivity) getIntent().getSerializableExtra("bdoActivity");
        ((TextView) findViewById(R.id.common_top_title)).setText(R.string.my_activities_sign_in);
        findViewById(R.id.common_top_left).setOnClickListener(v -> onBackPressed());
        tvResult = (TextView) findViewById(R.id.tv_sign_in_result);
        findViewById(R.id.tv_pick_qr_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the image picker; the QR code has to be read from an existing picture.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_QR_IMAGE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored. A file that cannot be read gives a
        // null bitmap, which becomes a null code that onCodeScanned reports as a wrong QR code.
        if (requestCode == PICK_QR_IMAGE && resultCode == RESULT_OK && data != null) {
            String path = FileUtils.getPath(this, data.getData());
            onCodeScanned(decode(BitmapFactory.decodeFile(path)));
        }
    }

    /**
     * 识别图片里的二维码，识别不出时返回 null
     */
    private String decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One ARGB int per pixel, so a 1000×800 image needs 800,000 ints. getPixels fills them row
        // by row, with the stride equal to the width.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            // HybridBinarizer turns the luminance into black and white before MultiFormatReader
            // tries the supported formats. Any decoding failure, including no code found, becomes
            // null.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 二维码内容须为本活动的 id
     */
    public void onCodeScanned(String code) {
        // The match is an exact string comparison with the activity id. An empty code and a
        // missing activity show the same error.
        if (TextUtils.isEmpty(code) || bdoActivity == null || !code.equals(bdoActivity.getId())) {
            tvResult.setText(R.string.sign_in_qr_code_error);
            return;
        }
        // Repeat scans while a request is pending are dropped silently. The check comes after
        // validation, so a wrong code still shows its error.
        if (isLoading) {
            return;
        }
        isLoading = true;
        // The address and coordinates sent are the activity's own, not the device's location. A
        // null address is sent as an empty string.
        OkHttpUtils.postWithToken()
                .url(CommConstants.URL_ACTIVITY_SIGN_IN_NORMAL)
                .addParams("activityId", bdoActivity.getId())
                .addParams("attendAddressDesc", bdoActivity.getAddressDesc() == null ? "" : bdoActivity.getAddressDesc())
                .addParams("positionX", String.valueOf(bdoActivity.getPositionX()))
                .addParams("positionY", String.valueOf(bdoActivity.getPositionY()))
                .addParams("userId", CommConstants.loginConfig.getmUserInfo().getId())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        isLoading = false;
                        tvResult.setText(R.string.sign_error);
                    }

                    @Override
                    public void onResponse(String json) throws JSONException {
                        isLoading = false;
                        BaseModel baseModel = com.alibaba.fastjson.JSON.parseObject(json, BaseModel.class);
                        // ok true means the sign-in succeeded. The status flags are then read from
                        // objValue.registerUser by parsing the body a second time with org.json.
                        if (baseModel != null && baseModel.getOk()) {
                            Intent result = new Intent();
                            JSONObject objValue = new JSONObject(json).optJSONObject("objValue");
                            JSONObject registerUser = objValue == null ? null : objValue.optJSONObject("registerUser");
                            if (registerUser != null) {
                                result.putExtra("canJoin", registerUser.optString("canJoin"));
                                result.putExtra("canUnJoin", registerUser.optString("canUnJoin"));
                                result.putExtra("canSignIn", registerUser.optString("canSignIn"));
                            }
                            ToastUtils.showToast(BDOSignInActivity.this, getString(R.string.my_activities_sign_in_success));
                            // Without registerUser the result intent is null, so the caller gets
                            // RESULT_OK but no new flags.
                            setResult(RESULT_OK, registerUser == null ? null : result);
                            finish();
                        } else {
                            // Shows the server's message when there is one, otherwise the generic
                            // sign-in error.
                            String value = baseModel == null ? null : baseModel.getValue();
                            tvResult.setText(TextUtils.isEmpty(value) ? getString(R.string.sign_error) : value);
                        }
                    }
                });
    }
}
