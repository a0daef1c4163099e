/*
 * Adds to the shared row holder a cached lookup of the ListView that a multi-entry image-and-text
 * row holds, resolved once from muti_image_text_lv.
 */
package com.evlenor.ecloud.im.collection;

import android.view.View;
import android.widget.ListView;

import com.evlenor.ecloud.R;

/**
 * @desc item图文多条记录holder
 */

public class ChatItemCollectionImageTextListHolder extends ChatItemCollectionHolder {
    private ListView listview;
    public ChatItemCollectionImageTextListHolder(View baseView) {
        super(baseView);
    }

    public ListView getListview() {
        if (listview == null) {
            listview = (ListView) view.findViewById(R.id.muti_image_text_lv);
        }
        return listview;
    }
}
