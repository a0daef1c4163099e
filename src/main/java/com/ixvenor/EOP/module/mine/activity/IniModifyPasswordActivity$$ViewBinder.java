/*
 * Binds three input views and a confirm button from the layout into the activity's fields through
 * Butter Knife, then releases them. bind looks up each view by id, failing if it is absent, and
 * casts it into the matching field. It also gives the button a click listener that calls the
 * activity's onViewClicked. unbind nulls all four fields so the activity no longer holds its
 * views.
 */
package com.ixvenor.EOP.module.mine.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.sunac.EOP.R;

public class IniModifyPasswordActivity$$ViewBinder<T extends IniModifyPasswordActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.old_password, "field 'oldPassword'");
    target.oldPassword = finder.castView(view, R.id.old_password, "field 'oldPassword'");
    view = finder.findRequiredView(source, R.id.new_password, "field 'newPassword'");
    target.newPassword = finder.castView(view, R.id.new_password, "field 'newPassword'");
    view = finder.findRequiredView(source, R.id.confirm_password, "field 'confirmPassword'");
    target.confirmPassword = finder.castView(view, R.id.confirm_password, "field 'confirmPassword'");
    // The description names both the field and the method, so a missing-view error reports every
    // use of this id.
    view = finder.findRequiredView(source, R.id.btn_confirm_modify, "field 'btnConfirmModify' and method 'onViewClicked'");
    target.btnConfirmModify = finder.castView(view, R.id.btn_confirm_modify, "field 'btnConfirmModify'");
    // Debouncing drops a second click that arrives before the first has been handled, so rapid
    // taps trigger onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    target.oldPassword = null;
    target.newPassword = null;
    target.confirmPassword = null;
    target.btnConfirmModify = null;
  }
}
