/*
 * Shared singleton for location work. It lazily builds one configured location client, initializes
 * the map SDK, and produces map thumbnail bitmaps for coordinates. A thumbnail is looked up by an
 * MD5 key of its coordinates, first in an in-memory cache of soft references, then in a PNG file
 * under the location directory. If neither has it, the code centers a map view, places a marker
 * and snapshots it. Snapshots go through saveBitmap, which fills both the memory cache and the
 * file, so later calls for the same point skip rendering.
 */
package com.evlenor.ecloud.function.location;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.ImageUtil;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.Md5;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LocationManager {

    private Context context;
    private LocationClient client;

    /**
     * The holder class builds the one instance, and inst keeps it for all callers.
     */
    private static class Holder {
        private static LocationManager holder = new LocationManager();
    }

    public static LocationManager inst = Holder.holder;

    /**
     * Soft references let the garbage collector reclaim cached bitmaps under memory pressure; a
     * cleared entry stays in the map and is treated as a miss.
     */
    private HashMap<String, SoftReference<Bitmap>> mMapCache = new HashMap<>();

    /**
     * The null check runs twice around a lock on inst so only one client is created. The client
     * keeps the application context, and later calls ignore their context argument.
     */
    public static LocationClient getLocationClient(Context context) {
        if (inst.client == null) {
            synchronized (inst) {
                if (inst.client == null) {
                    inst.client = new LocationClient(context.getApplicationContext()); //声明LocationClient类

                    LocationClientOption option = new LocationClientOption();

                    option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
                    option.setCoorType("bd09ll");//设置返回的定位结果坐标系
                    // Request interval in milliseconds: 10 * 1000 = 10000, so one location request
                    // every 10 seconds.
                    int span = 10 * 1000;
                    option.setScanSpan(span);//设置发起定位请求的间隔
                    option.setIsNeedAddress(true);//需要地址信息
                    option.setOpenGps(true);//使用gps
                    option.setLocationNotify(true);//设置是否当gps有效时输出GPS结果
                    option.setIsNeedLocationDescribe(true);//需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
                    option.setIsNeedLocationPoiList(true);//需要poi结果，可以在BDLocation.getPoiList里得到
                    option.setIgnoreKillProcess(false);//设置是否在stop的时候杀死定位SDK进程

                    option.SetIgnoreCacheException(false);//设置是否收集CRASH信息
                    option.setEnableSimulateGps(false);//设置是否需要过滤gps仿真结果

                    inst.client.setLocOption(option);
                }
            }
        }

        return inst.client;
    }

    public void init(Context context) {
        // Passes the application context, so the SDK holds no reference to a short-lived activity.
        SDKInitializer.initialize(context.getApplicationContext());
    }

    public interface OnMapBitmapListener {
        void onReady(Bitmap bm);
    }

    public void getMapBitmap(MapView mapView, double latitude, double longitude, OnMapBitmapListener listener) {
        // The key joins both coordinates at six decimals with 'a', so latitude 39.9 and longitude
        // 116.4 hash the text "39.900000a116.400000"; points equal to six decimals share a
        // thumbnail.
        String md5 = Md5.md5(String.format("%.6fa%.6f", latitude, longitude));
        LogHelper.e(md5);
        LogHelper.e(mMapCache.size());
        // Logging only: prints every cached key.
        Iterator<Map.Entry<String, SoftReference<Bitmap>>> iterator = mMapCache.entrySet().iterator();
        while (iterator.hasNext()) {
            LogHelper.e(iterator.next().getKey());
        }

        SoftReference<Bitmap> softBitmap = mMapCache.get(md5);
        // A missing entry and a reclaimed bitmap both fall through to the disk file, then to
        // rendering.
        if (softBitmap == null || softBitmap.get() == null) {
            File file = new File(getMapBitmapPath(md5));
            if (file.exists()) {
                // Scales the stored file to 150 by 140 dp, which is 300 by 280 pixels at density
                // 2. This path does not refill the memory cache.
                float density = Resources.getSystem().getDisplayMetrics().density;
                Bitmap bitmap = ImageUtil.resizeBitmap(file, (int) (150 * density), (int) (140 * density));
                listener.onReady(bitmap);
            } else {
                BaiduMap map = mapView.getMap();
                LatLng latLng = new LatLng(latitude, longitude);
                // Centers the map on the point at zoom 17 and adds the marker before waiting for
                // the load, so the snapshot shows both; each render adds another marker overlay to
                // the same map.
                MapStatus mapStatus = new MapStatus.Builder().zoom(17).target(new LatLng(latitude, longitude)).build();
                map.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
                MarkerOptions option = new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker_needle));
                map.addOverlay(option);

                // The snapshot is taken 5000 ms after the map reports it has loaded, posted on the
                // main looper. The listener is reached only through this chain, so it does not
                // fire if the map never loads.
                map.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                map.snapshot(new BaiduMap.SnapshotReadyCallback() {
                                    @Override
                                    public void onSnapshotReady(Bitmap bitmap) {
                                        LogHelper.e("onSnapshotReady");
                                        // Saving before notifying means the bitmap is already
                                        // cached when the listener runs.
                                        saveBitmap(md5, bitmap);
                                        if (listener != null)
                                            listener.onReady(bitmap);
                                    }

                                });
                            }
                        }, 5000);
                    }
                });
            }
        } else {
            listener.onReady(softBitmap.get());
        }
    }

    public void saveBitmap(String key, Bitmap bitmap) {
        // Updates the memory cache first, so the bitmap can be reused even if writing the file
        // fails.
        SoftReference<Bitmap> soft = new SoftReference<>(bitmap);
        mMapCache.put(key, soft);

        File dir = new File(FileHelper.LOCATION_FILE);
        // mkdir creates only the last directory level, so the parent of LOCATION_FILE must already
        // exist.
        if (!dir.exists()) {
            dir.mkdir();
        }
        File file = new File(getMapBitmapPath(key));
        LogHelper.e(file.getAbsolutePath());
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect.
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                out.flush();
                out.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the stream on every path, including when compress returns false or throws.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String getMapBitmapPath(String key) {
        // The key is appended directly, so LOCATION_FILE must end with a path separator for the
        // file to land inside that directory.
        return FileHelper.LOCATION_FILE + key + ".png";
    }
}
