/*
 * Full-screen image pager built in code from the "selectedImgs" path list in the launching Intent,
 * opening at "postion". When "CanDelete" is true, a delete button removes the current image and
 * records it, and finish returns RESULT_DELETE with the removed paths under
 * "IMAGEVIEWPAGE_DELETE". Images load through Universal Image Loader only when it has been
 * initialized.
 */
package com.briroza.platform.framework.view.viewpager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 图片浏览：左右滑动看 selectedImgs 里的图片；CanDelete 时可删除，返回码 33 带回被删的图片
 */
public class ImageViewPagerActivity extends Activity {

	public static final int RESULT_DELETE = 33;

	private ArrayList<String> images;
	/**
	 * Removed paths in deletion order, handed back by finish.
	 */
	private ArrayList<String> deleted = new ArrayList<>();
	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		images = getIntent().getStringArrayListExtra("selectedImgs");
		// A missing extra gives an empty pager instead of a crash.
		if (images == null) {
			images = new ArrayList<>();
		}
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		viewPager = new ViewPager(this);
		viewPager.setAdapter(new ImagePagerAdapter());
		// ViewPager clamps an out-of-range position to the pages that exist.
		viewPager.setCurrentItem(getIntent().getIntExtra("postion", 0));
		root.addView(viewPager);
		if (getIntent().getBooleanExtra("CanDelete", false)) {
			TextView delete = new TextView(this);
			delete.setText("删除");
			delete.setTextColor(Color.WHITE);
			delete.setPadding(30, 30, 30, 30);
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (images.isEmpty()) {
						return;
					}
					// Removes the page on screen; with three images and page 2 showing, index 2 is
					// removed and the pager moves to the new last image.
					deleted.add(images.remove(viewPager.getCurrentItem()));
					// Makes the pager query the adapter again; because getItemPosition returns
					// POSITION_NONE, every page is rebuilt.
					viewPager.getAdapter().notifyDataSetChanged();
					if (images.isEmpty()) {
						// Deleting the last image closes the viewer, which then reports the
						// deletions.
						finish();
					}
				}
			});
			root.addView(delete, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
		}
		setContentView(root);
	}

	@Override
	public void finish() {
		// No result is set when nothing was deleted, so the caller gets the default result.
		if (!deleted.isEmpty()) {
			setResult(RESULT_DELETE, new Intent().putStringArrayListExtra("IMAGEVIEWPAGE_DELETE", deleted));
		}
		// Both the back button and the automatic close end here, so both report deletions.
		super.finish();
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE marks every existing page as stale after notifyDataSetChanged, so a
			// removed image is not left on screen.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			SmoothImageView imageView = new SmoothImageView(ImageViewPagerActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			String path = images.get(position);
			if (ImageLoader.getInstance().isInited()) {
				ImageLoader.getInstance().displayImage(path.contains("://") ? path : "file://" + path, imageView);
			}
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
