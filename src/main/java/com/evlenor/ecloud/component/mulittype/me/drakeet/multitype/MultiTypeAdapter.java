/*
 * RecyclerView adapter that keeps two parallel lists, registered classes and their binders, where
 * the shared index is the view type. getItemViewType maps an item to the index of the first class
 * it is an instance of, creation uses the binder at that index, and binding looks the binder up
 * again from the holder's view type.
 */
package com.evlenor.ecloud.component.mulittype.me.drakeet.multitype;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 按数据的类型选择 ItemViewBinder 的 RecyclerView 适配器；同一类型后注册的覆盖先注册的
 */
public class MultiTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<?> items;
    private final List<Class<?>> classes = new ArrayList<>();
    private final List<ItemViewBinder<?, ?>> binders = new ArrayList<>();

    public MultiTypeAdapter() {
        // Starts with an immutable empty list until setItems is called.
        this(Collections.emptyList());
    }

    public MultiTypeAdapter(List<?> items) {
        this.items = items;
    }

    public <T> void register(Class<? extends T> clazz, ItemViewBinder<T, ?> binder) {
        // indexOf uses equals, so only the same Class is replaced: registering String and then
        // Integer gives types 0 and 1, and registering String again keeps type 0 with the new
        // binder.
        int index = classes.indexOf(clazz);
        if (index >= 0) {
            binders.set(index, binder);
        } else {
            classes.add(clazz);
            binders.add(binder);
        }
        // Sets the back-reference that ItemViewBinder.getAdapter returns.
        binder.adapter = this;
    }

    public void setItems(List<?> items) {
        // Only the reference is swapped; RecyclerView still has to be notified of the change.
        this.items = items;
    }

    public List<?> getItems() {
        return items;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        // Classes are checked in registration order with isInstance, so a superclass registered
        // first also matches any subclass registered after it.
        for (int i = 0; i < classes.size(); i++) {
            if (classes.get(i).isInstance(item)) {
                return i;
            }
        }
        throw new IllegalStateException("没有为 " + item.getClass().getName() + " 注册 ItemViewBinder");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return binders.get(viewType).onCreateViewHolder(LayoutInflater.from(parent.getContext()), parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewBinder<Object, RecyclerView.ViewHolder> binder =
                (ItemViewBinder<Object, RecyclerView.ViewHolder>) binders.get(holder.getItemViewType());
        binder.onBindViewHolder(holder, items.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }
}
