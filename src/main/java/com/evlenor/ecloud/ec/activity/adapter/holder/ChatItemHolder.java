/*
 * Wraps an inflated chat row view and finds its date TextView by id on first request, then caches
 * it; subclasses reuse the protected view the same way.
 */
package com.evlenor.ecloud.ec.activity.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.evlenor.ecloud.R;

/**
 * 聊天列表Item数据装载器.
 */
public class ChatItemHolder {
    protected View view;

    /** 暴露给Adapter使用 */
    private TextView tvChatDate;

    public ChatItemHolder(View baseView) {
        this.view = baseView;
    }

    public TextView getTvChatDate() {
        if (null == tvChatDate) {
            tvChatDate = (TextView)view.findViewById(R.id.service_item_time_tv);
        }
        return tvChatDate;
    }

}
