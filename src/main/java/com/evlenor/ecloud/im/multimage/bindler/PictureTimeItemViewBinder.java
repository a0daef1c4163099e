/*
 * Binds the section header cell that separates gallery items by date, showing the label already
 * stored on the GalleryPictureTimeBean.
 */
package com.evlenor.ecloud.im.multimage.bindler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlenor.ecloud.R;
import com.evlenor.ecloud.component.mulittype.me.drakeet.multitype.ItemViewBinder;
import com.evlenor.ecloud.im.multimage.bean.GalleryPictureTimeBean;

public class PictureTimeItemViewBinder extends ItemViewBinder<GalleryPictureTimeBean, PictureTimeItemViewBinder.ViewHolder> {
    private Context mContext;

    public PictureTimeItemViewBinder(Context context) {
        this.mContext = context;
    }

    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.binder_picture_time_grid, parent, false);
        return new ViewHolder(convertView);
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, GalleryPictureTimeBean item) {
        holder.bind(item);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView picTime;

        public ViewHolder(View convertView) {
            super(convertView);
            picTime = convertView.findViewById(R.id.pic_time);
        }

        public void bind(GalleryPictureTimeBean bean) {
            // PictureController.containsTime fills dateformat, as either a year-only or a
            // year-and-month label, before the header is added to the list. A header built
            // elsewhere shows whatever the field holds.
            picTime.setText(bean.dateformat);
        }
    }
}
