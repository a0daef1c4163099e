package com.evlenor.ecloud.component.adapter;

import android.view.View;

/**
 * Callback from holders. operation is an Operation code, and position is the data position.
 */
public interface OnOperationListener {

    /**
     * @param operation operation type
     * @param position  data position
     * @param view      callback view
     */
    void onOperation(int operation, int position, View view);

    /**
     * Values passed as operation.
     */
    interface Operation {
        int ON_TEXTVIEW_CLICK = 0x01;// 点击事件
        int ON_TEXTVIEW_LONGCLICK = 0x02;// 长按事件
    }
}
