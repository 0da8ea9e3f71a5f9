package com.dordavo.wyfi.activities.home;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.dordavo.wyfi.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Looks up the six views only; the screen sets its own touch and click listeners in initUI.
 */
public class WFMainActivity$$ViewBinder<T extends WFMainActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends WFMainActivity> implements Unbinder {
    protected T target;

    /**
     * Each lookup throws if the id is missing or the view has another type.
     */
    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      target.layoutMap = finder.findRequiredViewAsType(source, R.id.layout_map, "field 'layoutMap'", LinearLayout.class);
      target.layoutSplitter = finder.findRequiredViewAsType(source, R.id.layoutSplitter, "field 'layoutSplitter'", LinearLayout.class);
      target.mBtnResize = finder.findRequiredViewAsType(source, R.id.btnResize, "field 'mBtnResize'", ImageView.class);
      target.swipeContainer = finder.findRequiredViewAsType(source, R.id.swipeContainer, "field 'swipeContainer'", SwipeRefreshLayout.class);
      target.layoutNetworks = finder.findRequiredViewAsType(source, R.id.layoutNetworks, "field 'layoutNetworks'", LinearLayout.class);
      target.mListView = finder.findRequiredViewAsType(source, R.id.lvNetwork, "field 'mListView'", StickyListHeadersListView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.layoutMap = null;
      target.layoutSplitter = null;
      target.mBtnResize = null;
      target.swipeContainer = null;
      target.layoutNetworks = null;
      target.mListView = null;

      this.target = null;
    }
  }
}
