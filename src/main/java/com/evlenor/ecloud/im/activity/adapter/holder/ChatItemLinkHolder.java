/*
 * Exposes the widgets of a link chat row, each found by id inside the row view on first request
 * and then kept in a field for later calls. Title, body text, icon, selection check box and the
 * enclosing layouts are all reached through these getters rather than by repeated searches.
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
 * 类 名 ChatItem Link Holder
 */
public class ChatItemLinkHolder extends ChatItemHolder {
    private TextView linkTitleTv;
    private TextView linkContentTv;
    private FrameLayout contentCell;
    private ImageView linkIv;
    private CheckBox mCheckBox;
    private LinearLayout chatitem_ly;
    private RelativeLayout chatitem_rl;

    /**
     * Constructor
     */
    public ChatItemLinkHolder(View baseView) {
        super(baseView);
        // Stores baseView directly after the base constructor, so every lookup below searches this
        // row no matter what the base constructor assigns.
        view = baseView;
    }

    /**
     * 标题
     * @return
     */
    public TextView getTvLinkTitle()
    {
        if(linkTitleTv == null)
        {
            linkTitleTv = (TextView) view.findViewById(R.id.link_title_tv);
        }
        return linkTitleTv;
    }

    /**
     * 内容
     * @return
     */
    public TextView getTvLinkContent()
    {
        if(linkContentTv == null)
        {
            // Looks up the shared tvChatContent id rather than a link-specific one. The cast
            // requires that widget to be a TextView in this layout.
            linkContentTv = (TextView) view.findViewById(R.id.tvChatContent);
        }
        return linkContentTv;
    }

    /**
     * 内容布局
     * @return
     */
    public FrameLayout getChatContentCell()
    {
        if(contentCell == null)
        {
            contentCell = (FrameLayout) view.findViewById(R.id.chatContentCell);
        }
        return contentCell;
    }

    /**
     * 图标
     * @return
     */
    public ImageView getIvLink() {
        if (linkIv == null) {
            linkIv = (ImageView) view.findViewById(R.id.link_iv);
        }
        return linkIv;
    }

    /**
     * 编辑选择 按钮
     * @return
     */
    public CheckBox getMCheckBox() {
        if (mCheckBox == null) {
            // The check box is found through checkbox_text. A missing id leaves the field null and
            // repeats the search on the next call.
            mCheckBox = (CheckBox) view.findViewById(R.id.checkbox_text);
        }
        return mCheckBox;
    }

    /**
     * 适配器 布局
     * @return
     */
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
