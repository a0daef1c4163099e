/*
 * Draws one place row: the name, an address line when there is one, and a check mark when the row
 * is selected. A tap is reported as LIST_CLICK with the row's position.
 */
package com.evlenor.ecloud.function.location.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.component.adapter.holder.BaseHolder;
import com.evlenor.ecloud.component.adapter.relations.BaseRelations;
import com.rennorex.ecloud.utils.Utils;

public class LocationPoiHolder extends BaseHolder<LocationListModel> {
    private View container;
    private TextView mainTv;
    private TextView subTv;
    private ImageView checkIv;

    public LocationPoiHolder(View itemView) {
        super(itemView);
    }

    public LocationPoiHolder(Context context, BaseRelations relations, ViewGroup parent, int type) {
        super(context, relations, parent, type);
    }

    @Override
    protected void initChildren(View itemView) {
        container = mHelper.findView(R.id.location_container);
        mainTv = mHelper.findView(R.id.location_main_tv);
        subTv = mHelper.findView(R.id.location_sub_tv);
        checkIv = mHelper.findView(R.id.location_select);
    }

    @Override
    public void onBindHolder(LocationListModel model, final int position) {
        // A null info shows the title in brackets, hides the address line and the check mark, and
        // removes the click listener.
        PoiInfo info = model.info;
        if (info == null) {
            mainTv.setText(String.format("[%s]", Utils.getString(R.string.location_title)));
            subTv.setVisibility(View.GONE);
            checkIv.setVisibility(View.GONE);
            container.setOnClickListener(null);
        } else {
            mainTv.setText(info.name);
            subTv.setText(info.address);
            // The address line is hidden when the address is null or empty.
            subTv.setVisibility(TextUtils.isEmpty(info.address) ? View.GONE : View.VISIBLE);
            // The check mark follows isSelected, which the activity or presenter set before asking
            // for a refresh.
            if (model.isSelected) {
                checkIv.setVisibility(View.VISIBLE);
            } else {
                checkIv.setVisibility(View.GONE);
            }
            // A new listener is set on every bind. It replaces the one from the row's previous
            // model and keeps the position from bind time.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyOperation(LocationPoiAdapter.LIST_CLICK, position, container);
                }
            });
        }
    }
}
