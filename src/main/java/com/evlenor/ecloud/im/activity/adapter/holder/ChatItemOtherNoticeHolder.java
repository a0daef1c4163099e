/*
 * Exposes the widgets of a notice row: title, time, body, picture, unread marker, selection check
 * box and the enclosing layouts. Each getter looks its widget up by id within the inherited row
 * view only the first time and stores it in a private field, so later calls do not search the view
 * tree again. No state other than these cached references is kept, and the getters may be called
 * in any order.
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
 * 类 名 ChatItem Other Notice Holder
 */
public class ChatItemOtherNoticeHolder extends ChatItemHolder {
    /**
     * Each field remains null until its getter runs and finds the id. An id missing from the
     * layout keeps the field null, and the caller receives null.
     */
    private TextView tvTitle;
    private TextView tvTime;
    private TextView tvContent;
    private ImageView ivOtherNotice;
    private CheckBox mCheckBox;
    private FrameLayout chatContentCell;
    private  LinearLayout chatitem_ly;
    private  RelativeLayout chatitem_rl;
    private LinearLayout ll_notice_item;
    private ImageView notice_unread_icon;
    /**
     * Constructor
     */
    public ChatItemOtherNoticeHolder(View baseView){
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
    public ImageView getIvNoticeImage() {
        if (ivOtherNotice == null) {
            ivOtherNotice = (ImageView) view.findViewById(R.id.other_notice_iv);
        }
        return ivOtherNotice;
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

    public ImageView getUnreadNoticeIcon() {
        if (notice_unread_icon == null) {
            // The unread marker comes from unread_notice_icon, so a layout without that id hands
            // null to the caller on every call.
            notice_unread_icon = (ImageView) view.findViewById(R.id.unread_notice_icon);
        }
        return notice_unread_icon;
    }

    public LinearLayout getNoticeItemLayout() {
        if (ll_notice_item == null) {
            ll_notice_item = (LinearLayout) view.findViewById(R.id.notice_item_ll);
        }
        return ll_notice_item;
    }

    /**
     * RelativeLayout 布局
     * LinearLayout 布局
     */
    public RelativeLayout getChatitemrl(){
        // ChatItem_rl and ChatItem_ly are searched independently, so each getter may return a
        // widget even when the other returns null.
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
