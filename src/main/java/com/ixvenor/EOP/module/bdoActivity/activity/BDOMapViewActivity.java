/*
 * Picks an activity location from the device's current position. onCreate starts a Baidu location
 * client, and the first fix fills address and curLatLng and stops the client. The top-right button
 * then returns both values as "address" and "curLatLng" with RESULT_OK. The map view only receives
 * the forwarded lifecycle calls.
 */
package com.ixvenor.EOP.module.bdoActivity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.ixvenor.EOP.base.BaseActivity;
import com.sunac.EOP.R;

/**
 * 选择活动地点：定位到当前位置，确定后带回地址（address）和坐标（curLatLng）
 */
public class BDOMapViewActivity extends BaseActivity {

    private MapView mMapView;
    private LocationClient mLocClient;
    private TextView tvAddress;
    /**
     * The location listener sets address and curLatLng together, and both must be present before
     * the confirm button returns a result.
     */
    private String address;
    private LatLng curLatLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bdo_map_view);
        ((TextView) findViewById(R.id.common_top_title)).setText(R.string.my_activity_address);
        findViewById(R.id.common_top_left).setOnClickListener(v -> onBackPressed());
        mMapView = (MapView) findViewById(R.id.mapView);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        findViewById(R.id.tv_common_top_right).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_common_top_right).setOnClickListener(v -> {
            // Tapping before a fix arrives, or when the fix has no address text, shows a failure
            // message and keeps the screen open.
            if (curLatLng == null || TextUtils.isEmpty(address)) {
                tvAddress.setText(R.string.chat_location_fail);
                return;
            }
            setResult(RESULT_OK, new Intent().putExtra("address", address).putExtra("curLatLng", curLatLng));
            finish();
        });
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location == null) {
                    return;
                }
                curLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                address = location.getAddrStr();
                tvAddress.setText(address);
                // Stopping after the first non-null fix keeps the chosen point fixed instead of
                // following later updates.
                mLocClient.stop();
            }
        });
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // Coordinates are requested in bd09ll, so curLatLng holds Baidu-frame latitude and
        // longitude. setIsNeedAddress is what makes getAddrStr return address text.
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Stops the client in case no fix ever arrived, before the map view is released.
        mLocClient.stop();
        mMapView.onDestroy();
        super.onDestroy();
    }
}
