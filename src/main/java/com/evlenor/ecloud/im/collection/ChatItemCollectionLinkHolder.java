/*
 * Extends the location holder, so a link row also has the inherited map image and location text
 * getters. It adds cached lookups for the link's title, content, image and content cell, a
 * checkbox and two item containers. Every lookup runs on the shared root view the first time, and
 * later calls reuse the cached result.
 */
package com.evlenor.ecloud.im.collection;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlenor.ecloud.R;

/**
 * @desc item链接holder
 */
public class ChatItemCollectionLinkHolder extends ChatItemCollectionLocationHolder {
    private TextView linkTitleTv;
    private TextView linkContentTv;
    private ImageView linkIv;
    private FrameLayout contentCell;
    private CheckBox mCheckBox;
    private LinearLayout chatitem_ly;
    private RelativeLayout chatitem_rl;

    public ChatItemCollectionLinkHolder(View baseView) {
        super(baseView);
    }

    public TextView getTvLinkTitle() {
        if (linkTitleTv == null) {
            linkTitleTv = (TextView) view.findViewById(R.id.link_title_tv);
        }
        return linkTitleTv;
    }

    /**
     * Resolves tvChatContent, the same id that the text holder's getTvChatContent uses.
     */
    public TextView getTvLinkContent() {
        if (linkContentTv == null) {
            linkContentTv = (TextView) view.findViewById(R.id.tvChatContent);
        }
        return linkContentTv;
    }

    /**
     * Casts chatContentCell to FrameLayout, where the attachment holder casts the same id to
     * RelativeLayout, so each holder needs a layout that matches its own cast.
     */
    public FrameLayout getChatContentCell() {
        if (contentCell == null) {
            contentCell = (FrameLayout) view.findViewById(R.id.chatContentCell);
        }
        return contentCell;
    }

    public ImageView getIvLink() {
        if (linkIv == null) {
            linkIv = (ImageView) view.findViewById(R.id.link_iv);
        }
        return linkIv;
    }

    /**
     * Resolves checkbox_text, separate from the base cb_collection_item, and caches it in its own
     * field.
     */
    public CheckBox getMCheckBox() {
        if (mCheckBox == null) {
            mCheckBox = (CheckBox) view.findViewById(R.id.checkbox_text);
        }
        return mCheckBox;
    }

    public LinearLayout getChatitemly() {
        if (chatitem_ly == null) {
            chatitem_ly = (LinearLayout) view.findViewById(R.id.ChatItem_ly);
        }
        return chatitem_ly;
    }

    public RelativeLayout getChatitemrl() {
        if (chatitem_rl == null) {
            chatitem_rl = (RelativeLayout) view.findViewById(R.id.ChatItem_rl);
        }
        return chatitem_rl;
    }
}
