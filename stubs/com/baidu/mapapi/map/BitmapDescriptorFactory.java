// Stand-in for the Baidu map/location SDK (com.baidu.mapapi.map.BitmapDescriptorFactory): marker images from resources
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
