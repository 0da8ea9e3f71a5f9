/*
 * ImageView that darkens its drawable while it is pressed: on touch-down it applies a translucent
 * black SRC_ATOP color filter, and on up or cancel it clears the filter. Only the constructors
 * that take attributes install the touch listener, so a view built in code with the one-argument
 * constructor gets no press effect.
 */
package com.dordavo.wyfi.views.widgets.button;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class WFImageButton extends ImageView implements View.OnTouchListener {


    public WFImageButton(Context context) {

        super(context);
    }

    public WFImageButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);


        setOnTouchListener(this);

    }

    public WFImageButton(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);


        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        switch (motionEvent.getAction()) {


            case MotionEvent.ACTION_UP:

                // Assumes a drawable is set; getDrawable returning null would throw here.
                ImageView imageView = (ImageView) view;

                imageView.getDrawable().clearColorFilter();
                imageView.invalidate();
                break;


            case MotionEvent.ACTION_DOWN:

                ImageView imageViewDown = (ImageView) view;

                // 0x77000000 is ARGB black at alpha 0x77 of 0xFF, about 47%; SRC_ATOP tints only
                // the drawable's opaque pixels.
                imageViewDown.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                imageViewDown.invalidate();
                break;


            case MotionEvent.ACTION_CANCEL:
                ImageView imageViewCancel = (ImageView) view;

                imageViewCancel.getDrawable().clearColorFilter();
                imageViewCancel.invalidate();

                break;
        }

        // Handing the event to ImageView's own onTouchEvent keeps normal press and click handling
        // working, and its result decides whether the event is consumed.
        return super.onTouchEvent(motionEvent);
    }
}
