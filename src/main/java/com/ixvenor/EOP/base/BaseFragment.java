/*
 * Keeps one root view across view recreations: each onCreateView detaches the subclass's mRootView
 * from any old parent, reruns initViews and initDatas, then returns it.
 */
package com.ixvenor.EOP.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 模块页面的基类：子类在 onCreateView 里填好 mRootView 后调用 super，这里再调用 initViews 与 initDatas；
 * 每次回到页面调用 resumeDatas。
 */
public abstract class BaseFragment extends Fragment {

    protected View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            // There is no view until a subclass has set mRootView before calling super.
            return null;
        }
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        // A kept root view may still hang in the previous container; adding a view that already
        // has a parent throws, so it is detached first.
        if (parent != null) {
            parent.removeView(mRootView);
        }
        initViews();
        initDatas();
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeDatas();
    }

    protected abstract void initViews();

    protected abstract void initDatas();

    protected abstract void resumeDatas();

    protected View findViewById(int id) {
        // Valid only once mRootView is set.
        return mRootView.findViewById(id);
    }
}
