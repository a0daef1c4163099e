/*
 * Shows one target location on a map screen. A static launcher packs latitude, longitude and
 * address into the intent as string extras, and onCreate finishes the screen when either
 * coordinate is empty. Otherwise it builds the views, splits the address into a main line and a
 * sub line, and creates a LocationResultContract.Presenter last, which owns the map logic behind
 * the locate and guide buttons. Lifecycle callbacks are forwarded to the MapView, and on destroy
 * also to the presenter so it releases its location client and route search.
 */
package com.evlenor.ecloud.function.location.result;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.R;
import com.rennorex.ecloud.utils.T;

public class LocationResultActivity extends BaseActivity implements LocationResultContract.View {

    private MapView mMapView;
    private View mLocate;
    private TextView mMainTitle;
    private TextView mSubTitle;
    private View mGuide;

    private LocationResultContract.Presenter mPresenter;

    /**
     * Coordinates travel as strings, not doubles; the presenter later parses them with
     * Double.valueOf, so callers must pass text that parses as a number.
     */
    public static void actionStart(Context context, String latitude, String longitude, String address) {
        Intent intent = new Intent(context, LocationResultActivity.class);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        intent.putExtra("address", address);
        context.startActivity(intent);
    }

    @Override
    protected String getTAG() {
        return "LocationResultActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_result);

        Intent intent = getIntent();
        String latitude = intent.getStringExtra("latitude");
        String longitude = intent.getStringExtra("longitude");
        // A missing or empty coordinate ends the activity before any view or presenter exists,
        // which is why onDestroy null-checks both mMapView and mPresenter.
        if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
            T.show("\u65e0\u6cd5\u83b7\u53d6\u4f4d\u7f6e");
            finish();
            return;
        }

        initHeader();
        initViews();
        initListeners();
        initData();

        // The presenter must be built after initViews because its constructor reads the map from
        // getMapView(); until this line runs mPresenter is null, which the locate listener checks.
        mPresenter = new LocationResultContract.Presenter(this, latitude, longitude);
    }

    private void initViews() {
        setTopTitle(R.string.location_title);

        mMapView = findViewById(R.id.location_result_map);
        mMainTitle = findViewById(R.id.location_result_main);
        mSubTitle = findViewById(R.id.location_result_sub);
        mGuide = findViewById(R.id.location_result_guide);
        mLocate = findViewById(R.id.location_locate);

        mMapView.showZoomControls(false);

        mLocate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPresenter != null)
                    mPresenter.locate();
            }
        });
    }

    private void initListeners() {
        mGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.guide();
            }
        });
    }

    private void initData() {
        String address = getIntent().getStringExtra("address");
        String main = address;
        String sub = null;
        // "main-sub" addresses are shown on two lines
        if (address.indexOf("-") != -1) {
            // With limit -1, trailing empty parts are kept: "Park-" gives main "Park" and sub "",
            // and "A-B-C" gives main "A" and sub "B" while "C" is not shown.
            String[] addresses = address.split("-", -1);
            main = addresses[0];
            sub = addresses[1];
        }
        mMainTitle.setText(main);
        // Without a dash the sub line is set to empty text, so only the main line shows.
        if (sub != null)
            mSubTitle.setText(sub);
        else
            mSubTitle.setText("");
    }

    @Override
    public MapView getMapView() {
        return mMapView;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view has its own onResume, onPause and onDestroy, and each must be called from
        // the matching activity callback to keep it in step with the screen.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMapView != null)
            mMapView.onDestroy();

        // Releasing the presenter detaches and stops its location client and destroys any route
        // search it still holds.
        if (mPresenter != null)
            mPresenter.onDestroy();
    }
}
