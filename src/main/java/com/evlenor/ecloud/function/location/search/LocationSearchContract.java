/*
 * Runs keyword searches for places within 1000 metres of a fixed point for the search screen. The
 * Presenter parses the point once from strings, then each search() call destroys any previous
 * PoiSearch and creates a fresh one. The result listener wraps each returned place in a
 * LocationListModel and posts the list to the main thread, so View.onSearch runs on the UI thread
 * whichever thread delivered the result.
 */
package com.evlenor.ecloud.function.location.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.evlenor.ecloud.function.location.list.LocationListModel;

import java.util.ArrayList;
import java.util.List;

public class LocationSearchContract {

    public interface View {

        void onSearch(List<LocationListModel> infos);
    }

    public static class Presenter {
        private View view;

        private PoiSearch mPoiSearch;

        private LatLng mLatLng;

        /**
         * Bound to the main looper so posted results reach the view on the UI thread even when the
         * presenter is built elsewhere.
         */
        private Handler mHandler = new Handler(Looper.getMainLooper());

        public Presenter(View view, String latitude, String longitude) {
            this.view = view;

            // Double.valueOf throws NumberFormatException on text that is not a number; the
            // activity checks only that the strings are non-empty.
            mLatLng = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
        }

        private OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                // A null or empty result is handed back as an empty list, so the view clears its
                // previous list and spinner.
                List<PoiInfo> poiInfos = poiResult.getAllPoi();
                if (poiInfos == null) {
                    poiInfos = new ArrayList<>();
                }
                List<LocationListModel> models = new ArrayList<>();
                for (PoiInfo poiInfo : poiInfos) {
                    LocationListModel model = new LocationListModel();
                    model.info = poiInfo;
                    models.add(model);
                }

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.onSearch(models);
                    }
                });
                // The search instance is released once a result has been handed over.
                mPoiSearch.destroy();
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

            }
        };

        public void search(String key) {
            if (mPoiSearch != null) {
                mPoiSearch.destroy();
            }
            mPoiSearch = PoiSearch.newInstance();
            mPoiSearch.setOnGetPoiSearchResultListener(poiListener);

            PoiNearbySearchOption option = new PoiNearbySearchOption();
            // The radius is in metres, so a keyword search returns only places within 1 km of the
            // point given at construction.
            option.location(mLatLng)
                    .keyword(key)
                    .radius(1000);
            mPoiSearch.searchNearby(option);
        }
    }
}
