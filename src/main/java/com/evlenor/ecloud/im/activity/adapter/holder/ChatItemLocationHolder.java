/*
 * Holds the map image, address text and selection check box of a location chat row. Each is found
 * by id in the row view on first access and the cached widget is reused afterward.
 */
package com.evlenor.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlenor.ecloud.R;

/**
 * 类 名 ChatItem Location Holder
 */
public class ChatItemLocationHolder extends ChatItemHolder {
    private ImageView mapIv;
    private TextView locationTv;
    private CheckBox checkbox_text;
    /**
     * Constructor
     */
    public ChatItemLocationHolder(View baseView){
        super(baseView);
    }


    public ImageView getMapIv()
    {
        if(mapIv == null)
        {
            mapIv = (ImageView) view.findViewById(R.id.chat_location);
        }
        return mapIv;
    }
    public TextView getLocationTv()
    {
        if(locationTv == null)
        {
            locationTv = (TextView)view.findViewById(R.id.chat_location_tv);
        }
        return locationTv;
    }
    public CheckBox getLocationCb()
    {
        if(checkbox_text == null)
        {
            // Reuses the checkbox_text id also used by other row holders, so the location layout
            // must declare a CheckBox under it or the cast throws.
            checkbox_text = (CheckBox) view.findViewById(R.id.checkbox_text);
        }
        return checkbox_text;
    }
}
