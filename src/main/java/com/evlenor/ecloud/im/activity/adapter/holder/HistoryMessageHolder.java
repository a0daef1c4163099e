/*
 * Holds a history-message row view and lazily resolves its cover image, subject and time views,
 * each looked up once on first access and then served from its cached field.
 */
package com.evlenor.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlenor.ecloud.R;

public class HistoryMessageHolder {

    private View view;
    private ImageView ivCoverIcon;
    private TextView tvSubject;
    private TextView tvTime;

    public HistoryMessageHolder(View view) {
        this.view = view;
    }

    /**
     * Returns null, and looks again on the next call, when the row holds no view with this id.
     */
    public ImageView getCoverIcon() {
        if (ivCoverIcon == null) {
            ivCoverIcon = (ImageView) view.findViewById(R.id.iv_cover_image);
        }
        return ivCoverIcon;
    }

    public TextView getSubject() {
        if (tvSubject == null) {
            tvSubject = (TextView) view.findViewById(R.id.tv_subject);
        }
        return tvSubject;
    }

    public TextView getTime() {
        if (tvTime == null) {
            tvTime = (TextView) view.findViewById(R.id.tv_time);
        }
        return tvTime;
    }


}
