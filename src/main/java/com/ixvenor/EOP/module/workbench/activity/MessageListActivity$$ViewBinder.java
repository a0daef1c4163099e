/*
 * Binds the views and click handlers of MessageListActivity for ButterKnife. bind looks up each
 * required view in source by resource id, casts it to the target field's type and stores it on the
 * target. Five of the views also get a click listener, and each one forwards to the same
 * target.onViewClicked method. unbind sets the stored fields back to null, so bind must run before
 * the activity touches any of them.
 */
package com.ixvenor.EOP.module.workbench.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fangxu.allangleexpandablebutton.AllAngleExpandableButton;
import com.briroza.platform.mail.pulltorefresh.PullToRefreshListView;
import com.sunac.EOP.R;

public class MessageListActivity$$ViewBinder<T extends MessageListActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup passes a description of the field or method being bound, and ButterKnife uses it
   * in the error it raises when the id is missing from the layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.button_expandable, "field 'buttonExpandable'");
    target.buttonExpandable = finder.castView(view, R.id.button_expandable, "field 'buttonExpandable'");
    view = finder.findRequiredView(source, R.id.common_top_title, "field 'title'");
    target.title = finder.castView(view, R.id.common_top_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.tv_common_top_right, "field 'tvCommonTopRight' and method 'onViewClicked'");
    target.tvCommonTopRight = finder.castView(view, R.id.tv_common_top_right, "field 'tvCommonTopRight'");
    // DebouncingOnClickListener drops a click that arrives while an earlier debounced click is
    // still being handled, so fast double taps reach onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.search_key, "field 'searchKey'");
    target.searchKey = finder.castView(view, R.id.search_key, "field 'searchKey'");
    view = finder.findRequiredView(source, R.id.search_clear, "field 'searchClear' and method 'onViewClicked'");
    target.searchClear = finder.castView(view, R.id.search_clear, "field 'searchClear'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // bottomLayout is stored but gets no listener here; its child views readed and txt_delete
    // carry their own click listeners.
    view = finder.findRequiredView(source, R.id.bottom_layout, "field 'bottomLayout'");
    target.bottomLayout = finder.castView(view, R.id.bottom_layout, "field 'bottomLayout'");
    view = finder.findRequiredView(source, R.id.readed, "field 'readed' and method 'onViewClicked'");
    target.readed = finder.castView(view, R.id.readed, "field 'readed'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.txt_delete, "field 'delete' and method 'onViewClicked'");
    target.delete = finder.castView(view, R.id.txt_delete, "field 'delete'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // common_top_left has no field on the activity; it is looked up only so that its click can be
    // routed to onViewClicked.
    view = finder.findRequiredView(source, R.id.common_top_left, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Clears all nine view fields stored by bind so the activity no longer holds the views; it does
   * not touch the click listeners.
   */
  @Override public void unbind(T target) {
    target.buttonExpandable = null;
    target.title = null;
    target.tvCommonTopRight = null;
    target.listView = null;
    target.searchKey = null;
    target.searchClear = null;
    target.bottomLayout = null;
    target.readed = null;
    target.delete = null;
  }
}
