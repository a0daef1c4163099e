/*
 * Holds the map logic behind the location result screen: the View interface supplies a MapView and
 * a Context, and the Presenter draws the target, tracks the device and plans a driving route
 * between them. Construction centres the map on the target at zoom 17, places a needle marker
 * there, and starts a location client whose listener keeps mLocation and a device marker up to
 * date. guide() starts a driving search from mLocation to mGuide and its listener draws the first
 * route line, while locate() pans to mLocation. onDestroy() must be called to detach the listener,
 * stop the client and destroy the route search.
 */
package com.evlenor.ecloud.function.location.result;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.function.location.LocationManager;
import com.rennorex.ecloud.utils.T;

public class LocationResultContract {

    public interface View {

        MapView getMapView();

        Context getContext();
    }

    public static class Presenter {
        private View view;

        private BaiduMap mMap;
        private LocationClient mLocClient;
        private RoutePlanSearch mRouteSearch;

        /**
         * Route start and locate target; it holds the target coordinates until the first location
         * fix replaces them.
         */
        private LatLng mLocation;
        /**
         * Target point, set once in the constructor and used as the needle marker position and the
         * route end.
         */
        private LatLng mGuide;
        private Marker mLocationMarker;
        /**
         * Current route drawing, kept so the next successful search can remove it from the map
         * before a new one is added.
         */
        private DrivingRouteOverlay mRouteOverlay;

        public Presenter(View view, String latitude, String longitude) {
            this.view = view;
            // The view's map view must already be found when the presenter is constructed, since
            // its map is read here only once.
            this.mMap = view.getMapView().getMap();

            mLocation = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));

            // The listener is registered before start(), and onDestroy undoes these steps in
            // reverse order.
            mLocClient = LocationManager.getLocationClient(view.getContext());
            mLocClient.registerLocationListener(mLocListener);
            mLocClient.start();

            mGuide = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));

            MapStatus status = new MapStatus.Builder()
                    .target(mGuide)
                    .zoom(17)
                    .build();
            mMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(status));

            // The target marker uses zIndex 2 and the device marker zIndex 1, so the needle draws
            // above the device icon where the two overlap.
            MarkerOptions locationOptions = new MarkerOptions()
                .position(mGuide)
                .zIndex(2)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker_needle));
            mMap.addOverlay(locationOptions);
        }

        private BDLocationListener mLocListener = new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // Fixes are ignored while the view returns no map view. The first fix creates the
                // device marker and later fixes only move it, so at most one device marker exists.
                if (bdLocation != null && view.getMapView() != null) {
                    mLocation = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                    if (mLocationMarker == null) {
                        MarkerOptions locationOptions = new MarkerOptions()
                                .position(mLocation)
                                .zIndex(1)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.location_mine));
                        mLocationMarker = (Marker) mMap.addOverlay(locationOptions);
                    }

                    mLocationMarker.setPosition(mLocation);
                }
            }
        };

        /**
         * Each call destroys any earlier route search instance and creates a new one before
         * sending the request from the device point to the target.
         */
        public void guide() {
            if (mLocation == null) {
                T.show("\u5b9a\u4f4d\u5f53\u524d\u4f4d\u7f6e\u5931\u8d25");
                return;
            }

            if (mRouteSearch != null) {
                mRouteSearch.destroy();
            }
            mRouteSearch = RoutePlanSearch.newInstance();
            mRouteSearch.setOnGetRoutePlanResultListener(mRouteListener);

            PlanNode stNode = PlanNode.withLocation(mLocation);
            PlanNode enNode = PlanNode.withLocation(mGuide);

            mRouteSearch.drivingSearch(new DrivingRoutePlanOption().from(stNode).to(enNode));
        }

        private OnGetRoutePlanResultListener mRouteListener = new OnGetRoutePlanResultListener() {
            @Override
            public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

            }

            @Override
            public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

            }

            @Override
            public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

            }

            @Override
            public void onGetDrivingRouteResult(DrivingRouteResult res) {
                // An ambiguous-address result is dropped without a message, and a
                // PERMISSION_UNFINISHED result calls guide() again to send a fresh request.
                if (res.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                    return;
                }
                if (res.error == SearchResult.ERRORNO.PERMISSION_UNFINISHED) {
                    guide();
                    return;
                }
                // Any remaining error passes a fixed message to T.show and leaves the current
                // route drawing in place.
                if (res == null || res.error != SearchResult.ERRORNO.NO_ERROR) {
                    T.show("\u62b1\u6b49\uff0c\u672a\u627e\u5230\u7ed3\u679c");
                    return;
                }
                if (res.error == SearchResult.ERRORNO.NO_ERROR) {
                    // Only the first returned route line is used; it replaces the previous
                    // overlay.
                    DrivingRouteLine drivingRouteLine = res.getRouteLines().get(0);

                    if (mRouteOverlay != null) {
                        mRouteOverlay.removeFromMap();
                    }
                    mRouteOverlay = new DrivingRouteOverlay(mMap);
                    // The overlay is set as the map's marker click listener, so clicks on its
                    // route markers are handled by it.
                    mMap.setOnMarkerClickListener(mRouteOverlay);
                    mRouteOverlay.setData(res.getRouteLines().get(0));
                    mRouteOverlay.addToMap();
                    // zoomToSpan moves the camera so the whole drawn route fits on screen.
                    mRouteOverlay.zoomToSpan();
                }
            }

            @Override
            public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

            }

            @Override
            public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

            }
        };

        public void locate() {
            if (mLocation != null) {
                MapStatus status = new MapStatus.Builder()
                        .target(mLocation)
                        .build();
                // Animates the centre to the latest device position; before any fix this is the
                // target point.
                mMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(status));
            }
        }

        public void onDestroy() {
            // Must be called once when the screen is destroyed; it uses mLocClient, which the
            // constructor always sets.
            mLocClient.unRegisterLocationListener(mLocListener);
            mLocClient.stop();
            if (mRouteSearch != null) {
                mRouteSearch.destroy();
                mRouteSearch = null;
            }
        }
    }
}
