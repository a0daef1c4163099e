/*
 * Base for RecyclerView adapters that wrap a model list with one header row at the top and one
 * footer row at the bottom. Model rows get their view type from the BaseRelations a subclass
 * supplies and their holders from HolderFactory. Header and footer use plain holders built around
 * the views passed to the add methods, or around an empty layout. Every holder created is given
 * the operation listener, the adapter, and the fragment or activity, and adapter positions are
 * shifted by one to index the models.
 */
package com.evlenor.ecloud.component.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlenor.ecloud.R;
import com.evlenor.ecloud.component.adapter.holder.BaseHolder;
import com.evlenor.ecloud.component.adapter.holder.HolderFactory;
import com.evlenor.ecloud.component.adapter.relations.BaseRelations;
import com.evlenor.ecloud.utils.LogHelper;

import java.util.List;

/************************************************
 *
 * 所有的Adapter都需要继承此类
 *
 * 如果需要更新界面数据请创建XXAdapter里创建方法
 *
 * 调用notifyDataSetChanged()刷新界面，
 * 详情可查看{@link RecyclerView.Adapter}
 *
 **************************************************/
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseHolder> {

    protected Context mContext;
    protected List<T> mModels;
    protected Activity activity;
    protected Fragment fragment;

    // 数据监听类，可根据需求使用
    protected OnOperationListener mListener;
    // 关联类，建立layout文件与holder内容实现的关系
    protected BaseRelations relations;

    protected View mHeaderView;
    protected BaseHolder mHeaderHolder;

    protected View mFooterView;
    protected BaseHolder mFooterHolder;

    public BaseAdapter(Context context, List<T> models) {
        this.mContext = context;
        this.mModels = models;
        // initRelations runs inside the base constructor, before a subclass's own field
        // initializers have run, so an override must not rely on subclass fields.
        this.relations = initRelations();
    }

    // 根据不同的position返回不同的类型值，则onCreateHolder方法中viewType即为返回值
    // 1 为头部类型，2 为尾部类型
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        } else if (position == getItemCount() - 1) {
            return 2;
        }
        // Relations must not map a model to 1 or 2, because onCreateViewHolder would then build a
        // header or footer holder for it.
        return relations.getModelType(mModels.get(checkPosition(position)));
    }

    // 根据不同的类型加载不同的布局文件
    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseHolder holder;
        switch (viewType) {
            case 1:
                holder = getHeaderHolder(parent);
                break;
            case 2:
                holder = getFooterHolder(parent);
                break;
            default:
                holder = HolderFactory.createHolder(mContext, relations, parent, viewType);
                break;
        }
        // Only HolderFactory can yield null here, because the header and footer methods always
        // build a holder; the null is logged and returned.
        if (holder == null) {
            LogHelper.e("Holder is null and view type is " + viewType);
            return null;
        }
        // The listener and owner are set only when a holder is created, so a listener, fragment or
        // activity set later reaches only holders created after that. A fragment wins when both a
        // fragment and an activity are set.
        holder.setOnOperationListener(mListener);
        holder.setAdapter(this);
        if (fragment != null) {
            holder.setFragment(fragment);
        } else if (activity != null) {
            holder.setActivity(activity);
        }
        return holder;
    }

    /**
     * 根据不同的数据类型填充数据
     *
     * @param holder   不同布局文件对应的holder
     * @param position 不同position的数据
     */
    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        if (position == 0) {
            holder.onBindHolder(null, position);
        } else if (position == getItemCount() - 1) {
            holder.onBindHolder(null, position);
        } else {
            // Header and footer are bound with a null model. Model rows get the model and its list
            // index, so position 3 binds mModels.get(2) with index 2.
            holder.onBindHolder(mModels.get(checkPosition(position)), checkPosition(position));
        }
    }

    @Override
    public int getItemCount() {
        // Two extra rows for header and footer. Three models give positions 0 to 4, with positions
        // 1 to 3 showing models 0 to 2; an empty list still gives two rows, 0 as header and 1 as
        // footer.
        return mModels.size() + 2;
    }

    public void setOnOperationListener(OnOperationListener listener) {
        this.mListener = listener;
    }

    public void addHeaderView(View headerView) {
        mHeaderView = headerView;
    }

    public void addHeaderHolder(BaseHolder headerHolder) {
        mHeaderHolder = headerHolder;
    }

    public void addFooterView(View footerView) {
        mFooterView = footerView;
    }

    public void addFooterHolder(BaseHolder footerHolder) {
        mFooterHolder = footerHolder;
    }

    /**
     * One header holder is built and reused. RecyclerView asking again while that holder's view is
     * still in a list (e.g. a new list on this adapter) gets a new one. If no header view is given,
     * an empty layout is inflated for each; a header view added later shows only in a new one.
     */
    protected BaseHolder getHeaderHolder(ViewGroup parent) {
        if (mHeaderHolder == null || mHeaderHolder.itemView.getParent() != null) {
            mHeaderHolder = new BaseHolder(checkIsEmpty(parent, mHeaderView)) {
                @Override
                protected void initChildren(View itemView) {

                }

                @Override
                public void onBindHolder(Object model, int position) {

                }
            };
        }
        return mHeaderHolder;
    }

    protected BaseHolder getFooterHolder(ViewGroup parent) {
        // Same reuse rule as getHeaderHolder, applied to the footer holder and footer view.
        if (mFooterHolder == null || mFooterHolder.itemView.getParent() != null) {
            mFooterHolder = new BaseHolder(checkIsEmpty(parent, mFooterView)) {
                @Override
                protected void initChildren(View itemView) {

                }

                @Override
                public void onBindHolder(Object model, int position) {

                }
            };
        }
        return mFooterHolder;

    }

    protected View checkIsEmpty(ViewGroup parent, View itemView) {
        if (itemView == null) {
            // attachToRoot is false, so the parent only supplies layout params and the holder that
            // receives the view owns it.
            itemView = LayoutInflater.from(mContext).inflate(R.layout.holder_empty_layout, parent, false);
        }
        return itemView;
    }

    public int checkPosition(int position) {
        // Maps an adapter position to a model index by skipping the header row.
        return position - 1;
    }

    // 创建关联类
    abstract protected BaseRelations initRelations();

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returns the same list that was passed to the constructor, so changes made through it change
     * what the adapter shows once it is notified.
     */
    public List<T> getModels() {
        return mModels;
    }

}
