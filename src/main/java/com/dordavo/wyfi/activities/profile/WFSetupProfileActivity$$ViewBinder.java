/*
 * Binds WFSetupProfileActivity's views and click handlers by resource id. bind creates an
 * InnerUnbinder whose constructor looks up each required view, casts it and stores it in the
 * activity's fields, then attaches debounced click listeners that forward to the activity's
 * handler methods. unbind undoes this by clearing those fields and listeners. Each binder works
 * once: the fields must be set before the activity uses them, and a second unbind throws.
 */
package com.dordavo.wyfi.activities.profile;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.dordavo.wyfi.R;
import com.dordavo.wyfi.views.widgets.edittext.WFEditText;
import com.dordavo.wyfi.views.widgets.textview.WFTextView;

public class WFSetupProfileActivity$$ViewBinder<T extends com.dordavo.wyfi.activities.profile.WFSetupProfileActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  /**
   * Holds the target and the two clickable views, so that unbind can detach their listeners later.
   */
  protected static class InnerUnbinder<T extends com.dordavo.wyfi.activities.profile.WFSetupProfileActivity> implements Unbinder {
    protected T target;

    private View view2131558636;

    private View view2131558569;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // The description string names the field or method in the error that is thrown when the id
      // is missing from the layout.
      target.mPhotoImageView = finder.findRequiredViewAsType(source, R.id.iv_profile_photo, "field 'mPhotoImageView'", ImageView.class);
      target.mCameraTextView = finder.findRequiredViewAsType(source, R.id.tv_camera, "field 'mCameraTextView'", WFTextView.class);
      target.mFirstNameTextView = finder.findRequiredViewAsType(source, R.id.et_first_name, "field 'mFirstNameTextView'", WFEditText.class);
      target.mLastNameTextView = finder.findRequiredViewAsType(source, R.id.et_last_name, "field 'mLastNameTextView'", WFEditText.class);
      target.mEmailTextView = finder.findRequiredViewAsType(source, R.id.et_email, "field 'mEmailTextView'", WFEditText.class);
      target.mMobileTextView = finder.findRequiredViewAsType(source, R.id.tv_mobile, "field 'mMobileTextView'", WFTextView.class);
      view = finder.findRequiredView(source, R.id.layout_profile_photo, "method 'onClickedProfilePhoto'");
      view2131558636 = view;
      // DebouncingOnClickListener ignores rapid repeat taps, so one tap reaches
      // onClickedProfilePhoto only once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClickedProfilePhoto(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.btn_facebook, "method 'onClickedFacebook'");
      view2131558569 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClickedFacebook(p0);
        }
      });
    }

    @Override public void unbind() {
      T target = this.target;
      // A null target means unbind already ran, so a second call fails here instead of touching
      // cleared views.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mPhotoImageView = null;
      target.mCameraTextView = null;
      target.mFirstNameTextView = null;
      target.mLastNameTextView = null;
      target.mEmailTextView = null;
      target.mMobileTextView = null;

      view2131558636.setOnClickListener(null);
      view2131558636 = null;
      view2131558569.setOnClickListener(null);
      view2131558569 = null;

      this.target = null;
    }
  }
}
