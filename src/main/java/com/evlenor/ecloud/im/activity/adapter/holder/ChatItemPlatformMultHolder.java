/*
 * Exposes the widgets of a multi-item platform row: title, large image, its container, a nested
 * RecyclerView, selection check box and the enclosing layouts. Each getter resolves its widget by
 * id in the inherited row view on first call and caches it in a private field for later calls. Two
 * getters reach the same platform_big_item_rl id through separate fields, one typed as a plain
 * View and one as a RelativeLayout.
 */
package com.evlenor.ecloud.im.activity.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlenor.ecloud.R;

/**
 * 类 名 ChatItem Platform mult Holder
 */
public class ChatItemPlatformMultHolder extends ChatItemHolder {
    private RecyclerView platform_multi_rv;
    private CheckBox mCheckBox;
    private TextView tvTitle;
    private ImageView ivPlatform_big;
    private RelativeLayout rl_platform_big_item;
    private FrameLayout chatContentCell;
    private View platformLayout;
    private ImageView notice_unread_icon;
    private  LinearLayout chatitem_ly;
    private  RelativeLayout chatitem_rl;

    private TextView tvContent;
    private TextView tvTime;
    /**
     * Constructor
     */
    public ChatItemPlatformMultHolder(View baseView){
        super(baseView);
    }
    public CheckBox getmCheckBox() {
        if (mCheckBox == null) {
            mCheckBox = (CheckBox) view.findViewById(R.id.checkbox_text);
        }
        return mCheckBox;
    }

    public TextView getTvTitle() {
        if (tvTitle == null) {
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
        }
        return tvTitle;
    }

    public ImageView getIvPlatformBigImage() {
        if (ivPlatform_big == null) {
            ivPlatform_big = (ImageView) view.findViewById(R.id.platform_big_iv);
        }
        return ivPlatform_big;
    }
    /**
     * Returns the widget behind platform_big_item_rl, the same one getPlatformBigItemLayout
     * returns, but as a plain View with no cast. The two fields are filled independently, each on
     * its own first call.
     */
    public View getPlatformBigLayoutImage() {
        if (platformLayout == null) {
            platformLayout = view.findViewById(R.id.platform_big_item_rl);
        }
        return platformLayout;
    }
    public FrameLayout getChatContentCell() {
        if (chatContentCell == null) {
            chatContentCell = (FrameLayout) view.findViewById(R.id.chatContentCell);
        }
        return chatContentCell;
    }

    public RelativeLayout getPlatformBigItemLayout() {
        if (rl_platform_big_item == null) {
            // The cast here throws ClassCastException if platform_big_item_rl is not a
            // RelativeLayout, while the View getter above never casts.
            rl_platform_big_item = (RelativeLayout) view.findViewById(R.id.platform_big_item_rl);
        }
        return rl_platform_big_item;
    }

    public RelativeLayout getChatitemrl(){
        if(chatitem_rl == null) {
            chatitem_rl = (RelativeLayout) view.findViewById(R.id.ChatItem_rl);
        }

        return chatitem_rl;
    }
    public LinearLayout getChatitemly(){
        if(chatitem_ly == null) {
            chatitem_ly = (LinearLayout) view.findViewById(R.id.ChatItem_ly);
        }

        return chatitem_ly;
    }
    public RecyclerView getPlatformMultirv(){
        if(platform_multi_rv == null) {
            // The nested list is only located here. This holder sets no adapter or layout manager
            // on it.
            platform_multi_rv = (RecyclerView) view.findViewById(R.id.platform_multi_rv);
        }

        return platform_multi_rv;
    }

}
