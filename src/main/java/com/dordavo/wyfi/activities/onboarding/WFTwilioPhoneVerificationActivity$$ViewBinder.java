/*
 * Wires WFTwilioPhoneVerificationActivity's start button to onClickLetsVerify through ButterKnife.
 * No fields are bound, only the click listener. unbind removes that listener before clearing its
 * reference and the target.
 */
package com.dordavo.wyfi.activities.onboarding;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.dordavo.wyfi.R;

public class WFTwilioPhoneVerificationActivity$$ViewBinder<T extends com.dordavo.wyfi.activities.onboarding.WFTwilioPhoneVerificationActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends com.dordavo.wyfi.activities.onboarding.WFTwilioPhoneVerificationActivity> implements Unbinder {
    protected T target;

    /**
     * Held only so unbind can remove the listener.
     */
    private View view2131558646;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      view = finder.findRequiredView(source, R.id.btnLetsVerify, "method 'onClickLetsVerify'");
      view2131558646 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClickLetsVerify(p0);
        }
      });
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind throws, because the first one nulls target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");


      view2131558646.setOnClickListener(null);
      view2131558646 = null;

      this.target = null;
    }
  }
}
