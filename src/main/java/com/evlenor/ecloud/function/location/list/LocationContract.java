/*
 * Connects a Baidu map, the device location client and reverse geocoding to a screen that
 * implements View. The Presenter starts location updates when it is constructed. The first usable
 * fix centres the map, adds a marker and asks for nearby POIs. Each reverse-geocode result becomes
 * LocationListModel rows, which are posted to View.onAround on the main thread. Row taps, search
 * picks and user drags move the map and may ask for a fresh nearby list. mLocationModel holds the
 * place that getLocation returns. The flags isLocate and isManual carry state between these
 * callbacks, and onDestroy stops updates and drops pending posts.
 */
package com.evlenor.ecloud.function.location.list;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.function.location.LocationManager;
import com.evlenor.ecloud.function.location.LocationModel;

import java.util.ArrayList;
import java.util.List;

public class LocationContract {

    /**
     * The screen side: it supplies the map and a context, and receives each nearby list.
     */
    public static interface View {
        MapView getMapView();
        Context getContext();
        void onAround(List<LocationListModel> models);
    }

    public static class Presenter {
        private LocationClient mLocClient;
        /**
         * Latest device fix, kept as a POI named by its address string. It is null until the first
         * fix that has a non-empty address.
         */
        private PoiInfo myLocation;
        private BaiduMap mMap;
        /**
         * Marker for a tapped row. The device marker added on the first fix is not kept here, so
         * removeMarker leaves that marker alone.
         */
        private Marker locationMarker;
        private GeoCoder mGeoCoder;

        private View view;
        /**
         * The place that getLocation returns. It is null until the first accepted fix, then
         * replaced by a fix, a tapped row or the first entry of a nearby result.
         */
        private LocationModel.Location mLocationModel;

        /**
         * onAround calls are posted through this main-looper handler; onDestroy drops any that are
         * still pending.
         */
        private Handler mHandler = new Handler(Looper.getMainLooper());

        // 标记是否为手动移动地图
        private boolean isManual = false;
        /**
         * When true, the next nearby list starts with the device-location entry. locate, the first
         * fix and tapping the device row set it; drags and other row taps clear it.
         */
        private boolean isLocate = false;

        public Presenter(View view) {
            this.view = view;
            initMap();
        }

        private void initMap() {
            mMap = view.getMapView().getMap();
            mMap.setMyLocationEnabled(true);

            mLocClient = LocationManager.getLocationClient(view.getContext());
            mLocClient.registerLocationListener(mLocListener);
            mLocClient.start();

            mMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
                @Override
                public void onTouch(MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        // A touch-down marks the next status change as made by the user.
                        isManual = true;
                    }
                }
            });

            mMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
                @Override
                public void onMapStatusChangeStart(MapStatus mapStatus) {

                }

                @Override
                public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

                }

                @Override
                public void onMapStatusChange(MapStatus mapStatus) {

                }

                @Override
                public void onMapStatusChangeFinish(MapStatus mapStatus) {
                    // Only a user drag reloads the nearby list, around the new centre and without
                    // the device entry. changeMapStatus, updateMapStatus and locate clear isManual
                    // before they animate, so their moves do not reload here. The flag is reset
                    // after every finished change.
                    if (isManual) {
                        isLocate = false;
                        removeMarker();
                        lookAround(mapStatus.bound.getCenter());
                    }
                    isManual = false;
                }
            });
        }

        //更改地图窗口
        public void changeMapStatus(LocationListModel locationListModel) {
            PoiInfo info = locationListModel.info;
            if (info == null || TextUtils.isEmpty(info.name)) {
                return;
            }
            removeMarker();
            isLocate = false;
            isManual = false;
            //如果点击当前位置
            if (myLocation != null && info.name.equals(myLocation.name)){
                isLocate = true;
            } else {
                //添加覆盖物
                OverlayOptions overlayOptions = new MarkerOptions().position(info.location)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.location_selected));
                locationMarker = (Marker) mMap.addOverlay(overlayOptions);
            }
            //更新地图窗口
            MapStatus mMapStatus = new MapStatus.Builder()
                    .target(info.location)
                    .build();
            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
            mMap.animateMapStatus(mMapStatusUpdate);

            StringBuilder builder = new StringBuilder(info.name);
            if (info.address != null) {
                builder.append("-");
                builder.append(info.address);
            }
            mLocationModel = new LocationModel.Location(String.valueOf(info.location.latitude),
                    String.valueOf(info.location.longitude), builder.toString());
        }

        /**
         * Animates to latLng at the current zoom and clears both flags, but loads no POIs; the
         * search listener follows it with lookAround.
         */
        public void updateMapStatus(LatLng latLng) {
            if (locationMarker != null) {
                locationMarker.remove();
            }
            isLocate = false;
            isManual = false;
            MapStatus mMapStatus = new MapStatus.Builder()
                    .target(latLng)
                    .build();
            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
            mMap.animateMapStatus(mMapStatusUpdate);
        }

        //获取周边POI信息
        public void lookAround(LatLng location) {
            if (mGeoCoder != null) {
                mGeoCoder.destroy();
            }
            mGeoCoder = GeoCoder.newInstance();
            ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
            reverseGeoCodeOption.location(location);

            mGeoCoder.setOnGetGeoCodeResultListener(mOnGetGeoCoderResultListener);
            mGeoCoder.reverseGeoCode(reverseGeoCodeOption);
        }

        /**
         * Does nothing before the first fix. Otherwise it sets isLocate so the next list starts
         * with the device entry, zooms to level 18 on the device position, and reloads the nearby
         * POIs there.
         */
        public void locate() {
            if (myLocation == null) {
                return;
            }
            isLocate = true;
            isManual = false;
            removeMarker();
            MapStatus mMapStatus = new MapStatus.Builder()
                    .target(myLocation.location)
                    .zoom(18)
                    .build();
            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
            mMap.animateMapStatus(mMapStatusUpdate);

            lookAround(myLocation.location);
        }

        private void removeMarker() {
            if (locationMarker != null) {
                locationMarker.remove();
            }
        }

        private OnGetGeoCoderResultListener mOnGetGeoCoderResultListener = new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                List<PoiInfo> poiInfos = reverseGeoCodeResult.getPoiList();
                // A null POI list is ignored, and the list on screen stays as it was.
                if (poiInfos == null) {
                    return;
                }
                final List<LocationListModel> models = new ArrayList<>();
                // The device entry goes first when isLocate is set.
                if (isLocate) {
                    LocationListModel model = new LocationListModel();
                    model.info = myLocation;
                    models.add(model);
                }
                for (PoiInfo poiInfo : poiInfos) {
                    LocationListModel model = new LocationListModel();
                    model.info = poiInfo;
                    models.add(model);
                }

                // The list can be empty only when isLocate is false and the POI list is empty.
                if (models.isEmpty()) {
                    return;
                }

                // The first row becomes both the selected row and the place to send. A null or
                // empty name becomes "", so a row with address "B" and no name gives "-B".
                LocationListModel model = models.get(0);
                StringBuilder builder = new StringBuilder(TextUtils.isEmpty(model.info.name) ? "" : model.info.name);
                if (model.info.address != null) {
                    builder.append("-");
                    builder.append(model.info.address);
                }
                mLocationModel = new LocationModel.Location(String.valueOf(model.info.location.latitude),
                        String.valueOf(model.info.location.longitude),  builder.toString());

                models.get(0).isSelected = true;
                // Destroys the geocoder now held in mGeoCoder once the result is read.
                mGeoCoder.destroy();
                // onAround runs on the main looper, because it changes views.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.onAround(models);
                    }
                });
            }
        };

        private BDLocationListener mLocListener = new BDLocationListener(){
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // Fixes with no address string are dropped, so myLocation always has a name that
                // changeMapStatus can compare with.
                if(bdLocation == null || view.getMapView() == null) {
                    return ;
                }
                if(TextUtils.isEmpty(bdLocation.getAddrStr())) {
                    return ;
                }
                LatLng currentLocate = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                // Only the first accepted fix centres the map at zoom 18, adds the device marker
                // and asks for nearby POIs. Later fixes only update myLocation.
                if (myLocation == null) {
                    //设置显示中心
                    MapStatus mMapStatus = new MapStatus.Builder()
                            .target(currentLocate)
                            .zoom(18)
                            .build();
                    MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                    mMap.setMapStatus(mMapStatusUpdate);
                    //添加定位覆盖物
                    OverlayOptions myOptions = new MarkerOptions().position(currentLocate)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.location_mine));
                    mMap.addOverlay(myOptions);
                    isLocate = true;

                    lookAround(new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude()));
                    // Set from the fix. When the reverse-geocode result arrives, its first entry
                    // replaces this value.
                    mLocationModel = new LocationModel.Location(String.valueOf(bdLocation.getLatitude()),
                            String.valueOf(bdLocation.getLongitude()), bdLocation.getAddrStr());
                }
                myLocation = new PoiInfo();
                myLocation.location = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                myLocation.name = bdLocation.getAddrStr();
            }
        };

        /**
         * Unregisters and stops the location client, destroys any geocoder, and drops pending
         * onAround posts.
         */
        public void onDestroy(){
            mLocClient.unRegisterLocationListener(mLocListener);
            mLocClient.stop();
            if (mGeoCoder != null) {
                mGeoCoder.destroy();
                mGeoCoder = null;
            }
            mHandler.removeCallbacksAndMessages(null);
        }

        /**
         * Returns null until the first accepted fix.
         */
        public LocationModel.Location getLocation() {
            return mLocationModel;
        }
    }
}
