/*
 * Abstract animator listener with an empty frame callback, adding a slide update method that takes
 * an int.
 */
package com.ixvenor.EOP.module.workbench.slide;

import android.animation.ValueAnimator;

/**
 * 滑动动画更新回调
 */
public abstract class SlideAnimatorUpdateListener implements  ValueAnimator.AnimatorUpdateListener{

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
    }

    /**
     * Every concrete subclass must implement this, since the class is abstract.
     */
    public abstract void onSlideAnimationUpdate(ValueAnimator animation ,int value);
}
