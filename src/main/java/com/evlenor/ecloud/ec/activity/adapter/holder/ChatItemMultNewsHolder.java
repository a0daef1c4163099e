/*
 * Gives an adapter cached access to the views of a multi-article chat row. These are a cover photo
 * with an overlaid title, an image loading bar, a download failure tip, and three LinearLayouts
 * for the top slot, the item container and the bottom slot. Each getter searches the row view once
 * and afterwards returns the stored reference.
 */
package com.evlenor.ecloud.ec.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evlenor.ecloud.R;

/**
 * 多文章 Item 辅助类
 *
 */
public class ChatItemMultNewsHolder extends ChatItemHolder {

    /** 暴露给Adapter使用 */
    private ImageView ivNewsPhoto;
    private TextView tvNewsTitleInImage;
    private ProgressBar imgLoadingBar;
    private TextView tvDownloadFailTips;

    private LinearLayout topSlotLayout;
    private LinearLayout newsItemContainer;
    private LinearLayout bottomSlotLayout;

    public ChatItemMultNewsHolder(View baseView) {
        super(baseView);
    }

    /**
     * The photo, loading bar and failure tip ids are the same ones ChatItemSingleNewsHolder looks
     * up, so both row layouts must define views of these types under these ids.
     */
    public ImageView getIvNewsPhoto() {
        if (null == ivNewsPhoto) {
            ivNewsPhoto = (ImageView) view.findViewById(R.id.reader_app_item_photo_iv);
        }
        return ivNewsPhoto;
    }

    public TextView getTvNewsTitleInImage() {
        if (null == tvNewsTitleInImage) {
            tvNewsTitleInImage = (TextView) view.findViewById(R.id.title_textview_in_image);
        }
        return tvNewsTitleInImage;
    }

    public ProgressBar getImgLoadingBar() {
        if (null == imgLoadingBar) {
            imgLoadingBar = (ProgressBar) view.findViewById(R.id.item_loading_pb);
        }
        return imgLoadingBar;
    }

    public TextView getTvDownloadFailTips() {
        if (null == tvDownloadFailTips) {
            tvDownloadFailTips = (TextView) view.findViewById(R.id.download_fail_tips);
        }
        return tvDownloadFailTips;
    }


    /**
     * Only a non-null result is cached; a layout without this id makes each call repeat
     * findViewById and return null.
     */
    public LinearLayout getNewsItemContainer() {
        if (newsItemContainer == null)
            newsItemContainer = (LinearLayout)view.findViewById(R.id.news_itemcontainer);
        return newsItemContainer;
    }

    public LinearLayout getTopSlotLayout() {
        if (topSlotLayout == null)
            topSlotLayout = (LinearLayout)view.findViewById(R.id.topSlot);
        return topSlotLayout;
    }

    public LinearLayout getBottomSlotLayout() {
        if (bottomSlotLayout == null)
            bottomSlotLayout = (LinearLayout)view.findViewById(R.id.bottomSlot);
        return bottomSlotLayout;
    }
}
