/*
 * Binds WFCodeEntryActivity's four views by id through ButterKnife: the tip text, the try-another
 * link, the code input and the send-again link. No listeners are attached here because the
 * activity adds its own in initUI. As a result, unbind only has to null the four fields and then
 * the target.
 */
package com.dordavo.wyfi.activities.onboarding;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.dordavo.wyfi.R;
import com.dordavo.wyfi.views.widgets.edittext.WFEditText;
import com.dordavo.wyfi.views.widgets.textview.WFTextView;

public class WFCodeEntryActivity$$ViewBinder<T extends com.dordavo.wyfi.activities.onboarding.WFCodeEntryActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends com.dordavo.wyfi.activities.onboarding.WFCodeEntryActivity> implements Unbinder {
    /**
     * Non-null from construction until unbind; the null left afterwards makes a repeated unbind
     * throw.
     */
    protected T target;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      target.mEnterCodeTextView = finder.findRequiredViewAsType(source, R.id.tv_enter_code, "field 'mEnterCodeTextView'", WFTextView.class);
      target.mTryAnotherTextView = finder.findRequiredViewAsType(source, R.id.tv_try_another, "field 'mTryAnotherTextView'", WFTextView.class);
      target.mCodeEditText = finder.findRequiredViewAsType(source, R.id.et_code, "field 'mCodeEditText'", WFEditText.class);
      target.mSendAgainTextView = finder.findRequiredViewAsType(source, R.id.tv_send_again, "field 'mSendAgainTextView'", WFTextView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // Fails loudly on a second unbind instead of nulling fields that may belong to a new
      // binding.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mEnterCodeTextView = null;
      target.mTryAnotherTextView = null;
      target.mCodeEditText = null;
      target.mSendAgainTextView = null;

      this.target = null;
    }
  }
}
