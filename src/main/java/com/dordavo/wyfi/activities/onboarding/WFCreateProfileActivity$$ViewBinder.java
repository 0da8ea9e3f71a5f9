/*
 * Wires the create-profile screen's views to the fields of a WFCreateProfileActivity and routes
 * taps on three views to its handler methods. Calling bind looks up every view in the
 * InnerUnbinder constructor and returns that object. Calling unbind later clears the fields and
 * detaches the listeners. The three private view fields exist only so unbind can reach the views
 * whose listeners it must remove. Each listener is a DebouncingOnClickListener, so rapid repeated
 * taps do not each reach the handler.
 */
package com.dordavo.wyfi.activities.onboarding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.dordavo.wyfi.R;
import com.dordavo.wyfi.views.widgets.button.WFButton;
import com.dordavo.wyfi.views.widgets.edittext.WFEditText;
import com.dordavo.wyfi.views.widgets.textview.WFTextView;

public class WFCreateProfileActivity$$ViewBinder<T extends WFCreateProfileActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    // All lookups happen inside the constructor, so the returned unbinder is the only handle for
    // undoing this binding.
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends WFCreateProfileActivity> implements Unbinder {
    /**
     * Set to null by unbind; a null value marks the bindings as already cleared.
     */
    protected T target;

    /**
     * Kept so unbind can remove the click listener this constructor set on the photo view.
     */
    private View view2131558571;

    private View view2131558577;

    private View view2131558569;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      target.mLayoutFacebook = finder.findRequiredViewAsType(source, R.id.layout_facebook, "field 'mLayoutFacebook'", LinearLayout.class);
      View view;
      // The description string names both the field and the method, so a failed required lookup
      // says which binding needed the view.
      view = finder.findRequiredView(source, R.id.iv_profile_photo, "field 'mPhotoImageView' and method 'onClickedProfilePhoto'");
      target.mPhotoImageView = (ImageView) finder.castView(view, R.id.iv_profile_photo, "field 'mPhotoImageView'");
      // Stored before the listener is attached, so unbind can always clear it.
      view2131558571 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClickedProfilePhoto(p0);
        }
      });
      target.mCameraTextView = finder.findRequiredViewAsType(source, R.id.tv_camera, "field 'mCameraTextView'", WFTextView.class);
      target.mFirstNameTextView = finder.findRequiredViewAsType(source, R.id.et_first_name, "field 'mFirstNameTextView'", WFEditText.class);
      target.mLastNameTextView = finder.findRequiredViewAsType(source, R.id.et_last_name, "field 'mLastNameTextView'", WFEditText.class);
      target.mEmailTextView = finder.findRequiredViewAsType(source, R.id.et_email, "field 'mEmailTextView'", WFEditText.class);
      view = finder.findRequiredView(source, R.id.btn_create_account, "field 'mTvCreateAccount' and method 'onClickedCreateAccount'");
      target.mTvCreateAccount = (WFButton) finder.castView(view, R.id.btn_create_account, "field 'mTvCreateAccount'");
      view2131558577 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClickedCreateAccount(p0);
        }
      });
      // The Facebook button is bound only for its click, so the target gets no field for it.
      view = finder.findRequiredView(source, R.id.btn_facebook, "method 'onClickedFacebook'");
      view2131558569 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClickedFacebook(p0);
        }
      });
    }

    @Override public void unbind() {
      T target = this.target;
      // A second unbind call throws here instead of dereferencing the views again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mLayoutFacebook = null;
      target.mPhotoImageView = null;
      target.mCameraTextView = null;
      target.mFirstNameTextView = null;
      target.mLastNameTextView = null;
      target.mEmailTextView = null;
      target.mTvCreateAccount = null;

      // Removing the listeners drops the anonymous classes that capture target, so the views no
      // longer call into it.
      view2131558571.setOnClickListener(null);
      view2131558571 = null;
      view2131558577.setOnClickListener(null);
      view2131558577 = null;
      view2131558569.setOnClickListener(null);
      view2131558569 = null;

      this.target = null;
    }
  }
}
