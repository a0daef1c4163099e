// Stand-in for the Baidu map/location SDK (com.baidu.mapapi.search.geocode.GeoCoder): reverse geocoding against the places of the stand-in data file
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.StubPlaces;

import java.util.List;

public class GeoCoder {
    private static final int AROUND_METRES = 1000;
    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
        if (destroyed || option.location == null) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                // Answers from the places in the local data file within 1000 metres, not from the
                // Baidu online service, and the address is that of the nearest place.
                List<PoiInfo> pois = StubPlaces.near(option.location, AROUND_METRES, null);
                String address = pois.isEmpty() ? null : pois.get(0).address;
                listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(option.location, address, pois));
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
    }
}
