/*
 * Overlays a watermark grid on a screen. The Activity overload finds the window's content
 * FrameLayout and passes it on. The FrameLayout overload inflates the watermark layout into that
 * frame, fills a two-column grid through WaterMarkerAdapter with the given text, and returns the
 * result.
 */
package com.evlenor.ecloud.ec.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.evlenor.ecloud.R;
import com.evlenor.ecloud.ec.activity.WaterMarkerAdapter;
import com.evlenor.ecloud.ec.activity.WaterMarkerRecyclerView;

public class WaterMarkerUtil {
    public static View init(Activity activity, String text) {
        FrameLayout frameLayout = (FrameLayout) activity.findViewById(android.R.id.content);
        return init(frameLayout, text);
    }

    public static View init(FrameLayout frameLayout, String text) {
        Context context = frameLayout.getContext();

        // 添加水印到根节点
        FrameLayout inflate = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.water_marker, frameLayout, true);

        // The lookup starts from the container, which now includes the freshly attached watermark
        // layout, so the list is found inside it.
        WaterMarkerRecyclerView waterMarkerRecyclerView = (WaterMarkerRecyclerView) inflate.findViewById(R.id.water_marker_list);
        waterMarkerRecyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        waterMarkerRecyclerView.setAdapter(new WaterMarkerAdapter(context, text));

        // With attachToRoot set to true, inflate returns the root passed in, so callers get the
        // container frameLayout itself, not the watermark view.
        return inflate;
    }
}
