// Stand-in for the Baidu map/location SDK (com.baidu.mapapi.search.route.DrivingRouteLine): one driving route: start, end and length
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

public class DrivingRouteLine {
    private final LatLng starting;
    private final LatLng terminal;
    private final int distance;

    DrivingRouteLine(LatLng starting, LatLng terminal, int distance) {
        this.starting = starting;
        this.terminal = terminal;
        this.distance = distance;
    }

    public LatLng getStarting() {
        return starting;
    }

    public LatLng getTerminal() {
        return terminal;
    }

    /**
     * Length in metres.
     */
    public int getDistance() {
        return distance;
    }
}
