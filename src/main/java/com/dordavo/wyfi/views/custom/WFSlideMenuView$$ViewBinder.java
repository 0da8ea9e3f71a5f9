/*
 * Attaches WFSlideMenuView's annotated fields and click handlers to views found in a source, and
 * detaches them later. bind creates an InnerUnbinder, whose constructor looks up each required
 * view, assigns the three view fields on the target and gives six views a debouncing click
 * listener that forwards to the matching target method. The unbinder keeps those six views so that
 * unbind can remove their listeners, null the target's fields and drop the target. unbind can
 * succeed only once.
 */
package com.dordavo.wyfi.views.custom;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.dordavo.wyfi.R;
import com.dordavo.wyfi.views.widgets.textview.WFAutoFitTextView;

import de.hdodenhof.circleimageview.CircleImageView;

public class WFSlideMenuView$$ViewBinder<T extends WFSlideMenuView> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  /**
   * Holds the target and every view that got a listener, since unbind has to reach them again
   * after binding.
   */
  protected static class InnerUnbinder<T extends WFSlideMenuView> implements Unbinder {
    protected T target;

    private View nameView;
    private View setupProfileView;
    private View logoutView;
    private View privacyView;
    private View termsView;
    private View helpView;

    /**
     * findRequiredView and findRequiredViewAsType fail when the id is absent from source, and the
     * description string names the field or method that needed it in that error.
     */
    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      target.mPhotoImageView = finder.findRequiredViewAsType(source, R.id.iv_profile_photo, "field 'mPhotoImageView'", CircleImageView.class);
      target.mCameraImageView = finder.findRequiredViewAsType(source, R.id.iv_camera, "field 'mCameraImageView'", ImageView.class);
      // tv_name is both a field and a click target, so it is looked up once as a plain View, then
      // cast for the field and kept for unbind.
      view = finder.findRequiredView(source, R.id.tv_name, "field 'mNameTextView' and method 'onClickName'");
      target.mNameTextView = (WFAutoFitTextView) finder.castView(view, R.id.tv_name, "field 'mNameTextView'");
      nameView = view;
      // The debouncing listener drops a click that arrives right after another, so a double tap
      // calls the handler once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClickName(p0);
        }
      });
      // The remaining views are bound only for their click methods, so no target field is set and
      // the local field exists only for unbind.
      view = finder.findRequiredView(source, R.id.layout_setup_profile, "method 'onClickProfile'");
      setupProfileView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClickProfile(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_logout, "method 'onLogOut'");
      logoutView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onLogOut(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_privacy, "method 'onPrivacy'");
      privacyView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onPrivacy(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_terms, "method 'onTerms'");
      termsView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onTerms(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_help, "method 'onHelp'");
      helpView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onHelp(p0);
        }
      });
    }

    @Override public void unbind() {
      // The target is nulled at the end of this method, so a second call lands here and throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mPhotoImageView = null;
      target.mCameraImageView = null;
      target.mNameTextView = null;

      // Clearing each listener drops the anonymous instance, which holds a reference to target,
      // before the view reference is released.
      nameView.setOnClickListener(null);
      nameView = null;
      setupProfileView.setOnClickListener(null);
      setupProfileView = null;
      logoutView.setOnClickListener(null);
      logoutView = null;
      privacyView.setOnClickListener(null);
      privacyView = null;
      termsView.setOnClickListener(null);
      termsView = null;
      helpView.setOnClickListener(null);
      helpView = null;

      this.target = null;
    }
  }
}
