/*
 * Adds to the shared row holder one cached lookup, for the image icon view, which is resolved from
 * the row root on the first call.
 */
package com.evlenor.ecloud.im.collection;

import android.view.View;
import android.widget.ImageView;

import com.evlenor.ecloud.R;

/**
 * @desc item图片holder
 */
public class ChatItemCollectionImageHolder extends ChatItemCollectionHolder {

    private ImageView ivImageIco;

    public ChatItemCollectionImageHolder(View baseView) {
        super(baseView);
    }

    public ImageView getIvImageIco() {
        if (ivImageIco == null) {
            ivImageIco = (ImageView) view.findViewById(R.id.ivImageIco);
        }
        return ivImageIco;
    }

}
