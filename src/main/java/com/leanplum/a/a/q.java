/*
 * Reads and writes a view's background, exposing a solid color as its int value and any other
 * background as the Drawable itself; writes accept an int color, a Drawable, or null to clear.
 */
package com.leanplum.a.a;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

final class q extends p {

  public q() {
    super("background", "getBackground", "setBackground", null);
  }

  @Override
  public final Object a(Object view) {
    Object drawable = this.b(view);
    if (!(drawable instanceof Number)) {
      com.leanplum.a.q.e("Background is undefined or not a color.");
      // A background that is missing or is not a plain color is logged and reported as 0.
      drawable = 0;
    }

    return drawable;
  }

  @Override
  public final Object b(Object view) {
    Object drawable = ((View) view).getBackground();
    if (drawable instanceof ColorDrawable) {
      drawable = ((ColorDrawable) drawable).getColor();
    }

    return drawable;
  }

  @Override
  public final void a(Object view, Object value) {
    // Other value types are ignored, and a Long or Double is truncated by intValue.
    if (value instanceof Number) {
      ((View) view).setBackgroundColor(((Number) value).intValue());
    } else if (value instanceof Drawable) {
      ((View) view).setBackground((Drawable) value);
    } else if (value == null) {
      ((View) view).setBackground(null);
      ((View) view).setBackgroundColor(Color.TRANSPARENT);
    }
  }
}
