/*
 * Pairs a POI with whether its row shows the check mark.
 */
package com.evlenor.ecloud.function.location.list;

import com.baidu.mapapi.search.core.PoiInfo;

public class LocationListModel {

    public PoiInfo info;
    public boolean isSelected = false;

}
