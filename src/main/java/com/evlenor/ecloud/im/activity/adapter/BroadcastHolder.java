/*
 * Holds the five views of a broadcast row. They are looked up once per inflated row, so
 * BroadcastAdapter can rebind recycled views without calling findViewById again.
 */
package com.evlenor.ecloud.im.activity.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlenor.ecloud.R;

public class BroadcastHolder {
    public final TextView contentTv;
    public final TextView sendTime;
    public final TextView title;
    public final TextView detailTv;
    public final ImageView iv_unread;

    /**
     * Expects a view inflated from the broadcast row layout. Any id the view lacks leaves its
     * field null.
     */
    public BroadcastHolder(final View view) {
        contentTv  = (TextView) view.findViewById(R.id.tv_content);
        sendTime = (TextView) view.findViewById(R.id.tv_sendtime);
        title = (TextView) view.findViewById(R.id.tv_title);
        detailTv = (TextView) view.findViewById(R.id.tv_detail);
        iv_unread = (ImageView) view.findViewById(R.id.iv_unread);
    }
}
