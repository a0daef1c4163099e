/*
 * Backs a file picker screen with two radio tabs, a back button, a send button and a size label,
 * and hands the picked SelectYunpanResultModel entries back to the caller. The current tab id
 * survives recreation through the "currenttab" bundle key and is passed to switchFragment on
 * create. Pressing send with a non-empty list shows a blocking progress dialog and runs an
 * AsyncTask on a new cached thread pool. When the task completes, the list is returned as the
 * "cloudFileInfo" extra with RESULT_OK and the activity finishes. The back button and the hardware
 * back key finish directly without setting a result.
 */
package com.evlenor.ecloud.im.activity.FileSelectFragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evlenor.ecloud.R;
import com.evlenor.ecloud.model.SelectYunpanResultModel;
import com.evlenor.ecloud.utils.FileHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class FileMainFragmentActivity extends FragmentActivity {

    private RadioButton localFile;

    private RadioButton cloudFile;

    private Button btnSend;
    private TextView tvSize;
    private Button back_btn;

    /**
     * Selected entries to send. The send button acts only when this list is non-empty. The list is
     * cast to Serializable for the result intent, so the runtime list must be serializable, which
     * ArrayList is.
     */
    List<SelectYunpanResultModel> list = new ArrayList<>();
    /**
     * Tab id last switched to. It is 0 on first launch and is restored from "currenttab" after
     * recreation.
     */
    private int currentTabid = 0;
    private int size = 0;
    private int fileAmount = 0;
    private long cloudSize = 0;
    private int cloudFIleAmount = 0;

    private boolean isRootPath = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flie_select_fragment_activity);

        initView();
        // Only a recreated activity gets a bundle, so on first launch currentTabid keeps 0.
        if (null != savedInstanceState) {
            this.currentTabid = savedInstanceState.getInt("currenttab");
            savedInstanceState.getBoolean("tab-1", false);
        }
        this.switchFragment(currentTabid);
    }

    private void initView() {
        btnSend = (Button) findViewById(R.id.cloud_file_btn_send);
        tvSize = (TextView) findViewById(R.id.cloud_file_tv_size);
        back_btn = (Button) findViewById(R.id.file_select_btn_back);

        localFile = (RadioButton) findViewById(R.id.file_select_local);
        cloudFile = (RadioButton) findViewById(R.id.file_select_yunpan);

        back_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty selection makes send a no-op: no dialog appears and no result is set.
                if (list.size() > 0) {
                    final ProgressDialog dialog = new ProgressDialog(
                            FileMainFragmentActivity.this);
                    dialog.setMessage("正在初始化要发送的数据，请稍等...");
                    // The dialog cannot be cancelled, so it stays up until onPostExecute dismisses
                    // it.
                    dialog.setCancelable(false);
                    dialog.show();
                    new AsyncTask<Void, Void, Object>() {

                        @Override
                        protected Object doInBackground(Void... params) {
                            for (SelectYunpanResultModel model : list) {
                            }

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Object o) {
                            super.onPostExecute(o);
                            dialog.dismiss();
                            Intent intent = new Intent();
                            intent.putExtra("cloudFileInfo", (Serializable) list);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }.executeOnExecutor(Executors.newCachedThreadPool());
                }

            }
        });

    }

    /**
     * Keeps the two radio buttons opposite for the given view id, then switches content and
     * records the id so onSaveInstanceState stores it. An id that matches neither button leaves
     * both checks unchanged, but it is still passed on and recorded.
     */
    private void switchTab(int tabid) {
        if (tabid == R.id.file_select_local) {

            localFile.setChecked(true);
            cloudFile.setChecked(false);

        } else if (tabid == R.id.file_select_yunpan) {
            localFile.setChecked(false);
            cloudFile.setChecked(true);
        }

        this.switchFragment(tabid);
        this.currentTabid = tabid;

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currenttab", currentTabid);
    }

    private void switchFragment(int tabid) {
        getSupportFragmentManager().beginTransaction();
    }

    private void hideFragments(FragmentTransaction transaction) {

    }

    /**
     * Zeroes the cloud totals and clears the selection, then redraws the bottom bar as zero files,
     * which also greys out the send button.
     */
    private void setCloudFileBottomBar() {
        cloudSize = 0;
        cloudFIleAmount = 0;
        list.clear();
        setBottomBar(cloudSize, cloudFIleAmount);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Only a back key-down is consumed, and it finishes directly; every other key goes to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Puts the file count in the send button label and the formatted byte total in the size label.
     * For example, 3 files gives the send string followed by "(3)". A count of zero gives the
     * pressed-style background with dark grey text; any other count gives the blue selector with
     * white text.
     */
    private void setBottomBar(final long size, final int filesize) {

        btnSend.setText(getResources().getString(R.string.chat_lable_send)
                + "(" + filesize + ")");
        tvSize.setText(getResources().getString(R.string.already_selected) + "："
                + FileHelper.getFormatSize(size));
        if (filesize == 0) {
            btnSend.setBackgroundResource(R.drawable.talk_btn_pressed);
            btnSend.setTextColor(getResources().getColor(R.color.gray_dark));
        } else {
            btnSend.setBackgroundResource(R.drawable.blue_btn_selector);
            btnSend.setTextColor(getResources().getColor(R.color.white));
        }
    }
}
