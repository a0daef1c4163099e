// Stand-in for the Baidu map/location SDK (com.baidu.mapapi.map.OverlayOptions): options of something drawn on the map
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay createOverlay(BaiduMap map);
}
