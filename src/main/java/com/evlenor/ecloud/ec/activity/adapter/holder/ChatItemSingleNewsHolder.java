/*
 * Gives an adapter cached access to the views of a single-article chat row: title, date, photo,
 * body text, an image loading bar, a download failure tip and the layout that holds the article.
 * Each getter looks up its view in the shared row view on first use and returns the stored
 * reference after that.
 */
package com.evlenor.ecloud.ec.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evlenor.ecloud.R;

/**
 * 单文章 Item 辅助类.
 *
 */
public class ChatItemSingleNewsHolder extends ChatItemHolder {

    /** 暴露给Adapter使用 */
    private TextView tvNewsTitle;
    private TextView tvNewsDate;
    private ImageView ivNewsPhoto;
    private TextView tvNewsContent;
    private ProgressBar loadingBar;
    private TextView tvDownloadFailTips;
    private LinearLayout newsLayout;

    public ChatItemSingleNewsHolder(View baseView) {
        super(baseView);
    }

    /**
     * A missing id leaves the field null, so the lookup repeats on every call until it finds a
     * view.
     */
    public TextView getTvNewsTitle() {
        if (null == tvNewsTitle) {
            tvNewsTitle = (TextView) view.findViewById(R.id.reader_app_item_title_tv);
        }
        return tvNewsTitle;
    }

    public TextView getTvNewsDate() {
        if (null == tvNewsDate) {
            tvNewsDate = (TextView) view.findViewById(R.id.reader_app_item_date_tv);
        }
        return tvNewsDate;
    }

    public ImageView getIvNewsPhoto() {
        if (null == ivNewsPhoto) {
            ivNewsPhoto = (ImageView) view.findViewById(R.id.reader_app_item_photo_iv);
        }
        return ivNewsPhoto;
    }

    public TextView getTvNewsContent() {
        if (null == tvNewsContent) {
            tvNewsContent = (TextView) view.findViewById(R.id.reader_app_item_content_tv);
        }
        return tvNewsContent;
    }

    public ProgressBar getLoadingBar() {
        if (null == loadingBar) {
            loadingBar = (ProgressBar) view.findViewById(R.id.item_loading_pb);
        }
        return loadingBar;
    }

    public TextView getTvDownloadFailTips() {
        if (null == tvDownloadFailTips) {
            tvDownloadFailTips = (TextView) view.findViewById(R.id.download_fail_tips);
        }
        return tvDownloadFailTips;
    }

    /**
     * This layout is looked up under the topSlot id, the same id ChatItemMultNewsHolder uses for
     * its top slot, so the single-article row layout must define a LinearLayout with that id or
     * the cast fails.
     */
    public LinearLayout getNewsLayout() {
        if (newsLayout == null)
            newsLayout = (LinearLayout)view.findViewById(R.id.topSlot);
        return newsLayout;
    }
}
