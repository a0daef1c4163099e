/*
 * Hosts a single GestureDrawline and keeps it square. onMeasure takes the width, shrinks it to the
 * height when the height is bounded and positive, and measures the child exactly at that size.
 * onLayout makes the child fill the whole view, and clearDrawlineState simply forwards to the
 * child.
 */
package com.ixvenor.EOP.view.gesture;

import android.content.Context;
import android.view.ViewGroup;

/**
 * 手势密码的九宫格容器：按父容器宽度放成正方形，里面是画点和连线的 GestureDrawline
 */
public class GestureContentView extends ViewGroup {

    private GestureDrawline gestureDrawline;

    /**
     * @param isVerify 是否为验证模式
     * @param passWord 验证模式下的密码
     */
    public GestureContentView(Context context, boolean isVerify, String passWord, GestureDrawline.GestureCallBack callBack) {
        super(context);
        gestureDrawline = new GestureDrawline(context, isVerify, passWord, callBack);
        addView(gestureDrawline);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // An UNSPECIFIED or zero height is ignored, so the square follows the width. For example,
        // width 1080 with an at-most height of 900 gives 900 by 900.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && heightSize > 0) {
            size = Math.min(size, heightSize);
        }
        int spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        gestureDrawline.measure(spec, spec);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        gestureDrawline.layout(0, 0, r - l, b - t);
    }

    /**
     * 放入父容器
     */
    public void setParentView(ViewGroup parent) {
        // A WRAP_CONTENT height leaves onMeasure to choose the square size from the parent's
        // width.
        parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * 延时清除连线
     */
    public void clearDrawlineState(long delayTime) {
        gestureDrawline.clearDrawlineState(delayTime);
    }
}
