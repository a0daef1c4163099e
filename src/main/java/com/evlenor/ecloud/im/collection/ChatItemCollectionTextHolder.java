/*
 * Extends the shared row holder for text rows, adding one cached lookup of the tvChatContent text
 * view.
 */
package com.evlenor.ecloud.im.collection;

import android.view.View;
import android.widget.TextView;

import com.evlenor.ecloud.R;

/**
 * @desc item文本holder
 */
public class ChatItemCollectionTextHolder extends ChatItemCollectionHolder {

    private TextView tvChatContent;
    private SwipeLayout swl;

    public ChatItemCollectionTextHolder(View baseView) {
        super(baseView);
    }

    public TextView getTvChatContent() {
        if (tvChatContent == null) {
            tvChatContent = (TextView) view.findViewById(R.id.tvChatContent);
        }
        return tvChatContent;
    }

}
