// Stand-in for the Baidu map/location SDK (com.baidu.location.BDLocationListener): location callback
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
