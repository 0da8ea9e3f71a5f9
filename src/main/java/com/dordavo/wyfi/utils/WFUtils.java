/*
 * Static helpers for the UI with no shared state. Those that take no context argument resolve
 * resources through the application context from WFApplication.
 */
package com.dordavo.wyfi.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dordavo.WFApplication;
import com.dordavo.wyfi.R;

/**
 * Small shared helpers.
 */
public class WFUtils {

    public static int getNotificationIcon() {
        return R.mipmap.ic_notification;
    }

    public static void hideKeyboardFromActivity(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view, the decor view still supplies the window token that
        // hideSoftInputFromWindow needs.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** True for null, "" and strings of blanks only. */
    public static boolean isEmptyOrWhiteString(String str) {
        // trim drops leading and trailing characters up to space, so "  \t" counts as blank.
        return str == null || str.trim().isEmpty();
    }

    public static int dpToPixel(int dp) {
        // Scales by the display density, and the int cast truncates: 15 dp at density 1.5 is 22.5,
        // returned as 22.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                WFApplication.getAppContext().getResources().getDisplayMetrics());
    }

    /** The mipmap of that name, scaled to width x height pixels. */
    public static Bitmap resizeIcons(String mipmapName, int width, int height) {
        Context context = WFApplication.getAppContext();
        // getIdentifier returns 0 when no mipmap has that name.
        int resId = context.getResources().getIdentifier(mipmapName, "mipmap", context.getPackageName());
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        // false turns off filtering, so the scaled pixels are copied without smoothing.
        return Bitmap.createScaledBitmap(bitmap, width, height, false);
    }

    /** Appends query to url ("?" or "&" as needed); a null url stays null. */
    public static String getPhotoUrlFromExternal(String url, String query) {
        if (url == null) {
            return null;
        }
        // "photo.jpg" with "type=large" gives "photo.jpg?type=large"; "a?x=1" gives
        // "a?x=1&type=large".
        return url + (url.contains("?") ? "&" : "?") + query;
    }
}
