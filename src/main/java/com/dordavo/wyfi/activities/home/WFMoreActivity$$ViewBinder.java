/*
 * Binds WFMoreActivity's annotated fields and click handlers to its views, in ButterKnife's
 * generated-binder form. bind creates an InnerUnbinder, whose constructor looks up each required
 * id in source and assigns it to the target field. For the three buttons it also attaches a
 * debounced click listener that forwards to the matching target method. unbind reverses all of
 * this and may be called only once per binding.
 */
package com.dordavo.wyfi.activities.home;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.dordavo.wyfi.R;
import com.dordavo.wyfi.views.widgets.button.WFButton;
import com.dordavo.wyfi.views.widgets.textview.WFTextView;

import de.hdodenhof.circleimageview.CircleImageView;

public class WFMoreActivity$$ViewBinder<T extends WFMoreActivity>
    implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // Each call makes a fresh unbinder that holds its own target and button references.
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends WFMoreActivity> implements Unbinder {
    protected T target;

    /**
     * Kept apart from target.btnEdit so unbind can still detach the listener after it nulls the
     * target field.
     */
    private View viewBtnEdit;

    private View viewBtnDistance;

    private View viewBtnCTA;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // A required lookup throws when the id is absent or the view has the wrong type, rather than
      // leaving the field null. The quoted text names the field in that error.
      target.txtvNetworkName = finder.findRequiredViewAsType(source, R.id.txtvNetworkName, "field 'txtvNetworkName'", WFTextView.class);
      View view;
      view = finder.findRequiredView(source, R.id.btnEdit, "field 'btnEdit' and method 'onBtnEdit'");
      target.btnEdit = (WFButton) finder.castView(view, R.id.btnEdit, "field 'btnEdit'");
      viewBtnEdit = view;
      // The debouncing listener ignores further clicks on any bound view until the first click's
      // re-enable has run on the main thread. Without it, a quick double tap could start the edit
      // screen twice.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onBtnEdit(p0);
        }
      });
      target.imgvSharer = finder.findRequiredViewAsType(source, R.id.imgvSharer, "field 'imgvSharer'", CircleImageView.class);
      target.txtvSharer = finder.findRequiredViewAsType(source, R.id.txtvSharer, "field 'txtvSharer'", WFTextView.class);
      target.txtvPassword = finder.findRequiredViewAsType(source, R.id.txtvPassword, "field 'txtvPassword'", WFTextView.class);
      target.txtvShareType = finder.findRequiredViewAsType(source, R.id.txtvShareType, "field 'txtvShareType'", WFTextView.class);
      view = finder.findRequiredView(source, R.id.btnDistance, "field 'btnDistance' and method 'onBtnDistance'");
      target.btnDistance = (WFButton) finder.castView(view, R.id.btnDistance, "field 'btnDistance'");
      viewBtnDistance = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onBtnDistance(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.btnCTA, "field 'btnCTA' and method 'onBtnCTA'");
      target.btnCTA = (WFButton) finder.castView(view, R.id.btnCTA, "field 'btnCTA'");
      viewBtnCTA = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onBtnCTA(p0);
        }
      });
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second call to unbind fails here, because the first call cleared target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.txtvNetworkName = null;
      target.btnEdit = null;
      target.imgvSharer = null;
      target.txtvSharer = null;
      target.txtvPassword = null;
      target.txtvShareType = null;
      target.btnDistance = null;
      target.btnCTA = null;


      // Removing the listeners stops the views from keeping the activity reachable through the
      // anonymous listeners, which capture target.
      viewBtnEdit.setOnClickListener(null);
      viewBtnEdit = null;

      viewBtnDistance.setOnClickListener(null);
      viewBtnDistance = null;

      viewBtnCTA.setOnClickListener(null);
      viewBtnCTA = null;


      this.target = null;
    }
  }
}
