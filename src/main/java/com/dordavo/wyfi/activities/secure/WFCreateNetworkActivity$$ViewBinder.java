/*
 * Binds the create-network screen's views into an activity's fields, routes the share-type switch
 * and verify button events back to it, and undoes all of this on unbind. bind returns an
 * InnerUnbinder whose constructor performs every lookup, so one object both binds and later
 * unbinds. Every lookup is a required one, so a layout without any of the nine ids fails when bind
 * runs, not later.
 */
package com.dordavo.wyfi.activities.secure;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.dordavo.wyfi.R;

public class WFCreateNetworkActivity$$ViewBinder<T extends WFCreateNetworkActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends WFCreateNetworkActivity> implements Unbinder {
    protected T target;

    /**
     * Keeps the switch view so that unbind can remove the listener set here even after the
     * target's field has been nulled.
     */
    private View view2131558563;

    /**
     * Holds the verify button for the same reason: its click listener is removed in unbind.
     */
    private View view2131558553;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      target.scrollView = finder.findRequiredViewAsType(source, R.id.scrollview_create, "field 'scrollView'", ScrollView.class);
      target.layoutMap = finder.findRequiredViewAsType(source, R.id.layout_map, "field 'layoutMap'", LinearLayout.class);
      target.layoutDetails = finder.findRequiredViewAsType(source, R.id.layout_details, "field 'layoutDetails'", LinearLayout.class);
      target.editTextNetwork = finder.findRequiredViewAsType(source, R.id.editTextNetwork, "field 'editTextNetwork'", EditText.class);
      target.editTextPassword = finder.findRequiredViewAsType(source, R.id.editTextPassword, "field 'editTextPassword'", EditText.class);
      // findRequiredView followed by castView is used instead of findRequiredViewAsType because
      // the raw view is also needed for attaching the listener and for detaching it later.
      view = finder.findRequiredView(source, R.id.switchShareType, "field 'switchShareType' and method 'onChecked'");
      target.switchShareType = (Switch) finder.castView(view, R.id.switchShareType, "field 'switchShareType'");
      view2131558563 = view;
      ((CompoundButton) view).setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton p0, boolean p1
          ) {
            // Only the new checked state is forwarded to the activity; the button argument is
            // dropped.
            target.onChecked(p1);
          }
        });
      target.spinnerType = finder.findRequiredViewAsType(source, R.id.spinnerType, "field 'spinnerType'", Spinner.class);
      target.editTextDesc = finder.findRequiredViewAsType(source, R.id.editTextDesc, "field 'editTextDesc'", EditText.class);
      view = finder.findRequiredView(source, R.id.btnVerify, "field 'btnVerify' and method 'onClickVerify'");
      target.btnVerify = (Button) finder.castView(view, R.id.btnVerify, "field 'btnVerify'");
      view2131558553 = view;
      // Butter Knife's DebouncingOnClickListener ignores a second click until its re-enable post
      // has run, which limits double taps on the verify button.
      view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(
            View p0
          ) {
            target.onClickVerify(p0);
          }
        });
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind fails at once because target is cleared at the end of the first.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.scrollView = null;
      target.layoutMap = null;
      target.layoutDetails = null;
      target.editTextNetwork = null;
      target.editTextPassword = null;
      target.switchShareType = null;
      target.spinnerType = null;
      target.editTextDesc = null;
      target.btnVerify = null;

      ((CompoundButton) view2131558563).setOnCheckedChangeListener(null);
      view2131558563 = null;
      view2131558553.setOnClickListener(null);
      view2131558553 = null;

      this.target = null;
    }
  }
}
