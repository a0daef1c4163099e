/*
 * Wraps one inflated favorites row and finds its common child views on demand. Each getter checks
 * its field, calls findViewById on the stored root only while the field is null, caches the result
 * and returns it. If an id is missing from the row's layout, findViewById returns null: the field
 * stays null, the search repeats on every call and the caller gets null. Subclasses read the
 * protected view field to add getters for their type-specific parts.
 */
package com.evlenor.ecloud.im.collection;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlenor.ecloud.R;

/**
 * @desc item基础holder
 */
public class ChatItemCollectionHolder {

    /**
     * item子view
     */
    protected View view;

    /**
     * 标签checkbox
     */
    private CheckBox cbItem;
    private TextView tvChatDate;
    private ImageView ivUserAlbum;
    private TextView tvUserName;
    private LinearLayout tv_cancel;
    private ImageView ivSendStatus;
    private SwipeLayout swl;
    private RelativeLayout ll_collection;

    /**
     * Only stores the root, with no lookups here. Each child view is found the first time its
     * getter is called.
     */
    public ChatItemCollectionHolder(View baseView) {
        this.view = baseView;
    }

    public View getView() {
        return view;
    }

    public CheckBox getCbItem() {
        if (cbItem == null) {
            cbItem = (CheckBox) view.findViewById(R.id.cb_collection_item);
        }
        return cbItem;
    }

    public TextView getTvChatDate() {
        if (tvChatDate == null) {
            tvChatDate =  (TextView) view.findViewById(R.id.tvChatDate);
        }
        return tvChatDate;
    }

    public ImageView getIvUserAlbum() {
        if (ivUserAlbum == null) {
            ivUserAlbum = (ImageView)view.findViewById(R.id.ivUserAlbum);
        }
        return ivUserAlbum;
    }

    public TextView getTvUserName() {
        if (tvUserName == null) {
            tvUserName = (TextView)view.findViewById(R.id.tvUserName);
        }
        return tvUserName;
    }

    public ImageView getIvSendStatus() {
        if (ivSendStatus == null) {
            ivSendStatus = (ImageView)view.findViewById(R.id.ivSendStatus);
        }
        return ivSendStatus;
    }

    /**
     * Casts to the package's SwipeLayout; a swipe id holding another view type throws
     * ClassCastException.
     */
    public SwipeLayout getSwipeLayout() {
        if (swl == null) {
            swl = (SwipeLayout)view.findViewById(R.id.swipe);
        }
        return swl;
    }


    public RelativeLayout getCollectionLayout() {
        if (ll_collection == null) {
            ll_collection = (RelativeLayout)view.findViewById(R.id.test);
        }
        return ll_collection;
    }

    /**
     * Despite the Tv prefix, this casts tv_cancel to LinearLayout, so the layout must declare that
     * id on a LinearLayout or the first call throws ClassCastException.
     */
    public LinearLayout getTvCollectionCancel() {
        if (tv_cancel == null) {
            tv_cancel = (LinearLayout)view.findViewById(R.id.tv_cancel);
        }
        return  tv_cancel;
    }

}
