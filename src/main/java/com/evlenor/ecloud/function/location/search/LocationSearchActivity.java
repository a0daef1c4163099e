/*
 * Lets the user look up nearby places by keyword and return one place's coordinates to the calling
 * activity. Both launchers start this screen for a result with request code 100 and pass latitude
 * and longitude as strings; one plays a fade, the other a shared-view transition built from the
 * given views. Typing only toggles the clear button, while a keyboard action with non-empty
 * trimmed text shows the spinner and asks the presenter to search. The presenter answers through
 * onSearch, which refills the list, and choosing a row returns result 102 with that place's
 * coordinates.
 */
package com.evlenor.ecloud.function.location.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evlenor.ecloud.R;
import com.evlenor.ecloud.component.adapter.OnOperationListener;
import com.evlenor.ecloud.function.location.list.LocationListModel;
import com.evlenor.ecloud.function.location.list.LocationPoiAdapter;
import com.evlenor.ecloud.utils.anim.EasyTransition;
import com.evlenor.ecloud.utils.anim.EasyTransitionOptions;
import com.rennorex.ecloud.utils.T;

import java.util.ArrayList;
import java.util.List;

public class LocationSearchActivity extends AppCompatActivity implements LocationSearchContract.View, OnOperationListener {

    private View mMainSearchView;
    private View mSubSearchView;
    private TextView mCancel;
    private EditText mSearchEt;
    private ImageView mClearIv;
    private ProgressBar mProgress;
    private RecyclerView mRecycler;
    private LocationPoiAdapter mAdapter;
    private List<LocationListModel> mModels;

    private LocationSearchContract.Presenter mPresenter;

    private Handler mHandler = new Handler();

    public static void actionStartForResult(Activity context, String latitude, String longitude) {
        Intent intent = new Intent(context, LocationSearchActivity.class);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        context.startActivityForResult(intent, 100);
        context.overridePendingTransition(R.anim.alpha_0_to_max, R.anim.alpha_max_to_0);
    }

    public static void actionStartForResultAnim(Activity context, String latitude, String longitude, View... views) {
        Intent intent = new Intent(context, LocationSearchActivity.class);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        EasyTransitionOptions options = EasyTransitionOptions.makeTransitionOptions(context, views);
        EasyTransition.startActivityForResult(intent, 100, options);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_search);

        // Views and listeners are built before the extras are read; the presenter is created only
        // after both coordinates pass the empty check.
        initViews();
        initListeners();

        Intent intent = getIntent();
        String latitude = intent.getStringExtra("latitude");
        String longitude = intent.getStringExtra("longitude");
        if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
            T.show("\u5b9a\u4f4d\u5f53\u524d\u4f4d\u7f6e\u9519\u8bef");
            finish();
            return;
        }
        // 101 is the result the caller receives when the user leaves without choosing, for example
        // through Cancel or back; a selection overwrites it with 102. When the coordinate check
        // fails the activity finishes before this line, so the caller receives the default
        // cancelled result instead.
        setResult(101);

        mPresenter = new LocationSearchContract.Presenter(this, latitude, longitude);
    }

    private void initViews() {
        mMainSearchView = findViewById(R.id.location_search_container_main);
        mSubSearchView = findViewById(R.id.location_search_container);
        mCancel = findViewById(R.id.location_cancel);
        mSearchEt = findViewById(R.id.location_search);
        mClearIv = findViewById(R.id.location_search_clear);
        mProgress = findViewById(R.id.location_seach_progress);
        mRecycler = findViewById(R.id.location_search_recycler);

        // This one list backs the adapter; onSearch clears and refills it, then notifies the
        // adapter.
        mModels = new ArrayList<>();
        mAdapter = new LocationPoiAdapter(this, mModels);
        // Row actions from the adapter arrive in onOperation with an operation code and the row
        // position.
        mAdapter.setOnOperationListener(this);
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        mRecycler.setAdapter(mAdapter);
    }

    private void initListeners() {
        mClearIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchEt.setText("");
            }
        });

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while the field holds text; clearing the field
                // hides it again through this same callback.
                if (s.length() > 0) {
                    mClearIv.setVisibility(View.VISIBLE);
                } else {
                    mClearIv.setVisibility(View.GONE);
                }
            }
        });

        mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action triggers this, whatever its actionId; text that is blank after
                // trimming sends no search and shows no spinner. Returning false leaves the
                // action's default handling to the platform.
                String key = mSearchEt.getText().toString().trim();
                if (!TextUtils.isEmpty(key)) {
                    mProgress.setVisibility(View.VISIBLE);
                    mPresenter.search(key);
                }
                return false;
            }
        });
    }

    @Override
    public void onSearch(List<LocationListModel> infos) {
        // Hides the spinner shown when the search started, replaces the rows with the new results,
        // and scrolls back to the top so the first result is in view.
        mProgress.setVisibility(View.GONE);
        mModels.clear();
        mModels.addAll(infos);
        mAdapter.notifyDataSetChanged();
        mRecycler.getLayoutManager().scrollToPosition(0);
    }

    @Override
    public void onOperation(int operation, int position, View view) {
        // The position indexes mModels, the same list the adapter displays.
        LocationListModel model = mModels.get(position);
        // operation 0: an item was selected
        if (operation == 0) {
            Intent intent = new Intent();
            // The returned coordinates are doubles taken from the place's location, unlike the
            // string extras this activity receives.
            intent.putExtra("latitude", model.info.location.latitude);
            intent.putExtra("longitude", model.info.location.longitude);
            setResult(102, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
