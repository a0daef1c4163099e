/*
 * Lets the user pick one of three chat backgrounds, each with its own check mark, and stores the
 * choice as a name in the application's config info. At most one mark is visible. Tapping the
 * marked image clears the choice to an empty string, which initView treats the same as the first
 * background. Leaving by the header or hardware back returns RESULT_OK to the caller.
 */
package com.evlenor.ecloud;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class ChatBgSelectActivity extends BaseActivity implements OnClickListener {

    /**
     * Returned by getTAG, so this screen is tracked in ECloudApp.activitys under this name rather
     * than its class name.
     */
    public static final String TAG = "ChatSettingActivity";

    private FrameLayout frameLayout, frameLayout1, frameLayout2;
    private ImageView default_chat_bg, default_chat_bg1, default_chat_bg2;
    private ImageView select_flag, select_flag1, select_flag2;
    /**
     * initHeader must follow setContentView so the title-bar views exist. The function button is
     * hidden because this screen has no header action.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_bg_select);
        initHeader();
        hiddenFunctionButton();
        setTopTitle(getResources().getString(R.string.wanxin_setting_chat_bg));
        initView();

    }

    private void initView() {
        frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
        frameLayout1 = (FrameLayout) findViewById(R.id.frameLayout1);
        frameLayout2 = (FrameLayout) findViewById(R.id.frameLayout2);

        default_chat_bg = (ImageView) findViewById(R.id.default_chat_bg);
        default_chat_bg1 = (ImageView) findViewById(R.id.default_chat_bg1);
        default_chat_bg2 = (ImageView) findViewById(R.id.default_chat_bg2);

        select_flag = (ImageView) findViewById(R.id.select);
        select_flag1 = (ImageView) findViewById(R.id.select1);
        select_flag2 = (ImageView) findViewById(R.id.select2);

        default_chat_bg.setOnClickListener(this);
        default_chat_bg1.setOnClickListener(this);
        default_chat_bg2.setOnClickListener(this);

        Display display = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;



        // All marks start hidden so the branches below show at most one. Example: a stored name of
        // chat_bg_default1 marks the second image, an empty name or chat_bg_default marks the
        // first, and any other name marks none.
        select_flag.setVisibility(View.INVISIBLE);
        select_flag1.setVisibility(View.INVISIBLE);
        select_flag2.setVisibility(View.INVISIBLE);
        String bgName = app.getConfigInfo().getBackground();
        if(bgName.equals("chat_bg_default")||bgName.equals("")){
            select_flag.setVisibility(View.VISIBLE);
        }else if(bgName.equals("chat_bg_default1")){
            select_flag1.setVisibility(View.VISIBLE);
        }else if(bgName.equals("chat_bg_default2")){
            select_flag2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each branch toggles. If its mark is showing, the mark is hidden and the stored name
        // becomes empty; otherwise the other two marks are hidden, its own is shown and its name
        // is stored. Example: with the second image marked, tapping the first hides that mark,
        // shows the first and stores chat_bg_default.
        if (id == R.id.default_chat_bg) {
                if(select_flag.getVisibility()==View.VISIBLE){
                    select_flag.setVisibility(View.INVISIBLE);
                    app.getConfigInfo().setBackground("");
                }else{
                    select_flag1.setVisibility(View.INVISIBLE);
                    select_flag2.setVisibility(View.INVISIBLE);
                    select_flag.setVisibility(View.VISIBLE);
                    app.getConfigInfo().setBackground("chat_bg_default");
                }
        } else if (id == R.id.default_chat_bg1) {
                if(select_flag1.getVisibility()==View.VISIBLE){
                    select_flag1.setVisibility(View.INVISIBLE);
                    app.getConfigInfo().setBackground("");
                }else{
                    select_flag.setVisibility(View.INVISIBLE);
                    select_flag2.setVisibility(View.INVISIBLE);
                    select_flag1.setVisibility(View.VISIBLE);
                    app.getConfigInfo().setBackground("chat_bg_default1");
                }
        } else if (id == R.id.default_chat_bg2) {
                if(select_flag2.getVisibility()==View.VISIBLE){
                    select_flag2.setVisibility(View.INVISIBLE);
                    app.getConfigInfo().setBackground("");
                }else{
                    select_flag.setVisibility(View.INVISIBLE);
                    select_flag1.setVisibility(View.INVISIBLE);
                    select_flag2.setVisibility(View.VISIBLE);
                    app.getConfigInfo().setBackground("chat_bg_default2");
                }
        }
    }

    @Override
    protected String getTAG() {
        return TAG;
    }

    /**
     * Sets RESULT_OK before finishing so the caller's onActivityResult runs after a possible
     * change; the intent carries no extras.
     */
    @Override
    protected void back() {
        Intent i = new Intent(this, ChatSettingActivity.class);
        setResult(RESULT_OK,i);
        super.back();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sets the same result as back() and then calls BaseActivity.back directly, so the
        // hardware key has the same outcome as the header back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(this, ChatSettingActivity.class);
            setResult(RESULT_OK,i);
            super.back();
            return true;// 返回true拦截掉事件
        }
        return super.onKeyDown(keyCode, event);
    }

}
