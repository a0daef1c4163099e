/*
 * Presents a "my files" menu with three rows. The upload row opens the chat screen with fixed
 * start parameters and closes this menu. The local row opens LocalFilesActivity and keeps the menu
 * on the back stack. The cloud row is wired to the listener, but its branch does nothing.
 */
package com.evlenor.ecloud.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.R;

public class FileHelperActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "FileHelperActivity";
    private RelativeLayout uploadToComputer, localFile, cloudFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_file_helper);

        initView();

    }

    @Override
    protected String getTAG() {
        return TAG;
    }

    /**
     * The header must be initialized before setTopTitle sets its title.
     */
    private void initView() {
        uploadToComputer = (RelativeLayout) findViewById(R.id.upload_file_to_computer);
        localFile = (RelativeLayout) findViewById(R.id.local_files);
        cloudFile = (RelativeLayout) findViewById(R.id.cloud_files);
        initHeader();
        setTopTitle(R.string.my_files);
        uploadToComputer.setOnClickListener(this);
        localFile.setOnClickListener(this);
        cloudFile.setOnClickListener(this);


    }


    @Override
    public void onClick(View v) {
        // Switching on R.id values needs them to be compile-time constants, which holds in an
        // application module but not in an Android library module.
        switch (v.getId()) {
            case R.id.upload_file_to_computer:
                Intent chatIntent = new Intent(getApplicationContext(),
                        ChatActivity.class);
                // 跳转至聊天界面，设置好初始参数。
                chatIntent.putExtra("chattype", 0);
                chatIntent.putExtra("origin", 2);
                chatIntent.putExtra("chatid", "3");
                chatIntent.putExtra("value", "");
                startActivity(chatIntent);
                // Finishing here means that going back from the chat skips this menu.
                finish();
                break;
            case R.id.local_files:
                // Opens LocalFilesActivity, a different class from the LocalFileActivity that
                // FileActivity opens.
                Intent localFilesIntent = new Intent(this,LocalFilesActivity.class);
                startActivity(localFilesIntent);
                break;
            case R.id.cloud_files:

                break;
        }
    }
}
