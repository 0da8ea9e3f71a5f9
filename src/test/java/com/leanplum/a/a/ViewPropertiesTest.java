/*
 * Checks, on a plain View under Robolectric, what the view reports after calls on q and on t built
 * with "frame". JUnit builds a new instance for each test, so each test gets its own View.
 */
package com.leanplum.a.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewPropertiesTest {
    private final View view = new View(RuntimeEnvironment.getApplication());
    /**
     * Typing the target as Object makes the compiler pick the overload taking Object, though the
     * runtime value is the view.
     */
    private final Object target = view; // a(View, Object) is the change test; a(Object, Object) sets

    @Test
    public void backgroundIsReadAsAColourAndSetFromAColourOrADrawable() {
        q background = new q();
        assertEquals(0, background.a(view)); // none yet
        background.a(target, Color.RED);
        assertEquals(Color.RED, background.a(view));
        background.a(target, "blue"); // neither colour nor drawable: ignored
        assertEquals(Color.RED, background.a(view));

        GradientDrawable gradient = new GradientDrawable();
        background.a(target, gradient);
        assertSame(gradient, background.b(view));
        // After a non-colour drawable, the colour read gives 0 while the drawable read returns the
        // same instance.
        assertEquals(0, background.a(view)); // not a plain colour
        background.a(target, null);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) view.getBackground()).getColor());
    }

    @Test
    public void frameIsSetFromAMap() {
        // Layout params are set first because a View with no parent has none, and the size checks
        // read them.
        view.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
        // Mixed number types are accepted and fractions are cut off: 10.9 gives x 10 and 40.5f
        // gives height 40.
        new t("frame").a(target, Map.of("x", 10.9, "y", 20, "width", 300L, "height", 40.5f));
        assertEquals(10f, view.getX(), 0);
        assertEquals(20f, view.getY(), 0);
        assertEquals(300, view.getLayoutParams().width);
        assertEquals(40, view.getLayoutParams().height);
    }
}
