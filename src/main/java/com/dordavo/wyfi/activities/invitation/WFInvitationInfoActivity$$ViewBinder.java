/*
 * Binds WFInvitationInfoActivity's photo, username and description views by id through
 * ButterKnife, and wires its accept and decline buttons to onAccept and onCancel. bind creates an
 * InnerUnbinder whose constructor does every lookup at once. Each lookup is required, so a missing
 * id fails during binding rather than later. unbind then releases the same fields and listeners
 * and detaches the activity.
 */
package com.dordavo.wyfi.activities.invitation;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.dordavo.wyfi.R;
import com.dordavo.wyfi.views.widgets.textview.WFTextView;

public class WFInvitationInfoActivity$$ViewBinder<T extends com.dordavo.wyfi.activities.invitation.WFInvitationInfoActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends com.dordavo.wyfi.activities.invitation.WFInvitationInfoActivity> implements Unbinder {
    /**
     * Set between construction and unbind; unbind nulls it last, which is how a repeated unbind is
     * detected.
     */
    protected T target;

    /**
     * Kept only so unbind can detach the accept button's listener.
     */
    private View view2131558586;

    private View view2131558585;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      target.mPhotoImageView = finder.findRequiredViewAsType(source, R.id.iv_profile_photo, "field 'mPhotoImageView'", ImageView.class);
      target.txtUsername = finder.findRequiredViewAsType(source, R.id.txt_username, "field 'txtUsername'", WFTextView.class);
      target.txtDescription = finder.findRequiredViewAsType(source, R.id.txt_network_desc, "field 'txtDescription'", WFTextView.class);
      view2131558586 = finder.findRequiredView(source, R.id.btnYes, "method 'onAccept'");
      // The debouncing listener drops rapid repeat clicks, so a quick double tap does not run
      // onAccept twice.
      view2131558586.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onAccept();
        }
      });
      view2131558585 = finder.findRequiredView(source, R.id.btnNo, "method 'onCancel'");
      view2131558585.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onCancel();
        }
      });
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind throws instead of silently doing nothing, because the first one ends by
      // nulling target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mPhotoImageView = null;
      target.txtUsername = null;
      target.txtDescription = null;

      // Listeners are removed before the references are dropped so the buttons stop holding
      // anonymous listeners that capture the activity.
      view2131558586.setOnClickListener(null);
      view2131558586 = null;
      view2131558585.setOnClickListener(null);
      view2131558585 = null;

      this.target = null;
    }
  }
}
