package com.ixvenor.EOP.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 模块页面的基类：子类在 onCreateView 里填好 mRootView 后调用 super，这里再调用 initViews。
 */
public abstract class BaseFragment extends Fragment {

    protected View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            return null;
        }
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        initViews();
        return mRootView;
    }

    protected abstract void initViews();

    protected View findViewById(int id) {
        return mRootView.findViewById(id);
    }
}
