/*
 * Once super has built the EditText, each constructor that receives layout attributes passes them
 * to FontUtil.setCustomFont, so the font set in the layout is applied.
 */
package com.dordavo.wyfi.views.widgets.edittext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.dordavo.wyfi.utils.FontUtil;

/**
 * EditText that takes its font from the customFont attribute.
 */
public class WFEditText extends EditText {

    /**
     * When the field is created in code it has no attributes, so this constructor makes no
     * FontUtil call and the field keeps the default font.
     */
    public WFEditText(Context context) {
        super(context);
    }

    public WFEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontUtil.setCustomFont(this, context, attrs);
    }

    public WFEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FontUtil.setCustomFont(this, context, attrs);
    }
}
