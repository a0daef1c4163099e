/*
 * Binds PictureFolderItem entries to grid cells, each with a thumbnail, a placeholder and a
 * checkbox. Rows are reused through a ViewHolder. The thumbnail view is tagged with the image id,
 * and the placeholder with that id plus "default". getView shows only a bitmap already in the
 * loader's memory cache; the loader is given every image id when it is built. A checkbox click
 * writes the new state into the shared item and tints the thumbnail gray with MULTIPLY. It then
 * reports to ImageSelectListener with the position and the checkbox, so the listener can undo the
 * tick.
 */
package com.evlenor.ecloud.im.multimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.evlenor.ecloud.R;

import java.util.ArrayList;
import java.util.List;

public class GalleryFolderListAdapter extends BaseAdapter {

	private List<PictureFolderItem> listData;
	private LayoutInflater inflater;

	private AsyncImageLoader imageLoader;
	private ImageSelectListener imageSelectListener;

	public void setImageSelectListener(ImageSelectListener imageSelectListener) {
		this.imageSelectListener = imageSelectListener;
	}

	public GalleryFolderListAdapter(Context context,
			List<PictureFolderItem> listData, View view) {
		this.listData = listData;
		this.inflater = LayoutInflater.from(context);
		List<Long> imageIds = new ArrayList<Long>();
		for (final PictureFolderItem model : listData) {
			imageIds.add(model.getImageid());
		}
		// The loader receives the grid view and the ids of all items up front.
		this.imageLoader = new AsyncImageLoader(context, view, imageIds, 0);
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PictureFolderItem model = listData.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.gallery_folder_list_item,
					null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.folder_list_item_img);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.folder_list_item_check);
			holder.default_folder_img = (ImageView) convertView
					.findViewById(R.id.default_folder_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.imageView.setTag(model.getImageid());
		holder.default_folder_img.setTag(model.getImageid() + "default");
		holder.default_folder_img.setVisibility(View.VISIBLE);

		// Reads only the memory cache; this method does not start a load.
		Bitmap bitmap = imageLoader.getBitmapFromMemCache(model.getImageid());
		if (bitmap != null) {
			holder.imageView.setImageBitmap(bitmap);
		} else {
			holder.default_folder_img.setVisibility(View.VISIBLE);
			holder.imageView.setImageBitmap(null);
		}

		// A recycled row keeps its old tick and tint, so both are restored from the model.
		holder.checkBox.setChecked(model.isSelected());
		if (model.isSelected()) {
			holder.imageView.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
		} else {
			holder.imageView.clearColorFilter();
		}

		final CheckBox checkBox = holder.checkBox;
		final ImageView img = holder.imageView;
		final int pos = position;
		
		// A new listener is set on each bind so that a recycled checkbox updates this position's
		// model and not the one it showed before.
		holder.checkBox.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isCheck = checkBox.isChecked();
				model.setSelected(isCheck);
				if (isCheck) {
					img.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
				} else {
					img.clearColorFilter();
				}
				// Applies the model's state back to the checkbox after the model has been updated.
				checkBox.setChecked(model.isSelected());
				if (imageSelectListener != null) {
					imageSelectListener.onImageSelect(model.isSelected(), pos, checkBox);
				}
				
			}
		});
		return convertView;
	}

	public void clearCache() {
		imageLoader.clearCache();
	}

	private class ViewHolder {
		public ImageView imageView;
		public ImageView default_folder_img;
		public CheckBox checkBox;
	}

	/**
	 * The checkbox is passed so that the receiver can clear the tick when it rejects a selection.
	 */
	public interface ImageSelectListener {
		void onImageSelect(boolean isChecked, int position, CheckBox checkBox);
	}

}
