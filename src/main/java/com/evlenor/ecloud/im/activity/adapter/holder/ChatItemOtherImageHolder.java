/*
 * Provides the single thumbnail image of an image row, resolving it by id in the inherited row
 * view on first request and caching it for every later call.
 */
package com.evlenor.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;

import com.evlenor.ecloud.R;

/**
 * 类 名 ChatItem Other Image Holder
 */
public class ChatItemOtherImageHolder extends ChatItemHolder {

    private ImageView mIvThumbnailurl;
    /**
     * Constructor
     */
    public ChatItemOtherImageHolder(View baseView){
        super(baseView);
    }

    public ImageView getmThumbnailurl()
    {
        if(mIvThumbnailurl == null)
        {
            mIvThumbnailurl = (ImageView)view.findViewById(R.id.iv_thumbnailurl);
        }
        return mIvThumbnailurl;
    }

}
