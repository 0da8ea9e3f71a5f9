package com.dordavo.wyfi.views.widgets.textview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Auto-fitting text view that also shrinks its text to fit the height (a cell of the side index).
 */
public class WFAutoResizeTextView extends WFAutoFitTextView {

    public WFAutoResizeTextView(Context context) {
        super(context);
    }

    public WFAutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WFAutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getAvailableHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }
}
