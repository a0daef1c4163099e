/*
 * Shows one service account's details, taken from the launching intent, and lets the user toggle a
 * per-account shield flag and clear that account's chat history. onCreate loads the DAO and the
 * private preferences before initView runs. initView reads the extras, fills the image and texts,
 * draws the flag's current state and registers this activity as the click handler. The flag is
 * stored in preferences under pid plus "isShielded", and onClick reads and flips that same key.
 */
package com.evlenor.ecloud.ec.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.model.ConstantModel;
import com.evlenor.ecloud.store.PlatFormDao;

/**
 * 服务号的详细资料
 *
 */
public class ServiceCodeInfo extends BaseActivity implements View.OnClickListener {

    private PlatFormDao platformDAO;

    private RelativeLayout hideChatView;

    private ImageView hideCheckBoxImage;

    private RelativeLayout viewHistoryChatView;

    private Button clearRecord;

    private int pid;

    private String subject;

    private String desc;

    private ImageView imageView;

    private TextView subjectTextView;

    private TextView descTextView;

    private String imagePath;

    private SharedPreferences mPrefs;

    public final static String TAG = "ServiceCodeInfo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_code_info);
        platformDAO = PlatFormDao.getInstance();
        // The preferences file is named by the packagename string resource, and it must be opened
        // before initView because initView reads it straight away.
        mPrefs = getSharedPreferences(getResources()
                .getString(R.string.packagename), Context.MODE_PRIVATE);
        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        // pid falls back to 0 when the extra is absent, so a missing id still produces shield keys
        // such as "0isShielded".
        pid = intent.getIntExtra("pid", 0);
        subject = intent.getStringExtra("subject");
        desc = intent.getStringExtra("desc");
        imagePath = intent.getStringExtra("imagePath");
        initHeader();
        setTopTitle(subject);
        hiddenFunctionButton();
        imageView = (ImageView) findViewById(R.id.service_code_item_img);
        subjectTextView = (TextView) findViewById(R.id.service_code_item_text);
        descTextView = (TextView) findViewById(R.id.service_code_item_introduce);
        hideChatView = (RelativeLayout) findViewById(R.id.chat_hide_view);
        hideCheckBoxImage = (ImageView) findViewById(R.id.hide_status_view);

        viewHistoryChatView = (RelativeLayout) findViewById(R.id.view_history_message);
        clearRecord = (Button) findViewById(R.id.clear_Button);

        // With no image path, the EC_NHHOT service gets its own icon and every other service gets
        // the default one. Otherwise the path is parsed as a URI and loaded directly.
        if (TextUtils.isEmpty(imagePath)) {
            if( pid == Integer.valueOf( ConstantModel.EC_NHHOT ) ) {
                imageView.setImageResource(R.drawable.csair_hot_icon);
            } else {
                imageView.setImageResource(R.drawable.service_default_ico);
            }
        } else {
            imageView.setImageURI(Uri.parse(imagePath));
        }

        subjectTextView.setText(subject);
        descTextView.setText(desc);

        // Key example: pid 12 gives "12isShielded". A key that was never written reads as false,
        // which shows the unchecked icon.
        boolean isShielded = mPrefs.getBoolean(pid + "isShielded", false);
        if (isShielded) {
            hideCheckBoxImage.setImageResource(R.drawable.checked_icon);
        } else {
            hideCheckBoxImage.setImageResource(R.drawable.un_checked_icon);
        }

        hideChatView.setOnClickListener(this);
        viewHistoryChatView.setOnClickListener(this);
        clearRecord.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_hide_view:
                // The flag is re-read from preferences rather than cached, so each toggle starts
                // from the stored value. commit writes synchronously before the icon is swapped to
                // match the new value.
                boolean isShielded = mPrefs.getBoolean(
                        pid + "isShielded", false
                );
                if (isShielded) {
                    mPrefs.edit()
                            .putBoolean(pid + "isShielded",
                                    false)
                            .commit();
                    hideCheckBoxImage
                            .setImageResource(R.drawable.un_checked_icon);
                } else {
                    mPrefs.edit()
                            .putBoolean(pid + "isShielded",
                                    true)
                            .commit();
                    hideCheckBoxImage
                            .setImageResource(R.drawable.checked_icon);
                }

                break;

            case R.id.clear_Button:
                // userid is not declared in this class, so it is inherited from the base class.
                // Only a result above zero from deleteChatRecord shows the success toast, so a
                // zero result gives no feedback.
                boolean deleted = platformDAO.deleteChatRecord(userid, pid) > 0;
                if (deleted) {
                    Toast.makeText(this, "聊天记录清除成功!", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected String getTAG() {
        return TAG;
    }
}
