/*
 * Edits the Wi-Fi MAC addresses of one event, which arrives as a serialized BDOActivity. The
 * screen shows one editable row per semicolon-separated address, or three blank rows when there
 * are none. The top bar adds rows, and each row's delete link removes it. Commit checks every
 * non-blank row, joins the rows with ';' and sends them with the event id to the update endpoint.
 * On success it returns the joined string under "macAddress" as the result and closes.
 */
package com.ixvenor.EOP.module.bdoActivity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.common.entities.BaseModel;
import com.briroza.platform.framework.core.okhttp.OkHttpUtils;
import com.briroza.platform.framework.core.okhttp.callback.StringCallback;
import com.briroza.platform.framework.utils.ActivityUtils;
import com.briroza.platform.framework.utils.DialogUtils;
import com.briroza.platform.framework.utils.ToastUtils;
import com.ixvenor.EOP.base.BaseActivity;
import com.ixvenor.EOP.module.bdoActivity.model.BDOActivity;
import com.sunac.EOP.R;

import okhttp3.Call;

import org.json.JSONException;

public class BDOEditWifiMacActivity extends BaseActivity {
    private TextView tvCommitTopRight, tvAddTopRight;
    protected LayoutInflater mInflater;
    private BDOActivity bdoActivity;
    /**
     * Starts as the event's stored list and is overwritten with the joined list just before the
     * request. onResponse then returns this field.
     */
    private String macAddress;
    /**
     * Container whose children are the address rows. update_mac_address reads every child in
     * order.
     */
    private LinearLayout llMac;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bdo_edit_wifi_mac);
        // initView must run before setDate, because setDate inflates rows into llMac. setDate also
        // sets mInflater, which addMacAddress relies on.
        initView();
        setDate();
        setListener();
    }

    private void initView() {
        ((TextView) findViewById(R.id.common_top_title)).setText(R.string.my_activity_detail_edit);
        tvCommitTopRight = (TextView) findViewById(R.id.common_top_img_right);
        tvCommitTopRight.setText(R.string.commit);
        tvAddTopRight = (TextView) findViewById(R.id.common_top_tv_right);
        tvAddTopRight.setVisibility(View.VISIBLE);
        tvAddTopRight.setText(R.string.my_activity_add);
        tvAddTopRight.setTextColor(getResources().getColor(R.color.activities_sign_up_color));
        ImageView back = (ImageView) findViewById(R.id.common_top_img_left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        llMac = (LinearLayout) findViewById(R.id.ll_mac);
    }

    private void setDate() {
        mInflater = LayoutInflater.from(context);
        // This requires the "bdoActivity" extra; without it, getMacAddress throws a
        // NullPointerException.
        bdoActivity = (BDOActivity) getIntent().getSerializableExtra("bdoActivity");
        macAddress = bdoActivity.getMacAddress();
        if (!TextUtils.isEmpty(macAddress)) {
            // String.split drops trailing empty strings, so "A;B;" gives two rows, while "A;;B"
            // gives an empty middle row.
            String[] mac = macAddress.split(";");
            for (String macAddress : mac) {
                // The row is inflated against llMac without attaching, which gives it the
                // container's layout params, and then added explicitly. It is kept final so its
                // delete listener can remove this exact row.
                final View view = mInflater.inflate(R.layout.layout_add_mac_address, llMac, false);
                EditText etActivityMac = (EditText) view.findViewById(R.id.et_activity_mac);
                etActivityMac.setText(macAddress);
                TextView tvMacDel = (TextView) view.findViewById(R.id.tv_mac_del);
                tvMacDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        llMac.removeView(view);
                    }
                });
                llMac.addView(view);
            }
        } else {
            // With no stored addresses, three blank rows are offered as a starting point.
            for (int i = 0; i < 3; i++) {
                addMacAddress();
            }
        }
    }

    private void setListener() {
        tvAddTopRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addMacAddress();
            }
        });
        tvCommitTopRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                update_mac_address();
            }
        });
    }

    /**
     * Appends one empty row whose delete link removes only that row. It uses mInflater, so it must
     * not run before setDate.
     */
    private void addMacAddress() {
        final View view = mInflater.inflate(R.layout.layout_add_mac_address, llMac, false);
        TextView tvMacDel = (TextView) view.findViewById(R.id.tv_mac_del);
        tvMacDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llMac.removeView(view);
            }
        });
        llMac.addView(view);
    }

    public void update_mac_address() {
        final StringBuilder sb = new StringBuilder();
        // Blank rows are skipped. The first non-blank row that fails isValidMacAddress shows an
        // error toast and aborts, so no request is sent.
        for (int i = 0; i < llMac.getChildCount(); i++) {
            View view = llMac.getChildAt(i);
            EditText etActivityMac = (EditText) view.findViewById(R.id.et_activity_mac);
            String mac = etActivityMac.getText().toString();
            if (!TextUtils.isEmpty(mac)) {
                if (!ActivityUtils.isValidMacAddress(mac)) {
                    ToastUtils.showToast(context, getString(R.string.my_activity_error_mac));
                    return;
                }
                // Each accepted address is followed by ';'. For example, rows "A", "" and "B"
                // build "A;B;".
                sb.append(mac);
                sb.append(";");
            }

        }
        // An empty builder means every row was blank, which shows the empty-address toast instead
        // of sending.
        if (!TextUtils.isEmpty(sb)) {
            // Removes the trailing ';', turning "A;B;" into "A;B". The builder is non-empty here,
            // so length - 1 is at least 0.
            macAddress = sb.delete(sb.length() - 1, sb.length()).toString();
            OkHttpUtils.getWithToken()
                    .url(CommConstants.UPDATE_MAC_ADDRESS)
                    .addParams("activityId", bdoActivity.getId())
                    .addParams("macAddress", macAddress)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            e.printStackTrace();
                            DialogUtils.getInstants().dismiss();
                            String error_message = e.getMessage();
                            // The error message is parsed as JSON and its "message" value is
                            // shown. If the message has no such key, nothing is shown; any
                            // exception while parsing or reading falls back to the generic
                            // update-failed toast.
                            try {
                                JSONObject jsonObject = JSON.parseObject(error_message);
                                if (jsonObject.getString("message") != null) {
                                    ToastUtils.showToast(BDOEditWifiMacActivity.this.context, jsonObject.getString("message"));
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                ToastUtils.showToast(BDOEditWifiMacActivity.this.context, getString(R.string.my_activity_update_failed));
                            }
                        }

                        @Override
                        public void onResponse(String response) throws JSONException {
                            DialogUtils.getInstants().dismiss();
                            // A null parse result shows nothing and keeps the screen open. A model
                            // that is not ok shows its value text as the error.
                            BaseModel baseModel = JSONObject.parseObject(response, BaseModel.class);
                            if (baseModel != null) {
                                if (baseModel.getOk()) {
                                    ToastUtils.showToast(BDOEditWifiMacActivity.this.context, getString(R.string.save_succeed));
                                    Intent intent = new Intent();
                                    intent.putExtra("macAddress", macAddress);
                                    // Returns the joined list so the caller can update its copy
                                    // without reloading.
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else {
                                    ToastUtils.showToast(context, baseModel.getValue());
                                }
                            }
                        }
                    });
        }else{
            ToastUtils.showToast(context,getString(R.string.my_activity_empty_mac));
        }
    }
}
