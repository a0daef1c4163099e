/*
 * Shows LocationListModel rows through BasePureAdapter. It uses a single row type, 3, which maps
 * to the item_location_list layout and LocationPoiHolder.
 */
package com.evlenor.ecloud.function.location.list;

import android.content.Context;

import com.evlenor.ecloud.R;
import com.evlenor.ecloud.component.adapter.BasePureAdapter;
import com.evlenor.ecloud.component.adapter.relations.BaseRelations;

import java.util.List;

public class LocationPoiAdapter extends BasePureAdapter<LocationListModel> {

    /**
     * Op code the holder sends when a row is tapped; the activity's list listener switches on it.
     */
    public static final int LIST_CLICK = 0;


    public LocationPoiAdapter(Context context, List<LocationListModel> models) {
        super(context, models);
    }

    @Override
    protected BaseRelations initRelations() {
        return new Relations();
    }

    static class Relations extends BaseRelations<LocationListModel> {
        @Override
        protected void initRelations() {
            registerRelations(3, R.layout.item_location_list, LocationPoiHolder.class);
        }

        @Override
        public int getModelType(LocationListModel model) {
            return 3;
        }
    }
}
