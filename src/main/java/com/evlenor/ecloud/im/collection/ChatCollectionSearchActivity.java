/*
 * Runs the favorites search screen. It inflates the search layout, looks up the list, clear icon,
 * mask image and search box, and attaches touch and text listeners to them. Touching the box tries
 * to show a fading mask. Touching the mask hides it and closes the soft keyboard. Typing switches
 * between the clear icon and the mask, depending on whether the box holds text.
 */
package com.evlenor.ecloud.im.collection;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.component.BottomRefreshListView;
import com.evlenor.ecloud.im.collection.bean.ChatFavoriteModel;

import java.util.ArrayList;

public class ChatCollectionSearchActivity extends BaseActivity implements View.OnClickListener, ChatCollectionScreen {
    /**
     * Returned by getTAG, so the base activity receives this fixed string as the screen's tag.
     */
    public static final String TAG = "ChatCollectionSearchActivity";
    private LinearLayout ll_collection_label;
    private BottomRefreshListView lvCollection;
    private ImageView lvClear;
    private ImageView ivSearchMask;
    private EditText searchEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_chat_collection_search);
        // Must run after setContentView, because every findViewById inside it searches the layout
        // that call has just inflated; run earlier, each lookup would return null.
        initCollectionListView();
    }

    private void initCollectionListView() {
        // 收藏列表
        ll_collection_label = (LinearLayout)findViewById(R.id.ll_collection_label);
        lvCollection = (BottomRefreshListView)findViewById(R.id.lv_collection);

        lvClear = (ImageView)findViewById(R.id.iv_clear_input);
        ivSearchMask = (ImageView)findViewById(R.id.ivSearchMask);
        searchEditText = (EditText) findViewById(R.id.et_search);
        // Returns true, so the mask consumes the touch and views lying under it do not receive it.
        ivSearchMask.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hiddenSearchMask();
                return true;
            }
        });

        // Returns false, so after trying to show the mask the search box still handles the touch
        // itself, placing the cursor and taking focus.
        searchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showSearchMask();
                return false;
            }
        });

        // 添加edittext文本变化监听
        lvClear.setOnClickListener(this);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String searchStr = s.toString();
                // For example, typing "a" shows the clear icon and removes the mask. Deleting back
                // to "" hides the icon and calls showSearchMask, which shows the mask again only
                // when its own three conditions hold.
                if (searchStr != null && !"".equals(searchStr)) {
                    lvClear.setVisibility(View.VISIBLE);
                    ivSearchMask.setVisibility(View.GONE);
                } else {
                    lvClear.setVisibility(View.GONE);
                    showSearchMask();
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }




    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected String getTAG() {
        return TAG;
    }

    /**
     * 加载完成后回调此方法去刷新UI
     *
     * @param totalPage 分页总数
     * @param curPage   当前分页
     * @param lst       数据
     */
    @Override
    public void loadComplete(int totalPage, int curPage, ArrayList<ChatFavoriteModel> lst) {

    }

    /**
     * 隐藏搜索蒙版
     */
    private void hiddenSearchMask() {
        // 点击键盘自动隐藏
        if (searchEditText.requestFocus()) {
            // Runs only when requestFocus reports that the box took focus. Focus is then dropped
            // at once, and the keyboard is closed through the box's window token.
            searchEditText.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0); // 隐藏键盘
        }
        // The mask is hidden whether or not the focus and keyboard step above ran.
        ivSearchMask.setVisibility(View.GONE);
    }

    /**
     * 显示搜索蒙版
     */
    private void showSearchMask() {
        // All three checks must pass. The GONE check stops a mask that is already showing from
        // restarting its animation on every touch. The empty-text check keeps the mask away while
        // a query is in the box.
        if (searchEditText.requestFocus() && ivSearchMask.getVisibility() == View.GONE && TextUtils.isEmpty(searchEditText.getText())) {
            ivSearchMask.setVisibility(View.VISIBLE);
            // The animation is loaded fresh from the search_mask_alpha resource on each show and
            // runs on the mask that was just made visible.
            Animation mAnimation = AnimationUtils.loadAnimation(this, R.anim.search_mask_alpha);
            ivSearchMask.startAnimation(mAnimation);
        }
    }
}
