/*
 * Wraps the widgets of a mail-style chat row, among them time, sender, subject, body, title and
 * two detail layouts, each resolved lazily by id in the row view. Each getter searches once,
 * caches the widget in a field and returns that field on later calls.
 */
package com.evlenor.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlenor.ecloud.R;

public class ChatItemMailHolder extends ChatItemHolder {
    /**
     * The fields are public, yet each stays null until its getter runs. Code reading a field
     * directly must call the matching getter first, or it sees null.
     */
    public TextView tvChatTime;
    public TextView tvSendName;
    /**
     * The two time widgets come from two distinct ids, tvChatTime and tvSendTime, and are cached
     * independently of each other.
     */
    public TextView tvSendTime;
    public TextView tvSubject;
    public TextView tvContent;
    public TextView TVtitle;
    public RelativeLayout get_detail_rel;
    public LinearLayout notice_detail_lyout;

    public ChatItemMailHolder(View baseView){
        super(baseView);
    }


    /**
     * tvChatTime
     * @return
     */
    public TextView getTvChatTime()
    {
        if(tvChatTime == null)
        {
            tvChatTime = (TextView)view.findViewById(R.id.tvChatTime);
        }

        return tvChatTime;
    }

    /**
     * tvSendName
     * @return
     */
    public TextView getTvSendName()
    {
        if(tvSendName == null)
        {
            tvSendName = (TextView) view.findViewById(R.id.tvSendName);
        }
        return tvSendName;
    }
    /**
     * tvSendTime
     * @return
     */
    public TextView getTvSendTime()
    {
        if(tvSendTime == null)
        {
            tvSendTime = (TextView)view.findViewById(R.id.tvSendTime);
        }
        return tvSendTime;
    }

    /**
     * tvSubject;
     * @return
     */
    public TextView getTvSubject()
    {
        if(tvSubject == null)
        {
            tvSubject = (TextView) view.findViewById(R.id.tvSubject);
        }
        return tvSubject;
    }

    /**
     * tvContent;
     * @return
     */
    public TextView getTvContent()
    {
        if(tvContent == null)
        {
            tvContent = (TextView) view.findViewById(R.id.tvContent);
        }
        return tvContent;
    }
    /**
     * TVtitle;
     * @return
     */
    public TextView getTvTitle()
    {
        if(TVtitle == null)
        {
            TVtitle = (TextView) view.findViewById(R.id.TVtitle);
        }
        return TVtitle;
    }
    /**
     * Detail
     * @return
     */
    public RelativeLayout getDetailRel()
    {
        // If get_detail_rel is absent from the inflated layout, findViewById returns null, the
        // field stays null and every later call repeats the search.
        if(get_detail_rel == null)
        {
            get_detail_rel = (RelativeLayout) view.findViewById(R.id.get_detail_rel);
        }
        return get_detail_rel;
    }

    /**
     * Detail
     * @return
     */
    public LinearLayout getNoticeDetailLyout()
    {
        if(notice_detail_lyout == null)
        {
            notice_detail_lyout = (LinearLayout) view.findViewById(R.id.notice_detail_lyout);
        }
        return notice_detail_lyout;
    }


}
