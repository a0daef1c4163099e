/*
 * Gives an adapter cached access to the views of a text message row: the avatar, the send-status
 * icon, the send progress bar and the message TextView, each looked up once in the shared row
 * view.
 */
package com.evlenor.ecloud.ec.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evlenor.ecloud.R;

/**
 * 文字Item数据装载器.
 */
public class ChatItemTextHolder extends ChatItemHolder{

    /**
     * 暴露给Adapter使用
     */
    private ImageView ivUserAlbum, ivSendStatus;
    private ProgressBar sendProgress;
    private TextView tvContent;

    public ChatItemTextHolder(View baseView) {
        super(baseView);
    }

    /**
     * The avatar, status and progress ids match the ones ChatItemImageHolder uses, so both row
     * layouts must define views under these ids with these types; a wrong type fails at the cast.
     */
    public ImageView getIvUserAlbum() {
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

    public TextView getTvContent() {
        if (null==tvContent){
            tvContent = (TextView) view.findViewById(R.id.tvChatContent);
        }
        return tvContent;
    }

}
