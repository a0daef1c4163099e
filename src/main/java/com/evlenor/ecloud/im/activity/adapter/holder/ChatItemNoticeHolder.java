/*
 * Unlike the other holders here, it does not extend the shared base class and keeps its own row
 * view. It looks up the notice text, the date and the rename layout by id on first use and caches
 * each one.
 */
package com.evlenor.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlenor.ecloud.R;

/**
 * 类 名 ChatItem Notice Holder
 */
public class ChatItemNoticeHolder {
    private TextView tvChatNotice;
    private TextView tvChatDate;
    private RelativeLayout rlChangeName;
    //声明当前视图
    private View view;

    /**
     * Constructor
     */
    public ChatItemNoticeHolder(View baseView){
        // The view is kept only to serve later lookups. Since it is private and assigned only
        // here, the cached widgets always belong to this row.
        view = baseView;
    }

    public TextView getTvChatNotice()
    {
        if(tvChatNotice == null)
        {
            tvChatNotice = (TextView)view.findViewById(R.id.tvChatNotice);
        }
        return tvChatNotice;
    }

    public TextView getTvChatDate()
    {
        if(tvChatDate == null)
        {
            tvChatDate = (TextView)view.findViewById(R.id.tvChatDate);
        }
        return tvChatDate;
    }

    public RelativeLayout getRlChangeName()
    {
        if(rlChangeName == null)
        {
            rlChangeName = (RelativeLayout)view.findViewById(R.id.change_chat_name_rl);
        }
        return rlChangeName;
    }
}
