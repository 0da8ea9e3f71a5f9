/*
 * Stand-in for the Leanplum SDK's internal view helper (obfuscated name kept, as the committed
 * com/leanplum/a/a files call it): the SDK is not served by any registry here.
 */
package com.leanplum.a;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

public final class c {
    private c() {
    }

    /** The view's frame: x, y, width and height. */
    public static Map<String, Object> b(View view) {
        Map<String, Object> frame = new HashMap<>();
        frame.put("x", view.getX());
        frame.put("y", view.getY());
        frame.put("width", view.getWidth());
        frame.put("height", view.getHeight());
        return frame;
    }
}
