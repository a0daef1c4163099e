/*
 * Resizes one side after normal measuring using a ratio from XML, keeping the other side as
 * measured.
 */
package com.briroza.platform.framework.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.briroza.platform.common.R;

/**
 * 设置宽高比的imageview
 */
@SuppressLint("AppCompatCustomView")
public class ScaleImageView extends ImageView {

    private float widthScale = 0;   //宽度：高度
    private float heightScale = 0;  //高度：宽度，这两个比例配一个就行了

    public ScaleImageView(Context context) {
        super(context);
    }

    /**
     * Ratios come only from XML here; the one-argument constructor leaves both at 0, so no
     * resizing happens.
     */
    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ScaleImageView);
        widthScale = typedArray.getFloat(R.styleable.ScaleImageView_widthScale, 0);
        heightScale = typedArray.getFloat(R.styleable.ScaleImageView_heightScale, 0);

        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both ratios set fails at measure time, not when the attributes are read.
        if (widthScale != 0 && heightScale != 0) {
            throw new IllegalArgumentException("宽高比例只能设置一个");
        }

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (widthScale != 0) {
            // Height 200 with widthScale 1.5 gives width 300; the cast truncates, and the parent's
            // measure spec is not rechecked.
            width = (int) (height * widthScale);
            setMeasuredDimension(width, height);
        } else if (heightScale != 0) {
            // Width 300 with heightScale 0.5 gives height 150.
            height = (int) (width * heightScale);
            setMeasuredDimension(width, height);
        }
    }
}
