/*
 * Resolves every child view of a notice detail row once, in the constructor, and exposes them as
 * public final fields for the caller to use directly.
 */
package com.evlenor.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlenor.ecloud.R;

public class NoticeDetailListHolder {
    public final TextView tvChatTime;
    public final TextView tvSendName;
    public final TextView tvSendTime;
    public final TextView tvSubject;
    public final TextView tvContent;
    public final TextView TVtitle;
    public final RelativeLayout get_detail_rel;
    public final LinearLayout notice_detail_lyout;

    /**
     * All lookups run here, so the view must already be inflated; an id absent from it leaves the
     * matching field null for the holder's lifetime, since final fields can't be filled later.
     */
    public NoticeDetailListHolder(View view) {
        tvChatTime = (TextView) view.findViewById(R.id.tvChatTime);
        tvSendName = (TextView) view.findViewById(R.id.tvSendName);
        tvSendTime = (TextView) view.findViewById(R.id.tvSendTime);
        tvSubject = (TextView) view.findViewById(R.id.tvSubject);
        tvContent = (TextView) view.findViewById(R.id.tvContent);
        TVtitle= (TextView) view.findViewById(R.id.TVtitle);
        get_detail_rel= (RelativeLayout) view.findViewById(R.id.get_detail_rel);
        notice_detail_lyout= (LinearLayout) view.findViewById(R.id.notice_detail_lyout);
    }
}
