/*
 * Shows a list of platform content entries, each as a title with an optional rounded thumbnail,
 * and opens an entry's content URL in BrowserActivity when its row is tapped. The adapter keeps
 * the caller's list reference, so items and count are read from that list at each bind.
 */
package com.evlenor.ecloud.im.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlenor.ecloud.R;
import com.evlenor.ecloud.ec.brower.BrowserActivity;
import com.evlenor.ecloud.function.platform.PlatformContentModel;
import com.bumptech.glide.Glide;
import com.rennorex.ecloud.utils.glide.GlideRoundTransform;

import java.util.List;

public class PlatformMultiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<PlatformContentModel> mData;

    public PlatformMultiAdapter(Context context, List<PlatformContentModel> platformContentModel) {
        mContext = context;
        mData = platformContentModel;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // The type argument is ignored, so every position uses platform_multi_item; attachToRoot
        // is false so the RecyclerView adds the view itself.
        return new PlatformMultiItemHolder(LayoutInflater.from(mContext).inflate(R.layout.platform_multi_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PlatformMultiItemHolder platformMultiItemHolder = (PlatformMultiItemHolder) holder;
        final PlatformContentModel model = mData.get(position);
        platformMultiItemHolder.tv_platform_multi_item.setText(model.getTitle());

        String url = model.getThumbMediaId();
        // Both branches set visibility because a recycled holder may still be GONE from an earlier
        // row without a thumbnail; a null or empty id hides the image instead of leaving a blank
        // slot.
        if (!TextUtils.isEmpty(url)) {
            platformMultiItemHolder.iv_platform_multi_item.setVisibility(View.VISIBLE);
            // The solid color drawable is shown until the load finishes.
            Glide.with(mContext).load(url).bitmapTransform(new GlideRoundTransform(mContext, 3)).placeholder(new ColorDrawable(0xffe9e9e9)).into(platformMultiItemHolder.iv_platform_multi_item);
        } else {
            platformMultiItemHolder.iv_platform_multi_item.setVisibility(View.GONE);
        }

        // A new listener replaces the old one on each bind and captures this position's model, so
        // a recycled row never opens a previous entry; entries without a content URL ignore taps.
        platformMultiItemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String contentUrl = model.getContentUrl();
                if (!TextUtils.isEmpty(contentUrl)) {
                    Intent intent = new Intent(mContext, BrowserActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("url", contentUrl);
                    // The three db_* extras are fixed literals, not values taken from the model.
                    intent.putExtra("db_token_name", "not empty");
                    intent.putExtra("db_token", "not empty");
                    intent.putExtra("db_domain", "not empty");
                    mContext.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    private class PlatformMultiItemHolder extends RecyclerView.ViewHolder {
        private ImageView iv_platform_multi_item;
        private TextView tv_platform_multi_item;

        public PlatformMultiItemHolder(View view) {
            super(view);
            iv_platform_multi_item = (ImageView) view.findViewById(R.id.platform_multi_item_iv);
            tv_platform_multi_item = (TextView) view.findViewById(R.id.platform_multi_item_tv);
        }

    }
}
