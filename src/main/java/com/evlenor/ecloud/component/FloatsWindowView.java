/*
 * LinearLayout used as an in-app floating window.
 */
package com.evlenor.ecloud.component;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * 应用内悬浮窗
 */
public class FloatsWindowView extends LinearLayout {

	public FloatsWindowView(Context context) {
		super(context);
	}
}
