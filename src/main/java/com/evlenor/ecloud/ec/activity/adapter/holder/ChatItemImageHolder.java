/*
 * Adds lazily cached lookups for an image message row: the avatar, the send-status icon, the send
 * progress bar and the image itself, each found once in the shared row view.
 */
package com.evlenor.ecloud.ec.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evlenor.ecloud.R;

/**
 * 图片Item数据装载器.
 */
public class ChatItemImageHolder extends ChatItemHolder{

    /**
     * 暴露给Adapter使用
     */
    private ImageView ivUserAlbum,ivSendStatus,ivChatImage;
    private ProgressBar sendProgress;

    public ChatItemImageHolder(View baseView) {
        super(baseView);
    }

    public ImageView getIvUserAlbum() {
        // If the row layout lacks this id, findViewById yields null and the field stays null, so
        // every later call searches again instead of returning a cached view.
        if (null==ivUserAlbum){
            ivUserAlbum = (ImageView) view.findViewById(R.id.ivUserAlbum);
        }
        return ivUserAlbum;
    }

    public ImageView getIvSendStatus() {
        if (null==ivSendStatus){
            ivSendStatus = (ImageView) view.findViewById(R.id.ivSendStatus);
        }
        return ivSendStatus;
    }

    public ProgressBar getSendProgress() {
        if (null==sendProgress){
            sendProgress = (ProgressBar) view.findViewById(R.id.sendProgress);
        }
        return sendProgress;
    }

    public ImageView getIvChatImage() {
        if (null==ivChatImage){
            ivChatImage = (ImageView) view.findViewById(R.id.ivChatImage);
        }
        return ivChatImage;
    }
}
