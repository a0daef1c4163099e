/*
 * Extends the shared row holder for image-and-text rows. It adds cached lookups for a title, an
 * icon, an info text and the enclosing content cell. Each view is found once by id under the
 * inherited root.
 */
package com.evlenor.ecloud.im.collection;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlenor.ecloud.R;

/**
 * @desc item图文holder
 */
public class ChatItemCollectionImageTextHolder extends ChatItemCollectionHolder {

    private TextView tvImageTextTitle;
    private ImageView ivImageIco_nomal;
    private TextView tvImageTextInfo;
    private RelativeLayout imageTextLayout;

    public ChatItemCollectionImageTextHolder(View baseView) {
        super(baseView);
    }

    public TextView getTvImageTextTitle() {
        if (tvImageTextTitle == null) {
            tvImageTextTitle = (TextView) view.findViewById(R.id.collection_image_text_title_tv);
        }
        return tvImageTextTitle;
    }

    /**
     * Resolves collection_ivImageIco_nomal, not the ivImageIco id that the image holder uses, so
     * the two holders read different ids.
     */
    public ImageView getIvImageIco() {
        if (ivImageIco_nomal == null) {
            ivImageIco_nomal = (ImageView) view.findViewById(R.id.collection_ivImageIco_nomal);
        }
        return ivImageIco_nomal;
    }

    public TextView getTvImageTextInfo() {
        if (tvImageTextInfo == null) {
            tvImageTextInfo = (TextView) view.findViewById(R.id.collection_image_text_info_tv);
        }
        return tvImageTextInfo;
    }

    /**
     * Casts collection_ContentCell to RelativeLayout; any other view type there throws
     * ClassCastException.
     */
    public RelativeLayout getImageTextLayout() {
        if (imageTextLayout == null) {
            imageTextLayout = (RelativeLayout) view.findViewById(R.id.collection_ContentCell);
        }
        return imageTextLayout;
    }

}
