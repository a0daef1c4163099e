/*
 * Binds a grid cell for a GalleryPictureSelectBean, adding an overlay image that is shown only for
 * content type 3. Each bind runs the same sequence: marker state, overlay visibility, a fresh
 * click listener reporting the adapter position, then the preview from the local attachment path.
 * Content type 3 tries PictureController.loadVideoPicture before falling back to Glide, and an
 * invalid path in either branch shows the placeholder.
 */
package com.evlenor.ecloud.im.multimage.bindler;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evlenor.ecloud.R;
import com.evlenor.ecloud.component.mulittype.me.drakeet.multitype.ItemViewBinder;
import com.evlenor.ecloud.im.multimage.I.OnItemClickListener;
import com.evlenor.ecloud.im.multimage.bean.GalleryPictureSelectBean;
import com.evlenor.ecloud.im.multimage.controller.PictureController;
import com.evlenor.ecloud.utils.ValidUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

public class VideoItemViewBinder extends ItemViewBinder<GalleryPictureSelectBean, VideoItemViewBinder.ViewHolder> {
    private Context mContext;
    private OnItemClickListener onItemClickListener;

    public VideoItemViewBinder(Context context, OnItemClickListener onItemClickListener) {
        this.mContext = context;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    protected VideoItemViewBinder.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // Inflates its own layout, which must contain pic_layout, pic_selsector, pic_preview and
        // pic_video_preview or the lookups below return null.
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.binder_video_grid, parent, false);
        return new ViewHolder(convertView);
    }

    @Override
    protected void onBindViewHolder(VideoItemViewBinder.ViewHolder holder, GalleryPictureSelectBean item) {
        holder.bind(item);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout picLayout;
        private ImageView picSelsector;
        private ImageView picPreview;
        private ImageView picVideoPreview;

        public ViewHolder(View convertView) {
            super(convertView);

            picLayout = convertView.findViewById(R.id.pic_layout);
            picSelsector = convertView.findViewById(R.id.pic_selsector);
            picPreview = convertView.findViewById(R.id.pic_preview);
            picVideoPreview = convertView.findViewById(R.id.pic_video_preview);

        }

        /**
         * Every view state is set on each call because holders are recycled between items with
         * different content types and selection states.
         */
        public void bind(GalleryPictureSelectBean bean) {
            if (bean.isShow()) {
                picSelsector.setVisibility(View.VISIBLE);
                picSelsector.setSelected(bean.isSelected());
            } else {
                picSelsector.setVisibility(View.GONE);
            }

            // Overlay visibility depends only on the content type, whether or not a preview frame
            // is found.
            if (bean.getModel().getContenttype() == 3) {
                picVideoPreview.setVisibility(View.VISIBLE);
            } else {
                picVideoPreview.setVisibility(View.GONE);
            }

            // Rebound each time so the listener reads the current adapter position when tapped; a
            // null listener makes taps a no-op.
            picLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(getAdapterPosition());
                    }
                }
            });

            // This branch passes the path to Glide without checking that the file exists, and
            // RESULT caches only the transformed image on disk.
            if (bean.getModel().getContenttype() == 1) {
                if (ValidUtils.isValid(bean.getModel().getAttachment())){
                    Glide.with(mContext)
                            .load(new File(bean.getModel().getAttachment()))
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .placeholder(R.drawable.default_image_icon)
                            .thumbnail(0.2f)
                            .crossFade()
                            .centerCrop()
                            .into(picPreview);
                }else {
                    picPreview.setImageResource(R.drawable.default_image_icon);
                }

            } else if (bean.getModel().getContenttype() == 3) {
                if (ValidUtils.isValid(bean.getModel().getAttachment())){
                    // Reuses a frame cached for this path or extracts one. A null result sends the
                    // same path to Glide, which then caches both source and result.
                    Bitmap bitmap = PictureController.loadVideoPicture(bean.getModel().getAttachment());
                    if (bitmap != null) {
                        picPreview.setImageBitmap(bitmap);
                    } else {
                        Glide.with(mContext)
                                .load(new File(bean.getModel().getAttachment()))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(R.drawable.default_image_icon)
                                .thumbnail(0.2f)
                                .crossFade()
                                .centerCrop()
                                .into(picPreview);
                    }
                }else {
                    picPreview.setImageResource(R.drawable.default_image_icon);
                }

            }
        }
    }
}
