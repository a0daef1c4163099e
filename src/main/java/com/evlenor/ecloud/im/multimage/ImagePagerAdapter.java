/*
 * Supplies ViewPager pages, one for each image path in the given list. Each page is inflated from
 * item_pager_image and shows a placeholder. It then asks an AsyncImageLoader, built over the same
 * pager, for the bitmap at that path. On success the bitmap is set on the UI thread, and on
 * success or failure the progress bar is hidden. Page state is neither saved nor restored.
 */
package com.evlenor.ecloud.im.multimage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.evlenor.ecloud.R;

import java.util.List;

/**
 * Viewpager图片滑动
 *
 */
public class ImagePagerAdapter extends PagerAdapter {

    private AsyncImageLoader imageLoader;
    private Context context;
    // 返回图像的路径的集合
    private List<String> imagePaths;
    private LayoutInflater inflater;
    private View.OnClickListener pagerClickListener;// 滑动图片点击响应事件

    public ImagePagerAdapter(Context context, List<String> imagePaths, ViewPager viewPager) {
        this.context = context;
        this.imagePaths = imagePaths;
        inflater = LayoutInflater.from(context);
        imageLoader = new AsyncImageLoader(context, viewPager, 1);//初始化图片异步加载，按路径加载
    }

    // 点击方法传进来才会响应
    public void setPagerClickListener(View.OnClickListener pagerClickListener) {
        // Only pages created after this call get the listener; instantiateItem attaches it when
        // the page is built.
        this.pagerClickListener = pagerClickListener;
    }

    /**
     * Removes the same layout that instantiateItem returned as the page key.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public int getCount() {
        // The list is held by reference, so the page count follows any later changes to it.
        return imagePaths.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        String imagePath = imagePaths.get(position);
        View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
        final TouchImageView imageView = (TouchImageView) imageLayout.findViewById(R.id.image);
        final ProgressBar bar = (ProgressBar) imageLayout.findViewById(R.id.loading);
        // Tags the image view with its path, so that the view can be matched to the path it shows.
        imageView.setTag(imagePath);
        imageView.setImageResource(R.drawable.pic_thumb_bg);// 设置默认图片
        // 异步加载图片
        imageLoader.loadImage(imagePaths.get(position), new AsyncImageLoader.ImageLoadListener() {

            @Override
            public void onSuccess(final Bitmap bitmap) {
                bar.setVisibility(View.GONE);

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bar.setVisibility(View.GONE);
                        imageView.setImageBitmap(bitmap);
                    }
                });

            }

            @Override
            public void onFail() {
                // 图片加载失败
                bar.setVisibility(View.GONE);
            }
        });

        ((ViewPager) view).addView(imageLayout, 0);

        if (pagerClickListener != null) {
            imageView.setOnClickListener(pagerClickListener);
        }
        // The inflated layout itself serves as the page key that isViewFromObject compares.
        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches only the very layout object returned by instantiateItem.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable p, ClassLoader c) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null means no adapter state is kept across configuration changes.
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }
}
