/*
 * Extends the shared row holder for voice rows. It adds cached lookups of a size text, a voice
 * icon and the enclosing LinearLayout, each found once by id under the inherited root.
 */
package com.evlenor.ecloud.im.collection;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlenor.ecloud.R;

/**
 * 描述  语音holder
 */
public class ChatItemCollectionVoiceHolder extends ChatItemCollectionHolder{
    private TextView tvVoiceSize;
    private ImageView ivVoiceIco;
    private LinearLayout voiceLayout;
    public ChatItemCollectionVoiceHolder(View baseView) {
        super(baseView);
    }

    public TextView getTvVoiceSize() {
        if (tvVoiceSize == null) {
            tvVoiceSize = (TextView) view.findViewById(R.id.tvVoiceSize);
        }
        return tvVoiceSize;
    }

    public ImageView getIvVoiceIco() {
        if (ivVoiceIco == null) {
            ivVoiceIco =(ImageView) view.findViewById(R.id.ivVoiceIco);
        }
        return ivVoiceIco;
    }

    /**
     * Casts voiceLayout to LinearLayout, so the voice row layout must declare that id on a
     * LinearLayout or the first call throws ClassCastException.
     */
    public LinearLayout getVoiceLayout() {
        if (voiceLayout == null) {
            voiceLayout = (LinearLayout) view.findViewById(R.id.voiceLayout);
        }
        return voiceLayout;
    }
}
