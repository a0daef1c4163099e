/*
 * Binds one gallery grid cell for a GalleryPictureSelectBean in a multi-type RecyclerView list.
 * The holder sets a selection marker from the bean's show and selected flags and reports taps
 * through OnItemClickListener with the adapter position. It then fills the preview from the chat
 * content's local attachment path. Content type 1 is loaded from the file by Glide. Content type 3
 * first asks PictureController.loadVideoPicture for a cached or newly extracted frame, and falls
 * back to Glide only when that returns null.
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
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class PictureItemViewBinder extends ItemViewBinder<GalleryPictureSelectBean, PictureItemViewBinder.ViewHolder> {
    private Context mContext;
    /**
     * May be null, in which case taps are ignored.
     */
    private OnItemClickListener onItemClickListener;
    private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

    public PictureItemViewBinder(Context context,OnItemClickListener onItemClickListener) {
        this.mContext  = context;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // Inflates with the stored context rather than the supplied inflater; attachToRoot is
        // false because RecyclerView attaches the view itself.
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.binder_picture_grid, parent, false);
        return new ViewHolder(convertView);
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, GalleryPictureSelectBean item) {
        holder.bind(item);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout picLayout;
        private ImageView picPreview;
        private ImageView picSelsector;

        public ViewHolder(View convertView) {
            super(convertView);
            picLayout = convertView.findViewById(R.id.pic_layout);
            picPreview = convertView.findViewById(R.id.pic_preview);
            picSelsector = convertView.findViewById(R.id.pic_selsector);
        }

        /**
         * Runs on every bind, so each step must overwrite whatever state the previous item left in
         * this recycled holder.
         */
        public void bind(GalleryPictureSelectBean bean) {
            // With selection mode off, the marker is removed from layout entirely, and its
            // selected state is only set while it is shown.
            if (bean.isShow()) {
                picSelsector.setVisibility(View.VISIBLE);
                picSelsector.setSelected(bean.isSelected());
            } else {
                picSelsector.setVisibility(View.GONE);
            }

            // A new listener replaces the old one on each bind. The position is read at click
            // time, so it stays correct after items above are inserted or removed. It can be
            // RecyclerView.NO_POSITION if the item is gone.
            picLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(getAdapterPosition());
                    }
                }
            });

            if (bean.getModel().getContenttype() == 1) {
                // An invalid path and a path whose file no longer exists both fall back to the
                // placeholder, so Glide is never handed a missing file.
                if (ValidUtils.isValid(bean.getModel().getAttachment())){
                    File imageFile = new File(bean.getModel().getAttachment());
                    if (imageFile.exists()){
                        // ALL caches both the source and the center-cropped result on disk, and
                        // thumbnail(0.2f) shows a 20%-size load first.
                        Glide.with(mContext)
                                .load(new File(bean.getModel().getAttachment()))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(R.drawable.default_image_icon)
                                .thumbnail(0.2f)
                                .crossFade()
                                .centerCrop()
                                .into(picPreview);
                    }else {
                        picPreview.setImageResource(R.drawable.default_image_icon);
                    }

                }else {
                    picPreview.setImageResource(R.drawable.default_image_icon);
                }
            } else if (bean.getModel().getContenttype() == 3) {
                if (!ValidUtils.isValid(bean.getModel().getAttachment())) {
                    picPreview.setImageResource(R.drawable.default_image_icon);
                    return;
                }
                // Served from PictureController's static soft-reference cache when present,
                // otherwise extracted with MediaMetadataRetriever; null means the file is missing
                // or could not be read.
                Bitmap bitmap = PictureController.loadVideoPicture(bean.getModel().getAttachment());
                if (bitmap != null){
                    picPreview.setImageBitmap(bitmap);
                }else {
                    Glide.with(mContext)
                            .load(new File(bean.getModel().getAttachment()))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.default_image_icon)
                            .thumbnail(0.2f)
                            .crossFade()
                            .centerCrop()
                            .into(picPreview);
                }
            }
        }
    }
}
