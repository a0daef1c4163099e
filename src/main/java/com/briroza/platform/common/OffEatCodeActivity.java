/*
 * Builds an offline meal QR code once, when the screen is created. A JSON payload is assembled
 * from a fixed user type, the stored user id and the current time in milliseconds. That text is
 * encrypted with DES3Utils and encoded into a 160dp square QR bitmap, which is shown in the middle
 * image view. The top-left back icon only runs the normal back navigation.
 */
package com.briroza.platform.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil;
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.alibaba.fastjson.JSONObject;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.framework.utils.DES3Utils;

import java.util.Calendar;

/**
 * 功 能 :  离线用餐码
 */
public class OffEatCodeActivity extends Activity {
    ImageView qrCodeView;
    Bitmap qrCodeBitmap;
    TextView name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_off_line_eat);
        ImageView back = findViewById(R.id.common_top_left);
        qrCodeView = findViewById(R.id.scan_codemiddle_bg);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        name = findViewById(R.id.common_top_title);
        name.setText(getString(R.string.off_line_eat));
        // Any failure while building, encrypting or encoding the payload is only printed, so the
        // image view is left without a QR code.
        try {
            JSONObject object = new JSONObject();
            object.put("userType","A");
            object.put("userId", MFSPHelper.getString("userId"));
            // The timestamp is taken only once, in onCreate, so the code shown stays the same
            // while this screen remains open.
            object.put("timestamp",Calendar.getInstance().getTimeInMillis());
            String data = object.toJSONString();
            qrCodeBitmap = QRCodeEncoder.syncEncodeQRCode(DES3Utils.encryptDES(data), BGAQRCodeUtil.dp2px(this, 160), Color.parseColor("#000000"));
            qrCodeView.setImageBitmap(qrCodeBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
