/*
 * Lets the user pick a place on a map and hands it back to the calling activity as JSON under the
 * "location" extra. LocationContract.Presenter drives the map, the device location and the
 * nearby-place list, and answers through onAround. A keyword search pane is driven by a
 * LocationSearchContract.Presenter that is created on the first search and answers through
 * onSearch. Both lists use LocationPoiAdapter with LocationListModel rows, and choosing a row
 * moves the map. call() sends whatever place the location presenter holds at that moment, so
 * nothing can be sent before the first location fix.
 */
package com.evlenor.ecloud.function.location.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.component.adapter.OnOperationListener;
import com.evlenor.ecloud.function.location.LocationModel;
import com.evlenor.ecloud.function.location.search.LocationSearchContract;
import com.evlenor.ecloud.utils.LogHelper;
import com.google.gson.Gson;
import com.rennorex.ecloud.utils.T;
import com.rennorex.ecloud.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class LocationActivity extends BaseActivity implements LocationContract.View, LocationSearchContract.View {

    /**
     * Search bar on the main screen; tapping it only opens mSearchContainer, and only once a
     * location is known.
     */
    private View mSearchProxy;
    private MapView mMapView;

    private RecyclerView mLocationRecycler;
    private ImageButton mLocate;
    /**
     * Backing list for mLocationAdapter; onAround refills it in place so the adapter keeps the
     * same list reference.
     */
    private List<LocationListModel> mLocationModels;
    private LocationPoiAdapter mLocationAdapter;

    private View mSearchContainer;

    private TextView mSearchCancel;
    private EditText mSearchEt;
    private ImageView mSearchClearIv;
    private ProgressBar mSearchProgress;
    private RecyclerView mSearchRecycler;
    /**
     * Backing list for mSearchAdapter; onSearch and hideSearch change it in place for the same
     * reason.
     */
    private List<LocationListModel> mSearchModels;
    private LocationPoiAdapter mSearchAdapter;

    private LocationContract.Presenter mLocationPresenter;
    /**
     * Built on the first search from the location held at that moment and then reused, so later
     * searches keep that first centre point.
     */
    private LocationSearchContract.Presenter mSearchPresenter;

    public LocationActivity() {
    }

    public static void actionStartForResult(Activity context) {
        // Uses request code 100.
        actionStartForResult(context, 100);
    }

    /**
     * 开始选择页面
     * @param context
     * @param requestCode
     */
    public static void actionStartForResult(Activity context, int requestCode) {
        Intent intent = new Intent(context, LocationActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected String getTAG() {
        return "LocationActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);

        initHeader();
        initViews();
        initListeners();

        // Makes the default result RESULT_CANCELED, so leaving without sending reports a cancel;
        // call() replaces it with RESULT_OK.
        setResult(RESULT_CANCELED);
        // Built after initViews because the presenter's constructor reads getMapView() at once and
        // starts location updates.
        mLocationPresenter = new LocationContract.Presenter(this);
    }

    private void initViews() {
        setTopTitle(R.string.location_title);
        setFunctionText(Utils.getString(R.string.chat_lable_send));

        mSearchProxy = findViewById(R.id.location_search_container);
        mMapView = findViewById(R.id.location_bmap);

        mLocationRecycler = findViewById(R.id.location_recycler);
        mLocate = findViewById(R.id.location_locate);

        mLocationModels = new ArrayList<>();
        // The adapter is given the same list object that onAround later clears and refills.
        mLocationAdapter = new LocationPoiAdapter(this, mLocationModels);
        mLocationAdapter.setOnOperationListener(mLocationListener);
        mLocationRecycler.setLayoutManager(new LinearLayoutManager(this));
        mLocationRecycler.setAdapter(mLocationAdapter);

        mMapView.showZoomControls(false);

        mSearchContainer = findViewById(R.id.search_container);
        mSearchCancel = findViewById(R.id.location_cancel);
        mSearchEt = findViewById(R.id.location_search);
        mSearchClearIv = findViewById(R.id.location_search_clear);
        mSearchProgress = findViewById(R.id.location_seach_progress);
        mSearchRecycler = findViewById(R.id.location_search_recycler);

        mSearchModels = new ArrayList<>();
        mSearchAdapter = new LocationPoiAdapter(this, mSearchModels);
        mSearchAdapter.setOnOperationListener(mSearchListener);
        mSearchRecycler.setLayoutManager(new LinearLayoutManager(this));
        mSearchRecycler.setAdapter(mSearchAdapter);
    }

    private void initListeners() {
        mSearchProxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getLocation() stays null until the first accepted location fix, and until then
                // the pane does not open.
                LocationModel.Location location = mLocationPresenter.getLocation();
                if (location == null) {
                    T.show("无法定位到当前位置");
                    return;
                }
                mSearchContainer.setVisibility(View.VISIBLE);
            }
        });

        mLocate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the "locating" icon and marks the first row. onAround restores the normal
                // icon when the new nearby list arrives.
                mLocate.setImageResource(R.drawable.location_locate_now);
                setSelected(0);
                mLocationAdapter.notifyDataSetChanged();
                mLocationPresenter.locate();
            }
        });

        mSearchContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchContainer.setVisibility(View.GONE);
                mSearchEt.requestFocus();
                ((InputMethodManager) Utils.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        mSearchClearIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchEt.setText("");
            }
        });

        mSearchCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSearch();
            }
        });

        mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A blank or empty key returns false at once and starts no search.
                String key = mSearchEt.getText().toString().trim();

                if (TextUtils.isEmpty(key)) {
                    return false;
                }

                mSearchProgress.setVisibility(View.VISIBLE);
                // Lazy creation. It needs a known location, because the search presenter takes the
                // current latitude and longitude as its centre.
                if (mSearchPresenter == null) {
                    LocationModel.Location location = mLocationPresenter.getLocation();
                    if (location != null) {
                        mSearchPresenter = new LocationSearchContract.Presenter(LocationActivity.this, location.getLatitude(), location.getLongitude());
                    }
                }
                // Still null here means there has been no location fix yet.
                if (mSearchPresenter == null) {
                    T.show("无法定位到当前位置");
                    return false;
                }

                mSearchProgress.setVisibility(View.VISIBLE);
                mSearchPresenter.search(key);

                // Returns false on every path, so the editor action is not marked as consumed.
                return false;
            }
        });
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
    protected void call() {
        super.call();
        LocationModel.Location location = mLocationPresenter.getLocation();
        if (location == null) {
            T.show("无法获取当前位置");
            return;
        }

        LocationModel model = new LocationModel();
        model.setType("location");
        model.setLocation(location);
        Intent intent = new Intent();
        intent.putExtra("location", new Gson().toJson(model));
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Clears the query, the results and the progress bar before hiding, so the pane is empty the
     * next time it opens.
     */
    private void hideSearch() {
        mSearchEt.setText("");
        mSearchModels.clear();
        mSearchAdapter.notifyDataSetChanged();
        mSearchProgress.setVisibility(View.GONE);
        mSearchContainer.setVisibility(View.GONE);
    }

    @Override
    public void onAround(List<LocationListModel> models) {
        mLocationModels.clear();
        mLocationModels.addAll(models);
        mLocate.setImageResource(R.drawable.location_locate);
        mLocationAdapter.notifyDataSetChanged();
        mLocationRecycler.getLayoutManager().scrollToPosition(0);
    }

    @Override
    public void onSearch(List<LocationListModel> infos) {
        // Hides the progress bar shown when the search started, then swaps in the new results and
        // scrolls to the top.
        mSearchProgress.setVisibility(View.GONE);
        mSearchModels.clear();
        mSearchModels.addAll(infos);
        LogHelper.e(mSearchModels.size());
        mSearchAdapter.notifyDataSetChanged();
        mSearchRecycler.getLayoutManager().scrollToPosition(0);
    }

    private OnOperationListener mLocationListener = new OnOperationListener() {
        @Override
        public void onOperation(int op, int position, View view) {
            switch (op) {
                case LocationPoiAdapter.LIST_CLICK:
                    // A row without a POI is ignored. The holder also binds no click listener for
                    // such rows.
                    if (mLocationModels.get(position).info == null) {
                        return;
                    }

                    mLocate.setImageResource(R.drawable.location_locate);
                    // Marks the row, then lets the presenter move the map and set the location
                    // that call() will send.
                    setSelected(position);
                    mLocationPresenter.changeMapStatus(mLocationModels.get(position));
                    mLocationAdapter.notifyDataSetChanged();
                    break;
                default:break;
            }
        }
    };

    /**
     * Sets isSelected on the row at position and clears it on all others. A position outside the
     * list clears every row.
     */
    private void setSelected(int position) {
        for (int i = 0; i < mLocationModels.size(); i++) {
            if (i == position) {
                mLocationModels.get(i).isSelected = true;
            } else {
                mLocationModels.get(i).isSelected = false;
            }
        }
    }

    private OnOperationListener mSearchListener = new OnOperationListener() {
        @Override
        public void onOperation(int op, int position, View view) {
            // Any op on a search row centres the map there, reloads the nearby list around that
            // point by reverse geocoding, and closes the pane.
            LocationListModel model = mSearchModels.get(position);
            LatLng latLng = new LatLng(model.info.location.latitude, model.info.location.longitude);
            mLocationPresenter.updateMapStatus(latLng);
            mLocationPresenter.lookAround(latLng);

            hideSearch();
        }
    };

    /**
     * Passes the activity's resume to the MapView.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        // Passes the activity's pause to the MapView.
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Also stops location updates, the geocoder and pending onAround posts in the presenter.
        super.onDestroy();
        mMapView.onDestroy();
        mLocationPresenter.onDestroy();
    }
}
