/*
 * Each constructor that gets layout attributes passes them to FontUtil.setCustomFont after super
 * has built the Button, so the font comes from the layout XML.
 */
package com.dordavo.wyfi.views.widgets.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.dordavo.wyfi.utils.FontUtil;

/**
 * Button that takes its font from the customFont attribute.
 */
public class WFButton extends Button {

    /**
     * When the button is made in code there are no attributes, so this constructor skips FontUtil
     * and the button keeps the default font.
     */
    public WFButton(Context context) {
        super(context);
    }

    public WFButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontUtil.setCustomFont(this, context, attrs);
    }

    public WFButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FontUtil.setCustomFont(this, context, attrs);
    }
}
