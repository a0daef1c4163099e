/*
 * Shows the pictures of one folder in a grid, each with a thumbnail and a selection checkbox. One
 * LoadThumbnails thread, started in the constructor, serves a queue: getView adds items whose
 * thumbnail is not cached, and the thread loads them in order from MediaStore into a map of soft
 * references. UpdateThumbnailsHandler then draws each one into its row if that row is visible.
 * Checkbox clicks update the item and report to the PictureCallback, and onDestroy empties the
 * cache and stops the thread.
 */
package com.evlenor.ecloud.im.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.evlenor.ecloud.R;
import com.evlenor.ecloud.im.multimage.PictureFolderItem;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class PictureFloderPreviewAdapter extends ArrayAdapter<PictureFolderItem> {

	private LayoutInflater mInflater;
	private HashMap<Long, SoftReference<Bitmap>> imageCache;
	private UpdateThumbnailsHandler handler;
	private LoadThumbnails loadThumbnails;
	private PictureCallback callback;

	public PictureFloderPreviewAdapter(Context context,
			List<PictureFolderItem> objects, GridView gridview) {
		// The layout ids are 0 because getView inflates its own layout.
		super(context, 0, 0, objects);
		mInflater = (LayoutInflater) this.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		imageCache = new HashMap<Long, SoftReference<Bitmap>>();
		// The handler binds to the constructing thread's Looper, so construct the adapter on the
		// UI thread.
		handler = new UpdateThumbnailsHandler(gridview, this);
		loadThumbnails = new LoadThumbnails();
		loadThumbnails.start();
	}

	/**
	 * Must be set before any checkbox can be clicked, since OnSelectClick calls it without a
	 * check.
	 */
	public void setCallback(PictureCallback callback) {
		this.callback = callback;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PictureFloderItemHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.pictrue_folder_preview_item, null);
			holder = new PictureFloderItemHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (PictureFloderItemHolder) convertView.getTag();
		}
		PictureFolderItem item = getItem(position);
		holder.getCkPictrue().setChecked(item.isSelected());
		// A new listener is set on each bind, so a recycled checkbox reports for the item now
		// shown.
		holder.getCkPictrue().setOnClickListener(
				new OnSelectClick(item, holder.getCkPictrue()));
		Bitmap bmp = null;
		synchronized (imageCache) {
			if (imageCache.containsKey(item.getImageid())) {
				SoftReference<Bitmap> refer = imageCache.get(item.getImageid());
				bmp = refer.get();
				if (bmp != null) {
					holder.getIvThumb().setImageBitmap(bmp);
				}
			}
		}
		if (bmp == null) {
			// An item bound again before its load ends is queued again and loaded again.
			loadThumbnails.notifyLoad(item);
		}
		return convertView;
	}

	public void onDestroy() {
		synchronized (imageCache) {
			Iterator<Long> iterator = imageCache.keySet().iterator();
			while (iterator.hasNext()) {
				long key = iterator.next();
				SoftReference<Bitmap> softreference = imageCache.get(key);
				Bitmap bmp = softreference.get();
				if (bmp != null) {
					bmp.recycle();
				}
				iterator.remove();
			}
		}
		// The loader exits at its next check of the queue; a thumbnail already being read is still
		// stored and posted.
		loadThumbnails.stopLoad();
	}

	private class LoadThumbnails extends Thread {
		private Vector<PictureFolderItem> queue = new Vector<PictureFolderItem>();
		private boolean isRunning;

		@Override
		public void run() {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			isRunning = true;
			while (isRunning) {
				PictureFolderItem pfi = null;
				synchronized (queue) {
					// After a wake, the loop ends if stopLoad ran or the queue is still empty, so
					// an interrupt or spurious wake with nothing queued also ends the thread.
					if (queue.isEmpty()) {
						try {
							queue.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (isRunning && !queue.isEmpty()) {
						// Items are taken first in, first out, and the thumbnail is read outside
						// the lock so getView can keep queuing.
						pfi = queue.remove(0);
					} else {
						break;
					}
				}
				Bitmap bmp = MediaStore.Images.Thumbnails.getThumbnail(
						getContext().getContentResolver(), pfi.getImageid(),

						MediaStore.Images.Thumbnails.MINI_KIND, options);
				Message msg = handler.obtainMessage();
				if (bmp != null) {
					synchronized (imageCache) {
						imageCache.put(pfi.getImageid(),
								new SoftReference<Bitmap>(bmp));
					}
					msg.what = 1;
					// The item is sent rather than a position, so the handler finds the row from
					// the list as it stands at delivery.
					msg.obj = pfi;
				} else {
					msg.what = 0;
				}
				handler.sendMessage(msg);
			}
		}

		public void notifyLoad(PictureFolderItem item) {
			synchronized (queue) {
				queue.add(item);
				queue.notify();
			}
		}

		public void stopLoad() {
			synchronized (queue) {
				isRunning = false;
				queue.notify();
			}
		}
	}

	private class OnSelectClick implements View.OnClickListener {

		private PictureFolderItem item;
		private CheckBox selectBox;

		public OnSelectClick(PictureFolderItem item, CheckBox selectBox) {
			this.item = item;
			this.selectBox = selectBox;
		}

		@Override
		public void onClick(View v) {
			// CheckBox toggles before the listener runs, so isChecked is already the new state.
			item.setSelected(selectBox.isChecked());
			callback.selectedPicture(selectBox.isChecked(), item.getFilePath(),
					selectBox);
		}
	}

	static class UpdateThumbnailsHandler extends Handler {
		private GridView listView;
		private PictureFloderPreviewAdapter adapter;

		public UpdateThumbnailsHandler(GridView listview,
				PictureFloderPreviewAdapter adapter) {
			this.listView = listview;
			this.adapter = adapter;
		}

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			if (what == 1) {
				PictureFolderItem item = (PictureFolderItem) msg.obj;
				// getPosition returns -1 for an item no longer in the list, which yields no child
				// and no update. A missing cache entry means onDestroy cleared the map first.
				int position = adapter.getPosition(item);
				SoftReference<Bitmap> refer;
				synchronized (adapter.imageCache) {
					refer = adapter.imageCache.get(item.getImageid());
				}
				if (refer == null) {
					return;
				}
				Bitmap bmp = refer.get();
				int firstvisiblePosition = listView.getFirstVisiblePosition();
				View firstView = listView.getChildAt(position
						- firstvisiblePosition);
				if (firstView != null) {
					ImageView ivPictrueThumb = (ImageView) firstView
							.findViewById(R.id.pictrue_thumb);
					ivPictrueThumb.setImageBitmap(bmp);
				}
			}
		}
	}

	/**
	 * Finds each view on first use and reuses it.
	 */
	public class PictureFloderItemHolder {
		private ImageView ivThumb;
		private CheckBox ckPictrue;
		private View view;

		public PictureFloderItemHolder(View view) {
			this.view = view;
		}

		public ImageView getIvThumb() {
			if (ivThumb == null) {
				ivThumb = (ImageView) view.findViewById(R.id.pictrue_thumb);
			}
			return ivThumb;
		}

		public CheckBox getCkPictrue() {
			if (ckPictrue == null) {
				ckPictrue = (CheckBox) view.findViewById(R.id.pictrue_cbx);
			}
			return ckPictrue;
		}

	}

	public interface PictureCallback {
		public void selectedPicture(boolean ischecked, String filePath,
				CheckBox checkbox);

		int getSelectCount();
	}
}
