// Stand-in for the Baidu map/location SDK (com.baidu.mapapi.overlayutil.DrivingRouteOverlay): draws a driving route as start and end markers
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteOverlay implements BaiduMap.OnMarkerClickListener {
    private final BaiduMap map;
    private DrivingRouteLine routeLine;
    private final List<Overlay> overlays = new ArrayList<>();

    public DrivingRouteOverlay(BaiduMap map) {
        this.map = map;
    }

    public void setData(DrivingRouteLine line) {
        this.routeLine = line;
    }

    public void addToMap() {
        removeFromMap();
        if (routeLine == null) {
            return;
        }
        // Draws only a start marker and an end marker, while the Baidu overlay utility also draws
        // the route line.
        overlays.add(map.addOverlay(new MarkerOptions().position(routeLine.getStarting())));
        overlays.add(map.addOverlay(new MarkerOptions().position(routeLine.getTerminal())));
    }

    public void removeFromMap() {
        for (Overlay overlay : overlays) {
            overlay.remove();
        }
        overlays.clear();
    }

    public void zoomToSpan() {
        if (routeLine == null) {
            return;
        }
        LatLngBounds bounds = new LatLngBounds.Builder().include(routeLine.getStarting()).include(routeLine.getTerminal()).build();
        map.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds));
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return overlays.contains(marker);
    }
}
