/*
 * Moves and resizes a view from a frame map whose x, y, width and height entries are Numbers
 * truncated to int; a missing key fails with a NullPointerException.
 */
package com.leanplum.a.a;

import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

final class t extends p {
  public t(String propertyName) {
    super(propertyName, null, null, null);
  }

  @Override
  public final Object b(Object view) {
    return com.leanplum.a.c.b((View) view);
  }

  @Override
  public final void a(Object view, Object frame) {
    View targetView = (View) view;
    Map frameMap = (Map) frame;
    targetView.setX(((Number) frameMap.get("x")).intValue());
    targetView.setY(((Number) frameMap.get("y")).intValue());
    ViewGroup.LayoutParams params = targetView.getLayoutParams();
    params.width = ((Number) frameMap.get("width")).intValue();
    params.height = ((Number) frameMap.get("height")).intValue();
    // Needed so the changed width and height in the layout params take effect.
    targetView.requestLayout();
  }

  @Override
  public final boolean a(View view, Object value) {
    return true;
  }
}
