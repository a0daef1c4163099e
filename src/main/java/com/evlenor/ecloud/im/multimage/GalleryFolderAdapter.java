/*
 * Binds a list of GalleryFolderModel entries to rows that show each folder's name, its image count
 * followed by a fixed suffix, and a cover picture found by the model's image id. getView reuses
 * rows through a ViewHolder kept in the row's tag. It shows a bitmap from the AsyncImageLoader
 * memory cache when there is one, and otherwise asks the loader to load it. The cover view is
 * tagged with the image id before any load starts. clearCache and onDestroy both pass through to
 * the loader's clearCache.
 */
package com.evlenor.ecloud.im.multimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlenor.ecloud.R;

import java.util.ArrayList;
import java.util.List;

public class GalleryFolderAdapter extends BaseAdapter {

	/**
	 * Held by reference, so changes the caller makes to this list appear after
	 * notifyDataSetChanged.
	 */
	private List<GalleryFolderModel> listData;
	private LayoutInflater inflater;

	private AsyncImageLoader imageLoader;

	public GalleryFolderAdapter(Context context,
			List<GalleryFolderModel> listData, View view) {
		this.listData = listData;
		this.inflater = LayoutInflater.from(context);
		List<Long> imageIds = new ArrayList<Long>();
		for (GalleryFolderModel model : listData) {
			imageIds.add(model.getImageid());
		}
		this.imageLoader = new AsyncImageLoader(context, view, 0);
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so callers read listData directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final GalleryFolderModel model = listData.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.gallery_folder_item, null);
			holder.folderImage = (ImageView) convertView
					.findViewById(R.id.folder_img);
			holder.folderName = (TextView) convertView
					.findViewById(R.id.folder_name);
			holder.folderCount = (TextView) convertView
					.findViewById(R.id.folder_count);
			holder.default_folder_img = (ImageView) convertView
					.findViewById(R.id.default_folder_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.folderName.setText(model.getFolderName());
		holder.folderCount.setText(model.getImgCount() + "\u5f20");
		// A recycled row would still show the picture from its earlier position, so the image is
		// cleared and the view is retagged with the new id first.
		holder.folderImage.setImageDrawable(null);
		holder.folderImage.setTag(model.getImageid());
		holder.default_folder_img.setVisibility(View.VISIBLE);

		// On a cache hit the bitmap is shown at once; on a miss the placeholder stays visible and
		// loadImage is called with the image id.
		Bitmap bitmap = imageLoader.getBitmapFromMemCache(model.getImageid());
		if (bitmap != null) {
			holder.folderImage.setImageBitmap(bitmap);
		} else {
			holder.default_folder_img.setVisibility(View.VISIBLE);
			holder.folderImage.setImageBitmap(null);
			imageLoader.loadImage(model.getImageid());
		}
		return convertView;
	}

	public void onDestroy() {
		clearCache();
	}

	public void clearCache() {
		imageLoader.clearCache();
	}

	/**
	 * Caches the row's child views so that findViewById runs only when a row is first inflated.
	 */
	private class ViewHolder {
		public ImageView folderImage;
		public ImageView default_folder_img;
		public TextView folderName;
		public TextView folderCount;
	}

}
