/*
 * Keeps bitmaps in memory, keyed either by a Long id or by a String path, as chosen by the
 * constructor type. Only the matching LruCache is created; the other stays null, so adds for the
 * other key type do nothing and their lookups return null. Every key that is added is also
 * recorded in a list, so that clearCache can recycle the cached bitmaps.
 */
package com.evlenor.ecloud.im.multimage;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存图片
 */
public class ImageCache {

    public static final int LOAD_BY_ID = 0;
    public static final int LOAD_BY_PATH = 1;

    private LruCache<Long, Bitmap> idMemoryCache;// 缓存图片
    private LruCache<String, Bitmap> pathMemoryCache;// 缓存图片

    private List<Long> imageIds;
    private List<String> imagePaths;

    public ImageCache(int type) {
        imageIds = new ArrayList<Long>();
        imagePaths = new ArrayList<String>();
        // Sizes are counted in kilobytes. A 256 MB heap gives 262144 KB, so the cache holds up to
        // 87381 KB.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);// 最大缓存是虚拟机的1/3
        int maxSize = maxMemory / 3;
        if (LOAD_BY_ID == type) {
            idMemoryCache = new LruCache<Long, Bitmap>(maxSize) {
                @Override
                protected int sizeOf(Long key, Bitmap bitmap) {
                    // Weighs each entry in KB to match maxSize; a 1080x1920 ARGB_8888 bitmap is
                    // 8294400 bytes, or 8100 KB.
                    return bitmap.getByteCount() / 1024;
                }
            };
        } else if (LOAD_BY_PATH == type) {
            pathMemoryCache = new LruCache<String, Bitmap>(maxSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount() / 1024;
                }
            };
        }
    }

    public void addBitmapToMemoryCache(Long id, Bitmap bitmap) {
        // Bitmaps whose key is still cached are not replaced, so a key stays once in the list
        // while its entry lives.
        if (getBitmapFromMemCache(id) == null) {
            if (idMemoryCache != null) {
                idMemoryCache.put(id, bitmap);
                imageIds.add(id);
            }
        }
    }

    public void addBitmapToMemoryCache(String path, Bitmap bitmap) {
        if (getBitmapFromMemCache(path) == null) {
            if (pathMemoryCache != null) {
                pathMemoryCache.put(path, bitmap);
                imagePaths.add(path);
            }
        }
    }

    public Bitmap getBitmapFromMemCache(Long id) {
        if (idMemoryCache != null) {
            return idMemoryCache.get(id);
        }
        return null;
    }

    public Bitmap getBitmapFromMemCache(String path) {
        if (pathMemoryCache != null) {
            return pathMemoryCache.get(path);
        }
        return null;
    }

    /**
     * 清除缓存
     */
    public void clearCache() {
        // Recycles the bitmaps still held for the recorded keys. Setting idMemoryCache to null
        // afterwards makes later id adds no-ops and id lookups return null.
        if (idMemoryCache != null) {
            for (long id : imageIds) {
                Bitmap bitmap = idMemoryCache.get(id);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }

            for (String path : imagePaths) {
                Bitmap bitmap = pathMemoryCache.get(path);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            idMemoryCache = null;
        }
    }
}
