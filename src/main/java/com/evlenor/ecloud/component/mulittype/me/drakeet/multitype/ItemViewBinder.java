/*
 * Base for per-type binders used by MultiTypeAdapter: a subclass creates and fills its own
 * ViewHolder and can reach the adapter that registered it.
 */
package com.evlenor.ecloud.component.mulittype.me.drakeet.multitype;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * 一种数据类型的视图绑定：创建该类型的 ViewHolder 并把数据绑定上去
 */
public abstract class ItemViewBinder<T, VH extends RecyclerView.ViewHolder> {
    /**
     * Package-private so MultiTypeAdapter.register can set it; it stays null until the binder is
     * registered.
     */
    MultiTypeAdapter adapter;

    protected abstract VH onCreateViewHolder(LayoutInflater inflater, ViewGroup parent);

    protected abstract void onBindViewHolder(VH holder, T item);

    protected final MultiTypeAdapter getAdapter() {
        return adapter;
    }

    protected final int getPosition(RecyclerView.ViewHolder holder) {
        // This may be RecyclerView.NO_POSITION while the holder has no current adapter position.
        return holder.getAdapterPosition();
    }
}
