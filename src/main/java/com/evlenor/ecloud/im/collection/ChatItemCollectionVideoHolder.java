/*
 * Extends the shared row holder for video rows. It adds cached lookups for a preview image, a
 * loading bar, the content cell, a TextureVideoView player and a play icon. Each getter calls
 * findViewById once on the inherited root and keeps any non-null result for later calls.
 */
package com.evlenor.ecloud.im.collection;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evlenor.ecloud.R;
import com.evlenor.ecloud.im.video.TextureVideoView;

/**
 * @desc  item视频 holder
 */
public class ChatItemCollectionVideoHolder extends ChatItemCollectionHolder {
    private ImageView ivImageIco;
    private ImageView ivImageIcoNomal;
    private ProgressBar ivloadingBar;
    private FrameLayout chatContentCell;
    private TextureVideoView mPlayerView;
    private ImageView videoPlayerIcon;

    public ChatItemCollectionVideoHolder(View baseView) {
        super(baseView);
    }
    /**
     * Resolves ivImageIco_nomal, an id without the collection_ prefix that the image-and-text
     * holder uses.
     */
    public ImageView getIvImageIcoNomal() {
        if (ivImageIcoNomal == null) {
            ivImageIcoNomal = (ImageView)view.findViewById(R.id.ivImageIco_nomal);
        }
        return ivImageIcoNomal;
    }

    public ProgressBar getIvloadingBar() {
        if (ivloadingBar == null) {
            ivloadingBar = (ProgressBar) view.findViewById(R.id.ivloadingBar);
        }
        return ivloadingBar;
    }

    /**
     * Casts chatContentCell to FrameLayout, as the link holder does.
     */
    public FrameLayout getChatContentCell() {
        if (chatContentCell == null) {
            chatContentCell =(FrameLayout) view.findViewById(R.id.chatContentCell);
        }
        return chatContentCell;
    }

    /**
     * Casts movieVideoView to TextureVideoView; a different view type under that id throws
     * ClassCastException on the first call.
     */
    public TextureVideoView getChatPlayerView() {
        if (mPlayerView == null) {
            mPlayerView = (TextureVideoView) view.findViewById(R.id.movieVideoView);
        }
        return mPlayerView;
    }

    public ImageView getVideoPlayerIcon() {
        if (videoPlayerIcon == null) {
            videoPlayerIcon =(ImageView) view.findViewById(R.id.ivVideoPlayerIcon);
        }
        return videoPlayerIcon;
    }

}
