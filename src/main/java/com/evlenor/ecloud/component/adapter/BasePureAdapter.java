package com.evlenor.ecloud.component.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.evlenor.ecloud.component.adapter.holder.BaseHolder;
import com.evlenor.ecloud.component.adapter.holder.HolderFactory;
import com.evlenor.ecloud.component.adapter.relations.BaseRelations;

import java.util.List;

/**
 * 没有头部和尾部的 Adapter：每个位置就是一条数据，布局与 holder 由关联类决定
 */
public abstract class BasePureAdapter<T> extends RecyclerView.Adapter<BaseHolder> {

    protected Context mContext;
    protected List<T> mModels;
    protected Activity activity;
    protected Fragment fragment;
    protected OnOperationListener mListener;
    protected BaseRelations relations;

    public BasePureAdapter(Context context, List<T> models) {
        this.mContext = context;
        this.mModels = models;
        this.relations = initRelations();
    }

    @SuppressWarnings("unchecked")
    @Override
    public int getItemViewType(int position) {
        return relations.getModelType(mModels.get(position));
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseHolder holder = HolderFactory.createHolder(mContext, relations, parent, viewType);
        holder.setOnOperationListener(mListener);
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
        holder.setOnOperationListener(mListener);
        holder.onBindHolder(mModels.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mModels == null ? 0 : mModels.size();
    }

    public void setOnOperationListener(OnOperationListener listener) {
        this.mListener = listener;
    }

    abstract protected BaseRelations initRelations();

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public List<T> getModels() {
        return mModels;
    }
}
