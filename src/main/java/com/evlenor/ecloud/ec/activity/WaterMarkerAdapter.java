/*
 * Feeds a fixed number of identical watermark cells to a RecyclerView, and every position binds
 * the same info text given at construction.
 */
package com.evlenor.ecloud.ec.activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlenor.ecloud.R;

public class WaterMarkerAdapter extends RecyclerView.Adapter<WaterMarkerAdapter.WaterMarkerHolder> {
    private Context mContext;
    private String info;

    public WaterMarkerAdapter(Context context, String info) {
        mContext = context;
        this.info = info;
    }

    @Override
    public int getItemCount() {
        // The count is always four, so the two-column grid that WaterMarkerUtil sets up shows two
        // rows of two.
        return 4;
    }

    @Override
    public void onBindViewHolder(WaterMarkerHolder holder, int position) {
        holder.info.setText(info);
    }

    @Override
    public WaterMarkerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each cell is inflated from water_marker_unit without attaching, as RecyclerView
        // requires. The holder looks up its water_marker TextView once, so binding only sets the
        // text.
        return new WaterMarkerHolder(LayoutInflater.from(mContext).inflate(R.layout.water_marker_unit, parent, false));
    }

    static class WaterMarkerHolder extends RecyclerView.ViewHolder {

        TextView info;

        public WaterMarkerHolder(View itemView) {
            super(itemView);
            info = (TextView) itemView.findViewById(R.id.water_marker);
        }
    }
}
