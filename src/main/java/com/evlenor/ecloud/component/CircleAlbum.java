/*
 * An image view that, when given a name, draws a filled coloured circle with up to two characters
 * of that name in white instead of its image. Setting any image or background through the
 * overridden setters clears the name, so whichever was set last is what appears. The circle colour
 * is picked from four fixed colours by an index taken modulo 4.
 */
package com.evlenor.ecloud.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.evlenor.ecloud.utils.ImageUtil;

public class CircleAlbum extends AppCompatImageView {

    private static final int TEXT_SIZE = 28;
    private String name;
    private Paint mNamePaint;
    private Paint.FontMetricsInt mFontMetrics;
    private Paint mCirclePaint;

    public CircleAlbum(Context context) {
        this(context, null);
    }

    public CircleAlbum(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleAlbum(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mNamePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mNamePaint.setTextAlign(Paint.Align.CENTER);
        mNamePaint.setColor(Color.WHITE);
        mNamePaint.setTextSize(TEXT_SIZE);
        // Font metrics are read once, here, after the text size is set; onDraw relies on them to
        // centre the text vertically.
        mFontMetrics = mNamePaint.getFontMetricsInt();

        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint.setColor(Color.parseColor("#ffae11"));
    }

    /**
     * Unlike the image setters, this doesn't trigger a redraw, so call refresh afterwards.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * A negative index or an empty name clears the name, and the view falls back to drawing its
     * image.
     */
    public void setNameAndColor(int index, String name) {
        if (index < 0 || TextUtils.isEmpty(name)) {
            this.name = null;
            return;
        }
        this.mCirclePaint.setColor(Color.parseColor(getCircleBgColor(index)));
        this.name = getShowName(name);
    }

    /**
     * Names of one or two characters are returned unchanged. Longer names first go through
     * ImageUtil.clearBracket, and if fewer than two characters remain, that result is returned as
     * is. Otherwise a name containing Chinese keeps its last two characters and any other name
     * keeps its first two; for example, "Alice", if clearBracket leaves it unchanged, becomes
     * "Al".
     */
    public String getShowName(String name) {
        if (name.length() > 2) {
            name = ImageUtil.clearBracket(name);
            if (name.length() < 2) {
                return name;
            }
            if (ImageUtil.isContainChinese(name)) {
                name = name.substring(name.length() - 2, name.length());
            } else {
                name = name.substring(0, 2);
            }
        }
        return name;
    }

    public void setCircleColor(int length) {
        if (length < 0)
            return;
        this.mCirclePaint.setColor(Color.parseColor(getCircleBgColor(length)));
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        this.name = null;
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        this.name = null;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        this.name = null;
    }

    @Override
    public void setImageIcon(Icon icon) {
        super.setImageIcon(icon);
        this.name = null;
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        this.name = null;
    }

    @Override
    public void setBackgroundResource(int resId) {
        super.setBackgroundResource(resId);
        this.name = null;
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        this.name = null;
    }

    /**
     * Index 6 gives 6 % 4 = 2, which selects "#34a7f1". The initial value survives only for a
     * negative index that isn't a multiple of 4, which setNameAndColor and setCircleColor screen
     * out.
     */
    public String getCircleBgColor(int length) {
        String colorStr = "#00c897";
        switch (length % 4) {
            case 0:
                colorStr = "#ff6935";
                break;
            case 1:
                colorStr = "#00c897";
                break;
            case 2:
                colorStr = "#34a7f1";
                break;
            case 3:
                colorStr = "#ffae11";
                break;
        }
        return colorStr;
    }

    public void refresh() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no name, the normal image drawing runs; with a name, the image isn't drawn at all.
        if (TextUtils.isEmpty(name)) {
            super.onDraw(canvas);
        } else {
            canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, getMeasuredWidth() / 2, mCirclePaint);
            // top is negative and bottom positive, so this centres the text box vertically: for
            // height 100, top -30 and bottom 8, the baseline is (100 - 8 + 30) / 2 = 61.
            int baseline = (getMeasuredHeight() - mFontMetrics.bottom - mFontMetrics.top) / 2;
            canvas.drawText(name, getMeasuredWidth() / 2 - (name.length() / 2), baseline, mNamePaint);
        }
    }
}
