/*
 * Exposes the widgets of a single-item platform row: title, time, body, image, item layout, a
 * platform frame, selection check box and the enclosing layouts. Each getter finds its widget by
 * id in the inherited row view on first use, keeps it in a private field and returns that field on
 * later calls. The getters share no state beyond these cached references and may be called in any
 * order.
 */
package com.evlenor.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlenor.ecloud.R;

/**
 * 类 名 ChatItem platform single Holder
 */
public class ChatItemPlatformSingleHolder extends ChatItemHolder {
    private TextView tvTitle;
    private TextView tvTime;
    private TextView tvContent;
    private ImageView ivPlatform_single;
    private LinearLayout ll_platform_single_item;
    private CheckBox mCheckBox;
    private FrameLayout chatContentCell;
    private ImageView notice_unread_icon;
    private View platformLayout;
    private  LinearLayout chatitem_ly;
    private  RelativeLayout chatitem_rl;

    /**
     * Constructor
     */
    public ChatItemPlatformSingleHolder(View baseView){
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

    public TextView getTvTime() {
        if (tvTime == null) {
            tvTime = (TextView) view.findViewById(R.id.tv_time);
        }
        return tvTime;
    }
    public ImageView getIvPlatformSingleImage() {
        if (ivPlatform_single == null) {
            ivPlatform_single = (ImageView) view.findViewById(R.id.platform_single_iv);
        }
        return ivPlatform_single;
    }

    /**
     * Despite the method name, this returns the view under frame_layout_platform, not a
     * large-image item. It is returned as a plain View, so no cast can fail.
     */
    public View getPlatformBigLayoutImage() {
        if (platformLayout == null) {
            platformLayout = view.findViewById(R.id.frame_layout_platform);
        }
        return platformLayout;
    }
    public TextView getTvContent() {
        if (tvContent == null) {
            tvContent = (TextView) view.findViewById(R.id.tv_content);
        }
        return tvContent;
    }

    public FrameLayout getChatContentCell() {
        if (chatContentCell == null) {
            chatContentCell = (FrameLayout) view.findViewById(R.id.chatContentCell);
        }
        return chatContentCell;
    }


    public LinearLayout getPlatformSingleItemLayout() {
        if (ll_platform_single_item == null) {
            // platform_single_item_ll must be a LinearLayout in this layout, or the cast throws
            // ClassCastException on the first call.
            ll_platform_single_item = (LinearLayout) view.findViewById(R.id.platform_single_item_ll);
        }
        return ll_platform_single_item;
    }

    /**
     * RelativeLayout 布局
     * LinearLayout 布局
     */
    public RelativeLayout getChatitemrl(){
        // Looked up independently of ChatItem_ly, so one of the two getters may return null while
        // the other finds its widget.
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
}
