package com.dordavo.wyfi.activities.base;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

/**
 * Screen drawn over the blurred image of the screen that opened it; the image path comes in the
 * "blurbg" extra.
 */
public class WFBlurActivity extends WFActionBarBaseActivity {
    public static final String EXTRA_BLUR_BACKGROUND = "blurbg";

    @Override
    protected void initUI() {
        String path = getIntent().getStringExtra(EXTRA_BLUR_BACKGROUND);
        if (path != null) {
            getWindow().setBackgroundDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeFile(path)));
        }
    }
}
