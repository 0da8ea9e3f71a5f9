/*
 * Shrinks the text size one pixel at a time from a ceiling until the text fits the padded width.
 * The ceiling is the size at construction, replaced by each setTextSize call. fitText reruns on
 * view size, text and text size changes, and sets the final size through super so the ceiling
 * stays put. Subclasses can also bound the line height by overriding getAvailableHeight.
 */
package com.dordavo.wyfi.views.widgets.textview;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Text view whose text size shrinks from the size last set until the text fits the width.
 */
public class WFAutoFitTextView extends WFTextView {
    /**
     * In pixels, as getTextSize returns it.
     */
    private float mMaxTextSize;

    public WFAutoFitTextView(Context context) {
        super(context);
        mMaxTextSize = getTextSize();
    }

    public WFAutoFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaxTextSize = getTextSize();
    }

    public WFAutoFitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMaxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        mMaxTextSize = getTextSize();
        fitText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // When this runs during the superclass constructor, mMaxTextSize is still 0, so fitText
        // returns at once.
        fitText();
    }

    /** Height the text must fit in pixels; 0 means only the width counts. */
    protected int getAvailableHeight() {
        return 0;
    }

    private void fitText() {
        // Before layout getWidth is 0, so nothing happens until onSizeChanged supplies a width.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0 || mMaxTextSize <= 0) {
            return;
        }
        int height = getAvailableHeight();
        String text = getText().toString();
        // A copy, so measuring at trial sizes leaves the view's own paint untouched.
        Paint paint = new Paint(getPaint());
        float size = mMaxTextSize;
        paint.setTextSize(size);
        // With a 40 px ceiling and text 300 px wide at that size in a 250 px width, the width
        // shrinks about in step with the size, so the loop stops near 33 px; it never goes below 1
        // px.
        while (size > 1 && (paint.measureText(text) > width
                || (height > 0 && paint.getFontSpacing() > height))) {
            size -= 1;
            paint.setTextSize(size);
        }
        // Goes to super because the override would set the ceiling to the shrunk size and run
        // fitText again.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
