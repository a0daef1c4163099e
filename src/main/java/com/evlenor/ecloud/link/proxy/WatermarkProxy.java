/*
 * Interface through which a host supplies a view inflated for a given context and parent.
 */
package com.evlenor.ecloud.link.proxy;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface WatermarkProxy {

    View inflate(Context context, ViewGroup parent);
}
