/*
 * Shows picture folders in a grid with name, file count and thumbnail. Thumbnails are kept in a
 * map of soft references keyed by image id. On a miss, getView starts a LoadThumbnails thread that
 * reads the MediaStore mini thumbnail, stores it and posts it to UpdateThumbnailsHandler, which
 * puts it into the row if it is still on screen. The map is locked on each access because loader
 * threads and the UI thread share it.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlenor.ecloud.R;
import com.evlenor.ecloud.model.PictureFolder;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PictureFloderAdapter extends ArrayAdapter<PictureFolder> {

	private LayoutInflater mInflater;
	private HashMap<Long, SoftReference<Bitmap>> imageCache;
	private UpdateThumbnailsHandler handler;

	public PictureFloderAdapter(Context context, List<PictureFolder> objects,GridView gridview) {
		super(context, 0, objects);
		mInflater = (LayoutInflater) this.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		imageCache = new HashMap<Long, SoftReference<Bitmap>>();
		// Handler() binds to the Looper of the constructing thread, so the adapter must be built
		// on the UI thread for handleMessage to touch the grid.
		handler=new UpdateThumbnailsHandler(gridview);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PictureFloderHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.picture_folder_item, null);
			holder = new PictureFloderHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (PictureFloderHolder) convertView.getTag();
		}
		PictureFolder folder=getItem(position);
		holder.getFilesCount().setText(String.valueOf(folder.getCount()));
		holder.getFolderName().setText(folder.getName());
		Bitmap bmp=null;
		synchronized (imageCache) {
		if(imageCache.containsKey(folder.getImageid())){
			SoftReference<Bitmap> refer=imageCache.get(folder.getImageid());
			bmp=refer.get();
			if(bmp!=null){
				holder.getFolderThumb().setImageBitmap(bmp);
			}
			
		}
		}
		// A new thread starts for every miss, including a soft reference that was cleared, so a
		// row bound twice before its load ends is loaded twice.
		if(bmp==null){
			LoadThumbnails loadThumbnails=new LoadThumbnails(folder.getImageid(),position);
			loadThumbnails.start();
		}
		
		return convertView;
	}
	
	/**
	 * Recycles each cached bitmap still alive and empties the map; later getView calls reload from
	 * MediaStore.
	 */
	public void onDestroy(){
		synchronized (imageCache) {
		Iterator<Long> iterator=imageCache.keySet().iterator();
		while(iterator.hasNext()){
			long key=iterator.next();
			SoftReference<Bitmap> softreference=imageCache.get(key);
			Bitmap bmp=softreference.get();
			if(bmp!=null){
				bmp.recycle();
			}
			iterator.remove();
		}
		}
	}
	
	private class LoadThumbnails extends Thread{
		private int position;
		private long imageid;
		
		public LoadThumbnails(long imageid, int position) {
			this.position = position;
			this.imageid = imageid;
		}

		@Override
		public void run() {
			Message msg = handler.obtainMessage();
			// The position is fixed when the load starts, and the handler uses it to find the row.
			msg.arg1 = position;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = false;
			// RGB_565 needs 2 bytes per pixel instead of 4 and has no alpha.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			Bitmap bmp = MediaStore.Images.Thumbnails.getThumbnail(getContext().getContentResolver(), imageid, MediaStore.Images.Thumbnails.MINI_KIND,
					options);
			if (bmp != null) {
				synchronized (imageCache) {
					imageCache.put(imageid, new SoftReference<Bitmap>(bmp));
				}
				msg.what = 1;
				msg.obj = bmp;
			} else {
				msg.what = 0;
			}
			handler.sendMessage(msg);
		}
	}
	
	static class UpdateThumbnailsHandler extends Handler{
		private GridView  listView;
		
		public UpdateThumbnailsHandler(GridView  listview){
			this.listView=listview;
		}

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			int position = msg.arg1;
			if (what == 1) {
				Bitmap bmp = (Bitmap) msg.obj;
				
				int firstvisiblePosition=listView.getFirstVisiblePosition();				   
				// Children are indexed from the first visible row: position 10 with first visible
				// 8 is child 2. A row that scrolled out gives null and the update is dropped, but
				// the cache still serves it on the next bind.
				View firstView=listView.getChildAt(position-firstvisiblePosition);				
				if(firstView!=null){
				     ImageView ivFolderThumb=(ImageView) firstView.findViewById(R.id.folder_thumb);	
				     ivFolderThumb.setImageBitmap(bmp);
				}
			}
		}
	}

	/**
	 * Looks up each view on first use and keeps it for later binds.
	 */
	public class PictureFloderHolder {
		private TextView tvFolderName;
		private TextView tvFilesCount;
		private ImageView ivFolderThumb;

		private View view;

		public PictureFloderHolder(View view) {
			this.view = view;
		}

		public TextView getFolderName() {
			if (tvFolderName == null) {
				tvFolderName = (TextView) view.findViewById(R.id.folder_name);
			}
			return tvFolderName;
		}

		public TextView getFilesCount() {
			if (tvFilesCount == null) {
				tvFilesCount = (TextView) view
						.findViewById(R.id.media_files_count);
			}
			return tvFilesCount;
		}

		public ImageView getFolderThumb() {
			if (ivFolderThumb == null) {
				ivFolderThumb = (ImageView) view.findViewById(R.id.folder_thumb);
			}
			return ivFolderThumb;
		}

	}
}
