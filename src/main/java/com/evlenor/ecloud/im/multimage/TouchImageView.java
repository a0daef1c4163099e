/*
 * Gallery page image view that adds no behaviour of its own; both constructors pass straight
 * through to SuperImageView.
 */
package com.evlenor.ecloud.im.multimage;

import android.content.Context;
import android.util.AttributeSet;

import com.evlenor.ecloud.component.SuperImageView;

/**
 * 大图翻页中的一张图：可双指缩放、拖动、双击放大
 */
public class TouchImageView extends SuperImageView {

	public TouchImageView(Context context) {
		super(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
