/*
 * Binds WFLocationRequestActivity's verify button through ButterKnife. One view serves as both the
 * mVerifyButton field and the click source for onClickVerifyLocation. bind builds an InnerUnbinder
 * that does the lookup in its constructor. unbind clears the field and the listener, then the
 * target.
 */
package com.dordavo.wyfi.activities.onboarding;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.dordavo.wyfi.R;
import com.dordavo.wyfi.views.widgets.button.WFButton;

public class WFLocationRequestActivity$$ViewBinder<T extends com.dordavo.wyfi.activities.onboarding.WFLocationRequestActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends com.dordavo.wyfi.activities.onboarding.WFLocationRequestActivity> implements Unbinder {
    protected T target;

    private View view2131558605;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // A single lookup serves both bindings; the description names both so a missing id reports
      // what needed it.
      view = finder.findRequiredView(source, R.id.btn_verify_location, "field 'mVerifyButton' and method 'onClickVerifyLocation'");
      // castView checks that the view really is a WFButton and fails with the field name if it is
      // not.
      target.mVerifyButton = (WFButton) finder.castView(view, R.id.btn_verify_location, "field 'mVerifyButton'");
      view2131558605 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          // The clicked view is passed on to the handler's View parameter.
          target.onClickVerifyLocation(p0);
        }
      });
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind throws, because the first one nulls target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mVerifyButton = null;

      view2131558605.setOnClickListener(null);
      view2131558605 = null;

      this.target = null;
    }
  }
}
