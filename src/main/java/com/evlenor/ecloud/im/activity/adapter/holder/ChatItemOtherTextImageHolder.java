/*
 * Gives a text-and-image row its thumbnail, title, summary and linear content container. Each is
 * looked up by id in the inherited row view only on first request and then cached in a private
 * field.
 */
package com.evlenor.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlenor.ecloud.R;

/**
 * 类 名 ChatItem Other Text Image Holder
 */
public class ChatItemOtherTextImageHolder extends ChatItemHolder {
    private ImageView mIvThumbnailurl;
    private TextView mTvTitle;
    private TextView mTvSummary;
    private LinearLayout mllayoutChatContentCell;
    /**
     * Constructor
     */
    public ChatItemOtherTextImageHolder(View baseView){
        super(baseView);
    }

    public TextView getSummary()
    {
        if(mTvSummary == null)
        {
            // When tv_summary is absent, findViewById returns null and nothing useful is cached,
            // so the lookup repeats on the next call.
            mTvSummary = (TextView)view.findViewById(R.id.tv_summary);
        }
        return mTvSummary;
    }
    public TextView getTitle()
    {
        if(mTvTitle == null)
        {
            mTvTitle = (TextView)view.findViewById(R.id.tv_title);
        }
        return mTvTitle;
    }
    public ImageView getmThumbnailurl()
    {
        if(mIvThumbnailurl == null)
        {
            mIvThumbnailurl = (ImageView)view.findViewById(R.id.iv_thumbnailurl);
        }
        return mIvThumbnailurl;
    }

    public LinearLayout getLlayoutChatContentCell() {
        if(mllayoutChatContentCell == null) {
            // Uses the same llayout_chatContentCell id as the plain text row holder, and here too
            // expects a LinearLayout under it.
            mllayoutChatContentCell = (LinearLayout) view.findViewById(R.id.llayout_chatContentCell);
        }

        return mllayoutChatContentCell;
    }
}
