/*
 * Shows video files as a grid of first-frame thumbnails, each with a selection checkbox and a play
 * button, over a list of VideoInfoItem objects that the caller owns and may change. getView fills
 * or reuses a row, takes the thumbnail from a path-keyed cache or extracts it with getFirstFrame,
 * and rebinds the click handlers to the current item. A checkbox click updates the item, tints the
 * thumbnail and notifies the registered ImageSelectListener, which may reverse the choice. The
 * play button opens VideoPlayerActivity with the file path, and destory belongs to teardown
 * because it recycles every cached bitmap.
 */
package com.evlenor.ecloud.im.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.evlenor.ecloud.R;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class VideoFolderListAdapter extends BaseAdapter {

	private List<VideoInfoItem> listData;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Thumbnails are keyed by absolute file path. The soft references let the collector drop them
	 * under memory pressure, after which getView extracts the frame again.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	private ImageSelectListener imageSelectListener;


	public void setImageSelectListener(ImageSelectListener imageSelectListener) {
		this.imageSelectListener = imageSelectListener;
	}

	public VideoFolderListAdapter(Context context, List<VideoInfoItem> listData, View curearrow) {
		this.listData = listData;
		inflater = LayoutInflater.from(context);
		this.context = context;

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

	/**
	 * Recycles the cached bitmaps the collector has not yet cleared, then empties the cache. A
	 * recycled bitmap can no longer be drawn, so this must only run once no row still shows one.
	 */
	public void destory() {
		Collection<SoftReference<Bitmap>> list = imageCache.values();
		for (SoftReference<Bitmap> refBitmap : list) {
			Bitmap bitmap = refBitmap.get();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		System.gc();
		imageCache.clear();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final VideoInfoItem model = listData.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.video_info_list_item, null);

			holder.imageView = (ImageView) convertView.findViewById(R.id.folder_list_item_img);
			holder.iv_video_play = (ImageView) convertView.findViewById(R.id.iv_video_play);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.folder_list_item_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Bitmap bitmap = null;
		// A cache hit can still yield null when the soft reference was cleared, and that case
		// falls through to extraction below.
		if (imageCache.containsKey(model.getFilePath())) {
			SoftReference<Bitmap> refBitmap = imageCache.get(model.getFilePath());
			bitmap = refBitmap.get();
		}

		// bitmap不存在或已被回收
		if (bitmap == null) {
			// 获取视频帧画面
			bitmap = getFirstFrame(model.getFilePath());
			// Extraction runs on the calling thread for each miss. A null result, from a missing
			// or unreadable file, is not cached, so it is tried again on every bind.
			if (bitmap != null) {
				imageCache.put(model.getFilePath(), new SoftReference<Bitmap>(bitmap));
			}

		}

		if (bitmap != null) {
			holder.imageView.setImageBitmap(bitmap);
		} else {
			holder.imageView.setImageBitmap(null);
		}

		// Selection state and tint are reapplied on every bind because a recycled row still
		// carries the previous item's state.
		holder.checkBox.setChecked(model.isSelected());
		if (model.isSelected()) {
			holder.imageView.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
		} else {
			holder.imageView.clearColorFilter();
		}

		final ImageView img = holder.imageView;
		final int pos = position;
		final CheckBox checkBox= holder.checkBox;
		// The handlers are replaced on each bind so that a recycled row acts on its current item
		// and position, not the one it was created for.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The CheckBox has already toggled itself when onClick runs, so its state is the
				// new choice. The listener is told afterwards and may undo it.
				boolean isCheck = checkBox.isChecked();

				model.setSelected(isCheck);
				if (isCheck) {
					img.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
				} else {
					img.clearColorFilter();
				}
				checkBox.setChecked(model.isSelected());

				if (imageSelectListener != null) {
					imageSelectListener.onImageSelect(model.isSelected(), pos, checkBox);
				}
			}
		});

		holder.iv_video_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,VideoPlayerActivity.class);
				intent.putExtra("videosrcpath",model.getFilePath());
				context.startActivity(intent);
			}
		});

		return convertView;
	}


	/**
	 * Returns null when the file does not exist or the retriever throws, and the retriever is
	 * released once created. getFrameAtTime with no time lets the platform pick a representative
	 * frame.
	 */
	private Bitmap getFirstFrame(String videoPath) {
		Bitmap bitmap = null;
		File videoFile = new File(videoPath);
		if (!videoFile.exists()) {
			return null;
		}
		MediaMetadataRetriever media = new MediaMetadataRetriever();
		try {
			media.setDataSource(videoPath);
			bitmap = media.getFrameAtTime();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			try {
				media.release();
			} catch (Exception e) {
			}
		}
		return bitmap;
	}

	private class ViewHolder {
		public ImageView imageView;
		public ImageView iv_video_play;
		public CheckBox checkBox;
	}

	/**
	 * Called after a checkbox click has already stored the new state on the item, with the row
	 * position and the CheckBox so the receiver can reverse the selection.
	 */
	public interface ImageSelectListener {
		void onImageSelect(boolean isSelect, int position, CheckBox checkBox);
	}
}
