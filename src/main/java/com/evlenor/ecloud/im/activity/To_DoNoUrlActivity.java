/*
 * Displays a to-do item's title and message, taken from the "to_doTitle" and "to_doMsg" intent
 * extras, with a back button that closes the screen.
 */
package com.evlenor.ecloud.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evlenor.ecloud.R;

public class To_DoNoUrlActivity extends AppCompatActivity implements View.OnClickListener {

    private Button mBackBtn;
    private TextView mTitleTvTop;
    private TextView mDoNoUrlMsgTo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to__do_no_url);
        initView();
        Intent intent = getIntent();
        String to_do_title = intent.getStringExtra("to_doTitle");
        String to_do_msg = intent.getStringExtra("to_doMsg");
        // A missing extra leaves the layout's own text in place.
        if(to_do_title != null){
            mTitleTvTop.setText(to_do_title);
        }
        if(to_do_msg != null){
            mDoNoUrlMsgTo.setText(to_do_msg);
        }

    }
    private void initView(){
        mDoNoUrlMsgTo = (TextView) findViewById(R.id.to_do_noUrl_msg);
        mBackBtn = (Button) findViewById(R.id.btn_back);
        mBackBtn.setOnClickListener(this);
        mTitleTvTop = (TextView) findViewById(R.id.top_title_tv);
    }

    /**
     * The back button is the only view registered with this listener; any other id falls through
     * to the default branch and does nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }
}
