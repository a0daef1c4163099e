/*
 * Binds MoreWorkTableActivity's title text and grid fields from the given source, and sends clicks
 * on the top-left view to its onViewClicked through a debouncing listener; unbind clears both
 * fields.
 */
package com.ixvenor.EOP.activity;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.sunac.EOP.R;

public class MoreWorkTableActivity$$ViewBinder<T extends MoreWorkTableActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.common_top_title, "field 'commonTopTitle'");
        target.commonTopTitle = finder.castView(view, R.id.common_top_title, "field 'commonTopTitle'");
        view = finder.findRequiredView(source, R.id.gridview, "field 'gridview'");
        target.gridview = finder.castView(view, R.id.gridview, "field 'gridview'");
        // The top-left view is looked up only to attach a listener and is not stored; the
        // debouncing listener drops rapid repeat clicks before calling the target.
        view = finder.findRequiredView(source, R.id.common_top_left, "method 'onViewClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.commonTopTitle = null;
        target.gridview = null;
    }
}
