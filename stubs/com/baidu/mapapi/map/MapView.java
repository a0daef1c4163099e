// Stand-in for the Baidu map/location SDK (com.baidu.mapapi.map.MapView): a plain placeholder view in place of the map, showing the centre and the markers as text
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MapView extends FrameLayout {
    private final BaiduMap map;
    private final TextView label;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xE8, 0xEE, 0xE0));
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.DKGRAY);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        map = new BaiduMap(this);
        updateLabel();
    }

    public BaiduMap getMap() {
        return map;
    }

    @Override
    public void invalidate() {
        super.invalidate();
        if (label != null && map != null) {
            updateLabel();
        }
    }

    private void updateLabel() {
        MapStatus status = map.getMapStatus();
        String center = status.target == null ? "" : String.format("\n%.6f, %.6f", status.target.latitude, status.target.longitude);
        label.setText("地图" + center + "\n标记 " + map.getOverlays().size());
    }

    /**
     * Does nothing here, while the Baidu SDK shows or hides the map's zoom buttons.
     */
    public void showZoomControls(boolean show) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        map.dispatchTouch(event);
        return true;
    }
}
