/*
 * Supplies a fixed three-row RecyclerView menu, each row an icon and a title, and reports taps by
 * position to a registered listener. The icon and title arrays are index-aligned, so row i uses
 * resids[i] and titles[i], and the row count comes from titles.
 */
package com.evlenor.ecloud.ec.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlenor.ecloud.R;

/**
 * 快速转发
 */

public class SharedViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;

    /**
     * Must keep the same length and order as titles, because onBindViewHolder indexes both arrays
     * with the same position.
     */
    private int[] resids = new int[]{R.drawable.button_forwarding
            ,R.drawable.button_explorer,R.drawable.button_refresh};

    private int[] titles = new int[]{R.string.foward_to_group
            ,R.string.open_on_browse,R.string.refresh_contact_ok};

    public SharedViewAdapter(Context context){
        mContext = context;
    }

    private OnItemClickListener mListener;
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Until a listener is set, or after null is passed, taps do nothing.
     */
    public void setOnClickLister(OnItemClickListener listener){
        this.mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        return new SharedHolder(inflater.inflate(R.layout.ec_shared_item,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        SharedHolder holder = (SharedHolder) viewHolder;
        holder.iv.setImageResource(resids[position]);
        holder.tv.setText(titles[position]);
        // The listener field is read at click time, so a listener set after binding still receives
        // clicks, with the position captured at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener!=null){
                    mListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }

    private class SharedHolder extends RecyclerView.ViewHolder{

        private final ImageView iv;
        private final TextView tv;

        public SharedHolder(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.shared_img);
            tv = (TextView) itemView.findViewById(R.id.shared_name);
        }
    }
}
