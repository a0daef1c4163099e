// Stand-in for the Baidu map/location SDK (com.baidu.location.LocationClient): reports the location from the stand-in data file to its listeners, once and then every scan span
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(report);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = null;
            // Position comes from a local data file rather than any positioning source; with no
            // data every listener gets null.
            StubLocationData data = StubLocationData.load();
            if (data != null) {
                location = new BDLocation();
                location.setLatitude(data.latitude);
                location.setLongitude(data.longitude);
                location.setAddrStr(option.isNeedAddress() ? data.address : null);
                // Radius is fixed at 30 and the type follows the GPS option, not how the fix was
                // made.
                location.setRadius(30f);
                location.setLocType(option.isOpenGps() ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
            }
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (option.getScanSpan() >= 1000) {
                handler.postDelayed(this, option.getScanSpan());
            }
        }
    };
}
