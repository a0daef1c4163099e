/*
 * Extends the shared row holder for location rows, adding cached lookups of a map image and a
 * location text.
 */
package com.evlenor.ecloud.im.collection;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlenor.ecloud.R;

/**
 * @desc item 位置 holder
 */
public class ChatItemCollectionLocationHolder extends ChatItemCollectionHolder{
    private ImageView mapIv;
    private TextView locationTv;
    public ChatItemCollectionLocationHolder(View baseView) {
        super(baseView);
    }

    /**
     * Resolves chat_location once; ImageView is the type the layout must give that id.
     */
    public ImageView getMapIv() {
        if (mapIv == null) {
            mapIv = (ImageView) view.findViewById(R.id.chat_location);
        }
        return mapIv;
    }

    public TextView getLocationTv() {
        if (locationTv == null) {
            locationTv = (TextView) view.findViewById(R.id.chat_location_tv);
        }
        return locationTv;
    }
}
