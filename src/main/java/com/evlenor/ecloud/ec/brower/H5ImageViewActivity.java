/*
 * Shows a swipeable gallery of images passed in by intent. It reads the list of image paths and
 * the path to open first, finds that path's position in the list, gives the list to an adapter on
 * a ViewPager and starts at that page. The header is set up before the views are looked up.
 */
package com.evlenor.ecloud.ec.brower;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ProgressBar;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.R;

import java.util.ArrayList;
import java.util.List;

public class H5ImageViewActivity extends BaseActivity {

	private static final String TAG = "H5ImageViewActivity";
	private ViewPager mViewPager;
	private List<String> imgPaths;
	/**
	 * Intent extra keys: this one holds the image to open first, and H5IMGTAG holds the list of
	 * all paths.
	 */
	public static String TAGCURRENT = "H5ImageViewActivityCURRENT";
	public static String H5IMGTAG = "H5TIMGPATHS";
	private String currentImg;
	private ProgressBar progressBar;

	private H5ImageViewAdapter mAdapter;

	private int current = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.h5imageveiw_activity);
		init();
		progressBar = (ProgressBar) findViewById(R.id.progressBar_h5img);
		mViewPager = (ViewPager) findViewById(R.id.viewPager_h5);
		imgPaths = new ArrayList<String>();
		Intent intent = getIntent();

		// Replaces the empty list made just above with the paths from the intent.
		imgPaths = intent.getStringArrayListExtra(H5IMGTAG);
		currentImg = intent.getStringExtra(TAGCURRENT);
		// With no match, current stays at 0, the first page. When a path appears more than once
		// the last match wins, e.g. paths [a, b, a] with current a open page 2.
		for (int i = 0; i < imgPaths.size(); i++) {
			if (imgPaths.get(i).equals(currentImg)) {
				current = i;
			}
		}

		mAdapter = new H5ImageViewAdapter(this, imgPaths, progressBar);
		mViewPager.setAdapter(mAdapter);

		mViewPager.setCurrentItem(current);

	}

	private void init() {
		initHeader();
		setTopTitle(R.string.main_label_imageview);
		hiddenFunctionButton();
	}

	@Override
	protected void call() {
		super.call();
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

}
