/*
 * Extends the shared row holder for attachment rows. It adds cached lookups for the icon, the size
 * and description text, a progress bar with its progress text, and the enclosing cells. Each
 * getter searches the inherited root view only while its field is still null, so findViewById runs
 * once per view and later calls reuse the cached result.
 */
package com.evlenor.ecloud.im.collection;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlenor.ecloud.R;

/**
 * @desc 附件 holder
 */
public class ChatItemCollectionAttachHolder extends ChatItemCollectionHolder {

    private ImageView ivAttachmentIco;
    private TextView tvAttachmentSize;
    private ProgressBar progressBar;
    private TextView tvAttachmentDesc;
    private TextView tvAttachmentProgress;
    private RelativeLayout chatContentCell;
    private View mLayout;

    public ChatItemCollectionAttachHolder(View baseView) {
        super(baseView);
    }

    public ImageView getIvAttachmentIco() {
        if (ivAttachmentIco == null) {
            ivAttachmentIco = (ImageView) view.findViewById(R.id.ivAttachmentIco);
        }
        return ivAttachmentIco;
    }

    public TextView getTvAttachmentSize() {
        if (tvAttachmentSize == null) {
            tvAttachmentSize = (TextView) view.findViewById(R.id.tvAttachmentSize);
        }
        return tvAttachmentSize;
    }

    /**
     * Resolves progressbar_chat_item_file; the getter's name differs from that id.
     */
    public ProgressBar getProgress() {
        if (progressBar == null) {
            progressBar = (ProgressBar) view.findViewById(R.id.progressbar_chat_item_file);
        }
        return progressBar;
    }

    public TextView getTvAttachmentDesc() {
        if (tvAttachmentDesc == null) {
            tvAttachmentDesc = (TextView) view.findViewById(R.id.tvAttachmentDesc);
        }
        return tvAttachmentDesc;
    }

    public TextView getTvAttachmentProgress() {
        if (tvAttachmentProgress == null) {
            tvAttachmentProgress =  (TextView) view.findViewById(R.id.tvAttachmentProgress);
        }
        return tvAttachmentProgress;
    }

    /**
     * Casts to RelativeLayout, so a chatContentCell of any other view type in the attachment
     * layout throws ClassCastException on the first call.
     */
    public RelativeLayout getChatContentCell() {
        if (chatContentCell == null) {
            chatContentCell = (RelativeLayout) view.findViewById(R.id.chatContentCell);
        }
        return chatContentCell;
    }


    /**
     * Resolves R.id.test, the same id that the base getCollectionLayout uses. This getter caches
     * the view in its own field and returns it as a plain View.
     */
    public View getLayout() {
        if (mLayout == null) {
            mLayout = view.findViewById(R.id.test);
        }
        return mLayout;
    }
}
