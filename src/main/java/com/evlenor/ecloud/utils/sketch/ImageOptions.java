package com.evlenor.ecloud.utils.sketch;

import android.content.Context;

import com.evlenor.ecloud.R;

import me.panpf.sketch.request.DisplayOptions;

/**
 * Display options of the picture viewer: gif playback, the placeholder while loading and on
 * error, and pictures bounded by the screen.
 */
public class ImageOptions {

    /** The viewer's big picture: bounded by the screen, gifs animated. */
    public static final int TYPE_BIG_PICTURE = 105;

    public DisplayOptions getDisplayOptions(Context context, int type) {
        DisplayOptions options = new DisplayOptions()
                .setLoadingImage(R.drawable.default_image_icon)
                .setErrorImage(R.drawable.default_image_icon)
                .setDecodeGifImage(true);
        if (type == TYPE_BIG_PICTURE) {
            int w = context.getResources().getDisplayMetrics().widthPixels;
            int h = context.getResources().getDisplayMetrics().heightPixels;
            options.setMaxSize(Math.max(1, w), Math.max(1, h));
        }
        return options;
    }
}
