/*
 * Two sparse maps keyed by view type hold the layout resource and holder class for each type.
 * Subclasses fill them once during construction and report the type of each model.
 */
package com.evlenor.ecloud.component.adapter.relations;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.evlenor.ecloud.component.adapter.holder.BaseHolder;

/**
 * 关联类：登记每种视图类型对应的布局文件与 holder 类，并给出每条数据的视图类型
 *
 * @param <T> 数据类型
 */
public abstract class BaseRelations<T> {
    private final SparseIntArray resources = new SparseIntArray();
    private final SparseArray<Class<? extends BaseHolder>> holders = new SparseArray<Class<? extends BaseHolder>>();

    public BaseRelations() {
        // This runs from the base constructor before any subclass field initializers, so
        // registration must not depend on subclass instance fields; the two maps here already
        // exist.
        initRelations();
    }

    /**
     * 在这里调用 registerRelations 登记所有视图类型
     */
    protected abstract void initRelations();

    /**
     * 数据对应的视图类型
     */
    public abstract int getModelType(T model);

    protected void registerRelations(int type, int layoutRes, Class<? extends BaseHolder> holderClass) {
        // Registering a type again replaces both its layout and its holder class.
        resources.put(type, layoutRes);
        holders.put(type, holderClass);
    }

    public int getResouce(int type) {
        // Returns 0 for a type that was never registered.
        return resources.get(type);
    }

    public Class<? extends BaseHolder> getHolderClass(int type) {
        // Returns null for an unregistered type, which HolderFactory checks for.
        return holders.get(type);
    }
}
