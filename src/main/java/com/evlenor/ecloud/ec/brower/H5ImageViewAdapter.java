/*
 * Builds a fresh full-size ImageView for each page in instantiateItem, adds it to the pager and
 * returns it as the page key, so isViewFromObject compares the view itself and destroyItem removes
 * it. Each page starts its own Glide load into that view. All pages share one progress bar, which
 * the first success or failure of any page hides.
 */
package com.evlenor.ecloud.ec.brower;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import java.io.File;
import java.util.List;

/**
 * One page per picture of a web page: a local path or a URL, loaded with Glide; the progress bar
 * hides once a picture has loaded or failed.
 */
public class H5ImageViewAdapter extends PagerAdapter {
	private final Context context;
	private final List<String> imgPaths;
	private final ProgressBar progressBar;

	public H5ImageViewAdapter(Context context, List<String> imgPaths, ProgressBar progressBar) {
		this.context = context;
		this.imgPaths = imgPaths;
		this.progressBar = progressBar;
	}

	@Override
	public int getCount() {
		// A null list counts as no pages.
		return imgPaths == null ? 0 : imgPaths.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The view is added to the container here and returned as the key, as PagerAdapter
		// expects.
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		String path = imgPaths.get(position);
		// Paths starting with "http", which includes "https", load as URLs; anything else loads as
		// a local File, e.g. "/sdcard/a.jpg" becomes a File.
		Object source = path.startsWith("http") ? path : new File(path);
		Glide.with(context).load(source).into(new GlideDrawableImageViewTarget(imageView) {
			@Override
			public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
				// super puts the drawable into the ImageView before the shared bar is hidden.
				super.onResourceReady(resource, animation);
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onLoadFailed(Exception e, Drawable errorDrawable) {
				// A failed load hides the bar too, so it does not keep spinning on a bad path.
				super.onLoadFailed(e, errorDrawable);
				progressBar.setVisibility(View.GONE);
			}
		});
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the ImageView returned by instantiateItem.
		container.removeView((View) object);
	}
}
