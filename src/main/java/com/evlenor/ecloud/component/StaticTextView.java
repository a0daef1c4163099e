/*
 * Displays a long name shortened in the middle. setStaticText sends names of ten characters or
 * fewer through the normal TextView text. For longer ones it clears that text, keeps the name and
 * asks for a redraw. onDraw then lays out the kept name itself, using its own 14dp paint at the
 * view's measured width, and if that needs three or more lines it rebuilds the name as a head, an
 * ellipsis and a tail before drawing it.
 */
package com.evlenor.ecloud.component;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

public class StaticTextView extends AppCompatTextView {
    private TextPaint mTextPaint = new TextPaint();
    private String content;
    private boolean isStatic;

    public StaticTextView(Context context) {
        this(context, null);
    }

    public StaticTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(14 * getResources().getDisplayMetrics().density);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isStatic) {
            StaticLayout staticLayout = new StaticLayout(content, mTextPaint, getMeasuredWidth(), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
            // getLineStart(1) is where the second line begins, which is the number of characters
            // that fit on the first line; it sets the head and tail lengths below.
            int getLineStart = staticLayout.getLineStart(0 + 1);
            int getLineCount = staticLayout.getLineCount();// 总行数
            int getEllipsisCount = staticLayout.getEllipsisCount(0 + 1);
            int getEllipsisStart = staticLayout.getEllipsisStart(0 + 1);
            int getLiineDescent = staticLayout.getLineDescent(0 + 1);

            if (staticLayout.getLineCount() >= 3) {
                // With a first line of 20 characters, the head keeps 20/2 + 20 = 30 characters and
                // the tail keeps the last 20/3 = 6.
                content = content.substring(0, getLineStart / 2 + getLineStart) + "..." + content.substring(content.length() - (getLineStart / 3), content.length());

                Log.e("", "onDraw: " + content);
                staticLayout = new StaticLayout(content, mTextPaint, getMeasuredWidth(), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
            }
            staticLayout.draw(canvas);


            Log.e("dddddfewgwe", "-=getLineStart===>>" + getLineStart);
            Log.e("dddddfewgwe", "-=getLineCount===>>" + getLineCount);
            Log.e("dddddfewgwe", "-=getEllipsisCount===>>" + getEllipsisCount);
            Log.e("dddddfewgwe", "-=getEllipsisStart===>>" + getEllipsisStart);
            Log.e("dddddfewgwe", "-=getLiineDescent===>>" + getLiineDescent);
            Log.e("dddddfewgwe", "-=name length===>>" + content.length());
        }
    }

    public void setStaticText(String name) {
        if (TextUtils.isEmpty(name) || name.length() <= 10) {
            isStatic = false;
            super.setText(name);
        } else {
            super.setText("");
            isStatic = true;
            content = name;
            invalidate();
        }
    }
}
