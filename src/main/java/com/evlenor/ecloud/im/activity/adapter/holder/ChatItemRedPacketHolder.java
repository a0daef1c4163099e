/*
 * Gives a red packet row its greeting text and its container, each found by id in the inherited
 * row view on first use and then cached.
 */
package com.evlenor.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.evlenor.ecloud.R;

public class ChatItemRedPacketHolder extends ChatItemHolder {
    private View mRedPacketContainer;//红包容器框、点击领取的按钮控件ID
    private TextView mGreetingTv;//祝福内容
    public ChatItemRedPacketHolder(View baseView){
        super(baseView);
    }

    /**
     * 祝福内容
     * @return
     */
    public TextView getGreetingTv() {
        if (mGreetingTv == null) {
            mGreetingTv = (TextView) view.findViewById(R.id.tvChatContent);
        }
        return mGreetingTv;
    }

    /**
     * 红框容器
     * @return
     */
    public View getRedPacketContainer() {
        if (mRedPacketContainer == null) {
            // The container is the chatContentCell view returned untyped, so any widget kind under
            // that id is accepted without a cast.
            mRedPacketContainer = view.findViewById(R.id.chatContentCell);
        }
        return mRedPacketContainer;
    }


}
