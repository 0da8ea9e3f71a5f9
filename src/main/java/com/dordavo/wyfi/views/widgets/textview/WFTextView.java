/*
 * After super builds the TextView, each constructor that has layout attributes passes them to
 * FontUtil.setCustomFont, so the font comes from the layout XML.
 */
package com.dordavo.wyfi.views.widgets.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dordavo.wyfi.utils.FontUtil;

/**
 * TextView that takes its font from the customFont attribute.
 */
public class WFTextView extends TextView {

    /**
     * A view made in code has no attributes, so this constructor skips FontUtil and the text keeps
     * the default font.
     */
    public WFTextView(Context context) {
        super(context);
    }

    public WFTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontUtil.setCustomFont(this, context, attrs);
    }

    public WFTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FontUtil.setCustomFont(this, context, attrs);
    }
}
