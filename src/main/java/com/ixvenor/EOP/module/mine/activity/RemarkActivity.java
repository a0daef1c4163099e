/*
 * Lets the user edit a remark of at most 20 characters and returns it to the caller. The starting
 * text comes from the "remark" intent extra. Save checks the length, hides the keyboard, puts the
 * text back under the same "remark" key, sets the result and finishes.
 */
package com.ixvenor.EOP.module.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.briroza.platform.framework.utils.ToastUtils;
import com.ixvenor.EOP.base.BaseActivity;
import com.sunac.EOP.R;

public class RemarkActivity extends BaseActivity {

    /**
     * Kept from onCreate so the save handler can hide the soft keyboard.
     */
    private InputMethodManager mInputMethodManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remark);

        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        ((TextView) findViewById(R.id.common_top_title)).setText("备注");

        findViewById(R.id.common_top_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        final EditText et_remark = (EditText) findViewById(R.id.et_remark);
        // A missing extra gives null, which a TextView shows as an empty field.
        et_remark.setText(getIntent().getStringExtra("remark"));
        findViewById(R.id.rl_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String remark = et_remark.getText().toString();
                // length() counts UTF-16 units, so 20 Chinese characters pass and 21 are refused;
                // a character outside the BMP, such as many emoji, counts as two.
                if (remark.length() > 20) {
                    ToastUtils.showToast(context, "备注信息最多只能输入20个字");
                    return;
                }
                // The keyboard is hidden before finish so it does not stay open over the screen
                // underneath.
                mInputMethodManager.hideSoftInputFromWindow(et_remark.getWindowToken(), 0);

                Intent intent = new Intent();
                intent.putExtra("remark", remark);
                // Result code 0 has the same value as Activity.RESULT_CANCELED, so the caller has
                // to read the "remark" extra rather than test for RESULT_OK.
                setResult(0, intent);
                finish();
            }
        });
    }
}
