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
    View view1 = (View) view;
    Map frame1 = (Map) frame;
    // The map must hold Number values under x, y, width and height; fractional values are
    // truncated.
    view1.setX(((Number) frame1.get("x")).intValue());
    view1.setY(((Number) frame1.get("y")).intValue());
    ViewGroup.LayoutParams params = view1.getLayoutParams();
    params.width = ((Number) frame1.get("width")).intValue();
    params.height = ((Number) frame1.get("height")).intValue();
    // Editing the layout params in place does not trigger a relayout by itself.
    view1.requestLayout();
  }

  @Override
  public final boolean a(View view, Object value) {
    return true;
  }
}
