/*
 * Holds a label row and resolves its single tip text view on first request, caching it for later
 * calls.
 */
package com.evlenor.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.evlenor.ecloud.R;

public class LabelHolder {
    private View view;
    private TextView tvTip;

    public LabelHolder(View view) {
        this.view = view;
    }

    public TextView getDeptTip() {
        if (tvTip == null) {
            tvTip = (TextView) view.findViewById(R.id.iv_dept_tip);
        }
        return tvTip;
    }
}
