/*
 * Loads typefaces from assets/fonts/ and caches each one by asset name, so views sharing a font
 * share one Typeface. setCustomFont reads the customFont attribute of the WFFont styleable and
 * applies the cached font; the WF widgets call it from their constructors.
 */
package com.dordavo.wyfi.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.dordavo.wyfi.R;

import java.util.HashMap;

/**
 * Typefaces from assets/fonts/, loaded once each, and the customFont attribute of the WF widgets.
 */
public class FontUtil {
    private static final String TAG = "FontUtil";
    /**
     * Accessed only under its own lock in getFont; a failed load is not cached, so the next call
     * tries again.
     */
    private static final HashMap<String, Typeface> sFontCache = new HashMap<>();

    public static Typeface getFont(String assetName, Context context) {
        synchronized (sFontCache) {
            Typeface typeface = sFontCache.get(assetName);
            if (typeface == null) {
                try {
                    // A customFont of "Foo.ttf" loads assets/fonts/Foo.ttf.
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + assetName);
                    sFontCache.put(assetName, typeface);
                } catch (Exception e) {
                    Log.e(TAG, "Could not load font " + assetName, e);
                }
            }
            // Null when the asset could not be loaded.
            return typeface;
        }
    }

    /** Applies the view's customFont attribute; without one the default font stays. */
    public static void setCustomFont(TextView textView, Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WFFont);
        String font = a.getString(R.styleable.WFFont_customFont);
        // Recycled right after the one read, because only the string is needed.
        a.recycle();
        if (font != null) {
            Typeface typeface = getFont(font, context);
            if (typeface != null) {
                textView.setTypeface(typeface);
            }
        }
    }
}
