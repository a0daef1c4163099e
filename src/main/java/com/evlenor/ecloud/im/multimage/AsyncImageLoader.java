/*
 * Loads images off the UI thread, either as MediaStore mini thumbnails by image id or as decoded
 * files by path. Each result is stored in an ImageCache and set on the ImageView inside the given
 * view whose tag equals that id or path. With the list constructor and a GridView, a scroll
 * listener loads the visible positions on the first scroll callback that reports visible items. It
 * loads them again each time scrolling stops, indexing the id or path list by adapter position.
 * Each task adds itself to taskVector when it starts, so that cancel can reach it.
 */
package com.evlenor.ecloud.im.multimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;

import com.evlenor.ecloud.utils.ImageUtil;
import com.evlenor.ecloud.utils.LogHelper;

import java.util.List;
import java.util.Vector;

public class AsyncImageLoader {

    public static final boolean USE_TOUCHIMAGEVIEW = true;

    private Context context;

    private List<Long> imageIds;

    private List<String> imagePaths;

    private int loadType;

    private ImageLoadListener imageLoadListener;

    private Vector<ImageLoadTask> taskVector = new Vector<ImageLoadTask>();

    // 仅在滚动监听中使用：第一次进入时加载当前屏幕显示的图片后置为false
    private boolean isFirstEnterThisActivity = true;

    private int mVisibleItemCount;

    private int mFirstVisibleItem;

    private ImageCache cache;

    /**
     * 此View用于设置图片的时候在View中查找对应标记的子View。
     */
    private View view;

    /**
     * Sets no lists and no scroll listener, so images load only through explicit loadImage calls.
     */
    public AsyncImageLoader(Context context, View view, int type) {
        this.context = context;
        this.view = view;
        cache = new ImageCache(type);
    }

    /**
     * 加载图片，图片设置到以图片id或路径为tag的ImageView上；
     * 按id加载时，以"id + default"为tag的默认图像会在设置图片之后被隐藏。
     *
     * @param context         Context 实例，主要用于获取ContentResolver
     * @param view            添加图片的View
     * @param imageIds        图片id或路径列表
     * @param type            加载方式
     */
    public AsyncImageLoader(Context context, View view, List<?> imageIds,
                            int type) {
        this.context = context;
        this.view = view;
        cache = new ImageCache(type);
        this.loadType = type;
        // The list must hold Long values for ID or String values for PATH. Any other type value
        // leaves both lists null.
        if (type == ImageLoadTask.ID) {
            this.imageIds = (List<Long>) imageIds;
        } else if (type == ImageLoadTask.PATH) {
            this.imagePaths = (List<String>) imageIds;
        }
        // Replaces any scroll listener already set on the grid. Views that are not grids get no
        // automatic loading.
        if (view instanceof GridView) {
            ((GridView) view).setOnScrollListener(new ViewScrollerListener());
        }
    }

    public void setImageLoadListener(ImageLoadListener imageLoadListener) {
        this.imageLoadListener = imageLoadListener;
    }

    /**
     * Each call starts a new task without checking the cache, so loading the same id twice decodes
     * it twice.
     */
    public void loadImage(long imageid) {
        ImageLoadTask task = new ImageLoadTask(imageid, null,
                ImageLoadTask.ID);
        task.execute();
    }

    public void loadImage(long imageid, ImageLoadListener listener) {
        ImageLoadTask task = new ImageLoadTask(imageid, listener,
                ImageLoadTask.ID);
        task.execute();
    }

    public void loadImage(String path) {
        ImageLoadTask task = new ImageLoadTask(path, null,
                ImageLoadTask.PATH);
        task.execute();
    }

    public void loadImage(String path, ImageLoadListener listener) {
        ImageLoadTask task = new ImageLoadTask(path, listener,
                ImageLoadTask.PATH);
        task.execute();
    }

    private void loadImages(int firstVisibleItem, int visibleItemCount) {
        // Loads adapter positions firstVisibleItem through firstVisibleItem + visibleItemCount -
        // 1. For example, 6 and 9 load positions 6 to 14. The list must therefore be at least as
        // long as the grid's item count.
        for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
            if (loadType == ImageLoadTask.ID) {
                long imageid = imageIds.get(i);
                loadImage(imageid, imageLoadListener);
            } else if (loadType == ImageLoadTask.PATH) {
                String path = imagePaths.get(i);
                loadImage(path, imageLoadListener);
            }
        }
    }

    public void cancel() {
        for (ImageLoadTask task : taskVector) {
            if (!task.isCancelled()) {
                // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so its bitmap
                // is not set and its listener is not called.
                task.cancel(true);
            }
        }
    }

    public Bitmap getBitmapFromMemCache(long imageid) {
        // Reads the memory cache only and never starts a load.
        return cache.getBitmapFromMemCache(imageid);
    }

    public Bitmap getBitmapFromMemCache(String imagePath) {
        return cache.getBitmapFromMemCache(imagePath);
    }

    public void clearCache() {
        cache.clearCache();
    }

    private class ImageLoadTask extends AsyncTask<Long, Void, Bitmap> {

        /**
         * ID and PATH also serve as the outer loader's loadType values.
         */
        final static int ID = 0;

        final static int PATH = 1;

        /**
         * 指示加载方式，如果是ID则需要查询媒体库获取缩略图，查询后添加到cache中。<br/>
         * 如果是PATH则从指定路径解码图片。
         */
        private int loadType;

        private long imageid;

        private String imagePath;

        private ImageLoadListener listener;

        public ImageLoadTask(long imageid, ImageLoadListener listener,
                             int loadType) {
            super();
            this.imageid = imageid;
            this.loadType = loadType;
            this.listener = listener;
        }

        public ImageLoadTask(String imagePath, ImageLoadListener listener,
                             int loadType) {
            super();
            this.imagePath = imagePath;
            this.loadType = loadType;
            this.listener = listener;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread during execute, so the task is registered before its
            // background work begins.
            taskVector.add(this);
        }

        @Override
        protected Bitmap doInBackground(Long... params) {
            Bitmap bitmap = null;
            try {
                // The params array is ignored; the id or path comes from the constructor.
                if (loadType == ID) {
                    BitmapFactory.Options op = new BitmapFactory.Options();
                    op.inDither = false;
                    // RGB_565 uses 2 bytes per pixel instead of the 4 used by ARGB_8888, halving
                    // each thumbnail's memory.
                    op.inPreferredConfig = Bitmap.Config.RGB_565;
                    LogHelper.test("1 image======>>");
                    bitmap = MediaStore.Images.Thumbnails.getThumbnail(
                            context.getContentResolver(), imageid,
                            MediaStore.Images.Thumbnails.MINI_KIND, op);
                    LogHelper.test("2 image======>>");
                    if (bitmap != null) {
                        cache.addBitmapToMemoryCache(imageid, bitmap);
                    }
                } else if (PATH == loadType) {
                    bitmap = ImageUtil.decodeImage(imagePath);
                    if (bitmap != null) {
                        cache.addBitmapToMemoryCache(imagePath, bitmap);
                    }
                }
            } catch (Exception e) {
                // Any exception leaves bitmap null, which onPostExecute reports as onFail.
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            ImageView imageView = null, defaultImageView = null;
            if (loadType == ID) {
                // findViewWithTag compares tags with equals on the boxed Long, so the ImageView's
                // tag must be a Long, not an Integer or String. The default image's tag is the
                // string form, for example 42 gives "42default".
                imageView = (ImageView) view.findViewWithTag(imageid);

                defaultImageView = (ImageView) view.findViewWithTag(imageid
                        + "default");
            } else if (PATH == loadType) {
                imageView = (ImageView) view.findViewWithTag(imagePath);
            }
            if (imageView != null) {
                // A null result is also set, which clears whatever image the view showed.
                imageView.setImageBitmap(result);
            }
            if (defaultImageView != null) {
                defaultImageView.setVisibility(View.GONE);
            }
            if (listener != null) {
                if (result != null) {
                    listener.onSuccess(result);
                } else {
                    listener.onFail();
                }
            }
        }

    }

    private class ViewScrollerListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                // Nothing loads while the list is moving. When it stops, the last range saved by
                // onScroll is loaded.
                loadImages(mFirstVisibleItem, mVisibleItemCount);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

            mFirstVisibleItem = firstVisibleItem;
            mVisibleItemCount = visibleItemCount;
            // 如果是第一次进入则需要加载当前屏幕要显示的图片
            if (isFirstEnterThisActivity && visibleItemCount > 0) {
                loadImages(firstVisibleItem, visibleItemCount);
                isFirstEnterThisActivity = false;
            }
        }
    }

    /**
     * 监听图片加载完毕事件
     */
    public interface ImageLoadListener {
        /**
         * Called on the UI thread from onPostExecute.
         */
        void onSuccess(Bitmap bitmap);

        void onFail();
    }

}
