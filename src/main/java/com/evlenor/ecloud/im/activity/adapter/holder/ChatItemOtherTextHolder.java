/*
 * Gives a text row its content text, a second text view under the tv_getMoreData id and the linear
 * content container. Each is found by id in the inherited row view on first access and cached
 * afterward.
 */
package com.evlenor.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlenor.ecloud.R;

/**
 * 类 名 ChatItem Other Text Holder
 */
public class ChatItemOtherTextHolder extends ChatItemHolder {
    private TextView mContent;
    private TextView mGetMoreData;
    private LinearLayout mflayoutChatContentCell;
    /**
     * Constructor
     */
    public ChatItemOtherTextHolder(View baseView){
        super(baseView);
    }


    public TextView getContent() {
        if(mContent == null) {
            mContent = (TextView) view.findViewById(R.id.tv_content);
        }

        return mContent;
    }
    public TextView getGetMoreData() {
        if(mGetMoreData == null) {
            mGetMoreData = (TextView) view.findViewById(R.id.tv_getMoreData);
        }

        return mGetMoreData;
    }

    public LinearLayout getFlayoutChatContentCell() {
        if(mflayoutChatContentCell == null) {
            // The llayout_chatContentCell id must name a LinearLayout in this layout, or the cast
            // throws ClassCastException.
            mflayoutChatContentCell = (LinearLayout) view.findViewById(R.id.llayout_chatContentCell);
        }

        return mflayoutChatContentCell;
    }
}
