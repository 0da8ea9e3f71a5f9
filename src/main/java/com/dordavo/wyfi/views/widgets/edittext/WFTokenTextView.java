/*
 * A TextView for one token whose font comes from its XML attributes and whose look follows its
 * selected state: white text with a close icon on the right when selected, green text and no icon
 * when not.
 */
package com.dordavo.wyfi.views.widgets.edittext;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dordavo.wyfi.R;
import com.dordavo.wyfi.utils.FontUtil;

public class WFTokenTextView extends TextView {

    /**
     * Without attributes there is nothing to read a font from, so the default typeface stays.
     */
    public WFTokenTextView(Context context) {
        super(context);
    }

    public WFTokenTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontUtil.setCustomFont(this, context, attrs);
    }

    public WFTokenTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FontUtil.setCustomFont(this, context, attrs);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setTextColor(selected ? Color.WHITE : ContextCompat.getColor(getContext(), R.color.chateau_green1));
        // A resource id of 0 clears that side, so deselecting removes the close icon.
        setCompoundDrawablesWithIntrinsicBounds(0, 0, selected ? R.mipmap.token_close : 0, 0);
    }
}
