/*
 * Feeds a grid of picked images and control cells, chosen by each item's type: 1 is the add
 * button, 2 the remove button, 3 an empty cell, and any other value an image file shown as a
 * cached 120 by 120 thumbnail. A delete mode set from outside hides the remove button and shows a
 * delete mark on each image.
 */
package com.evlenor.ecloud.im.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.evlenor.ecloud.R;
import com.evlenor.ecloud.im.activity.adapter.holder.FlyImageItemHolder;
import com.evlenor.ecloud.model.ImageModel;
import com.evlenor.ecloud.utils.FileHelper;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

public class FlyImageAdapter extends ArrayAdapter<ImageModel> {
	private LayoutInflater mInflater;
	private boolean isDeleteStatus = false;
	
	/**
	 * Thumbnails keyed by file path behind soft references. An entry may still be present while
	 * its bitmap has already been collected.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	
	public FlyImageAdapter(Context context, List<ImageModel> objects) {
		super(context, 0, objects);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Only stores the flag. Rows change when the grid next redraws, for example after
	 * notifyDataSetChanged.
	 */
	public void setDeleteStatus(boolean isOn){
		isDeleteStatus = isOn;
	}
	
	/**
	 * Recycles the cached bitmaps that are still alive and empties the cache. Thumbnails still on
	 * screen must not be drawn afterwards, since drawing a recycled bitmap throws.
	 */
	public void destory() {
		for (SoftReference<Bitmap> softReference : imageCache.values()) {
			Bitmap bitmap = softReference.get();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		
		System.gc();
		imageCache.clear();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FlyImageItemHolder holder;
		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.fly_image_item, null);
			holder = new FlyImageItemHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (FlyImageItemHolder) convertView.getTag();
		}
		ImageModel model = getItem(position);
		
		// Each branch sets the visibility of both the delete mark and the image, because the
		// holder may come from a row of another type.
		if (model.getItemtype() == 1) {
			holder.getDeleteItem().setVisibility(View.GONE);
			holder.getIamgeItem().setImageResource(R.drawable.im_member_add_button_selector);
			holder.getIamgeItem().setVisibility(View.VISIBLE);
		} else if (model.getItemtype() == 2) {
			holder.getDeleteItem().setVisibility(View.GONE);
			if (isDeleteStatus) {
				holder.getIamgeItem().setVisibility(View.GONE);
			} else {
				holder.getIamgeItem().setVisibility(View.VISIBLE);
			}
			holder.getIamgeItem().setImageResource(R.drawable.im_member_del_button_selector);
		} else if (model.getItemtype() == 3) {
			holder.getDeleteItem().setVisibility(View.GONE);
			holder.getIamgeItem().setVisibility(View.GONE);
		} else {
			if (isDeleteStatus) {
				holder.getDeleteItem().setVisibility(View.VISIBLE);
				holder.getIamgeItem().setVisibility(View.GONE);
			} else {
				holder.getDeleteItem().setVisibility(View.GONE);
			}
			// Image cells always end with the image visible. Only the delete mark depends on the
			// mode.
			holder.getIamgeItem().setVisibility(View.VISIBLE);
			showImage(holder.getIamgeItem(), model);
		}
		
		return convertView;
	}

	/**
	 * Looks the path up in the cache and decodes on a miss or a cleared reference, caching any
	 * bitmap it gets. A failed decode clears the drawable so a recycled view does not keep the
	 * previous picture.
	 */
	private void showImage(ImageView imageView, ImageModel model) {
		Bitmap bitmap = null;
		if (imageCache.containsKey(model.getPath())) {
			SoftReference<Bitmap> softReference = imageCache.get(model.getPath());
			bitmap = softReference.get();
		}
		
		if (bitmap == null) {
			bitmap = FileHelper.readImageFile(model.getPath(), 120, 120);
			if (bitmap != null) {
				imageCache.put(model.getPath(), new SoftReference<Bitmap>(bitmap));
			}
		}
		
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageDrawable(null);
		}
	}
}
