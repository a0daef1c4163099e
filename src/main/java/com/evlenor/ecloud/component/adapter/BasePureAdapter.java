/*
 * Adapter base where each position maps one-to-one to an element of the inherited model list. The
 * relations object picks the view type for each model, and HolderFactory builds the holder for
 * that type. Binding hands the model and its position to that holder.
 */
package com.evlenor.ecloud.component.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.evlenor.ecloud.component.adapter.holder.BaseHolder;
import com.evlenor.ecloud.component.adapter.holder.HolderFactory;
import com.evlenor.ecloud.utils.LogHelper;

import java.util.List;

/**
 * 没有头部和尾部的 Adapter：每个位置就是一条数据，布局与 holder 由关联类决定
 */
public abstract class BasePureAdapter<T> extends BaseAdapter<T> {

    public BasePureAdapter(Context context, List<T> models) {
        super(context, models);
    }

    @SuppressWarnings("unchecked")
    @Override
    public int getItemViewType(int position) {
        // The view type comes from the model itself, so holders are reused only between models
        // that the relations object maps to the same type.
        return relations.getModelType(mModels.get(position));
    }

    @SuppressWarnings("unchecked")
    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseHolder holder = HolderFactory.createHolder(mContext, relations, parent, viewType);
        if (holder == null) {
            LogHelper.e("Holder is null and view type is " + viewType);
            // The log line is the only record of which view type had no holder.
            return null;
        }
        holder.setOnOperationListener(mListener);
        holder.setAdapter(this);
        // A holder gets the fragment when one is set, otherwise the activity, and never both.
        if (fragment != null) {
            holder.setFragment(fragment);
        } else if (activity != null) {
            holder.setActivity(activity);
        }
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        holder.onBindHolder(mModels.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mModels.size();
    }

    @Override
    public int checkPosition(int position) {
        // No header rows shift positions, so an adapter position is already the index into
        // mModels.
        return position;
    }
}
